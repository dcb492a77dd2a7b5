/*
 * Holds one process-wide supporter. create() stores the game's context and callbacks in the
 * instance, then publishes the instance and the helper in statics. Requests are routed to
 * handlePlatformResponse, which forwards them to the stored ThirdpartyResponse, so create() must
 * run before any request. The lifecycle hooks do nothing in this class.
 */
package com.valroza.thirdparty.join;

import android.content.Context;
import android.content.Intent;

/**
 * The platform supporter that the game talks to. create() makes it the one getSupporter()
 * returns; the lifecycle methods are hooks for subclasses.
 */
public class ThirdpartySupporter {

	/**
	 * The last instance on which create() ran; it stays null until create() has run once.
	 */
	private static ThirdpartySupporter sSupporter;
	private static ThirdpartyHelper sThirdpartyHelper;

	private Context mContext;
	private ThirdpartyResponse mThirdpartyResponse;
	private ThirdpartyHandler mThirdpartyHandler;
	private String[] mGameIds;

	public static ThirdpartySupporter getSupporter() {
		return sSupporter;
	}

	public static ThirdpartyHelper getThirdpartyHelper() {
		return sThirdpartyHelper;
	}

	public void create(Context context, ThirdpartyResponse thirdpartyResponse,
			ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper,
			String[] gameIds) {
		mContext = context;
		mThirdpartyResponse = thirdpartyResponse;
		mThirdpartyHandler = thirdpartyHandler;
		mGameIds = gameIds;
		sThirdpartyHelper = thirdpartyHelper;
		// Published last, after the fields are set; a later create() on another instance replaces
		// it.
		sSupporter = this;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * A request that the subclass does not handle is answered with the response of the same code.
	 */
	public void handlePlatformRequest(int platformType, int requestCode, String data) {
		handlePlatformResponse(requestCode, data, 0);
	}

	public void handlePlatformResponse(int response, String text, int value) {
		// Throws NullPointerException if create() never ran on this instance, since the response
		// callback is still null.
		mThirdpartyResponse.handlePlatformResponse(response, text, value);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void stop() {
	}

	public void restart() {
	}

	public void destroy() {
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
	}
}
