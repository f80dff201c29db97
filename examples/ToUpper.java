/*
 * Runs one TOUPPER call from the command line. The address in args[0] goes into the session
 * attributes, and the session logs on with a fixed user and role plus the optional application
 * password in args[2]. STRING is set to args[1], the service is called, and the STRING of the
 * reply is printed.
 */
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

/**
 * Opens a session to the server at the address given, calls TOUPPER on the text given, prints the
 * result and ends the session.
 * Usage: ToUpper //HOST:PORT TEXT [APP-PASSWORD]
 */
public class ToUpper {
	public static void main(String[] args) {
		JoltSessionAttributes attrs = new JoltSessionAttributes();
		attrs.setString("APPADDRESS", args[0]);
		JoltSession session = new JoltSession(attrs, "user", "role", null,
				args.length > 2 ? args[2] : null);
		try {
			JoltRemoteService toUpper = new JoltRemoteService("TOUPPER", session);
			toUpper.setString("STRING", args[1]);
			toUpper.call(null);
			System.out.println(toUpper.getStringDef("STRING", null));
		} finally {
			// Sits in finally so the session ends even when the service lookup or the call throws.
			session.endSession();
		}
	}
}
