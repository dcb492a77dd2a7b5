/*
 * A single callback taking a response code, its text and an integer value.
 */
package com.valroza.thirdparty.join;

/**
 * Receives the responses that a supporter gives to the game's platform requests.
 */
public interface ThirdpartyResponse {

	void handlePlatformResponse(int response, String text, int value);
}
