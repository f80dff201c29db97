/*
 * Thrown when a session cannot be opened or used. Because it is unchecked, it passes through
 * callers that declare no throws. Two constructors add errno, and optionally client data, to the
 * message text.
 */
package bea.jolt;

/**
 * A session could not be opened or used. It is no JoltException, so logon's handling of the
 * connection's failures lets a refused logon through unchanged.
 */
public class SessionException extends RuntimeException {
	public SessionException(String reason) {
		super(reason);
	}

	public SessionException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public SessionException(int errno, Object src, String reason, Throwable cause) {
		// The errno goes into the message text, for example "refused (errno 3)".
		super(reason + " (errno " + errno + ")", cause);
	}

	public SessionException(int clientData, int errno, Object src, String reason) {
		super(reason + " (errno " + errno + ", client data " + clientData + ")");
	}

	public String toString() {
		// Formats the exception through JoltException's static helper, so it reads like the other
		// exceptions.
		return JoltException.toString(this);
	}
}
