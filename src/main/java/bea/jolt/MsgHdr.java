/*
 * Builds and reads the fixed 64-byte header placed before a message body. addHdr allocates room
 * for header plus body, copies the body to offset 64, then writes each header field. stripHdr and
 * getHdr split a received message back into body and header, and the get/set pairs read or
 * overwrite single 4-byte fields through ByteArrayUtil. isValid checks the magic word and
 * isReplyCode tests the message code against reply bits.
 */
package bea.jolt;

/**
 * MsgHdr - Contains JOLT message header information.
 */

abstract class MsgHdr
{
// ---------------------------------
// JOLT specific header data
// ---------------------------------
static final int MAGIC			= 0x4A4F4C54;		// JOLT
static final int VERSION		= 0x0000000F;

// ---------------------------------
// a msg_id of 0 means that the message
// is a request from the client. All
// client connections and reconnections
// utilize this status.
// ---------------------------------
static final int SESSION_UNKNOWN		= -1;
static final int HANDLER_UNKNOWN		= -1;
static final int MSGID_SETUP			= 0;


// ---------------------------------
// Encrypt messages using the session key.
// ---------------------------------
static final int CLEAR_88BITS					= 11;
/**
 * 5 bytes make 40 bits, just as CLEAR_88BITS' 11 bytes make the 88 bits read by
 * MsgData.get88BitClearSessionKey.
 */
static final int ENCRYPTED_40BITS				= 5;

// ---------------------------------
// Lengths of all elements of the JOLT
// header.
// ---------------------------------
static final int HDR_LEN						= 64;
/**
 * The header splits into a 32-byte clear half (magic through handler id) and a 32-byte second half
 * from msg id on: 64 - 32 = 32.
 */
static final int CLEAR_HDR_LEN					= 32;
static final int ENCRYPTED_HDR_LEN				= HDR_LEN - CLEAR_HDR_LEN;
static final int MAGIC_LEN						= 4;

// ---------------------------------
// Header offsets.
// ---------------------------------
static final int MAGIC_OFFSET					= 0;
static final int VERSION_OFFSET					= 4;
static final int LENGTH_OFFSET					= 8;
/**
 * No setter here writes the flags word, so addHdr leaves it 0 from the new array.
 */
static final int FLAGS_OFFSET					= 12;
static final int MSG_CODE_OFFSET				= 16;
static final int FINAL_LEN_OFFSET				= 20;
static final int SESSION_ID_OFFSET				= 24;
static final int HDLR_ID_OFFSET					= 28;
static final int MSG_ID_OFFSET					= 32;
static final int UNCMPRSZ_OFFSET				= 36;
static final int CHECKSUM_OFFSET				= 40;
/**
 * The SSL version ends at byte 48; no method here writes bytes 48 to 63, so they stay zero.
 */
static final int SSL_VERSION_OFFSET				= 44;

//Last 32 bytes of header are encrypted if
//the Header Encryption mode is requested.
static final int ENCRYPTED_HDR_OFFSET			= CLEAR_HDR_LEN;

// ---------------------------------
// Message codes ( requests )
// ---------------------------------

// ---------------------------------
// Authentication requests
// ---------------------------------
static final int J_CHECKAUTH	= 50;
static final int J_DH			= 80;
static final int J_ESTCON		= 100;
static final int J_CHALLENGE	= 110;
static final int J_TICKET		= 120;
static final int J_RECONNECT	= 130;
static final int J_DATAXFER		= 140;
static final int J_CLOSE		= 150;
static final int J_ERROR		= 900;

// ---------------------------------
// Message codes ( reply )
// ---------------------------------
static final int J_REPLY		= 0x0001;


//-----------------------------------------------
//static methods.
//-----------------------------------------------

static byte[] addHdr(int msgCode, int sessionID, int handlerID, int msgID, byte[] msg)
{
	// Delegates to the six-argument form with an uncompressed size of 0.
	return addHdr(msgCode, sessionID, handlerID, msgID, 0, msg);
}

static byte[] addHdr(int msgCode, int sessionID, int handlerID, int msgID, int uncmpr_len, byte[] msg)
{
// For example, a 156-byte Estcon body gives a 220-byte array; the length field gets 220 and the
// final length 156.
byte[]	new_msg = new byte[HDR_LEN + msg.length];

	// copy message data
	System.arraycopy(msg, 0, new_msg, HDR_LEN, msg.length);

	// set headers
	setMagic(new_msg);
	setVersion(new_msg);
	setLength(new_msg, new_msg.length);
	setMsgCode(new_msg, msgCode);
	setFinalLen(new_msg, msg.length);
	setSessionId(new_msg, sessionID);
	setHandlerId(new_msg, handlerID);
	setMsgId(new_msg, msgID);
	setUnCmprSz(new_msg, uncmpr_len);
	// setChecksum stores 0 whatever the contents.
	setChecksum(new_msg);

	return new_msg;
}

static byte[] addHdr(int msgCode, int sessionID, int handlerID, int msgID, int uncmpr_len, int sslVersion, byte[] msg)
{
// Same as the six-argument form except that the SSL version is written last at 44; the
// six-argument form leaves that word 0.
byte[]	new_msg = new byte[HDR_LEN + msg.length];

	// copy message data
	System.arraycopy(msg, 0, new_msg, HDR_LEN, msg.length);

	// set headers
	setMagic(new_msg);
	setVersion(new_msg);
	setLength(new_msg, new_msg.length);
	setMsgCode(new_msg, msgCode);
	setFinalLen(new_msg, msg.length);
	setSessionId(new_msg, sessionID);
	setHandlerId(new_msg, handlerID);
	setMsgId(new_msg, msgID);
	setUnCmprSz(new_msg, uncmpr_len);
	setChecksum(new_msg);
	setSSLVersion(new_msg, sslVersion);
	return new_msg;
}


static byte[] stripHdr(byte[] msg)
{
// msg must be at least 64 bytes, or the size goes negative and NegativeArraySizeException is
// thrown. The body is returned as a copy.
byte[]	new_msg = new byte[msg.length - HDR_LEN];
	System.arraycopy(msg, HDR_LEN, new_msg, 0, new_msg.length);

	return new_msg;
}

static byte[] getHdr(byte[] msg)
{
byte[]	hdr = new byte[HDR_LEN];
	// Copies the first 64 bytes; a shorter msg makes arraycopy throw IndexOutOfBoundsException.
	System.arraycopy(msg, 0, hdr, 0, HDR_LEN);

	return hdr;
}


// ---------------------------------
// Header methods - initialize and
// change contents.
// ---------------------------------
static void setMagic(byte[] buf)
{
	ByteArrayUtil.stuff(MAGIC, buf, MAGIC_OFFSET);
}

static void setVersion(byte[] buf)
{
	ByteArrayUtil.stuff(VERSION, buf, VERSION_OFFSET);
}

static void setLength(byte[] buf, int length)
{
	ByteArrayUtil.stuff(length, buf, LENGTH_OFFSET);
}

static int getLength(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, LENGTH_OFFSET);
}

