/*
 * Checks the crash handler that GameActivity installs. A thread dies with an exception, the
 * handler uploads a report when the device is online, and the throwable is then passed to the
 * earlier default handler. The test stands in for the collector with a loopback proxy set for both
 * http and https. That proxy ends the tunnelled TLS with a self-made certificate, which is
 * installed as the default socket factory, and records each request. The default handler is
 * replaced with one that queues the throwable, so the handing on can be checked.
 */
package com.testin.agent.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sysatia.afs.GameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An exception on a thread after the start. Offline runs first: once a report is taken,
 * the handler ends the process on the next crash.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrashHandlerTest {

	private static final String COLLECTOR = "apm-collector.qtestin.com";
	private static final char[] PASSWORD = "collector".toCharArray();
	/**
	 * Shared by all the tests; keytool makes it once, and it is deleted when the JVM exits.
	 */
	private static File keyStore;

	private final BlockingQueue<Throwable> handedOn = new LinkedBlockingQueue<>();
	private final BlockingQueue<String[]> collected = new LinkedBlockingQueue<>();
	private ServerSocket proxy;
	private SSLSocketFactory platformSockets;
	private GameActivity game;

	/** A certificate for the collector's name, which the test's TLS both shows and trusts. */
	@BeforeClass
	public static void certificate() throws Exception {
		keyStore = File.createTempFile("collector", ".p12");
		// createTempFile leaves an empty file, which keytool rejects as an existing but empty
		// keystore; deleting it keeps only a free name.
		keyStore.delete();
		keyStore.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keyStore.getPath(), "-storepass", new String(PASSWORD), "-keyalg", "RSA", "-dname",
				"CN=" + COLLECTOR, "-ext", "SAN=dns:" + COLLECTOR).inheritIO().start();
		assertEquals(0, keytool.waitFor());
	}

	/**
	 * The collector as a proxy on 127.0.0.1 for both schemes: it keeps each request as {target,
	 * path, body}, and takes a body only through a CONNECT tunnel, ending TLS itself. TLS is made
	 * here, once Robolectric has put in the platform's provider.
	 */
	@Before
	public void start() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store is used for trust, so clients using this context accept the self-signed
		// certificate.
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try (Socket plain = proxy.accept()) {
					String[] request = line(plain.getInputStream()).split(" ");
					// The proxy request's headers are skipped up to the blank line.
					while (!line(plain.getInputStream()).isEmpty()) {
					}
					if (!request[0].equals("CONNECT")) {
						// A plain http request is recorded by its target only, without path or
						// body, and gets no answer before the socket closes.
						collected.add(new String[] { request[1], null, null });
						continue;
					}
					plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
					// With autoClose true, closing the TLS socket also closes the plain one;
					// server mode is set before the handshake, which starts on the first read.
					try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(plain, COLLECTOR, 443, true)) {
						tunnel.setUseClientMode(false);
						InputStream in = tunnel.getInputStream();
						String path = line(in).split(" ")[1];
						int length = 0;
						for (String header; !(header = line(in)).isEmpty();) {
							if (header.toLowerCase().startsWith("content-length:")) {
								// 15 is the length of "content-length:", so the rest is the
								// number, e.g. "Content-Length: 42" gives 42.
								length = Integer.parseInt(header.substring(15).trim());
							}
						}
						collected.add(new String[] { request[1], path, new String(in.readNBytes(length), UTF_8) });
						OutputStream out = tunnel.getOutputStream();
						// Connection: close together with a fixed length of 2 lets the client
						// finish reading "ok" and drop the socket.
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(UTF_8));
						out.flush();
					}
				} catch (IOException e) {
					// Closing the proxy in stop() makes accept() throw, which ends this loop and
					// the thread.
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
		}
		// Saved so that stop() can put back the platform's factory.
		platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Set before the launch, so it is already in place when the game installs its handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void stop() throws IOException {
		Thread.setDefaultUncaughtExceptionHandler(null);
		HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
		for (String scheme : new String[] { "http", "https" }) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
		proxy.close();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Reads one byte at a time up to '\n', so nothing past the line is consumed; trim drops
		// the '\r'. End of stream throws instead of looping forever.
		for (int c; (c = in.read()) != '\n';) {
			if (c == -1) {
				throw new IOException("closed");
			}
			line.append((char) c);
		}
		return line.toString().trim();
	}

	private Throwable crash() throws Exception {
		IllegalStateException boom = new IllegalStateException("boom on a game thread");
		Thread thread = new Thread(() -> {
			throw boom;
		});
		thread.start();
		// join returns only after the thread has died and its uncaught-exception handling has run,
		// so the queues can be read at once.
		thread.join();
		return boom;
	}

	@Test
	public void offlineCrashGoesStraightToTheDefaultHandler() throws Exception {
		// The game opened a second time in the same process: the handler is set up again.
		Robolectric.buildActivity(GameActivity.class).setup();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the handler skips the upload.
		shadowOf(cm).setActiveNetworkInfo(null);
		Throwable boom = crash();
		assertSame(boom, handedOn.poll());
		assertNull(collected.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void onlineCrashIsUploadedThenHandedOn() throws Exception {
		Throwable boom = crash();
		assertSame(boom, handedOn.poll());
		String[] post = collected.poll();
		assertNotNull("the report is in before the default handler ends the process", post);
		// The CONNECT target shows that the report went through the TLS tunnel to port 443.
		assertEquals("sent over TLS", COLLECTOR + ":443", post[0]);
		assertEquals("/cpi/crash", post[1]);
		JSONObject report = new JSONObject(post[2]);
		assertEquals("1.1", report.getString("pro"));
		assertTrue(report.has("dei"));
		assertTrue(report.has("nwt"));
		String stackTrace = report.getJSONObject("data").getString("stackTrace");
		assertTrue(stackTrace.contains("IllegalStateException: boom on a game thread"));
	}
}
