/*
 * Loads the bundle once at class initialization; if the bundle is missing, getBundle fails and the
 * class cannot be used.
 */
package bea.jolt;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The library's message texts, from bea/jolt/messages.properties.
 */
public final class Jolt {
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("bea.jolt.messages");

	private Jolt() {
	}

	/**
	 * A key with no text comes back as itself.
	 */
	public static String getString(String key) {
		try {
			return TEXTS.getString(key);
		} catch (MissingResourceException e) {
			// Returning the key keeps a message readable when its text is absent.
			return key;
		}
	}
}
