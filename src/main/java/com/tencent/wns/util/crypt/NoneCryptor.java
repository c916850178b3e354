/*
 * Identity cryptor: both calls hand back the very array they receive, null included.
 */
package com.tencent.wns.util.crypt;

/**
 * No encryption (header enc 0): the body travels as it is.
 */
public class NoneCryptor extends Cryptor {

	public NoneCryptor() {
		type = 0;
	}

	@Override
	public byte[] encrypt(byte[] data) {
		return data;
	}

	@Override
	public byte[] decrypt(byte[] data) {
		return data;
	}
}
