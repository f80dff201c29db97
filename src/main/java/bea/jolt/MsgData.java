/*
 * Defines the fixed byte layouts of the key-exchange, authentication, reconnect and close message
 * bodies as offset and length constants, and offers static helpers that allocate a zero-filled
 * buffer of each body's size and read or write single fields at those offsets. A caller takes a
 * buffer from the matching get...Buf method and fills it with the setters before sending, or
 * passes a received body to the getters. Integers go through ByteArrayUtil.stuff, getInt or
 * getShort, and byte blocks through System.arraycopy. No state is kept between calls, so the
 * buffer the caller holds is the only shared data. The Estcon helpers also turn the handler
 * address inside the body into a host string and a port.
 */
package bea.jolt;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * MsgData - contains the information sent and received in the different
 * JOLT messages used during the Key Exchange and Authentication phases of a
 * JOLT session. This class does not implement the interface JoltMsg.
 */

final class MsgData {


// ---------------------------------
// Estcon and Close message flags
// ---------------------------------
static final int J_CONNECTED				= 0x0001;
/**
 * The flags are separate bits, so they can be combined: 0x0003 carries both connected and
 * transient.
 */
static final int J_TRANSIENT				= 0x0002;

// ---------------------------------
// 40-bit Encrypted_Bits flag
// ---------------------------------
static final int J_ENCRYPT					= 0x0001;


// ---------------------------------
// Lengths of primitives
// ---------------------------------
private static final int HDLRCHALLENGE_LEN	= 4;
/**
 * Sizes the timestamp that follows the 68-byte WSADDR in the Reconnect and Close bodies.
 */
private static final int TIMESTAMP_LEN		= 4;
private static final int ENCRYPTEDBITS_LEN	= 4;


// ---------------------------------
// WSADDR structure. This is the
// 'client' version which is required
// for sending. Note that the client
// buf is exactly the same as a
// handler buf, therefore, only one
// WSADDR offset is needed.
// IP4 info: offset 8
// IP6 info: offset 8
// ---------------------------------
static final int WSADDR_LEN					= 68;
/**
 * These offsets count from the start of a WSADDR. For the handler copy in an Estcon body, the port
 * is read at 68 + 6 = 74 and the IP address at 68 + 8 = 76.
 */
static final int WSADDR_PORT_OFFSET			= 6;
static final int WSADDR_IP_OFFSET			= 8;


// ---------------------------------
// Estcon data - a byte array buffer
// containing client and handler information
// used during authentication.
// ---------------------------------

static final int ESTCON_DATA_LEN			= 156;
/**
 * Two 68-byte WSADDRs fill bytes 0 to 135. Then come a 4-byte timestamp, pid and options, and four
 * 2-byte fields ending at 154 + 2 = 156, which equals ESTCON_DATA_LEN.
 */
static final int ESTCON_CLIENT_WSADDR_OFFSET = 0;
static final int ESTCON_HANDLER_WSADDR_OFFSET = 68;
static final int ESTCON_TIMESTAMP_OFFSET	= 136;
static final int ESTCON_HDLR_PID_OFFSET		= 140;
static final int ESTCON_OPTIONS_OFFSET		= 144;
static final int ESTCON_NOTIFY_OFFSET		= 148;
static final int ESTCON_USIGNAL_OFFSET		= 150;
static final int ESTCON_AUTH_TYPE_OFFSET	= 152;
static final int ESTCON_ENCRYPT_OFFSET		= 154;


// ---------------------------------
// CheckAuth data
// ---------------------------------
static final int CHECKAUTH_DATA_LEN			= 64;
/**
 * Three 4-byte ints, two 2-byte shorts and a 4-byte compression limit fill the first 20 bytes. The
 * remaining 44 bytes up to CHECKAUTH_DATA_LEN start at the pad offset.
 */
static final int CHECKAUTH_IDLE_TIMEOUT_OFFSET = 0;
static final int CHECKAUTH_JOLT_VERSION_OFFSET = 4;
static final int CHECKAUTH_Tuxedo_VERSION_OFFSET = 8;
static final int CHECKAUTH_AUTH_TYPE_OFFSET = 12;
static final int CHECKAUTH_MODE_OFFSET = 14;
static final int CHECKAUTH_CMPLIMIT_OFFSET = 16;
static final int CHECKAUTH_PAD_OFFSET = 20;


// ---------------------------------
// Y1 data
// ---------------------------------
static final int Y1_LENGTH_LEN				= 4;
/**
 * A fixed 1000-byte slot; the count of bytes actually used is stored in the 4-byte length word
 * before it.
 */
static final int Y1_LEN						= 1000;


// ---------------------------------
// Parms data
// ---------------------------------
static final int PARMS_LENGTH_LEN			= 4;
static final int PARMS_LEN					= 1000;


// ---------------------------------
// Diffie-Hellman communication data
// ---------------------------------
static final int DH_SEND_DATA_LEN			= Y1_LENGTH_LEN + Y1_LEN +
											  PARMS_LENGTH_LEN + PARMS_LEN;

/**
 * The send body is 4 + 1000 + 4 + 1000 = 2008 bytes: Y1 length at 0, Y1 at 4, parms length at 1004
 * and parms at 1008. Each slot keeps its full size whatever the real lengths are.
 */
static final int Y1_LENGTH_OFFSET			= 0;
static final int Y1_OFFSET					= Y1_LENGTH_LEN;

// ---------------------------------
// Parms offsets
// ---------------------------------
static final int PARMS_LENGTH_OFFSET		= Y1_LENGTH_OFFSET + Y1_LENGTH_LEN + Y1_LEN;
static final int PARMS_OFFSET				= PARMS_LENGTH_OFFSET + PARMS_LENGTH_LEN;


// ---------------------------------
// Y2 and Disclosure data
// ---------------------------------
static final int Y2_LENGTH_LEN				= 4;
static final int Y2_LEN						= 1000;
static final int R_LEN_LEN					= 4;
static final int DISCLOSURE_R_LEN			= 12;
static final int S_LEN_LEN					= 4;
static final int DISCLOSURE_S_LEN			= 12;

/**
 * 4 + 1000 + 4 + 12 + 4 + 12 = 1036 bytes; the sum lists R before S, but the offsets below place S
 * first.
 */
static final int DH_RECV_DATA_LEN			= Y2_LENGTH_LEN + Y2_LEN +
											  R_LEN_LEN + DISCLOSURE_R_LEN +
											  S_LEN_LEN + DISCLOSURE_S_LEN;


static final int Y2_LENGTH_OFFSET			= 0;
static final int Y2_OFFSET					= Y2_LENGTH_LEN;
/**
 * S length at 1004, S at 1008, R length at 1020, R at 1024, ending at 1036.
 */
static final int S_LEN_OFFSET				= Y2_OFFSET + Y2_LEN;
static final int DISCLOSURE_S_OFFSET		= S_LEN_OFFSET + S_LEN_LEN;
static final int R_LEN_OFFSET				= DISCLOSURE_S_OFFSET +
												DISCLOSURE_S_LEN;
static final int DISCLOSURE_R_OFFSET		= R_LEN_OFFSET + R_LEN_LEN;


// ---------------------------------
// Challenge data - a byte[] buffer
// containing information used during
// authentication.
// ---------------------------------
static final int CHALLENGE_CHALLENGE_LEN	= 8;
static final int CHALLENGE_HDLRCHALLENGE_LEN = 4;
static final int CHALLENGE_SESSION_KEY_LEN	= 16;
static final int CHALLENGE_ENCRYPTEDBITS_LEN= 4;
static final int CHALLENGE_CLEAR_BITS_LEN	= 12;
/**
 * 8 + 4 + 16 + 4 + 12 = 44 bytes, with fields at 0, 8, 12, 28 and 32 in that order.
 */
static final int CHALLENGE_DATA_LEN			= CHALLENGE_CHALLENGE_LEN +
											  CHALLENGE_HDLRCHALLENGE_LEN +
											  CHALLENGE_SESSION_KEY_LEN +
											  CHALLENGE_ENCRYPTEDBITS_LEN +
											  CHALLENGE_CLEAR_BITS_LEN;

static final int CHALLENGE_CHALLENGE_OFFSET	= 0;
static final int CHALLENGE_HDLRCHALLENGE_OFFSET = CHALLENGE_CHALLENGE_LEN;
static final int CHALLENGE_SESSION_KEY_OFFSET =	CHALLENGE_HDLRCHALLENGE_OFFSET +
												CHALLENGE_HDLRCHALLENGE_LEN;
static final int CHALLENGE_ENCRYPTEDBITS_OFFSET = CHALLENGE_SESSION_KEY_OFFSET +
													CHALLENGE_SESSION_KEY_LEN;
static final int CHALLENGE_CLEAR_BITS_OFFSET=	CHALLENGE_ENCRYPTEDBITS_OFFSET +
												CHALLENGE_ENCRYPTEDBITS_LEN;


// ---------------------------------
// Ticket data - a byte array buffer
// contains information used during
// authentication.
// ---------------------------------
static final int TICKET_TIMESTAMP_LEN		= 4;
static final int TICKET_HDLRCHALLENGE_LEN	= 4;
static final int TICKET_STATUS_LEN			= 4;
static final int TICKET_ENCRYPTEDBITS_LEN	= 4;
/**
 * Four 4-byte fields, 16 bytes in all, at offsets 0, 4, 8 and 12.
 */
static final int TICKET_DATA_LEN			= TICKET_TIMESTAMP_LEN +
											  TICKET_HDLRCHALLENGE_LEN +
											  TICKET_STATUS_LEN +
											  TICKET_ENCRYPTEDBITS_LEN;

static final int TICKET_TIMESTAMP_OFFSET	= 0;
static final int TICKET_HDLRCHALLENGE_OFFSET = TICKET_TIMESTAMP_LEN;
static final int TICKET_STATUS_OFFSET		= TICKET_HDLRCHALLENGE_OFFSET +
												TICKET_HDLRCHALLENGE_LEN;
static final int TICKET_ENCRYPTEDBITS_OFFSET= TICKET_STATUS_OFFSET +
												TICKET_STATUS_LEN;

static final int TICKET_STATUS_OK			= 0;


// ---------------------------------
// Reconnect data - a byte array buffer
// containing information used
// for reconnect.
// ---------------------------------
static final int RECONNECT_STATUS_LEN		= 4;
static final int RECONNECT_PAD_BYTE_LEN		= 4;
/**
 * 68 + 4 + 4 + 4 = 80 bytes. The status sits at 72 to 75, and bytes 76 to 79 are padding.
 */
static final int RECONNECT_DATA_LEN			= WSADDR_LEN + TIMESTAMP_LEN +
												RECONNECT_STATUS_LEN +
												RECONNECT_PAD_BYTE_LEN;

static final int RECONNECT_WSADDR_OFFSET	= 0;
static final int RECONNECT_TIMESTAMP_OFFSET	= WSADDR_LEN;
static final int RECONNECT_STATUS_OFFSET	= RECONNECT_TIMESTAMP_OFFSET +
												TIMESTAMP_LEN;

static final int RECONNECT_STATUS_OK		= 0;


// ---------------------------------
// Close data - a byte array buffer
// containing information used
// for close.
// ---------------------------------
static final int CLOSE_DATA_LEN			= WSADDR_LEN + TIMESTAMP_LEN +
												RECONNECT_STATUS_LEN;

/**
 * Same layout as Reconnect without the pad: 68 + 4 + 4 = 76 bytes, with the WSADDR at 0, the
 * timestamp at 68 and the status at 72.
 */
static final int CLOSE_WSADDR_OFFSET	= 0;
static final int CLOSE_TIMESTAMP_OFFSET	= WSADDR_LEN;
static final int CLOSE_STATUS_OFFSET		= CLOSE_TIMESTAMP_OFFSET +
												TIMESTAMP_LEN;

static final int CLOSE_STATUS_OK			= 0;

//----------------------------
// to prevent creation
//----------------------------
private MsgData() {}


// ---------------------------------
// Estcon related methods
// ---------------------------------
static byte[] getEstconBuf()
{
	// Each call returns a new zero-filled 156-byte array, so any field not set reads as 0.
	return new byte[ESTCON_DATA_LEN];
}

static void setEstconClientWSADDR(byte[] buf, byte[] wsaddr)
{
	// Copies exactly 68 bytes, so wsaddr must hold at least that many or System.arraycopy throws
	// IndexOutOfBoundsException; the same holds for the Reconnect and Close WSADDR setters.
	System.arraycopy(wsaddr, 0, buf, ESTCON_CLIENT_WSADDR_OFFSET,
		WSADDR_LEN);
}

static int getEstconAuthType(byte[] buf)
{
	// The 2-byte field at 152 is returned widened to int and, unlike the port, is not masked.
	return ByteArrayUtil.getShort(buf,
		ESTCON_AUTH_TYPE_OFFSET);
}

static void setEstconOptions(byte[] buf, int options)
{
	ByteArrayUtil.stuff(options, buf, ESTCON_OPTIONS_OFFSET);
}

/**
 * Number of bytes in an IPv6 address, copied from the handler address at offset 76.
 */
private static final int IP6_ADDR_LEN = 16;

static String getEstconHostFromWSADDR(byte[] buf, int addrFamily)
{
	// IP address of the handler WSADDR
	int offset = ESTCON_HANDLER_WSADDR_OFFSET + WSADDR_IP_OFFSET;
	StringBuffer ipaddr = new StringBuffer();
	Inet6Address naddr = null;
	byte[] ip6addr = new byte[IP6_ADDR_LEN];

	// address family 1: the handler address is an IPv6 address
	if(addrFamily == 1) {
		System.arraycopy(buf, offset, ip6addr, 0, IP6_ADDR_LEN);
		try {
			// getByAddress does no name lookup; it only wraps the 16 raw bytes.
			InetAddress addr = InetAddress.getByAddress(ip6addr);
			if(addr instanceof Inet6Address) {
				naddr = (Inet6Address)addr;
			} else {
				// an IPv4-mapped address comes back as an IPv4 address
				return addr.getHostAddress();
			}
		} catch(Exception e) {}
		return naddr.getHostAddress();
	}

	// The node name (length at the start of the handler WSADDR,
	// text right after it) starts with 'sdp:' for SDP connections;
	// the default host address is used then.
	String nodeName = new String(buf, ESTCON_HANDLER_WSADDR_OFFSET + 4,
		ByteArrayUtil.getInt(buf, ESTCON_HANDLER_WSADDR_OFFSET));
	// The prefix test ignores case, so "SDP:" matches too; the name bytes are decoded with the
	// platform default charset.
	if(nodeName.toLowerCase().startsWith("sdp:")) {
		return "0.0.0.0";
	}

	for(int i = 0; i < 4; i++) {
		if(i > 0) {
			ipaddr.append(".");
		}

		// the mask reads the signed byte as unsigned (0xFF gives 255)
		ipaddr.append(buf[offset+i] & 0xFF);
	}

	return ipaddr.toString();
}

/**
 * For an sdp: node name the port is the decimal text after the last ':', so "sdp:host:7001" gives
 * 7001; otherwise it is the 2-byte field at 74. If the text after the last ':' is not a number,
 * parseInt throws NumberFormatException.
 */
static int getEstconPortFromWSADDR(byte[] buf)
{
	short port = 0;

	// the 4-byte name length is at 68, the name text starts at 72
	int nodeNameLenOffset = ESTCON_HANDLER_WSADDR_OFFSET;
	int offset = ESTCON_HANDLER_WSADDR_OFFSET + 4;

	String name = new String(buf, offset, ByteArrayUtil.getInt(buf,
		nodeNameLenOffset));
	if(name.toLowerCase().startsWith("sdp:")) {
		// port number follows the last ':'
		int index = name.lastIndexOf(":");
		// The cast keeps only the low 16 bits, so a parsed 70000 becomes 4464.
		port = (short)Integer.parseInt(name.substring(index + 1));
	} else {
		port = ByteArrayUtil.getShort(buf, ESTCON_HANDLER_WSADDR_OFFSET +
			WSADDR_PORT_OFFSET);
	}

	// Masking maps the signed short back to 0 to 65535, so a stored 0xFFFF gives 65535 rather than
	// -1.
	return (port & 0xffff);
}

static int getEstconTimestamp(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, ESTCON_TIMESTAMP_OFFSET);
}

