// Replacement of the WNS access server (own code): stand-in for the sign-in services it asks (QQ wtlogin tickets,
// QQ/WeChat OAuth codes, QQ refresh tokens). It refuses everything a test has not registered.
package com.calrovel.live.server.wns;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * What the sign-in services would confirm: the A2 ticket and session key a QQ account signed in
 * with, and the OAuth codes (or QQ open ids) a provider issued. Only what a test registered is
 * known.
 */
public class SignInStandIn {

	/** An A2 ticket with its session key. */
	public static final class QQTicket {
		public final byte[] a2;
		public final byte[] stKey;

		QQTicket(byte[] a2, byte[] stKey) {
			this.a2 = a2.clone();
			this.stKey = stKey.clone();
		}
	}

	private final Map<Long, QQTicket> qq = new HashMap<Long, QQTicket>();
	private final Map<String, String> oauth = new HashMap<String, String>();
	private final Map<Long, String> qqTokens = new HashMap<Long, String>();

	/** The QQ account uin signed in and holds this A2 ticket and session key. */
	public synchronized void registerQQ(long uin, byte[] a2, byte[] stKey) {
		qq.put(uin, new QQTicket(a2, stKey));
	}

	/** The provider of type (0 WeChat, 1 QQ) issued code for the user openId. */
	public synchronized void registerOAuth(int type, String code, String openId) {
		oauth.put(type + "/" + code, openId);
	}

	/** QQ issued this refresh token to the account uin (a TinyQQ sign-in names the uin as its open id). */
	public synchronized void registerQQToken(long uin, String refreshToken) {
		qqTokens.put(uin, refreshToken);
	}

	/** Whether a token of type 224 (QQ refresh token) with this key was issued to uin. */
	synchronized boolean checkQQToken(long uin, int type, byte[] key) {
		String token = qqTokens.get(uin);
		return type == 224 && token != null && key != null && token.equals(new String(key, StandardCharsets.UTF_8));
	}

	/** The session key of uin when ticket is its A2 ticket, else null. */
	synchronized byte[] checkQQ(long uin, byte[] ticket) {
		QQTicket t = qq.get(uin);
		if (t == null || ticket == null || !Arrays.equals(t.a2, ticket)) {
			return null;
		}
		return t.stKey.clone();
	}

	/** The open id the code was issued for, else null. */
	synchronized String checkOAuth(int type, String code) {
		return code == null ? null : oauth.get(type + "/" + code);
	}
}
