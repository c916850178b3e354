/*
 * Shows short toasts: either plain text, or a centered custom view with white text laid over an
 * icon.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String str){
        // Null, empty and whitespace-only strings show nothing.
        if (null != str && !TextUtils.isEmpty(str.trim())){
            showToast(context, str);
        }
    }

    /**
     * Shows any text, blank included; show() is the filtered entry point.
     */
    public static void showToast(Context context, String str){
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(str);
        toast.show();
    }

    // 自定义气泡样式
    public static void showCustomToast(Context context, int icon, String str){
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // toaset 父控件
        FrameLayout frameLayout = new FrameLayout(context);
        // 图标
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(icon);
        frameLayout.addView(imageView);
        // 文字提示
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        // The 80px left padding moves the text past the icon beneath it in the same FrameLayout;
        // the value is in pixels, not dp.
        textView.setPadding(80, 0, 0, 0);
        textView.setGravity(Gravity.CENTER);
        frameLayout.addView(textView);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(frameLayout);

        toast.setGravity(Gravity.CENTER, 0, 0);
        // The LinearLayout wraps the FrameLayout and replaces the toast's default view.
        toast.setView(linearLayout);
        toast.show();
    }
}
