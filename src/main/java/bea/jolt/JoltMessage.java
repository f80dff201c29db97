/*
 * Stores values by field id in VNodes, resolving each name through the definition's JoltParam.
 * Every write passes through box, which converts and range-checks the value for the field's type
 * code. Reads cast the stored object back, so the box type decides which getters work on a field.
 * serialize writes every node to an output buffer. unserialize clears the message and rebuilds it
 * from an input buffer, turning nested view fields into JoltView32 objects.
 */
package bea.jolt;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named fields over a definition: a VNode by field id, each holding the field's occurrences boxed
 * as VNode.serialize casts them. add appends an occurrence, set replaces the first, set...Item
 * replaces occurrence n (n equal to the count appends); get...Def gives def where there is no such
 * occurrence. A name the definition lacks, or a value the field's type can't hold, throws a
 * MessageException.
 */
public class JoltMessage {
	private JoltDefinition m_def;
	/**
	 * Only fields that hold a value have a node, so a lookup may find none.
	 */
	private Hashtable m_nodes = new Hashtable(); // Integer fid -> VNode

	public JoltMessage(JoltDefinition def) {
		m_def = def;
	}

	public JoltDefinition getDefinition() {
		return m_def;
	}

	private JoltParam param(String id) {
		// getParam gives null for a null name, so a null name also throws MessageException.
		JoltParam p = m_def.getParam(id);
		if (p == null)
			throw new MessageException(Jolt.getString("No_such_field") + id);
		return p;
	}

	private VNode node(String id) {
		// Null for a known field that holds no value; an unknown name throws.
		return (VNode) m_nodes.get(Integer.valueOf(param(id).p_fid));
	}

	/**
	 * The value as its field's type stores it.
	 */
	private static Object box(JoltParam p, Object v) {
		int t = p.getType();
		try {
			switch (t) {
			case 0: // short
			case 1: // int
			case 2: // byte
			case 10: { // long
				// Doubles are refused for integer fields even when whole; since addFloat boxes a
				// Double, floats are refused too. Numeric strings are parsed, so "42" gives 42.
				if (v instanceof Double)
					break;
				long n = v instanceof String ? Long.parseLong((String) v) : ((Number) v).longValue();
				// For a short field, max is 32767 and the accepted range is -32768 to 32767, so
				// 40000 is refused; a byte field accepts -128 to 127.
				long max = t == 0 ? Short.MAX_VALUE : t == 1 ? Integer.MAX_VALUE
						: t == 2 ? Byte.MAX_VALUE : Long.MAX_VALUE;
				if (n > max || n < -max - 1)
					break;
				// Every integer type except long is stored as an Integer, so byte and short
				// getters narrow from int.
				return t == 10 ? (Object) Long.valueOf(n) : Integer.valueOf((int) n);
			}
			case 3: // float
			case 4: // double
				// Booleans are refused; any Number or parsable String becomes a Double, and other
				// objects fail the cast.
				if (v instanceof Boolean)
					break;
				return Double.valueOf(v instanceof String ? Double.parseDouble((String) v)
						: ((Number) v).doubleValue());
			case 5: // string
			case 8: // multibyte string
				if (v instanceof String)
					return v;
				break;
			case 6:
				if (v instanceof BData)
					return v;
				break;
			case 7:
				if (v instanceof JoltMessage)
					return v;
				break;
			case 9:
				if (v instanceof Boolean)
					return v;
				break;
			}
		} catch (RuntimeException e) {
		}
		// Parse errors, failed casts and a null value, which always fails, end here the same way
		// as a type mismatch.
		throw new MessageException(Jolt.getString("Bad_value") + p.p_name + ": " + v);
	}

	/**
	 * occ below 0 appends.
	 */
	private void put(String id, int occ, Object value) {
		JoltParam p = param(id);
		Object v = box(p, value);
		VNode node = nodeFor(p.p_fid, id);
		// occ equal to the count appends; any other occ at or above 0 goes to VNode.set.
		if (occ < 0 || occ == node.v_vec.size())
			node.add(v);
		else
			node.set(v, occ);
	}

	/**
	 * The node of fid, made under name when there is none yet.
	 */
	private VNode nodeFor(int fid, String name) {
		Integer key = Integer.valueOf(fid);
		VNode node = (VNode) m_nodes.get(key);
		if (node == null) {
			node = new VNode(fid, name);
			m_nodes.put(key, node);
		}
		return node;
	}

	private Object get(String id, int occ) {
		VNode node = node(id);
		return node == null ? null : node.get(occ);
	}

	private static BData bytes(byte[] value, int size) {
		// Copies the first size bytes, so later changes to the caller's array do not reach the
		// message; with size 0 nothing is read from value, and a size beyond value.length makes
		// arraycopy throw.
		byte[] b = new byte[size];
		if (size != 0)
			System.arraycopy(value, 0, b, 0, size);
		return new BData(b, size);
	}