static int getEstconEncrypt(byte[] buf)
{
	return ByteArrayUtil.getShort(buf,
		ESTCON_ENCRYPT_OFFSET);
}


// ---------------------------------
// CheckAuth related methods
// ---------------------------------
static byte[] getCheckauthBuf()
{
	// A new zero-filled 64-byte array; the getters below read only its first 20 bytes.
	return new byte[CHECKAUTH_DATA_LEN];
}

static int getCheckauthIdleTimeout(byte[] buf)
{
	return ByteArrayUtil.getInt(buf,
		CHECKAUTH_IDLE_TIMEOUT_OFFSET);
}

static int getCheckauthJoltVersion(byte[] buf)
{
	return ByteArrayUtil.getInt(buf,
		CHECKAUTH_JOLT_VERSION_OFFSET);
}

static int getCheckauthTuxedoVersion(byte[] buf)
{
	return ByteArrayUtil.getInt(buf,
		CHECKAUTH_Tuxedo_VERSION_OFFSET);
}

static int getCheckauthAuthType(byte[] buf)
{
	return ByteArrayUtil.getShort(buf,
		CHECKAUTH_AUTH_TYPE_OFFSET);
}

static int getCheckauthMode(byte[] buf)
{
	return ByteArrayUtil.getShort(buf, CHECKAUTH_MODE_OFFSET);
}


