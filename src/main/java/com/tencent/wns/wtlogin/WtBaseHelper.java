/*
 * Adapts the QQ sign-in SDK to WNS's WT tasks. Each request method forwards its arguments to the
 * matching WtloginHelper call and passes the return code through pending, so 257 means an answer
 * will arrive later. The SDK answers through the WtloginListener methods below. These rename
 * actions, fill unused arguments with null and forward everything to the single HelperCallback
 * given at construction. Login, quick login and refused Mobile QQ syncs all end at
 * callback.onLoginResult.
 */
package com.tencent.wns.wtlogin;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;
import java.util.Arrays;

import oicq.wlogin_sdk.request.WFastLoginInfo;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;

/**
 * WNS's layer over the QQ sign-in SDK. It turns the WT actions (login, registration, device lock)
 * into SDK requests and hands every SDK answer to one HelperCallback (WtHelper), under the account
 * and app ids the pending task is keyed by. Calls return 257 when the answer will come through the
 * callback, and the SDK's error code when the request was refused at once.
 */
public class WtBaseHelper extends WtloginHelper implements WtloginListener
{
	/**
	 * Where WtBaseHelper delivers the SDK's answers.
	 */
	public interface HelperCallback
	{
		public void onLoginResult(String nameAccount, long appId, long subAppId, WUserSigInfo userSigInfo, WFastLoginInfo fastLoginInfo
				, byte[] verifyCodeImage, int errCode, boolean authRet, String reserve);
		
		public void onLoginError(int errCode);
		
		public void onRegisterResult(int action, int errCode, int type, String reserve, int nextChkTime
				, int totalTime, long uin, byte[] reservePt, String mobile, String url, byte[] picture);
		
		public void onRegError(int hasError);
		
		public void onStatePassResult(int action, String userAccount, byte[] appName, byte[] errMsg, long time
				, int errCode, byte[][] data);
	}
	
	/**
	 * 257: 任务进行中，结果由回调返回
	 */
	public static final int RET_PENDING = 257;
	
	/**
	 * Tickets every sign-in asks for: all those an A2Ticket keeps (A2 64, st 128, skey 4096,
	 * openid/openkey 16384, web key 32, pskey 1048576).
	 */
	public static final int SIG_MAP = 64 | 128 | 4096 | 16384 | 32 | 1048576;
	
	/**
	 * Prompt bytes are read as UTF-8 whatever the platform's default charset.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	/** The SDK's registration steps, in the order of the WtRegTask actions 200, 210, ... 250. */
	private static final String[] REG_STEPS = { "queryAccount", "submitMobile", "resendDownloadMsg", "queryUploadMsgStatus"
			, "submitCheckMsg", "submitPassword" };
	
	/**
	 * Receives every answer; it is never replaced after construction.
	 */
	private final HelperCallback callback;
	
	public WtBaseHelper(Context context, HelperCallback callback)
	{
		super(context);
		
		this.callback = callback;
	}
	
	/**
	 * Text of a verify-code picture prompt (UTF-8), or null when there is none.
	 */
	public static String getImagePrompt(String nameAccount, byte[] prompt)
	{
		// An empty array counts as no prompt, so callers never get an empty string.
		if(prompt == null || prompt.length == 0)
			return null;
		
		return new String(prompt, UTF8);
	}
	
	//=============================================================================登录===========================================
	
	/**
	 * Signs nameAccount in again for appId from the sign-in kept on the device (action 102).
	 */
	public int login(String nameAccount, long srcAppId, long subAppId, long appId)
	{
		// Parameters arrive as srcAppId, subAppId, appId, but the SDK takes srcAppId, appId,
		// subAppId; keep this mapping when reordering.
		return pending(this.requestSig(nameAccount, srcAppId, appId, subAppId, SIG_MAP, null));
	}
	
	/**
	 * Submits the verify code of the pending picture (action 105).
	 */
	public int login(String nameAccount, byte[] verifyCode)
	{
		return pending(this.submitPicture(nameAccount, verifyCode));
	}
	
	/**
	 * Finishes a quick login from the result Intent of the QQ app that signed in (action 112). The
	 * sig map and domains are those of WtLoginTask.getQuickLoginParam.
	 */
	public int login(long appId, long subAppId, Intent data)
	{
		// A fresh WtLoginTask is built only to read its parameters, so quick login here and in
		// that task cannot drift apart.
		WtloginHelper.QuickLoginParam param = new WtLoginTask().getQuickLoginParam(appId, subAppId);
		
		return pending(this.quickLogin(param, data));
	}
	
	/**
	 * Asks for a new verify-code picture (action 106).
	 */
	public int refresh(String nameAccount)
	{
		return pending(this.refreshPicture(nameAccount));
	}
	
	/**
	 * Authorises nameAccount for the app dstAppId (action 107). The answer is keyed (nameAccount,
	 * dstAppId, 0), as WtLoginTask keys this action.
	 */
	public int open(String nameAccount, long srcAppId, long dstAppId)
	{
		// Asks the SDK with SIG_MAP, so an open grants the same ticket set as a normal sign-in.
		return pending(this.requestOpenSig(nameAccount, srcAppId, dstAppId, SIG_MAP));
	}
	
