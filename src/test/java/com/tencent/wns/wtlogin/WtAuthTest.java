/*
 * Calls WnsAuthHelper directly with the AuthArgs a WnsClient refresh would send, then waits on a
 * latch for the answer Bundle that comes back through IRemoteCallback. Global.init and the device
 * account are set first. The same refresh is then tried once for the signed-in account and once
 * for another one.
 */
package com.tencent.wns.wtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.base.Global;
import com.tencent.wns.auth.WnsAuthHelper;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A WT ticket refresh (action 102) through WnsAuthHelper, WtHelper's task thread and WtBaseHelper
 * over the QQ sign-in stand-in: an account signed in on the device gets its A2 ticket and profile,
 * any other account is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WtAuthTest {

	@Test
	public void refreshTicketsOfSignedInAccountOnly() throws Exception {
		// Global is initialised with the Robolectric application before any helper is used.
		Global.init(RuntimeEnvironment.getApplication(), null);
		WtloginHelper.setAccount("20002", 20002L);

		RemoteData.AuthResult ok = refresh("20002");
		assertEquals(0, ok.getResultCode());
		assertNotNull(ok.getTicket().getA2());
		assertNotNull(ok.getTicket().getStKey());
		assertEquals(20002L, ok.getAccountInfo().getUin());
		// The tickets stay on the device for the app.
		assertNotNull(WtHelper.getInstance().getLocalA2Ticket("20002", 549000910L).getA2());

		// 30003 was never set as an account, so the refusal comes with no ticket at all.
		RemoteData.AuthResult refused = refresh("30003");
		assertEquals(WtloginHelper.E_NO_ACCOUNT, refused.getResultCode());
		assertNull(refused.getTicket());
	}

	private static RemoteData.AuthResult refresh(String account) throws Exception {
		// The callback runs off the test thread. The one-element array lets the anonymous class
		// store the Bundle, and the latch lets the test wait at most 10 seconds for it.
		final CountDownLatch done = new CountDownLatch(1);
		final Bundle[] answer = new Bundle[1];
		// As WnsClient.authRefreshTickets builds them for a client of app id 1000001.
		int ret = WnsAuthHelper.getInstance().auth(new RemoteData.AuthArgs(account, 102, null, 549000910, 549000910, 1000001, 0),
				new IRemoteCallback.Stub() {
					@Override
					public void onRemoteCallback(Bundle data) {
						answer[0] = data;
						done.countDown();
					}
				});
		// auth must return 0 even for the refused account. The outcome, including a refusal, is
		// known only from the Bundle.
		assertEquals(0, ret);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return new RemoteData.AuthResult(answer[0]);
	}
}
