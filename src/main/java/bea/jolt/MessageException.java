/*
 * Thrown when a field name or value does not fit the definition.
 */
package bea.jolt;

/**
 * A field name or value does not fit the definition.
 */
public class MessageException extends JoltException {
	public MessageException(String reason) {
		super(reason);
	}
}
