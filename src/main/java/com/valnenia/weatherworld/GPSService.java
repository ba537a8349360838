package com.valnenia.weatherworld;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the device's position from the GPS provider, else the network provider, and the name of
 * the city there.
 */
public class GPSService implements LocationListener {
	public boolean isLocationAvailable = false;
	private final Context mContext;
	private final LocationManager mLocationManager;
	private Location mLocation;

	public GPSService(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Asks an enabled provider for updates and takes its last known position; isLocationAvailable
	 * tells whether there is one.
	 */
	public Location getLocation() {
		// GPS is tried first. The network provider is asked only when GPS gave no position,
		// because the guard skips every provider once mLocation is set.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mLocation == null && mLocationManager.isProviderEnabled(provider)) {
				// Updates come at most every 60 s or 10 m. They keep replacing mLocation through
				// onLocationChanged until closeGPS.
				mLocationManager.requestLocationUpdates(provider, 60000, 10, this);
				// This can be null even for an enabled provider, and then the next provider is
				// tried.
				mLocation = mLocationManager.getLastKnownLocation(provider);
			}
		}
		isLocationAvailable = mLocation != null;
		return mLocation;
	}

	/**
	 * The city at the position as "Name,CC", as the weather service takes it, or an empty string
	 * when the geocoder knows none.
	 */
	public String getLocationAddress() {
		try {
			// mLocation must be set first: with no position this throws NullPointerException,
			// which the catch below does not take.
			List<Address> addresses = new Geocoder(mContext, Locale.US).getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				// Gives for example "New York,US", with no space after the comma.
				return addresses.get(0).getLocality() + "," + addresses.get(0).getCountryCode();
			}
		} catch (IOException e) {
		}
		// Also reached when the geocoder throws IOException.
		return "";
	}

	public void closeGPS() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
