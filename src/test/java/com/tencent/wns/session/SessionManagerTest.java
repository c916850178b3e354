package com.tencent.wns.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovel.live.server.wns.BusinessHandler;
import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SessionManagerTest extends AccessServerTestBase {

	@Test
	public void transferOverOpenedSessionGetsBusinessReply() throws Exception {
		server.setBusinessHandler(new BusinessHandler() {
			@Override
			public byte[] handle(String cmd, long uid, byte[] data) {
				return (cmd + "/" + uid + "/" + new String(data)).getBytes();
			}
		});

		long uin = 123456L;
		SessionManager.Instance().open(uin);
		for (int i = 0; i < 100 && !SessionManager.Instance().isOpened(); i++) {
			Thread.sleep(50);
		}
		assertTrue("handshake answered", SessionManager.Instance().isOpened());

		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Object> result = new AtomicReference<Object>();
		SessionManager.Instance().sendData(uin, "hello".getBytes(), "live.room.enter", false, true, 0x01, 5000,
				new RetryInfo((short) 0, (short) 0, 0L), (byte) 0, new OnDataSendListener() {
					@Override
					public void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext) {
						result.set(data);
						done.countDown();
					}

					@Override
					public void onDataSendFailed(long uin, int wnsCode, String wnsMessage) {
						result.set(wnsCode + " " + wnsMessage);
						done.countDown();
					}

					@Override
					public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
					}
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		if (!(result.get() instanceof QmfDownstream)) {
			throw new AssertionError("transfer failed: " + result.get());
		}
		QmfDownstream down = (QmfDownstream) result.get();
		assertEquals(0, down.WnsCode);
		assertArrayEquals("live.room.enter/123456/hello".getBytes(), down.BusiBuff);
	}
}
