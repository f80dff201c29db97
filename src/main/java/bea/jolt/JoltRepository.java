/*
 * Fetches a named definition by sending a lookup message on the session and parsing the definition
 * text from the reply. When a cache was asked for, each fetched definition is stored under
 * "domain/name", and flushDefinition drops it so the next lookup goes to the server again.
 */
package bea.jolt;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Definitions fetched from the server over a session (op code 300, answered by 301), kept in a
 * cache when asked to. Domain "SVC" holds services, "VIEW" views.
 */
public class JoltRepository {
	private Session r_session;
	private Hashtable r_cache; // "domain/name" -> JoltDefinition; null without a cache

	/**
	 * admin repositories are those of administrative sessions; they fetch the same way.
	 */
	JoltRepository(Session session, boolean admin, boolean useCache) {
		r_session = session;
		if (useCache)
			r_cache = new Hashtable();
	}

	/**
	 * Null when the server has no such definition.
	 */
	public Definition getDefinition(String domain, String name) throws DefinitionException {
		// For example, domain "SVC" and name "TOUPPER" give the key "SVC/TOUPPER", which is shared
		// by lookup, store and flush.
		String key = domain + "/" + name;
		Definition cached = r_cache == null ? null : (Definition) r_cache.get(key);
		if (cached != null)
			return cached;
		JoOutMsg msg = new JoOutMsg(r_session.getSessionID(), (short) 300);
		msg.add(JMsgParm.PARM_DOMAIN, domain);
		msg.add(JMsgParm.PARM_NAME, name);
		try {
			// The buffer is sent and this call waits for its reply, whose op code must be 301.
			JoInMsg reply = new JoInMsg(r_session.recv(r_session.send(msg.getBuf(), msg.getLength())));
			if (reply.getOpCode() != 301)
				throw new DefinitionException(Jolt.getString("Protocol_Error"));
			String text = reply.getString(JMsgParm.PARM_DEFINITION, null);
			// No definition text means no such definition; nothing is cached, so the next lookup
			// asks the server again.
			if (text == null)
				return null;
			JoltDefinition def = new JoltDefinition(text);
			// Only parsed definitions are stored, so a later lookup returns this same instance.
			if (r_cache != null)
				r_cache.put(key, def);
			return def;
		} catch (IOException e) {
			// Network and session failures both reach the caller as DefinitionException.
			throw new DefinitionException(JoltException.toString(e));
		} catch (SessionException e) {
			throw new DefinitionException(e.toString());
		}
	}

	/**
	 * True when the definition was cached.
	 */
	public boolean flushDefinition(String domain, String name) {
		return r_cache != null && r_cache.remove(domain + "/" + name) != null;
	}

	void done() {
		if (r_cache != null)
			r_cache.clear();
	}
}
