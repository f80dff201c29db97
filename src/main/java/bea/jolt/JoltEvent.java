/*
 * Holds a message id that invalidate hides; afterwards getMsgId gives 0, the same as no id.
 */
package bea.jolt;

/**
 * An event registered with a session: its message id (0 for none), dropped when the session goes.
 */
class JoltEvent {
	private int e_msgid;
	private boolean e_valid = true;

	JoltEvent(int msgid) {
		e_msgid = msgid;
	}

	int getMsgId() {
		return e_valid ? e_msgid : 0;
	}

	void invalidate() {
		e_valid = false;
	}
}
