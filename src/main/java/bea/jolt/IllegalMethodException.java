/*
 * Extends RuntimeException directly, not JoltException, so a catch of JoltException does not catch
 * it.
 */
package bea.jolt;

/**
 * The method does not fit the field it names.
 */
public class IllegalMethodException extends RuntimeException {
	public IllegalMethodException(String id) {
		super(id);
	}
}
