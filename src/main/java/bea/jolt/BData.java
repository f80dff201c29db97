/*
 * A plain holder whose fields JoltMessage fills and reads directly.
 */
package bea.jolt;

/**
 * One bytes value: the first len bytes of val.
 */
class BData {
	byte[] val;
	int len;

	BData(byte[] val, int len) {
		this.val = val;
		this.len = len;
	}
}
