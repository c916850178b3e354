/*
 * Rebuilds the servants of a killed WNS process: accounts are first signed in at the test server,
 * the client info and event messenger are handed to WnsBinder, and the saved servant list is
 * written to Option before WnsMain is created, so its startup restores servants from that list.
 * Each restored account must reach push registration, a heartbeat and a B2 ticket before the test
 * drives the per-servant operations. The business handler answers "cmd/uid/data", which transfer
 * checks. Waits are bounded polls because the work runs on other threads; tearDown logs out
 * through WnsBinder and quits the event thread.
 */
package com.tencent.wns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.calrovel.live.server.wns.BusinessHandler;
import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.auth.WeChatOAuthHelper;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The servants of a WNS process that was killed come back from what it saved (two QQ accounts,
 * one WeChat account, and a line of an unknown login type that gives no servant), get their B2
 * tickets, register for push and heartbeat; then each transfers, re-registers, renews its token,
 * fetches the config, goes offline or logs out at the access server.
 */
public class BizServantTest extends AccessServerTestBase {

	private HandlerThread events;

	@After
	public void tearDown() throws Exception {
		WnsBinder.Instance.logout(new RemoteData.LogoutArgs(-1L, null, false, true), null);
		if (events != null) {
			events.quit();
		}
	}

	@Test
	public void recoveredServantsDoTheirAccountsWork() throws Exception {
		// The reply joins command, uid and data, so "hi" sent as echo for 20001 comes back as
		// "echo/20001/hi".
		server.setBusinessHandler(new BusinessHandler() {
			@Override
			public byte[] handle(String cmd, long uid, byte[] data) {
				return (cmd + "/" + uid + "/" + new String(data)).getBytes();
			}
		});
		long qq1 = 20001L;
		long qq2 = 20002L;
		signInQQ(qq1);
		signInQQ(qq2);
		// The server must know the OAuth code before signInWeChat exchanges it.
		server.signIn().registerOAuth(0, "wx-code-9", "wx-open-9");
		RemoteData.OAuthResult weChat = signInWeChat("wx-code-9");
		long wx = weChat.getUin();

		// The client the WNS process serves, with its event messenger.
		final List<String> sentEvents = new CopyOnWriteArrayList<String>();
		events = new HandlerThread("test.events");
		events.start();
		Messenger messenger = new Messenger(new Handler(events.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each event is recorded as "what/extra", for example "13/20001".
				sentEvents.add(msg.what + "/" + msg.getData().get("event.extra"));
			}
		});
		Client client = new Client();
		client.setAppId(1000001);
		client.setQUA("V1_AND_TEST_1.0");
		client.setBusiness(Const.BusinessType.SIMPLE);
		Bundle info = new Bundle();
		info.putParcelable("ipc.client.info", client);
		info.putParcelable("ipc.client.notifier", messenger);
		// Set before WnsMain is created, so events of the restored servants go to this messenger.
		WnsBinder.Instance.setClientInfo(info);

		// What the killed process saved; the last line names a login type no servant has.
		Option.putString(WnsBinder.KEY_SERVANTS, qq1 + ";false;true;0;;;0\n" + qq2 + ";false;true;0;;;0\n"
				+ weChat.getUid() + ";false;true;0;;;1\n20003;false;true;0;;;5").commit();
		// Each saved line ends in a login type: 0 gives a WnsBizServant, 1 an OAuthBizServant, and
		// 5 no servant, so four lines leave three servants.
		Robolectric.buildService(WnsMain.class).create();

