/*
 * Fixes type 2 and a zero-length ticket key; encryption, IV handling and key derivation all come
 * from WNSCryptor.
 */
package com.tencent.wns.util.crypt;

/**
 * Encryption without a ticket key (header enc 2): the same cipher as {@link WNSCryptor} under an
 * empty key, used before a session key exists (handshake, anonymous and sign-in requests).
 */
public class EmptyCryptor extends WNSCryptor {

	private static final byte[] EMPTY_KEY = new byte[0];

	public EmptyCryptor() {
		super((byte) 2, EMPTY_KEY);
	}
}
