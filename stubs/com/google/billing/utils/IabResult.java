/*
 * Stand-in for the Google Play billing helper's result (outside code, a billing service not
 * rebuilt here): a response code, 0 for success, and its message.
 */
package com.google.billing.utils;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The real IabResult appends the response description to the message.
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
