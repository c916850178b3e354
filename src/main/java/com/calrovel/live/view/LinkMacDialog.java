/*
 * Shows a centered request card for one user, with avatar, name, ID, level, gender and title
 * icons. It offers three actions that each close the dialog and then pass the userId to the
 * listener. Outside touches and the back key are blocked, so the host gets an answer only through
 * one of the three buttons. The dialog field is filled only when null and is never cleared, so
 * each instance shows one request.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.calrovel.live.R;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.utils.UserMemberLevel;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 主播连麦请求提示框
 */
public class LinkMacDialog {
    private AlertDialog dialog = null;
    private UserMemberLevel memberLevel;


    /**
     * item supplies the displayed profile. userId is shown, used to look up the title icon and
     * sent back to the listener; the two are not cross-checked.
     */
    public void showLinkMacDialog(Activity activity, UinfoModel item, final String userId, final setListener listener) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, R.style.NormalDialog).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            // Blocks the back key from cancelling; see keyListener.
            dialog.setOnKeyListener(keyListener);
            // Showing a dialog for a finishing activity can fail with a window token error, so
            // show is skipped then. The content is still set up on the unshown dialog.
            if (!activity.isFinishing()) {
                dialog.show();
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wp = window.getAttributes();
            window.setAttributes(wp);
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_link_mac);
            memberLevel = new UserMemberLevel(activity);
            ImageView headImage = window.findViewById(R.id.headImg);
            ImageView iconOfficial = window.findViewById(R.id.icon_official);
            ImageView iconTitle = window.findViewById(R.id.icon_title);
            ImageView iconTitle2 = window.findViewById(R.id.icon_title2);
            ImageView iconSex = window.findViewById(R.id.iconSex);
            ImageView iconLV = window.findViewById(R.id.iconLV);
            TextView userIdText = window.findViewById(R.id.userId);
            TextView strName = window.findViewById(R.id.strName);
            TextView acceptMac = window.findViewById(R.id.acceptMac);
            TextView refuseMac = window.findViewById(R.id.refuseMac);
            TextView prohibitMac = window.findViewById(R.id.prohibitMac);
            // Loads the avatar at 60 by 60 pixels, circle-cropped, with a 10 percent thumbnail
            // shown first and the default image while loading or on error.
            Glide.with(headImage.getContext()).load(item.getAvatar()).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                    .override(60, 60).bitmapTransform(new Transformation[]{new CropCircleTransformation(headImage.getContext())}).thumbnail(0.1F)
                    .into(headImage);
            // The icon is only ever made visible here. When the user is not a manager it keeps the
            // layout's visibility.
            if (item.isIsmanager()) {
                iconOfficial.setVisibility(View.VISIBLE);
            }
            userIdText.setText("ID " + userId);
            iconLV.setImageBitmap(memberLevel.getLevelBitmap(item.getLevel()));
            strName.setText(item.getNickname());
            // Only the string 2 selects the female icon; every other value shows the male icon.
            if (item.getSex().equals("2")) {
                iconSex.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sex_female));
            } else {
                iconSex.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sex_male));
            }
            memberLevel.setTitleIcon(iconTitle, userId);
            acceptMac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action closes first and then notifies, so the listener runs with the
                    // dialog already dismissed.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onAccept(userId);
                    }

                }
            });
            refuseMac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onRefuse(userId);
                    }
                }
            });
            prohibitMac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onProhibit(userId);
                    }
                }
            });
        }
    }

    /**
     * Consumes BACK events with repeat count 0, which covers the first press down and its release.
     * The dialog's default back handling never sees them, so the dialog does not cancel. Other
     * keys return false and are handled normally.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {

                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Each method receives the userId passed to showLinkMacDialog, not a value read from the
     * model.
     */
    public interface setListener {
        void onAccept(String userId);

        void onRefuse(String userId);

        void onProhibit(String userId);
    }
}
