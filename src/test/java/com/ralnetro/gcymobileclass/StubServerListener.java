package com.ralnetro.gcymobileclass;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stub server once for the test run, before any test, and points the host setting
 * and the update setting at it.
 */
public class StubServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		if (System.getProperty("gcy.host.url") == null) {
			StubServer server = new StubServer(0, "stubs/seed.json");
			String host = "http://127.0.0.1:" + server.getPort();
			System.setProperty("gcy.host.url", host);
			System.setProperty("gcy.update.url", host + "/softwaredown/gcymobileclass_version.xml");
		}
	}
}
