/*
 * Stand-in for the Testin crash agent's device helper (outside code).
 */
package com.testin.agent.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSystemInfo() {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}
}
