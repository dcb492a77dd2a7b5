/*
 * Receives a game request as platform type, action code and text, plus bare integer messages.
 */
package com.valroza.thirdparty.join;

/**
 * Takes the platform requests and messages that the game sends.
 */
public interface ThirdpartyHandler {

	void handlePlatformRequest(int platformType, int actionCode, String data);

	void sendMessage(int message);
}
