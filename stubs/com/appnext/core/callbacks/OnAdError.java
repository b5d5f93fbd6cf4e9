package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext ad SDK's error callback: called with the reason an ad failed to load.
 */
public interface OnAdError {

	void adError(String error);
}
