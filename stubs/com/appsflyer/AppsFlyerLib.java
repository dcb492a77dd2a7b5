/*
 * Stand-in for the AppsFlyer ad-tracking SDK (outside code, an ad service not rebuilt here): it
 * keeps the developer key and logs, under the tag "AppsFlyer", each tracking call it is sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyer";

	private static String sKey;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
		Log.i(TAG, "key " + key);
	}

	public static void sendTracking(Context context) {
		// Only logs here, whereas the AppsFlyer SDK reports the launch to its servers.
		Log.i(TAG, "tracking " + context.getPackageName() + " with key " + sKey);
	}
}
