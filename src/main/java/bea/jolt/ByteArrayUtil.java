/*
 * Writes and reads ints and shorts most significant byte first at a given offset; the caller keeps
 * the offsets inside the array.
 */
package bea.jolt;

/**
 * Big-endian (network order) ints and shorts inside a byte array.
 */
final class ByteArrayUtil {
	private ByteArrayUtil() {
	}

	static void stuff(int n, byte[] buf, int off) {
		buf[off] = (byte) (n >>> 24);
		buf[off + 1] = (byte) (n >>> 16);
		buf[off + 2] = (byte) (n >>> 8);
		buf[off + 3] = (byte) n;
	}

	static void stuffShort(int n, byte[] buf, int off) {
		buf[off] = (byte) (n >>> 8);
		buf[off + 1] = (byte) n;
	}

	/**
	 * The & 0xff masks stop sign extension: byte 0x80 would otherwise become -128 and set all the
	 * high bits.
	 */
	static int getInt(byte[] buf, int off) {
		return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16)
				| ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
	}

	/**
	 * The cast gives a signed result, so bytes 0xFF 0xFE read as -2.
	 */
	static short getShort(byte[] buf, int off) {
		return (short) (((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff));
	}
}
