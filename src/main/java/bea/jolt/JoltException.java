/*
 * The errno constructor appends the number to the text; errno 12 gives "reason (errno 12)".
 * toString gives the class name and the message, then the cause's own toString when a cause
 * exists, so a chain prints every level.
 */
package bea.jolt;

/**
 * Base of the library's exceptions. Its text carries the text of the exception it wraps.
 */
public class JoltException extends RuntimeException {
	public JoltException(String reason) {
		super(reason);
	}

	public JoltException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public JoltException(int errno, Object src, String reason, Throwable cause) {
		super(reason + " (errno " + errno + ")", cause);
	}

	public String toString() {
		return toString(this);
	}

	static String toString(Throwable t) {
		String s = t.getClass().getName() + ": " + t.getMessage();
		return t.getCause() == null ? s : s + ": " + t.getCause();
	}
}
