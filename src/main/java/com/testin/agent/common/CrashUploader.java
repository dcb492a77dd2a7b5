/*
 * Posts one JSON crash report with HttpURLConnection, using 10-second connect and read timeouts
 * and an "action" request header, and reads the whole answer as UTF-8 text.
 */
package com.testin.agent.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a crash report to the collector.
 */
final class CrashUploader {

	/**
	 * POSTs the JSON body to url and returns the collector's answer, or null when it answers an
	 * error.
	 */
	String upload(String url, String body, String action) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("action", action);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			// Statuses from 400 up give null without reading the error stream.
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			// Runs on every path, including a thrown IOException, so the connection is always
			// released.
			conn.disconnect();
		}
	}
}
