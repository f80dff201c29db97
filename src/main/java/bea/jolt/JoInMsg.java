/*
 * Splits a reply into its six-byte header and its fields: the session id is read as a big-endian
 * int at offset 0 and the op code as a short at 4. Field reading starts at HDR_LEN.
 */
package bea.jolt;

import java.io.IOException;

/**
 * A reply: the header JoOutMsg writes, then its fields.
 */
class JoInMsg extends SInputBuffer {
	private int j_sessionID;
	private short j_opCode;

	JoInMsg(byte[] buf) throws IOException {
		super(JoOutMsg.HDR_LEN, buf);
		// The check runs after the superclass constructor, so a buffer shorter than the header
		// ends in an IOException.
		if (buf.length < JoOutMsg.HDR_LEN)
			throw new IOException(EEOF);
		j_sessionID = ByteArrayUtil.getInt(buf, 0);
		j_opCode = ByteArrayUtil.getShort(buf, 4);
	}

	int getSessionID() {
		return j_sessionID;
	}

	short getOpCode() {
		return j_opCode;
	}
}
