// Stand-in for the QQ sign-in SDK's listener: where WtloginHelper answers the sign-in requests it accepted.
package oicq.wlogin_sdk.request;

public interface WtloginListener
{
	/** Answer of a sign-in for (userAccount, appId, subAppId); ret 0 with the tickets, else the error. */
	void onLoginResult(String userAccount, long appId, long subAppId, WUserSigInfo userSigInfo, byte[] picture, int ret,
			boolean authRet, String errMsg);

	/** Answer of a quick login: the tickets and the account's A1. */
	void onQuickLoginResult(String userAccount, long appId, long subAppId, WUserSigInfo userSigInfo,
			WFastLoginInfo fastLoginInfo, int ret, String errMsg);

	/**
	 * Answer of a registration step (WtloginHelper.requestRegister): ret 0 or the error; the uin of a new
	 * (or, for queryAccount, an existing) account; the mobile; seconds before a code may be sent again and
	 * the code's lifetime.
	 */
	void onRegisterResult(String step, int ret, String msg, long uin, String mobile, int nextChkTime, int totalTime);

	/** Answer of a device-lock request (DEVLOCK_VERIFY or DEVLOCK_CLOSE) for userAccount. */
	void onDevLockResult(int request, String userAccount, byte[] appName, byte[] errMsg, long time, int ret, byte[][] data);
}
