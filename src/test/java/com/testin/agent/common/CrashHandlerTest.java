package com.testin.agent.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sysatia.afs.Backend;
import com.sysatia.afs.GameActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An exception on a thread after the start (J11). Offline runs first: once a report is taken,
 * the handler ends the process on the next crash.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrashHandlerTest {

	private final BlockingQueue<Throwable> handedOn = new LinkedBlockingQueue<>();
	private Backend collector;
	private GameActivity game;

	@Before
	public void start() throws Exception {
		collector = new Backend();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(collector.port()));
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void stop() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		collector.close();
	}

	private Throwable crash() throws Exception {
		IllegalStateException boom = new IllegalStateException("boom on a game thread");
		Thread thread = new Thread(() -> {
			throw boom;
		});
		thread.start();
		thread.join();
		return boom;
	}

	@Test
	public void offlineCrashGoesStraightToTheDefaultHandler() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Throwable boom = crash();
		assertSame(boom, handedOn.poll());
		assertNull(collector.next(500));
	}

	@Test
	public void onlineCrashIsUploadedThenHandedOn() throws Exception {
		Throwable boom = crash();
		assertSame(boom, handedOn.poll());
		String[] post = collector.next(5000);
		assertEquals("/cpi/crash", post[0]);
		JSONObject report = new JSONObject(post[1]);
		assertEquals("1.1", report.getString("pro"));
		assertTrue(report.has("dei"));
		assertTrue(report.has("nwt"));
		String stackTrace = report.getJSONObject("data").getString("stackTrace");
		assertTrue(stackTrace.contains("IllegalStateException: boom on a game thread"));
	}
}
