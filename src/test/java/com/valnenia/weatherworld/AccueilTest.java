/*
 * Drives the home screen under Robolectric, using a saved database, the local weather server from
 * Service, or no network. Cities are stored as "NAME, CC" with a whole-number temperature and the
 * sky in capitals, so the server row Paris 21.6 light rain 10d becomes PARIS, FR, 22, LIGHT RAIN,
 * 10d. Online results arrive off the main thread and are polled with Service.waitFor, while
 * offline results are read at once.
 */
package com.valnenia.weatherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {
	HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Clicks find both before and after the name is set, because the name field starts hidden (see
	 * opensWithHintWhenNoCityIsSaved); the second click is the one made with the name in place.
	 */
	static void search(Accueil accueil, String name) {
		accueil.find.performClick();
		accueil.city.setText(name);
		accueil.find.performClick();
	}

	@Test
	public void opensWithHintWhenNoCityIsSaved() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		assertEquals(View.VISIBLE, accueil.findViewById(R.id.click).getVisibility());
		assertEquals(View.GONE, accueil.findViewById(R.id.city).getVisibility());
	}

	@Test
	public void offlineShowsSavedRowsAsStored() {
		// Offline, the row is not refreshed, so the screen shows the stored values as they are.
		// Icon 13d is expected as drawable nd13, and the date as today in EE:dd-MM-yyyy.
		Service.save("PARIS, FR;3;SNOW;13d");
		Service.offline();
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		assertEquals(View.GONE, accueil.findViewById(R.id.click).getVisibility());
		ListView list = (ListView) accueil.findViewById(R.id.citylist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("PARIS, FR", ((TextView) row.findViewById(R.id.cityname)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.tempcity)).getText().toString());
		assertEquals("SNOW", ((TextView) row.findViewById(R.id.textetat)).getText().toString());
		assertEquals(new SimpleDateFormat("EE:dd-MM-yyyy").format(new Date()), ((TextView) row.findViewById(R.id.textView12date)).getText().toString());
		assertEquals(R.drawable.nd13, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void longPressAsksBeforeDeleting() {
		DatabaseHandler db = Service.save("PARIS, FR;3;SNOW;13d", "NEW YORK, US;15;MIST;50d");
		Service.offline();
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		ListView list = (ListView) accueil.findViewById(R.id.citylist);

		// The negative button must leave both rows. idle() runs the click handling posted to the
		// main looper before the count is read.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, db.getCitycount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, db.getCitycount());
		assertEquals("NEW YORK, US", db.getAllCitys().get(0).getCityname());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void optionsMenuInflatesAndBackEndsThroughTheAdService() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		RoboMenu menu = new RoboMenu(accueil);
		assertTrue(accueil.onCreateOptionsMenu(menu));
		assertTrue(accueil.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		// The detail screen is built straight from an intent carrying a city name; only its menu
		// handling is checked here.
		OneDayWeather detail = Robolectric.buildActivity(OneDayWeather.class, new Intent().putExtra("city", "PARIS, FR")).setup().get();
		menu = new RoboMenu(detail);
		assertTrue(detail.onCreateOptionsMenu(menu));
		assertTrue(detail.onOptionsItemSelected(menu.findItem(R.id.action_settings)));

		accueil.onBackPressed();
		assertTrue(accueil.isFinishing());
	}

	@Test
	public void searchAddsACityThenUpdatesItsRow() throws Exception {
		server = Service.start();
		final Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		search(accueil, "paris");
		Service.waitFor(() -> accueil.db.getCitycount() == 1);
		City paris = accueil.db.getAllCitys().get(0);
		assertEquals("PARIS, FR", paris.getCityname());
		assertEquals("22", paris.getTemperature());
		assertEquals("LIGHT RAIN", paris.getEtat());
		assertEquals("10d", paris.getImage());
		assertEquals(1, accueil.listcity.getAdapter().getCount());

		// After the stored row is reset to 0 and SNOW, a second search typed as "Paris, FR" must
		// bring that row back to 22 rather than add another. The server ignores case and the space
		// after the comma.
		accueil.db.updateCity(new City(paris.getId(), paris.getCityname(), "0", "SNOW", "13d"));
		search(accueil, "Paris, FR");
		Service.waitFor(() -> "22".equals(accueil.db.getAllCitys().get(0).getTemperature()));
		assertEquals(1, accueil.db.getCitycount());
	}

	@Test
	public void unknownOrEmptyNameOrUnreadableReplyIsNotFound() throws Exception {
		server = Service.start();
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		// Three failures end in the same toast. Atlantis has no row, so the server answers 404,
		// and the empty name matches no row either. Oslo's temperature "--" makes the weather
		// reply unreadable JSON, so RemoteFetch.get returns null. Each search waits for its own
		// toast by count.
		search(accueil, "Atlantis");
		Service.waitFor(() -> ShadowToast.shownToastCount() == 1);
		search(accueil, "");
		Service.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("place not found", ShadowToast.getTextOfLatestToast());
		search(accueil, "Oslo");
		Service.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("place not found", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, accueil.db.getCitycount());
	}

	@Test
	public void offlineSearchAsksToCheckTheConnection() {
		Service.offline();
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		// No waiting is needed: with no active network, the toast is already shown when the click
		// returns.
		search(accueil, "paris");
		assertEquals("CHECK YOUR INTERNET CONNECTION", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineStartRefreshesEverySavedCity() throws Exception {
		server = Service.start();
		final DatabaseHandler db = Service.save("PARIS, FR;0;SNOW;13d", "NEW YORK, US;0;SNOW;13d");
		// Starting the screen online is enough to refresh both rows from 0 and SNOW: Paris to 22,
		// and New York to 15 with OVERCAST CLOUDS, still two rows in stored order.
		Robolectric.buildActivity(Accueil.class).setup();
		Service.waitFor(() -> "15".equals(db.getAllCitys().get(1).getTemperature()) && "22".equals(db.getAllCitys().get(0).getTemperature()));
		assertEquals("OVERCAST CLOUDS", db.getAllCitys().get(1).getEtat());
		assertEquals(2, db.getCitycount());
	}
}
