/*
 * Pairs a token with an absolute expiry that is fixed once, at construction.
 */
package com.tencent.wns.oauth;

/**
 * An OAuth token and the moment it expires. The constructor takes the token's remaining lifetime
 * in milliseconds (a provider's "expires in", or a fixed TTL), and {@link #expireTime} is the
 * absolute time in milliseconds, comparable with System.currentTimeMillis().
 */
public class OAuthToken {

    public final String token;
    public final long expireTime;

    public OAuthToken(String token, long expiresInMillis) {
        this.token = token;
        // Example: made at 1,000,000 with 7,200,000 gives expireTime 8,200,000; a negative
        // lifetime gives a time already past.
        this.expireTime = System.currentTimeMillis() + expiresInMillis;
    }

    @Override
    public String toString() {
        return "OAuthToken[expireTime=" + expireTime + "]";
    }
}
