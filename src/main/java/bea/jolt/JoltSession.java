package bea.jolt;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// This class is used to access a Jolt server
public class JoltSession extends Session implements SessionState {
	private static final String SESSION_EMSG = Jolt
			.getString("Invalid_Session_object");
	private static final String PROTOCOL_EMSG = Jolt
			.getString("Protocol_Error");
	private static final String NETWORK_EMSG = Jolt.getString("Network_Error");
	private static final String CONNECTION_EMSG = Jolt
			.getString("Cannot_connect_to");
	private static final String RECONNECT_EMSG = Jolt
			.getString("No_session_attributes");

	private static final int MAX_APP_PASSWD_LENGTH = 32;

	private int s_id; // session ID
	private int s_cid; // connection handle for s_con

	private int s_nevents; // nbr of active event subscriptions
	private int s_eventMsgId;

	private int s_requestversion = 0;

	private long s_sndtime; // send timeout
	private long s_rcvtime; // receive timeout

	private CMgr s_con; // Jolt connection
	private LockMonitor s_monitor; // resp. reception monitor
	private JoltRepository s_rep; // Definition repository
	private EventDispatcher s_dispatcher;
	private Hashtable s_events; // registered JoltEvents
	private JoltSessionAttributes s_attr; // attributes to use for reconnect

	JoltTrace itrace = null;

	// Create an invalid session object
	protected JoltSession() {
		itrace = new JoltTrace();
	}

	/*
	 * Create a session and log on to the Jolt server.
	 * 
	 * @exception Throws a SessionException when authentication failed.
	 * 
	 * @param attrs JoltSessionAttributes instance to use for session
	 * establishment and further communication
	 * 
	 * @param username User name declared to the Jolt server
	 * 
	 * @param userrole User role declared to the Jolt server
	 * 
	 * @param userpw User password declared to the Jolt server
	 * 
	 * @param apppw App password declared to the Jolt server
	 */
	public JoltSession(JoltSessionAttributes attrs, String username,
			String userrole, String userpw, String apppw)
			throws SessionException {
		super();
		itrace = new JoltTrace();
		logon(attrs, username, userrole, userpw, 0, apppw, false);
	}

	protected JoltSession(JoltSessionAttributes attrs, String username,
			String userrole, byte[] binpw, int binpwLength, String apppw)
			throws SessionException {
		super();

		itrace = new JoltTrace();
		logon(attrs, username, userrole, binpw, binpwLength, apppw,
				false);
	}

	protected void reconnect(String userName, String userRole, String userPasswd,
			String appPasswd) throws SessionException {

		// throw exception if no session attributes available
		if (s_attr == null) {
			throw new SessionException(RECONNECT_EMSG);
		}

		itrace
				.doTrace(
						itrace.tr_atmi,
						"{ JoltSession.reconnect(userName " + userName + ", userRole "+
						userRole + ", userPassword " + (userPasswd != null ? "****" : null) +
						", appPassword " + (appPasswd != null ? "****" : null) + ")");

		// remove cached address from previous session
		s_attr.s_lastAddr = null;

		logon(s_attr, userName, userRole, userPasswd, 0, appPasswd, false);
		itrace.doTrace(itrace.tr_atmi, "} JoltSession.reconnect");
	}

