/*
 * Gives the JVM's default charset name as the multibyte string encoding.
 */
package bea.jolt;

import java.nio.charset.Charset;

/**
 * The charset of multibyte strings: the JVM's default.
 */
final class MBEncoding {
	private MBEncoding() {
	}

	static String getMBEncoding() {
		return Charset.defaultCharset().name();
	}
}
