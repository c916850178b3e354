/*
 * Validation, masking and date helpers for strings: phone and password checks, a masked phone for
 * display, conversion of a compact date-time to epoch seconds, and today/yesterday tests on
 * yyyy-MM-dd dates. Both date tests share one SimpleDateFormat per thread through getDateFormat().
 */
package com.calrovel.live.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TCUtils {

    /**
     * 判断是否是电话号码
     */
    public static boolean isPhoneNumber(String phone) {
        // Requires exactly 11 characters, all ASCII digits; a null phone throws.
        return phone.length() == 11 && phone.matches("[0-9]{1,}");
    }

    /**
     * 判断是够符合密码规范 8~16
     */
    public static boolean isValidPasswordLength(String pwd) {
        return pwd.length() >= 8 && pwd.length() <= 16;
    }

    /**
     * 手机号码中间四位星号
     */
    public static String maskPhone(String phone) {
        // Inputs of six characters or fewer give null rather than a masked string.
        if (TextUtils.isEmpty(phone) || phone.length() <= 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            // Indices 3 to 6 become stars: "13812345678" becomes "138****5678".
            if (i < 3 || i > 6) {
                sb.append(c);
            } else {
                sb.append('*');
            }
        }
        return sb.toString();
    }

    public static String timestampFromDate(String created_at) {
        // Parsed in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String ts = null;
        try {
            Date d = sdf.parse(created_at);
            long date = d.getTime();
            // The first 10 digits of the millisecond value are the epoch seconds while that value
            // has 13 digits; a parse failure returns null.
            ts = String.valueOf(date).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

    public static int compute(int one, int two, int three) {
        // Each step uses integer division: one=2, two=10, three=20 gives 10/2=5, then 20/5=4. A
        // two smaller than one makes the divisor 0 and throws ArithmeticException.
        return three / (two / one);
    }

    /**
     * One format per thread, since SimpleDateFormat keeps mutable state while parsing.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<>();

    /**
     * 判定是否是昨天
     */
    public static boolean isYesterday(String day) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(System.currentTimeMillis()));
        // 退回一天，跨年时也能正确比较
        nowCalendar.add(Calendar.DAY_OF_YEAR, -1);

        Calendar targetCalendar = Calendar.getInstance();
        Date date = null;
        try {
            date = getDateFormat().parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        targetCalendar.setTime(date);

        // Compares year and day of year against the date shifted back one day, so 31 December
        // matches when today is 1 January.
        return targetCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && targetCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判定是否是今天（day 为 yyyy-MM-dd，无法解析时不算）
     */
    public static boolean isToday(String day) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        try {
            targetCalendar.setTime(getDateFormat().parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return targetCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && targetCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Created lazily on the first call in each thread.
     */
    public static SimpleDateFormat getDateFormat() {
        if (dateFormatHolder.get() == null) {
            dateFormatHolder.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return dateFormatHolder.get();
    }

}
