/*
 * Stand-in for the DorvaFen SDK's settings (outside code). The order backend's address is the
 * system property "dorvafen.backend.url", by default a backend on this machine.
 */
package com.dorvafen.sdk.util;

public class Config {

	public static String GOOGLE_BACKEND_URL = System.getProperty("dorvafen.backend.url",
			"http://127.0.0.1:8080/google");
}