// ---------------------------------
// Diffie Hellman related methods
// ---------------------------------
static byte[] getDHSendBuf()
{
	// A zero-filled 2008-byte buffer; the unused tail of the Y1 or parms slot stays zero.
	return new byte[DH_SEND_DATA_LEN];
}

/**
 * Writes only the length word. setY1 must be called separately with the same count, since neither
 * method reads the other's field.
 */
static void setY1Length(byte[] buf, int Y1_length)
{
	ByteArrayUtil.stuff(Y1_length, buf, Y1_LENGTH_OFFSET);
}

/**
 * Y1_length must be at most 1000. A larger count runs past the Y1 slot into the parms length word
 * at 1004, and a count above Y1's own length throws IndexOutOfBoundsException.
 */
static void setY1(byte[] buf, byte[] Y1, int Y1_length)
{
	System.arraycopy(Y1, 0, buf, Y1_OFFSET, Y1_length);
}

static void setParmsLength(byte[] buf, int parms_length)
{
	ByteArrayUtil.stuff(parms_length, buf, PARMS_LENGTH_OFFSET);
}

/**
 * The same limit of 1000 applies as in setY1. Here the slot ends exactly at byte 2008, so a larger
 * count throws IndexOutOfBoundsException.
 */
static void setParms(byte[] buf, byte[] parms, int parms_length)
{
	System.arraycopy(parms, 0, buf, PARMS_OFFSET, parms_length);
}

