/*
 * Stand-in for the DorvaFen SDK's account info (outside code, a pay service not rebuilt here):
 * the player's platform-coin balance, which the platform keeps; none is kept here, so it is 0.
 */
package com.dorvafen.sdk.util;

public class MF_App_Info {

	private static final MF_App_Info sInstance = new MF_App_Info();

	private String mfBalance = "0";

	public static MF_App_Info getInstance() {
		return sInstance;
	}

	public String getMfBalance() {
		return mfBalance;
	}
}
