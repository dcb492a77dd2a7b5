/*
 * Stand-in for the DorvaFen SDK's network helper (outside code): a form-encoded POST that
 * returns the answer's body, and throws when the backend can't be reached or answers an error.
 */
package com.dorvafen.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtils {

	public static String GoogleHttpPost(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() >= 400) {
				throw new IOException("backend answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			String body = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return body;
		} finally {
			conn.disconnect();
		}
	}
}