static byte[] getDHRecvBuf()
{
	return new byte[DH_RECV_DATA_LEN];
}

static int getY2Length(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, Y2_LENGTH_OFFSET);
}

/**
 * Copies into a caller-supplied array that must hold at least Y2_length bytes, a count normally
 * taken from getY2Length.
 */
static void getY2(byte[] buf, byte[] Y2, int Y2_length)
{
	System.arraycopy(buf, Y2_OFFSET, Y2, 0, Y2_length);
}

static int getRLength(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, R_LEN_OFFSET);
}

/**
 * The count is normally taken from getRLength. At most 12 bytes fit before the end of the
 * 1036-byte body, so a larger count throws.
 */
static void getDisclosureR(byte[] buf, byte[] disclosure_r,
	int disclosure_r_len)
{
	System.arraycopy(buf, DISCLOSURE_R_OFFSET, disclosure_r, 0,
		disclosure_r_len);
}

static int getSLength(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, S_LEN_OFFSET);
}

/**
 * Reads from 1008; a count above 12 reads on into the R length word at 1020 instead of failing.
 */
static void getDisclosureS(byte[] buf, byte[] disclosure_s,
	int disclosure_s_len)
{
	System.arraycopy(buf, DISCLOSURE_S_OFFSET, disclosure_s, 0,
		disclosure_s_len);
}


