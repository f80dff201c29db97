/*
 * Starts a transaction for one session and tracks the requests that join it. begin() sends the
 * timeout, and it keeps the returned id only when the reply has op code 501, errno 0 and an id;
 * otherwise it throws and the id stays null. join and remove keep a map from each request to its
 * sequence number.
 */
package bea.jolt;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A transaction of one session with a timeout in seconds. begin() asks the server to start it
 * (op code 500, answered by 501) and keeps the id it returns.
 */
public class JoltTransaction implements Transaction {
	private int t_timeout;
	private Session t_session;
	private String t_id;
	private Hashtable t_requests = new Hashtable(); // Request -> Integer sequence

	public JoltTransaction(int timeout, Session session) {
		t_timeout = timeout;
		t_session = session;
	}

	public Session getSession() {
		return t_session;
	}

	/**
	 * Null until begin() succeeds.
	 */
	public String getTransactionID() {
		return t_id;
	}

	public int getTimeOut() {
		return t_timeout;
	}

	public void begin() throws TransactionException {
		JoOutMsg msg = new JoOutMsg(t_session.getSessionID(), (short) 500);
		msg.add(JMsgParm.PARM_TIMEOUT, t_timeout);
		try {
			// The call waits on the same session for the answer to this begin message.
			JoInMsg reply = new JoInMsg(t_session.recv(t_session.send(msg.getBuf(), msg.getLength())));
			int errno = reply.getInt(JMsgParm.PARM_ERRNO, 0);
			String id = reply.getString(JMsgParm.PARM_TRANID, null);
			// Any one of a wrong op code, a non-zero errno or a missing id fails the begin, and
			// the server's errno is carried into the exception.
			if (reply.getOpCode() != 501 || errno != 0 || id == null)
				throw new TransactionException(errno, this,
						reply.getString(JMsgParm.PARM_REASON, Jolt.getString("Protocol_Error")), null);
			t_id = id;
		} catch (IOException e) {
			throw new TransactionException(0, this, Jolt.getString("Protocol_Error"), e);
		} catch (SessionException e) {
			// A session failure keeps its message and is attached as the cause.
			throw new TransactionException(0, this, e.getMessage(), e);
		}
	}

	public void join(Request request, int seq) {
		// Joining the same request again replaces its sequence number, because the map holds one
		// entry per request.
		t_requests.put(request, Integer.valueOf(seq));
	}

	public void remove(Request request) {
		t_requests.remove(request);
	}
}
