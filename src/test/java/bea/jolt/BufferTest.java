/*
 * Tests the message layer without a server. A message holding every field type is serialized into
 * an SOutputBuffer and read back into a fresh message; hand-written string layouts are skipped
 * over field by field; bad names and values are checked against the definition; and definition
 * text must parse back to itself.
 */
package bea.jolt;

import static org.junit.Assert.*;

import org.junit.Test;

public class BufferTest {
	/**
	 * A view definition with bt=view32; it is also nested in DEF's VIEW field, which the round
	 * trip compares against.
	 */
	static final String VIEW = "name=V;bt=view32;VNAME:string:1{};VNUM:int:2{}";
	/**
	 * Numbers 1 to 11 cover all eleven type names, so every type is written and read once.
	 */
	static final JoltDefinition DEF = new JoltDefinition("name=ALL;version=2;SHORT:short:1{};"
			+ "INT:int:2{};LONG:long:3{};FLOAT:float:4{};DOUBLE:double:5{};BYTE:byte:6{};"
			+ "BOOL:boolean:7{};STRING:string:8{};BYTES:bytes:9{};MB:mbstring:10{};VIEW:view:11{"
			+ VIEW + "}");

	@Test
	public void messageComesBackEqual() throws Exception {
		JoltMessage m = new JoltMessage(DEF);
		m.addShort("SHORT", (short) -7);
		m.addInt("INT", 1);
		m.addInt("INT", 2);
		// With two items, index 2 is one past the end, so this appends and gives 1, 2, 3.
		m.setIntItem("INT", 2, 3);
		// Index 0 is replaced, so INT reads 10, 2, 3 below.
		m.setIntItem("INT", 0, 10);
		m.addLong("LONG", 1L << 40);
		m.addFloat("FLOAT", 1.5f);
		m.addDouble("DOUBLE", 2.25);
		m.addByte("BYTE", (byte) 'x');
		m.addBoolean("BOOL", true);
		m.addString("STRING", "a");
		m.addString("STRING", "b");
		// Deleting index 0 leaves only "b", which the single occurrence below confirms.
		m.deleteItem("STRING", 0);
		// Only the first 3 of the 4 bytes are taken, so { 1, 2, 3 } comes back.
		m.addBytes("BYTES", new byte[] { 1, 2, 3, 4 }, 3);
		m.addMBString("MB", "gr\u00fc\u00dfe \u65e5\u672c");
		JoltView32 v = new JoltView32(new JoltDefinition(VIEW));
		v.addString("VNAME", "inner");
		v.addInt("VNUM", 9);
		m.addMessage("VIEW", v);
		// The MB field makes the message report a multibyte string.
		assertTrue(m.includeMBString());

		SOutputBuffer out = new SOutputBuffer();
		m.serialize(out);
		JoltMessage r = new JoltMessage(DEF);
		// A null second argument is enough here, since nothing read back depends on it.
		r.unserialize(new SInputBuffer(out), null);

		assertEquals(-7, r.getShortDef("SHORT", (short) 0));
		assertEquals(3, r.getOccurrenceCount("INT"));
		assertEquals(10, r.getIntItemDef("INT", 0, 0));
		assertEquals(2, r.getIntItemDef("INT", 1, 0));
		assertEquals(3, r.getIntItemDef("INT", 2, 0));
		// Index 3 is past the three items, so the default -1 comes back.
		assertEquals(-1, r.getIntItemDef("INT", 3, -1));
		assertEquals(1L << 40, r.getLongDef("LONG", 0));
		assertEquals(1.5f, r.getFloatDef("FLOAT", 0), 0);
		assertEquals(2.25, r.getDoubleDef("DOUBLE", 0), 0);
		assertEquals('x', r.getByteDef("BYTE", (byte) 0));
		assertTrue(r.getBooleanDef("BOOL", false));
		assertEquals(1, r.getOccurrenceCount("STRING"));
		assertEquals("b", r.getStringDef("STRING", null));
		assertArrayEquals(new byte[] { 1, 2, 3 }, r.getBytesDef("BYTES", null));
		assertEquals("gr\u00fc\u00dfe \u65e5\u672c", r.getMBStringDef("MB", null));
		JoltView32 rv = (JoltView32) r.getMessageDef("VIEW", null);
		// The nested view keeps its definition text unchanged through the round trip.
		assertEquals(VIEW, rv.getDefinition().toString());
		assertEquals("inner", rv.getStringDef("VNAME", null));
		assertEquals(9, rv.getIntDef("VNUM", 0));
	}

