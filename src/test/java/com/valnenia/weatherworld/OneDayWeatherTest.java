/*
 * Checks the detail screen reached by tapping a saved city: its current weather and four forecast
 * days, the dialog shown when the service is unreachable, and that leaving before a failure shows
 * none. Times are compared against the start of the current UTC day, since the server places
 * sunrise and sunset at that day plus the HH:mm in its row.
 */
package com.valnenia.weatherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OneDayWeatherTest {

	/**
	 * The resource id the view's drawable was created from, so icons can be compared as R.drawable
	 * ids.
	 */
	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapOnASavedCityShowsItsWeatherAndForecast() throws Exception {
		HttpServer server = Service.start();
		Service.save("NEW YORK, US;0;SNOW;13d");
		final Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		Service.waitFor(() -> accueil.listItem != null);
		City saved = accueil.db.getAllCitys().get(0);
		// Resets the stored row once listItem is set, so seeing 15 again in the wait below shows a
		// fresh fetch.
		accueil.db.updateCity(new City(saved.getId(), saved.getCityname(), "0", "SNOW", "13d"));
		accueil.listcity.performItemClick(null, 0, 0);
		Intent next = shadowOf(accueil).getNextStartedActivity();
		final OneDayWeather detail = Robolectric.buildActivity(OneDayWeather.class, next).setup().get();
		Service.waitFor(() -> detail.tempd4.length() > 0 && detail.temp.length() > 0 && "15".equals(accueil.db.getAllCitys().get(0).getTemperature()));
		server.stop(0);

		long now = System.currentTimeMillis() / 1000;
		// Seconds at the start of the UTC day: with now = 100000, now % 86400 = 13600, so today =
		// 86400.
		long today = now - now % 86400;
		SimpleDateFormat time = new SimpleDateFormat("HH:mm");
		SimpleDateFormat day = new SimpleDateFormat("EE");
		assertEquals("NEW YORK, US", detail.cit.getText().toString());
		assertEquals(new SimpleDateFormat("EE:dd-MM-yyyy").format(new Date()), detail.date.getText().toString());
		assertEquals("OVERCAST CLOUDS", detail.sky.getText().toString());
		assertEquals("15\u2103", detail.temp.getText().toString());
		assertEquals("11\u2103", detail.tempmin.getText().toString());
		assertEquals("17\u2103", detail.tempmax.getText().toString());
		// New York's row has sunrise 10:30 and sunset 23:40 UTC, shown in local HH:mm; 15.2, 11
		// and 17.4 show as 15, 11 and 17 ℃.
		assertEquals(time.format(new Date((today + 10 * 3600 + 30 * 60) * 1000)), detail.sunrise.getText().toString());
		assertEquals(time.format(new Date((today + 23 * 3600 + 40 * 60) * 1000)), detail.sunshine.getText().toString());
		assertEquals("20km/h", detail.wind.getText().toString());
		assertEquals("72%", detail.humidity.getText().toString());
		assertEquals(R.drawable.nd04, icon(detail.imgetat));
		// day1 to day4 show forecast entries 2 to 5. New York's list 14/04d 16.5/03d 12/11d 15/10n
		// 18/01n 13/13d gives 12 with 11d, 15 with 10n, 18 with 01n and 13 with 13d.
		assertEquals(day.format(new Date((today + 2 * 86400) * 1000)), detail.day1.getText().toString());
		assertEquals(day.format(new Date((today + 5 * 86400) * 1000)), detail.day4.getText().toString());
		assertEquals("12\u2103", detail.tempd1.getText().toString());
		assertEquals("15\u2103", detail.tempd2.getText().toString());
		assertEquals("18\u2103", detail.tempd3.getText().toString());
		assertEquals("13\u2103", detail.tempd4.getText().toString());
		assertEquals(R.drawable.nd11, icon(detail.img1));
		assertEquals(R.drawable.n10, icon(detail.img2));
		assertEquals(R.drawable.n01, icon(detail.img3));
		assertEquals(R.drawable.nd13, icon(detail.img4));
	}

	@Test
	public void stoppedServiceShowsConnectionProblemsAndOkOpensAccueil() throws Exception {
		// Starting and then stopping the server leaves the address pointing at a closed port, so
		// the fetch fails.
		Service.start().stop(0);
		final OneDayWeather detail = Robolectric.buildActivity(OneDayWeather.class, new Intent().putExtra("city", "PARIS, FR")).setup().get();
		Service.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("CONNECTION PROBLEMS", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Accueil.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingBeforeTheFetchFailsShowsNoDialog() throws Exception {
		// A listening socket that never accepts holds the request unanswered, so the fetch is
		// still pending when back is pressed; closing the socket afterwards makes the fetch fail.
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Service.use("http://127.0.0.1:" + held.getLocalPort() + "/");
		OneDayWeather detail = Robolectric.buildActivity(OneDayWeather.class, new Intent().putExtra("city", "PARIS, FR")).setup().get();
		detail.onBackPressed();
		held.close();
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the failed fetch to post work to the main looper, then runs it; no
		// dialog may appear.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
