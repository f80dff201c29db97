/*
 * Records one parameter of a definition: its name, its own nested definition, and a field id that
 * packs the type index (the position of the type name in TYPES) above bit 25 with the parameter's
 * number. getType() reads the type back through SBuffer.TYPE, so the two sides must keep the same
 * 25-bit shift.
 */
package bea.jolt;

/**
 * One parameter of a definition: its name, its field id (type in the top 7 bits) and its own
 * definition p_def (properties such as bt; a view's fields).
 */
public class JoltParam {
	/**
	 * Type names as a definition's text gives them; the index is the type.
	 */
	static final String[] TYPES = { "short", "int", "byte", "float", "double", "string",
			"bytes", "view", "mbstring", "boolean", "long" };

	String p_name;
	int p_fid;
	JoltDefinition p_def;

	JoltParam(String name, String type, int number, JoltDefinition def) {
		// Searches from the last name down; t ends at -1 when nothing matches, which becomes the
		// unknown-type error.
		int t = TYPES.length - 1;
		while (t >= 0 && !TYPES[t].equals(type))
			t--;
		if (t < 0)
			throw new DefinitionException(Jolt.getString("Unknown_type") + type);
		p_name = name;
		// For example, "int" at index 1 with number 2 gives (1 << 25) | 2; a number of 2^25 or
		// more would run into the type bits.
		p_fid = (t << 25) | number;
		p_def = def;
	}

	public int getType() {
		return SBuffer.TYPE(p_fid);
	}
}
