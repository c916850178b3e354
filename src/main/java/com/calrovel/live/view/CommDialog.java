/*
 * Wraps one AlertDialog built from a custom layout. init inflates the view, fills in the title,
 * message and buttons, and wires both buttons to close the dialog before calling the Callback.
 * show then displays it on a transparent window. The dialog field is the only state, so init
 * always dismisses the previous dialog first. show does nothing when no dialog has been built,
 * when it is already visible, or when the owning Activity is finishing.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;

/**
 * The app's confirm dialog: an optional title, a message, a confirm button in the given colour and,
 * unless singleButton, a cancel button. Taps reach the Callback; every button closes the dialog.
 * One instance can be shown again and again; a new show replaces the previous dialog.
 */
public class CommDialog {

    /**
     * Kept after it is dismissed, so show() can display the same dialog again without building it
     * anew.
     */
    private AlertDialog dialog;

    /**
     * What the buttons report. Confirm calls onConfirm, cancel calls onCancel; those two pass on to
     * onPositive and onNegative, so a caller overrides whichever pair it likes.
     */
    public static class Callback {
        public void onConfirm() {
            onPositive();
        }

        public void onCancel() {
            onNegative();
        }

        public void onPositive() {
        }

        public void onNegative() {
        }
    }

    /**
     * Builds the dialog without showing it; show() shows it.
     */
    public void init(Context context, String title, String message, boolean singleButton, int colorRes,
                     String confirmText, String cancelText, final Callback callback) {
        // Closes a dialog from an earlier init before the field is replaced; otherwise the old
        // window would stay on screen with nothing left to close it.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comm, null);
        TextView titleText = (TextView) view.findViewById(R.id.comm_title);
        TextView messageText = (TextView) view.findViewById(R.id.comm_message);
        TextView confirmButton = (TextView) view.findViewById(R.id.comm_confirm);
        TextView cancelButton = (TextView) view.findViewById(R.id.comm_cancel);
        View buttonDivider = view.findViewById(R.id.comm_button_divider);

        // A null or empty title hides the title view completely instead of leaving a blank line.
        if (title == null || title.isEmpty()) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        messageText.setText(message);
        confirmButton.setText(confirmText);
        // colorRes is a colour resource id, looked up through ContextCompat, not a colour value.
        confirmButton.setTextColor(ContextCompat.getColor(context, colorRes));
        if (singleButton) {
            cancelButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            // In two-button mode cancelText is used as given; a null leaves the button with empty
            // text.
            cancelButton.setText(cancelText);
        }

        dialog = new AlertDialog.Builder(context).setView(view).create();
        // Only the buttons close it, so every close reaches the callback.
        dialog.setCancelable(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback runs lets the callback open another dialog, even
                // through this same instance, without that dialog being closed right afterwards.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Shows the dialog built by init.
     */
    public void show() {
        // A second call while the dialog is showing does nothing, and so does a call before init.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until an Activity or the innermost base context is
        // reached, because the dialog's own context is a themed wrapper rather than the Activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A closing screen can no longer show a window.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
        if (dialog.getWindow() != null) {
            // Set after show(), once the window is in use, so only the inflated layout is visible
            // and not the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show(Context context, String title, String message, boolean singleButton, int colorRes,
                     String confirmText, String cancelText, Callback callback) {
        init(context, title, message, singleButton, colorRes, confirmText, cancelText, callback);
        show();
    }

    public void showDialog(Context context, String title, String message, boolean singleButton, int colorRes,
                           String confirmText, String cancelText, Callback callback) {
        show(context, title, message, singleButton, colorRes, confirmText, cancelText, callback);
    }

    /**
     * The notice that the account was signed in on another device: confirm signs out, cancel signs
     * in again.
     */
    public void showDefault(Context context, String title, int colorRes, Callback callback) {
        show(context, title, context.getString(R.string.comm_default_kick_message), false, colorRes,
                context.getString(R.string.comm_default_kick_confirm), context.getString(R.string.comm_default_kick_cancel),
                callback);
    }

    public void dismiss() {
        // Does nothing before init or when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
