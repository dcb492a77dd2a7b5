/*
 * Stand-in for the cocos2d-x engine's helper (outside code, not rebuilt here). The game would
 * receive platform responses in handlePlatformResponse; here each one is logged under the tag
 * "Cocos2dxHelper". SystemInfoHelper reads the device from the running activity.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

public class Cocos2dxHelper {

	public static final String TAG = "Cocos2dxHelper";

	private static Context sContext;

	static void init(Context context) {
		sContext = context;
	}

	public static void handlePlatformResponse(int response, String text, int value) {
		Log.i(TAG, "response " + response + " (" + value + "): " + text);
	}

	public static class SystemInfoHelper {

		public static String getApplicationName() {
			return sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()).toString();
		}

		public static String getDisplayMetrics() {
			DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
			return metrics.widthPixels + " x " + metrics.heightPixels;
		}

		public static String getIMEI() {
			return Settings.Secure.getString(sContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		public static String[] getVersion() {
			String versionName = "";
			try {
				versionName = sContext.getPackageManager()
						.getPackageInfo(sContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "no package info", e);
			}
			return new String[] { versionName, Build.MODEL, Build.VERSION.RELEASE };
		}
	}
}
