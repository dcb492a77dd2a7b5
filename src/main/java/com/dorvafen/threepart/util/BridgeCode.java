/*
 * Holds a single pending purchase in static fields, so each new pay call replaces the values of
 * the one before.
 */
package com.dorvafen.threepart.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the platform's pay call hands to BillingBridgeActivity: the product to buy, the
 * developer payload, and the fields posted to the order backend with the receipt.
 */
public class BridgeCode {

	public static boolean isControlled = false;

	public static String sku;

	public static String extraData;

	public static Map<String, String> payMap = new HashMap<String, String>();
}
