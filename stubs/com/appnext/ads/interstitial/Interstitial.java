package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

/**
 * Stand-in for the Appnext ad SDK, with no network: loads never fail, and a shown ad is one log
 * line.
 */
public class Interstitial {
	private final String placementId;
	private boolean loaded;

	public Interstitial(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		loaded = false;
		Log.i("Ads", "Appnext interstitial shown: " + placementId);
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
	}
}
