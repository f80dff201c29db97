/*
 * Thrown when a transaction cannot be used or is aborted, with an optional errno and cause.
 */
package bea.jolt;

/**
 * A transaction could not be used, or it aborted.
 */
public class TransactionException extends JoltException {
	public TransactionException(String reason) {
		super(reason);
	}

	public TransactionException(int errno, Object src, String reason, Throwable cause) {
		super(errno, src, reason, cause);
	}
}
