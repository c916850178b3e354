/*
 * Callback for a dialog's show, dismiss, confirm and cancel events.
 */
package com.calrovel.live.funaction;

public interface DialogCallback {
    void onShow();
    void onDismiss();
    void onConfirm();
    void onCancel();
}
