/*
 * Carries only a text; JoltDefinition throws it for text it cannot parse.
 */
package bea.jolt;

/**
 * A definition could not be had.
 */
public class DefinitionException extends JoltException {
	public DefinitionException(String reason) {
		super(reason);
	}
}
