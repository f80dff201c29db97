/*
 * Tests transactions, ECID passing and tracing through ECHO calls. A call given a transaction that
 * has not begun starts it and reuses its id on later calls. The ECID and trace output depend on
 * system properties read during each call, which are cleared after every test.
 */
package bea.jolt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dms.ExecutionContext;

public class TransactionTest extends StubCase {
	@Before
	public void logon() {
		session = open();
	}

	@After
	public void logoff() {
		// The properties and the ECID are read on each call, so leaving them set would change the
		// next test.
		System.clearProperty("tuxedo.ECID_ENABLE");
		System.clearProperty("trace.level");
		ExecutionContext.setECID(null);
	}

	@Test
	public void callsInsideATransaction() throws Exception {
		JoltTransaction t = new JoltTransaction(5, session);
		JoltRemoteService echo = new JoltRemoteService("ECHO", session);
		echo.setString("STRING", "in");
		// The transaction has not begun, so this call starts it and it gets an id.
		echo.call(t);
		String id = t.getTransactionID();
		assertNotNull(id);
		assertEquals("in", echo.getStringDef("STRING", null));
		echo.setString("STRING", "again");
		echo.call(t);
		// The second call reuses the same transaction id.
		assertEquals(id, t.getTransactionID());
		assertEquals("again", echo.getStringDef("STRING", null));
		JoltSession other = open();
		try {
			// A transaction of another session is refused.
			echo.call(new JoltTransaction(5, other));
			fail();
		} catch (TransactionException e) {
		}
		other.endSession();
		echo.setInt("DELAY", 1500);
		try {
			// A 1-second transaction against a 1500 ms delay is expected to fail with errno 13.
			echo.call(new JoltTransaction(1, session));
			fail();
		} catch (TransactionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("errno 13"));
		}
		// A plain call still works after the failed transaction.
		echo.call(null);
	}

	@Test
	public void ecidGoesOutAndComesBack() {
		JoltRemoteService echo = new JoltRemoteService("ECHO", session);
		ExecutionContext.setECID("abc");
		echo.call(null);
		// Without tuxedo.ECID_ENABLE the ECID is not sent.
		assertNull(server.lastEcid);
		assertEquals("abc", ExecutionContext.getECID());

		System.setProperty("tuxedo.ECID_ENABLE", "y");
		echo.call(null);
		assertEquals("abc", server.lastEcid);
		// Once enabled, the ECID is sent and comes back with ".1" appended.
		assertEquals("abc.1", ExecutionContext.getECID());
	}

	@Test
	public void tracePrintsTheCallWhenOn() {
		JoltRemoteService echo = new JoltRemoteService("ECHO", session);
		// With trace.level unset, nothing is printed.
		assertEquals("", traceOf(echo));
		System.setProperty("trace.level", "1");
		System.setProperty("tuxedo.ECID_ENABLE", "y");
		ExecutionContext.setECID("xyz");
		String trace = traceOf(echo);
		assertTrue(trace, trace.contains("{ JoltRemoteService.call"));
		// The ECID tag shows on the call's closing trace line.
		assertTrue(trace, trace.contains("[xyz] } JoltRemoteService.call"));
	}

	private static String traceOf(JoltRemoteService svc) {
		PrintStream err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// stderr is swapped only for the call and restored in finally, even when the call throws.
		System.setErr(new PrintStream(b, true));
		try {
			svc.call(null);
		} finally {
			System.setErr(err);
		}
		return b.toString();
	}
}
