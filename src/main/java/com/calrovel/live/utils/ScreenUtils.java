/*
 * Converts dp and sp to pixels and reads screen sizes, status bar height and navigation bar height
 * for a Context. Screen width and window width are each read once into static fields and returned
 * from there afterward; the other methods query the system on every call. The two bar heights are
 * found through reflection and fall back to -1 and 0 respectively when that fails.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 功　　能：屏幕尺寸的
 */

public class ScreenUtils {

    /**
     * initDisplayMetrics() fills this along with screenHeight and density; 0 means it has not been
     * read yet.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float density = 0;
    /**
     * Holds getWindowWidth()'s result; 0 means not yet measured, and the first measured width is
     * kept for the rest of the process.
     */
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;

    /**
     * Reads resource display metrics only while the stored width is 0, so the value from the first
     * Context is reused afterward.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            initDisplayMetrics(context);
        }
        return screenWidth;
    }

    private static void initDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    /**
     * 根据手机的分辨率从 dip(像素) 的单位转成为 px
     */
    public static int dip2px(Context context, float dpValue) {

        try {
            // A null context or null resources yield 0 instead of throwing.
            if (context == null || context.getResources() == null) {
                return 0;
            }

            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds positive values to nearest: 10dp at density 2.75
            // gives 27.5 + 0.5 = 28.0, so 28px.
            return (int) (dpValue * scale + 0.5f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 根据手机的分辨率把 sp 的单位转换为 px
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so the same sp gives more pixels
        // when system text is enlarged; a null context throws here.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Measured through the default display rather than through resources, and stored after the
     * first call.
     */
    public static int getWindowWidth(Context context) {
        if (cachedWidth == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay()
                    .getMetrics(dm);
            cachedWidth = dm.widthPixels;
        }
        return cachedWidth;
    }


    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint;
    }


    /**
     * With a null context the system Resources supply the metrics.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        Resources res;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        return res.getDisplayMetrics();
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        int result = -1;
        int resourceId = -1;
        try {
            Class<?> c = null;
            // The status bar dimension id is read by reflection from the framework's internal
            // R.dimen class; any failure along the way leaves the result at -1.
            c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(obj).toString());

            /*
            获取到当前apk资源的status_bar_height的int值
             */
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取底部下方虚拟按键栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();


        DisplayMetrics with = new DisplayMetrics();
        int navigationBarHeight = 0;
        try {
            Class c = Class.forName("android.view.Display");
            // getRealMetrics(DisplayMetrics outMetrics) 获取屏幕真实的宽和高
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, with);
            // Real height minus the height the default display reports as usable; for example,
            // 2400 real and 2256 usable gives 144. Any reflection failure leaves 0.
            navigationBarHeight = with.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return navigationBarHeight;
    }
}
