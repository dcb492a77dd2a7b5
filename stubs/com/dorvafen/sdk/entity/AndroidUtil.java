/*
 * Stand-in for the DorvaFen SDK's resource helper (outside code): the app's string resource of
 * a name.
 */
package com.dorvafen.sdk.entity;

import android.content.Context;

public class AndroidUtil {

	public static String getStringResource(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}
}
