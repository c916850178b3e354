/*
 * Runs the session as a small state machine guarded by lock: CLOSED, CONNECTING, HANDSHAKING,
 * OPENED, and back to CLOSED. Requests sent before OPENED wait in a priority-ordered queue and are
 * written once the handshake answer arrives. A written request stays in pending under its sequence
 * number until a reply, a timeout from the 200 ms timer, or a lost connection removes it. A
 * generation counter ties each reader thread and write to one socket, so work of a dropped
 * connection is ignored. All request and listener callbacks run on one thread, in queue order.
 */
package com.tencent.wns.session;

import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.base.data.Convert;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.config.IpInfoManager;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.protocol.HandShakeRequest;
import com.tencent.wns.data.protocol.HeartBeatRequest;
import com.tencent.wns.data.protocol.JceRequest;
import com.tencent.wns.data.protocol.B2Request;
import com.tencent.wns.data.protocol.LoginOffRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PushRegisterRequest;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.TransferRequest;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.LogUploadPush;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTokenRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedTestIpInfo;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.speedtest.SpeedTest;
import com.tencent.wns.util.Parser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The one connection of the WNS process to its access server. It opens a TCP connection on a
 * worker thread, handshakes, sends every Request as a WNS packet (UpStream), reads the reply
 * packets (Parser), matches them to their requests by sequence number, times requests out, and
 * hands the packets the server starts (pushes, log-upload orders) to BusinessPush / LogUploadPush.
 * Results for an account's own session work (B2 login, push registration, heartbeat) go to the
 * SessionListener the service registers.
 */
public class SessionManager {

	private static final String TAG = "SessionManager";

	public static final int STATE_CLOSED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_HANDSHAKING = 2;
	public static final int STATE_OPENED = 3;

	/** The request waited longer than its timeOut. */
	public static final int ERR_TIMEOUT = 514;
	/** No access server is known (no custom server, no recent one, no IP list). */
	public static final int ERR_NO_SERVER = 516;
	/** The connection could not be made, or broke while the request waited. */
	public static final int ERR_CONNECTION = 526;
	/** The packet of the request could not be built. */
	public static final int ERR_PACK = 518;
	/** A reply packet could not be read (bad header or key). */
	public static final int ERR_UNPACK = 519;

	public static final String CMD_PUSH = "wns.push";
	public static final String CMD_LOG_UPLOAD = "wns.logupload";

	/**
	 * Bounds only the TCP connect. The handshake is bounded by its request's own timeout, through
	 * checkTimeout.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * Upper bound for a packet's declared length in readLoop; a larger value ends the connection
	 * instead of allocating it.
	 */
	private static final int MAX_PACKET = 8 * 1024 * 1024;
	/**
	 * The longest time simpleLogOff with sync blocks its caller.
	 */
	private static final int LOGOFF_WAIT = 3 * 1000;

	/**
	 * Built when the class loads, so the timeout timer in the constructor starts at that point.
	 */
	private static final SessionManager INSTANCE = new SessionManager();

	public static SessionManager Instance() {
		return INSTANCE;
	}

	/**
	 * lock guards state changes, socket, out, generation, openUin, currentServer and waiting.
	 * writeLock only serializes writes, so two packets never interleave on the stream.
	 */
	private final Object lock = new Object();
	private final Object writeLock = new Object();
	/**
	 * volatile so isOpened and getState read it without the lock; it changes only through
	 * setState, always with lock held.
	 */
	private volatile int state = STATE_CLOSED;
	private Socket socket;
	private OutputStream out;
	/** Counts connections, so a reader of an old connection cannot close a newer one. */
	private int generation = 0;
	private long openUin = 0;
	private ServerProfile currentServer;
	/**
	 * Tried first by chooseServer. While it is set, rememberServer stores nothing, so a custom
	 * address never becomes the remembered server for a network.
	 */
	private volatile CustomizeServer customServer;
	private volatile SessionListener listener;

	/**
	 * Requests written and awaiting a reply, keyed by sequence number. It is concurrent because
	 * the reader, the timer and failAll take entries out without lock.
	 */
	private final Map<Integer, Request> pending = new ConcurrentHashMap<Integer, Request>();
	/**
	 * Requests waiting for the session to open, highest priority first and in arrival order within
	 * one priority; only touched under lock.
	 */
	private final LinkedList<Request> waiting = new LinkedList<Request>();

