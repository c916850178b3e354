/*
 * One server address: IP, port and connection type, where the empty constructor leaves the type at
 * TCP (8). RecentlyServerDataBase stores it as "ip:port:type", and toString prints
 * "ip:port(type)".
 */
package com.tencent.wns.session;

/**
 * One access server address: IP, port and the kind of connection (8 = TCP).
 */
public class ServerProfile {

	public static final int TYPE_TCP = 8;

	private String mServerIP;
	private int mServerPort;
	private int mServerType = TYPE_TCP;

	public ServerProfile() {
	}

	public ServerProfile(String ip, int port, int type) {
		mServerIP = ip;
		mServerPort = port;
		mServerType = type;
	}

	public String getServerIP() {
		return mServerIP;
	}

	public void setServerIP(String ip) {
		mServerIP = ip;
	}

	public int getServerPort() {
		return mServerPort;
	}

	/** The port as the short the speed tests keep; read back as 0..65535. */
	public void setmServerPort(short port) {
		// Masking keeps the port unsigned; for example the short -32768 becomes 32768.
		mServerPort = port & 0xFFFF;
	}

	public int getServerType() {
		return mServerType;
	}

	public void setServerType(int type) {
		mServerType = type;
	}

	@Override
	public String toString() {
		return mServerIP + ":" + mServerPort + "(" + mServerType + ")";
	}
}
