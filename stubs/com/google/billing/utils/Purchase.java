/*
 * Stand-in for the Google Play billing helper's purchase (outside code, a billing service not
 * rebuilt here). The stand-in store signs nothing, so the signature is empty.
 */
package com.google.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;

	Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		try {
			mOriginalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
					.put("purchaseState", 0).put("developerPayload", developerPayload)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/**
	 * Fixed 0; the real Purchase returns the state parsed from the store's JSON.
	 */
	public int getPurchaseState() {
		return 0;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return "";
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
