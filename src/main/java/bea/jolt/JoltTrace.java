/*
 * Prints trace text to stderr and marks threads as dyed. Both depend on the trace.level system
 * property, which is read on every call, so setting or clearing it takes effect at once; each line
 * carries the thread's ECID when one is set.
 */
package bea.jolt;

/**
 * Trace lines to stderr when -Dtrace.level is at least a line's level (tr_atmi is 1), each tagged
 * with this thread's ECID when one is set.
 */
class JoltTrace {
	static ThreadLocal ecidLocal = new ThreadLocal();
	private static ThreadLocal dyed = new ThreadLocal();

	int tr_atmi = 1;

	private static boolean on(int level) {
		// A missing or non-numeric property counts as 0, so level-1 lines stay silent.
		return Integer.getInteger("trace.level", 0).intValue() >= level;
	}

	void doTrace(int level, String text) {
		if (!on(level))
			return;
		Object ecid = ecidLocal.get();
		System.err.println((ecid != null ? "[" + ecid + "] " : "") + text);
	}

	/**
	 * Dyes this thread's requests while tracing is on, so the server traces them too.
	 */
	boolean dye() {
		if (on(tr_atmi))
			dyed.set(Boolean.TRUE);
		// Once set, the mark stays on this thread until undye(), even if tracing is later turned
		// off.
		return dyed.get() != null;
	}

	void undye() {
		dyed.remove();
	}
}
