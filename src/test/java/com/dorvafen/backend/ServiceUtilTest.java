/*
 * Checks the order queue end to end under Robolectric. Two records are queued, the test waits
 * until the posting worker is idle, and then it reads back the stored queue. Against a local
 * backend answering "ok", both records are posted in order and dropped. Against a closed port,
 * both stay.
 */
package com.dorvafen.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.dorvafen.sdk.util.Config;
import com.sysatia.afs.Backend;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orders queued with ServiceUtil and posted by PollingService. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private JSONArray queueAfterPosting() throws Exception {
		ServiceUtil.putGoogleData(app, Map.of("order", "A1"));
		ServiceUtil.putGoogleData(app, Map.of("order", "A2"));
		// The empty task completes only after every task submitted before it, because the executor
		// runs tasks one at a time in order; the wait gives up after 10 seconds.
		PollingService.sender.submit(() -> { }).get(10, TimeUnit.SECONDS);
		String google = app.getSharedPreferences("backend_data", 0).getString("google", "");
		return new JSONObject(google).getJSONArray("dataArray");
	}

	@Test
	public void queuedOrdersArePostedAndDroppedOnOk() throws Exception {
		try (Backend backend = new Backend()) {
			// The URL is a static, so each test points it at its own server before queuing any
			// records.
			Config.GOOGLE_BACKEND_URL = "http://127.0.0.1:" + backend.port() + "/google";
			assertEquals(0, queueAfterPosting().length());
			assertEquals("order=A1", backend.next(1000)[1]);
			assertEquals("order=A2", backend.next(1000)[1]);
			// No third request within 200 ms shows that each record was posted only once.
			assertNull(backend.next(200));
		}
		assertEquals(PollingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PollingService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(List.of(running));
		assertTrue(ServiceUtil.isServiceRunning(app, "com.dorvafen.backend.PollingService"));
	}

	@Test
	public void queuedOrdersStayWhileTheBackendIsDown() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			// The socket is closed when this block ends, so the port is free and connections to it
			// are refused.
			Config.GOOGLE_BACKEND_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/google";
		}
		JSONArray queue = queueAfterPosting();
		assertEquals(2, queue.length());
		assertEquals("A1", queue.getJSONObject(0).getString("order"));
		assertEquals("A2", queue.getJSONObject(1).getString("order"));
	}
}
