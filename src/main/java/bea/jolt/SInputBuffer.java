/*
 * Reads a flat record of tagged fields, each a 4-byte FID followed by its value, where the FID's
 * top bits (fid >>> 25) select the value's layout: fixed widths for short, char, int, float,
 * double, boolean and long, a length-prefixed run for bytes and structs, and one extra byte before
 * the length for the two string kinds. A cursor made of s_fid and s_pos marks the current field.
 * next() steps to the following field, while search() and locate() scan for a given FID and
 * occurrence. The typed getters rewind and skip to s_pos to read the current value, and the
 * get...(fid, def) forms pair locate with a getter and fall back to the default.
 */
package bea.jolt;

import java.io.DataInputStream;
import java.io.IOException;

class SInputBuffer extends SBuffer {
	/**
	 * Message of the IOException raised when a length prefix is negative or longer than the bytes
	 * left.
	 */
	static final String EEOF = "Buffer at EOF";

	protected ExtDataInputStream s_dinput;
	protected ExtByteArrayInputStream s_binput;
	/**
	 * s_fid is the current field's FID and s_pos the stream position just past it, where its value
	 * starts; both are 0 when no field is current. s_offset is the number of leading bytes skipped
	 * before the first FID.
	 */
	protected int s_fid, s_pos, s_offset;

	/**
	 * Encoding name passed to readMBString when getString reads a multibyte string field.
	 */
	public String mbencoding;

	SInputBuffer() {
	}

	/**
	 * Reuses this object for a new record, as getStruct(String) does after reflective
	 * construction: the cursor is cleared and the offset set to 0, so the first FID sits at byte
	 * 0.
	 */
	void init(byte[] bytes) {
		s_fid = s_pos = s_offset = 0;
		s_binput = new ExtByteArrayInputStream(bytes);
		s_dinput = new ExtDataInputStream(s_binput);
	}

	public SInputBuffer(byte[] bytes) {
		this(0, bytes, bytes.length);
	}

	public SInputBuffer(SOutputBuffer b) {
		this(0, b.getBuf(), b.getLength());
	}

	public SInputBuffer(byte[] bytes, int len) {
		this(0, bytes, len);
	}

	public SInputBuffer(int offset, byte[] bytes) {
		this(offset, bytes, bytes.length);
	}

	public SInputBuffer(int offset, SOutputBuffer b) {
		this(offset, b.getBuf(), b.getLength());
	}

	/**
	 * Only the first len bytes of the array are read; every other constructor delegates here.
	 */
	public SInputBuffer(int offset, byte[] bytes, int len) {
		s_fid = s_pos = 0;
		s_offset = offset;
		s_binput = new ExtByteArrayInputStream(bytes, 0, len);
		s_dinput = new ExtDataInputStream(s_binput);
	}

	public DataInputStream getDataStream() {
		return s_dinput;
	}

	/**
	 * Clearing s_pos makes search start from the first field rather than the current one, so occ
	 * counts occurrences from the start of the record.
	 */
	public boolean locate(int fid, int occ) {
		s_pos = 0;
		return search(fid, occ);
	}

	public void reset() {
		s_fid = s_pos = 0;
		s_binput.reset();
	}

	/**
	 * Makes the field after the current one current (or the first field when none is current) and
	 * returns its FID; at the end of the record, on an unknown type or on a read failure it clears
	 * the cursor and returns 0. Each call rewinds and skips forward, so the position is rebuilt
	 * from s_pos alone.
	 */
	public int next() {
		int e = s_binput.getCount();

		try {
			s_binput.reset();

			if (s_pos <= 0 || s_fid == 0)
				s_binput.skip(s_offset);
			else {
				// The field type is held in the top bits of the FID.
				switch (s_fid >>> 25) {
				case 0: // short
					// s_pos is absolute, so skipping s_pos plus the value width lands on the next
					// FID; a short whose value starts at 8 puts the next FID at 10.
					s_binput.skip(s_pos + 2);
					break;

				case 2: // char
					s_binput.skip(s_pos + 1);
					break;

				case 1: // int
					s_binput.skip(s_pos + 4);
					break;

				case 4: // double
					s_binput.skip(s_pos + 8);
					break;

				case 3: // float
					s_binput.skip(s_pos + 4);
					break;

				case 9: // boolean
					s_binput.skip(s_pos + 1);
					break;

				case 10: // long
					s_binput.skip(s_pos + 8);
					break;

				case 5: // string
				case 8: // multibyte string
					// Strings carry one byte before their 4-byte length, so that byte is skipped,
					// the length read, and then the text skipped.
					s_binput.skip(s_pos + 1);
					s_binput.skip(s_dinput.readInt());
					break;

				case 6: // bytes
				case 7: // struct
					s_binput.skip(s_pos);
					s_binput.skip(s_dinput.readInt());
					break;

				default:
					s_fid = s_pos = 0;
					return s_fid;
				}
			}

			// Another FID is read only while bytes remain before the end limit e.
			if (s_binput.getPos() < e) {
				s_fid = s_dinput.readInt();
				s_pos = s_binput.getPos();
				return s_fid;
			}
		} catch (IOException ioe) {
		}

		s_fid = s_pos = 0;
		return s_fid;
	}

