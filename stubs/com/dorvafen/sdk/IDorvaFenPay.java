/*
 * Stand-in for a callback of the DorvaFen platform SDK (outside code, a sign-in and pay service
 * not rebuilt here).
 */
package com.dorvafen.sdk;

public interface IDorvaFenPay {

	void onDorvafenPay(String data);
}
