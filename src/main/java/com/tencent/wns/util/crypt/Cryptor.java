/*
 * Base of the packet cryptors; each subclass sets type in its constructor and pairs encrypt with a
 * decrypt that reverses it.
 */
package com.tencent.wns.util.crypt;

/**
 * Encrypts the body of one WNS packet and decrypts the body of a reply. The type byte is the
 * "enc" value written into the packet header (0 none, 1 B2 GT key, 2 no key, 3 A2 session key).
 */
public abstract class Cryptor {

	/**
	 * Stays 0 unless a subclass assigns it.
	 */
	protected byte type = 0;

	public byte getType() {
		return type;
	}

	/**
	 * @return the cipher text, or null when the data could not be encrypted
	 */
	public abstract byte[] encrypt(byte[] data);

	/**
	 * @return the plain text, or null when the data is not a valid cipher text under this key
	 */
	public abstract byte[] decrypt(byte[] data);
}