	/**
	 * Scans for the field with this FID, skipping occ earlier matches: with occ 1 the first match
	 * turns occ to 0, which is not below zero, and the second turns it to -1 and is returned. On
	 * success the cursor sits on the found field; otherwise it is cleared.
	 */
	public boolean search(int fid, int occ) {
		int e = s_binput.getCount();

		try {
			s_binput.reset();

			// With a current field the scan restarts at that field's FID, so the current field
			// itself is a candidate.
			if (s_pos <= 0) {
				s_binput.skip(s_offset);
			} else {
				// We will read the FID again.
				s_binput.skip(s_pos - 4);
			}

			while (s_binput.getPos() < e) {
				s_fid = s_dinput.readInt();

				if (s_fid == fid && --occ < 0) {
					s_pos = s_binput.getPos();
					return true;
				}

				switch (s_fid >>> 25) {
				case 0: // short
					s_binput.skip(2);
					break;

				case 2: // char
					s_binput.skip(1);
					break;

				case 1: // int
					s_binput.skip(4);
					break;

				case 4: // double
					s_binput.skip(8);
					break;

				case 3: // float
					s_binput.skip(4);
					break;

				case 9: // boolean
					s_binput.skip(1);
					break;

				case 10: // long
					s_binput.skip(8);
					break;

				case 5: // string
				case 8: // multibyte string
					// A non-matching string skips its extra byte, then falls through to the
					// length-prefixed skip shared with structs.
					s_binput.skip(1);
					// FALLTHROUGH

				case 7: // struct
					s_binput.skip(s_dinput.readInt());
					break;

				case 6: // bytes
					s_binput.skip(s_dinput.readInt());
					break;

				default:
					s_fid = s_pos = 0;
					return false;
				}
			}
		} catch (IOException ioe) {
		}

		s_fid = s_pos = 0;
		return false;
	}

	public short getShort() throws IOException {
		if (s_fid >>> 25 != 0 && s_pos <= 0)
			throw new IOException();

		try {
			// Every getter rewinds and skips to s_pos, so it never depends on where an earlier
			// read left the stream.
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			return s_dinput.readShort();
		} catch (IOException ioe) {
			// Failures are rewrapped in a new IOException that carries only the original's
			// toString text.
			throw new IOException(ioe.toString());
		}
	}

