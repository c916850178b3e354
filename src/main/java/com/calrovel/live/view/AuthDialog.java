/*
 * Shows one modal verification dialog per instance and reports the user's choice through Callback.
 * Each show call dismisses the previous dialog, fills a new view from the arguments and creates a
 * new AlertDialog. Only the two buttons can close it, and each calls its callback method after
 * dismissing.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;

/**
 * Asks for real-name verification before going live or joining a link-mic: the verification badge,
 * an optional title, the message, a confirm button in the given colour and, unless singleButton, a
 * "later" button.
 */
public class AuthDialog {

    /**
     * Holds the dialog most recently shown, so the next show can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Methods default to no-ops, so callers override only the ones they need; a null callback is
     * also accepted.
     */
    public static class Callback {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    public void show(Context context, String title, String message, boolean singleButton, int colorRes,
                     String confirmText, String cancelText, final Callback callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A window cannot be added to an activity that is closing, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_auth, null);
        TextView titleText = (TextView) view.findViewById(R.id.auth_title);
        TextView messageText = (TextView) view.findViewById(R.id.auth_message);
        TextView confirmButton = (TextView) view.findViewById(R.id.auth_confirm);
        TextView cancelButton = (TextView) view.findViewById(R.id.auth_cancel);

        if (title == null || title.isEmpty()) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        messageText.setText(message);
        confirmButton.setText(confirmText);
        // colorRes is a colour resource id, resolved to a colour through ContextCompat.
        confirmButton.setTextColor(ContextCompat.getColor(context, colorRes));
        if (singleButton) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
        }

        dialog = new AlertDialog.Builder(context).setView(view).create();
        // Back and outside taps cannot close it, so every close goes through a button and calls
        // the callback.
        dialog.setCancelable(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the callback can call show again without two
                // dialogs showing at once.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            // Set after show so it applies to the created window; the transparent background lets
            // the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
