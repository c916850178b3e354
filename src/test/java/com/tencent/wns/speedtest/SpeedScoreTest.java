package com.tencent.wns.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.config.Operator;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedTestIpInfo;
import com.tencent.wns.session.RecentlyServerData;
import com.tencent.wns.session.RecentlyServerDataBase;
import com.tencent.wns.session.ServerProfile;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SpeedTest, started when a session opens, fetches the test-IP list from the access
 * server, probes each address (TCP, then HTTP) and reports the results; ScoreTest times the access
 * servers and keeps the fastest for the network, which the next session open uses. The addresses
 * are the access-server replacement's own port and loopback ports relayed to it, all above 32767
 * (the lists carry ports as signed shorts; several loopback IPs, as ScoreTest tells servers apart by IP).
 */
public class SpeedScoreTest extends AccessServerTestBase {

	private static final long UIN = 30016L;

	private final List<Relay> relays = new ArrayList<Relay>();

	@After
	public void tearDown() {
		SessionManager.Instance().setCustomServer(null);
		for (Relay relay : relays) {
			relay.close();
		}
	}

	@Test
	public void speedTestProbesTheServersListAndReportsEachResult() throws Exception {
		int first = server.getPort();
		Relay second = relay("127.0.0.2", 0);
		second.http = true; // a gateway that speaks HTTP only
		int unreachable = freeHighPort("127.0.0.1");
		List<WnsSpeedTestIpInfo> list = new ArrayList<WnsSpeedTestIpInfo>();
		list.add(new WnsSpeedTestIpInfo(ipOf("127.0.0.1"), (short) first, ""));
		list.add(new WnsSpeedTestIpInfo(ipOf("127.0.0.2"), (short) second.port(), ""));
		list.add(new WnsSpeedTestIpInfo(ipOf("127.0.0.1"), (short) unreachable, ""));
		server.setTestIpList(list);

		// Due whatever an earlier session of this process did: repeat intervals of 1 ms.
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("TraceSucReportInterval", 1L);
		settings.put("TraceFailReportInterval", 1L);
		server.setConfig("WNSSettting", settings);
		SessionManager.Instance().updateSetting(UIN);
		for (int i = 0; i < 200 && ConfigManager.getInstance().getSetting().getLong("TraceSucReportInterval") != 1; i++) {
			Thread.sleep(50);
		}

		// The opened session starts the speed test (SpeedTest.start on the main looper).

		List<WnsReportTestIpInfo> reports = server.getSpeedReports();
		for (int i = 0; i < 200 && reports.size() < 3; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(3, reports.size());
		Map<Integer, WnsReportTestIpInfo> byPort = new HashMap<Integer, WnsReportTestIpInfo>();
		for (WnsReportTestIpInfo report : reports) {
			assertEquals(ConnectivityManager.TYPE_MOBILE, report.apn);
			byPort.put(report.port & 0xFFFF, report);
		}
		assertEquals(1, byPort.get(first).retCmd); // TCP probe answered by a WNS packet
		assertEquals(ipOf("127.0.0.1"), byPort.get(first).clientip); // as the server saw the client
		assertEquals(ipOf("127.0.0.2"), byPort.get(second.port()).ip);
		assertEquals(2, byPort.get(second.port()).retCmd); // the HTTP probe after the TCP one
		assertEquals(2, second.accepted.get());
		assertEquals(ipOf("127.0.0.1"), byPort.get(second.port()).clientip);
		assertEquals(-1003, byPort.get(unreachable).retCmd); // nothing listens there

		// Once reported, the test is done for the day: the date is kept for the next process.
		long date = 0;
		for (int i = 0; i < 100 && date == 0; i++) {
			Thread.sleep(50);
			date = Global.getContext().getSharedPreferences("speed_test", 0).getLong("speed_test_date", 0);
		}
		assertTrue(date > 0);
	}

	@Test
	public void scoreTestKeepsTheFastestServerForTheNetworkAndTheNextOpenUsesIt() throws Exception {
		Relay fast = relay("127.0.0.1", 0);
		Relay slow = relay("127.0.0.2", 400);
		int unreachable = freeHighPort("127.0.0.1");
		Map<String, Object> servers = new HashMap<String, Object>();
		servers.put("CMCC", "127.0.0.1:" + fast.port());
		servers.put("Unicom", "127.0.0.1:" + unreachable);
		server.setConfig("WNSServerList", servers);
		SessionManager.Instance().updateSetting(UIN);
		IpInfo fastInfo = new IpInfo("127.0.0.1", fast.port(), Operator.CMCC.operatorCode());
		for (int i = 0; i < 200 && !ConfigManager.getInstance().getIpInfoManager().getOptimumIPList().contains(fastInfo); i++) {
			Thread.sleep(50);
		}

		// The session leaves the debug server; on this APN (and another) the recent server is the slow one.
		SessionManager.Instance().setCustomServer(null);
		ConnectivityManager cm = (ConnectivityManager) Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm.getActiveNetworkInfo()).setExtraInfo("cmnet");
		String key = NetworkDash.getApnName();
		assertEquals("cmnet", key);
		RecentlyServerData recent = new RecentlyServerData();
		recent.setRecentlyTcpServerProfile(new ServerProfile("127.0.0.2", slow.port(), ServerProfile.TYPE_TCP));
		RecentlyServerDataBase.getInstance().setData(key, recent);
		RecentlyServerDataBase.getInstance().setData("3gnet", recent);
		AccessCollector.getInstance().setServiceSide(true);

		new ScoreTest().start(UIN);

		String report = null;
		for (int i = 0; i < 200 && report == null; i++) {
			Thread.sleep(50);
			for (String r : server.getReports()) {
				if (r.contains("wns.internal.iptest")) {
					report = r;
				}
			}
		}
		assertNotNull("score test reported", report);
		assertTrue(report, report.contains("code=571")); // the fastest server replaced the recent one
		ServerProfile kept = RecentlyServerDataBase.getInstance().getData(key).getRecentlyTcpServerProfile();
		assertEquals("127.0.0.1", kept.getServerIP());
		assertEquals(fast.port(), kept.getServerPort());
		assertEquals(slow.port(), RecentlyServerDataBase.getInstance().getData("3gnet").getRecentlyTcpServerProfile().getServerPort());

		// The report went over a session opened to the kept server: probe + session on the fast one.
		assertTrue(SessionManager.Instance().isOpened());
		assertEquals(2, fast.accepted.get());
		assertEquals(1, slow.accepted.get());
	}

