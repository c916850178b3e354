/*
 * Asks for a room password in a dialog and checks it with the server for the target given to
 * setTarget. Confirming sends the trimmed input, targetId and the current user's uid and token. A
 * "200" reply reaches the Handler, which dismisses the dialog and passes index and targetId to the
 * listener, and any other code shows the server's message in a toast. The close icon dismisses the
 * dialog and reports onClosed.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeblockingFragmentDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeIcon;
    private EditText psdInput;
    private Button confirmButton;
    /**
     * index and targetId come only from setTarget; index is never sent to the server and is only
     * handed back through onDeblocked.
     */
    private int index;
    private String targetId;
    private String psd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_deblocking_fragment, container, false);
        bindViews(view);
        setClickListeners();
        return view;
    }

    private void setClickListeners() {
        closeIcon.setOnClickListener(this);
        psdInput.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        closeIcon = (ImageView) view.findViewById(R.id.iv_close_deblocking_dialog);
        psdInput = (EditText) view.findViewById(R.id.tv_import_deblocking_psd);
        confirmButton = (Button) view.findViewById(R.id.btn_affirm_deblocking);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_deblocking_dialog:
                dismiss();
                if (listener != null) {
                    listener.onClosed();
                }
                break;
            case R.id.btn_affirm_deblocking:
                submitPsd();
                break;
        }
    }

    //提交解锁密码
    private void submitPsd() {
        // Surrounding spaces are removed before sending; an empty input is still sent.
        psd = psdInput.getText().toString().trim();
        // App.currentUser is read directly for its uid and token, so a user must be set before
        // confirming.
        HttpAction.getInstance().verifyRoomPassword(AppConfig.checkRoomPwdUrl, psd, targetId, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // optString gives "" for missing keys, so a reply without a code takes the
                        // toast branch, with an empty message if that field is missing too.
                        String code = object.optString("code");
                        String message = object.optString("message");
                        if (code.equals("200")) {
                            if (handler != null) {
                                handler.obtainMessage(1).sendToTarget();
                            }
                        } else {
                            if (handler != null)
                                handler.obtainMessage(2, message).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failure goes only to super.onFailure; nothing here changes the dialog.
            @Override
            public void onFailure(Map<String, ?> arg0) {
                super.onFailure(arg0);
            }
        });
    }

    /**
     * Runs on the Looper of the thread that builds the dialog, so the dismiss, the listener calls
     * and the toasts happen there rather than in the network callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismisses before notifying, so the listener runs with the dialog already
                    // closing.
                    dismiss();
                    if (listener != null)
                        listener.onDeblocked(index, targetId);
                    break;
                case 2:
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * onClosed comes only from the close icon, and onDeblocked only after a "200" reply, with the
     * values from setTarget.
     */
    public interface DeblockingDialogListener {
        void onClosed();

        void onDeblocked(int index, String targetId);
    }

    private DeblockingDialogListener listener;

    public void setListener(DeblockingDialogListener listener) {
        this.listener = listener;
    }

    public void setTarget(int index, String targetId) {
        this.index = index;
        this.targetId = targetId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops both kinds of pending message and nulls the handler, so a reply that arrives
            // after destruction posts nothing.
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
    }
}