	// Establish the connection with the Jolt server defined in attrs.
	protected void logon(JoltSessionAttributes attrs, String userName,
			String userRole, Object userPasswd, int binpwLength, String appPasswd,
			boolean isAccessSession) throws SessionException {
		int idletimeout;

		itrace
				.doTrace(
						itrace.tr_atmi,
						"{ JoltSession.logon(userName " + userName + ", userRole "+
						userRole + ", userPassword " + (userPasswd != null ? "****" : null) +
						", appPassword " + (appPasswd != null ? "****" : null) + ", admin " + isAccessSession +
						")");

		// Application passwords longer than 32 characters are cut to the first 32 before being
		// sent.
		if (appPasswd != null && appPasswd.length() > MAX_APP_PASSWD_LENGTH)
			appPasswd = appPasswd.substring(0, MAX_APP_PASSWD_LENGTH);

		// A negative IDLETIMEOUT is rejected before any connection attempt; zero is allowed and is
		// passed on to connect as zero.
		if ((idletimeout = attrs.getIntDef("IDLETIMEOUT", 0)) < 0) {
			throw new SessionException(" IDLETIMEOUT "
					+ Jolt.getString("JoltSession_throw_new_SessionException"));
		}

		s_cid = attrs.getDomainInfo(false);
		// Only the second call's result is kept in s_cid; the first call's return value is
		// overwritten.
		s_cid = attrs.getDomainInfo(true);

		s_con = attrs.s_con;
		// Timeouts are configured in seconds and kept in milliseconds, e.g. the default
		// RECVTIMEOUT of 120 becomes 120000.
		s_sndtime = attrs.getIntDef("SENDTIMEOUT", 10) * 1000L;
		s_rcvtime = attrs.getIntDef("RECVTIMEOUT", 120) * 1000L;
		// take least timeout if available
		try {
			// A positive default idle time caps a positive requested IDLETIMEOUT at the smaller of
			// the two; zero on either side leaves the requested value as is.
			if((attrs.s_defIdleTime > 0) && 
					(idletimeout > 0)) {
				idletimeout = Math.min(attrs.s_defIdleTime, idletimeout);
			}
			// Idle timeout is given in seconds and converted to milliseconds, e.g. 30 becomes
			// 30000; zero is passed through as zero.
			s_con.connect(s_cid, appPasswd, 
							idletimeout * 1000L);
		} catch (JoltException e) {
			s_con = null;
			e.printStackTrace();

			throw new SessionException(CONNECTION_EMSG + attrs.s_host);
		}

		try {

			s_id = 0;

			int sendId;

			JoOutMsg msg = encodeLOGON(userName, userRole, userPasswd, binpwLength,
								appPasswd);
			sendId = s_con.send(s_cid, msg.getBuf(), msg.getLength(), s_sndtime);
			byte[] buf = s_con.recv(sendId, s_rcvtime);
			s_id = decodeLOGON(new JoInMsg(buf));

			// The repository is created only on the first successful logon and kept across
			// reconnects.
			if (s_rep == null) {
				s_rep = new JoltRepository(this, isAccessSession,
						true /* use cache */);
			}

			// Events registered under a previous logon are invalidated and dropped, since their
			// dispatcher and event msgid are reset just below.
			if (s_events != null) {
				removeEvent(null);
				s_events = null;
			}

			s_nevents = 0;
			s_eventMsgId = 0;
			s_monitor = new LockMonitor();

			// s_attr is assigned only after the logon succeeded, so reconnect stays unavailable
			// until a session has been established once.
			s_con.setDisconnectCallback(s_cid, this);
			s_attr = attrs;

			itrace.doTrace(itrace.tr_atmi, "} JoltSession.logon");
		} catch (IOException e) {
			e.printStackTrace();
			throw new SessionException(NETWORK_EMSG);
		} catch (JoltException e) {
			e.printStackTrace();

			throw new SessionException(CONNECTION_EMSG + attrs.s_host);
		} finally {
			// s_id is reset to 0 before the logon exchange and set only by a successful
			// decodeLOGON, so any failure after connect, checked or unchecked, lands here and
			// drops the half-open connection.
			if (s_id == 0) {
				try {
					s_con.disconnect(s_cid);
				} catch (JoltException e) {
				}
				s_con = null;
			}
		}
	}

	/*
	 * Terminate a Jolt session.
	 * 
	 */
	public void endSession() throws SessionException {
		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.endSession");

		if (s_con == null)
			return;

		// State is cleared before the LOGOFF exchange, so a second endSession or finalize returns
		// early once s_con is null.
		s_attr = null;
		s_monitor = null;
		removeEvent(null); // unregister all Events with the server

		s_events = null;

		if (s_rep != null) {
			s_rep.done();
			s_rep = null;
		}

		try {
			// Idle timeout is set to zero before the LOGOFF exchange and the disconnect.
			s_con.setIdleTimeout(s_cid, 0);

			if (s_con.isAlive(s_cid)) {
				try {
					JoOutMsg msg = encodeLOGOFF(s_id);
					// LOGOFF goes through this session's own send and recv, so the configured send
					// and receive timeouts apply; any failure is ignored because the link may
					// already be gone.
					recv(send(msg.getBuf(), msg.getLength()));
				} catch (Exception e) {
				} // ignore exceptions here (already disconnected/interrupted)
			}

			try {
				s_con.disconnect(s_cid);
			} catch (JoltException e) {
				throw new SessionException(Jolt
						.getString("Network_disconnection_failed"), e);
			}

			itrace.doTrace(itrace.tr_atmi, "} JoltSession.endSession");
		} finally {
			// s_con is cleared even when disconnect throws, so the session always ends up invalid.
			s_con = null;
		}
	}

