/*
 * Probes a list of server addresses for latency and decides, from a stored timestamp and outcome,
 * when the next round of probing may run. start checks isTimeExpired against the time and result
 * kept in SharedPreferences and, if due, asks SessionManager for the target list. test turns each
 * target into a report record and, on a WnsThreadPool thread, tries raw TCP, then direct HTTP,
 * then HTTP through a WAP proxy, filling result codes and timing fields before
 * SessionManager.reportSpeedTest sends all records. updateSpeedTestState closes the cycle by
 * recording the time and outcome that the next isTimeExpired reads.
 */
package com.tencent.wns.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Settings;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedLatencyInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedTestIpInfo;
import com.tencent.wns.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A single shared instance comes from getInstance; the probe methods run one target at a time on
 * the pool thread, while start and test run on the caller's thread.
 */
public class SpeedTest {

	String TAG = SpeedTest.class.getName();
	/**
	 * Positive codes say which probe succeeded, the negative ones below give the failing stage,
	 * and HSCode_UNKNOWN is both the starting value and the code for unexpected exceptions.
	 */
	private static final short HSCode_TCP_SUCC = 1; // TCP 测速成功
	private static final short HSCode_HTTP_SUCC = 2; // HTTP 测速成功

	// 测速失败情况
	private static final short HSCode_WriteError = -1001; // 发送失败
	private static final short HSCode_ReadError = -1002; // 接收失败
	private static final short HSCode_ConnTimeout = -1003; // 连接超时
	private static final short HSCode_NotHttp = -1004; // 未返回HTTP协议包头
	private static final short HSCode_ErrContentLen = -1005; // 数据包长度错误
	private static final short HSCode_HandleStreamErr = -1006;
	private static final short HSCode_UrlError = -1007; // 域名解析失败

	private static final short HSCode_UNKNOWN = 0;
	/**
	 * These are the defaults until test reads Settings; there a missing or non-positive
	 * MaxPacketSize falls back to 2 MiB, not to this 10 MiB starting value.
	 */
	private long testSpeedConnTime = 30000;
	private long testSpeedReqTimeOut = 20000;
	private long maxPacketSize = 1024 * 1024 * 10L;
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static SpeedTest sTest = null;

