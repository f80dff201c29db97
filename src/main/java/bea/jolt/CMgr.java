/*
 * Matches requests on handler links to their replies. estCon gives the "host:port" that open
 * takes, and connect starts the socket plus a daemon reader thread. send writes a framed request
 * and registers a Slot under a new message id. recv then waits on this object's monitor until the
 * reader puts the reply into that Slot and calls notifyAll. All link and slot state is guarded by
 * the CMgr monitor, and a shared timer closes idle links that the next send re-opens with a
 * handshake.
 */
package bea.jolt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The connection manager: TCP links to handlers, each known by a connection id. Every message is
 * framed by MsgHdr. Requests go as J_DATAXFER, each with its own message id, and a reader thread
 * per link hands each reply to the recv waiting for that id. A link idle for its idle time is
 * closed (J_CLOSE, J_TRANSIENT) and re-opened with J_RECONNECT by the next send.
 */
class CMgr {
	private static final String NETWORK = Jolt.getString("Network_Error");
	/**
	 * In milliseconds; covers checkAuth, estCon and the first connect, while a reconnect uses the
	 * timeout given to send.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private Hashtable c_links = new Hashtable(); // Integer cid -> Link
	private Hashtable c_waits = new Hashtable(); // Integer msgid -> Slot
	/**
	 * A single counter numbers both connection ids and message ids; it starts at 0, so the first
	 * id issued is 1.
	 */
	private int c_next;
	/**
	 * Created on the first up of a link whose idle time is positive, as a daemon, and shared by
	 * all links.
	 */
	private Timer c_timer;

	private static class Link {
		int cid;
		String host;
		int port;
		int hid = MsgHdr.HANDLER_UNKNOWN; // the handler's id for this link, from its first reply
		Socket sock;
		OutputStream out;
		/**
		 * open means a socket is up; lost means the link failed or was disconnected, and link()
		 * then refuses it. Both false means the link was closed for idleness and can be re-opened.
		 */
		boolean open, lost;
		/**
		 * Both are in milliseconds; last is refreshed on every send and every frame read.
		 */
		long idle, last;
		SessionState callback;
	}

	// What a recv waits for: the replies to one message id.
	private static class Slot {
		int cid;
		/**
		 * bound marks a slot for unsolicited messages, which outlives each recv and is ignored by
		 * the idle check; cancelled is set by cancel, and lost is set when the link fails.
		 */
		boolean bound, cancelled, lost;
		Vector replies = new Vector();
	}

	/**
	 * Seconds since the epoch, truncated to int, used for the reconnect and close timestamps.
	 */
	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * The WSADDR of this end of s: port at 6, address at 8.
	 */
	private static byte[] wsaddr(Socket s) {
		byte[] w = new byte[MsgData.WSADDR_LEN];
		ByteArrayUtil.stuffShort(s.getLocalPort(), w, MsgData.WSADDR_PORT_OFFSET);
		byte[] ip = s.getLocalAddress().getAddress();
		// Copies 4 bytes for IPv4 or 16 for IPv6; bytes outside the port and address stay zero.
		System.arraycopy(ip, 0, w, MsgData.WSADDR_IP_OFFSET, ip.length);
		return w;
	}

