/*
 * Each test gets a fresh stub server on a free local port, with the definitions from
 * stubs/defs.txt and the password "secret". attrs() points APPADDRESS at it and open() logs on
 * with that password. After each test, any session kept in session is ended before the server
 * stops.
 */
package bea.jolt;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the stub server on a free port of this machine for each test.
 */
public abstract class StubCase {
	StubServer server;
	JoltSession session; // ended after the test when set

	@Before
	public void startServer() throws IOException {
		// Idle time 0 is the default; tests that need one call startServer with a value.
		startServer(0);
	}

	void startServer(int idle) throws IOException {
		// A server started by @Before is stopped first, so only one stub runs per test.
		if (server != null)
			server.stop();
		// Port 0 lets the stub pick a free port, which getPort() then reports.
		server = new StubServer(0, "stubs/defs.txt", "secret", idle);
		server.start();
	}

	@After
	public void stopServer() throws IOException {
		// The session is ended while the server still runs, so the logoff can reach it.
		if (session != null)
			session.endSession();
		server.stop();
	}

	JoltSessionAttributes attrs() {
		JoltSessionAttributes a = new JoltSessionAttributes();
		a.setString("APPADDRESS", "//127.0.0.1:" + server.getPort());
		return a;
	}

	JoltSession open() {
		return new JoltSession(attrs(), "user", "role", "pw", "secret");
	}
}
