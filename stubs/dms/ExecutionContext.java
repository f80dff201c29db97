// Stand-in for the monitoring system's execution context, which can't be had here.
package dms;

/**
 * Stand-in for the monitoring system's execution context (the real one can't be had here): the
 * ECID of the current thread, as the library reaches it by reflection.
 */
public class ExecutionContext {
	private static ThreadLocal ecid = new ThreadLocal();

	public static String getECID() {
		return (String) ecid.get();
	}

	public static void setECID(String id) {
		ecid.set(id);
	}
}
