/*
 * Dialog that asks for a four-digit password. Once a valid one is entered, it stores the password
 * in App and notifies an optional listener. onCreateView looks up the close image, the input field
 * and the confirm button by id, and routes their clicks to onClick: close dismisses, confirm
 * validates. The listener must be set with setListener before the confirm tap, or it will not be
 * called.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrovel.live.R;
import com.calrovel.live.application.App;

import java.util.regex.Pattern;

public class PasswordFragmentDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    private EditText passwordInput;
    private Button affirmButton;
    private String password;
    private PasswordDialogListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog and its view are created, for it
        // to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_password_fragment, container, false);
        findViews(rootView);
        bindClickListeners();

        return rootView;
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        affirmButton.setOnClickListener(this);
    }

    private void findViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.iv_close_password_dialog);
        passwordInput = (EditText) view.findViewById(R.id.tv_import_password);
        affirmButton = (Button) view.findViewById(R.id.btn_affirm_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close_password_dialog:
                dismiss();
                break;
            case R.id.btn_affirm_password:
                confirmPassword();
                break;
            // Taps on the password field land here and do nothing.
            default:
                break;
        }
    }

    private void confirmPassword() {
        password = passwordInput.getText().toString().trim();
        // The input is trimmed first, so " 1234 " passes, while "12a4" and "12345" are rejected
        // with a long toast and the dialog stays open.
        if (password.length() == 4 && isDigits(password)) {
            App.lastError = password;
            // App.lastError receives the password and App.retryCount is set to 1 before the
            // listener runs, so the listener can read both.
            App.retryCount = 1;
            if (null != listener)
                listener.onPasswordSet();
            dismiss();
        } else {
            Toast.makeText(getActivity(), String.format(getString(R.string.please_input_exact_psd)), Toast.LENGTH_LONG).show();
        }
    }

    public boolean isDigits(String str) {
        // matches() requires the whole string to be digits, and {1,} makes an empty string return
        // false.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        boolean flag = pattern.matcher(str).matches();
        return flag;
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    public interface PasswordDialogListener {
        void onPasswordSet();
    }
}
