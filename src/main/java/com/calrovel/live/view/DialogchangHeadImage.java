/*
 * Builds and shows single dialogs from hand-set window layouts: a two-choice picker, a gender
 * picker that shows and reports the cached login user's value, two bottom-anchored string pickers,
 * and a tip panel. Every show method builds only when the shared dialog field is null, and no
 * method here sets it back to null. So after one dialog has been shown, any further show call on
 * the same instance does nothing, and a caller that needs another dialog needs a new instance.
 * Each method builds the same way: create, request no title, show, then replace the window
 * content.
 */
package com.calrovel.live.view;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.funaction.DialogCallback;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class DialogchangHeadImage<T> {
    /**
     * Shared by every show method. Once assigned it stays set, which makes each instance
     * single-use.
     */
    private AlertDialog dialog = null;

    /**
     * Two-button choice. btnCamera reports onCancel and btnAlbum reports onConfirm, so the caller
     * must read cancel as the camera option and confirm as the album option. Both buttons dismiss
     * even when callback is null.
     */
    public void showCameraDialog(final Context context, final DialogCallback callback) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            // The no-title feature must be requested before any content is set, so it comes before
            // show() and setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wp = window.getAttributes();
            window.setAttributes(wp);
            window.setGravity(Gravity.CENTER);
            // show() comes first so the window exists. setContentView then replaces the
            // AlertDialog's default body with the custom layout, and views are looked up on the
            // window only after that.
            window.setContentView(R.layout.dialog_show_camera);
            LinearLayout turmCamera = window.findViewById(R.id.btnCamera);
            LinearLayout phototAlbum = window.findViewById(R.id.btnAlbum);
            turmCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    dialog.dismiss();
                }
            });

            phototAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Set by showSexDialog and read by resetSexImages and the click handlers. They are null until
     * showSexDialog has run.
     */
    private ImageView maleImage, femaleImage, maleSelectedImage, femaleSelectedImage;
    private Context context;

    /**
     * Gender picker that does not dismiss on a choice: each tap redraws the selection and reports
     * it, and the dialog closes only on an outside touch. onDismiss stands for male and onShow for
     * female throughout, both for the initial value and for taps.
     */
    public void showSexDialog(final Context context, final DialogCallback callback) {
        if (dialog == null) {
            // Kept in a field because resetSexImages has no context parameter.
            this.context = context;
            dialog = new AlertDialog.Builder(context).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wp = window.getAttributes();
            window.setAttributes(wp);
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_show_sex);
            LinearLayout turmCamera = window.findViewById(R.id.btnCamera);
            LinearLayout phototAlbum = window.findViewById(R.id.btnAlbum);
            maleImage = window.findViewById(R.id.image_male);
            maleSelectedImage = window.findViewById(R.id.image_male_cloose);
            femaleImage = window.findViewById(R.id.image_famale);
            femaleSelectedImage = window.findViewById(R.id.image_famale_choose);
            String sex = CacheDataManager.getInstance().loginUser.sex;
            // A null or empty cached value leaves the layout's own images as they are and reports
            // nothing. Any non-empty value is drawn and reported once, right away.
            if (!TextUtils.isEmpty(sex)) {
                resetSexImages();
                // Only an exact match with this literal selects male. Any other non-empty value is
                // shown and reported as female.
                if (CacheDataManager.getInstance().loginUser.sex.equals("男")) {
                    maleImage.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.sex_male));
                    maleSelectedImage.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.icon_man));
                    callback.onDismiss();
                } else {
                    femaleImage.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.sex_female));
                    femaleSelectedImage.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.icon_famale));
                    callback.onShow();
                }
            }
            turmCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback a tap changes nothing, not even the images.
                    if (callback != null) {
                        // The reset comes first so the other option's highlight is cleared before
                        // this one is drawn.
                        resetSexImages();
                        maleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sex_male));
                        maleSelectedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_man));
                        callback.onDismiss();
                    }
                }
            });

            phototAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        resetSexImages();
                        femaleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sex_female));
                        femaleSelectedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_famale));
                        callback.onShow();
                    }

                }
            });
        }
    }

    /**
     * Puts both options into the unselected state: gray icons and the default mark. It needs
     * showSexDialog to have set the four views and the context first; called earlier, it would hit
     * null fields.
     */
    private void resetSexImages() {
        maleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sex_male_gray));
        femaleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sex_female_gray));
        maleSelectedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_defult));
        femaleSelectedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_defult));
    }

    /**
     * Bottom-anchored list picker. Each string in items becomes one row, and a tap passes that
     * same string to onItemSelected and then dismisses. With a null callback taps are ignored and
     * the dialog stays open until touched outside.
     */
    public void showReportDialog(Context context, final AdapterItemCallBack callback, final List<String> items) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wp = window.getAttributes();
            window.setAttributes(wp);
            // BOTTOM combined with CENTER_HORIZONTAL pins the window to the lower edge, centered
            // across.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setContentView(R.layout.dialog_report);
            ListView listView = window.findViewById(R.id.dialogList);
            // The adapter holds the same list that the click handler indexes, so a row position
            // maps straight to the tapped string. Changing items later without notifying the
            // adapter would let the two drift apart.
            CommonAdapter commonAdapter = new CommonAdapter<String>(context, R.layout.item_dialog, items) {
                @Override
                protected void convert(ViewHolder holder, String s, int i) {
                    holder.setText(R.id.strItem, s);
                }
            };
            listView.setAdapter(commonAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null) {
                        // Example: with items [a, b, c], tapping the second row gives position 1
                        // and reports b.
                        callback.onItemSelected(items.get(position));
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Same flow as showReportDialog. Only the dialog and row layouts differ, so the two can look
     * different while behaving alike.
     */
    public void showReportDialogAlt(Context context, final AdapterItemCallBack callback, final List<String> items) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wp = window.getAttributes();
            window.setAttributes(wp);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setContentView(R.layout.dialog_report1);
            ListView listView = window.findViewById(R.id.dialogList);
            CommonAdapter commonAdapter = new CommonAdapter<String>(context, R.layout.item_dialog1, items) {
                @Override
                protected void convert(ViewHolder holder, String s, int i) {
                    holder.setText(R.id.strItem, s);
                }
            };
            listView.setAdapter(commonAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null) {
                        callback.onItemSelected(items.get(position));
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 显示贵族提示
     */
    public void showNobleDialog(Context context, boolean isElite, boolean isPrivileged) {
        // The two flags are applied in turn and can both be set. isElite alone changes the title
        // and reveals both sections. isPrivileged alone reveals them and replaces the two manager
        // lines. With both set, the title and the lines all change; with neither, the layout shows
        // as defined.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wp = window.getAttributes();
            window.setAttributes(wp);
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_tips_title);
            Button button = (Button) window.findViewById(R.id.button);
            LinearLayout goOut = (LinearLayout) window.findViewById(R.id.layout_go_out);
            LinearLayout message = (LinearLayout) window.findViewById(R.id.layout_message);
            TextView strManager = window.findViewById(R.id.strManager);
            TextView strManagerNew = window.findViewById(R.id.strManagerNew);
            TextView strTitle = window.findViewById(R.id.strTitle);
            if (isElite) {
                strTitle.setText("成为贵族将获得以下特权");
                goOut.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
            }
            if (isPrivileged) {
                goOut.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                strManager.setText("防主播踢人");
                strManagerNew.setText("防主播禁言");
            }
            // The button only closes the dialog; nothing is reported back.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
