/*
 * Stand-in for Facebook's app events (outside code, an analytics service not rebuilt here): it
 * logs, under the tag "Facebook", each event and activation it is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "Facebook";

	private final String appId;

	private AppEventsLogger(String appId) {
		this.appId = appId;
	}

	public static AppEventsLogger newLogger(Context context) {
		// The real logger uses the app ID from the manifest here, not null.
		return new AppEventsLogger(null);
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger(applicationId);
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp " + applicationId);
	}

	public static void deactivateApp(Context context, String applicationId) {
		Log.i(TAG, "deactivateApp " + applicationId);
	}

	public void logEvent(String eventName) {
		Log.i(TAG, "event " + eventName + " app " + appId);
	}
}
