/*
 * Checks the locate button end to end. GPSService takes the last known GPS position, a replaced
 * geocoder names the city there, and the home screen saves that city's weather from the local
 * server. A second case turns off both providers GPSService tries and expects a toast instead.
 */
package com.valnenia.weatherworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSServiceTest.DeviceGeocoder.class)
public class GPSServiceTest {

	/**
	 * The device's geocoder: it knows one city, New York, wherever the position is.
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Replaces Geocoder.getFromLocation for this class's tests, so the address never depends
		 * on the coordinates; getLocationAddress turns it into "New York,US".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setLocality("New York");
			address.setCountryCode("US");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void locateMeAddsTheCityWhereTheDeviceIs() throws Exception {
		HttpServer server = Service.start();
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.71);
		here.setLongitude(-74.01);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPSService tries GPS first and, finding it enabled, takes this last known position;
		// since mLocation is then set, the network provider is never asked.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		final Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		accueil.locate.performClick();
		Service.waitFor(() -> accueil.db.getCitycount() == 1);
		// The server matches "New York,US" by name and country, and the saved name is upper-cased
		// with a space after the comma.
		assertEquals("NEW YORK, US", accueil.db.getAllCitys().get(0).getCityname());
		server.stop(0);
	}

	@Test
	public void noFixAsksToCheckTheGps() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, getLocation finds no position and isLocationAvailable stays
		// false, so the toast comes at once and no server is needed.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		accueil.locate.performClick();
		assertEquals("Your location is not available, check your gps.", ShadowToast.getTextOfLatestToast());
	}
}
