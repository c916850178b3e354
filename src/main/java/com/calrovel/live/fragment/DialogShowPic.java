/*
 * Shows the image at a URL in a full-screen dialog, drawn as a square as wide as the window, and
 * closes it when the image or the close icon is tapped. The dialog is kept in a field so
 * dismissDialog can close it.
 */
package com.calrovel.live.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.utils.ScreenUtils;

public class DialogShowPic {
    /**
     * The last dialog built; dismissDialog closes this one.
     */
    private AlertDialog dialog = null;

    public void showPicture(Activity context, String imageUrl) {
        // The dialog is built whenever none is showing; later calls with another URL while it is
        // open leave the first image in place.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(context, R.style.TranslucentNoTitle).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When the activity is finishing, the dialog is not shown, but the rest of the setup
            // still runs.
            if (!context.isFinishing()) {
                dialog.show();
            }
            Display display = context.getWindowManager().getDefaultDisplay();
            // This follows show(), so the AlertDialog has already installed its own layout before
            // setContentView below replaces the window content.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth(); // 设置宽度
            Window window = dialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏顶部状态栏
            window.setAttributes(lp);
            window.setContentView(R.layout.activity_picview);
            ImageView image = (ImageView) window.findViewById(R.id.picture_view);
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            // Width and height are both the window width, which makes the image area square.
            layoutParams.height = ScreenUtils.getWindowWidth(context);
            layoutParams.width = ScreenUtils.getWindowWidth(context);
            image.setLayoutParams(layoutParams);
            Glide.with(image.getContext()).load(imageUrl).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            ImageView imgCance = (ImageView) window.findViewById(R.id.img);
            imgCance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }
    }

    private void dismissDialog() {
        // Any exception from dismiss is printed and swallowed, so a failed close is only logged.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
