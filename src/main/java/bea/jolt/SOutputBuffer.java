/*
 * Builds the tagged-field record that SInputBuffer reads: each add writes a 4-byte FID and then
 * the value in the layout its type bits (fid >>> 25) select, appending to one byte stream through
 * doutput. Each add returns the bytes written, FID included, or 0 when the FID's type does not
 * accept the value or the write throws. getBuf and getLength expose the result, and reset empties
 * it for reuse.
 */
package bea.jolt;

import java.io.IOException;

class SOutputBuffer extends SBuffer {
	RaDataOutputStream doutput;
	RaByteArrayOutputStream boutput;

	public SOutputBuffer() {
		// 512 is the initial size handed to the byte stream.
		this(512);
	}

	public SOutputBuffer(int size) {
		boutput = new RaByteArrayOutputStream(size);
		doutput = new RaDataOutputStream(boutput);
	}

	public RaDataOutputStream getDataStream() {
		return doutput;
	}

	public byte[] getBuf() {
		return boutput.getBuf();
	}

	public int getLength() {
		return boutput.size();
	}

	public void reset() {
		boutput.reset();
	}

	// short
	public int add(int fid, short s) {
		// A mismatched type returns before anything is written.
		if (fid >>> 25 != 0)
			return 0;
		try {
			doutput.writeInt(fid);
			doutput.writeShort(s);
			return 2 + 4;
		} catch (IOException ioe) {
			return 0;
		}
	}

	// int; written as short or char when the field type says so
	public int add(int fid, int n) {
		int fid_type = fid >>> 25;

		if (fid_type != 1 && fid_type != 0 && fid_type != 2)
			return 0;

		try {
			doutput.writeInt(fid);
			if (fid_type == 1) {
				doutput.writeInt(n);
				return 4 + 4;
			} else if (fid_type == 0) {
				doutput.writeShort((short) n);
				return 2 + 4;
			} else {
				doutput.writeByte((byte) n);
				return 1 + 4;
			}
		} catch (IOException ioe) {
			return 0;
		}
	}

	// char
	public int add(int fid, byte b) {
		if (fid >>> 25 != 2)
			return 0;

		try {
			doutput.writeInt(fid);
			doutput.writeByte(b);
			return 4 + 1;
		} catch (IOException ioe) {
			return 0;
		}
	}

	// boolean
	public int add(int fid, boolean b) {
		if (fid >>> 25 != 9)
			return 0;

		try {
			doutput.writeInt(fid);
			doutput.writeBoolean(b);
			return 4 + 1;
		} catch (IOException ioe) {
			return 0;
		}
	}

	// long
	public int add(int fid, long l) {
		if (fid >>> 25 != 10)
			return 0;

		try {
			doutput.writeInt(fid);
			doutput.writeLong(l);
			return 4 + 8;
		} catch (IOException ioe) {
			return 0;
		}
	}

	// float
	public int add(int fid, float f) {
		if (fid >>> 25 != 3)
			return 0;

		try {
			doutput.writeInt(fid);
			doutput.writeFloat(f);
			return 4 + 4;
		} catch (IOException ioe) {
			return 0;
		}
	}

	// double; written as float when the field type is float
	public int add(int fid, double d) {
		int fid_type = fid >>> 25;

		if (fid_type != 4 && fid_type != 3)
			return 0;

		try {
			doutput.writeInt(fid);
			if (fid_type == 4) {
				doutput.writeDouble(d);
				return 8 + 4;
			} else {
				// Narrowed to float, so precision beyond a float is lost.
				doutput.writeFloat((float) d);
				return 4 + 4;
			}
		} catch (IOException ioe) {
			return 0;
		}
	}

	// String
	public int add(int fid, String s) {
		if (s == null) {
			return 0;
		}

		// Numeric text is parsed before the FID is written, so a parse error, caught below with
		// every other exception, returns 0 without touching the buffer; an empty string on a char
		// field fails the same way at charAt(0).
		try {
			switch (fid >>> 25) {

			case 0: // short
				short sv = (short) Integer.parseInt(s);
				doutput.writeInt(fid);
				doutput.writeShort(sv);
				return 2 + 4;

			case 1: // int
				int iv = Integer.parseInt(s);
				doutput.writeInt(fid);
				doutput.writeInt(iv);
				return 4 + 4;

			case 2: // char
				byte cv = (byte) s.charAt(0);
				doutput.writeInt(fid);
				doutput.writeByte(cv);
				return 1 + 4;

			case 3: // float
				float fv = Float.parseFloat(s);
				doutput.writeInt(fid);
				doutput.writeFloat(fv);
				return 4 + 4;

			case 4: // double
				double dv = Double.parseDouble(s);
				doutput.writeInt(fid);
				doutput.writeDouble(dv);
				return 8 + 4;

			case 5: // string
				doutput.writeInt(fid);
				if (SBuffer.jolti18nFlag) {
					return 4 + doutput.writeStringenc(s);
				}
				return 4 + doutput.writeString(s);

			case 8: // multibyte string
				doutput.writeInt(fid);
				return 4
						+ doutput.writeMBString(s, MBEncoding.getMBEncoding());

			}

			// Bytes, struct, boolean and long types cannot be set from text.
			return 0;
		} catch (Exception e) { // Catch-all
			return 0;
		}
	}

	// String with encoding.
	public int add(int fid, String s, int encoding) {
		if (s == null) {
			return 0;
		}

		// Only string-type FIDs and encodings 0 or 1 are accepted; the encoding goes straight to
		// writeString.
		if ((fid >>> 25) != 5) {
			return 0;
		}

		if (encoding != 0
				&& encoding != 1) {
			return 0;
		}

		try {
			doutput.writeInt(fid);
			return 4 + doutput.writeString(s, encoding);
		} catch (IOException ioe) {
			return 0;
		}
	}

	// bytes
	public int add(int fid, byte[] b, int len) {
		// Writes FID, a 4-byte length, then len bytes of b, the layout SInputBuffer.getBytes reads
		// back.
		if (fid >>> 25 != 6)
			return 0;

		try {
			doutput.writeInt(fid);
			doutput.writeInt(len);
			if (len != 0) // need this for b == null
				doutput.write(b, 0, len);
		} catch (IOException ioe) {
			return 0;
		}

		return 4 + 4 + len;
	}

	public int add(int fid, byte[] b) {
		// A null array becomes a zero-length field.
		if (b == null)
			return add(fid, (byte[]) null, 0);
		else
			return add(fid, b, b.length);
	}

	/**
	 * Embeds another buffer's contents as a length-prefixed struct field, which
	 * SInputBuffer.getStruct reads back as its own record; a null buffer gives length 0.
	 */
	public int add(int fid, SOutputBuffer s) {
		if (fid >>> 25 != 7)
			return 0;

		try {
			int len = (s == null) ? 0 : s.getLength();

			doutput.writeInt(fid);
			doutput.writeInt(len);
			if (len != 0)
				doutput.write(s.getBuf(), 0, len);

			return 4 + 4 + len;
		} catch (IOException ioe) {
			return 0;
		}
	}
}
