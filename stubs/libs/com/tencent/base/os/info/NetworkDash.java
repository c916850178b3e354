// Stand-in for the Tencent base library's NetworkDash: the active network's kind, read from ConnectivityManager.
package com.tencent.base.os.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.tencent.base.Global;

import java.util.Locale;

public final class NetworkDash {

	/** Type when there is no active network. */
	public static final int TYPE_NONE = -1;

	private NetworkDash() {
	}

	private static NetworkInfo active() {
		Context ctx = Global.getContext();
		if (ctx == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isAvailable() {
		NetworkInfo info = active();
		return info != null && info.isConnected();
	}

	/** ConnectivityManager.TYPE_* of the connected network, or TYPE_NONE. */
	public static int getType() {
		NetworkInfo info = active();
		return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
	}

	public static boolean isWifi() {
		return getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobile() {
		return getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isEthernet() {
		return getType() == ConnectivityManager.TYPE_ETHERNET;
	}

	/** Lower-case APN of the mobile network ("" when unknown), or null when not on mobile. */
	public static String getApnName() {
		NetworkInfo info = active();
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return null;
		}
		String apn = info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase(Locale.US);
	}

	/** On mobile through a WAP gateway: a "wap" APN or a proxy host set for it. */
	@SuppressWarnings("deprecation")
	public static boolean isWap() {
		String apn = getApnName();
		if (apn == null) {
			return false;
		}
		return apn.contains("wap") || Proxy.getDefaultHost() != null;
	}
}
