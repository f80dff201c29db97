/*
 * Holds the values of one field, identified by v_id and named v_name, in a Vector whose order
 * becomes the order of the field's repeated occurrences when serialize writes them to an
 * SOutputBuffer. serialize picks the add overload from the type in v_id, so elements must match
 * it: Integer for short, int and char, Double for float and double, String, JoltMessage, BData,
 * Boolean or Long; anything else raises ClassCastException.
 */
package bea.jolt;

import java.util.Vector;

class VNode {
	int v_id;
	Vector v_vec;
	String v_name;

	VNode(int id, String name) {
		v_id = id;
		v_name = name;
		v_vec = new Vector(10, 0);
	}

	final void trimToSize() {
		v_vec.trimToSize();
	}

	final void del(int index) {
		v_vec.removeElementAt(index);
	}

	final void add(Object value) {
		v_vec.addElement(value);
	}

	final void set(Object value, int index) {
		v_vec.setElementAt(value,index);
	}

	/**
	 * Returns null instead of throwing for an index outside the vector.
	 */
	final Object get(int index) {
		try {
			return v_vec.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return null;
		}
	}

	void serialize(SOutputBuffer b) {
		int n = v_vec.size();

		switch (SBuffer.TYPE(v_id)) {
		case 0: // short
		case 1: // int
		case 2: // char
			for (int x = 0; x < n; x++)
				b.add(v_id, ((Integer) v_vec.elementAt(x)).intValue());
			break;

		case 3: // float
		case 4: // double
			for (int x = 0; x < n; x++)
				b.add(v_id, ((Double) v_vec.elementAt(x)).doubleValue());
			break;

		case 5: // string
		case 8: // multibyte string
			for (int x = 0; x < n; x++)
				b.add(v_id, (String) v_vec.elementAt(x));
			break;

		case 7: // struct
			for (int x = 0; x < n; x++) {
				// Each nested message is serialized into its own buffer first, so its length is
				// known when it is embedded.
				SOutputBuffer sb = new SOutputBuffer();
				((JoltMessage) v_vec.elementAt(x)).serialize(sb);
				b.add(v_id, sb);
			}
			break;

		case 6: // bytes
			for (int x = 0; x < n; x++) {
				BData v = (BData) v_vec.elementAt(x);
				b.add(v_id, v.val, v.len);
			}
			break;

		case 9: // boolean
			for (int x = 0; x < n; x++) {
				b.add(v_id, ((Boolean) v_vec.elementAt(x)).booleanValue());
			}
			break;

		case 10: // long
			for (int x = 0; x < n; x++) {
				b.add(v_id, ((Long) v_vec.elementAt(x)).longValue());
			}
			break;

		}
	}
}