	/**
	 * One connector thread, so two connects never run at once. One callback thread, so callbacks
	 * never overlap and run in the order they were queued; a slow callback delays all the others.
	 */
	private final ExecutorService connector = Executors.newSingleThreadExecutor(daemon("Wns.Session.Connect"));
	private final ExecutorService callbacks = Executors.newSingleThreadExecutor(daemon("Wns.Session.Callback"));
	/**
	 * Daemon threads, so these executors never keep the JVM alive.
	 */
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("Wns.Session.Timer"));

	private SessionManager() {
		// Runs every 200 ms, so a request fails up to about 200 ms after its timeOut. Example:
		// timeOut 15000 sent at t fails between t+15000 and about t+15200.
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				checkTimeout();
			}
		}, 200, 200, TimeUnit.MILLISECONDS);
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	// ------------------------------------------------------------------ connection

	/**
	 * Starts connecting and handshaking for uin unless a connection is already up or on its way.
	 *
	 * @return true when the session is open or opening
	 */
	public boolean open(long uin) {
		// The check and the move to CONNECTING happen under one lock, so concurrent callers start
		// at most one connect. Failures are not returned here; they arrive later through failAll.
		synchronized (lock) {
			if (state != STATE_CLOSED) {
				return true;
			}
			// The uin the handshake will carry. Calls for another uin while the session is not
			// closed leave it unchanged.
			openUin = uin;
			setState(STATE_CONNECTING);
		}
		WnsLog.i(TAG, "open session for " + uin);
		// Connecting blocks for up to CONNECT_TIMEOUT, so it runs on the connector thread instead
		// of the caller's.
		connector.execute(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
		return true;
	}

	public boolean isOpened() {
		return state == STATE_OPENED;
	}

	public int getState() {
		return state;
	}

	/** Drops the connection; waiting and pending requests fail with ERR_CONNECTION. */
	public void close() {
		// Taking the current generation makes connectionLost close exactly the present connection;
		// when the state is already CLOSED it does nothing.
		int gen;
		synchronized (lock) {
			gen = generation;
		}
		connectionLost(gen, "closed");
	}

	public ServerProfile getCurrentServer() {
		return currentServer;
	}

	private void connect() {
		// chooseServer may read preferences and the IP list, which is why it runs here on the
		// connector thread.
		ServerProfile server = chooseServer();
		if (server == null) {
			WnsLog.e(TAG, "no access server to connect");
			synchronized (lock) {
				setState(STATE_CLOSED);
			}
			// Example: no custom server, nothing remembered for this network and an empty IP list
			// give CLOSED, and every waiting request fails with 516.
			failAll(ERR_NO_SERVER, "no access server");
			return;
		}
		Socket s = new Socket();
		try {
			// Done outside lock, so senders keep queueing in waiting while a slow connect runs.
			s.connect(new InetSocketAddress(server.getServerIP(), server.getServerPort()), CONNECT_TIMEOUT);
			s.setTcpNoDelay(true);
			s.setKeepAlive(true);
		} catch (Exception e) {
			WnsLog.e(TAG, "connect " + server + " failed", e);
			closeQuietly(s);
			synchronized (lock) {
				setState(STATE_CLOSED);
			}
			// There is no retry here; the next sendRequest on a CLOSED session opens again.
			failAll(ERR_CONNECTION, "connect failed: " + e.getMessage());
			return;
		}
		final int gen;
		long uin;
		synchronized (lock) {
			// A close during the connect runs connectionLost, which sets CLOSED and fails the
			// queue, so the new socket is simply dropped.
			if (state != STATE_CONNECTING) {
				// closed while connecting
				closeQuietly(s);
				return;
			}
			try {
				out = s.getOutputStream();
			} catch (IOException e) {
				closeQuietly(s);
				setState(STATE_CLOSED);
				failAll(ERR_CONNECTION, "connect failed: " + e.getMessage());
				return;
			}
			socket = s;
			currentServer = server;
			// A new generation is taken only once the socket is usable. The reader and the
			// handshake carry it, and the next connectionLost raises it, which makes both stale.
			gen = ++generation;
			uin = openUin;
			setState(STATE_HANDSHAKING);
		}
		WnsLog.i(TAG, "connected to " + server + ", handshaking");
		// The handshake reply comes back only through readLoop and onPacket, so the reader must be
		// running for the callback below to fire.
		startReader(s, gen);

		// The handshake goes through write, so it sits in pending like any request. No reply in
		// time becomes ERR_TIMEOUT, and onDataSendFailed then drops the connection.
		HandShakeRequest handShake = new HandShakeRequest(uin, 0, connMgrInfo(), new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext) {
				onHandShake(gen, (WnsCmdHandShakeRsp) data);
			}

			@Override
			public void onDataSendFailed(long uin, int wnsCode, String wnsMessage) {
				WnsLog.e(TAG, "handshake failed " + wnsCode + " " + wnsMessage);
				connectionLost(gen, "handshake failed");
			}

			@Override
			public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
			}
		});
		handShake.setSendTime(System.currentTimeMillis());
		// Written directly with gen: the state is HANDSHAKING, and sendRequest would only queue it
		// in waiting.
		write(handShake, gen);
	}

	private void onHandShake(int gen, WnsCmdHandShakeRsp rsp) {
		List<Request> toSend;
		synchronized (lock) {
			// A reply for an older connection, or one that arrives after close, is ignored so it
			// cannot open a connection that is gone.
			if (gen != generation || state != STATE_HANDSHAKING) {
				return;
			}
			setState(STATE_OPENED);
			// The queue is copied and cleared under lock, and written outside it, so a blocking
			// socket write never holds lock; the order is the priority order from sendRequest.
			toSend = new ArrayList<Request>(waiting);
			waiting.clear();
		}
		WnsLog.i(TAG, "session opened with " + currentServer + (rsp != null ? ", client = " + rsp.clientinfo : ""));
		// Only a server that completed a handshake is remembered, so the next connect on this
		// network tries it first.
		rememberServer(currentServer);
		for (Request req : toSend) {
			write(req, gen);
		}
		final long uin = openUin;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// due once a day (an hour after a failure); SpeedTest listens to the signal on a looper
				SpeedTest.getInstance().start(uin, (byte) NetworkDash.getType());
			}
		});
	}

	/** Custom server (debug / private / free-flow address) first, then the recent one, then the IP list. */
	private ServerProfile chooseServer() {
		// The volatile field is read once, so a concurrent setCustomServer cannot change it
		// between the checks.
		CustomizeServer custom = customServer;
		if (custom != null) {
			ServerProfile profile = parseAddress(custom.getAccAddress());
			if (profile == null) {
				// An address that is not a single "host:port" is read as a list, and its first
				// entry is used.
				List<IpInfo> list = IpInfoManager.parseAddressList(custom.getAccAddress(), 0);
				if (list != null && !list.isEmpty()) {
					profile = new ServerProfile(list.get(0).getIp(), list.get(0).getPort(), ServerProfile.TYPE_TCP);
				}
			}
			if (profile != null) {
				return profile;
			}
		}
		// No network key means the remembered server is skipped.
		String key = getNetworkKey();
		if (key != null) {
			RecentlyServerData recent = RecentlyServerDataBase.getInstance().getData(key);
			if (recent != null && recent.getRecentlyTcpServerProfile() != null) {
				return recent.getRecentlyTcpServerProfile();
			}
		}
		try {
			List<IpInfo> list = ConfigManager.getInstance().getIpInfoManager().getOptimumIPList();
			if (list != null) {
				// The first entry with an IP wins, so the order of the list decides the server.
				for (IpInfo info : list) {
					if (info != null && info.getIp() != null) {
						return new ServerProfile(info.getIp(), info.getPort(), ServerProfile.TYPE_TCP);
					}
				}
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "read ip list failed", e);
		}
		return null;
	}

	/** "host:port"; anything else (e.g. a JSON server list) gives null. */
	static ServerProfile parseAddress(String address) {
		if (address == null) {
			return null;
		}
		address = address.trim();
		int colon = address.lastIndexOf(':');
		if (colon <= 0 || colon == address.length() - 1) {
			return null;
		}
		try {
			int port = Integer.parseInt(address.substring(colon + 1).trim());
			return new ServerProfile(address.substring(0, colon).trim(), port, ServerProfile.TYPE_TCP);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void rememberServer(ServerProfile server) {
		String key = getNetworkKey();
		// Nothing is stored without a network key or while a custom server is set.
		if (key == null || server == null || customServer != null) {
			return;
		}
		RecentlyServerData data = new RecentlyServerData();
		data.setRecentlyTcpServerProfile(server);
		RecentlyServerDataBase.getInstance().setData(key, data);
	}

	private static String getNetworkKey() {
		String key = null;
		try {
			// Mobile networks are keyed by APN name, Wi-Fi by BSSID and wired networks by
			// "ethernet"; any other network has no key.
			if (NetworkDash.isMobile()) {
				key = NetworkDash.getApnName();
			} else if (NetworkDash.isWifi()) {
				key = WifiDash.getBSSID();
			} else if (NetworkDash.isEthernet()) {
				key = "ethernet";
			}
		} catch (Exception e) {
			WnsLog.w(TAG, "network key unknown", e);
		}
		// An all-zero BSSID gives no key, so nothing is looked up or stored for it.
		return "00:00:00:00:00:00".equals(key) ? null : key;
	}

	private static SdkConnMgrInfo connMgrInfo() {
		byte apn = 0;
		try {
			apn = (byte) NetworkDash.getType();
		} catch (Exception e) {
			// unknown network type
		}
		// The third byte is 0 in the foreground and 1 in the background, as WnsGlobal reports it;
		// the network type falls back to 0 when it cannot be read.
		return new SdkConnMgrInfo((byte) 0, apn, WnsGlobal.isForeground() ? (byte) 0 : (byte) 1);
	}

	/**
	 * Callers hold lock. The listener hears each change later, on the callback thread and in the
	 * order of the changes, and it is read only when that task runs.
	 */
	private void setState(int newState) {
		final int oldState = state;
		// Setting the same state again sends no notification.
		if (oldState == newState) {
			return;
		}
		state = newState;
		WnsLog.i(TAG, "session state " + oldState + " -> " + newState);
		callbacks.execute(new Runnable() {
			@Override
			public void run() {
				SessionListener l = listener;
				if (l != null) {
					l.onSessionStateChanged(oldState, newState);
				}
			}
		});
	}

	// ------------------------------------------------------------------ sending

	/**
	 * Sends any request; before the session is open it waits (and opens the session for the
	 * request's uin). Its result reaches the request's callback.
	 */
	public boolean sendRequest(Request req) {
		if (req == null) {
			return false;
		}
		// timeOut counts from here, so time spent waiting for the session to open is part of it.
		req.setSendTime(System.currentTimeMillis());
		int gen;
		synchronized (lock) {
			if (state != STATE_OPENED) {
				// The new request goes in before the first one with a lower priority. Example:
				// priorities [5, 5, 3] and a new 5 give i = 2, so it lands after both 5s and
				// before the 3.
				int i = 0;
				for (Iterator<Request> it = waiting.iterator(); it.hasNext(); i++) {
					if (it.next().getPriority() < req.getPriority()) {
						break;
					}
				}
				waiting.add(i, req);
				// Only CLOSED starts a connect; while CONNECTING or HANDSHAKING the request just
				// waits. open takes lock again, which Java allows because this thread already
				// holds it.
				if (state == STATE_CLOSED) {
					open(req.getUIN());
				}
				return true;
			}
			// gen is taken under lock, so if this connection drops meanwhile the write fails
			// instead of reaching a newer one.
			gen = generation;
		}
		// true means queued or written; the real result still comes through the request's
		// callback.
		return write(req, gen);
	}

	private boolean write(Request req, int gen) {
		byte[] packet;
		try {
			packet = req.executeRequest(0, true);
		} catch (Exception e) {
			WnsLog.e(TAG, "pack " + req.getCommand() + " failed", e);
			packet = null;
		}
		if (packet == null) {
			// A pack failure fails only this request; the connection stays up.
			fail(req, ERR_PACK, "pack failed");
			return false;
		}
		// The request enters pending before it is written, so even a fast reply finds it; a failed
		// write takes it out again.
		pending.put(req.getSeqNo(), req);
		try {
			// lock is only ever taken inside writeLock, never the other way round, so the two
			// cannot deadlock. out is read for this gen only.
			synchronized (writeLock) {
				OutputStream o;
				synchronized (lock) {
					o = gen == generation ? out : null;
				}
				if (o == null) {
					throw new IOException("connection gone");
				}
				o.write(packet);
				o.flush();
			}
			WnsLog.d(TAG, "[S:" + req.getSeqNo() + "] [C:" + req.getCommand() + "] sent " + packet.length + " bytes");
			return true;
		} catch (IOException e) {
			WnsLog.e(TAG, "send " + req.getCommand() + " failed", e);
			// If the timer or failAll has already taken the request, its failure was reported
			// there and is not reported twice.
			if (pending.remove(req.getSeqNo()) != null) {
				fail(req, ERR_CONNECTION, "send failed");
			}
			// A write error drops the connection, which fails every other waiting and pending
			// request too.
			connectionLost(gen, "send failed");
			return false;
		}
	}

	public boolean sendData(long uin, byte[] busiData, String cmd, boolean isTlv, boolean needCompress, int encryptType,
			int timeOut, RetryInfo retryInfo, byte priority, OnDataSendListener callback) {
		return sendData(uin, busiData, cmd, isTlv, needCompress, encryptType, timeOut, retryInfo, priority, -1, callback);
	}

	/**
	 * @param tokenType token type sent with the request (e.g. 192 after a WeChat access token was
	 *                  refreshed); -1 leaves the request's default
	 */
	public boolean sendData(long uin, byte[] busiData, String cmd, boolean isTlv, boolean needCompress, int encryptType,
			int timeOut, RetryInfo retryInfo, byte priority, int tokenType, OnDataSendListener callback) {
		// A timeOut of 0 or less means Request.DEFAULT_TIMEOUT.
		TransferRequest req = new TransferRequest(uin, busiData, cmd, isTlv, needCompress, encryptType,
				timeOut > 0 ? timeOut : Request.DEFAULT_TIMEOUT, retryInfo, callback);
		req.setPriority(priority);
		if (tokenType >= 0) {
			req.setTokenType(tokenType);
		}
		return sendRequest(req);
	}

	/** Gets a B2 ticket for uin with its A2 ticket, stores it and tells the account's servant. */
	public boolean b2Login(final long uin) {
		B2Request req = new B2Request(uin);
		req.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				// The ticket is stored before the listener hears 0, so the servant can already
				// read it.
				TicketDB.saveB2Ticket(uin, (B2Ticket) data, true);
				notifyB2Login(uin, 0);
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				notifyB2Login(uin, wnsCode);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		});
		return sendRequest(req);
	}

	private void notifyB2Login(long uin, int ret) {
		SessionListener l = listener;
		if (l != null) {
			l.onB2LoginResult(uin, ret);
		}
	}

	/** Gets the account's tokens; success data is the WnsCmdGetTokenRsp. */
	public boolean getToken(long uin, OnDataSendListener callback) {
		return sendRequest(new JceRequest<WnsCmdGetTokenRsp>(uin, "wns.gettoken", null, WnsCmdGetTokenRsp.class, callback));
	}

	public boolean registerPush(final long uin, boolean onoff, int pushFlag, short scene, String xiaomiId, String huaweiId) {
		// The holder lets the callback refer to its own request, which does not exist yet when the
		// callback is created.
		final PushRegisterRequest[] holder = new PushRegisterRequest[1];
		holder[0] = new PushRegisterRequest(uin, onoff, pushFlag, scene, xiaomiId, huaweiId, new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				notifyPushRegister(uin, 0, holder[0]);
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				notifyPushRegister(uin, wnsCode, holder[0]);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		});
		return sendRequest(holder[0]);
	}

	private void notifyPushRegister(long uin, int ret, Request req) {
		SessionListener l = listener;
		if (l != null) {
			l.onPushRegisterResult(uin, ret, req);
		}
	}

	/** Acknowledges a push, so the server does not send it again. */
	public boolean rspPush(long uin, PushResponseAck.PushRspData data) {
		// No callback, so the outcome of the acknowledgement is never reported.
		return sendRequest(new PushResponseAck(uin, data, null));
	}

	/** Acknowledges a log-upload order. */
	public boolean rspLogCtrl(long uin) {
		return sendRequest(new JceRequest<JceStruct>(uin, "wns.logctrlrsp", null, null, null));
	}

	/** uin as HeartbeatManager passes it, the account uin in decimal. */
	public boolean sendHeartBeat(String uin, byte scene) {
		long value;
		try {
			// A null or non-numeric string throws NumberFormatException, and no heartbeat is sent.
			value = Long.parseLong(uin);
		} catch (NumberFormatException e) {
			WnsLog.e(TAG, "heartbeat for bad uin " + uin);
			return false;
		}
		return sendHeartBeat(value, scene);
	}

	public boolean sendHeartBeat(final long uin, final byte scene) {
		long ptime = 0;
		try {
			// The key is the uin followed by BusinessPush.WNS_SHARE; any failure leaves 0.
			ptime = com.tencent.wns.data.push.PushFilter.getInstance().getPushTime(uin + BusinessPush.WNS_SHARE);
		} catch (Exception e) {
			WnsLog.w(TAG, "no push time for " + uin, e);
		}
		// the last acknowledged push time (ms) goes in seconds
		HeartBeatRequest req = new HeartBeatRequest(uin, (int) (ptime / 1000), connMgrInfo(), scene, new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				notifyHeartBeat(uin, 0, scene);
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				notifyHeartBeat(uin, wnsCode, scene);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		});
		return sendRequest(req);
	}

	private void notifyHeartBeat(long uin, int ret, byte scene) {
		SessionListener l = listener;
		if (l != null) {
			l.onHeartBeatResult(uin, ret, scene);
		}
	}

	/**
	 * Logs uin off: when tellServer, the server forgets the account's B2 tickets and push
	 * registration ("wns.logoff"). With sync the call waits for the server's answer (at most 3 s).
	 */
	public void simpleLogOff(long uin, boolean tellServer, boolean sync) {
		WnsLog.i(TAG, "log off " + uin + ", tellServer = " + tellServer);
		// Without tellServer, or with no session at all, nothing is sent and a sync call does not
		// wait.
		if (!tellServer || state == STATE_CLOSED) {
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		sendRequest(new LoginOffRequest(uin, LoginOffRequest.CMD_LOGOFF, new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				done.countDown();
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				done.countDown();
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		}));
		if (sync) {
			try {
				// Returns on the first callback or after 3 s, whichever comes first; the result
				// itself is not checked, and an interrupt is passed on by restoring the flag.
				done.await(LOGOFF_WAIT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Tells the server uin is offline on this connection ("wns.offline": no pushes until it
	 * registers again); closeSession also drops the connection afterwards.
	 */
	public void notifyServerOffline(long uin, final boolean closeSession) {
		// With no open session nothing is sent, but closeSession still closes a session that is
		// only connecting.
		if (state != STATE_OPENED) {
			if (closeSession) {
				close();
			}
			return;
		}
		sendRequest(new LoginOffRequest(uin, LoginOffRequest.CMD_OFFLINE, new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				// close runs on the callback thread once the reply or the failure arrives.
				if (closeSession) {
					close();
				}
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				if (closeSession) {
					close();
				}
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		}));
	}

	/**
	 * Fetches the configuration ("wns.getconfig"): the reply's Extra holds one WUP blob per
	 * section, BusiBuff the cookies and BizCode the scene flag; they go to ConfigManager.
	 */
	public boolean updateSetting(long uin) {
		return sendRequest(new JceRequest<JceStruct>(uin, "wns.getconfig", null, null, new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				QmfDownstream down = (QmfDownstream) data;
				// The platform default charset decodes BusiBuff, and a null buffer gives an empty
				// cookie string.
				String cookies = down.BusiBuff == null ? "" : new String(down.BusiBuff);
				ConfigManager.getInstance().onConfigUpdate(cookies, down.BizCode, down.Extra);
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				WnsLog.e(TAG, "update setting failed " + wnsCode + " " + wnsMessage);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		}));
	}

	/** Fetches the IPs to speed-test on this APN and hands them to SpeedTest. */
	public void getTestSpeedIpList(final long uin, final byte apn) {
		sendRequest(new JceRequest<WnsCmdGetTestSpeedIpListRsp>(uin, "wns.gettestspeediplist",
				new WnsCmdGetTestSpeedIpListReq(apn), WnsCmdGetTestSpeedIpListRsp.class, new OnDataSendListener() {
					@Override
					public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
						WnsCmdGetTestSpeedIpListRsp rsp = (WnsCmdGetTestSpeedIpListRsp) data;
						ArrayList<WnsSpeedTestIpInfo> list = rsp.test_ip_info;
						// An empty list marks the test Done at once, with nothing to measure.
						if (list == null || list.isEmpty()) {
							SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.Done);
						} else {
							SpeedTest.getInstance().test(uin, apn, list);
						}
					}

					@Override
					public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
						SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.NotDone);
					}

					@Override
					public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
					}
				}));
	}

	/** Reports speed test results ("wns.speed4test"); SpeedTest is done once the server has them. */
	public void reportSpeedTest(long uin, ArrayList<WnsReportTestIpInfo> list) {
		WnsCmdSpeed4TestReq req = new WnsCmdSpeed4TestReq();
		req.speed4test = new ArrayList<WnsIpInfo>();
		// The results are copied into the request, and speed4test is sent as an empty list.
		req.test_ip_info = new ArrayList<WnsReportTestIpInfo>(list);
		sendRequest(new JceRequest<JceStruct>(uin, "wns.speed4test", req, null, new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
				SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.Done);
			}

			@Override
			public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
				SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.NotDone);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
			}
		}));
	}

	public void setSessionListener(SessionListener l) {
		// volatile. The notify methods read it once per call, so after it is set to null,
		// callbacks that have not run yet tell no one.
		listener = l;
	}

	public CustomizeServer getCustomServer() {
		return customServer;
	}

	/**
	 * The server set by WnsClient.setDebugIp / setPrivateServer / setFreeFlowIp (through the
	 * service). A connection to another address is dropped, so the next request connects to the
	 * new one.
	 */
	public void setCustomServer(CustomizeServer server) {
		WnsLog.i(TAG, "custom server => " + server);
		CustomizeServer old = customServer;
		customServer = server;
		String oldAddress = old == null ? null : old.getAccAddress();
		String newAddress = server == null ? null : server.getAccAddress();
		if (state != STATE_CLOSED && (oldAddress == null ? newAddress != null : !oldAddress.equals(newAddress))) {
			close();
		}
		// Clearing the custom server also clears the debug server of IpInfoManager.
		if (server == null || "wns.debug.ip".equals(server.getType())) {
			IpInfoManager.setDebugServer(server == null ? null : server.getAccAddress());
		}
	}

	/** Free-flow servers are reached through an operator agent that needs its own header. */
	public boolean needOCAgentProtocolHead() {
		CustomizeServer custom = customServer;
		return custom != null && custom.getType() != null && custom.getType().startsWith("wns.free.flow");
	}

	// ------------------------------------------------------------------ receiving

	private void startReader(final Socket s, final int gen) {
		// One reader thread per connection. It lives until a read on its socket fails, and
		// connectionLost closing the socket is what ends it.
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop(s, gen);
			}
		}, "Wns.Session.Reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop(Socket s, int gen) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[8];
			while (true) {
				// The 8-byte header holds 4 bytes compared with Stream.WNS and then the length at
				// offset 4, which counts the header too. Example: len 120 means 112 more bytes are
				// read.
				in.readFully(head);
				byte[] magic = new byte[4];
				System.arraycopy(head, 0, magic, 0, 4);
				if (!Convert.compare(magic, com.tencent.wns.data.protocol.Stream.WNS)) {
					throw new IOException("not a WNS packet");
				}
				int len = Convert.bytesToInt(head, 4);
				// A wrong magic or a bad length ends the connection, since the stream can no
				// longer be split into packets.
				if (len < head.length || len > MAX_PACKET) {
					throw new IOException("bad packet length " + len);
				}
				byte[] packet = new byte[len];
				System.arraycopy(head, 0, packet, 0, head.length);
				in.readFully(packet, head.length, len - head.length);
				// Runs on the reader thread; callbacks are handed to the callback thread, so the
				// next read is not held up by them.
				onPacket(packet);
			}
		} catch (IOException e) {
			WnsLog.w(TAG, "connection read ended: " + e.getMessage());
		}
		// Reached on end of stream, a read error or a bad header. With a stale gen, connectionLost
		// does nothing.
		connectionLost(gen, "read ended");
	}

	private void onPacket(byte[] packet) {
		Parser parser = new Parser(packet);
		final QmfDownstream down;
		try {
			// A parse failure drops only this packet; its request later fails with ERR_TIMEOUT.
			down = parser.parse();
		} catch (IOException e) {
			WnsLog.e(TAG, "parse failed", e);
			return;
		}
		// Pings end here without touching pending.
		if (parser.isPing()) {
			return;
		}
		// The sequence number in the body is used when it is not 0; otherwise the one the parser
		// read from the header.
		int seq = down != null && down.Seq != 0 ? down.Seq : parser.getSeqNo();
		if (down == null) {
			// A reply with no body fails its request with ERR_UNPACK; with no matching request it
			// is dropped.
			final Request req = seq == 0 ? null : pending.remove(seq);
			if (req != null) {
				fail(req, ERR_UNPACK, "bad reply packet");
			}
			return;
		}
		// get rather than remove: whether the request stays depends on whether more parts follow.
		final Request req = seq == 0 ? null : pending.get(seq);
		if (req == null) {
			onServerPacket(down);
			return;
		}
		// A TLV part with code 0 means more parts follow. An error part, or a packet that is not
		// TLV, ends the request.
		final boolean more = parser.isTlvPack() && down.WnsCode == 0;
		if (more) {
			// one part of several: the request keeps waiting, with its time renewed
			req.setSendTime(System.currentTimeMillis());
		} else {
			pending.remove(seq);
		}
		// Delivered on the callback thread in arrival order, and setHasTlv is set on that thread
		// just before delivery.
		callbacks.execute(new Runnable() {
			@Override
			public void run() {
				try {
					req.setHasTlv(more);
					if (down.WnsCode != 0) {
						req.onError(down.WnsCode, down.WnsErrorMsg);
					} else {
						req.onResponse(down);
					}
				} catch (Exception e) {
					WnsLog.e(TAG, "callback of " + req.getCommand() + " failed", e);
				}
			}
		});
	}

	/** Packets the server starts: pushes and log-upload orders. */
	private void onServerPacket(final QmfDownstream down) {
		// Any packet with no pending request comes here, including a reply that arrives after its
		// request timed out; such a reply is logged as unmatched unless its command is a push or a
		// log-upload order.
		callbacks.execute(new Runnable() {
			@Override
			public void run() {
				if (CMD_PUSH.equals(down.ServiceCmd)) {
					BusinessPush.Instance().handlePush(down);
				} else if (CMD_LOG_UPLOAD.equals(down.ServiceCmd)) {
					LogUploadPush.Instance().handlePush(down);
				} else {
					WnsLog.w(TAG, "unmatched packet [S:" + down.Seq + "] [C:" + down.ServiceCmd + "]");
				}
			}
		});
	}

	// ------------------------------------------------------------------ failures

	private void connectionLost(int gen, String reason) {
		Socket s;
		synchronized (lock) {
			// A stale generation, or a session that is already closed, returns at once. So the end
			// of an old reader cannot close a newer connection, and failures are not reported
			// twice.
			if (gen != generation || state == STATE_CLOSED) {
				return;
			}
			s = socket;
			socket = null;
			out = null;
			// Raising the generation makes writes and handshake replies of the old connection fail
			// or be ignored.
			generation++;
			setState(STATE_CLOSED);
		}
		WnsLog.w(TAG, "session closed: " + reason);
		// Closed outside lock. This ends the reader's blocking read; its own connectionLost call
		// then returns early.
		closeQuietly(s);
		failAll(ERR_CONNECTION, "connection lost: " + reason);
	}

	private void failAll(int error, String reason) {
		// waiting is taken under lock and pending is drained key by key, so a request the reader
		// or timer removes meanwhile is skipped rather than failed twice.
		List<Request> failed = new ArrayList<Request>();
		synchronized (lock) {
			failed.addAll(waiting);
			waiting.clear();
		}
		for (Iterator<Integer> it = pending.keySet().iterator(); it.hasNext();) {
			Request req = pending.remove(it.next());
			if (req != null) {
				failed.add(req);
			}
		}
		for (Request req : failed) {
			fail(req, error, reason);
		}
	}

	private void checkTimeout() {
		long now = System.currentTimeMillis();
		List<Request> expired = new ArrayList<Request>();
		for (Map.Entry<Integer, Request> e : pending.entrySet()) {
			Request req = e.getValue();
			// remove(key, value) succeeds only while the entry is still this request, so a reply
			// removing it at the same moment wins and no failure is reported.
			if (now - req.getSendTime() > req.getTimeOut() && pending.remove(e.getKey(), req)) {
				expired.add(req);
			}
		}
		synchronized (lock) {
			// Queued requests time out too, so a request that never got a connection fails with
			// ERR_TIMEOUT even while the session is still connecting.
			for (Iterator<Request> it = waiting.iterator(); it.hasNext();) {
				Request req = it.next();
				if (now - req.getSendTime() > req.getTimeOut()) {
					it.remove();
					expired.add(req);
				}
			}
		}
		for (Request req : expired) {
			fail(req, ERR_TIMEOUT, "timeout after " + req.getTimeOut() + " ms");
		}
	}

	private void fail(final Request req, final int error, final String reason) {
		// Failures are always reported later, on the callback thread, never in the caller's
		// thread; an exception from the callback is logged and does not stop that thread.
		callbacks.execute(new Runnable() {
			@Override
			public void run() {
				try {
					req.onError(error, reason);
				} catch (Exception e) {
					WnsLog.e(TAG, "failure callback of " + req.getCommand() + " failed", e);
				}
			}
		});
	}

	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
