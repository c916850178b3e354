/*
 * Static helpers used across pages: number and date formatting for display, soft keyboard control,
 * app version lookup, and releasing input method references when a page is destroyed. Each method
 * stands alone and keeps no state, apart from the input method manager it changes in release. Date
 * parsing and formatting use the device's default time zone.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：数字、日期的显示格式，软键盘，版本信息
 */
public class Utility {

    /**
     * 日期 "yyyy-M-d"（日期选择器拼出的形式）转成毫秒时间戳字符串；解析失败返回空串
     */
    public static String dateToTimestamp(String date) {
        try {
            // Numeric fields in SimpleDateFormat accept single digits, so "1995-1-7" parses with
            // this pattern; the result is midnight in the default time zone.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 金币余额，按整数原样显示；空值或非数字显示 0
     */
    public static String formatCoin(String coin) {
        try {
            // Example: "1200.0" shows "1200", "12.5" stays "12.5"; null throws inside the try and
            // shows "0".
            return plainNumber(Double.parseDouble(coin));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 一万及以上显示为两位小数加"万"，例如 15100 显示 "1.51万"；页面把带"万"的文字乘回 10000 再累加
     */
    public static String formatNumber(String num) {
        double value;
        try {
            value = Double.parseDouble(num);
        } catch (Exception e) {
            // Non-numeric text is shown as given; only null or empty becomes "0".
            return TextUtils.isEmpty(num) ? "0" : num;
        }
        if (value >= 10000) {
            // Locale.US keeps a dot as decimal separator; 10000 shows "1.00万".
            return String.format(Locale.US, "%.2f万", value / 10000);
        }
        return plainNumber(value);
    }

    private static String plainNumber(double value) {
        // Drops ".0" only for whole numbers, e.g. 42.0 gives "42" and 3.5 gives "3.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * 毫秒时间戳字符串转成 "yyyy-MM-dd"
     */
    public static String formatDate(String time) {
        // A non-numeric string throws NumberFormatException here.
        return formatDate("yyyy-MM-dd", Long.parseLong(time));
    }

    /**
     * 毫秒时间按给定格式显示
     */
    public static String formatDate(String pattern, long time) {
        // A new formatter on each call, so no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 秒数显示为 "HH:mm:ss"
     */
    public static String formatDuration(int seconds) {
        // Example: 3725 gives "01:02:05"; hours do not wrap, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 计时器从 base 起走过的秒数
     */
    public static String getChronometerTime(Chronometer chronometer) {
        // Chronometer's base is on the elapsedRealtime clock; integer division drops part seconds,
        // e.g. 61999 ms gives "61".
        return String.valueOf((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
    }

    /**
     * 客户端版本名，随列表请求发给服务端
     */
    public static String getClientInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Works from the field's window token, so the field must be attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 让输入框取得焦点并弹出软键盘
     */
    public static void showSoftInput(EditText editText, Context context) {
        // Focusability is set first because requestFocus does nothing on a view that cannot take
        // focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 有可见内容（非空且不全是空白）
     */
    public static boolean isValid(String text) {
        // Example: "  " is false, " a " is true.
        return text != null && text.trim().length() > 0;
    }

    /**
     * 页面销毁时断开输入法管理器对它的视图的引用，否则页面无法回收
     */
    public static void release(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // These are hidden fields of InputMethodManager, reached by reflection; they may hold
        // views of a destroyed page.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                // Cleared only when the view belongs to this activity, so a view of another live
                // page keeps its reference.
                if (view instanceof View && ((View) view).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Exception e) {
                // 该系统版本没有这个字段
            }
        }
    }

    /**
     * 日期文字换成毫秒数的文字，例如 "1995-1-7" 得到当天零点的毫秒数；不是 yyyy-MM-dd 的日期时只留下数字
     * （例如已是毫秒数），null 得到空串
     */
    public static String toNumericString(String text) {
        if (text == null) {
            return "";
        }
        try {
            // parse needs only a leading date, so "1995-1-7abc" still gives that day's
            // milliseconds.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text).getTime());
        } catch (ParseException e) {
            // Example: "1577836800000" fails to parse as a date and comes back unchanged;
            // "2020/01/05" gives "20200105".
            return text.replaceAll("[^0-9]", "");
        }
    }
}
