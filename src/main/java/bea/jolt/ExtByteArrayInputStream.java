/*
 * Exposes ByteArrayInputStream's protected count (the end of readable data) and pos (the next read
 * position) to package code.
 */
package bea.jolt;

import java.io.ByteArrayInputStream;

/**
 * A ByteArrayInputStream that shows its end and its position.
 */
class ExtByteArrayInputStream extends ByteArrayInputStream {
	ExtByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	ExtByteArrayInputStream(byte[] buf, int off, int len) {
		super(buf, off, len);
	}

	int getCount() {
		return count;
	}

	int getPos() {
		return pos;
	}
}
