/*
 * Calls services on the stub server over a live session. Each call sends the inputs and replaces
 * them with the reply's outputs, so the tests check echoed values, item edits, multibyte encoding,
 * nested views, service and application errors, and how a late reply is handled after a receive
 * timeout.
 */
package bea.jolt;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

public class CallTest extends StubCase {
	@Before
	public void logon() {
		session = open();
	}

	@Test
	public void callsAServiceAgainAfterClear() {
		JoltRemoteService svc = new JoltRemoteService("TOUPPER", session);
		svc.setString("STRING", "hello");
		svc.call(null);
		assertEquals("HELLO", svc.getStringDef("STRING", null));
		// The stub's TOUPPER returns application code 7 along with the result.
		assertEquals(7, svc.getApplicationCode());
		// Clearing the fields lets the same service object be filled and called again.
		svc.clear();
		svc.setString("STRING", "world");
		svc.call(null);
		assertEquals("WORLD", svc.getStringDef("STRING", null));
	}

	/**
	 * Built with the protected no-arg constructor; the session and definition must both be set
	 * before call.
	 */
	static class MyService extends JoltRemoteService {
		MyService(JoltSession s, JoltDefinition d) {
			super();
			setSession(s);
			setDefinition(d);
		}
	}

	@Test
	public void subclassMadeWithTheProtectedConstructorCalls() {
		JoltDefinition d = (JoltDefinition) session.getRepository().getDefinition("SVC", "TOUPPER");
		MyService svc = new MyService(session, d);
		svc.setString("STRING", "abc");
		svc.call(null);
		assertEquals("ABC", svc.getStringDef("STRING", null));
	}

	@Test
	public void everyFieldTypeComesBack() {
		JoltRemoteService echo = new JoltRemoteService("ECHO", session);
		echo.addShort("SHORT", (short) 300);
		echo.addInt("INT", 1);
		echo.addInt("INT", 2);
		// Index 1 replaces 2 and index 2 appends, giving 1, 20, 30; deleting index 0 then leaves
		// 20 and 30.
		echo.setIntItem("INT", 1, 20);
		echo.setIntItem("INT", 2, 30);
		echo.deleteItem("INT", 0);
		echo.setLong("LONG", -5L);
		echo.setFloat("FLOAT", 0.5f);
		echo.setDouble("DOUBLE", 1e100);
		echo.setByte("BYTE", (byte) -3);
		echo.setBoolean("BOOL", true);
		echo.addString("STRING", "one");
		echo.addString("STRING", "two");
		echo.setBytes("BYTES", new byte[] { 9, 8, 7 }, 3);
		echo.call(null);

		assertEquals(300, echo.getShortDef("SHORT", (short) 0));
		assertEquals(2, echo.getOccurrenceCount("INT"));
		assertEquals(20, echo.getIntItemDef("INT", 0, 0));
		assertEquals(30, echo.getIntItemDef("INT", 1, 0));
		assertEquals(-5L, echo.getLongDef("LONG", 0));
		assertEquals(0.5f, echo.getFloatDef("FLOAT", 0), 0);
		assertEquals(1e100, echo.getDoubleDef("DOUBLE", 0), 0);
		assertEquals(-3, echo.getByteDef("BYTE", (byte) 0));
		assertTrue(echo.getBooleanDef("BOOL", false));
		assertEquals("two", echo.getStringItemDef("STRING", 1, null));
		assertArrayEquals(new byte[] { 9, 8, 7 }, echo.getBytesDef("BYTES", null));
		// STRING has only two items, so index 2 gives the default.
		assertEquals("none", echo.getStringItemDef("STRING", 2, "none"));
		// DELAY was never set, so the echo sends none back.
		assertEquals(0, echo.getOccurrenceCount("DELAY"));

		// The inputs keep what was sent: both strings.
		assertEquals(2, echo.getInputs().getOccurrenceCount("STRING"));
		HashSet names = new HashSet();
		for (Enumeration e = echo.getOutputs().getNames(); e.hasMoreElements();)
			names.add(e.nextElement());
		// The nine names set before the call (SHORT, INT, LONG, FLOAT, DOUBLE, BYTE, BOOL, STRING,
		// BYTES) come back as outputs.
		assertEquals(9, names.size());
		assertTrue(names.contains("BYTES"));
	}

