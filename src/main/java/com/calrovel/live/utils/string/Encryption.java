/*
 * Encrypts a string for a request header: the key text is hashed with MD5, and the 16-byte digest
 * is used as an AES-128 key. Data is encrypted as UTF-8 in ECB mode with PKCS5 padding, and the
 * cipher bytes come out as lowercase hex.
 */
package com.calrovel.live.utils.string;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：密钥为 key 的 MD5 摘要（16 字节，AES-128），AES/ECB/PKCS5Padding，结果为小写十六进制，
 * 可直接放进请求头
 */
public class Encryption {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String data, String key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8)), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // Padding rounds up to 16-byte blocks, e.g. 5 bytes of data give 16 cipher bytes and 32
        // hex chars.
        byte[] bytes = cipher.doFinal(data.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
