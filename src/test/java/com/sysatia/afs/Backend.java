/*
 * Requests arrive from the server's handler thread into a blocking queue, so a test waits on
 * next() instead of polling. close() stops the server without delay.
 */
package com.sysatia.afs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A backend on 127.0.0.1 for tests: keeps each request's path and body, answers "ok". */
public class Backend implements AutoCloseable {

	private final HttpServer server;
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

	public Backend() throws IOException {
		// Port 0 lets the system pick a free port, which port() reports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(new String[] { exchange.getRequestURI().getPath(),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
			// The length 2 matches the "ok" body written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The next request as {path, body}, or null when none comes within the wait. */
	public String[] next(long millis) throws InterruptedException {
		return requests.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() {
		// A delay of 0 stops the server without waiting for exchanges still in progress.
		server.stop(0);
	}
}
