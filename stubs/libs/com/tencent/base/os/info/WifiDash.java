// Stand-in for the Tencent base library's WifiDash: the connected Wi-Fi access point, read from WifiManager.
package com.tencent.base.os.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.base.Global;

public final class WifiDash {

	private WifiDash() {
	}

	/** BSSID of the access point, or null when not connected or unknown. */
	public static String getBSSID() {
		Context ctx = Global.getContext();
		if (ctx == null) {
			return null;
		}
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
