package com.ht.shortbarge;

import com.ht.shortbarge.stub.BackendServer;

import java.nio.file.Files;

/**
 * Starts the backend stand-in once per class loader (Robolectric's sandbox) on a free 127.0.0.1 port,
 * with the shipped data file and a temp uploads folder, and points shortbarge.server at it. Call start()
 * before Config is loaded, e.g. in the test class's static initializer.
 */
public class TestBackend {
	private static int port;

	public static synchronized int start() {
		if (port == 0) {
			try {
				port = BackendServer.start(0, "stubs/backend-data.json",
						Files.createTempDirectory("shortbarge-uploads").toString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("shortbarge.server", "127.0.0.1:" + port);
		}
		return port;
	}

	/** A fresh store: the data file reloaded, uploads emptied, codes forgotten. */
	public static void reset() throws Exception {
		start();
		BackendServer.instance.reset();
	}

	/** The last SMS code the backend sent to phone. */
	public static String code(String phone) {
		return BackendServer.instance.code(phone);
	}

	public static BackendServer server() {
		start();
		return BackendServer.instance;
	}
}
