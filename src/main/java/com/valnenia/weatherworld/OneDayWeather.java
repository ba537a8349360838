/*
 * Shows the current conditions and a four-day forecast for the city in the "city" Intent extra,
 * which Accueil supplies. onCreate binds the views and writes the name and today's date.
 * updateWeatherData then fetches current (RemoteFetch) and daily (RemoteFetchdays) JSON one after
 * the other on a background thread. If either returns null, a dialog offers a way back to Accueil;
 * otherwise renderWeather and renderWeatherdays are posted to the main thread to fill the views,
 * with icon turning each icon code into a drawable.
 */
package com.valnenia.weatherworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.AppBrain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDayWeather extends Activity {
	TextView sunrise,sunshine,tempmax,tempmin,temp,wind,humidity,cit,date,tempd1,tempd2,tempd3,tempd4;
	TextView sky,day1,day2,day3,day4;

	ImageView img1,img2,img3,img4,imgetat;
	/**
	 * Both handlers are created on the main thread in onCreate, so they share its looper and the
	 * two render posts run there in the order posted.
	 */
	Handler handler;	Handler h;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_day_weather);

		AppBrain.init(this);
		handler = new Handler();
		h=new Handler();
		sunrise=(TextView)findViewById(R.id.textrise);
		sunshine=(TextView)findViewById(R.id.textshine);
		tempmax=(TextView)findViewById(R.id.texttempmax);
		tempmin=(TextView)findViewById(R.id.texttempmin);
		temp=(TextView)findViewById(R.id.texttemp);
		wind=(TextView)findViewById(R.id.textwind);
		humidity=(TextView)findViewById(R.id.texthumidity);
		cit=(TextView)findViewById(R.id.textcity);
		date=(TextView)findViewById(R.id.textdate);
		sky=(TextView)findViewById(R.id.textetatsky);

		day1=(TextView)findViewById(R.id.texdayone);
		day2=(TextView)findViewById(R.id.texday2);
		day3=(TextView)findViewById(R.id.texday3);
		day4=(TextView)findViewById(R.id.texday4);

		tempd1=(TextView)findViewById(R.id.textempone);
		tempd2=(TextView)findViewById(R.id.textemp2);
		tempd3=(TextView)findViewById(R.id.textemp3);
		tempd4=(TextView)findViewById(R.id.textemp4);
		imgetat=(ImageView)findViewById(R.id.imgicon);
		img1=(ImageView)findViewById(R.id.imgdayone);
		img2=(ImageView)findViewById(R.id.imgday2);
		img3=(ImageView)findViewById(R.id.imgday3);
		img4=(ImageView)findViewById(R.id.imgday4);




		// Today's date from the device clock, in the same short pattern as Accueil's list.
		SimpleDateFormat df=new SimpleDateFormat("EE:dd-MM-yyyy");
		String day=df.format(new Date());

		// The extra must be present, since replaceAll below dereferences it.
		String city=getIntent().getStringExtra("city");
		cit.setText(city);
		date.setText(day);
		// Whitespace becomes %20 before the fetch, as in Accueil.
		city=city.replaceAll("\\s", "%20");

		updateWeatherData(city);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_one_day_weather, menu);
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

		new Thread() {
			public void run() {

				final JSONObject json = RemoteFetch.getJSON(getApplicationContext(), city);
				final JSONObject jsondays = RemoteFetchdays.getJSON(getApplicationContext(), city);

				// One failed fetch is enough to skip both renders and show only the error dialog.
				if (json == null || jsondays==null  ) {
					handler.post(new Runnable() {
						public void run() {
							// The screen may have been left while the fetch ran.
							if (isFinishing()) return;
							final AlertDialog.Builder builder = new AlertDialog.Builder(OneDayWeather.this);
							builder.setTitle("OOOPS!!!")
							.setMessage("CONNECTION PROBLEMS")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int which) {
									// OK opens a new Accueil screen; the dialog is not cancelable,
									// so this button is the only way to close it.
									startActivity(new Intent(getApplicationContext(), Accueil.class));
								}
							});
							final AlertDialog alert = builder.create();
							alert.show();
						
							
						}
					});
				} else {
		
					handler.post(new Runnable() {
						public void run() {
							renderWeather(json);

						}
					});	
					h.post(new Runnable() {
						public void run() {
							renderWeatherdays(jsondays);
						}
						});
				}
			}
		}.start();
	}

	private void renderWeather(JSONObject json) {
		if (isFinishing()) return;
		// The finish check comes first so no dialog is attached to a closing activity; the dismiss
		// after the catch also runs when a key is missing, leaving views set before the failure
		// filled and the rest untouched.
		progressDialog = ProgressDialog.show(this, "", "LOADING...", true);

		try {

			// As in Accueil, description and icon come from the first "weather" element only.
			final JSONObject details = json.getJSONArray("weather").getJSONObject(0);
			final JSONObject main = json.getJSONObject("main");
			String description = details.getString("description").toUpperCase(Locale.US);
			String temperaturemoy = String.format("%.0f",  main.getDouble("temp"))+"\u2103";
			String temperaturemin = String.format("%.0f",  main.getDouble("temp_min"))+"\u2103";
			String temperaturemax = String.format("%.0f",  main.getDouble("temp_max"))+"\u2103";
			String state=details.getString("icon");
			SimpleDateFormat df=new SimpleDateFormat("EEEE:dd-MM-yyyy");
			final SimpleDateFormat time=new SimpleDateFormat("HH:mm");
			// "dt", "sunrise" and "sunset" are Unix seconds, so each is multiplied by 1000 for
			// Date and formatted in the device time zone.
			String date=df.format(new Date( json.getLong("dt")*1000));
			String sunris=time.format(new Date( json.getJSONObject("sys").getLong("sunrise")*1000));
			String sunset=time.format(new Date( json.getJSONObject("sys").getLong("sunset")*1000));
			// The speed is rounded and shown with a km/h suffix, with the number used as received.
			String windspeed=String.format("%.0f",  json.getJSONObject("wind").getDouble("speed"));
			// Humidity text is used as received, with a percent sign appended.
			String humidit=main.getString("humidity")+"%";
			icon(state, imgetat);
			sky.setText(description);
			tempmin.setText(temperaturemin);
			tempmax.setText(temperaturemax);
			temp.setText(temperaturemoy);
			sunrise.setText(sunris);
			sunshine.setText(sunset);
			wind.setText(windspeed+"km/h");
			humidity.setText(humidit);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		progressDialog.dismiss();
	}

	/**
	 * Reads entries 2 to 5 of "list" into the four forecast slots, i=2 filling day1 up to i=5
	 * filling day4; a list shorter than six entries throws at the first missing index, and slots
	 * already filled keep their values.
	 */
	private void renderWeatherdays(JSONObject json) {
		try {
			final JSONArray list=json.getJSONArray("list");

			SimpleDateFormat df=new SimpleDateFormat("EE");
			String day,tempe;

			for(int i=2;i<=5;i++){
				JSONObject main=list.getJSONObject(i);
				final JSONArray weather=main.getJSONArray("weather");
				JSONObject temp=main.getJSONObject("temp");
				String icon=null;

				// With several weather entries, the last one's icon is used.
				for (int j = 0; j < weather.length(); j++) { 
					icon=weather.getJSONObject(j).getString("icon");
				}
				// EE gives the short day name of that entry's timestamp.
				day=df.format(new Date( main.getLong("dt")*1000));
				// The day temperature is shown as its raw JSON text, unlike the rounded current
				// values.
				tempe=temp.getString("day");

				switch (i) {
				case 2:
					day1.setText(day);
					icon(icon, img1);
					tempd1.setText(tempe+"\u2103");
					break;
				case 3:
					day2.setText(day);
					icon(icon, img2);
					tempd2.setText(tempe+"\u2103");
					break;
				case 4:
					day3.setText(day);
					icon(icon, img3);
					tempd3.setText(tempe+"\u2103");
					break;
				case 5:
					day4.setText(day);
					icon(icon, img4);
					tempd4.setText(tempe+"\u2103");
					break;
				}

			}



		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// As in Accueil, the interstitial appears only when the back press is finishing this
		// screen.
		if(isFinishing()){
			AppBrain.getAds().showInterstitial(this);
		}
	}
	/**
	 * Sets the drawable for a known icon code directly on v; an unlisted code leaves v's current
	 * image in place.
	 */
	public String icon(String icon,ImageView v){
		String img = null;
		switch (icon) {

		case "01d":v.setImageDrawable(getResources().getDrawable(R.drawable.chames));
		break;
		case "01n":v.setImageDrawable(getResources().getDrawable(R.drawable.n01));
		break;
		case "02d":v.setImageDrawable(getResources().getDrawable(R.drawable.d02));
		break;
		case "02n":v.setImageDrawable(getResources().getDrawable(R.drawable.n02));
		break;
		case "03d":v.setImageDrawable(getResources().getDrawable(R.drawable.nd03));
		break;
		case "03n":v.setImageDrawable(getResources().getDrawable(R.drawable.nd03));
		break;
		case "04d":v.setImageDrawable(getResources().getDrawable(R.drawable.nd04));
		break;
		case "04n":v.setImageDrawable(getResources().getDrawable(R.drawable.nd04));
		break;
		case "09d":v.setImageDrawable(getResources().getDrawable(R.drawable.nd09));
		break;
		case "09n":v.setImageDrawable(getResources().getDrawable(R.drawable.nd09));
		break;
		case "10d":v.setImageDrawable(getResources().getDrawable(R.drawable.d10));
		break;
		case "10n":v.setImageDrawable(getResources().getDrawable(R.drawable.n10));
		break;
		case "11d":v.setImageDrawable(getResources().getDrawable(R.drawable.nd11));
		break;
		case "11n":v.setImageDrawable(getResources().getDrawable(R.drawable.nd11));
		break;
		case "13d":v.setImageDrawable(getResources().getDrawable(R.drawable.nd13));
		break;
		case "13n":v.setImageDrawable(getResources().getDrawable(R.drawable.nd13));
		break;
		case "50d":v.setImageDrawable(getResources().getDrawable(R.drawable.nd50));
		break;
		case "50n":v.setImageDrawable(getResources().getDrawable(R.drawable.nd50));
		break;
		}
		return img;
	}
}
