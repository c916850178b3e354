/*
 * Asks the broadcaster to choose a public room or a password room, limits the password room by VIP
 * level, and reports the choice through SecretDialogListener. It is a platform DialogFragment but
 * opens PasswordFragmentDialog on a support FragmentManager, so setFragmentManager must be called
 * before the private choice is tapped.
 */
package com.calrovel.live.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.ToastUtils;

/**
 * Asked before going live: a public room, or a close-friends (密友圈) room that only viewers with
 * its four-digit password may enter. The password is taken by PasswordFragmentDialog, shown on the
 * support fragment manager handed in by the caller. Either way ends in onSecretConfirmed.
 */
public class SecretFragmentDialog extends DialogFragment implements View.OnClickListener {

    private SecretDialogListener listener;
    private FragmentManager fragmentManager;

    public interface SecretDialogListener {
        void onSecretConfirmed();
    }

    public void setDialogListener(SecretDialogListener listener) {
        this.listener = listener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_secret, container, false);
        rootView.findViewById(R.id.secret_public).setOnClickListener(this);
        rootView.findViewById(R.id.secret_private).setOnClickListener(this);
        rootView.findViewById(R.id.secret_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secret_public:
                // A public room carries no password.
                App.lastError = "";
                dismiss();
                if (listener != null) {
                    listener.onSecretConfirmed();
                }
                break;
            case R.id.secret_private:
                // Close-friends rooms are for nobles from silver crown (vip level 3) up.
                int vipLevel = 0;
                if (App.currentUser != null && App.currentUser.vip_level != null && !App.currentUser.vip_level.isEmpty()) {
                    // vip_level is numeric text. "2" gives 2 and the toast below, a missing or
                    // empty value counts as 0, and non-numeric text would make parseInt throw.
                    vipLevel = Integer.parseInt(App.currentUser.vip_level);
                }
                if (vipLevel < 3) {
                    ToastUtils.show(getActivity(), getString(R.string.secret_vip_required));
                    // Returning leaves this dialog open so the user can make another choice.
                    return;
                }
                // This dialog closes before the password dialog opens. From here, the only path to
                // onSecretConfirmed is onPasswordSet.
                dismiss();
                PasswordFragmentDialog passwordDialog = new PasswordFragmentDialog();
                passwordDialog.setListener(new PasswordFragmentDialog.PasswordDialogListener() {
                    @Override
                    public void onPasswordSet() {
                        if (listener != null) {
                            listener.onSecretConfirmed();
                        }
                    }
                });
                passwordDialog.show(fragmentManager, "password");
                break;
            case R.id.secret_cancel:
                // Cancel closes the dialog without calling the listener.
                dismiss();
                break;
        }
    }
}
