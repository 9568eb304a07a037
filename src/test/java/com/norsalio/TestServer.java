package com.norsalio;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Starts the stub server (stubs/server) once per JVM on a free port and points the app at it by
 * setting the system property norsalio.host, which com.norsalio.util.Constants reads. Call it from
 * a static initializer, before any app class is touched. The property is the guard, since
 * Robolectric may load this class in more than one class loader.
 */
public class TestServer {
	private static StubServer server;

	public static synchronized String start() {
		String host = System.getProperty("norsalio.host");
		if (host != null)
			return host;
		try {
			server = StubServer.start(0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("norsalio.host", server.url());
		return server.url();
	}

	/** The server started by this class loader's copy of TestServer, or null. */
	public static StubServer server() {
		return server;
	}
}
