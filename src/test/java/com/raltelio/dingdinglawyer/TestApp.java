/*
 * Writes a fixed ANDROID_ID into secure settings before MyApp.onCreate, so the app finds one when
 * it starts.
 */
package com.raltelio.dingdinglawyer;

import android.provider.Settings;

/** The app as a phone starts it: the device has an Android ID before the app reads it. */
public class TestApp extends MyApp {
	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		super.onCreate();
	}
}