	public void addBoolean(String id, boolean value) { put(id, -1, Boolean.valueOf(value)); }
	/**
	 * byte, short and int are boxed as Integer and long as Long; box then checks the range for the
	 * field's own type, so addLong on an int field works only when the value fits.
	 */
	public void addByte(String id, byte value) { put(id, -1, Integer.valueOf(value)); }
	public void addShort(String id, short value) { put(id, -1, Integer.valueOf(value)); }
	public void addInt(String id, int value) { put(id, -1, Integer.valueOf(value)); }
	public void addLong(String id, long value) { put(id, -1, Long.valueOf(value)); }
	/**
	 * The float is widened to a Double before box sees it.
	 */
	public void addFloat(String id, float value) { put(id, -1, Double.valueOf(value)); }
	public void addDouble(String id, double value) { put(id, -1, Double.valueOf(value)); }
	public void addString(String id, String value) { put(id, -1, value); }
	public void addMBString(String id, String value) { put(id, -1, value); }
	public void addBytes(String id, byte[] value, int size) { put(id, -1, bytes(value, size)); }
	public void addMessage(String id, JoltMessage value) { put(id, -1, value); }

	public void setBoolean(String id, boolean value) { setBooleanItem(id, 0, value); }
	public void setByte(String id, byte value) { setByteItem(id, 0, value); }
	public void setShort(String id, short value) { setShortItem(id, 0, value); }
	public void setInt(String id, int value) { setIntItem(id, 0, value); }
	public void setLong(String id, long value) { setLongItem(id, 0, value); }
	public void setFloat(String id, float value) { setFloatItem(id, 0, value); }
	public void setDouble(String id, double value) { setDoubleItem(id, 0, value); }
	public void setString(String id, String value) { setStringItem(id, 0, value); }
	public void setMBString(String id, String value) { setMBStringItem(id, 0, value); }
	public void setBytes(String id, byte[] value, int size) { setBytesItem(id, 0, value, size); }
	public void setMessage(String id, JoltMessage value) { setMessageItem(id, 0, value); }

	public void setBooleanItem(String id, int occ, boolean value) { put(id, occ, Boolean.valueOf(value)); }
	public void setByteItem(String id, int occ, byte value) { put(id, occ, Integer.valueOf(value)); }
	public void setShortItem(String id, int occ, short value) { put(id, occ, Integer.valueOf(value)); }
	public void setIntItem(String id, int occ, int value) { put(id, occ, Integer.valueOf(value)); }
	public void setLongItem(String id, int occ, long value) { put(id, occ, Long.valueOf(value)); }
	public void setFloatItem(String id, int occ, float value) { put(id, occ, Double.valueOf(value)); }
	public void setDoubleItem(String id, int occ, double value) { put(id, occ, Double.valueOf(value)); }
	public void setStringItem(String id, int occ, String value) { put(id, occ, value); }
	public void setMBStringItem(String id, int occ, String value) { put(id, occ, value); }
	public void setBytesItem(String id, int occ, byte[] value, int size) { put(id, occ, bytes(value, size)); }
	public void setMessageItem(String id, int occ, JoltMessage value) { put(id, occ, value); }

	public boolean getBooleanDef(String id, boolean def) { return getBooleanItemDef(id, 0, def); }
	public byte getByteDef(String id, byte def) { return getByteItemDef(id, 0, def); }
	public short getShortDef(String id, short def) { return getShortItemDef(id, 0, def); }
	public int getIntDef(String id, int def) { return getIntItemDef(id, 0, def); }
	public long getLongDef(String id, long def) { return getLongItemDef(id, 0, def); }
	public float getFloatDef(String id, float def) { return getFloatItemDef(id, 0, def); }
	public double getDoubleDef(String id, double def) { return getDoubleItemDef(id, 0, def); }
	public String getStringDef(String id, String def) { return getStringItemDef(id, 0, def); }
	public String getMBStringDef(String id, String def) { return getMBStringItemDef(id, 0, def); }
	public byte[] getBytesDef(String id, byte[] def) { return getBytesItemDef(id, 0, def); }
	public JoltMessage getMessageDef(String id, JoltMessage def) { return getMessageItemDef(id, 0, def); }

	public boolean getBooleanItemDef(String id, int occ, boolean def) {
		Object v = get(id, occ);
		// The cast follows the stored type, so getBoolean on an int field throws
		// ClassCastException.
		return v == null ? def : ((Boolean) v).booleanValue();
	}

	public byte getByteItemDef(String id, int occ, byte def) {
		Object v = get(id, occ);
		return v == null ? def : ((Number) v).byteValue();
	}

