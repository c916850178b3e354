/*
 * Finds a 4 to 6 digit verification code in an SMS text.
 */
package com.calrovel.live.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从短信内容里取验证码
 */
public class VerificationUtil {
    /**
     * The lookarounds reject runs that are part of a longer number, so an 11-digit number yields
     * no code.
     */
    private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])");

    /**
     * 第一段独立的 4 到 6 位数字，例如 "验证码 123456，5分钟内有效" 得到 "123456"；没有时返回空串
     */
    public static String extractCode(String sms) {
        if (sms == null) {
            return "";
        }
        Matcher matcher = CODE.matcher(sms);
        return matcher.find() ? matcher.group() : "";
    }
}
