/*
 * Keeps a saved list of cities with their last fetched temperature, description and icon code, and
 * refreshes it from the network. On start it refetches every stored city when online, or only
 * shows the stored rows when offline. Each fetch, whether for a typed name, a GPS address or a
 * tapped row, runs on its own thread and posts the JSON back through handler. renderWeather then
 * updates or inserts the row keyed by "NAME, COUNTRY", and display rebuilds the list from the
 * database.
 */
package com.valnenia.weatherworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Accueil extends Activity {
	/**
	 * Shared by the startup refresh, renderWeather, display and the delete dialog; every read and
	 * write of saved cities goes through it.
	 */
	DatabaseHandler db;
	Button find,locate;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the fetch threads run where
	 * Toasts and views may be touched.
	 */
	Handler handler;
	ListView listcity;

	public AutoCompleteTextView city;
	/**
	 * Row maps built by display in adapter order, so click handlers look rows up by position; it
	 * stays null until display has found at least one city.
	 */
	ArrayList<HashMap<String, String>> listItem;
	TextView txt;
	private ProgressDialog progressDialog;

	/**
	 * Two-step state for the find button: false means the next tap only reveals the text field,
	 * true means the next tap fetches the typed place.
	 */
	boolean show =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accueil);
		
		AppBrain.init(this);
		handler = new Handler();
		
		db=new DatabaseHandler(this);
		
		city=(AutoCompleteTextView ) findViewById(R.id.city);
		city.setAdapter(new PlacesAutoCompleteAdapter(getApplicationContext(), android.R.layout.simple_dropdown_item_1line));

		find=(Button)findViewById(R.id.find);
		locate=(Button)findViewById(R.id.locateme);
		listcity=(ListView)findViewById(R.id.citylist);
		txt=(TextView)findViewById(R.id.click);

		if (isOnline()) {
			// Each saved name starts its own fetch thread; results can arrive in any order, and
			// each one updates its own row by name.
			List<City> cities=db.getAllCitys();
			if( cities.size() != 0){
				for(City ct : cities){
					String address=ct.getCityname();
					// Spaces become %20 before the name is passed to the fetch, e.g. "NEW YORK,
					// US" becomes "NEW%20YORK,%20US".
					address=address.replaceAll("\\s", "%20");
					updateWeatherData(address);
				}
				}
			
		}else{
			// Offline, the list comes straight from the database with no refresh; online, display
			// is reached only through renderWeather as each fetch succeeds.
			display();
		}
		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// show is reset only once a fetch starts, so with no connection the field stays
				// open and the next tap tries again.
				if(show){
					if (isOnline()) {
					show=false;
					String address=city.getText().toString();
					address=address.replaceAll("\\s", "%20");
					updateWeatherData(address);
					}else{
						Toast.makeText(getApplicationContext(), "CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show();

					}
				}else{
					show=true;
					city.setVisibility(View.VISIBLE);
				}

			}
		});
		locate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOnline()) {
				GPSService mGPSService = new GPSService(getApplicationContext());
				mGPSService.getLocation();
				if (mGPSService.isLocationAvailable==false) {
					Toast.makeText(getApplicationContext(), "Your location is not available, check your gps.", Toast.LENGTH_SHORT).show();
				}
				else {
					
					String address = mGPSService.getLocationAddress();
					address=address.replaceAll("\\s", "%20");
					updateWeatherData(address);
					mGPSService.closeGPS();
				}

				
				
				}else{
					Toast.makeText(getApplicationContext(), "CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
				}

			}

		});


		listcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isOnline()) {
					// This local name hides the city field; it holds the stored "NAME, COUNTRY"
					// text, encoded for the refresh but passed unencoded to OneDayWeather.
					String city=listItem.get(position).get("city");
						updateWeatherData(city.replaceAll("\\s", "%20"));
						
						Intent i=new Intent(getApplicationContext(),OneDayWeather.class);
						i.putExtra("city", city);

						startActivity(i);
				}else{
					Toast.makeText(getApplicationContext(), "CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show();

				}


			}
		});

		listcity.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(Accueil.this);
				builder.setTitle("delete")
				.setMessage("are you sure")
				.setCancelable(false)
				.setNegativeButton("no", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {

						// The captured position indexes listItem as it was when the dialog opened;
						// the id string is parsed back to the row key, and display then rebuilds
						// the list or hides it once the last row is gone.
						String id=listItem.get(position).get("id");
						City c=new City();
						c.setId(Integer.parseInt( id));
						db.deleteCity(c);
						display();
						


					}
				});
				final AlertDialog alert = builder.create();
				alert.show();

				// Returning true consumes the long press, so the item click that opens
				// OneDayWeather does not also fire.
				return true;

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_accueil, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateWeatherData(final String city) {
		// The network call runs off the main thread; both outcomes are posted back to handler
		// because only the main thread may show Toasts or change views.
		new Thread() {
			public void run() {
				final JSONObject json = RemoteFetch.getJSON(getApplicationContext(), city);
				if (json == null) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(//show message
									getApplicationContext(),
									"place not found",
									Toast.LENGTH_LONG).show();
							
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							 
							renderWeather(json);
							

						}
					});
				}
			}
		}.start();
	}

	private void renderWeather(JSONObject json) {
		try {

			// This dialog is dismissed at the end of the try block, or in the catch when a JSON key
			// is missing, which is reported as "place not found".
			progressDialog = ProgressDialog.show(this, "", "LOADING...", true);
			final JSONObject details = json.getJSONArray("weather").getJSONObject(0);
			final JSONObject main = json.getJSONObject("main");
			
			
			// This string is the row key, e.g. name "Paris" with country "FR" gives "PARIS, FR";
			// any search that resolves to the same place updates the same row.
			String cityName = json.getString("name").toUpperCase(Locale.US) + ", " + json.getJSONObject("sys").getString("country");
			// %.0f rounds to a whole number, e.g. 12.6 gives "13".
			String temperature = String.format("%.0f",main.getDouble("temp"));		
			String description = details.getString("description").toUpperCase(Locale.US);
			final String state=details.getString("icon");
			List<City> cities=db.getAllCitys();
			if( cities.size() != 0){
				// Finds the first stored row whose name equals the key exactly; the first match's
				// id is kept and later duplicates are ignored.
				boolean found=false;
				int id = 0;
				String cityname = null;
				 for(City ct : cities){
					 if(found==false){
						  if (ct.getCityname().equals(cityName))
						 {
							 found=true;
							  id=ct.getId();
							  cityname=ct.getCityname();
						 }
						
					 }
						
					}
				 if(found){
					 // Reusing the stored id makes updateCity overwrite that row in place instead
					 // of adding a second one.
					 City ct=new City(id, cityname, temperature, description,state);
					 db.updateCity(ct);
					 display();
					 
				 }else{
					 db.addCity(new City(cityName,temperature,description,state));
					 display();

				 }
					
			}else{
				db.addCity(new City(cityName,temperature,description,state));
				display();

			}
			progressDialog.dismiss();

		}catch (Exception e) {
			if (progressDialog != null) progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "place not found", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Rebuilds listItem and a fresh SimpleAdapter from every stored row; the "date" shown is
	 * today's date at call time, not the time the row was fetched.
	 */
	public void display(){
		List<City> dispcity=db.getAllCitys();
		 if( dispcity.size() != 0){
			 listItem=new ArrayList<HashMap<String, String>>();
			 HashMap<String, String> map;
			 SimpleDateFormat df=new SimpleDateFormat("EE:dd-MM-yyyy");
			 String day=df.format(new Date());

			 for(City ct : dispcity){
				 map = new HashMap<String, String>();
				 map.put("city", ct.getCityname());
				 map.put("temp", ct.getTemperature());
				 map.put("id", String.valueOf(ct.getId()));
				 map.put("etat", ct.getEtat());
				 // pic holds a drawable id as a decimal string; SimpleAdapter treats a numeric
				 // string bound to an ImageView as an image resource id.
				 map.put("pic", iconstate(ct.getImage()));
				 map.put("date", day);

				 listItem.add(map);
			 }
			 SimpleAdapter table=new SimpleAdapter(getApplicationContext(),listItem, R.layout.item,
						new String[]{"city","temp","pic","etat","date"}
			,new int[]{R.id.cityname, R.id.tempcity,R.id.img,R.id.textetat,R.id.textView12date});

				txt.setVisibility(View.GONE);
				listcity.setVisibility(View.VISIBLE);
				city.setText("");
				listcity.setAdapter(table);

		 }else{
				listcity.setVisibility(View.GONE);
				txt.setVisibility(View.VISIBLE);
		 }
		
	}
	/**
	 * Turns an icon code into a drawable resource id as a string; several day and night codes
	 * share one drawable, and an unlisted code returns null.
	 */
	public String iconstate(String icon){
		String img = null;
		switch (icon) {

		case "01d":img=String.valueOf(R.drawable.chames);
		break;
		case "01n":img=String.valueOf(R.drawable.n01);
		break;
		case "02d":img=String.valueOf(R.drawable.d02);
		break;
		case "02n":img=String.valueOf(R.drawable.n02);
		break;
		case "03d":img=String.valueOf(R.drawable.nd03);
		break;
		case "03n":img=String.valueOf(R.drawable.nd03);
		break;
		case "04d":img=String.valueOf(R.drawable.nd04);
		break;
		case "04n":img=String.valueOf(R.drawable.nd04);
		break;
		case "09d":img=String.valueOf(R.drawable.nd09);
		break;
		case "09n":img=String.valueOf(R.drawable.nd09);
		break;
		case "10d":img=String.valueOf(R.drawable.d10);
		break;
		case "10n":img=String.valueOf(R.drawable.n10);
		break;
		case "11d":img=String.valueOf(R.drawable.nd11);
		break;
		case "11n":img=String.valueOf(R.drawable.nd11);
		break;
		case "13d":img=String.valueOf(R.drawable.nd13);
		break;
		case "13n":img=String.valueOf(R.drawable.nd13);
		break;
		case "50d":img=String.valueOf(R.drawable.nd50);
		break;
		case "50n":img=String.valueOf(R.drawable.nd50);
		break;

		}
		return img;
	}


	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network gives null and counts as offline; a network still connecting counts as
	    // online.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity by default, so the interstitial appears only
		// when this screen is actually leaving.
		if (isFinishing()) {
			AppBrain.getAds().showInterstitial(this);
		}
	}
}
