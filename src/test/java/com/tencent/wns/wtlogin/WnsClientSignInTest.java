/*
 * Runs the app's WT sign-in, phone registration and device-lock jobs end to end, each as a fixed
 * script of WnsClient calls checked one result at a time. The helpers auth, register and statePass
 * each turn a small code into one WnsClient call. They pass a callback that stores the result in
 * an Answer and return what answer.await gives, so every test reads as a plain sequence. Device
 * state lives in WtloginHelper's static setters and carries across the calls of a test, so the
 * order of calls decides each outcome. Each test uses its own account or phone number, so a
 * sign-in left by one test cannot answer another test's first, refused call.
 */
package com.tencent.wns.wtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.data.WtFastLoginAccInfo;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.Test;

import java.util.List;

/**
 * The WT sign-in jobs of the app (jobs 2, 5, 6) through WnsClient, WnsMain's binder, the WtHelper
 * tasks and the QQ sign-in stand-in: each is refused until the test's own call signs an account in
 * on the device (setAccount) or makes a phone reachable (setMobile), then goes its way.
 */
public class WnsClientSignInTest extends WnsClientTestBase {

	@Test
	public void wtAuthOfTheSignedInAccount() throws Exception {
		// No account has been set on the device yet, so even a well-formed refresh is refused.
		assertEquals(WtloginHelper.E_NO_ACCOUNT, auth(0, "41001", 0).getResultCode());

		// The uin given here is the one the refreshed account info reports back (41001L).
		WtloginHelper.setAccount("41001", 41001L);
		RemoteData.AuthResult refreshed = auth(0, "41001", 0);
		assertEquals(0, refreshed.getResultCode());
		assertEquals(41001L, refreshed.getAccountInfo().getUin());
		assertNotNull(refreshed.getTicket().getA2());
		// The WNS process keeps the ticket for the app.
		assertNotNull(wnsClient.getA2Ticket("41001").getA2());
		assertEquals(0, auth(1, "41001", 0).getResultCode());

		// Only kind 2 reads appId. Success here is shown by an openid in the ticket rather than an
		// A2.
		RemoteData.AuthResult opened = auth(2, "41001", 1000002L);
		assertEquals(0, opened.getResultCode());
		assertNotNull(opened.getTicket().getOpenid());

		// Fast login takes no account argument. The account comes only from this extra, and the
		// result's name account must echo it.
		Intent quickLogin = new Intent();
		quickLogin.putExtra(WtloginHelper.EXTRA_QUICK_LOGIN_ACCOUNT, "41001");
		RemoteData.AuthResult fast = auth(3, null, 0, quickLogin);
		assertEquals(0, fast.getResultCode());
		assertEquals("41001", fast.getAccountInfo().getNameAccount());
		assertNotNull(fast.getTicket().getA2());

		// The icon URL is built from the package name with dots turned into path segments, for
		// example "com.tencent.mobileqq" gives ".../app/com/tencent/mobileqq/icon.png".
		WtFastLoginAccInfo info = wnsClient.getWtFastLoginAccInfo("com.tencent.mobileqq");
		assertTrue(info.iconUrl.endsWith("/app/com/tencent/mobileqq/icon.png"));
		// An empty package name gives no info at all, not an empty one.
		assertNull(wnsClient.getWtFastLoginAccInfo(""));
	}

	@Test
	public void phoneRegistrationWithTheCodeSentToThePhone() throws Exception {
		String mobile = "13800000001";
		// Before a phone is reachable, even the account query is refused.
		assertEquals(WtloginHelper.E_NO_SERVICE, register(200, mobile, null).getResultCode());

		// The returned list is the phone's inbox: each code sent to the phone is appended, and the
		// test reads the codes to submit from it.
		List<String> inbox = WtloginHelper.setMobile(mobile);
		assertEquals(0, register(200, mobile, null).getResultCode());
		RemoteData.RegResult sent = register(210, mobile, null);
		assertEquals(0, sent.getResultCode());
		assertEquals(mobile, sent.getMobile());
		assertEquals(1, inbox.size());
		// From here on no mobile is passed, so actions 220 to 250 rely on the number submitted by
		// 210 earlier in the same run.
		assertEquals(0, register(220, null, null).getResultCode());
		assertEquals(2, inbox.size());
		// No code has been checked yet, so the upload status is not verified.
		assertEquals(WtloginHelper.E_NOT_VERIFIED, register(230, null, null).getResultCode());
		// The code of the first SMS is no longer valid once another was sent.
		assertEquals(WtloginHelper.E_WRONG_CODE, register(240, null, inbox.get(0)).getResultCode());
		assertEquals(0, register(240, null, inbox.get(1)).getResultCode());
		assertEquals(0, register(230, null, null).getResultCode());

		// Registration only completes after the latest code was accepted (the 240 call with
		// inbox.get(1)).
		RemoteData.RegResult created = register(250, null, null);
		assertEquals(0, created.getResultCode());
		assertTrue(created.getUin() > 0);
		// The same query that first succeeded now reports the number as taken and returns the uin
		// just created.
		RemoteData.RegResult taken = register(200, mobile, null);
		assertEquals(WtloginHelper.E_ACCOUNT_EXISTS, taken.getResultCode());
		assertEquals(created.getUin(), taken.getUin());
		// The new account is signed in on the device.
		assertEquals(created.getUin(), auth(0, mobile, 0).getAccountInfo().getUin());
	}