// ---------------------------------
// Challenge related methods
// ---------------------------------
static byte[] getChallengeBuf()
{
	return new byte[CHALLENGE_DATA_LEN];
}

/**
 * Copies the first 8 bytes of challenge to offset 0; any further bytes in challenge are ignored.
 */
static void setChallengeChallenge(byte[] buf, byte[] challenge)
{
	System.arraycopy(challenge, 0, buf, CHALLENGE_CHALLENGE_OFFSET,
		CHALLENGE_CHALLENGE_LEN);
}

/**
 * Returns a new 4-byte copy taken from offset 8, so changing it leaves buf untouched.
 */
static byte[] getChallengeHDLRchallenge(byte[] buf)
{
byte[] hdlr_challenge = new byte[CHALLENGE_HDLRCHALLENGE_LEN];
	System.arraycopy(buf, CHALLENGE_HDLRCHALLENGE_OFFSET, hdlr_challenge,
		0, CHALLENGE_HDLRCHALLENGE_LEN);
	return hdlr_challenge;
}

/**
 * Returns a new 16-byte copy of bytes 12 to 27.
 */
static byte[] getChallengeSessionKey(byte[] buf)
{
byte[]	session_key = new byte[CHALLENGE_SESSION_KEY_LEN];
	System.arraycopy(buf, CHALLENGE_SESSION_KEY_OFFSET, session_key,
		0, CHALLENGE_SESSION_KEY_LEN);
	return session_key;
}

