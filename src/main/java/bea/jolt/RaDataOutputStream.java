/*
 * Writes each string as an encoding byte, a 4-byte big-endian length and the string's bytes, and
 * returns that total so callers can add up message sizes. Plain strings use ISO-8859-1 (marker 0)
 * or UTF-8 (marker 1); multibyte strings are marked 0 but use the charset the caller gives.
 */
package bea.jolt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes strings as one encoding byte (0: 8-bit, 1: UTF-8), a 4-byte length and the bytes. Each
 * string writer returns the bytes it wrote.
 */
class RaDataOutputStream extends DataOutputStream {
	static final String[] CHARSETS = { "ISO-8859-1", "UTF-8" };

	RaDataOutputStream(OutputStream out) {
		super(out);
	}

	int writeString(String s) throws IOException {
		return writeString(s, 0);
	}

	int writeString(String s, int encoding) throws IOException {
		// The encoding indexes CHARSETS, so only 0 and 1 are valid.
		return write(encoding, s.getBytes(CHARSETS[encoding]));
	}

	int writeStringenc(String s) throws IOException {
		return writeString(s, 1);
	}

	int writeMBString(String s, String enc) throws IOException {
		// The marker byte does not say which charset was used, so the reader must already know it.
		return write(0, s.getBytes(enc));
	}

	private int write(int encoding, byte[] b) throws IOException {
		writeByte(encoding);
		writeInt(b.length);
		write(b, 0, b.length);
		// For example, "abc" in ISO-8859-1 gives 1 + 4 + 3 = 8 bytes.
		return 1 + 4 + b.length;
	}
}
