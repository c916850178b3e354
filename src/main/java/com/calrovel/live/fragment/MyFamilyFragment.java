/*
 * Lets the user type an invitation code and submit it to join a family. The confirm button is
 * shown only while the code field holds text. Tapping confirm trims the code and either asks for a
 * code when it is empty or sends it with the current user's uid and token. The success JSON
 * reaches the handler as message 261, and doHandler closes the activity on a success code or
 * otherwise shows the server's message.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

public class MyFamilyFragment extends BaseFragment {
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.code)
    EditText code;
    @InjectView(R.id.btnConfirm)
    Button btnConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_family, container, false);
        ButterKnife.inject(this, view);

        // The fragment itself is the click listener for all three views, and onClick tells them
        // apart by view id.
        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        code.setOnClickListener(this);
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit shows the button first; afterTextChanged then sets the final state
                // from the text length.
                btnConfirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last character, for example, leaves length 0, so the button is
                // hidden again.
                if (s.length() > 0)
                    btnConfirm.setVisibility(View.VISIBLE);
                else
                    btnConfirm.setVisibility(View.GONE);

            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first, and the switch then handles this fragment's own
        // ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.code:
                code.setCursorVisible(true);
                break;
            case R.id.btnConfirm:
                // Trimming means a code of only spaces counts as empty, which shows the prompt and
                // sends no request.
                String verifyCode = code.getText().toString().trim();
                if (verifyCode.isEmpty())
                    ToastUtils.show(getContext(), getString(R.string.tips_input_invitation_code));
                else
                    joinFamily(verifyCode);
                break;
        }
    }

    /**
     * 加入家族
     */
    private void joinFamily(String verifyCode) {
        HttpAction.getInstance().verifyCode(AppConfig.joinFamilyUrl,
                App.currentUser.uid,
                App.currentUser.token,
                verifyCode,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        // A null body is dropped here, so doHandler never receives a null msg.obj
                        // for this request.
                        if (null != json && handler != null)
                            handler.obtainMessage(261, json).sendToTarget();
                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // The reply is parsed as CommonParseModel<Object>, so only code and message are
                // read from it.
                CommonParseModel resultModel = (CommonParseModel) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<Object>>() {
                }.getType());
                // Unparsable or empty JSON gives a null resultModel, which is dropped here.
                if (resultModel == null)
                    break;
                // On success the user is told, and the hosting activity is closed.
                if (HttpFunction.isSuccessCode(resultModel.code)) {
                    ToastUtils.show(getContext(), getString(R.string.tips_inform_family));
                    getActivity().finish();
                } else {
                    // On failure the server's own message text is shown as it is.
                    ToastUtils.show(getContext(), resultModel.message);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views when the view is destroyed, since the fragment object can live on
        // without it.
        ButterKnife.reset(this);
    }
}
