/*
 * Exposes the stream's internal array, so written bytes can be sent without being copied.
 */
package bea.jolt;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that hands out its own array, valid up to size().
 */
class RaByteArrayOutputStream extends ByteArrayOutputStream {
	RaByteArrayOutputStream(int size) {
		super(size);
	}

	byte[] getBuf() {
		// The array may be longer than what was written, so only the first size() bytes are data.
		return buf;
	}
}
