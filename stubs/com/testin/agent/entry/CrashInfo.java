/*
 * Stand-in for the Testin crash agent's crash record (outside code): what a report's "data"
 * holds.
 */
package com.testin.agent.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashInfo {

	private String deviceInfo;
	private String stackTrace;
	private String systemInfo;
	private JSONArray extraInfo;
	private String time;

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public void setSystemInfo(String systemInfo) {
		this.systemInfo = systemInfo;
	}

	public void setExtraInfo(JSONArray extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("deviceId", deviceInfo).put("stackTrace", stackTrace)
				.put("systemInfo", systemInfo).put("extraInfo", extraInfo).put("time", time);
	}
}
