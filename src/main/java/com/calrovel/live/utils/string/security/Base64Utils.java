/*
 * Wraps android.util.Base64 and checks whether text is well-formed Base64.
 */
package com.calrovel.live.utils.string.security;

import android.util.Base64;

import java.util.regex.Pattern;

/**
 * Base64 编解码
 */
public class Base64Utils {
    /**
     * Whole groups of four, then an optional tail of two chars plus "==" or three plus "=";
     * unpadded text fails.
     */
    private static final Pattern BASE64 = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    public static String encode(byte[] data) {
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * 去掉换行后是否为合法的 Base64 文本
     */
    public static boolean isBase64(String str) {
        if (str == null) {
            return false;
        }
        // Whitespace is removed first, so line-wrapped text passes; blank input gives false.
        String s = str.replaceAll("\\s", "");
        return !s.isEmpty() && BASE64.matcher(s).matches();
    }
}
