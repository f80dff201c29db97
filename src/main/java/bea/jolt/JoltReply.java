/*
 * Holds the raw bytes of one unsolicited server message.
 */
package bea.jolt;

/**
 * One unsolicited message from the server.
 */
public class JoltReply {
	byte[] r_msg;

	JoltReply(byte[] msg) {
		r_msg = msg;
	}
}