	/*
	 * Check if the underlying connection to the Jolt server is still alive. Using
	 * this method, a program can determine if a reestablishment of the session
	 * must be initiated.
	 * 
	 */
	public boolean isAlive() {
		if (s_con == null)
			return false;
		try {
			return s_con.isAlive(s_cid);
		} catch (JoltException e) {
			return false;
		}
	}

	/*
	 * Reply callback method. Currently, this method has no use for the
	 * application program.
	 * 
	 */
	public void onReply(JoltReply reply) {
	}

	/*
	 * Event callback method. This method is called automatically when a
	 * disconnect of the underlying network connection occurred. Currently, this
	 * method has no use for the application program.
	 * 
	 */
	public void onDisconnect() {
	}

	/*
	 * Obtain direct access to the repository of the Jolt session. This method
	 * allows to query user-defined types, class types, and service information on
	 * the Jolt server.
	 */
	public JoltRepository getRepository() {
		return s_rep;
	}

	/*
	 * End the session on garbage collection when it is still established.
	 */
	protected void finalize() {
		// Ends a session that is still open when the object is collected.
		if (s_con != null)
			endSession();
	}

	protected Definition getDefinition(String domain, String service)
			throws DefinitionException {
		return s_rep.getDefinition(domain, service);
	}

	protected boolean flushDefinition(String domain, String service) {
		return s_rep.flushDefinition(domain, service);
	}

	// Return true if this is associated with an open session
	boolean isValid() {
		return (s_con != null);
	}

	// Return the session ID
	int getSessionID() {
		return s_id;
	}

	// Get the version number for the request
	public int getRequestVersion() {
		return s_requestversion;

	}

	// Get the current receive time out value for the session
	long getRcvTimeOut() {
		return s_rcvtime;
	}

	// Send a byte array on the underlying connection
	int send(byte[] msg, int length) throws SessionException {
		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.send(len " + length + ")");
		if (s_con == null)
			throw new SessionException(100,this, SESSION_EMSG,null);
		try {
			itrace.doTrace(itrace.tr_atmi, "} JoltSession.send");
			return s_con.send(s_cid, msg, length, s_sndtime);
		} catch (JoltException e) {
			throw new SessionException(Jolt
					.getString("JoltSession_throw_new_SessionException_1"), e);
		}
	}

	// Receive a byte array in response to a previous msgid
	byte[] recv(int msgid) throws SessionException {
		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.recv(msgid " + msgid + ")");
		if (s_con == null)
			throw new SessionException(100,this, SESSION_EMSG,null);
		try {
			itrace.doTrace(itrace.tr_atmi, "} JoltSession.recv");
			return s_con.recv(msgid, s_rcvtime);
		} catch (JoltException e) {
			throw new SessionException(Jolt
					.getString("JoltSession_throw_new_SessionException_2"), e);
		}
	}

	// Send a byte array on the underlying connection
	int send(byte[] msg, int length, long timeout) throws SessionException {
		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.send(len " + length
				+ ", timeout " + timeout + ")");
		if (s_con == null)
			throw new SessionException(100,this, SESSION_EMSG,null);
		try {
			itrace.doTrace(itrace.tr_atmi, "} JoltSession.send");
			return s_con.send(s_cid, msg, length, timeout);
		} catch (JoltException e) {
			throw new SessionException(Jolt
					.getString("JoltSession_throw_new_SessionException_1"), e);
		}
	}

	// Receive a byte array in response to a previous msgid
	byte[] recv(int msgid, long timeout) throws SessionException {
		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.recv(msgid " + msgid
				+ ", timeout " + timeout + ")");
		if (s_con == null)
			throw new SessionException(100,this, SESSION_EMSG,null);
		try {
			itrace.doTrace(itrace.tr_atmi, "} JoltSession.recv");
			return s_con.recv(msgid, timeout);

		} catch (JoltException e) {
			throw new SessionException(Jolt
					.getString("JoltSession_throw_new_SessionException_1"), e);
		}
	}

	// Cancel a message
	void cancel(int msgid) throws SessionException {
		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.cancel(msgid " + msgid + ")");

		if (s_con == null) {
			throw new SessionException(100,this, SESSION_EMSG,null);
		}

		try {
			s_con.cancel(msgid);
		} catch (JoltException e) {
			throw new SessionException(e.getMessage(), e);
		}

		itrace.doTrace(itrace.tr_atmi, "} JoltSession.cancel");
	}

	// Return the lock monitor
	LockMonitor getMonitor() {
		return s_monitor;
	}

	// Obtain the msgid for this sessions events
	synchronized int getMsgId() {
		// The event msgid is bound lazily on first use and reused by all events until removeEvent
		// resets it to 0.
		if (s_eventMsgId == 0)
			s_eventMsgId = s_con.bind(s_cid, 0);
		return s_eventMsgId;
	}

