package com.startapp.android.publish.splash;

/**
 * Stand-in for the StartApp ad SDK's splash settings: the theme is taken and not used.
 */
public class SplashConfig {

	public enum Theme {
		ASHEN_SKY
	}

	public SplashConfig setTheme(Theme theme) {
		return this;
	}
}
