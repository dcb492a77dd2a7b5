/*
 * Stand-in for the DorvaFen SDK's pay screen (outside code, a pay service not rebuilt here): only
 * the broadcast that ends a pay flow.
 */
package com.dorvafen.sdk.view;

import android.content.Context;
import android.content.Intent;

public class PayActivity {

	public static final String ACTION_PAY_OVER = "com.dorvafen.sdk.PAY_OVER";

	public static void sendOverBroadcast(Context context) {
		context.sendBroadcast(new Intent(ACTION_PAY_OVER).setPackage(context.getPackageName()));
	}
}
