package com.tencent.wns.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calrovel.live.server.wns.BusinessHandler;
import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A WnsClient bound to WnsMain logs in anonymously, sends business requests
 * that the access server's business handler answers (one it does not know answered with an error),
 * and logs out; a WT-signed-in QQ account (B2 login with its A2 ticket) sends one too.
 */
public class WnsServiceLoginTransferTest extends WnsClientTestBase {

	@Test
	public void anonymousLoginTransferLogoutAndAQqAccountsTransfer() throws Exception {
		server.setBusinessHandler(new BusinessHandler() {
			@Override
			public byte[] handle(String cmd, long uid, byte[] data) throws Exception {
				if (!cmd.startsWith("live.")) {
					throw new Exception("unknown command " + cmd);
				}
				return (cmd + "/" + uid + "/" + new String(data)).getBytes();
			}
		});
		final BlockingQueue<RemoteData> results = new LinkedBlockingQueue<RemoteData>();

		RemoteData.AuthResult reg = registerAnonymous();
		assertEquals(0, reg.getResultCode());
		RemoteData.LoginResult login = loginAnonymous();
		assertEquals(0, login.getResultCode());
		long uin = login.getUin();
		assertEquals(reg.getAccountInfo().getUin(), uin);

		RemoteData.TransferResult reply = transfer(uin, "live.room.enter", "hello".getBytes());
		assertEquals(0, reply.getWnsCode());
		assertArrayEquals(("live.room.enter/" + uin + "/hello").getBytes(), reply.getBizBuffer());
		// transferAnonymous goes through the anonymous account's servant
		RemoteData.TransferArgs args = new RemoteData.TransferArgs();
		args.setAccountUin(uin);
		args.setCommand("live.gift.list");
		args.setBusiData("page=1".getBytes());
		args.setTimeout(10000);
		wnsClient.transferAnonymous(args, new RemoteCallback.TransferCallback() {
			@Override
			public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result) {
				results.add(result);
			}
		});
		reply = (RemoteData.TransferResult) results.poll(20, TimeUnit.SECONDS);
		assertArrayEquals(("live.gift.list/" + uin + "/page=1").getBytes(), reply.getBizBuffer());
		// a command the business does not know: the handler's error comes back, no data
		reply = transfer(uin, "shop.buy", "x".getBytes());
		assertEquals(1, reply.getWnsCode());
		assertEquals(null, reply.getBizBuffer());

		// a WT-signed-in QQ account beside it: B2 login with its A2, push registration, its own request
		long qq = 20001L;
		assertEquals(qq, loginQQ(qq).getUin());
		assertTrue("push registered", eventually(() -> server.isPushRegistered(qq)));
		reply = transfer(qq, "live.room.enter", "hi".getBytes());
		assertEquals(0, reply.getWnsCode());
		assertArrayEquals(("live.room.enter/" + qq + "/hi").getBytes(), reply.getBizBuffer());

		wnsClient.logout(uin, true, new RemoteCallback.LogoutCallback() {
			@Override
			public void onLogoutFinished(RemoteData.LogoutArgs args, RemoteData.LogoutResult result) {
				results.add(result);
			}
		});
		RemoteData.LogoutResult logout = (RemoteData.LogoutResult) results.poll(20, TimeUnit.SECONDS);
		assertNotNull(logout);
		assertEquals(0, logout.getResultCode());
		assertEquals(1, wnsClient.getLoginedAccounts().size());
		// the logged-out account has no servant left to send for it
		assertEquals(WnsBinder.ERR_NOT_LOGGED_IN, transfer(uin, "live.room.enter", "again".getBytes()).getWnsCode());
	}
}
