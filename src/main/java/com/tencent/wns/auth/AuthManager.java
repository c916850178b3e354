/*
 * Process-wide registry of OAuth sign-ins. It maps open id to client and open id to access token
 * in two separate maps. Lookups by uin or uid scan the clients, because clients are keyed by open
 * id. Every access goes through the one synchronized instance, so helper and servant threads see a
 * consistent view.
 */
package com.tencent.wns.auth;

import com.tencent.wns.oauth.ConcreteOAuthClient;
import com.tencent.wns.oauth.OAuthToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the OAuth sign-ins of this process. The auth helpers add a client under its open id
 * before the request goes out and replace it with the server's answer; the servants look an
 * account up by uin and keep its access token fresh.
 */
public class AuthManager {
    private static final AuthManager instance = new AuthManager();

    /**
     * Keyed by open id. A later addClient for the same open id silently replaces the earlier
     * client, and with it the uid, uin and refresh token found through it.
     */
    private final Map<String, ConcreteOAuthClient> clients = new HashMap<String, ConcreteOAuthClient>();
    /**
     * Kept apart from clients, so a token may exist for an open id that has no client, and
     * replacing a client does not drop its token.
     */
    private final Map<String, OAuthToken> accessTokens = new HashMap<String, OAuthToken>();

    public static AuthManager getInstance() {
        return instance;
    }

    private AuthManager() {
    }

    /**
     * Replaces the client kept for openId.
     */
    public synchronized void addClient(String openId, ConcreteOAuthClient client) {
        clients.put(openId, client);
    }

    /**
     * Login type of the client whose uid (or uin as text) is uid; -1 when no client has it.
     */
    public synchronized int getLoginType(String uid) {
        // A text uin such as "12345" matches a client whose getUin() is 12345 as well as one whose
        // uid is "12345".
        ConcreteOAuthClient client = findClient(uid);
        return client == null ? -1 : client.getLoginType();
    }

    /**
     * Open id of the client with this uin, or null.
     */
    public synchronized String getNameAccount(long uin) {
        ConcreteOAuthClient client = findClient(String.valueOf(uin));
        return client == null ? null : client.openId;
    }

    public synchronized OAuthToken getAccessToken(String openId) {
        return accessTokens.get(openId);
    }

    public synchronized void setAccessToken(String openId, OAuthToken token) {
        accessTokens.put(openId, token);
    }

    /**
     * The client whose uid, or whose uin as text, equals uid.
     */
    synchronized ConcreteOAuthClient findClient(String uid) {
        // A null uid could never match, so it returns before scanning.
        if (uid == null) {
            return null;
        }
        // Linear scan in HashMap order. If two clients share a uid or uin, which one is returned
        // is unspecified.
        for (ConcreteOAuthClient client : clients.values()) {
            if (uid.equals(client.getUid()) || uid.equals(String.valueOf(client.getUin()))) {
                return client;
            }
        }
        return null;
    }
}
