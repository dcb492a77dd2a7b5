/*
 * Runs one Google Play in-app purchase inside a bare activity with no title bar. onCreate reads
 * the signature key and starts IabHelper setup asynchronously. On success, the handler launches
 * the purchase flow for the SKU and extra data held in BridgeCode. The result comes back through
 * onActivityResult to the helper, whose listeners consume the item, report the receipt through
 * dealPaySuccess, show a toast, broadcast completion via PayActivity and close. Reporting runs on
 * a background thread that retries each second while the post throws, sharing the params field
 * with dealPaySuccess.
 */
package com.dorvafen.threepart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.billing.utils.IabHelper;
import com.google.billing.utils.IabResult;
import com.google.billing.utils.Purchase;
import com.dorvafen.backend.PollingService;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.entity.AndroidUtil;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BillingBridgeActivity extends Activity {

	// Debug tag, for logging
	private static final String TAG = "BillingBridgeActivity";

	/**
	 * Passed to launchPurchaseFlow so the helper can match the result that comes back in
	 * onActivityResult.
	 */
	private final int RC_REQUEST = 10001;

	private IabHelper mHelper = null;

	/**
	 * Filled in onCreate from the "pub_key" preference, and left empty when that preference was
	 * never stored.
	 */
	String base64EncodedPublicKey = "";

	/**
	 * Written by dealPaySuccess and read by PollingThread on another thread; each dealPaySuccess
	 * call replaces the whole list.
	 */
	List<NameValuePair> params = null; // 参数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of it; the empty layout only hosts the purchase UI.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		rootLayout.setBackgroundDrawable(null);
		setContentView(rootLayout);
		super.onCreate(savedInstanceState);

		// Read the public key used to verify purchase signatures
		SharedPreferences prefs = DorvaFen.context.getSharedPreferences("info", Context.MODE_PRIVATE);
		base64EncodedPublicKey = prefs.getString("pub_key", "");
		Log.e("base64EncodedPublicKey", base64EncodedPublicKey + ",");

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(BillingBridgeActivity.this,
				base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup shows the "phonelug" string and closes without any PayActivity
				// broadcast.
				if (!result.isSuccess()) {
					Toast.makeText(BillingBridgeActivity.this,  AndroidUtil.getStringResource(DorvaFen.context, "phonelug"), Toast.LENGTH_SHORT).show();
					// Oh noes, there was a problem.
					finish();

					return;
				}

				// IAB is fully set up. Now start the purchase flow.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// Message 1 on iapHandler starts the purchase flow rather than starting it
				// directly inside this callback.
				iapHandler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling

		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		// The activity closes after any returned result, without waiting for the asynchronous
		// consume or the polling thread started from the listeners.
		this.finish();
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// An already-owned item is detected by text in the result's string form. It gets the
			// "owned" toast, a close and a broadcast, with no consume and no backend report.
			if (result.toString().contains("Item Already Owned")) {
				Toast.makeText(BillingBridgeActivity.this, AndroidUtil.getStringResource(DorvaFen.context, "owned"), Toast.LENGTH_SHORT).show();
				finish();
				PayActivity.sendOverBroadcast(BillingBridgeActivity.this);
				return;
			} else if (result.isFailure()) {
				Toast.makeText(BillingBridgeActivity.this, AndroidUtil.getStringResource(DorvaFen.context, "payfailue"), Toast.LENGTH_SHORT).show();
				finish();
				PayActivity.sendOverBroadcast(BillingBridgeActivity.this);
				return;
			} else {
				Log.d(TAG, "Purchase successful.");
			}
			// When BridgeCode.isControlled is set, the purchase is neither consumed nor reported,
			// and only the failure toast is shown.
			if (!BridgeCode.isControlled) {
				Log.e("BridgeCode.isControlled",
						BridgeCode.isControlled + ",");
				// The consume runs asynchronously, and mConsumeFinishedListener later broadcasts
				// and finishes.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				dealPaySuccess(purchase);
				Log.d(TAG, result.isSuccess() + ",");
				Log.d(TAG, purchase + ",");
				if (result.isSuccess()) {
					// 充值成功提示
					Log.d("PollingService.currentLanguage.endsWith()",
							 PollingService.currentLanguage  + ",");
					
					// The balance shown is whatever MF_App_Info holds now, read before the
					// reporting thread has finished.
					Toast.makeText(
							BillingBridgeActivity.this,
							AndroidUtil.getStringResource(DorvaFen.context,
									"successpay")
									+ MF_App_Info.getInstance().getMfBalance()
									+ "mcoin", Toast.LENGTH_SHORT).show();
					PayActivity.sendOverBroadcast(BillingBridgeActivity.this);
					finish();
				}

			} else {
				Toast.makeText(BillingBridgeActivity.this,
						AndroidUtil.getStringResource(DorvaFen.context, "payfailue"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			Log.d("devtag", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// Only a successful consume reports the purchase; the broadcast and finish happen
			// either way.
			if (result.isSuccess()) {
				dealPaySuccess(purchase);

			}
			PayActivity.sendOverBroadcast(BillingBridgeActivity.this);
			finish();
		}
	};

	Handler iapHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 1 is acted on; every other value is ignored.
			switch (msg.what) {
			case 1:
				// 发起购买流程
				Log.e("BridgeCode.sku", BridgeCode.sku + "," + RC_REQUEST + ","
						+ BridgeCode.extraData);
				mHelper.launchPurchaseFlow(BillingBridgeActivity.this,
						BridgeCode.sku, RC_REQUEST, mPurchaseFinishedListener,
						BridgeCode.extraData);
				break;

			default:
				break;
			}
		}
	};

	/*****
	 * 交易成功后处理
	 * 
	 * @param purchase 完成的购买
	 */
	public void dealPaySuccess(final Purchase purchase) {

		// Only purchase state 0 is reported; any other state leaves params as it was and starts no
		// thread.
		if (purchase.getPurchaseState() == 0) {
			JSONObject temp = new JSONObject();
			String originalJson = purchase.getOriginalJson();
			String signature = purchase.getSignature();

			// The receipt JSON and signature go in first, then every BridgeCode.payMap entry. A
			// payMap key named "signature" would therefore replace the real signature in the
			// posted form.
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("originalJson", originalJson);
			paramsMap.put("signature", signature);
			for (String key : BridgeCode.payMap.keySet()) {
				paramsMap.put(key, BridgeCode.payMap.get(key));
			}

			try {
				// JSONObject.put with a null value removes the key, so a null signature or a null
				// payMap value is left out of the posted pairs.
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					temp.put(entry.getKey(), entry.getValue());
				}

				Iterator<?> iter = temp.keys();

				params = new ArrayList<NameValuePair>();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					String value = temp.getString(key);
					params.add(new BasicNameValuePair(key, value));
				}

				Log.d("params.", params + ",");
				// 启动轮询线程，
				new Thread(new PollingThread()).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class PollingThread implements Runnable {
		@Override
		public void run() {
			// Posting repeats until checkGoogleOrder returns a non-negative value. For example,
			// two throwing posts and then one that completes give three posts about two seconds
			// apart in total; an answer other than "ok" still ends the loop.
			int ret = checkGoogleOrder();
			while (ret < 0) {
				SystemClock.sleep(1000);
				ret = checkGoogleOrder();
			}

		}

		/**
		 * Google订单检查
		 * 
		 * @return 0 提交成功, -1 提交失败
		 */
		public int checkGoogleOrder() {
			// The result becomes -1 only when the post or the answer check throws, for instance on
			// a null answer; any non-null answer returns 0.
			int result = 0;
			try {
				String answer = NetUtils.GoogleHttpPost(Config.GOOGLE_BACKEND_URL,
						params);
				
				Log.e("FUCK", "server------" + answer);
				
				if (answer.equals("ok") || answer == "ok") {
					Log.d("提交订单成功", "提交订单成功");
				}
			} catch (Exception e) {
				Log.e("提交订单失败", "提交订单失败");
				result = -1;
			}

			return result;

		}

	}
}
