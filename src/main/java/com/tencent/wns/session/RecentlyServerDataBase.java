/*
 * One lazily made instance reads and writes the entries through synchronized methods. Both methods
 * do nothing, or return null, when the key is null or Global has no context yet. A stored string
 * that does not parse reads as no entry.
 */
package com.tencent.wns.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

/**
 * Keeps RecentlyServerData per network key in the shared preferences "wns_recently_server", one
 * entry "ip:port:type" per key, so the session reconnects to the server that worked last on that
 * network.
 */
public class RecentlyServerDataBase {

	private static final String TAG = "RecentlyServerDataBase";
	private static final String PREF_NAME = "wns_recently_server";

	private static RecentlyServerDataBase instance;

	public static synchronized RecentlyServerDataBase getInstance() {
		if (instance == null) {
			instance = new RecentlyServerDataBase();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		Context ctx = Global.getContext();
		return ctx == null ? null : ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public synchronized RecentlyServerData getData(String key) {
		SharedPreferences sp = prefs();
		if (key == null || sp == null) {
			return null;
		}
		String value = sp.getString(key, null);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(":");
		try {
			ServerProfile profile = new ServerProfile(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			RecentlyServerData data = new RecentlyServerData();
			data.setRecentlyTcpServerProfile(profile);
			return data;
		} catch (Exception e) {
			WnsLog.e(TAG, "bad recently server entry " + key + " = " + value);
			return null;
		}
	}

	public synchronized void setData(String key, RecentlyServerData data) {
		SharedPreferences sp = prefs();
		if (key == null || sp == null) {
			return;
		}
		ServerProfile profile = data == null ? null : data.getRecentlyTcpServerProfile();
		// A null profile or IP removes the key, so the next getData for it returns null; commit
		// writes before returning.
		if (profile == null || profile.getServerIP() == null) {
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, profile.getServerIP() + ":" + profile.getServerPort() + ":" + profile.getServerType()).commit();
		}
	}
}
