/*
 * Tests the session lifecycle against the stub server: logon and its failures, ending a session,
 * the link closing when idle and reopening on the next use, loss of the connection with the
 * disconnect callback and a reconnect, and the repository's definition cache.
 */
package bea.jolt;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class SessionTest extends StubCase {
	@Test
	public void logonOpensASession() {
		JoltSession s = open();
		assertTrue(s.isAlive());
		assertTrue(s.getSessionID() != 0);
		s.endSession();
		byte[] b = MsgData.getEstconBuf();
		byte[] mapped = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 127, 0, 0, 1 };
		System.arraycopy(mapped, 0, b, MsgData.ESTCON_HANDLER_WSADDR_OFFSET + MsgData.WSADDR_IP_OFFSET, 16);
		assertEquals("127.0.0.1", MsgData.getEstconHostFromWSADDR(b, 1));
	}

	@Test
	public void logonFailures() throws Exception {
		try {
			// The stub's application password is "secret", so "wrong" is refused with the server's
			// reason.
			new JoltSession(attrs(), "user", "role", null, "wrong");
			fail();
		} catch (SessionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Application password refused"));
		}
		JoltSessionAttributes a = attrs();
		// A negative idle time is rejected before any connection, so s_con stays null.
		a.setInt("IDLETIMEOUT", -1);
		try {
			new JoltSession(a, "user", "role", null, "secret");
			fail();
		} catch (SessionException e) {
			assertTrue(e.getMessage().contains("IDLETIMEOUT"));
			assertNull(a.s_con);
		}
		// Takes a free port and closes it so that nothing listens there; the failure message names
		// the host.
		ServerSocket free = new ServerSocket(0);
		a = new JoltSessionAttributes();
		a.setString("APPADDRESS", "//127.0.0.1:" + free.getLocalPort());
		free.close();
		try {
			new JoltSession(a, "user", "role", null, "secret");
			fail();
		} catch (SessionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1"));
		}
	}

	@Test
	public void endSessionLogsOffAndCloses() throws Exception {
		JoltSession s = open();
		s.endSession();
		assertFalse(s.isAlive());
		// A second endSession on an ended session must not throw.
		s.endSession();
		// Polls for up to 50 × 20 ms, one second, for the server to see the close.
		for (int i = 0; i < 50 && !server.closed(); i++)
			Thread.sleep(20);
		assertTrue(server.closed());
		try {
			// A service cannot be created on an ended session.
			new JoltRemoteService("TOUPPER", s);
			fail();
		} catch (ServiceException e) {
		}
	}

	@Test
	public void idleLinkClosesAndReopens() throws Exception {
		// Restarts the stub with a 1-second idle time, so the link closes soon after logon.
		startServer(1);
		JoltSessionAttributes a = attrs();
		a.setInt("IDLETIMEOUT", 5);
		JoltSession s = new JoltSession(a, "user", "role", null, "secret");
		// capped at the server's 1 second, not the 5 asked for
		for (int i = 0; i < 30 && server.idleCloses == 0; i++)
			Thread.sleep(100);
		assertEquals(1, server.idleCloses);
		// The idle close did not reconnect by itself; the next use of the session reconnects.
		assertEquals(0, server.reconnects);
		JoltRemoteService svc = new JoltRemoteService("TOUPPER", s);
		assertEquals(1, server.reconnects);
		svc.setString("STRING", "abc");
		svc.call(null);
		assertEquals("ABC", svc.getStringDef("STRING", null));
		s.endSession();
	}

	@Test
	public void lostLinkIsReportedAndReconnectLogsOnAgain() throws Exception {
		// An array, so the anonymous subclass can record the callback.
		final boolean[] told = { false };
		JoltSession s = new JoltSession(attrs(), "user", "role", null, "secret") {
			public void onDisconnect() {
				told[0] = true;
			}
		};
		JoltRemoteService echo = new JoltRemoteService("ECHO", s);
		// The echo waits 3 seconds, and the other thread drops the connection after 300 ms, while
		// the call is still waiting.
		echo.setInt("DELAY", 3000);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					server.drop();
				} catch (Exception e) {
				}
			}
		}.start();
		try {
			echo.call(null);
			fail();
		} catch (ServiceException e) {
			// The dropped link surfaces as a network error, the disconnect callback ran, and the
			// session is no longer alive.
			assertTrue(e.toString(), e.toString().endsWith("Network Error"));
		}
		assertTrue(told[0]);
		assertFalse(s.isAlive());

		// reconnect logs on again with the same credentials, and calls work afterwards.
		s.reconnect("user", "role", null, "secret");
		assertTrue(s.isAlive());
		JoltRemoteService svc = new JoltRemoteService("TOUPPER", s);
		svc.setString("STRING", "again");
		svc.call(null);
		assertEquals("AGAIN", svc.getStringDef("STRING", null));
		s.endSession();
		// After endSession, reconnect is refused.
		try {
			s.reconnect("user", "role", null, "secret");
			fail();
		} catch (SessionException e) {
		}
	}

	@Test
	public void repositoryFetchesAndCachesDefinitions() {
		JoltSession s = open();
		JoltRepository rep = s.getRepository();
		// Lookups are counted from here because logon may already have made some.
		int before = server.lookups;
		JoltDefinition d = (JoltDefinition) rep.getDefinition("SVC", "TOUPPER");
		assertEquals("TOUPPER", d.getName());
		assertEquals(1, d.getVersion());
		assertEquals(5, d.getParam("STRING").getType());
		// An unknown name returns null but still costs a server lookup, giving before + 2.
		assertNull(rep.getDefinition("SVC", "NOPE"));
		assertEquals(before + 2, server.lookups);
		// The cached instance comes back without another lookup.
		assertSame(d, rep.getDefinition("SVC", "TOUPPER"));
		assertEquals(before + 2, server.lookups);
		assertTrue(rep.flushDefinition("SVC", "TOUPPER"));
		// After the flush, a new instance is fetched, making one more lookup.
		assertNotSame(d, rep.getDefinition("SVC", "TOUPPER"));
		assertEquals(before + 3, server.lookups);
		s.endSession();
	}
}
