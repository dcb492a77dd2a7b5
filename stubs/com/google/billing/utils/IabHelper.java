/*
 * Stand-in for the Google Play in-app billing helper (outside code, a billing service not
 * rebuilt here). It answers unpaid: a purchase flow ends in a failure result unless a test's own
 * call to answerPaid(true) has made it answer paid. It keeps the purchases it completed and the
 * ones not yet consumed (a second purchase of those is "Item Already Owned").
 */
package com.google.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	private static boolean sAnswerPaid = false;
	private static final List<Purchase> sCompleted = new ArrayList<Purchase>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** For tests only: whether purchase flows end paid. */
	public static synchronized void answerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	/** Whether a purchase of sku with this developer payload was completed. */
	public static synchronized boolean completed(String sku, String developerPayload) {
		for (Purchase purchase : sCompleted) {
			if (purchase.getSku().equals(sku)
					&& purchase.getDeveloperPayload().equals(developerPayload)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignores the key, which the real helper uses to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Answers at once; the real helper first binds to the Play billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	/**
	 * No store screen opens; the real helper's result arrives through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (sku == null) {
				result = new IabResult(4, "Item unavailable");
			} else if (sOwned.containsKey(sku)) {
				result = new IabResult(7, "Item Already Owned");
			} else if (!sAnswerPaid) {
				result = new IabResult(1, "User canceled");
			} else {
				purchase = new Purchase(sku, "GPA.STUB-" + (sCompleted.size() + 1), extraData);
				sCompleted.add(purchase);
				sOwned.put(sku, purchase);
				result = new IabResult(0, "Success");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
	}

	/** The flow is answered at once, so no store result is ever pending here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		synchronized (IabHelper.class) {
			sOwned.remove(purchase.getSku());
		}
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku "
				+ purchase.getSku()));
	}

	/** Holds no store connection, so there is nothing to release. */
	public void dispose() {
	}
}