	public short getShortItemDef(String id, int occ, short def) {
		Object v = get(id, occ);
		return v == null ? def : ((Number) v).shortValue();
	}

	public int getIntItemDef(String id, int occ, int def) {
		Object v = get(id, occ);
		return v == null ? def : ((Number) v).intValue();
	}

	public long getLongItemDef(String id, int occ, long def) {
		Object v = get(id, occ);
		return v == null ? def : ((Number) v).longValue();
	}

	public float getFloatItemDef(String id, int occ, float def) {
		Object v = get(id, occ);
		return v == null ? def : ((Number) v).floatValue();
	}

	public double getDoubleItemDef(String id, int occ, double def) {
		Object v = get(id, occ);
		return v == null ? def : ((Number) v).doubleValue();
	}

	public String getStringItemDef(String id, int occ, String def) {
		Object v = get(id, occ);
		// Uses toString, so getString on a numeric field gives its decimal text; Integer 7 gives
		// "7".
		return v == null ? def : v.toString();
	}

	public String getMBStringItemDef(String id, int occ, String def) {
		// Multibyte strings are stored as plain Strings, the same as strings.
		return getStringItemDef(id, occ, def);
	}

	public byte[] getBytesItemDef(String id, int occ, byte[] def) {
		BData v = (BData) get(id, occ);
		// Returns a fresh copy of the len bytes, so callers cannot change the stored value.
		return v == null ? def : bytes(v.val, v.len).val;
	}

	public JoltMessage getMessageItemDef(String id, int occ, JoltMessage def) {
		Object v = get(id, occ);
		return v == null ? def : (JoltMessage) v;
	}

	public int getOccurrenceCount(String id) {
		VNode node = node(id);
		// A field with no node counts 0.
		return node == null ? 0 : node.v_vec.size();
	}

	public void delete(String id) {
		// An unknown name throws through param, even when nothing is stored.
		m_nodes.remove(Integer.valueOf(param(id).p_fid));
	}

	public void deleteItem(String id, int occ) {
		VNode node = node(id);
		if (node == null)
			return;
		node.del(occ);
		// Removing the last occurrence drops the node, so the field no longer counts as holding a
		// value.
		if (node.v_vec.isEmpty())
			delete(id);
	}

	public void clear() {
		m_nodes.clear();
	}

	/**
	 * The names of the fields that hold a value.
	 */
	public Enumeration getNames() {
		return new NamesEnum(m_nodes.elements(), m_def);
	}

	boolean includeMBString() {
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();) {
			VNode node = (VNode) e.nextElement();
			// Type 8 is the multibyte string; a node with no occurrences does not count.
			if (SBuffer.TYPE(node.v_id) == 8 && !node.v_vec.isEmpty())
				return true;
		}
		return false;
	}

	void serialize(SOutputBuffer b) {
		// Hashtable order applies, so fields are written in no fixed order.
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
			((VNode) e.nextElement()).serialize(b);
	}

	/**
	 * Rebuilds the fields from b; a view field becomes a JoltView32 of its parameter's definition.
	 * A non-null enc is the encoding of b's multibyte strings.
	 */
	void unserialize(SInputBuffer b, String enc) throws IOException {
		if (enc != null)
			b.mbencoding = enc;
		clear();
		// Clearing and then resetting replaces all content with the buffer read from its start.
		b.reset();
		// A field id of 0 ends the fields.
		for (int fid = b.next(); fid != 0; fid = b.next()) {
			Object v;
			switch (SBuffer.TYPE(fid)) {
			case 0:
			case 1:
				// Short and int fields are both read with getInt and stored as Integer, as box
				// stores them.
				v = Integer.valueOf(b.getInt());
				break;
			case 2:
				v = Integer.valueOf(b.getByte());
				break;
			case 3:
			case 4:
				v = Double.valueOf(b.getDouble());
				break;
			case 5:
			case 8:
				v = b.getString();
				break;
			case 6: {
				byte[] a = b.getBytes();
				v = new BData(a, a.length);
				break;
			}
			case 7: {
				// The nested definition comes from the parameter that id2name finds; a fid the
				// definition lacks gives a null name, and param then throws MessageException.
				JoltView32 view = new JoltView32(param(m_def.id2name(fid)).p_def);
				// The nested view decodes its strings with the same encoding.
				view.unserialize(b.getStruct(), b.mbencoding);
				v = view;
				break;
			}
			case 9:
				v = Boolean.valueOf(b.getBoolean());
				break;
			case 10:
				v = Long.valueOf(b.getLong());
				break;
			default:
				throw new MessageException(Jolt.getString("Bad_value") + fid);
			}
			// The node is made with no name; repeated fids collect as occurrences in the order
			// they were read.
			nodeFor(fid, null).add(v);
		}
	}
}