	/**
	 * Every probe sends this same array, either raw over TCP or as the HTTP body; buildPingPackage
	 * hands out this instance, so nothing may write into it.
	 */
	static byte[] sPingPackage = { 119, 110, 115, 0, 0, 0, 0, 32, 2, 0, 0, 0,
			1, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The TCP probe reads exactly this many bytes before checking the reply; the packet length is
	 * read at offset WNS_HEAD_LENGTH and the client IP at offset WNS_HEAD_TO_UIN_LENGTH, both
	 * inside these 26 bytes.
	 */
	private int HEADER_LENGTH = 26;
	private int WNS_HEAD_LENGTH = 4;
	private int WNS_HEAD_TO_UIN_LENGTH = 18;
	/**
	 * The TCP probe keeps a single read counter across header and body, checked before it is
	 * incremented, so at most four reads succeed and a fifth read fails the probe with
	 * HSCode_ReadError.
	 */
	private int SOCKET_REWRITE_TIMES = 3;
	private int SOCKET_RECV_BUFFER = 1024 * 100;
	private int SOCKET_SEND_BUFFER = 1024 * 100;
	/**
	 * handleRead first reads 8 bytes to look for an HTTP status line, then keeps reading until it
	 * holds at least 216 bytes, in a buffer of 8 + 216 = 224 bytes.
	 */
	private int TCP_PACKAGE_HEADER_LENGTH = 8;
	private int HTTP_PACKAGE_HEADER_LENGTH = 216;

	public class ProxyInfo {
		public ProxyInfo(String ip, int port) {
			mIP = ip;
			mPort = port;
		}

		public String mIP;
		public int mPort;
	}

	public enum TestState {
		UNKNOW, CONNECT, WRITE, READ;
	}

	public enum TaskState {
		NotDone, InProgress, Done;
	}

	/**
	 * Volatile because start writes it under the instance lock while updateSpeedTestState writes
	 * it without that lock.
	 */
	private volatile TaskState mState;

	/**
	 * Preference file name and the keys holding the last test time and whether that test
	 * succeeded.
	 */
	String speedTest = "speed_test";
	String speedTestDate = "speed_test_date";
	String speedTestResult = "speed_test_date_result";
	public final String TIME_FORMAT = "yyyy-MM-dd";

	private long ONE_DAY = 24 * 60 * 60 * 1000L;
	private long ONE_HOUR = 60 * 60 * 1000L;

	/**
	 * Registering the listener keeps currentASU current for getSignalInfo. A fresh install reads
	 * time 0 and success true, so the first isTimeExpired call finds the interval long past.
	 */
	public SpeedTest() {
		mState = TaskState.NotDone;

		mTelephonyMgr = (TelephonyManager) Global.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		SharedPreferences prefs = Global.getContext().getSharedPreferences(
				speedTest, 0);
		theOldDate = prefs.getLong(speedTestDate, 0);
		theTestResult = prefs.getBoolean(speedTestResult, true);
	}

	/**
	 * Synchronized on the class, so concurrent first calls still share one instance.
	 */
	public synchronized static SpeedTest getInstance() {
		if (sTest == null) {
			sTest = new SpeedTest();
		}

		return sTest;
	}

	/**
	 * Does not probe by itself; it only requests the target list. While mState is InProgress,
	 * repeated calls do nothing until updateSpeedTestState changes the state.
	 */
	public synchronized void start(final long uin, final byte apn) {
		if (mState == TaskState.InProgress) {
			WnsLog.i(TAG, "ip list is testing");
		} else if (!isTimeExpired()) {
			// The interval has not yet passed, so the task counts as done without contacting the
			// server.
			mState = TaskState.Done;
			WnsLog.i(TAG, "ip test no time expired");
		} else {
			mState = TaskState.InProgress;
			SessionManager.Instance().getTestSpeedIpList(uin, apn);
		}
	}

	// ///////////////////////////////////////////////////
	//
	// 测速检测
	//
	public synchronized void test(final long uin, final byte apn,
			ArrayList<WnsSpeedTestIpInfo> listTestIpInfo) {

		// Timeouts and the size limit are refreshed from Settings on every call; zero or negative
		// values fall back, so TestSpeedConnTime of -5 gives 30000 ms.
		Settings setting = ConfigManager.getInstance().getSetting();
		if (setting != null) {
			testSpeedConnTime = setting.getLong("TestSpeedConnTime", 30 * 1000);
			testSpeedConnTime = testSpeedConnTime > 0 ? testSpeedConnTime
					: 30 * 1000;

			testSpeedReqTimeOut = setting.getLong("TestSpeedReqTimeOut",
					20 * 1000);
			testSpeedReqTimeOut = testSpeedReqTimeOut > 0 ? testSpeedReqTimeOut
					: 20 * 1000;

			maxPacketSize = setting.getLong("MaxPacketSize", 1024 * 1024 * 2);
			maxPacketSize = maxPacketSize > 0 ? maxPacketSize : 1024 * 1024 * 2;
		}

		final ArrayList<WnsReportTestIpInfo> listReportTestIpInfo = new ArrayList<WnsReportTestIpInfo>();

		// If building a record throws, the loop stops there; records already added are still
		// probed and reported.
		try {
			for (WnsSpeedTestIpInfo testIpInfo : listTestIpInfo) {
				WnsReportTestIpInfo retStat = new WnsReportTestIpInfo();
				// The record starts as UNKNOWN with all timings zero, so a phase a probe never
				// reaches is reported as 0.
				retStat.setRetCmd(HSCode_UNKNOWN);
				retStat.setApn(apn);
				retStat.setDomain(testIpInfo.getDomain());
				retStat.setIp(testIpInfo.getIp());
				retStat.setPort(testIpInfo.getPort());
				retStat.setSignal(getSignalInfo());
				retStat.latencyInfo = new WnsSpeedLatencyInfo(0, 0, 0, 0);
				listReportTestIpInfo.add(retStat);
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "init WnsReportTestIpInfo fail", e);
		}

		// After this call the caller's list is empty; the pool task works only on the report
		// records built above.
		listTestIpInfo.clear();

		// test returns at once; the targets are then probed one after another, each bounded by the
		// connect and read timeouts.
		WnsThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				android.util.Log.i(TAG, "speed test begin size = "
						+ listReportTestIpInfo.size());

				for (WnsReportTestIpInfo ipInfo : listReportTestIpInfo) {
					// Catching per target lets the remaining targets run; the record keeps
					// whatever code the probe set last.
					try {
						testServer(ipInfo);
					} catch (Exception e) {
						WnsLog.d(TAG, "speed test fail");
					}
				}

				android.util.Log
						.i(TAG, "speed test end and report speed test result ");
				// The report goes out even when every probe failed, carrying the failure codes.
				SessionManager.Instance().reportSpeedTest(uin,
						listReportTestIpInfo);
				
				listReportTestIpInfo.clear();
			}
		});
	}

	// ///////////////////////////////////////////////////
	//
	// inner IP测速
	//
	private void testServer(WnsReportTestIpInfo ipInfo) {
		// The HTTP probes run only after TCP fails. getProxyInfo returns null off WAP networks, so
		// there the third attempt repeats the direct HTTP probe.
		if (ipInfo == null) {
			return;
		}

		boolean isSuccess = testServerForTcp(ipInfo, buildPingPackage());
		if (!isSuccess) {
			isSuccess = testServerForHttp(ipInfo, buildPingPackage(), null);
			if (!isSuccess) {
				isSuccess = testServerForHttp(ipInfo, buildPingPackage(),
						getProxyInfo());
			}
		}
	}

	/**
	 * Sends the ping over a plain socket and accepts the reply only if it starts with the
	 * four-character marker and its declared length fits maxPacketSize; sets the result code on
	 * every path and returns true only on HSCode_TCP_SUCC.
	 */
	private boolean testServerForTcp(WnsReportTestIpInfo ipInfo,
			byte[] spPkg) {
		TestState mStatus = TestState.UNKNOW;
		byte[] recvData = null;
		// The socket is created first, so the null-payload branch must close it as well.
		Socket socket = new Socket();
		InetSocketAddress mInetAddr = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		byte[] recvHeader = null;

		if (spPkg == null) {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				WnsLog.e(TAG, "close socket fail", e);
			}
			return false;
		}

		try {
			String Ip = Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip));
			WnsLog.i(TAG, "speed test IP = " + Ip + " Domain = "
					+ ipInfo.domain + " port = " + ipInfo.port);

			long start = System.currentTimeMillis();
			// A non-zero ip is used directly; zero means the domain is resolved, and a resolution
			// failure lands in HSCode_UrlError. The mask keeps the low 16 bits, so a port stored
			// as -1 becomes 65535.
			if (ipInfo.ip != 0) {
				if (!isIpFormat(Ip)) {
					return false;
				}

				InetAddress address = InetAddress.getByAddress(Convert
						.intToBytes(ipInfo.ip));
				mInetAddr = new InetSocketAddress(address, ipInfo.port & 0xFFFF);
			} else {
				mInetAddr = new InetSocketAddress(InetAddress
						.getByName(ipInfo.domain), ipInfo.port & 0xFFFF);
			}

			// mStatus tracks the current stage so that handleError can turn a generic socket or
			// I/O error into a stage-specific code.
			mStatus = TestState.CONNECT;
			socket.connect(mInetAddr, (int) testSpeedConnTime);
			// The start time was taken before address resolution, so the connect time includes any
			// DNS lookup for the domain.
			ipInfo.latencyInfo.conect = System.currentTimeMillis() - start;

			// A read that exceeds this timeout also raises SocketTimeoutException and is reported
			// as HSCode_ConnTimeout.
			socket.setSoTimeout((int) testSpeedReqTimeOut);

			outStream = socket.getOutputStream();
			mStatus = TestState.WRITE;
			start = System.currentTimeMillis();
			outStream.write(spPkg);
			outStream.flush();
			ipInfo.latencyInfo.upstream = System.currentTimeMillis() - start;

			// RECV
			recvHeader = new byte[HEADER_LENGTH];
			inStream = socket.getInputStream();
			int recvTimes = 0;
			int datalenth = 0;
			start = System.currentTimeMillis();
			do {
				mStatus = TestState.READ;
				int len = inStream.read(recvHeader, datalenth,
						(HEADER_LENGTH - datalenth));
				// Updated after every read, so the last value is the time until the header was
				// complete.
				ipInfo.latencyInfo.accepy = System.currentTimeMillis() - start;

				// A negative length means the peer closed the stream before the header was
				// complete.
				if (len < 0 || recvTimes > SOCKET_REWRITE_TIMES) {
					WnsLog.e(TAG, "handleRead read package length = " + len);
					ipInfo.setRetCmd(HSCode_ReadError);
					return false;
				}

				recvTimes++;
				datalenth += len;
			} while (datalenth < HEADER_LENGTH);

			// An HTTP reply on this port counts as a read error, which sends testServer on to the
			// HTTP probes.
			if (isHttpHead(recvHeader)) {
				ipInfo.setRetCmd(HSCode_ReadError);
				return false;
			}

			if (!isWNSHead(recvHeader)) {
				ipInfo.setRetCmd(HSCode_ReadError);
				return false;
			}

			// tcplen is the whole packet including the 26 header bytes; with tcplen 40 the body
			// loop below reads the remaining 14 bytes.
			int tcplen = Convert.bytesToInt(recvHeader, WNS_HEAD_LENGTH);
			// Checked before allocating, so a huge declared length cannot size the buffer.
			if (tcplen > maxPacketSize) {
				ipInfo.setRetCmd(HSCode_ErrContentLen);
				return false;
			}

			// ip
			ipInfo.clientip = Convert.bytesToInt(recvHeader,
					WNS_HEAD_TO_UIN_LENGTH);

			recvData = new byte[tcplen];
			// The header is copied in first and datalenth continues from 26, so recvData ends up
			// holding the whole packet.
			System.arraycopy(recvHeader, 0, recvData, 0, datalenth);

			do {
				int len = inStream.read(recvData, datalenth, tcplen
						- datalenth);
				if (len < 0 || recvTimes > SOCKET_REWRITE_TIMES) {
					WnsLog.e(TAG, "handleRead read package length = " + len);
					ipInfo.setRetCmd(HSCode_ReadError);
					return false;
				}

				recvTimes++;
				datalenth += len;
			} while (datalenth < tcplen);

			// Measured from the first header read to the end of the body.
			ipInfo.latencyInfo.downstram = System.currentTimeMillis() - start;
			ipInfo.setRetCmd(HSCode_TCP_SUCC);
			return true;
		} catch (UnknownHostException e) {
			ipInfo.setRetCmd(HSCode_UrlError);
			
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (SocketTimeoutException e) {
			ipInfo.setRetCmd(HSCode_ConnTimeout);
			
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);

			return false;
		} catch (SocketException e) {
			handleError(ipInfo, mStatus);

			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (IOException e) {
			handleError(ipInfo, mStatus);

			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);

			return false;
		} catch (Exception e) {
			ipInfo.setRetCmd(HSCode_UNKNOWN);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);

			return false;
		} catch (OutOfMemoryError oom) {
			ipInfo.setRetCmd(HSCode_ReadError);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, oom);
			return false;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				WnsLog.e(TAG, "close socket fail", e);
			}
		}
	}

	/**
	 * Maps the last stage reached to a code, for example an IOException during WRITE gives
	 * HSCode_WriteError.
	 */
	private void handleError(WnsReportTestIpInfo ipInfo, TestState mStatus) {
		switch (mStatus) {
		case CONNECT:
			ipInfo.setRetCmd(HSCode_ConnTimeout);
			break;
		case WRITE:
			ipInfo.setRetCmd(HSCode_WriteError);
			break;
		case READ:
			ipInfo.setRetCmd(HSCode_ReadError);
			break;
		default:
			ipInfo.setRetCmd(HSCode_UNKNOWN);
			break;

		}
	}

	/**
	 * Decodes the bytes with the default charset and compares the first four characters,
	 * upper-cased, with HTTP; the TCP probe rejects such replies and handleRead requires them.
	 */
	boolean isHttpHead(byte[] data) {
		if (data == null) {
			return false;
		}

		String httpHead = new String(data);
		if (TextUtils.isEmpty(httpHead)) {
			return false;
		}

		httpHead = httpHead.substring(0, 4).toUpperCase();
		if (httpHead.charAt(0) == 'H' && httpHead.charAt(1) == 'T'
				&& httpHead.charAt(2) == 'T' && httpHead.charAt(3) == 'P') {
			return true;
		}

		return false;
	}

	/**
	 * Wraps the ping in an HTTP POST, either sent straight to the target or sent to the proxy, and
	 * treats the reply as valid only if handleRead returns a positive count.
	 */
	private boolean testServerForHttp(WnsReportTestIpInfo ipInfo,
			byte[] sendData, ProxyInfo proxyInfo) {
		TestState mStatus = TestState.UNKNOW;
		Socket socket = new Socket();
		try {
			long start = System.currentTimeMillis();

			String toHostIp = "";
			// In proxy mode the target address is resolved only to fill the request headers; the
			// socket connects to the proxy host and port, and that port is not masked.
			if (proxyInfo != null) {
				WnsLog.i(TAG, "SendData open socket(HTTP) : mProxyIP = "
						+ proxyInfo.mIP + " Domain = " + ipInfo.domain
						+ " mProxyPort =" + proxyInfo.mPort);

				if (ipInfo.ip != 0) {
					toHostIp = InetAddress.getByAddress(Convert.intToBytes(ipInfo.ip)).getHostAddress();
				} else {
					toHostIp = InetAddress.getByName(ipInfo.domain).getHostAddress();
				}

				mStatus = TestState.CONNECT;
				socket.connect(new InetSocketAddress(InetAddress
						.getByName(proxyInfo.mIP), proxyInfo.mPort),
						(int) testSpeedConnTime);
			} else {
				String Ip = Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip));
				WnsLog.i(TAG, "SendData open socket(HTTP) : mServerIP = " + Ip
						+ " Domain = " + ipInfo.domain + " mServerPort ="
						+ ipInfo.port);

				InetAddress toAddr;
				if (ipInfo.ip != 0) {
					if (isIpFormat(Ip)) {
						toAddr = InetAddress.getByAddress(Convert
								.intToBytes(ipInfo.ip));

						toHostIp = toAddr.getHostAddress();
					} else {
						return false;
					}
				} else {
					toAddr = InetAddress.getByName(ipInfo.domain);

					toHostIp = toAddr.getHostAddress();
				}

				mStatus = TestState.CONNECT;
				socket.connect(new InetSocketAddress(toAddr, ipInfo.port & 0xFFFF),
						(int) testSpeedConnTime);
			}

			// As in the TCP probe, this time includes resolving the target.
			ipInfo.latencyInfo.conect = System.currentTimeMillis() - start;

			socket.setSoTimeout((int) testSpeedReqTimeOut);
			socket.setSendBufferSize(SOCKET_SEND_BUFFER);
			socket.setReceiveBufferSize(SOCKET_RECV_BUFFER);

			OutputStream ostream = socket.getOutputStream();
			InputStream istream = socket.getInputStream();

			// allocate sized the buffer to exactly header plus payload, so the backing array holds
			// the complete request.
			byte[] sendDataHttp = httpPack(sendData, toHostIp, ipInfo.port & 0xFFFF,
					proxyInfo).array();

			mStatus = TestState.WRITE;
			start = System.currentTimeMillis();
			ostream.write(sendDataHttp, 0, sendDataHttp.length);
			ostream.flush();
			ipInfo.latencyInfo.upstream = System.currentTimeMillis() - start;

			// send succ and recv reponses
			mStatus = TestState.READ;
			// handleRead has already set the failure code when it returns 0.
			if (handleRead(istream, ipInfo) <= 0) {
				return false;
			}

			WnsLog.i(TAG, "SendData close socket (HTTP)");
			ipInfo.setRetCmd(HSCode_HTTP_SUCC);
			return true;
		} catch (UnknownHostException e) {
			ipInfo.setRetCmd((short) HSCode_UrlError);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (SocketTimeoutException e) {
			ipInfo.setRetCmd(HSCode_ConnTimeout);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (SocketException e) {
			handleError(ipInfo, mStatus);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (IOException e) {
			handleError(ipInfo, mStatus);

			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (Exception e) {
			ipInfo.setRetCmd(HSCode_UNKNOWN);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, e);
			return false;
		} catch (OutOfMemoryError oom) {
			ipInfo.setRetCmd(HSCode_ReadError);
			WnsLog.e(TAG,
					"IP:" + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip))
							+ " port = " + ipInfo.port, oom);
			return false;
		} finally {
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				WnsLog.e(TAG, "close socket fail", e);
			}
		}
	}

	/**
	 * Below API level 11 this uses the platform default proxy; otherwise it reads the JVM
	 * property, which can be null when no proxy is set.
	 */
	public String getProxyIp() {
		if (android.os.Build.VERSION.SDK_INT < HONEYCOMB) {
			return android.net.Proxy.getDefaultHost();
		} else {
			return System.getProperty("http.proxyHost");
		}
	}

	/**
	 * Returns -1 when the property is missing or not numeric, because Integer.parseInt throws
	 * NumberFormatException on null.
	 */
	public int getProxyPort() {
		if (android.os.Build.VERSION.SDK_INT < HONEYCOMB) {
			return android.net.Proxy.getDefaultPort();
		} else {
			try {
				return Integer.parseInt(System.getProperty("http.proxyPort"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * A proxy is used only on WAP networks; everywhere else this returns null and the caller
	 * connects directly.
	 */
	private ProxyInfo getProxyInfo() {
		if (NetworkDash.isWap()) {
			return new ProxyInfo(getProxyIp(), getProxyPort());
		} else {
			return null;
		}
	}

	private byte[] buildPingPackage() {
		return sPingPackage;
	}

	/**
	 * The header text is built with bare CRLF separators. Direct mode puts the target in Host;
	 * proxy mode puts the proxy IP in Host and the target as address:port in x-online-host.
	 * Content-Length is the payload length, 32 for the ping, and the header is encoded with the
	 * default charset.
	 */
	private ByteBuffer httpPack(byte[] pkg, String address, int port,
			ProxyInfo proxyInfo) {
		String type = "POST ";
		String url = "/upload";
		String ver = " HTTP/1.1";
		String crlf = "\r\n";

		String sendDataHttpString = "";
		WnsLog.d(TAG, "httpPack address = " + address);
		StringBuilder tmpString = new StringBuilder();
		tmpString.append(type).append(url).append(ver).append(crlf);
		tmpString.append("User-Agent: Mozilla/4.0").append(crlf);
		tmpString.append("Connection:keep-alive").append(crlf);
		tmpString.append("Host:");
		if (proxyInfo != null) {
			tmpString.append(proxyInfo.mIP).append(crlf);
			tmpString.append("x-online-host:").append(address).append(":")
					.append(port);
		} else {
			tmpString.append(address);
		}

		tmpString.append(crlf);
		tmpString.append("Content-Length:").append(pkg.length);
		tmpString.append(crlf);
		tmpString.append(crlf);

		sendDataHttpString = tmpString.toString();
		byte[] sendDataHttpArray = sendDataHttpString.getBytes();
		ByteBuffer sendBuffer = ByteBuffer.allocate((sendDataHttpArray.length)
				+ pkg.length);
		sendBuffer.put(sendDataHttpArray);
		sendBuffer.put(pkg);

		// Resets the position to 0 with limit at the full length; array() returns the whole
		// backing array either way.
		sendBuffer.flip();

		return sendBuffer;
	}

	/**
	 * Returns the number of bytes read into its 224-byte buffer on success, or 0 after setting a
	 * failure code; it checks the status line, finds Content-Length, locates the marker and
	 * compares the two lengths.
	 */
	private int handleRead(InputStream istream, WnsReportTestIpInfo ipInfo)
			throws IOException {
		int totalLen = 0;
		int len = 0;
		int result = 0;
		int contentLength = 0;
		int thead;
		int datalen;
		int head_length = HTTP_PACKAGE_HEADER_LENGTH
				+ TCP_PACKAGE_HEADER_LENGTH;
		byte[] recvData = new byte[head_length];
		long start = System.currentTimeMillis();

		// get data package header
		do {
			// Asks only for the missing part of the first 8 bytes, so short reads are retried
			// until 8 bytes are in.
			len = istream.read(recvData, totalLen, TCP_PACKAGE_HEADER_LENGTH
					- totalLen);
			totalLen += len;

			ipInfo.latencyInfo.accepy = System.currentTimeMillis() - start;

			if (len < 0) {
				WnsLog.w(TAG, "handleRead read package length = " + len);
				ipInfo.setRetCmd(HSCode_ReadError);
				return result;
			}
		} while (totalLen < TCP_PACKAGE_HEADER_LENGTH);

		if (!isHttpHead(recvData)) {
			WnsLog.w(TAG, "no http header");
			ipInfo.setRetCmd(HSCode_NotHttp);
			return result;
		}

		// Always true after the first loop, which leaves 8 bytes; later reads may fill up to 224
		// bytes but stop once 216 are in.
		if (totalLen < HTTP_PACKAGE_HEADER_LENGTH) {
			do {
				len = istream.read(recvData, totalLen, head_length - totalLen);
				totalLen += len;
				if (len < 0) {
					WnsLog.w(TAG, "handleRead read package length = " + len);

					ipInfo.setRetCmd(HSCode_ReadError);
					return result;
				}
			} while (totalLen < HTTP_PACKAGE_HEADER_LENGTH);
		}

		// findFormByte compares case-insensitively, so a lower-case content-length: also matches.
		byte[] sesrch = new byte["Content-Length:".length()];
		copy(sesrch, 0, "Content-Length:".getBytes(), 0,
				"Content-Length:".length());
		// pos points just past the colon.
		int pos = findFormByte(recvData, sesrch);
		if (pos < 0) {
			ipInfo.setRetCmd(HSCode_ErrContentLen);
			// The buffer is 224 bytes, so the 512 cap never cuts this log.
			WnsLog.i(
					TAG,
					"HTTP CONTENT : "
							+ Convert.bytesToASCIIString(recvData, recvData.length > 512 ? 512
									: recvData.length));

			return result;
		}

		// A value that is not a number throws NumberFormatException, which testServerForHttp turns
		// into HSCode_UNKNOWN.
		contentLength = readContentLength(recvData, pos);
		// extract the wns head information
		thead = findFormByte(recvData, new byte[] { 119, 110, 115, 0 })
				- WNS_HEAD_LENGTH;
		// findFormByte returns the index after the four-byte marker, so subtracting 4 gives the
		// marker start: a marker at bytes 200 to 203 returns 204, so thead is 200. Not found gives
		// -1 - 4 = -5 and is rejected.
		if (thead < 0 || head_length < thead) {
			ipInfo.setRetCmd(HSCode_ErrContentLen);
			return result;
		}

		// The packet length declared in the binary header must equal the HTTP Content-Length; 40
		// and 40 pass, while a length readHead rejected comes back as 0 and fails unless
		// Content-Length is also 0.
		datalen = readHead(recvData, thead);
		if (contentLength != datalen) {
			ipInfo.setRetCmd(HSCode_ErrContentLen);
			return result;
		}

		// get IP
		if (recvData.length >= thead + (WNS_HEAD_TO_UIN_LENGTH + 4)) {
			// Read only when the buffer holds the header up to the client IP field, that is thead
			// + 22 bytes.
			ipInfo.clientip = Convert.bytesToInt(recvData, thead
					+ WNS_HEAD_TO_UIN_LENGTH);
		}

		ipInfo.latencyInfo.downstram = System.currentTimeMillis() - start;
		// The result counts the bytes read in, at least 216 here, not the body length.
		result = totalLen;
		return result;
	}

	// position just after the first match of sesrch in recvData, or -1
	private int findFormByte(byte[] recvData, byte[] sesrch) {

		// A brute-force scan: i is the last index of each candidate window. With a 3-byte pattern
		// matching bytes 5 to 7, the match is seen at i = 7 and 8 is returned.
		int state = 1;
		int sesrch_len = sesrch.length - 1;
		WnsLog.d(TAG, "findFormByte recvData");

		for (int i = sesrch_len; i < recvData.length; i++) {
			state = 1;
			for (int j = 0, len = sesrch.length; j < len; j++) {
				if (!isEqualByte(recvData[i - len + j + 1], sesrch[j])) {
					state = 0;
				}
			}

			if (state == 1)
				return i + 1;
		}
		return -1;
	}

	// compares two bytes, treating letters differing only in case as equal
	boolean isEqualByte(byte b1, byte b2) {
		// Letters that differ by 32 match, for example 'C' (67) and 'c' (99); the letter test is
		// applied to b1.
		if (b1 == b2
				|| ((Character.isLetter((char) b1))
						&& (Character.isLetter((char) b1)) && (Math.abs(b1 - b2) == 32))) {
			return true;
		}

		return false;
	}

	/**
	 * Collects bytes from the given index up to the first carriage return (13), skipping spaces
	 * (32); for " 40\r" it parses 40.
	 */
	public int readContentLength(byte[] bytes, int from) {
		StringBuilder contentLength = new StringBuilder();
		int i = 0;
		while (13 != bytes[from + i]) {
			if (32 != bytes[from + i])
				contentLength.append((char) bytes[from + i]);

			i++;
		}
		return Integer.valueOf(contentLength.toString());
	}

	private void copy(byte[] to, int tostart, byte[] from, int fromstart,
			int len) {
		for (int i = 0; i < len; i++) {
			to[tostart++] = from[fromstart + i];
		}
	}

	/**
	 * Returns the packet length stored at from + WNS_HEAD_LENGTH when it is positive and within
	 * maxPacketSize, otherwise 0. With the default 2 MiB limit, a declared 3 MiB gives 0.
	 */
	public int readHead(byte[] recvData, int from) {
		WnsLog.d(TAG, "readHead recvData");
		if (recvData.length >= TCP_PACKAGE_HEADER_LENGTH
				+ HTTP_PACKAGE_HEADER_LENGTH) {
			int len = Convert.bytesToInt(recvData, from + WNS_HEAD_LENGTH);
			if (len == 0) {
				return 0;
			}
			if (len <= maxPacketSize) {
				return len;
			}
		}

		return 0;
	}

	// ///////////////////////////////////////////////////
	//
	// 测速结果落地
	//
	boolean isTimeExpired() {
		// After a success the next test waits ReportTraceSucInterval (24 h by default); after a
		// failure it may run once ReportTraceFailInterval (1 h by default) has passed. Math.abs
		// makes a stored time in the future count by its distance too.
		long ReportTraceSucInterval = ONE_DAY;
		long ReportTraceFailInterval = ONE_HOUR;

		Settings setting = ConfigManager.getInstance().getSetting();
		if (setting != null) {

			ReportTraceSucInterval = setting.getLong("TraceSucReportInterval");
			ReportTraceSucInterval = ReportTraceSucInterval > 0 ? ReportTraceSucInterval
					: ONE_DAY;

			ReportTraceFailInterval = setting.getLong("TraceFailReportInterval");
			ReportTraceFailInterval = ReportTraceFailInterval > 0 ? ReportTraceFailInterval
					: ONE_HOUR;
		}

		long diffTimeMillis = Math.abs(System.currentTimeMillis()
				- theOldDate);
		
		if (diffTimeMillis > ReportTraceSucInterval) {
			WnsLog.i(TAG, "IP test [time expired]");
			return true;
		} else {
			WnsLog.i(TAG, "IP test [NO expired]");

			if(!theTestResult) {
				return (Math.abs(System.currentTimeMillis() - theOldDate) > ReportTraceFailInterval);
			}
			
			return false;
		}

	}

	/**
	 * In-memory copies of the stored state; only a success is written back, so after a restart the
	 * last stored success decides.
	 */
	private boolean theTestResult = true;
	private long theOldDate = 0;

	/**
	 * A Done state stores the current time and success in preferences. Any other state is kept
	 * only in memory as a failure, letting start retry after the failure interval.
	 */
	public void updateSpeedTestState(TaskState state) {
		if (state == TaskState.Done) {
			SharedPreferences.Editor editer = Global.getContext()
					.getSharedPreferences(speedTest, 0).edit();
			theTestResult = true;
			theOldDate = System.currentTimeMillis();
			editer.putLong(speedTestDate, theOldDate);
			editer.putBoolean(speedTestResult, theTestResult);
			editer.commit();

			mState = TaskState.Done;
			WnsLog.i(TAG, "IP test success");
		} else {
			mState = state;
			theTestResult = false;
			theOldDate = System.currentTimeMillis();
			WnsLog.i(TAG, "IP test fail");
		}
	}

	// ///////////////////////////////////////////////////
	//
	// 获取信号
	//

	private int currentASU = 0;
	private TelephonyManager mTelephonyMgr = null;

	private int HONEYCOMB = 11; // value of Build.VERSION_CODES.HONEYCOMB

	/**
	 * currentASU stays 0 until the first callback arrives.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@SuppressLint("NewApi")
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			currentASU = signalStrength.getGsmSignalStrength();

			super.onSignalStrengthsChanged(signalStrength);
		}
	};

	/**
	 * Produces either the Wi-Fi description or a mobile string such as "[ MOBILE SIGNAL = 14]".
	 */
	String getSignalInfo() {
		String mSignal = "";
		if (NetworkDash.isWifi()) {
			mSignal = getWifiInfo();
		} else {
			mSignal = "[ MOBILE SIGNAL = " + currentASU + "]";
		}

		return mSignal;
	}

	/**
	 * Formats the signal level (0 to 4 from five buckets), the SSID and the link speed, for
	 * example "[3, MyNet, 72 Mbps]"; when Wi-Fi info is unavailable it returns "[-]".
	 */
	public String getWifiInfo() {
		String wifiInfo = "[-]";

		WifiManager wm = (WifiManager) Global.getContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (null == wm) {
			return "[-]";
		}

		WifiInfo wi = wm.getConnectionInfo();
		if (null == wi) {
			return "[-]";
		}

		String wifiSSID = wi.getSSID();

		int level = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
		String Level = String.valueOf(level);

		String speed = String.valueOf(wi.getLinkSpeed()) + " Mbps";
		StringBuffer buffer = new StringBuffer();
		buffer.append('[').append(Level).append(", ").append(wifiSSID)
				.append(", ").append(speed).append(']');

		wifiInfo = buffer.toString();

		return wifiInfo;
	}

	public boolean isIpFormat(String ip) {
		String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
		return ip.matches(regex);
	}

	/**
	 * Upper-casing first means lower-case letters also pass; the fourth character must be the zero
	 * character.
	 */
	boolean isWNSHead(byte[] data) {
		if (data == null) {
			return false;
		}

		String httpHead = new String(data);
		httpHead = httpHead.substring(0, 4).toUpperCase();
		if (data != null && (httpHead.charAt(0) == 'W')
				&& (httpHead.charAt(1) == 'N') && (httpHead.charAt(2) == 'S')
				&& (httpHead.charAt(3) == 0)) {
			return true;
		}

		return false;
	}

}
