/*
 * A record nested in a message field, built on its own view definition. The public constructor
 * looks up that definition in the session's "VIEW" domain and fails with a DefinitionException
 * when the session is unusable or the view is unknown.
 */
package bea.jolt;

/**
 * A view: a record nested in a field, with the fields of the view's own definition.
 */
public class JoltView32 extends JoltMessage {
	JoltView32(JoltDefinition def) {
		super(def);
	}

	/**
	 * Takes the view's definition from the session's repository.
	 */
	public JoltView32(String name, Session session) {
		super(lookup(name, session));
	}

	private static JoltDefinition lookup(String name, Session session) {
		// The session is checked before any lookup, so a null or invalid session never reaches the
		// repository.
		if (session == null || !session.isValid())
			throw new DefinitionException(Jolt.getString("Invalid_Session_object"));
		// The name is looked up in the "VIEW" domain, and the result is cast because views are
		// built only on JoltDefinition.
		JoltDefinition def = (JoltDefinition) session.getDefinition("VIEW", name);
		if (def == null)
			throw new DefinitionException(Jolt.getString("View_is_not_available") + name);
		return def;
	}
}
