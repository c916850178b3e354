/*
 * Drives pushes both from the test base's access server and by handing hand-built downstreams to
 * BusinessPush. The listeners record what reaches them in CopyOnWriteArrayLists, since deliveries
 * come from other threads, and the test waits on server counters and those lists in bounded polls.
 * Order matters: sign-in and B2 login come before push registration, the server must have recorded
 * the registration before it pushes, and PushFilter must already hold the second push's AddTime
 * before that push is replayed.
 */
package com.tencent.wns.data.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pushes of the access server reach the business listener once each and are acknowledged; a push
 * that comes again is dropped unless it is a broadcast; log-upload orders reach their listener,
 * whether whole or tagged inside a push.
 */
public class PushHandlingTest extends AccessServerTestBase {

	@Test
	public void pushesReachTheirListenersOnce() throws Exception {
		final long uin = 20021L;
		signInQQ(uin);

		final List<STMsg> received = new CopyOnWriteArrayList<STMsg>();
		BusinessPush.Instance().setListener(new BusinessPushListener() {
			@Override
			public boolean notifyListener(long to, List<STMsg> notifyList, byte from) {
				// Every delivery must be addressed to the signed-in uin.
				assertEquals(uin, to);
				received.addAll(notifyList);
				return true;
			}
		});
		final List<String> logOrders = new CopyOnWriteArrayList<String>();
		LogUploadPush.Instance().setListener(new LogUploadPushListener() {
			@Override
			public boolean notifyListener(long to, WnsCmdLogUploadReq req) {
				// Each log-upload order is recorded as "uin:start-end", for example
				// "20021:1000-2000".
				logOrders.add(to + ":" + req.starttime + "-" + req.endtime);
				return true;
			}
		});

		// The account's session: B2 login, then push registration.
		b2Login(uin);
		SessionManager.Instance().registerPush(uin, true, 0, (short) 0, "", "");
		// Polls for at most 200 × 50 ms = 10 s until the server has recorded the registration, so
		// the pushes below have a session to reach.
		for (int i = 0; i < 200 && !server.isPushRegistered(uin); i++) {
			Thread.sleep(50);
		}
		server.push(uin, "room 1 is live".getBytes());
		server.push(uin, "room 2 is live".getBytes());
		server.requestLogUpload(uin, 1000L, 2000L);
		// Waits, again for at most 10 s, until both pushes arrived, the server holds no
		// unacknowledged push and the log-upload order was acknowledged.
		for (int i = 0; i < 200 && (received.size() < 2 || server.getUnackedPushCount(uin) > 0
				|| server.getLogUploadAcks().isEmpty()); i++) {
			Thread.sleep(50);
		}
		assertEquals(2, received.size());
		assertArrayEquals("room 1 is live".getBytes(), received.get(0).Data);
		assertArrayEquals("room 2 is live".getBytes(), received.get(1).Data);
		assertEquals("acknowledged", 0, server.getUnackedPushCount(uin));
		assertEquals(Arrays.asList(uin + ":1000-2000"), logOrders);
		assertEquals(Arrays.asList(uin), server.getLogUploadAcks());
		STMsg second = received.get(1);
		// PushFilter may record the AddTime only after delivery, so this polls until the second
		// push is known; the check after it shows a neighbouring AddTime is not matched.
		for (int i = 0; i < 100 && !PushFilter.getInstance().pushExist(uin, second.AddTime); i++) {
			Thread.sleep(50);
		}
		assertTrue(PushFilter.getInstance().pushExist(uin, second.AddTime));
		assertFalse(PushFilter.getInstance().pushExist(uin, second.AddTime + 1));

		// The second push comes again: dropped. As a broadcast (flag 1) it goes through.
		BusinessPush.Instance().handlePush(push(uin, new STMsg(second.AddTime, second.Data, "", 0)));
		assertEquals(2, received.size());
		// Same AddTime, but flag 1 marks a broadcast, which skips the duplicate check and reaches
		// the listener as a third message.
		BusinessPush.Instance().handlePush(push(uin, new STMsg(second.AddTime, "to all".getBytes(), "", 1)));
		assertEquals(3, received.size());
		assertArrayEquals("to all".getBytes(), received.get(2).Data);
		// A push without content reaches nobody.
		QmfDownstream empty = push(uin, new STMsg(second.AddTime + 5, "x".getBytes(), "", 0));
		empty.BusiBuff = null;
		assertFalse(BusinessPush.Instance().handlePush(empty));
		assertEquals(3, received.size());
		// A log-upload order tagged inside a push goes to the log-upload listener only.
		BusinessPush.Instance().handlePush(push(uin, new STMsg(second.AddTime + 10,
				WupTool.encodeWup(new WnsCmdLogUploadReq(3000L, 4000L)), "wns.logupload", 0)));
		assertEquals(3, received.size());
		assertEquals(Arrays.asList(uin + ":1000-2000", uin + ":3000-4000"), logOrders);

		// Group pushes are for the group-chat process's push service, which GroupPushHandler binds by
		// an implicit intent that Android refuses from API 21 on; what runs is its check of the push.
		assertFalse(GroupPushHandler.getInstance().handlePush(null));
		QmfDownstream group = new QmfDownstream();
		group.ServiceCmd = "group.push";
		assertFalse(GroupPushHandler.getInstance().handlePush(group));
		// No bind was attempted, so no service connection was recorded.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/** A push downstream as the session hands it on. */
	private static QmfDownstream push(long uin, STMsg msg) {
		ArrayList<STMsg> msgs = new ArrayList<STMsg>();
		msgs.add(msg);
		QmfDownstream down = new QmfDownstream();
		down.ServiceCmd = "wns.push";
		down.Uin = uin;
		// The Push wraps the single message with its AddTime and, as the third argument, the
		// AddTime's decimal digits as bytes (AddTime 42 gives "42").
		down.BusiBuff = WupTool.encodeWup(new Push(msg.AddTime, msgs, String.valueOf(msg.AddTime).getBytes()));
		return down;
	}
}
