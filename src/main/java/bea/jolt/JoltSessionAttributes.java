/*
 * Holds the session attributes a caller sets before logging on, and turns APPADDRESS into host and
 * port. A first call with connect false asks the listener for the domain's idle time; later calls
 * with connect true get a handler's address once, keep it in s_lastAddr, and open a connection to
 * it through the same CMgr.
 */
package bea.jolt;

/**
 * What a caller sets before a logon: APPADDRESS ("//host:port" of the server's listener) and the
 * IDLETIMEOUT, SENDTIMEOUT and RECVTIMEOUT in seconds.
 */
public class JoltSessionAttributes extends JoltMessage {
	/**
	 * Gives the attribute names, types and numbers that setString/setInt on this message are
	 * checked against.
	 */
	private static final JoltDefinition ATTRIBUTES = new JoltDefinition("name=ATTRIBUTES;"
			+ "APPADDRESS:string:1{};IDLETIMEOUT:int:2{};SENDTIMEOUT:int:3{};RECVTIMEOUT:int:4{}");

	CMgr s_con;
	int s_defIdleTime; // the domain's idle time, seconds
	String s_host;
	String s_lastAddr; // "host:port" of the handler

	public JoltSessionAttributes() {
		super(ATTRIBUTES);
	}

	/**
	 * With connect false, asks the listener for the domain's idle time; with connect true, has the
	 * listener name a handler (kept until reconnect clears it) and returns the id of a connection
	 * to it.
	 */
	int getDomainInfo(boolean connect) throws SessionException {
		String addr = getStringDef("APPADDRESS", "");
		if (addr.startsWith("//"))
			addr = addr.substring(2);
		int colon = addr.lastIndexOf(':');
		// For example, "//host:9000" becomes "host:9000", giving host "host" and port 9000; with
		// no colon the whole text is the host.
		s_host = colon < 0 ? addr : addr.substring(0, colon);
		try {
			// A missing or non-numeric port fails here, and like any runtime failure below it
			// becomes a SessionException that names the host.
			int port = Integer.parseInt(addr.substring(colon + 1));
			if (s_con == null)
				s_con = new CMgr();
			if (!connect) {
				s_defIdleTime = s_con.checkAuth(s_host, port);
				return 0;
			}
			// The handler is asked for only while none is kept, so repeated opens reuse the same
			// handler address.
			if (s_lastAddr == null)
				s_lastAddr = s_con.estCon(s_host, port);
			return s_con.open(s_lastAddr);
		} catch (RuntimeException e) {
			throw new SessionException(Jolt.getString("Cannot_connect_to") + s_host, e);
		}
	}
}
