/*
 * Builds an RSA public key from Base64 text.
 */
package com.calrovel.live.utils.string.security;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * 读取 RSA 公钥
 */
public class RSAEncrypt {

    /**
     * @param publicKeyStr Base64 编码的 X.509 公钥，可带换行
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = Base64Utils.decode(publicKeyStr);
        // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo bytes that the Base64 text
        // carries.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
    }
}