	@Test
	public void stringLayoutsAreSkippedToTheNextField() throws Exception {
		// Field ids built as in JoltParam: type 5 is string, 8 is mbstring and 1 is int, with
		// numbers 1, 2 and 3.
		int str = 5 << 25 | 1, mb = 8 << 25 | 2, num = 1 << 25 | 3;
		SOutputBuffer out = new SOutputBuffer();
		// The 4-byte field id plus the encoding byte, the length and the 3 bytes of "abc" gives
		// 12.
		assertEquals(4 + 1 + 4 + 3, out.add(str, "abc"));
		assertEquals(4 + 1 + 4 + 2, out.add(str, "\u00e9", 1));
		out.getDataStream().writeInt(str);
		// The field id was written separately, so this count covers only the marker, the length
		// and the 3 UTF-8 bytes of the euro sign.
		assertEquals(1 + 4 + 3, out.getDataStream().writeStringenc("\u20ac"));
		out.getDataStream().writeInt(mb);
		// This string is written in UTF-16BE, which the reader must be told before reading it.
		out.getDataStream().writeMBString("\u00fc", "UTF-16BE");
		// A string that does not fit an int field writes nothing and returns 0.
		assertEquals(0, out.add(num, "x"));
		out.add(num, 42);

		SInputBuffer in = new SInputBuffer(out);
		// Finding the int after four string fields shows that each string layout is skipped by its
		// length.
		assertEquals(42, in.getInt(num, 0));
		assertTrue(in.locate(str, 1));
		assertEquals("\u00e9", in.getString());
		assertEquals(str, in.next());
		assertEquals("\u20ac", in.getString());
		assertEquals(mb, in.next());
		// Set just before reading so the multibyte bytes decode with the charset they were written
		// in.
		in.mbencoding = "UTF-16BE";
		assertEquals("\u00fc", in.getString());
		assertEquals(num, in.next());
		// 0 signals that no field follows the int.
		assertEquals(0, in.next());
		// A lookup by id starts from the first field again, so it finds occurrence 0, "abc".
		assertEquals("abc", in.getString(str, null));
	}

	@Test
	public void namesAndValuesMustFitTheDefinition() {
		JoltMessage m = new JoltMessage(DEF);
		// Each bad call names the field it failed on: an unknown name, 70000 for a short, 300 for
		// a byte, non-numeric text for an int, an int for a string, and a double for a boolean.
		String[] bad = { "NOPE", "SHORT", "BYTE", "INT", "STRING", "BOOL" };
		for (int i = 0; i < bad.length; i++) {
			try {
				switch (i) {
				case 0: m.addInt(bad[i], 1); break;
				case 1: m.addInt(bad[i], 70000); break;
				case 2: m.addInt(bad[i], 300); break;
				case 3: m.addString(bad[i], "twelve"); break;
				case 4: m.addInt(bad[i], 1); break;
				default: m.addDouble(bad[i], 1);
				}
				fail(bad[i]);
			} catch (MessageException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[i]));
			}
		}
		// Text that parses as a number is accepted for an int field.
		m.addString("INT", "12");
		assertEquals(12, m.getIntDef("INT", 0));
		// The rejected add left SHORT empty.
		assertEquals(0, m.getOccurrenceCount("SHORT"));
	}

	@Test
	public void definitionTextComesBackUnchanged() {
		// toString reproduces the definition text, so parsing it again must give the same text.
		String text = DEF.toString();
		JoltDefinition d = new JoltDefinition(text);
		assertEquals(text, d.toString());
		assertEquals("ALL", d.getName());
		assertEquals(2, d.getVersion());
		assertEquals(7, d.getParam("VIEW").getType());
		assertEquals("view32", d.getParam("VIEW").p_def.getProperty("bt"));
		// Resolves type 1 (int) with number 2 of the nested view back to the name VNUM.
		assertEquals("VNUM", d.getParam("VIEW").p_def.id2name(1 << 25 | 2));
		assertNull(d.getParam("NOPE"));
		try {
			// An unclosed brace and an unknown type name are both rejected while parsing.
			new JoltDefinition("name=X;P:int:1{");
			fail();
		} catch (DefinitionException e) {
		}
		try {
			new JoltDefinition("name=X;P:text:1{}");
			fail();
		} catch (DefinitionException e) {
		}
	}
}