/**
 * The 4-byte int at 28, just before the 12 clear bytes.
 */
static int getChallengeEncryptedbits(byte[] buf)
{
	return ByteArrayUtil.getInt(buf,
		CHALLENGE_ENCRYPTEDBITS_OFFSET);
}

/**
 * The length comes from MsgHdr.CLEAR_88BITS (11), so the copy covers bytes 32 to 42.
 */
static byte[] get88BitClearSessionKey(byte[] buf)
{
// This takes 11 of the 12 clear-bit bytes (88 bits); byte 43 is
// ignored.
byte[] session_key = new byte[MsgHdr.CLEAR_88BITS];
	System.arraycopy(buf, CHALLENGE_CLEAR_BITS_OFFSET, session_key,
		0, session_key.length);
	return session_key;
}


// ---------------------------------
// Ticket related methods
// ---------------------------------
static byte[] getTicketBuf()
{
	return new byte[TICKET_DATA_LEN];
}

static void setTicketTimestamp(byte[] buf, int timestamp)
{
	ByteArrayUtil.stuff(timestamp, buf, TICKET_TIMESTAMP_OFFSET);
}

static void setTicketEncryptedbits(byte[] buf, int encryptedbits)
{
	ByteArrayUtil.stuff(encryptedbits, buf, TICKET_ENCRYPTEDBITS_OFFSET);
}

/**
 * Copies exactly 4 bytes to offset 4, the same size getChallengeHDLRchallenge returns.
 */
static void setTicketHDLRchallenge(byte[] buf, byte[] hdlr_challenge)
{
	System.arraycopy(hdlr_challenge, 0, buf, TICKET_HDLRCHALLENGE_OFFSET,
		TICKET_HDLRCHALLENGE_LEN);
}

/**
 * Reads the int at 8; TICKET_STATUS_OK names the value 0.
 */
static int getTicketStatus(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, TICKET_STATUS_OFFSET);
}

static int getTicketEncryptedbits(byte[] buf)
{
	return ByteArrayUtil.getInt(buf,
		TICKET_ENCRYPTEDBITS_OFFSET);
}


// ---------------------------------
// Reconnect related methods
// ---------------------------------
static byte[] getReconnectBuf()
{
	// An 80-byte zero-filled buffer. No method here writes the pad bytes 76 to 79, so they stay
	// zero.
	return new byte[RECONNECT_DATA_LEN];
}

static void setReconnectClientWSADDR(byte[] buf, byte[] wsaddr)
{
	System.arraycopy(wsaddr, 0, buf, RECONNECT_WSADDR_OFFSET, WSADDR_LEN);
}

static void setReconnectTimestamp(byte[] buf, int timestamp)
{
	ByteArrayUtil.stuff(timestamp, buf, RECONNECT_TIMESTAMP_OFFSET);
}

/**
 * Reads the int at 72; RECONNECT_STATUS_OK names the value 0.
 */
static int getReconnectStatus(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, RECONNECT_STATUS_OFFSET);
}


// ------------------------------------------------
// menu close related methods
// MenuClose uses the same information as Reconnect
// ------------------------------------------------
static byte[] getCloseBuf()
{
	// A 76-byte zero-filled buffer laid out like the Reconnect one but without the pad.
	return new byte[CLOSE_DATA_LEN];
}

static void setCloseTimestamp(byte[] buf, int timestamp)
{
	ByteArrayUtil.stuff(timestamp, buf, CLOSE_TIMESTAMP_OFFSET);
}

static void setCloseClientWSADDR(byte[] buf, byte[] wsaddr)
{
	System.arraycopy(wsaddr, 0, buf, CLOSE_WSADDR_OFFSET, WSADDR_LEN);
}

static int getCloseStatus(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, CLOSE_STATUS_OFFSET);
}

/**
 * The compression limit is a 4-byte int at 16, between the 2-byte mode and the pad.
 */
static int getCheckauthCmplimit(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, CHECKAUTH_CMPLIMIT_OFFSET);
}

} // MsgData
