// Stand-in for the transaction server, which can't be had here; test sources only.
package bea.jolt;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the transaction server (the real one can't be had here). It listens on loopback
 * and speaks the server's side of the protocol: CHECKAUTH, ESTCON (itself as the handler),
 * RECONNECT, CLOSE, LOGON, LOGOFF, definition look-ups from a definitions file, transaction begin
 * and CALL. Services: TOUPPER upper-cases STRING; ECHO sends its data back (after DELAY ms); any
 * other listed service is not served.
 * Usage: StubServer PORT DEFINITIONS-FILE [APP-PASSWORD [IDLE-SECONDS]]
 */
public class StubServer implements Runnable {
	private ServerSocket v_listen;
	private String v_appPasswd;
	private int v_idle;
	private Hashtable v_defs = new Hashtable(); // "DOMAIN/NAME" -> text
	private Hashtable v_sessions = new Hashtable(); // Integer session id -> long[] {deadline}
	private Vector v_handlers = new Vector(); // ids of handlers a client may reconnect to
	private Vector v_links = new Vector(); // open handler sockets
	private int v_next;
	// what tests look at
	volatile int lookups, reconnects, idleCloses;
	volatile String lastEncoding, lastEcid;

	public StubServer(int port, String defsFile, String appPasswd, int idle) throws IOException {
		v_appPasswd = appPasswd;
		v_idle = idle;
		BufferedReader r = new BufferedReader(new FileReader(defsFile));
		for (String line; (line = r.readLine()) != null;) {
			String[] f = line.trim().split(" ", 3);
			if (f.length == 3 && !f[0].startsWith("#"))
				v_defs.put(f[0] + "/" + f[1], f[2]);
		}
		r.close();
		// Listens on loopback only, so only clients on the same machine can reach this stub,
		// whereas a real server listens on a network address.
		v_listen = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(Integer.parseInt(args[0]), args[1],
				args.length > 2 ? args[2] : null, args.length > 3 ? Integer.parseInt(args[3]) : 0);
		System.out.println("stub server listening on //" + s.v_listen.getInetAddress().getHostAddress()
				+ ":" + s.getPort());
		s.run();
	}

	public int getPort() {
		return v_listen.getLocalPort();
	}

	/**
	 * True when every session has logged off and every handler link has closed for good.
	 */
	boolean closed() {
		return v_sessions.isEmpty() && v_handlers.isEmpty();
	}

	public void start() {
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		try {
			while (true) {
				final Socket s = v_listen.accept();
				Thread t = new Thread() {
					public void run() {
						serve(s);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
		}
	}

	public void stop() throws IOException {
		v_listen.close();
		drop();
	}

	/**
	 * Drops every handler link, as a lost network would.
	 */
	public void drop() throws IOException {
		for (Enumeration e = ((Vector) v_links.clone()).elements(); e.hasMoreElements();)
			((Socket) e.nextElement()).close();
	}

	private static void write(OutputStream out, int code, int hid, int msgid, byte[] data)
			throws IOException {
		synchronized (out) {
			out.write(MsgHdr.addHdr(code, MsgHdr.SESSION_UNKNOWN, hid, msgid, data));
		}
	}

	private void serve(Socket s) {
		int hid = MsgHdr.HANDLER_UNKNOWN;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] f = CMgr.readFrame(in);
				int code = MsgHdr.getMsgCode(f);
				int reply = code | MsgHdr.J_REPLY;
				byte[] data = MsgHdr.stripHdr(f);
				if (code == MsgHdr.J_CHECKAUTH) {
					byte[] b = MsgData.getCheckauthBuf();
					ByteArrayUtil.stuff(v_idle, b, MsgData.CHECKAUTH_IDLE_TIMEOUT_OFFSET);
					write(out, reply, hid, MsgHdr.MSGID_SETUP, b);
					return;
				} else if (code == MsgHdr.J_ESTCON) {
					byte[] b = MsgData.getEstconBuf();
					int w = MsgData.ESTCON_HANDLER_WSADDR_OFFSET;
					ByteArrayUtil.stuffShort(getPort(), b, w + MsgData.WSADDR_PORT_OFFSET);
					byte[] ip = s.getLocalAddress().getAddress();
					System.arraycopy(ip, 0, b, w + MsgData.WSADDR_IP_OFFSET, ip.length);
					write(out, reply, hid, MsgHdr.MSGID_SETUP, b);
					return;
				} else if (code == MsgHdr.J_RECONNECT) {
					boolean ok = v_handlers.contains(Integer.valueOf(MsgHdr.getHandlerId(f)));
					byte[] b = MsgData.getReconnectBuf();
					ByteArrayUtil.stuff(ok ? MsgData.RECONNECT_STATUS_OK : 1, b,
							MsgData.RECONNECT_STATUS_OFFSET);
					write(out, reply, hid, MsgHdr.MSGID_SETUP, b);
					if (!ok)
						return;
					hid = MsgHdr.getHandlerId(f);
					reconnects++;
					v_links.add(s);
				} else if (code == MsgHdr.J_CLOSE) {
					if (MsgData.getCloseStatus(data) == MsgData.J_TRANSIENT)
						idleCloses++;
					else
						v_handlers.remove(Integer.valueOf(hid));
					return;
				} else if (code == MsgHdr.J_DATAXFER) {
					if (hid == MsgHdr.HANDLER_UNKNOWN) {
						synchronized (this) {
							hid = ++v_next;
						}
						v_handlers.add(Integer.valueOf(hid));
						v_links.add(s);
					}
					request(out, hid, MsgHdr.getMsgId(f), new JoInMsg(data));
				} else
					return;
			}
		} catch (IOException e) {
		} finally {
			v_links.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Answers one request; a CALL in a thread of its own, so a slow service holds up no other.
	 */
	private void request(final OutputStream out, final int hid, final int msgid, final JoInMsg req)
			throws IOException {
		if (req.getOpCode() != 200) {
			reply(out, hid, msgid, answer(req));
			return;
		}
		new Thread() {
			public void run() {
				try {
					reply(out, hid, msgid, call(req));
				} catch (IOException e) {
				}
			}
		}.start();
	}

	private static void reply(OutputStream out, int hid, int msgid, JoOutMsg m) throws IOException {
		byte[] b = new byte[m.getLength()];
		System.arraycopy(m.getBuf(), 0, b, 0, b.length);
		write(out, MsgHdr.J_DATAXFER | MsgHdr.J_REPLY, hid, msgid, b);
	}

	private JoOutMsg answer(JoInMsg req) throws IOException {
		int sid = req.getSessionID();
		switch (req.getOpCode()) {
		case 402: { // LOGON
			if (v_appPasswd != null && !v_appPasswd.equals(req.getString(JMsgParm.PARM_APPASSWD, null)))
				return fail(new JoOutMsg(0, (short) 403), 4, "Application password refused", 0, null);
			synchronized (this) {
				sid = ++v_next;
			}
			v_sessions.put(Integer.valueOf(sid), new long[1]);
			return new JoOutMsg(sid, (short) 403);
		}
		case 404: // LOGOFF
			v_sessions.remove(Integer.valueOf(sid));
			return new JoOutMsg(sid, (short) 405);
		case 300: { // definition look-up
			lookups++;
			JoOutMsg m = new JoOutMsg(sid, (short) 301);
			String text = (String) v_defs.get(req.getString(JMsgParm.PARM_DOMAIN, null) + "/"
					+ req.getString(JMsgParm.PARM_NAME, null));
			if (text != null)
				m.add(JMsgParm.PARM_DEFINITION, text);
			return m;
		}
		case 500: { // transaction begin: its deadline kept with the session
			JoOutMsg m = new JoOutMsg(sid, (short) 501);
			long[] sess = (long[]) v_sessions.get(Integer.valueOf(sid));
			if (sess == null)
				return fail(m, 5, "No such session", 0, null);
			// Beginning a transaction here only records a deadline for the session; nothing is
			// enlisted or held, and a later CALL checks just that deadline.
			sess[0] = System.currentTimeMillis() + 1000L * req.getInt(JMsgParm.PARM_TIMEOUT, 0);
			m.add(JMsgParm.PARM_TRANID, sid + "." + sess[0]);
			return m;
		}
		}
		// Every other request, transaction commit and rollback among them, is refused here as
		// unknown, whereas a real server carries them out.
		return fail(new JoOutMsg(sid, (short) (req.getOpCode() + 1)), 5, "Unknown request", 0, null);
	}

	private static JoOutMsg fail(JoOutMsg m, int errno, String reason, int detail, String why) {
		m.add(JMsgParm.PARM_ERRNO, errno);
		m.add(JMsgParm.PARM_REASON, reason);
		if (why != null) {
			m.add(JMsgParm.PARM_E_ERRNO, detail);
			m.add(JMsgParm.PARM_E_REASON, why);
		}
		return m;
	}

	private JoOutMsg call(JoInMsg req) throws IOException {
		int sid = req.getSessionID();
		JoOutMsg m = new JoOutMsg(sid, (short) 201);
		String name = req.getString(JMsgParm.PARM_NAME, null);
		String text = (String) v_defs.get("SVC/" + name);
		if (text == null)
			return fail(m, 6, "No such service: " + name, 0, null);
		JoltDefinition def = new JoltDefinition(text);
		String appcode = def.getProperty("appcode");
		m.add(JMsgParm.PARM_CLIENTDATA, appcode == null ? 0 : Integer.parseInt(appcode));
		String ecid = lastEcid = req.getString(JMsgParm.PARM_ECID, null);
		if (ecid != null)
			m.add(JMsgParm.PARM_ECID, ecid + ".1");
		if (req.getInt(JMsgParm.PARM_DYE, 0) != 0)
			System.err.println("stub server: " + name + " (dyed)");
		String enc = lastEncoding = req.getString(JMsgParm.PARM_MBENCODING, null);
		if (enc != null)
			m.add(JMsgParm.PARM_MBENCODING, enc);
		SInputBuffer data = req.getStruct(JMsgParm.PARM_DATA, new SInputBuffer(new byte[0]));
		data.mbencoding = enc;
		JoltParam delay = def.getParam("DELAY");
		if (delay != null) {
			try {
				Thread.sleep(data.getInt(delay.p_fid, 0));
			} catch (InterruptedException e) {
			}
		}
		long[] sess = (long[]) v_sessions.get(Integer.valueOf(sid));
		if ((req.getInt(JMsgParm.PARM_FLAGS, 0) & JoltRequest.NOTRAN) == 0
				&& (sess == null || sess[0] == 0 || System.currentTimeMillis() > sess[0]))
			return fail(m, 13, "No transaction, or its timeout has passed", 0, null);
		SOutputBuffer out = new SOutputBuffer();
		// Only ECHO and TOUPPER run; any other service in the definitions file is refused as not
		// served, even though it has a definition.
		if (name.equals("ECHO")) {
			data.reset();
			byte[] b = new byte[data.s_binput.getCount()];
			data.getDataStream().readFully(b);
			out.getDataStream().write(b);
		} else if (name.equals("TOUPPER")) {
			JoltMessage msg = new JoltMessage(def);
			msg.unserialize(data, null);
			String s = msg.getStringDef("STRING", "");
			if (s.length() == 0)
				return fail(m, 11, "STRING is empty", 0, null);
			msg.setString("STRING", s.toUpperCase());
			msg.serialize(out);
		} else
			return fail(m, 6, "Service " + name + " is not served", 12, "no server offers " + name);
		m.add(JMsgParm.PARM_DATA, out);
		return m;
	}
}
