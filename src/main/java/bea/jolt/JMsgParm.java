/*
 * Each constant puts a type code above bit 25 and a distinct number below it, so the type shifts
 * back out as fid >>> 25. The codes 1, 5, 6 and 7 match the int, string, bytes and message cases
 * JoltMessage uses. For example, PARM_NAME is 5 << 25 | 10, which is 167772170. The low numbers
 * must stay unique because they tell fields of the same type apart.
 */
package bea.jolt;

/**
 * Field ids of the request and reply messages: (type << 25) | number.
 */
final class JMsgParm {
	private static final int INT = 1 << 25;
	private static final int STRING = 5 << 25;
	private static final int BYTES = 6 << 25;
	private static final int STRUCT = 7 << 25;

	static final int PARM_JOLTVERS = INT | 1;
	static final int PARM_USERNAME = STRING | 2;
	static final int PARM_USERROLE = STRING | 3;
	static final int PARM_PASSWD = STRING | 4;
	static final int PARM_BINPWD = BYTES | 5;
	static final int PARM_APPASSWD = STRING | 6;
	static final int PARM_ERRNO = INT | 7;
	static final int PARM_CLIENTDATA = INT | 8;
	static final int PARM_REASON = STRING | 9;
	static final int PARM_NAME = STRING | 10;
	static final int PARM_VERSION = INT | 11;
	static final int PARM_FLAGS = INT | 12;
	static final int PARM_REQUESTVER = INT | 13;
	static final int PARM_PRIORITY = INT | 14;
	static final int PARM_PRINCIPALNAME = STRING | 15;
	static final int PARM_REALM = STRING | 16;
	static final int PARM_MBENCODING = STRING | 17;
	static final int PARM_ECID = STRING | 18;
	static final int PARM_DYE = INT | 19;
	static final int PARM_DATA = STRUCT | 20;
	static final int PARM_E_ERRNO = INT | 21;
	static final int PARM_E_REASON = STRING | 22;
	// repository look-up
	static final int PARM_DOMAIN = STRING | 23;
	static final int PARM_DEFINITION = STRING | 24;
	// transaction begin
	static final int PARM_TIMEOUT = INT | 25;
	static final int PARM_TRANID = STRING | 26;

	private JMsgParm() {
	}
}