	@Test
	public void multibyteStringsTravelWithTheirEncoding() {
		String text = "\u00c4pfel \u65e5\u672c\u8a9e";
		JoltRemoteService echo = new JoltRemoteService("ECHO", session);
		echo.addMBString("MBSTRING", text);
		echo.call(null);
		// The server sees the JVM's default charset name, and the text decodes back unchanged.
		assertEquals(MBEncoding.getMBEncoding(), server.lastEncoding);
		assertEquals(text, echo.getMBStringDef("MBSTRING", null));
	}

	@Test
	public void viewsGoOutAndComeBack() {
		JoltRemoteService echo = new JoltRemoteService("ECHO", session);
		JoltView32 first = new JoltView32("ECHOVIEW", session);
		first.setString("VNAME", "first");
		JoltView32 second = new JoltView32("ECHOVIEW", session);
		second.setString("VNAME", "second");
		second.setInt("VNUM", 2);
		// Adding second makes item 0; setMessage replaces item 0 with first; item 1 then appends
		// second.
		echo.addMessage("VIEW", second);
		echo.setMessage("VIEW", first);
		echo.setMessageItem("VIEW", 1, second);
		echo.call(null);
		assertEquals("first", echo.getMessageDef("VIEW", null).getStringDef("VNAME", null));
		JoltView32 back = echo.getMessageItemDef("VIEW", 1, null);
		assertEquals("second", back.getStringDef("VNAME", null));
		assertEquals(2, back.getIntDef("VNUM", 0));
		try {
			// A view built on another view's definition is refused for this field.
			echo.addMessage("VIEW", new JoltView32("OTHERVIEW", session));
			fail();
		} catch (IllegalMethodException e) {
		}
	}

	@Test
	public void errorsOfTheServiceAndOfTheServer() throws Exception {
		try {
			// An unknown service fails when it is constructed, with "not available" in the
			// message.
			new JoltRemoteService("NOPE", session);
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not available"));
		}
		try {
			// Version 2 is requested, but the stub's TOUPPER definition has version 1.
			new JoltRemoteService("TOUPPER", session, 2);
			fail();
		} catch (JoltVersionException e) {
		}
		JoltRemoteService svc = new JoltRemoteService("TOUPPER", session);
		// The stub rejects an empty string with ApplicationException, yet the application code is
		// still set.
		svc.setString("STRING", "");
		try {
			svc.call(null);
			fail();
		} catch (ApplicationException e) {
			assertEquals(7, svc.getApplicationCode());
		}
		try {
			new JoltRemoteService("REPORT", session).call(null);
			fail();
		} catch (ServiceException e) {
			// REPORT fails with errno 6 and detail 12, which appear in the text built by
			// ServiceException's detail constructor.
			assertTrue(e.getMessage(), e.getMessage().contains("errno 6, detail 12"));
		}
	}

	@Test
	public void lateReplyIsDroppedAndNoTimeOutWaits() throws Exception {
		JoltSessionAttributes a = attrs();
		// A 1-second receive timeout against a 1500 ms echo delay makes the first call time out.
		a.setInt("RECVTIMEOUT", 1);
		JoltSession s = new JoltSession(a, "user", "role", null, "secret");
		JoltRemoteService echo = new JoltRemoteService("ECHO", s);
		echo.setInt("DELAY", 1500);
		try {
			echo.call(null);
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": Timeout"));
		}
		// By the time the next call runs, the late reply (sent after 1500 ms) has arrived; it must
		// not be taken as that call's answer.
		Thread.sleep(800);
		JoltRemoteService other = new JoltRemoteService("ECHO", s);
		other.setInt("INT", 5);
		other.call(null);
		assertEquals(5, other.getIntDef("INT", 0));
		// With no DELAY in its reply, the answer belongs to this call and not to the late echo.
		assertEquals(0, other.getOccurrenceCount("DELAY"));

		// With no timeout, the call waits the full 1500 ms and gets its own reply.
		echo.setNoTimeOut(true);
		echo.call(null);
		assertEquals(1500, echo.getIntDef("DELAY", 0));
		s.endSession();
	}
}
