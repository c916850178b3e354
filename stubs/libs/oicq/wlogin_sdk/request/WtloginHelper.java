// Stand-in for the QQ sign-in SDK's WtloginHelper: no QQ account is signed in on this device and no phone is reachable, so sign-ins, registrations and device-lock checks are refused; only an account a test signs in with setAccount (sign-in, device lock) or a phone a test adds with setMobile (registration) is accepted.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WtloginHelper
{
	/** The request was accepted; its answer goes to the listener. */
	public static final int E_PENDING = -1001;
	/** The account is not signed in on this device. */
	public static final int E_NO_ACCOUNT = -1002;
	/** No registration service reaches this device (no phone), or not the given mobile. */
	public static final int E_NO_SERVICE = -1003;
	/** No verify-code picture is pending for the account (this stand-in never asks for one). */
	public static final int E_NO_PICTURE = -1004;
	/** The account (or mobile) to register has an account already. */
	public static final int E_ACCOUNT_EXISTS = -1005;
	/** Wrong SMS check code, or wrong device-lock ticket. */
	public static final int E_WRONG_CODE = -1006;
	/** The registration has no verified mobile for this step (none submitted, or its check code not confirmed). */
	public static final int E_NOT_VERIFIED = -1007;

	/** Device-lock requests, as onDevLockResult names them. */
	public static final int DEVLOCK_VERIFY = 0;
	public static final int DEVLOCK_CLOSE = 1;

	/** Extra of a quick-login result Intent: the account the other QQ app signed in. */
	public static final String EXTRA_QUICK_LOGIN_ACCOUNT = "quicklogin_account";

	private static final String TAG = "wlogin_sdk";
	private static final int[] SIG_TYPES = { 32, 64, 128, 4096, 16384, 1048576 };
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom random = new SecureRandom();

	/** Accounts signed in on this device: account -> uin, and each account's A1. */
	private static final Map<String, Long> accounts = new HashMap<String, Long>();
	private static final Map<String, byte[]> a1s = new HashMap<String, byte[]>();
	/** Last tickets issued per account and app ("account#appId"). */
	private static final Map<String, WUserSigInfo> localSigs = new HashMap<String, WUserSigInfo>();
	/** Phones the registration service reaches: mobile -> the SMS it sent there. */
	private static final Map<String, List<String>> inboxes = new HashMap<String, List<String>>();
	/** Accounts whose device lock is off; the device-lock ticket last issued per account. */
	private static final Set<String> unlocked = new HashSet<String>();
	private static final Map<String, String> devLockTickets = new HashMap<String, String>();
	/** The registration under way on this device: its mobile, check code, when the code was sent, whether it was confirmed. */
	private static String regMobile;
	private static String regCode;
	private static long regCodeTime;
	private static boolean regVerified;
	/** Seconds before a code may be sent again, and its lifetime. */
	private static final int RESEND_SECONDS = 60;
	private static final int CODE_SECONDS = 600;
	/** Uins of the accounts registered here. */
	private static long nextUin = 1800000000L;

	private WtloginListener listener;
	private String testHost;

	/** Parameters of a quick login through another QQ app: the app ids, the sig map and the pskey domains. */
	public static class QuickLoginParam
	{
		public long appid;
		public long subAppid;
		public int sigMap;
		public WUserSigInfo userSigInfo = new WUserSigInfo();
	}

	/**
	 * Test hook: signs account (uin) in on this device, as a QQ sign-in would have left it. From then on
	 * the helper accepts sign-ins of this account and issues tickets for it.
	 */
	public static void setAccount(String account, long uin)
	{
		synchronized(accounts)
		{
			accounts.put(account, uin);
			a1s.put(account, randomBytes(64));
		}
	}

	/**
	 * Test hook: the phone with this number is reachable, so the registration service takes it. Returns
	 * its SMS inbox: every check code the service sends to the mobile is appended to it.
	 */
	public static List<String> setMobile(String mobile)
	{
		synchronized(accounts)
		{
			List<String> inbox = inboxes.get(mobile);
			if(inbox == null)
			{
				inbox = new CopyOnWriteArrayList<String>();
				inboxes.put(mobile, inbox);
			}
			return inbox;
		}
	}

	/** The SDK takes the app's Context; this stand-in keeps its state per process and needs none. */
	public WtloginHelper(Context context)
	{
	}

	public void SetListener(WtloginListener listener)
	{
		this.listener = listener;
	}

	/** mode 1 sends the requests to host; mode 0 restores the default host. */
	public void SetTestHost(int mode, String host)
	{
		testHost = mode == 0 ? null : host;
		log("SetTestHost " + testHost);
	}

	/** Tickets last issued to account for appId on this device, or null. */
	public WUserSigInfo GetLocalSig(String account, long appId)
	{
		synchronized(accounts)
		{
			return accounts.containsKey(account) ? localSigs.get(account + "#" + appId) : null;
		}
	}

	public boolean GetBasicUserInfo(String account, WloginSimpleInfo info)
	{
		Long uin = uinOf(account);
		if(uin == null || info == null)
			return false;

		// The device knows the account's uin and name only; face, age and gender are unset (0).
		info._uin = uin;
		info._nick = account.getBytes(UTF8);
		info._face = new byte[2];
		info._age = new byte[1];
		info._gender = new byte[1];
		return true;
	}

	/** Verify-code picture pending for account; this stand-in never asks for one. */
	public byte[] GetPictureData(String account)
	{
		return null;
	}

	/** Prompt of the pending verify-code picture; this stand-in never asks for one. */
	public byte[] GetPicturePrompt(String account)
	{
		return null;
	}

	/** Ticket of the given sig-map bit in userSigInfo, or null. */
	public static Ticket GetUserSigInfoTicket(WUserSigInfo userSigInfo, int type)
	{
		if(userSigInfo == null)
			return null;

		for(Ticket ticket : userSigInfo._tickets)
		{
			if(ticket._type == type)
				return ticket;
		}
		return null;
	}

	/** Account a quick-login result Intent names, or null when it names none. */
	public String getUserAccountFromQuickLoginResultData(Intent data)
	{
		return data == null ? null : data.getStringExtra(EXTRA_QUICK_LOGIN_ACCOUNT);
	}

	/** Signs account in again from the sign-in stored on this device and issues the tickets of sigMap for appId. */
	public int requestSig(String account, long srcAppId, long appId, long subAppId, int sigMap, List<String> domains)
	{
		Long uin = uinOf(account);
		if(uin == null)
			return refuse("requestSig " + account, E_NO_ACCOUNT);

		WUserSigInfo sigInfo = issue(account, uin, appId, sigMap, domains);
		listener.onLoginResult(account, appId, subAppId, sigInfo, null, 0, false, null);
		return E_PENDING;
	}

	/** Authorises the signed-in account for another app (dstAppId) and issues that app's tickets. */
	public int requestOpenSig(String account, long srcAppId, long dstAppId, int sigMap)
	{
		Long uin = uinOf(account);
		if(uin == null)
			return refuse("requestOpenSig " + account, E_NO_ACCOUNT);

		WUserSigInfo sigInfo = issue(account, uin, dstAppId, sigMap, null);
		listener.onLoginResult(account, dstAppId, 0, sigInfo, null, 0, true, null);
		return E_PENDING;
	}

	/** Signs account in with the sign-in Mobile QQ shared (its A2, D2 and A2 key). */
	public int requestSigWithShared(String account, long appId, long subAppId, byte[] a2, byte[] d2, byte[] a2Key, int sigMap)
	{
		Long uin = uinOf(account);
		if(a2 == null || a2.length == 0 || uin == null)
			return refuse("requestSigWithShared " + account, E_NO_ACCOUNT);

		WUserSigInfo sigInfo = issue(account, uin, appId, sigMap, null);
		listener.onLoginResult(account, appId, subAppId, sigInfo, null, 0, false, null);
		return E_PENDING;
	}

	/** Finishes a quick login from the result Intent of the other QQ app. */
	public int quickLogin(QuickLoginParam param, Intent data)
	{
		String account = getUserAccountFromQuickLoginResultData(data);
		Long uin = uinOf(account);
		if(uin == null)
			return refuse("quickLogin " + account, E_NO_ACCOUNT);

		WUserSigInfo sigInfo = issue(account, uin, param.appid, param.sigMap, param.userSigInfo._domains);
		byte[] a1;
		synchronized(accounts)
		{
			a1 = a1s.get(account).clone();
		}
		listener.onQuickLoginResult(account, param.appid, param.subAppid, sigInfo, new WFastLoginInfo(a1), 0, null);
		return E_PENDING;
	}

	/** Answers the verify code of the pending picture. */
	public int submitPicture(String account, byte[] code)
	{
		return refuse("submitPicture " + account, E_NO_PICTURE);
	}

	/** Asks for another verify-code picture. */
	public int refreshPicture(String account)
	{
		return refuse("refreshPicture " + account, E_NO_PICTURE);
	}

	/**
	 * One step of registering a new account by mobile (step names the step, fields its input): queryAccount
	 * (account, type, appId), submitMobile (mobile, appName, appId, appVersion, country, language, sigPicType),
	 * resendDownloadMsg, queryUploadMsgStatus, submitCheckMsg (code), submitPassword (userName, markType, type).
	 * Refused at once while no phone is reachable; otherwise answered through onRegisterResult.
	 */
	public int requestRegister(String step, String... fields)
	{
		int ret = 0;
		long uin = 0;
		String mobile = null;
		int nextChkTime = 0;
		int totalTime = 0;

		synchronized(accounts)
		{
			if(inboxes.isEmpty())
				return refuse("requestRegister " + step, E_NO_SERVICE);

			long now = System.currentTimeMillis();
			boolean codeAlive = regMobile != null && now - regCodeTime < CODE_SECONDS * 1000L;
			if("queryAccount".equals(step))
			{
				Long known = accounts.get(fields[0]);
				ret = known == null ? 0 : E_ACCOUNT_EXISTS;
				uin = known == null ? 0 : known;
			}
			else if("submitMobile".equals(step))
			{
				mobile = fields[0];
				if(!inboxes.containsKey(mobile))
					return refuse("submitMobile " + mobile, E_NO_SERVICE);
				if(accounts.containsKey(mobile))
					ret = E_ACCOUNT_EXISTS;
				else
				{
					regMobile = mobile;
					regVerified = false;
					sendCode(now);
					nextChkTime = RESEND_SECONDS;
					totalTime = CODE_SECONDS;
				}
			}
			else if(regMobile == null)
				ret = E_NOT_VERIFIED;
			else if("resendDownloadMsg".equals(step))
			{
				mobile = regMobile;
				sendCode(now);
				nextChkTime = RESEND_SECONDS;
				totalTime = CODE_SECONDS;
			}
			else if("queryUploadMsgStatus".equals(step))
			{
				mobile = regMobile;
				ret = regVerified ? 0 : E_NOT_VERIFIED;
				totalTime = codeAlive ? CODE_SECONDS - (int) ((now - regCodeTime) / 1000) : 0;
			}
			else if("submitCheckMsg".equals(step))
			{
				mobile = regMobile;
				ret = codeAlive && regCode.equals(fields[0]) ? 0 : E_WRONG_CODE;
				regVerified |= ret == 0;
			}
			else if("submitPassword".equals(step))
			{
				mobile = regMobile;
				if(!regVerified)
					ret = E_NOT_VERIFIED;
				else
				{
					// The new account is named by its mobile and is signed in on this device.
					uin = nextUin++;
					accounts.put(mobile, uin);
					a1s.put(mobile, randomBytes(64));
					regMobile = null;
					regCode = null;
					regVerified = false;
				}
			}
			else
				return refuse("requestRegister " + step, E_NO_SERVICE);
		}

		log("register " + step + ": " + ret);
		listener.onRegisterResult(step, ret, ret == 0 ? null : "register " + step + " failed: " + ret, uin, mobile, nextChkTime, totalTime);
		return E_PENDING;
	}

	/**
	 * Device-lock check of account (the device passes it when the account is signed in here): answered
	 * with data {lock state "1" on / "0" off, a device-lock ticket that closeDevLock takes}.
	 */
	public int requestDevLock(String account, long appId, boolean close, String clientIp, int securityMode)
	{
		String ticket = new String(hex(randomBytes(16)), UTF8);
		boolean locked;
		synchronized(accounts)
		{
			if(uinOf(account) == null)
				return refuse("requestDevLock " + account, E_NO_ACCOUNT);
			devLockTickets.put(account, ticket);
			locked = !unlocked.contains(account);
		}

		byte[][] data = { (locked ? "1" : "0").getBytes(UTF8), ticket.getBytes(UTF8) };
		listener.onDevLockResult(DEVLOCK_VERIFY, account, String.valueOf(appId).getBytes(UTF8), null, System.currentTimeMillis() / 1000, 0, data);
		return E_PENDING;
	}

	/** Switches the device lock of account off; devLockTicket must be the one its last check issued. */
	public int closeDevLock(String account, long appId, String devLockTicket, int securityMode)
	{
		int ret;
		boolean locked;
		synchronized(accounts)
		{
			if(uinOf(account) == null)
				return refuse("closeDevLock " + account, E_NO_ACCOUNT);
			String ticket = devLockTickets.get(account);
			ret = ticket != null && ticket.equals(devLockTicket) ? 0 : E_WRONG_CODE;
			if(ret == 0)
			{
				devLockTickets.remove(account);
				unlocked.add(account);
			}
			locked = !unlocked.contains(account);
		}

		byte[] errMsg = ret == 0 ? null : "wrong device-lock ticket".getBytes(UTF8);
		byte[][] data = { (locked ? "1" : "0").getBytes(UTF8) };
		listener.onDevLockResult(DEVLOCK_CLOSE, account, String.valueOf(appId).getBytes(UTF8), errMsg, System.currentTimeMillis() / 1000, ret, data);
		return E_PENDING;
	}

	/** A new 6-digit check code for the pending mobile, sent to its inbox (under the lock). */
	private static void sendCode(long now)
	{
		regCode = String.format("%06d", random.nextInt(1000000));
		regCodeTime = now;
		inboxes.get(regMobile).add(regCode);
	}

	private static Long uinOf(String account)
	{
		if(account == null)
			return null;
		synchronized(accounts)
		{
			return accounts.get(account);
		}
	}

	private WUserSigInfo issue(String account, long uin, long appId, int sigMap, List<String> domains)
	{
		WUserSigInfo sigInfo = new WUserSigInfo();
		if(domains != null)
			sigInfo._domains.addAll(domains);

		for(int type : SIG_TYPES)
		{
			if((sigMap & type) == 0)
				continue;

			switch(type)
			{
				case 16384:
					// The openid (the key) names the account to this app; the openkey is the signature.
					sigInfo._tickets.add(new Ticket(type, hex(randomBytes(16)), openId(uin, appId), null));
					break;
				case 4096:
				case 32:
					sigInfo._tickets.add(new Ticket(type, hex(randomBytes(type == 32 ? 32 : 5)), null, null));
					break;
				case 1048576:
					if(sigInfo._domains.isEmpty())
						break;
					Map<String, byte[]> pskeys = new HashMap<String, byte[]>();
					for(String domain : sigInfo._domains)
						pskeys.put(domain, hex(randomBytes(22)));
					sigInfo._tickets.add(new Ticket(type, null, null, pskeys));
					break;
				default:
					sigInfo._tickets.add(new Ticket(type, randomBytes(64), randomBytes(16), null));
					break;
			}
		}

		synchronized(accounts)
		{
			localSigs.put(account + "#" + appId, sigInfo);
		}
		log("issued " + sigInfo._tickets.size() + " tickets of " + account + " for " + appId);
		return sigInfo;
	}

	private static byte[] openId(long uin, long appId)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest((uin + ":" + appId).getBytes(UTF8));
			return new String(hex(digest), UTF8).toUpperCase().getBytes(UTF8);
		}
		catch(Exception e)
		{
			return hex(randomBytes(16));
		}
	}

	private static byte[] randomBytes(int n)
	{
		byte[] bytes = new byte[n];
		random.nextBytes(bytes);
		return bytes;
	}

	private static byte[] hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString().getBytes(UTF8);
	}

	private int refuse(String what, int code)
	{
		log(what + " refused: " + code);
		return code;
	}

	private void log(String msg)
	{
		if(util.LOG_LEVEL > 0)
			Log.i(TAG, msg);
	}
}
