/*
 * Stand-in for the DorvaFen platform SDK (outside code, a sign-in and pay service not rebuilt
 * here). Log-in answers a guest uid that is made once and kept in the "info" preferences; pay
 * hands on to the project's Google Play bridge, as the platform's pay screen would, and answers
 * once that flow's pay-over broadcast comes.
 */
package com.dorvafen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.BillingBridgeActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.google.billing.utils.IabHelper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DorvaFen {

	private static final String TAG = "DorvaFen";

	public static Context context;

	public static void Init(Context ctx, String gameId) {
		context = ctx;
		Log.i(TAG, "Init " + gameId);
	}

	public static void startLogin(Context ctx, ILogin login) {
		SharedPreferences info = ctx.getSharedPreferences("info", Context.MODE_PRIVATE);
		String uid = info.getString("uid", null);
		if (uid == null) {
			uid = "guest-" + UUID.randomUUID();
			info.edit().putString("uid", uid).commit();
		}
		login.onLoginSuccess(answer("uid", uid));
	}

	public static void Logout(Context ctx, ILogout logout) {
		ctx.getSharedPreferences("info", Context.MODE_PRIVATE).edit().remove("uid").commit();
		logout.onLogout("");
	}

	public static void parameterAdStatistic(Context ctx, String fbId, IAdSts adSts) {
		Log.i(TAG, "ad statistic " + fbId);
		adSts.onAdSParam(fbId);
	}

	public static void startPay(final Context ctx, final String productId, String productName,
			String extra, final String order, final IDorvaFenPay pay) {
		BridgeCode.sku = productId;
		BridgeCode.extraData = order;
		BridgeCode.payMap = new HashMap<String, String>();
		BridgeCode.payMap.put("order", order);
		BridgeCode.payMap.put("name", productName);
		BridgeCode.payMap.put("extra", extra);

		ctx.registerReceiver(new BroadcastReceiver() {
			private boolean answered;

			@Override
			public void onReceive(Context c, Intent intent) {
				if (answered) {
					return;
				}
				answered = true;
				ctx.unregisterReceiver(this);
				boolean paid = IabHelper.completed(productId, order);
				pay.onDorvafenPay(answer("code", paid ? "0" : "1"));
			}
		}, new IntentFilter(PayActivity.ACTION_PAY_OVER), Context.RECEIVER_NOT_EXPORTED);
		ctx.startActivity(new Intent(ctx, BillingBridgeActivity.class));
	}

	private static String answer(String key, String value) {
		try {
			return new JSONObject().put(key, value).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
