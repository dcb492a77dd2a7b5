/*
 * Stand-in for the Facebook SDK (outside code, an ad and analytics service not rebuilt here):
 * it logs, under the tag "Facebook", that it was initialised.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

	/**
	 * Only logs; the real SDK initialises itself here.
	 */
	public static void sdkInitialize(Context context) {
		Log.i("Facebook", "sdkInitialize " + context.getPackageName());
	}
}
