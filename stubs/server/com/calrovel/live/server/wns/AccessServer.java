// Replacement of the WNS access server (own code): an in-process server on a free loopback port that speaks the
// session's packets and does the access server's work (handshake, sign-in, tickets, heartbeats, pushes, config,
// speed test lists and reports, log upload orders, business transfers).
package com.calrovel.live.server.wns;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_SERVICE.TokenInfo;
import com.tencent.wns.jce.QMF_SERVICE.UserInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTokenRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetUidByBusiIdReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetUidByBusiIdRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedTestIpInfo;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The WNS access server for tests. Start it, point the client at {@link #getAddress()} and register
 * what the test needs: the business handler, the sign-in accounts and codes, the config.
 * <pre>
 * AccessServer server = new AccessServer().start();
 * server.setBusinessHandler((cmd, uid, data) -&gt; reply);
 * server.signIn().registerQQ(uin, a2, stKey);
 * </pre>
 */
public class AccessServer {

	/** Error codes the client reacts to. */
	static final int ERR_TICKET = 1903;
	static final int ERR_NOT_SIGNED_IN = 1906;
	static final int ERR_CODE_REFUSED = 1952;
	static final int ERR_NO_TOKEN = 1910;
	static final int ERR_UNKNOWN_CMD = 2103;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final long TOKEN_LIFETIME_SECONDS = 7200;

	/** A reply with a WNS error code. */
	static final class WnsError extends Exception {
		final int code;

		WnsError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A B2 ticket issued to uid, with its GT key. */
	private static final class B2 {
		final long uid;
		final byte[] ticket;
		final byte[] gtKey;

		B2(long uid, byte[] ticket, byte[] gtKey) {
			this.uid = uid;
			this.ticket = ticket;
			this.gtKey = gtKey;
		}
	}

	/** Where an account gets its pushes: the connection and the key it registered with. */
	private static final class PushBinding {
		final AccessConnection connection;
		final AccessConnection.Key key;

		PushBinding(AccessConnection connection, AccessConnection.Key key) {
			this.connection = connection;
			this.key = key;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final SignInStandIn signIn = new SignInStandIn();
	private volatile BusinessHandler businessHandler;

	private ServerSocket serverSocket;
	private Thread acceptor;
	private final List<AccessConnection> connections = new CopyOnWriteArrayList<AccessConnection>();

	private final Map<String, B2> b2Tickets = new ConcurrentHashMap<String, B2>();
	private final Map<String, Long> oauthUids = new HashMap<String, Long>();
	private final Map<Long, String> accessTokens = new ConcurrentHashMap<Long, String>();
	// Each server of the JVM gives its own uids: the WNS process (statics) outlives a test's server.
	private static final AtomicLong UID_BASE = new AtomicLong(200000000L);
	private long nextUid = UID_BASE.getAndAdd(1000000L);

	private final Map<Long, PushBinding> pushBindings = new ConcurrentHashMap<Long, PushBinding>();
	private final Map<Long, WnsCmdPushRegisterReq> pushRegistrations = new ConcurrentHashMap<Long, WnsCmdPushRegisterReq>();
	private final Map<Long, List<Push>> outbox = new HashMap<Long, List<Push>>();
	private long lastPushTime = 0;

	private final Map<String, byte[]> config = new HashMap<String, byte[]>();
	private String configCookies = "";
	private final List<WnsSpeedTestIpInfo> testIpList = new ArrayList<WnsSpeedTestIpInfo>();
	private final List<WnsReportTestIpInfo> speedReports = new CopyOnWriteArrayList<WnsReportTestIpInfo>();
	private final List<String> reports = new CopyOnWriteArrayList<String>();
	private final List<Long> logUploadAcks = new CopyOnWriteArrayList<Long>();
	private final List<Long> heartbeats = new CopyOnWriteArrayList<Long>();
	private final List<String> agentCommands = new CopyOnWriteArrayList<String>();
	private final Map<String, String> deviceInfos = new ConcurrentHashMap<String, String>();
	private final Map<Long, List<Byte>> heartbeatScenes = new ConcurrentHashMap<Long, List<Byte>>();

	// ------------------------------------------------------------------ life cycle

	/** Listens on a free port of 127.0.0.1. */
	public AccessServer start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "AccessServer.accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** "127.0.0.1:port", the form WnsClient.setDebugIp takes. */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (AccessConnection c : connections) {
			c.close();
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				s.setTcpNoDelay(true);
				AccessConnection c = new AccessConnection(this, s);
				connections.add(c);
				Thread t = new Thread(c, "AccessServer.conn " + c.remoteAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void connectionClosed(AccessConnection c) {
		connections.remove(c);
		for (Iterator<Map.Entry<Long, PushBinding>> it = pushBindings.entrySet().iterator(); it.hasNext();) {
			if (it.next().getValue().connection == c) {
				it.remove();
			}
		}
	}

	// ------------------------------------------------------------------ what tests set and read

	public void setBusinessHandler(BusinessHandler handler) {
		businessHandler = handler;
	}

	public SignInStandIn signIn() {
		return signIn;
	}

	/** One config section ("WNSSettting", "WNSServerList", ...) sent with "wns.getconfig". */
	public synchronized void setConfig(String section, Map<String, Object> values) {
		UniAttribute attr = new UniAttribute();
		attr.a("UTF-8");
		for (Map.Entry<String, Object> e : values.entrySet()) {
			attr.a(e.getKey(), e.getValue());
		}
		config.put(section, attr.d());
		configCookies = Long.toHexString(random.nextLong());
	}

	/** The addresses clients are asked to speed test. */
	public synchronized void setTestIpList(List<WnsSpeedTestIpInfo> list) {
		testIpList.clear();
		testIpList.addAll(list);
	}

	public List<WnsReportTestIpInfo> getSpeedReports() {
		return speedReports;
	}

	/** The statistics texts received with "wns.report". */
	public List<String> getReports() {
		return reports;
	}

	public List<Long> getLogUploadAcks() {
		return logUploadAcks;
	}

	public List<Long> getHeartbeats() {
		return heartbeats;
	}

	/** The scene of each heartbeat uid sent, in the order they came. */
	public List<Byte> getHeartbeatScenes(long uid) {
		List<Byte> scenes = heartbeatScenes.get(uid);
		return scenes == null ? Collections.<Byte>emptyList() : scenes;
	}

	/** The last push registration uid sent (switch, flag, Xiaomi and Huawei ids), or null. */
	public WnsCmdPushRegisterReq getPushRegistration(long uid) {
		return pushRegistrations.get(uid);
	}

	/** How many of uid's pushes wait for the client's acknowledgement. */
	public synchronized int getUnackedPushCount(long uid) {
		List<Push> queue = outbox.get(uid);
		return queue == null ? 0 : queue.size();
	}

	/** Commands of the packets that came behind a free-flow agent header, in arrival order. */
	public List<String> getAgentCommands() {
		return agentCommands;
	}

	/** The device info that came with the last packet of the command, or null. */
	public String getDeviceInfo(String cmd) {
		return deviceInfos.get(cmd);
	}

	public boolean isPushRegistered(long uid) {
		return pushBindings.containsKey(uid);
	}

	/**
	 * Pushes data to uid. It stays queued until the client acknowledges it, and goes out now when
	 * uid registered push on a connection (else when it does).
	 *
	 * @return whether it was sent now
	 */
	public boolean push(long uid, byte[] data) {
		Push push;
		synchronized (this) {
			long ptime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
			lastPushTime = ptime;
			ArrayList<STMsg> msgs = new ArrayList<STMsg>();
			msgs.add(new STMsg(ptime, data, "", 0));
			push = new Push(ptime, msgs, String.valueOf(ptime).getBytes(UTF8));
			List<Push> queue = outbox.get(uid);
			if (queue == null) {
				queue = new ArrayList<Push>();
				outbox.put(uid, queue);
			}
			queue.add(push);
		}
		return deliver(uid, push, "wns.push");
	}

	/** Orders uid's client to upload its logs of [start, end] ("wns.logupload" push). */
	public boolean requestLogUpload(long uid, long start, long end) {
		QmfDownstream down = new QmfDownstream();
		down.ServiceCmd = "wns.logupload";
		down.Uin = uid;
		down.BusiBuff = WupTool.encodeWup(new WnsCmdLogUploadReq(start, end));
		return sendTo(uid, down, 0);
	}

	private boolean deliver(long uid, Push push, String cmd) {
		QmfDownstream down = new QmfDownstream();
		down.ServiceCmd = cmd;
		down.Uin = uid;
		down.BusiBuff = WupTool.encodeWup(push);
		return sendTo(uid, down, WnsFrames.FLAG_PUSH_ACK);
	}

	private boolean sendTo(long uid, QmfDownstream down, int flag) {
		PushBinding binding = pushBindings.get(uid);
		if (binding == null) {
			return false;
		}
		try {
			binding.connection.send(down, binding.key, flag);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends those of the pushes that were unacknowledged when the client asked (queue) that are
	 * newer than after and still unacknowledged; pushes made since went out by themselves.
	 */
	private void resend(long uid, long after, List<Push> queue) {
		for (Push p : queue) {
			boolean unacked;
			synchronized (this) {
				List<Push> q = outbox.get(uid);
				unacked = q != null && q.contains(p);
			}
			if (unacked && p.ptime > after) {
				deliver(uid, p, "wns.push");
			}
		}
	}

	// ------------------------------------------------------------------ keys and tickets

	/**
	 * The key a packet is under: none (enc 0), the empty key (enc 2), the GT key of the B2 ticket in
	 * its header (enc 1) or the session key of the QQ account's A2 ticket (enc 3). Null when the
	 * ticket is unknown.
	 */
	AccessConnection.Key resolveKey(WnsFrames.UpPacket p) {
		switch (p.enc) {
		case 1: {
			B2 b2 = b2Tickets.get(hex(p.ticket));
			return b2 == null ? null : new AccessConnection.Key(new WNSCryptor((byte) 1, b2.gtKey), b2.uid, b2.ticket);
		}
		case 2:
			return new AccessConnection.Key(new EmptyCryptor(), 0, null);
		case 3: {
			byte[] stKey = signIn.checkQQ(p.uin, p.ticket);
			return stKey == null ? null : new AccessConnection.Key(new WNSCryptor((byte) 3, stKey), p.uin, p.ticket);
		}
		default:
			return new AccessConnection.Key(new NoneCryptor(), 0, null);
		}
	}

	private WnsCmdLoginRsp issueB2(long uid) {
		byte[] ticket = new byte[32];
		byte[] gtKey = new byte[16];
		random.nextBytes(ticket);
		random.nextBytes(gtKey);
		b2Tickets.put(hex(ticket), new B2(uid, ticket, gtKey));
		return new WnsCmdLoginRsp(gtKey, ticket, String.valueOf(uid).getBytes(UTF8), String.valueOf(uid));
	}

	private void revokeB2(long uid) {
		for (Iterator<B2> it = b2Tickets.values().iterator(); it.hasNext();) {
			if (it.next().uid == uid) {
				it.remove();
			}
		}
	}

	private static void requireOwner(AccessConnection.Key key, long uin) throws WnsError {
		if (key.owner == 0 || key.owner != uin) {
			throw new WnsError(ERR_NOT_SIGNED_IN, "account " + uin + " is not signed in on this packet");
		}
	}

	private synchronized long newUid() {
		return nextUid++;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xFF));
			}
		}
		return sb.toString();
	}

	private static <T extends com.qq.taf.jce.JceStruct> T decode(Class<T> cls, byte[] busi) throws WnsError {
		T t = WupTool.decodeWup(cls, busi);
		if (t == null) {
			throw new WnsError(1, "bad " + cls.getSimpleName());
		}
		return t;
	}

	// ------------------------------------------------------------------ commands

	/** Fills down (the reply to up) or throws WnsError. */
	void answer(AccessConnection conn, WnsFrames.UpPacket p, AccessConnection.Key key, QmfUpstream up, byte[] busi,
			QmfDownstream down) throws Exception {
		String cmd = up.ServiceCmd == null ? "" : up.ServiceCmd;
		long uin = p.uin;
		if (p.agent) {
			agentCommands.add(cmd);
		}
		if (up.DeviceInfo != null) {
			deviceInfos.put(cmd, up.DeviceInfo);
		}
		if ("wns.handshake".equals(cmd)) {
			down.BusiBuff = WupTool.encodeWup(new WnsCmdHandShakeRsp(0, new ArrayList<WnsIpInfo>(), (byte) 0,
					conn.remoteAddress(), (byte) 0));
		} else if ("wns.login".equals(cmd) || "wns.getb2".equals(cmd)) {
			// A2 (QQ sign-in), a B2 of the same account or its QQ refresh token (TinyQQ) proves who asks
			if (up.Token == null || !signIn.checkQQToken(uin, up.Token.Type, up.Token.Key)) {
				requireOwner(key, uin);
			}
			down.BusiBuff = WupTool.encodeWup(issueB2(uin));
		} else if ("wns.getanonymousuid".equals(cmd)) {
			WnsCmdGetAnonymousUidBusiReq req = decode(WnsCmdGetAnonymousUidBusiReq.class, busi);
			long uid = newUid();
			down.Uin = uid;
			down.BusiBuff = WupTool.encodeWup(new WnsCmdGetAnonymousUidBusiRsp(String.valueOf(uid), issueB2(uid), req.extra));
		} else if ("wns.getuid".equals(cmd)) {
			down.BusiBuff = WupTool.encodeWup(getUid(decode(WnsCmdGetUidByBusiIdReq.class, busi)));
		} else if ("wns.gettoken".equals(cmd)) {
			requireOwner(key, uin);
			String token = accessTokens.get(uin);
			if (token == null) {
				throw new WnsError(ERR_NO_TOKEN, "no tokens for " + uin);
			}
			token = newToken();
			accessTokens.put(uin, token);
			ArrayList<TokenInfo> tokens = new ArrayList<TokenInfo>();
			tokens.add(new TokenInfo(193, token.getBytes(UTF8), TOKEN_LIFETIME_SECONDS));
			down.BusiBuff = WupTool.encodeWup(new WnsCmdGetTokenRsp(tokens));
		} else if ("wns.heartbeat".equals(cmd)) {
			requireOwner(key, uin);
			WnsCmdHeartBeat hb = decode(WnsCmdHeartBeat.class, busi);
			heartbeats.add(uin);
			List<Byte> scenes = heartbeatScenes.get(uin);
			if (scenes == null) {
				heartbeatScenes.putIfAbsent(uin, new CopyOnWriteArrayList<Byte>());
				scenes = heartbeatScenes.get(uin);
			}
			scenes.add(hb.sense);
			if (pushBindings.containsKey(uin)) {
				// ptime is in seconds; pushes of that second may be unseen, the client drops repeats
				resendLater(uin, hb.ptime * 1000L - 1);
			}
		} else if ("wns.pushregister".equals(cmd)) {
			requireOwner(key, uin);
			WnsCmdPushRegisterReq req = decode(WnsCmdPushRegisterReq.class, busi);
			pushRegistrations.put(uin, req);
			if (req.onoff) {
				pushBindings.put(uin, new PushBinding(conn, key));
				resendLater(uin, 0);
			} else {
				pushBindings.remove(uin);
			}
			down.BusiBuff = WupTool.encodeWup(new WnsCmdPushRegisterRsp(req.UID, req.sUID));
		} else if ("wns.pushrsp".equals(cmd)) {
			PushResponseAck.PushRspData ack = decode(PushResponseAck.PushRspData.class, busi);
			synchronized (this) {
				List<Push> queue = outbox.get(uin);
				if (queue != null) {
					for (Iterator<Push> it = queue.iterator(); it.hasNext();) {
						if (it.next().ptime <= ack.ptime) {
							it.remove();
						}
					}
				}
			}
		} else if ("wns.logctrlrsp".equals(cmd)) {
			logUploadAcks.add(uin);
		} else if ("wns.logoff".equals(cmd)) {
			pushBindings.remove(uin);
			revokeB2(uin);
		} else if ("wns.offline".equals(cmd)) {
			pushBindings.remove(uin);
		} else if ("wns.getconfig".equals(cmd)) {
			synchronized (this) {
				down.Extra = new HashMap<String, byte[]>(config);
				down.BusiBuff = configCookies.getBytes(UTF8);
			}
		} else if ("wns.gettestspeediplist".equals(cmd)) {
			synchronized (this) {
				down.BusiBuff = WupTool.encodeWup(new WnsCmdGetTestSpeedIpListRsp(new ArrayList<WnsSpeedTestIpInfo>(testIpList)));
			}
		} else if ("wns.speed4test".equals(cmd)) {
			WnsCmdSpeed4TestReq req = decode(WnsCmdSpeed4TestReq.class, busi);
			if (req.test_ip_info != null) {
				speedReports.addAll(req.test_ip_info);
			}
		} else if ("wns.echo".equals(cmd)) {
			down.BusiBuff = busi;
		} else if ("wns.report".equals(cmd)) {
			reports.add(new String(busi, UTF8));
		} else {
			BusinessHandler handler = businessHandler;
			if (handler == null) {
				throw new WnsError(ERR_UNKNOWN_CMD, "no business for " + cmd);
			}
			down.BusiBuff = handler.handle(cmd, uin, busi);
		}
	}

	/** Pushes go after the reply that caused them. */
	private void resendLater(final long uid, final long after) {
		final List<Push> queue;
		synchronized (this) {
			List<Push> q = outbox.get(uid);
			queue = q == null ? Collections.<Push>emptyList() : new ArrayList<Push>(q);
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				resend(uid, after, queue);
			}
		}, "AccessServer.resend");
		t.setDaemon(true);
		t.start();
	}

	/** Sign-in with an outside account: the code must be one the stand-in knows. */
	private WnsCmdGetUidByBusiIdRsp getUid(WnsCmdGetUidByBusiIdReq req) throws WnsError {
		String openId = signIn.checkOAuth(req.type, req.code);
		if (openId == null) {
			throw new WnsError(ERR_CODE_REFUSED, "sign-in code refused");
		}
		long uid;
		boolean register;
		synchronized (this) {
			Long known = oauthUids.get(req.type + "/" + openId);
			register = known == null;
			uid = register ? newUid() : known;
			oauthUids.put(req.type + "/" + openId, uid);
		}
		String access = newToken();
		accessTokens.put(uid, access);
		long expire = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
		UserInfo user = new UserInfo(openId, "", "", "", "", "", (byte) 0);
		return new WnsCmdGetUidByBusiIdRsp(register ? 1 : 0, openId, String.valueOf(uid), newToken(), expire, issueB2(uid),
				user, req.extra, access, expire);
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}
}
