/*
 * Holds one ServerProfile: the TCP server that last worked on a network. RecentlyServerDataBase
 * stores it under that network's key.
 */
package com.tencent.wns.session;

/**
 * The servers last used on one network (APN name, Wi-Fi BSSID or "ethernet").
 */
public class RecentlyServerData {

	private ServerProfile recentlyTcpServerProfile;

	public ServerProfile getRecentlyTcpServerProfile() {
		return recentlyTcpServerProfile;
	}

	public void setRecentlyTcpServerProfile(ServerProfile profile) {
		recentlyTcpServerProfile = profile;
	}
}
