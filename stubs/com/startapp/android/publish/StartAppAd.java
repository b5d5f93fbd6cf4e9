package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

/**
 * Stand-in for the StartApp ad SDK, with no network: a shown ad or splash is one log line.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i("Ads", "StartApp splash shown");
	}

	public void loadAd() {
	}

	public void showAd() {
		Log.i("Ads", "StartApp interstitial shown");
	}

	public void onBackPressed() {
		Log.i("Ads", "StartApp back ad shown");
	}
}