	public int getInt() throws IOException {
		int type = s_fid >>> 25;

		if (type != 1 && type != 0 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			// A short field is widened to int, so getInt also reads short fields.
			if (type == 1)
				return s_dinput.readInt();
			else
				// SHORT
				return s_dinput.readShort();
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	public byte getByte() throws IOException {
		if (s_fid >>> 25 != 2 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			return s_dinput.readByte();
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	public boolean getBoolean() throws IOException {
		if (s_fid >>> 25 != 9 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			return s_dinput.readBoolean();
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}

	}

	public long getLong() throws IOException {
		if (s_fid >>> 25 != 10 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			return s_dinput.readLong();
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}

	}

	public float getFloat() throws IOException {
		if (s_fid >>> 25 != 3 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			return s_dinput.readFloat();
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	public double getDouble() throws IOException {
		int type = s_fid >>> 25;

		if (type != 4 && type != 3 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			// A float field is widened to double.
			if (type == 4)
				return s_dinput.readDouble();
			else
				// FLOAT
				return s_dinput.readFloat();
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	/**
	 * Converts the current value to text: numbers via their toString forms, a char as a one-byte
	 * string in the platform charset, strings through readStringenc or readString depending on
	 * SBuffer.jolti18nFlag, and multibyte strings with mbencoding. Boolean, long, bytes and struct
	 * fields raise "Unknown data type".
	 */
	public String getString() throws IOException {
		if (s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			switch (s_fid >>> 25) {
			case 0: // short
				return Integer.toString(s_dinput.readShort());

			case 1: // int
				return Integer.toString(s_dinput.readInt());

			case 2: { // char
				byte a[] = new byte[1];
				a[0] = s_dinput.readByte();
				return new String(a);
			}

			case 5: // string
				if (SBuffer.jolti18nFlag) {
					return s_dinput.readStringenc();
				}
				return s_dinput.readString();

			case 8: // multibyte string
				return s_dinput.readMBString(mbencoding);

			case 3: // float
				return Float.toString(s_dinput.readFloat());

			case 4: // double
				return Double.toString(s_dinput.readDouble());

			default:
				throw new IOException("Unknown data type");
			}
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	/**
	 * Checks the length prefix against the bytes still available before the caller allocates an
	 * array of that size, so a corrupt length fails with EEOF instead of a huge allocation.
	 */
	private int readLength() throws IOException {
		int len = s_dinput.readInt();
		if (len < 0 || len > s_dinput.available())
			throw new IOException(EEOF);
		return len;
	}

	public byte[] getBytes() throws IOException {
		if (s_fid >>> 25 != 6 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			int len = readLength();
			byte[] bytes = new byte[len];
			s_dinput.readFully(bytes, 0, len);

			return bytes;
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	/**
	 * The nested record's bytes are read into a new array, and the returned buffer reads them from
	 * offset 0 with its own cursor.
	 */
	public SInputBuffer getStruct() throws IOException {
		if (s_fid >>> 25 != 7 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			int len = readLength();
			byte[] bytes = new byte[len];
			s_dinput.readFully(bytes, 0, len);

			return new SInputBuffer(bytes);
		} catch (IOException ioe) {
			throw new IOException(ioe.toString());
		}
	}

	/**
	 * Like getStruct(), but the result is an instance of the class named cl, built by its
	 * no-argument constructor and init; a class that cannot be loaded, instantiated or cast to
	 * SInputBuffer is reported as an IOException.
	 */
	public SInputBuffer getStruct(String cl) throws IOException {
		if (s_fid >>> 25 != 7 && s_pos <= 0)
			throw new IOException();

		try {
			s_binput.reset();
			s_dinput.skipBytes(s_pos);

			int len = readLength();
			byte[] bytes = new byte[len];
			s_dinput.readFully(bytes, 0, len);

			SInputBuffer b = (SInputBuffer) Class.forName(cl).newInstance();
			b.init(bytes);
			return b;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Each defaulting getter looks only for the first occurrence of fid from the start and leaves
	 * the cursor on it; when fid is absent the cursor is cleared and def is returned.
	 */
	public byte getByte(int fid, byte def) throws IOException {
		return locate(fid, 0) ? getByte() : def;
	}

	public boolean getBoolean(int fid, boolean def) throws IOException {
		return locate(fid, 0) ? getBoolean() : def;
	}

	public short getShort(int fid, short def) throws IOException {
		return locate(fid, 0) ? getShort() : def;
	}

	public int getInt(int fid, int def) throws IOException {
		return locate(fid, 0) ? getInt() : def;
	}

	public long getLong(int fid, long def) throws IOException {
		return locate(fid, 0) ? getLong() : def;
	}

	public float getFloat(int fid, float def) throws IOException {
		return locate(fid, 0) ? getFloat() : def;
	}

	public double getDouble(int fid, double def) throws IOException {
		return locate(fid, 0) ? getDouble() : def;
	}

	public String getString(int fid, String def) throws IOException {
		return locate(fid, 0) ? getString() : def;
	}

	public byte[] getBytes(int fid, byte[] def) throws IOException {
		return locate(fid, 0) ? getBytes() : def;
	}

	public SInputBuffer getStruct(int fid, SInputBuffer def) throws IOException {
		return locate(fid, 0) ? getStruct() : def;
	}

	public SInputBuffer getStruct(int fid, String cl, SInputBuffer def)
			throws IOException {
		return locate(fid, 0) ? getStruct(cl) : def;
	}
}