	/**
	 * Signs nameAccount in with the sign-in Mobile QQ shared (action 103). The task already returned
	 * 257, so a refusal is answered through the callback too.
	 */
	public int sync(String nameAccount, long appId, long subAppId, byte[] A2, byte[] D2, byte[] A2Key)
	{
		int ret = pending(this.requestSigWithShared(nameAccount, appId, subAppId, A2, D2, A2Key, SIG_MAP));
		
		// A refusal goes back in as an SDK login answer with no sigs, no picture and authRet
		// false. callback.onLoginResult therefore sees the error code exactly as if the SDK had
		// failed later, and the code is still returned.
		if(ret != RET_PENDING)
			this.onLoginResult(nameAccount, appId, subAppId, null, null, ret, false, null);
		
		return ret;
	}
	
	//=============================================================================注册===========================================
	
	public int queryAccount(String nameAccount, int type, long appId)
	{
		// Type and appId travel to the SDK as decimal text; for example, type 1 and appId 1000
		// become "1" and "1000".
		return pending(this.requestRegister("queryAccount", nameAccount, String.valueOf(type), String.valueOf(appId)));
	}
	
	public int submitMobile(String mobile, String appName, long appId, String appVersion, int country, int language, int sigPicType)
	{
		// All seven values go over as strings in the order they are declared.
		return pending(this.requestRegister("submitMobile", mobile, appName, String.valueOf(appId), appVersion
				, String.valueOf(country), String.valueOf(language), String.valueOf(sigPicType)));
	}
	
	public int resendDownloadMsg()
	{
		// The step name alone identifies the request.
		return pending(this.requestRegister("resendDownloadMsg"));
	}
	
	public int queryUploadMsgStatus()
	{
		return pending(this.requestRegister("queryUploadMsgStatus"));
	}
	
	public int submitCheckMsg(String checkMsg)
	{
		return pending(this.requestRegister("submitCheckMsg", checkMsg));
	}
	
	public int submitPassword(String checkMsg, String cgiMsg, String password, int type)
	{
		// The password itself is not passed on to the log fields.
		return pending(this.requestRegister("submitPassword", checkMsg, cgiMsg, String.valueOf(type)));
	}
	
	//=============================================================================设备锁===========================================
	
	public int statePassVerify(String nameAccount, long appId, boolean close, String clientIp, int securityMode)
	{
		return pending(this.requestDevLock(nameAccount, appId, close, clientIp, securityMode));
	}
	
	public int statePassClose(String nameAccount, long appId, String devLockTicket, int securityMode)
	{
		// devLockTicket is handed to the SDK untouched; only an answer whose request is
		// DEVLOCK_CLOSE becomes action 301 in onDevLockResult.
		return pending(this.closeDevLock(nameAccount, appId, devLockTicket, securityMode));
	}
	
	//=============================================================================SDK回调===========================================
	
	@Override
	public void onLoginResult(String nameAccount, long appId, long subAppId, WUserSigInfo userSigInfo, byte[] verifyCodeImage
			, int errCode, boolean authRet, String reserve)
	{
		// Ordinary and picture logins carry no fast-login info, so null fills that slot of the
		// shared callback.
		callback.onLoginResult(nameAccount, appId, subAppId, userSigInfo, null, verifyCodeImage, errCode, authRet, reserve);
	}
	
	@Override
	public void onQuickLoginResult(String nameAccount, long appId, long subAppId, WUserSigInfo userSigInfo
			, WFastLoginInfo fastLoginInfo, int errCode, String reserve)
	{
		// Quick logins never carry a verify picture, and authRet is always reported false for
		// them.
		callback.onLoginResult(nameAccount, appId, subAppId, userSigInfo, fastLoginInfo, null, errCode, false, reserve);
	}
	
	/**
	 * A registration step's answer, as the action of its WtRegTask (200 query ... 250 password).
	 */
	@Override
	public void onRegisterResult(String step, int errCode, String msg, long uin, String mobile, int nextChkTime, int totalTime)
	{
		// The step's index in REG_STEPS picks the action: submitCheckMsg is index 4, giving 200 +
		// 40 = 240.
		int action = 200 + 10 * Arrays.asList(REG_STEPS).indexOf(step);
		
		// WtHelper reads the result's code from the third argument and its type from the second.
		callback.onRegisterResult(action, 0, errCode, msg, nextChkTime, totalTime, uin, null, mobile, null, null);
	}
	
	@Override
	public void onDevLockResult(int request, String userAccount, byte[] appName, byte[] errMsg, long time, int errCode, byte[][] data)
	{
		// A DEVLOCK_CLOSE answer is passed on as action 301 and any other request as 300.
		callback.onStatePassResult(request == WtloginHelper.DEVLOCK_CLOSE ? 301 : 300, userAccount, appName, errMsg, time, errCode, data);
	}
	
	/**
	 * The SDK's "answer comes through the listener" becomes 257; any other code is the refusal.
	 */
	private static int pending(int ret)
	{
		// Only E_PENDING is rewritten; every other value, success codes included, passes through
		// unchanged.
		return ret == WtloginHelper.E_PENDING ? RET_PENDING : ret;
	}
}
