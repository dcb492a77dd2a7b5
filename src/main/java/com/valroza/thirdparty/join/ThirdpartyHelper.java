/*
 * Combines the response path back to the game with queries for the app name, display, device id
 * and version strings.
 */
package com.valroza.thirdparty.join;

/**
 * Hands platform responses on to the game and tells what the device is.
 */
public interface ThirdpartyHelper {

	void thirdpartyPlatformResponse(int response, String text, int value);

	String getApplicationName();

	String getDisplayMetrics();

	String getIMEI();

	String[] getVersion();
}
