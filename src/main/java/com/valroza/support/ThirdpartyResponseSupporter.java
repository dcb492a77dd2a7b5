/*
 * Receives platform responses and forwards them to the shared helper from ThirdpartySupporter.
 * Code 160 is the exception: it is answered here with a device-info text. Constructing this object
 * also builds and creates a ValroZaSupportDorvaFenSDK with itself as the response target, so that
 * supporter's results arrive back here. The supporter is not stored in a field.
 */
package com.valroza.support;

import android.content.Context;
import android.util.Log;

import com.valroza.support.MoreFunsdk.ValroZaSupportDorvaFenSDK;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;

/**
 * Bridges platform responses to the game helper, and builds its own DorvaFen supporter when
 * constructed.
 */
public class ThirdpartyResponseSupporter implements ThirdpartyResponse {
	public ThirdpartyResponseSupporter(Context context, ThirdpartyHandler thirdpartyHandler,
									   ThirdpartyHelper thirdpartyHelper, String[] gameIds) {

		ValroZaSupportDorvaFenSDK supporter = new ValroZaSupportDorvaFenSDK();

		// Null ids become an empty array, so create always receives a non-null array.
		if (gameIds == null) {
			gameIds = new String[0];
		}
		supporter.create(context, this, thirdpartyHandler, thirdpartyHelper, gameIds);
	}

	@Override
	public void handlePlatformResponse(int response, String text, int value) {

		switch(response){
			case 160:

				requestPlatformExtras();

				break;
			default:
				// With no helper set, the response is dropped silently.
				if(ThirdpartySupporter.getThirdpartyHelper() != null){
					ThirdpartySupporter.getThirdpartyHelper().thirdpartyPlatformResponse(response, text, value);
				}
				break;
		}
	}
	public void requestPlatformExtras() {
		// These defaults leave the fields blank when there is no helper. getVersion must return at
		// least three elements, because indexes 1 and 2 are read.
		String version[] = {"","",""};
		String imei = "";
		String displayMetrics = "";
		if(ThirdpartySupporter.getThirdpartyHelper() != null){
			imei = ThirdpartySupporter.getThirdpartyHelper().getIMEI();
			version = ThirdpartySupporter.getThirdpartyHelper().getVersion();
			displayMetrics = ThirdpartySupporter.getThirdpartyHelper().getDisplayMetrics();
		}
		String extras = "";
		// The result is eight CRLF-terminated lines in a fixed order. version[2] comes before the
		// display metrics and version[1] after them.
		extras += "dorvafen" + "\r\n";
		extras += "dorvafen-android" + "\r\n";
		extras += "Android" + "\r\n";
		extras += imei + "\r\n";
		extras += version[2] + "\r\n";
		extras += displayMetrics + "\r\n";
		extras += version[1] + "\r\n";
		extras += "AndroidMacNil" + "\r\n";
		// Every space becomes "&nbsp;", so "1080 x 1920" is sent as "1080&nbsp;x&nbsp;1920".
		extras = extras.replaceAll(" ", "&nbsp;");
		Log.i("extras : ",extras);
		if(ThirdpartySupporter.getThirdpartyHelper() != null){
			// The reply goes straight to the helper, not through handlePlatformResponse, so
			// answering 160 does not trigger itself again.
			ThirdpartySupporter.getThirdpartyHelper().thirdpartyPlatformResponse(160, extras, 0);
		}
	}
}
