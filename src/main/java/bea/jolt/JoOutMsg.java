/*
 * Writes the session id and op code big-endian into the output buffer before any field, so the
 * fields start at offset 6.
 */
package bea.jolt;

/**
 * A request: a 6-byte header (session id, op code), then its fields.
 */
class JoOutMsg extends SOutputBuffer {
	static final int HDR_LEN = 6;

	JoOutMsg(int sessionID, short opCode) {
		byte[] hdr = new byte[HDR_LEN];
		ByteArrayUtil.stuff(sessionID, hdr, 0);
		ByteArrayUtil.stuffShort(opCode, hdr, 4);
		boutput.write(hdr, 0, HDR_LEN);
	}
}