	// Add a new event to this session
	synchronized void addEvent(Object action) {
		itrace.doTrace(itrace.tr_atmi, "{ JOltSession.addEvent");
		int msgid;
		// Only events with a non-zero msgid are counted; the dispatcher thread starts when the
		// count goes from 0 to 1.
		if ((msgid = ((JoltEvent) action).getMsgId()) != 0 && ++s_nevents == 1) {
			// if this is the first real event, start a new dispatcher
			s_dispatcher = new EventDispatcher(this, msgid);
			s_dispatcher.start();
		}
		if(s_events == null)
			s_events = new Hashtable(5); // allocate on demand
		s_events.put(action, action);
		itrace.doTrace(itrace.tr_atmi, "} JOltSession.addEvent");
	}

	// Remove an event from this session
	synchronized void removeEvent(Object action) {
		// After endSession or a fresh logon with no events, the table is null and removal is a
		// no-op.
		if (s_events == null) // already disposed
			return;

		itrace.doTrace(itrace.tr_atmi, "{ JoltSession.removeEvent");
		// A null action removes everything: the dispatcher is stopped, the counters reset, and
		// every registered event invalidated.
		if (action == null) {
			if (s_nevents > 0) {
				s_dispatcher.done();
				s_dispatcher = null;
				s_nevents = 0;
				s_eventMsgId = 0;
			}

			// clear all events
			for (Enumeration e = s_events.elements(); e.hasMoreElements();) {
				((JoltEvent) e.nextElement()).invalidate();
			}

			s_events.clear();
		} else {
			// The count must mirror addEvent: only events with a non-zero msgid decrement it, and
			// the dispatcher stops when it reaches 0.
			if (((JoltEvent) action).getMsgId() != 0 && --s_nevents == 0) {
				s_dispatcher.done();
				s_dispatcher = null;
				s_eventMsgId = 0; /* a new msgid is bound for the next event */
			}
			s_events.remove(action);
		}
		itrace.doTrace(itrace.tr_atmi, "} JoltSession.removeEvent");
	}

	// Encode the logon request message
	private JoOutMsg encodeLOGON(String userName, String userRole, Object userPasswd,
			int binpwLength, String appPasswd) {

		// Logon requests are sent with opcode 402 and session id 0, since no session id exists
		// yet.
		JoOutMsg msg = new JoOutMsg(0, (short) 402);
		msg.add(JMsgParm.PARM_JOLTVERS, 1200);

		if (userName != null)
			msg.add(JMsgParm.PARM_USERNAME, userName);

		if (userRole != null)
			msg.add(JMsgParm.PARM_USERROLE, userRole);

		// The password is either a String or a byte[]
		if (userPasswd != null) {
			if (userPasswd instanceof String)
				msg.add(JMsgParm.PARM_PASSWD, (String) userPasswd);
			else
				msg.add(JMsgParm.PARM_BINPWD, (byte[]) userPasswd, binpwLength);
		}

		if (appPasswd != null)
			msg.add(JMsgParm.PARM_APPASSWD, appPasswd);
		
		return msg;
	}

	// Decode the logon reply and return the session ID
	private int decodeLOGON(JoInMsg msg) throws SessionException {
		// The logon reply must carry opcode 403; anything else is a protocol error.
		if (msg.getOpCode() != 403)
			throw new SessionException(PROTOCOL_EMSG);

		try {
			int errno;
			// A non-zero PARM_ERRNO means logon was refused; the server's reason text is used when
			// present, otherwise the protocol message.
			if ((errno = msg.getInt(JMsgParm.PARM_ERRNO, 0)) != 0) {
				int clientdata = msg.getInt(JMsgParm.PARM_CLIENTDATA, 0);
				throw new SessionException(clientdata, errno, this, msg
						.getString(JMsgParm.PARM_REASON, PROTOCOL_EMSG));
			}

			int sessionID;
			// A zero session id is rejected because logon uses 0 to mean not logged on.
			if ((sessionID = msg.getSessionID()) == 0) {
				throw new SessionException(PROTOCOL_EMSG);
			}

			return sessionID;
		} catch (IOException e) {
			throw new SessionException(PROTOCOL_EMSG);
		}
	}

	// Encode the logoff message for the session
	private JoOutMsg encodeLOGOFF(int sessionID) {
		// The session id is narrowed to a short for the message header, with opcode 404.
		return new JoOutMsg((short) sessionID,(short) 404);
	}
}
