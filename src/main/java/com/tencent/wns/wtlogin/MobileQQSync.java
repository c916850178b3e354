/*
 * Reports a Mobile QQ sync that never yields an account. The helper looks up whether Mobile QQ is
 * installed and builds a statistics string from that version, the app id and the account. It logs
 * the string and hands it to the listener with a null account, all before sync returns.
 */
package com.tencent.wns.wtlogin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.wns.debug.WnsLog;

/**
 * Borrowing the sign-in of Mobile QQ (com.tencent.mobileqq) on the same device. This build has no
 * way to read Mobile QQ's accounts, so every sync answers with no account and says in the extra
 * text whether Mobile QQ is installed.
 */
public class MobileQQSync
{
	public static final String MOBILE_QQ_PACKAGE = "com.tencent.mobileqq";
	
	/**
	 * The sign-in Mobile QQ shares for one account.
	 */
	public static class MobileQQAccount
	{
		public byte[] A2;
		public byte[] D2;
		public byte[] A2Key;
		
		@Override
		public String toString() 
		{
			// Only marks whether A2 and D2 are present, so the ticket bytes never reach a log.
			return "MobileQQAccount [A2=" + (A2 != null ? "YES" : "N/A") + ", D2=" + (D2 != null ? "YES" : "N/A") + "]";
		}
	}
	
	public interface OnSyncAccountCompleteListener
	{
		/**
		 * account is null when Mobile QQ shared no sign-in for the account; extra describes the
		 * attempt for the statistics.
		 */
		public void onSyncAccountComplete(MobileQQAccount account, String extra);
	}
	
	public static class MobileQQSyncHelper
	{
		/**
		 * Answers the listener before returning, on the caller's thread.
		 */
		public void sync(Context context, int appId, String nameAccount, OnSyncAccountCompleteListener listener)
		{
			String mobileQQ = "none";
			
			try
			{
				// Throws NameNotFoundException when the package is absent, which leaves mobileQQ
				// at none.
				PackageInfo info = context.getPackageManager().getPackageInfo(MOBILE_QQ_PACKAGE, 0);
				mobileQQ = info.versionName;
			}
			catch(PackageManager.NameNotFoundException e)
			{
			}
			
			// For appId 1000, account abc and no Mobile QQ, this gives "mqq":"none", "appid":1000,
			// "account":"abc", "shared":0 with no enclosing braces.
			String extra = "\"mqq\":\"" + mobileQQ + "\", \"appid\":" + appId + ", \"account\":\"" + nameAccount + "\", \"shared\":0";
			WnsLog.i("MobileQQSync", "sync " + extra);
			
			// With a null listener, the result is only logged.
			if(listener != null)
				listener.onSyncAccountComplete(null, extra);
		}
	}
}