		assertEquals(3, WnsBinder.Instance.getBizServants().size());
		AbstractBizServant servant1 = WnsBinder.Instance.getBizServant(qq1);
		AbstractBizServant servant2 = WnsBinder.Instance.getBizServant(qq2);
		AbstractBizServant wxServant = WnsBinder.Instance.getBizServant(wx);
		assertTrue(servant1 instanceof WnsBizServant);
		assertTrue(wxServant instanceof OAuthBizServant);
		// The OAuth servant was saved under its uid but is looked up by the uin from the OAuth
		// result.
		for (long uin : new long[] { qq1, qq2, wx }) {
			// registered for push, then one heartbeat
			for (int i = 0; i < 200 && server.getHeartbeatScenes(uin).isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertTrue("push registered " + uin, server.isPushRegistered(uin));
			assertFalse("heartbeat " + uin, server.getHeartbeatScenes(uin).isEmpty());
			assertTrue("B2 of " + uin, TicketDB.checkB2Ticket(String.valueOf(uin), uin));
			// Each servant's transfer is answered with its own uin in the echo.
			assertEquals("echo/" + uin + "/hi", transfer(WnsBinder.Instance.getBizServant(uin), uin, "hi"));
		}
		// Event 13 (B2 login done) with the uin, for each QQ account.
		assertTrue(sentEvents.toString(), sentEvents.contains("13/" + qq1) && sentEvents.contains("13/" + qq2));

		// Registered again, in scene 1, and heartbeats once more on the success.
		int beats = server.getHeartbeatScenes(qq1).size();
		servant1.registerPush(true, (short) 1);
		for (int i = 0; i < 100 && server.getHeartbeatScenes(qq1).size() == beats; i++) {
			Thread.sleep(50);
		}
		// The server's stored registration now carries scene 1.
		assertEquals(1, server.getPushRegistration(qq1).scene);
		assertTrue(servant1.heartbeat((byte) 5));
		for (int i = 0; i < 100 && !server.getHeartbeatScenes(qq1).contains((byte) 5); i++) {
			Thread.sleep(50);
		}
		assertTrue(server.getHeartbeatScenes(qq1).contains((byte) 5));

		// The access token is read under the open id before and after the forced check; the poll
		// ends once it differs.
		String oldToken = AuthManager.getInstance().getAccessToken("wx-open-9").token;
		wxServant.checkTokenExpiredAndUpdate(wx, true);
		for (int i = 0; i < 100 && oldToken.equals(AuthManager.getInstance().getAccessToken("wx-open-9").token); i++) {
			Thread.sleep(50);
		}
		assertFalse("access token renewed", oldToken.equals(AuthManager.getInstance().getAccessToken("wx-open-9").token));

		// updateConfig fetches the new section, and its HeartbeatInterval of 240000 ms reaches
		// WnsAlarm.
		server.setConfig("WNSSettting", Collections.<String, Object>singletonMap("HeartbeatInterval", 240000L));
		servant2.updateConfig();
		for (int i = 0; i < 100 && WnsAlarm.getInterval() != 240000L; i++) {
			Thread.sleep(50);
		}
		assertEquals(240000L, WnsAlarm.getInterval());

		// offline drops the push registration of qq2 alone; qq1 stays registered.
		servant2.offline();
		for (int i = 0; i < 100 && server.isPushRegistered(qq2); i++) {
			Thread.sleep(50);
		}
		assertFalse(server.isPushRegistered(qq2));
		assertTrue(server.isPushRegistered(qq1));

		servant1.logout(true);
		// Checked without a wait, so logout(true) has already reached the server when it returns.
		assertFalse(server.isPushRegistered(qq1));
		// The server has forgotten the B2 ticket qq1 still holds.
		assertEquals(1903, sendUnderB2(qq1));
		// qq2 only went offline, so its B2 ticket is still accepted and gives code 0.
		assertEquals(0, sendUnderB2(qq2));
	}

	private static RemoteData.OAuthResult signInWeChat(String code) throws Exception {
		RemoteData.AuthArgs args = new RemoteData.AuthArgs();
		args.setCode(code);
		// Login type 1 matches the type of the OAuth account's saved line.
		args.setLoginType(1);
		RemoteData.OAuthResult result = auth(WeChatOAuthHelper.getInstance(), args);
		assertEquals(0, result.getResultCode());
		return result;
	}

	private static String transfer(AbstractBizServant servant, long uin, String data) throws Exception {
		RemoteData.TransferArgs args = new RemoteData.TransferArgs();
		args.setAccountUin(uin);
		args.setCommand("echo");
		args.setBusiData(data.getBytes());
		args.setTimeout(10000);
		// The callback stores into a one-element array; the latch allows 20 s, twice the request
		// timeout of 10 s.
		final Bundle[] answer = new Bundle[1];
		final CountDownLatch done = new CountDownLatch(1);
		servant.transfer(args, new IRemoteCallback.Stub() {
			@Override
			public void onRemoteCallback(Bundle result) {
				answer[0] = result;
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		RemoteData.TransferResult result = new RemoteData.TransferResult(answer[0]);
		// On a non-zero WNS code, the business message is shown as the failure text.
		assertEquals(result.getBizMsg(), 0, result.getWnsCode());
		return new String(result.getBizBuffer());
	}

	/** The WNS code of a request sent under the account's local B2 ticket. */
	private static int sendUnderB2(long uin) throws Exception {
		final AtomicInteger code = new AtomicInteger(-1);
		final CountDownLatch done = new CountDownLatch(1);
		// Success and failure both end the wait with the WNS code they carry.
		SessionManager.Instance().sendData(uin, "x".getBytes(), "echo", false, false, 0x01, 10000,
				new RetryInfo((short) 0, (short) 0, 0L), (byte) 0, new OnDataSendListener() {
					@Override
					public void onDataSendSuccess(long u, int wnsCode, Object data, boolean hasNext) {
						code.set(wnsCode);
						done.countDown();
					}

					@Override
					public void onDataSendFailed(long u, int wnsCode, String wnsMessage) {
						code.set(wnsCode);
						done.countDown();
					}

					@Override
					public void onDataSendProgress(long u, boolean hasNext, byte[] data) {
					}
				});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return code.get();
	}
}
