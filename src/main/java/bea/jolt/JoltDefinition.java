/*
 * Parses the definition once in the constructor. A scan counts brace depth and splits at ';' only
 * at depth 0. Each piece becomes a property or a parameter, and a parameter's braced text is
 * parsed recursively as its own JoltDefinition. Parameters are indexed both by name and by field
 * id.
 */
package bea.jolt;

import java.util.Hashtable;

/**
 * A definition as the server sends it, entries split by ';': a property "key=value", or a
 * parameter "NAME:type:number{its own definition}". toString() gives the text back unchanged.
 * Example: name=TOUPPER;version=1;STRING:string:1{}
 */
public class JoltDefinition implements Definition {
	private String d_text;
	private Hashtable d_props = new Hashtable();
	private Hashtable d_params = new Hashtable(); // name -> JoltParam
	private Hashtable d_names = new Hashtable(); // Integer fid -> name

	public JoltDefinition(String text) {
		d_text = text;
		int depth = 0, start = 0;
		try {
			for (int i = 0; i <= text.length(); i++) {
				// A virtual ';' past the end flushes the last entry, so the text needs no trailing
				// ';'.
				char c = i < text.length() ? text.charAt(i) : ';';
				if (c == '{')
					depth++;
				else if (c == '}')
					depth--;
				else if (c == ';' && depth == 0) {
					entry(text.substring(start, i));
					start = i + 1;
				}
			}
		} catch (RuntimeException e) {
			// Runtime errors from a malformed entry become one DefinitionException carrying the
			// whole text; examples are a head with fewer than three ':' parts or a non-numeric
			// number.
			throw new DefinitionException(Jolt.getString("Bad_definition") + text);
		}
		// Unbalanced braces, such as "A:string:1{" ending at depth 1, are refused.
		if (depth != 0)
			throw new DefinitionException(Jolt.getString("Bad_definition") + text);
	}

	private void entry(String e) {
		int b = e.indexOf('{');
		if (b < 0) {
			int eq = e.indexOf('=');
			// eq > 0 refuses an entry that starts with '='; blank entries, such as the one between
			// ";;", are skipped.
			if (eq > 0)
				d_props.put(e.substring(0, eq), e.substring(eq + 1));
			else if (e.trim().length() != 0)
				throw new DefinitionException(e);
			return;
		}
		// "STRING:string:1{}" gives name STRING, type "string", number 1 and an empty nested
		// definition.
		String[] head = e.substring(0, b).split(":");
		JoltParam p = new JoltParam(head[0], head[1], Integer.parseInt(head[2]),
				new JoltDefinition(e.substring(b + 1, e.lastIndexOf('}'))));
		d_params.put(p.p_name, p);
		// A later parameter with the same name or field id replaces the earlier one.
		d_names.put(Integer.valueOf(p.p_fid), p.p_name);
	}

	public String getName() {
		return getProperty("name");
	}

	/**
	 * 0 when the definition gives no version.
	 */
	public int getVersion() {
		String v = getProperty("version");
		return v == null ? 0 : Integer.parseInt(v);
	}

	public String getProperty(String key) {
		return (String) d_props.get(key);
	}

	public JoltParam getParam(String name) {
		return name == null ? null : (JoltParam) d_params.get(name);
	}

	public String id2name(int fid) {
		return (String) d_names.get(Integer.valueOf(fid));
	}

	public String toString() {
		return d_text;
	}
}