	/**
	 * Reads one framed message, header included.
	 */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] hdr = new byte[MsgHdr.HDR_LEN];
		in.readFully(hdr);
		int len = MsgHdr.getLength(hdr);
		// The length counts the header, so one shorter than the header is refused; otherwise the
		// readFully below would get a negative count.
		if (!MsgHdr.isValid(hdr) || len < MsgHdr.HDR_LEN)
			throw new IOException(Jolt.getString("Protocol_Error"));
		byte[] msg = new byte[len];
		System.arraycopy(hdr, 0, msg, 0, MsgHdr.HDR_LEN);
		in.readFully(msg, MsgHdr.HDR_LEN, len - MsgHdr.HDR_LEN);
		return msg;
	}

	private static Socket socket(String host, int port, int timeout) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), timeout);
		return s;
	}

	/**
	 * Sends one handshake message on s and returns the data of its reply.
	 */
	private static byte[] exchange(Socket s, int code, int hid, byte[] data) throws IOException {
		s.getOutputStream().write(MsgHdr.addHdr(code, MsgHdr.SESSION_UNKNOWN, hid,
				MsgHdr.MSGID_SETUP, data));
		// Reads through an unbuffered DataInputStream, so no bytes past the reply are consumed
		// before the reader thread's buffered stream takes over.
		byte[] reply = readFrame(new DataInputStream(s.getInputStream()));
		// The reply must carry the request code with J_REPLY set.
		if (MsgHdr.getMsgCode(reply) != (code | MsgHdr.J_REPLY))
			throw new IOException(Jolt.getString("Protocol_Error"));
		return MsgHdr.stripHdr(reply);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * CHECKAUTH: the domain's idle time in seconds, from the listener at host:port.
	 */
	int checkAuth(String host, int port) {
		Socket s = null;
		try {
			s = socket(host, port, CONNECT_TIMEOUT);
			// The socket serves this one exchange and is closed in finally; any IOException
			// becomes a JoltException with the cause kept.
			return MsgData.getCheckauthIdleTimeout(exchange(s, MsgHdr.J_CHECKAUTH,
					MsgHdr.HANDLER_UNKNOWN, MsgData.getCheckauthBuf()));
		} catch (IOException e) {
			throw new JoltException(NETWORK, e);
		} finally {
			if (s != null)
				close(s);
		}
	}

	/**
	 * ESTCON: the "host:port" of the handler the listener at host:port names.
	 */
	String estCon(String host, int port) {
		Socket s = null;
		try {
			s = socket(host, port, CONNECT_TIMEOUT);
			byte[] buf = MsgData.getEstconBuf();
			MsgData.setEstconClientWSADDR(buf, wsaddr(s));
			byte[] reply = exchange(s, MsgHdr.J_ESTCON, MsgHdr.HANDLER_UNKNOWN, buf);
			// Index 1 selects the address layout for a listener reached over IPv6.
			String h = MsgData.getEstconHostFromWSADDR(reply,
					s.getInetAddress() instanceof Inet6Address ? 1 : 0);
			// "0.0.0.0" stands for the listener's own host
			if (h.equals("0.0.0.0"))
				h = host;
			return h + ":" + MsgData.getEstconPortFromWSADDR(reply);
		} catch (IOException e) {
			throw new JoltException(NETWORK, e);
		} finally {
			if (s != null)
				close(s);
		}
	}

	/**
	 * A connection id for a link to the handler at "host:port"; connect opens it.
	 */
	synchronized int open(String addr) {
		Link l = new Link();
		int colon = addr.lastIndexOf(':');
		l.host = addr.substring(0, colon);
		l.port = Integer.parseInt(addr.substring(colon + 1));
		// The link is registered with no socket and open false; connect must follow before send.
		int cid = l.cid = ++c_next;
		c_links.put(Integer.valueOf(cid), l);
		return cid;
	}

	private synchronized Link link(int cid) {
		Link l = (Link) c_links.get(Integer.valueOf(cid));
		// An unknown id and a lost link both give the network error.
		if (l == null || l.lost)
			throw new JoltException(NETWORK);
		return l;
	}

	/**
	 * Opens the link; the application password travels in the logon that follows.
	 */
	synchronized void connect(int cid, String appPasswd, long idleMillis) {
		Link l = link(cid);
		l.idle = idleMillis;
		// A first connect sends no handshake and only starts the socket and the reader.
		up(l, false, CONNECT_TIMEOUT);
	}

	private void up(Link l, boolean reconnect, int timeout) {
		Socket s = null;
		try {
			s = socket(l.host, l.port, timeout);
			if (reconnect) {
				byte[] buf = MsgData.getReconnectBuf();
				MsgData.setReconnectClientWSADDR(buf, wsaddr(s));
				MsgData.setReconnectTimestamp(buf, now());
				// The handshake carries the handler id learned earlier; any status but OK aborts,
				// and the socket is closed in the catch.
				if (MsgData.getReconnectStatus(exchange(s, MsgHdr.J_RECONNECT, l.hid, buf))
						!= MsgData.RECONNECT_STATUS_OK)
					throw new IOException(Jolt.getString("Reconnect_refused"));
			}
			l.out = s.getOutputStream();
			final DataInputStream in = new DataInputStream(
					new BufferedInputStream(s.getInputStream()));
			final Socket sock = s;
			final Link link = l;
			Thread reader = new Thread() {
				public void run() {
					read(link, sock, in);
				}
			};
			reader.setDaemon(true);
			// sock is set before the reader starts, because the reader's l.sock != s check tells a
			// stale socket from the current one.
			l.sock = s;
			l.open = true;
			l.last = System.currentTimeMillis();
			reader.start();
		} catch (IOException e) {
			if (s != null)
				close(s);
			throw new JoltException(NETWORK, e);
		}
		// Schedules closeIdle every 100 ms after a 100 ms delay, once per manager.
		if (l.idle > 0 && c_timer == null) {
			c_timer = new Timer(true);
			c_timer.schedule(new TimerTask() {
				public void run() {
					closeIdle();
				}
			}, 100, 100);
		}
	}

	private void read(Link l, Socket s, DataInputStream in) {
		try {
			while (true) {
				// The read blocks outside the monitor, so send and recv on other threads are not
				// held up.
				byte[] msg = readFrame(in);
				synchronized (this) {
					l.last = System.currentTimeMillis();
					// The handler id comes from the first frame and is then used in every header
					// this link sends.
					if (l.hid == MsgHdr.HANDLER_UNKNOWN)
						l.hid = MsgHdr.getHandlerId(msg);
					Slot slot = (Slot) c_waits.get(Integer.valueOf(MsgHdr.getMsgId(msg)));
					// a reply nobody waits for (cancelled) is dropped
					if (slot != null) {
						slot.replies.addElement(MsgHdr.stripHdr(msg));
						// Wakes every waiting recv; each one rechecks its own slot.
						notifyAll();
					}
				}
			}
		} catch (IOException e) {
		}
		// Reaching this point means the stream ended or failed.
		SessionState callback;
		synchronized (this) {
			// a link closed on purpose, or re-opened since, is not lost
			if (!l.open || l.sock != s)
				return;
			close(s);
			l.open = false;
			// Marking the link lost makes later send and connect throw; the callback is read under
			// the lock but called outside it, so other threads are not held while it runs.
			l.lost = true;
			callback = l.callback;
		}
		// the callback runs before the waiting receives fail
		if (callback != null)
			callback.onDisconnect();
		synchronized (this) {
			failWaits(l);
		}
	}

	private void failWaits(Link l) {
		for (Enumeration e = c_waits.elements(); e.hasMoreElements();) {
			Slot slot = (Slot) e.nextElement();
			// Bound slots are failed too, so an event thread's recv throws instead of waiting
			// forever.
			if (slot.cid == l.cid)
				slot.lost = true;
		}
		notifyAll();
	}

	/**
	 * Closes, as transient, every open link idle for its idle time with no reply outstanding.
	 */
	private synchronized void closeIdle() {
		long t = System.currentTimeMillis();
		for (Enumeration e = c_links.elements(); e.hasMoreElements();) {
			Link l = (Link) e.nextElement();
			// For example, with idle 30000 and last at 0, the link closes at 30000 unless some
			// unbound slot still waits; bound slots never keep a link open.
			if (l.open && l.idle > 0 && t - l.last >= l.idle && !pending(l.cid))
				shut(l, MsgData.J_TRANSIENT);
		}
	}

	private boolean pending(int cid) {
		for (Enumeration e = c_waits.elements(); e.hasMoreElements();) {
			Slot slot = (Slot) e.nextElement();
			if (slot.cid == cid && !slot.bound)
				return true;
		}
		return false;
	}

	/**
	 * Sends J_CLOSE with the given status and closes the socket.
	 */
	private void shut(Link l, int status) {
		// open goes false first, so the reader, whose read fails once the socket closes, returns
		// without marking the link lost.
		l.open = false;
		// Write errors are ignored, because the socket is closed either way.
		try {
			byte[] buf = MsgData.getCloseBuf();
			MsgData.setCloseClientWSADDR(buf, wsaddr(l.sock));
			MsgData.setCloseTimestamp(buf, now());
			ByteArrayUtil.stuff(status, buf, MsgData.CLOSE_STATUS_OFFSET);
			l.out.write(MsgHdr.addHdr(MsgHdr.J_CLOSE, MsgHdr.SESSION_UNKNOWN, l.hid,
					MsgHdr.MSGID_SETUP, buf));
		} catch (IOException e) {
		}
		close(l.sock);
	}

	/**
	 * Sends len bytes of buf; returns the message id its reply will carry. timeout bounds the
	 * re-opening of a link closed for idleness.
	 */
	synchronized int send(int cid, byte[] buf, int len, long timeout) {
		Link l = link(cid);
		if (!l.open)
			up(l, true, (int) timeout);
		byte[] msg = new byte[len];
		// Only the first len bytes are sent, so the caller's buffer may be longer.
		System.arraycopy(buf, 0, msg, 0, len);
		int msgid = ++c_next;
		Slot slot = new Slot();
		slot.cid = cid;
		// The slot exists before the write, because the reader drops any reply whose id has no
		// slot.
		c_waits.put(Integer.valueOf(msgid), slot);
		try {
			l.out.write(MsgHdr.addHdr(MsgHdr.J_DATAXFER, MsgHdr.SESSION_UNKNOWN, l.hid, msgid, msg));
		} catch (IOException e) {
			// On a failed write the slot is removed, so nothing is left waiting for that id.
			c_waits.remove(Integer.valueOf(msgid));
			throw new JoltException(NETWORK, e);
		}
		l.last = System.currentTimeMillis();
		return msgid;
	}

	/**
	 * Waits for the reply to msgid, without limit when timeout is 0. Gives null when msgid was
	 * cancelled.
	 */
	synchronized byte[] recv(int msgid, long timeout) {
		Integer key = Integer.valueOf(msgid);
		Slot slot = (Slot) c_waits.get(key);
		// With timeout 0 the end time is never checked.
		long end = System.currentTimeMillis() + timeout;
		// The loop outlasts spurious wakeups and the notifyAll calls meant for other slots.
		while (slot != null && slot.replies.isEmpty() && !slot.cancelled && !slot.lost) {
			long left = end - System.currentTimeMillis();
			if (timeout != 0 && left <= 0)
				throw new JoltException(Jolt.getString("Timeout"));
			try {
				wait(timeout == 0 ? 0 : left);
			} catch (InterruptedException e) {
				throw new JoltException(Jolt.getString("Timeout"), e);
			}
		}
		// An unknown or already removed id gives null, and a lost slot with nothing queued throws;
		// a reply already queued is still handed out after a loss.
		if (slot == null || slot.replies.isEmpty()) {
			if (slot != null && slot.lost) {
				c_waits.remove(key);
				throw new JoltException(NETWORK);
			}
			return null;
		}
		// A one-shot slot is removed with its reply, while a bound slot stays for the next
		// message.
		if (!slot.bound)
			c_waits.remove(key);
		return (byte[]) slot.replies.remove(0);
	}

	synchronized void cancel(int msgid) {
		// Removing the slot makes the reader drop any late reply; a recv already waiting sees
		// cancelled and returns null.
		Slot slot = (Slot) c_waits.remove(Integer.valueOf(msgid));
		if (slot != null) {
			slot.cancelled = true;
			notifyAll();
		}
	}

	/**
	 * Closes the link for good (J_CLOSE) and drops the connection id.
	 */
	synchronized void disconnect(int cid) {
		// An unknown id is ignored, so a second disconnect does nothing.
		Link l = (Link) c_links.get(Integer.valueOf(cid));
		if (l == null)
			return;
		// A link closed for idleness has no open socket, so J_CLOSE is sent only while open.
		if (l.open)
			shut(l, MsgData.CLOSE_STATUS_OK);
		// Because shut cleared open, the reader returns quietly; here the waits are failed
		// directly and the disconnect callback is not called.
		l.lost = true;
		failWaits(l);
		c_links.remove(Integer.valueOf(cid));
	}

	/**
	 * True while the connection can carry messages, its link open or closed for idleness.
	 */
	synchronized boolean isAlive(int cid) {
		Link l = (Link) c_links.get(Integer.valueOf(cid));
		return l != null && !l.lost;
	}

	synchronized void setIdleTimeout(int cid, long millis) {
		Link l = (Link) c_links.get(Integer.valueOf(cid));
		// An unknown id is ignored; 0 exempts the link from idle closing, and a positive value
		// takes effect only once up has created the timer.
		if (l != null)
			l.idle = millis;
	}

	synchronized void setDisconnectCallback(int cid, SessionState callback) {
		// Throws for an unknown or lost link, like every caller of link().
		link(cid).callback = callback;
	}

	/**
	 * Reserves msgid (a new one when 0) for the unsolicited messages of the connection.
	 */
	synchronized int bind(int cid, int msgid) {
		// A non-zero msgid is used as given and replaces any slot already under it.
		if (msgid == 0)
			msgid = ++c_next;
		Slot slot = new Slot();
		slot.cid = cid;
		slot.bound = true;
		c_waits.put(Integer.valueOf(msgid), slot);
		return msgid;
	}
}
