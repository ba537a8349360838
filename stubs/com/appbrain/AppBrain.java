/*
 * Stand-in for the AppBrain ad service, which this build cannot have: it holds only the calls that
 * the app makes, shows no ad and reaches no network.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class AppBrain {
	private static final AppBrain ADS = new AppBrain();

	/**
	 * Empty here, unlike the real call, which sets up the ad service.
	 */
	public static void init(Context context) {
	}

	public static AppBrain getAds() {
		return ADS;
	}

	/**
	 * Shows nothing; the real service would show an interstitial ad here.
	 */
	public boolean showInterstitial(Activity activity) {
		return false;
	}
}
