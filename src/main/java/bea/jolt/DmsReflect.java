/*
 * Looks up getECID and setECID once as static methods of the context class and invokes them with a
 * null receiver. Each call goes through reflection.
 */
package bea.jolt;

import java.lang.reflect.Method;

/**
 * Reaches the monitoring system's per-thread execution context (class dms.ExecutionContext) by
 * reflection, so the library runs where that system is absent.
 */
class DmsReflect {
	private static final String CONTEXT = "dms.ExecutionContext";

	private Method d_get, d_set;

	private DmsReflect(Class c) throws NoSuchMethodException {
		d_get = c.getMethod("getECID", new Class[0]);
		d_set = c.getMethod("setECID", new Class[] { String.class });
	}

	/**
	 * Null where the monitoring system is absent.
	 */
	static DmsReflect getInstance() {
		// Any failure, whether the class is absent or a method is missing, gives null, so callers
		// must check for null before use.
		try {
			return new DmsReflect(Class.forName(CONTEXT));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Exceptions from the reflective call reach the caller unwrapped by this class.
	 */
	String getECID() throws Exception {
		return (String) d_get.invoke(null, new Object[0]);
	}

	void setECID(String ecid) throws Exception {
		d_set.invoke(null, new Object[] { ecid });
	}
}