	@Test
	public void deviceLockOfTheSignedInAccount() throws Exception {
		// As with auth, the device lock is refused until the account is signed in.
		assertEquals(WtloginHelper.E_NO_ACCOUNT, statePass(300, "42001", "127.0.0.1").getResultCode());

		WtloginHelper.setAccount("42001", 42001L);
		RemoteData.StatePassResult verified = statePass(300, "42001", "127.0.0.1");
		assertEquals(0, verified.getResultCode());
		assertEquals("42001", verified.getUserAccount());
		// data[0] reads "1" right after verify and "0" once the lock was closed. data[1] holds the
		// ticket that statepassClose must be given.
		assertEquals("1", new String(verified.getData()[0]));
		String ticket = new String(verified.getData()[1]);

		// A wrong ticket is refused, and the correct one still works afterwards.
		assertEquals(WtloginHelper.E_WRONG_CODE, statePass(301, "42001", "not-the-ticket").getResultCode());
		assertEquals(0, statePass(301, "42001", ticket).getResultCode());
		assertEquals("0", new String(statePass(300, "42001", "127.0.0.1").getData()[0]));
	}

	/** 0 authRefreshTickets, 1 authWithLogined, 2 authOpenPlatform(appId), 3 authFastLogin(intent). */
	private RemoteData.AuthResult auth(int kind, String account, long appId, Intent... intent) throws Exception {
		// The callback only hands the result over. The helper then returns it through
		// answer.await, which is labelled with the job's name.
		final Answer<RemoteData.AuthResult> answer = new Answer<RemoteData.AuthResult>();
		RemoteCallback.AuthCallback callback = new RemoteCallback.AuthCallback() {
			@Override
			public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
				answer.set(result);
			}
		};
		if (kind == 0) {
			wnsClient.authRefreshTickets(account, callback);
		} else if (kind == 1) {
			wnsClient.authWithLogined(account, callback);
		} else if (kind == 2) {
			wnsClient.authOpenPlatform(account, appId, callback);
		} else {
			// intent is only read for kind 3, as intent[0]. Calling kind 3 with no intent throws
			// ArrayIndexOutOfBoundsException, and other kinds ignore any intent given.
			wnsClient.authFastLogin(intent[0], callback);
		}
		return answer.await("auth");
	}

	/** The WnsClient.reg* call of the action (200 ... 250); text is the mobile (200, 210) or the check code (240). */
	private RemoteData.RegResult register(int action, String mobile, String code) throws Exception {
		final Answer<RemoteData.RegResult> answer = new Answer<RemoteData.RegResult>();
		RemoteCallback.RegCallback callback = new RemoteCallback.RegCallback() {
			@Override
			public void onRegisterFinished(RemoteData.RegArgs args, RemoteData.RegResult result) {
				answer.set(result);
			}
		};
		switch (action) {
		case 200:
			wnsClient.regQueryAccount(mobile, 1, callback);
			break;
		case 210:
			// These fixed arguments are passed through unchanged. Only the mobile varies between
			// calls.
			wnsClient.regSubmitMobile(mobile, "live", "1.0", 86, 2052, 1, callback);
			break;
		case 220:
			wnsClient.regResendDownloadMsg(callback);
			break;
		case 230:
			wnsClient.regQueryUploadMsgStatus(callback);
			break;
		case 240:
			wnsClient.regSubmitCheckMsg(code, callback);
			break;
		// Every action not listed above, in practice 250, submits the password, so a wrong code
		// also creates an account.
		default:
			wnsClient.regSubmitPassword("viewer", "0", "secret-1", 1, callback);
			break;
		}
		return answer.await("register");
	}

	/** statepassVerify (300, code = client ip) or statepassClose (301, code = device-lock ticket). */
	private RemoteData.StatePassResult statePass(int action, String account, String code) throws Exception {
		final Answer<RemoteData.StatePassResult> answer = new Answer<RemoteData.StatePassResult>();
		RemoteCallback.StatePassCallback callback = new RemoteCallback.StatePassCallback() {
			@Override
			public void onStatePassFinished(RemoteData.StatePassArgs args, RemoteData.StatePassResult result) {
				answer.set(result);
			}
		};
		// Any action other than 300 closes the lock.
		if (action == 300) {
			wnsClient.statepassVerify(account, true, code, 1, callback);
		} else {
			wnsClient.statepassClose(account, code, 1, callback);
		}
		return answer.await("state pass");
	}
}
