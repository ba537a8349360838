/*
 * Types into the home screen's city field and checks the suggestions PlacesAutoCompleteAdapter
 * loads from the server's city search, then that a picked suggestion is searched and saved.
 */
package com.valnenia.weatherworld;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesAutoCompleteAdapterTest {

	@Test
	public void typingSuggestsCitiesAndAPickedOneIsFound() throws Exception {
		HttpServer server = Service.start();
		final Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		final ListAdapter suggestions = accueil.city.getAdapter();
		accueil.find.performClick();
		// The server matches by name prefix, ignoring case, in file order, so "new" gives New York
		// then Newcastle, and "newc" gives only Newcastle. Filtering runs off the main thread,
		// hence the waits.
		accueil.city.setText("new");
		Service.waitFor(() -> suggestions.getCount() == 2);
		assertEquals("New York, US", suggestions.getItem(0));
		assertEquals("Newcastle, GB", suggestions.getItem(1));
		accueil.city.setText("xyz");
		Service.waitFor(() -> suggestions.getCount() == 0);

		accueil.city.setText("newc");
		Service.waitFor(() -> suggestions.getCount() == 1);
		accueil.city.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		accueil.city.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		accueil.city.performCompletion();
		assertEquals("Newcastle, GB", accueil.city.getText().toString());
		// Only one click here, since the click before typing was already made above.
		accueil.find.performClick();
		Service.waitFor(() -> accueil.db.getCitycount() == 1);
		assertEquals("NEWCASTLE, GB", accueil.db.getAllCitys().get(0).getCityname());
		server.stop(0);
	}
}
