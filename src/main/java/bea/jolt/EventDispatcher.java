/*
 * Runs as a daemon thread that blocks in session.recv with no timeout on one message id and passes
 * each message to onReply as a JoltReply. It stops when done sets the flag and cancels the id,
 * which wakes recv with null, or when recv throws a SessionException.
 */
package bea.jolt;

/**
 * Hands each unsolicited message the session receives on one message id to session.onReply,
 * until done().
 */
class EventDispatcher extends Thread {
	private JoltSession d_session;
	private int d_msgid;
	private volatile boolean d_done;

	EventDispatcher(JoltSession session, int msgid) {
		d_session = session;
		d_msgid = msgid;
		setDaemon(true);
	}

	public void run() {
		// The flag alone cannot stop a blocked recv; done also cancels the id.
		while (!d_done) {
			byte[] msg;
			try {
				msg = d_session.recv(d_msgid, 0L);
			} catch (SessionException e) {
				return;
			}
			// null: the message id was cancelled by done()
			if (msg == null)
				return;
			d_session.onReply(new JoltReply(msg));
		}
	}

	void done() {
		d_done = true;
		try {
			d_session.cancel(d_msgid);
		} catch (SessionException e) {
		}
	}
}