	private static int ipOf(String ip) {
		return Convert.bytesToInt(Convert.strToIPv4(ip));
	}

	private Relay relay(String host, long delayMs) throws IOException {
		Relay relay = new Relay(bindHighPort(host), server.getPort(), delayMs);
		relays.add(relay);
		return relay;
	}

	private static int freeHighPort(String host) throws IOException {
		ServerSocket s = bindHighPort(host);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static ServerSocket bindHighPort(String host) throws IOException {
		Random random = new Random();
		for (int i = 0; i < 100; i++) {
			try {
				return new ServerSocket(32768 + random.nextInt(32000), 50, InetAddress.getByName(host));
			} catch (BindException e) {
				// taken, try another
			}
		}
		throw new IOException("no free port on " + host);
	}

	/**
	 * A loopback port that passes each connection on to the access server, its replies held back by
	 * delayMs; or, with http set, an HTTP gateway to it.
	 */
	private static final class Relay implements Runnable {
		final ServerSocket socket;
		final int target;
		final long delayMs;
		final AtomicInteger accepted = new AtomicInteger();
		volatile boolean http;

		Relay(ServerSocket socket, int target, long delayMs) {
			this.socket = socket;
			this.target = target;
			this.delayMs = delayMs;
			Thread t = new Thread(this, "Relay " + socket.getLocalPort());
			t.setDaemon(true);
			t.start();
		}

		int port() {
			return socket.getLocalPort();
		}

		@Override
		public void run() {
			while (!socket.isClosed()) {
				try {
					final Socket client = socket.accept();
					accepted.incrementAndGet();
					if (http) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								serveHttp(client);
							}
						}, "Relay http").start();
						continue;
					}
					Socket upstream = new Socket("127.0.0.1", target);
					pipe(client, upstream, 0);
					pipe(upstream, client, delayMs);
				} catch (IOException e) {
					// closed
				}
			}
		}

		/** An HTTP POST's body goes to the access server and its reply packet comes back as the HTTP body. */
		private void serveHttp(Socket client) {
			try {
				DataInputStream in = new DataInputStream(client.getInputStream());
				OutputStream out = client.getOutputStream();
				StringBuilder head = new StringBuilder();
				while (head.indexOf("\r\n\r\n") < 0 && (head.length() != 5 || head.toString().equals("POST "))) {
					head.append((char) in.readUnsignedByte());
				}
				Matcher length = Pattern.compile("Content-Length:\\s*(\\d+)").matcher(head);
				if (!length.find()) {
					out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
					return;
				}
				byte[] body = new byte[Integer.parseInt(length.group(1))];
				in.readFully(body);
				Socket upstream = new Socket("127.0.0.1", target);
				upstream.getOutputStream().write(body);
				DataInputStream reply = new DataInputStream(upstream.getInputStream());
				byte[] packet = new byte[8];
				reply.readFully(packet);
				packet = Arrays.copyOf(packet, ByteBuffer.wrap(packet).getInt(4));
				reply.readFully(packet, 8, packet.length - 8);
				upstream.close();
				out.write(("HTTP/1.1 200 OK\r\nServer: wns-http-gateway\r\nDate: Mon, 14 Dec 2026 12:00:00 GMT\r\n"
						+ "Content-Type: application/octet-stream\r\nCache-Control: no-cache\r\nConnection: close\r\n"
						+ "Content-Length: " + packet.length + "\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(packet);
				out.flush();
			} catch (IOException e) {
				// client gone
			} finally {
				try {
					client.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		private static void pipe(final Socket from, final Socket to, final long delayMs) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buf = new byte[8192];
					try {
						InputStream in = from.getInputStream();
						OutputStream out = to.getOutputStream();
						int n;
						while ((n = in.read(buf)) > 0) {
							Thread.sleep(delayMs);
							out.write(buf, 0, n);
							out.flush();
						}
					} catch (Exception e) {
						// either side gone
					}
					try {
						from.close();
						to.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}, "Relay pipe");
			t.setDaemon(true);
			t.start();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
