/*
 * Displays the current user's invite code and lets the user copy it to the clipboard. onCreateView
 * binds the views, attaches the copy click and fires a request; the HTTP callback parses the reply
 * and posts either the code (what 1) or the server message (what 2) to handler. doHandler then
 * puts the code into tvInviteCode or shows the message as a toast.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.telmevik.web.handle.HttpBusinessCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteAnchorFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.tv_invited_code)
    TextView tvInviteCode;
    @InjectView(R.id.rl_copy_invited_code)
    RelativeLayout rlCopyInviteCode;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_anchor, container, false);
        ButterKnife.inject(this, view);
        bindCopyClick();
        // Starts the network call as soon as the view exists; the result reaches tvInviteCode
        // through handler.
        requestInviteCode();
        return view;
    }

    private void requestInviteCode() {
        // Reads App.currentUser uid and token, so a signed-in user must exist before this
        // fragment's view is created.
        HttpAction.getInstance().getTaskList(AppConfig.familyCodeUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A null body is ignored, and JSON errors are only logged, so tvInviteCode then
                // keeps its initial text.
                if (result != null)
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        // A missing data object yields an empty code rather than an error, so a
                        // success reply with no data shows blank text.
                        String data = jsonObjectData != null ? jsonObjectData.optString("code") : "";
                        // Only the exact string 200 counts as success; any other code, including
                        // the empty one from a missing field, posts the message instead.
                        if (code.equals("200")) {
                            if (handler != null) {
                                handler.obtainMessage(1, data).sendToTarget();
                            }
                        } else {
                            if (handler != null) {
                                handler.obtainMessage(2, message).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Both message kinds carry a String in obj, so the cast holds for what 1 and 2.
        String data = (String) msg.obj;
        switch (msg.what) {
            case 1:
                tvInviteCode.setText(data);
                break;
            case 2:
                Toast.makeText(getActivity(), data, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void bindCopyClick() {
        rlCopyInviteCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_copy_invited_code:
                //copy the invite code to the clipboard
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever tvInviteCode currently shows, which may still be its initial
                // text if the request has not finished.
                cm.setText(tvInviteCode.getText());
                Toast.makeText(getActivity(), "成功复制到剪切板", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulls both bound view fields.
        ButterKnife.reset(this);
    }


}
