/*
 * Stand-in for the Testin crash agent's core (outside code): the device and network facts that
 * a crash report carries, and the user's name (none is set here).
 */
package com.testin.agent.base;

import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentCore {

	private static final AgentCore sInstance = new AgentCore();

	public String userName;

	public interface Info {
		JSONObject toJson() throws JSONException;
	}

	public static AgentCore getInstance() {
		return sInstance;
	}

	public Info getDeviceInfo() {
		return new Info() {
			@Override
			public JSONObject toJson() throws JSONException {
				return new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
						.put("os", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT);
			}
		};
	}

	/** The network interfaces that are up, with their addresses. */
	public Info getNetworkInfo() {
		return new Info() {
			@Override
			public JSONObject toJson() throws JSONException {
				JSONArray interfaces = new JSONArray();
				try {
					for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
						if (!ni.isUp() || ni.isLoopback()) {
							continue;
						}
						JSONArray addresses = new JSONArray();
						for (InetAddress address : Collections.list(ni.getInetAddresses())) {
							addresses.put(address.getHostAddress());
						}
						interfaces.put(new JSONObject().put("name", ni.getName()).put("ip", addresses));
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}
				return new JSONObject().put("interfaces", interfaces);
			}
		};
	}
}
