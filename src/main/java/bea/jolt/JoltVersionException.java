/*
 * Thrown when the service's version differs from the one requested.
 */
package bea.jolt;

/**
 * The service has another version than the one asked for.
 */
public class JoltVersionException extends JoltException {
	public JoltVersionException(String reason) {
		super(reason);
	}
}
