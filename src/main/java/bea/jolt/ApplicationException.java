/*
 * Puts the reason and the application code into the message text; for example, reason "failed"
 * with code 3 gives "failed (application code 3)".
 */
package bea.jolt;

/**
 * The service ran and reported a failure, with its application code.
 */
public class ApplicationException extends JoltException {
	public ApplicationException(int appCode, Object src, String reason) {
		super(reason + " (application code " + appCode + ")");
	}
}
