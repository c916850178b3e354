/*
 * Encrypts and decrypts packet bodies with AES in CBC mode. The constructor hashes the ticket key
 * once into a 16-byte AES key. encrypt puts a fresh random IV in front of each cipher text, and
 * decrypt reads it back from the first block. Failures are logged and returned as null, never
 * thrown.
 */
package com.tencent.wns.util.crypt;

import com.tencent.wns.debug.WnsLog;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 under a ticket key: the A2 session key (type 3) or the B2 GT key (type 1). The
 * ticket key may have any length, so the AES key is the first 16 bytes of its SHA-256. Each cipher
 * text starts with its random 16-byte IV.
 */
public class WNSCryptor extends Cryptor {

	private static final String TAG = "WNSCryptor";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int BLOCK = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec keySpec;

	public WNSCryptor(byte type, byte[] key) {
		this.type = type;
		this.keySpec = new SecretKeySpec(deriveKey(key), "AES");
	}

	private static byte[] deriveKey(byte[] key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			// A null key is hashed as zero bytes, giving the same AES key as EmptyCryptor; any key
			// length works because only the digest is kept.
			return Arrays.copyOf(sha.digest(key == null ? new byte[0] : key), BLOCK);
		} catch (Exception e) {
			throw new IllegalStateException("SHA-256 not available", e);
		}
	}

	@Override
	public byte[] encrypt(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] iv = new byte[BLOCK];
			RANDOM.nextBytes(iv);
			// A new Cipher per call keeps concurrent calls on one instance from sharing cipher
			// state.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			// PKCS5 always adds 1 to 16 bytes, so 20 plain bytes become 32 cipher bytes and 48
			// bytes in all with the IV.
			byte[] out = new byte[BLOCK + body.length];
			System.arraycopy(iv, 0, out, 0, BLOCK);
			System.arraycopy(body, 0, out, BLOCK, body.length);
			return out;
		} catch (Exception e) {
			WnsLog.e(TAG, "encrypt failed", e);
			return null;
		}
	}

	@Override
	public byte[] decrypt(byte[] data) {
		// The smallest valid input is one IV block plus one padded block, 32 bytes, and the total
		// must be whole blocks.
		if (data == null || data.length < 2 * BLOCK || data.length % BLOCK != 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(data, 0, BLOCK));
			return cipher.doFinal(data, BLOCK, data.length - BLOCK);
		} catch (Exception e) {
			WnsLog.e(TAG, "decrypt failed, len = " + data.length + ", type = " + type);
			return null;
		}
	}
}
