package bea.jolt;

/**
 * Access to named fields.
 */
public interface Message {
}
