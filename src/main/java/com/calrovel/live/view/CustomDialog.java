/*
 * Keeps one Dialog with a fixed custom layout and reuses it. The constructor sets the content,
 * looks up the views once and wires both buttons, so the later setters only change text,
 * visibility or the listener before each show. Both buttons dismiss the dialog first and then call
 * the current OnClickListener, if one is set.
 */
package com.calrovel.live.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrovel.live.R;

/**
 * A reusable title, message and confirm/cancel dialog for the room screen. Title, message, button
 * mode and listener can be changed before each show; both buttons close it.
 */
public class CustomDialog extends Dialog {

    private TextView titleText;
    private TextView messageText;
    private TextView cancelButton;
    private View buttonDivider;
    /**
     * Read at click time, so the listener in use is the one set last, even if it was replaced
     * between shows.
     */
    private OnClickListener listener;

    public interface OnClickListener {
        void onConfirm();

        void onCancel();
    }

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // Back presses and outside taps do not close it, so every close goes through a button and
        // reaches the listener.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleText = (TextView) findViewById(R.id.custom_title);
        messageText = (TextView) findViewById(R.id.custom_message);
        cancelButton = (TextView) findViewById(R.id.custom_cancel);
        buttonDivider = findViewById(R.id.custom_button_divider);
        findViewById(R.id.custom_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Fills the layout's own title view instead of the window title, which was removed in the
        // constructor.
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /** Only the confirm button. */
    public void setSingleButtonMode() {
        // The mode stays until the other mode is set, so a reused dialog keeps whatever the
        // previous caller chose.
        cancelButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
    }

    /** Confirm and cancel. */
    public void setDoubleButtonMode() {
        cancelButton.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(View.VISIBLE);
    }
}