static void setMsgCode(byte[] buf, int msgcode)
{
	ByteArrayUtil.stuff(msgcode, buf, MSG_CODE_OFFSET);
}

static int getMsgCode(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, MSG_CODE_OFFSET);
}

static void setFinalLen(byte[] buf, int finalLen)
{
	ByteArrayUtil.stuff(finalLen, buf, FINAL_LEN_OFFSET);
}

static int getFinalLen(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, FINAL_LEN_OFFSET);
}

static void setSessionId(byte[] buf, int sessionID)
{
	ByteArrayUtil.stuff(sessionID, buf, SESSION_ID_OFFSET);
}

static int getSessionId(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, SESSION_ID_OFFSET);
}

static void setHandlerId(byte[] buf, int handlerID)
{
	ByteArrayUtil.stuff(handlerID, buf, HDLR_ID_OFFSET);
}

static int getHandlerId(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, HDLR_ID_OFFSET);
}

static void setMsgId(byte[] buf, int msgID)
{
	ByteArrayUtil.stuff(msgID, buf, MSG_ID_OFFSET);
}

static int getMsgId(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, MSG_ID_OFFSET);
}

static void setSSLVersion(byte[] buf, int sslVersion)
{
	ByteArrayUtil.stuff(sslVersion, buf, SSL_VERSION_OFFSET);
}

static int getSSLVersion(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, SSL_VERSION_OFFSET);
}

static void setChecksum(byte[] buf)
{
	ByteArrayUtil.stuff(0, buf, CHECKSUM_OFFSET);
}

static int getChecksum(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, CHECKSUM_OFFSET);
}

static boolean isValid(byte[] buf)
{
	return isValid(buf, MAGIC_OFFSET);
}

/**
 * offset lets the magic be checked where a header starts inside a larger buffer. Only the 4-byte
 * magic is compared, no other field.
 */
static boolean isValid (byte[]buf, int offset)
{
// offset of the magic number within buf
int magic  = ByteArrayUtil.getInt(buf, offset);
	if (magic == MAGIC) { return true; }
	return false;
}

/**
 * Passes only when every bit of reply is set in the message code. With J_REPLY (1), code 101
 * passes because 101 & 1 = 1, while 100 fails; a reply of 0 always passes.
 */
static boolean isReplyCode(byte[] buf, int reply)
{
int msgcode = ByteArrayUtil.getInt(buf, MSG_CODE_OFFSET);
	if ((msgcode & reply) == reply)
	{ return true; }
	return false;
}

static void setUnCmprSz(byte[] buf, int unCmprSz)
{
	ByteArrayUtil.stuff(unCmprSz, buf, UNCMPRSZ_OFFSET);
}

static int getUnCmprSz(byte[] buf)
{
	return ByteArrayUtil.getInt(buf, UNCMPRSZ_OFFSET);
}

}
