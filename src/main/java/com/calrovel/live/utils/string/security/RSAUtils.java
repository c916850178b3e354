/*
 * Encrypts bytes with an RSA public key, using PKCS#1 v1.5 padding.
 */
package com.calrovel.live.utils.string.security;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（PKCS#1 填充）
 */
public class RSAUtils {

    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Padding takes 11 bytes, so a 2048-bit key accepts at most 245 bytes of data; longer
        // input throws.
        return cipher.doFinal(data);
    }
}
