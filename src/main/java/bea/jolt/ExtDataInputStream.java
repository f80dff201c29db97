/*
 * Reads the string layouts written by RaDataOutputStream. readString and readMBString both expect
 * one encoding byte, a four-byte length and then the bytes.
 */
package bea.jolt;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the strings RaDataOutputStream writes.
 */
class ExtDataInputStream extends DataInputStream {
	ExtDataInputStream(ExtByteArrayInputStream in) {
		super(in);
	}

	String readString() throws IOException {
		// The byte indexes CHARSETS, so only 0 and 1 are accepted.
		int encoding = readByte();
		if (encoding != 0 && encoding != 1)
			throw new IOException("Unknown string encoding " + encoding);
		return new String(readBytes(), RaDataOutputStream.CHARSETS[encoding]);
	}

	String readStringenc() throws IOException {
		return readString();
	}

	/**
	 * A null encoding reads the bytes in the default multibyte charset.
	 */
	String readMBString(String enc) throws IOException {
		// The encoding byte is read and ignored here; enc or the default multibyte charset decides
		// the decoding.
		readByte();
		return new String(readBytes(), enc != null ? enc : MBEncoding.getMBEncoding());
	}

	private byte[] readBytes() throws IOException {
		int len = readInt();
		// A negative length or one beyond the remaining bytes fails before any allocation.
		if (len < 0 || len > available())
			throw new IOException(SInputBuffer.EEOF);
		byte[] b = new byte[len];
		readFully(b);
		return b;
	}
}
