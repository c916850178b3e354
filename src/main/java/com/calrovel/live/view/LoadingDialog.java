/*
 * Keeps one app-wide loading dialog in a static field. showLoading creates it on the first call
 * and afterwards only updates its title. dismissLoading closes it and clears the field, so the
 * next call builds a new one. Every member used is static, so the singleton instance carries no
 * state of its own.
 */
package com.calrovel.live.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.calrovel.live.R;

/**
 * @desc 全局加载框
 */
@SuppressLint("NewApi")
public class LoadingDialog {

    public static AlertDialog dialog = null;

    private static AnimationDrawable ad = null;

    /**
     * 静态内部类实现单例：首次使用时才初始化，由类初始化保证线程安全
     */
    private static class LoadingDialogHolder {
        private static LoadingDialog instance = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return LoadingDialogHolder.instance;
    }


    public static void showLoading(Activity activity, String title) {

        // An existing dialog is reused as it is: the activity argument is ignored and only a
        // non-null title is applied.
        if (dialog != null) {
            TextView tv_root = (TextView) dialog.getWindow().findViewById(R.id.dialog_loading_title);
            if (title != null && tv_root != null) {
                tv_root.setText(title);
            }
        } else {
            dialog = new AlertDialog.Builder(activity).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent background with a half-strength dim shows only the layout's own
            // content over a darkened screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.5f);
            // For a finishing activity nothing is shown or inflated, yet the field stays set.
            // Later calls then take the update branch, where the title view is not found, until
            // dismissLoading clears it.
            if (!activity.isFinishing()) {
                dialog.show();
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setContentView(R.layout.dialog_progress);
                TextView tv_root = (TextView) window.findViewById(R.id.dialog_loading_title);
                if (title != null) {
                    tv_root.setText(title);
                }
            }
        }
    }

    /**
     * Dismisses first, so the dialog is always rebuilt on the given activity, with the layout's
     * default title.
     */
    public static void showLoading(Activity activity) {
        dismissLoading();
        showLoading(activity, null);
    }

    public static void dismissLoading() {
        // The exception is caught so that dismissing a dialog whose window is gone does not crash
        // the caller. The field is cleared even when dismiss fails.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }

    }

}
