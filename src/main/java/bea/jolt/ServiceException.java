/*
 * Thrown when a service call fails; it can carry an errno, a cause, or a detail errno and reason.
 */
package bea.jolt;

/**
 * A service call failed.
 */
public class ServiceException extends JoltException {
	public ServiceException(String reason) {
		super(reason);
	}

	public ServiceException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public ServiceException(int errno, Object src, String reason, Throwable cause) {
		super(errno, src, reason, cause);
	}

	public ServiceException(int errno, Object src, String reason, int detailErrno,
			String detailReason) {
		// For example, errno 6 and detail 12 with reason r give "r (errno 6, detail 12:
		// detailReason)", the text CallTest looks for.
		super(reason + " (errno " + errno + ", detail " + detailErrno + ": " + detailReason + ")");
	}
}
