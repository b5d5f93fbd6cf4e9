package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's set-up: init is one log line.
 */
public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("Ads", "StartApp initialised: " + appId);
	}
}
