/*
 * Holds two text fields, a link in editText and the feedback text in editSign, and sends them with
 * the current user's uid and token when submitFeedback is called. On a success code it shows a
 * toast and closes the activity. Nothing inside the fragment itself calls submitFeedback.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

public class FeedbackFragment extends BaseFragment {
    @InjectView(R.id.editText)
    EditText editText;
    @InjectView(R.id.editSign)
    EditText editSign;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    public void submitFeedback() {
        String feedbackLink = editText.getText().toString();
        String feedbackContent = editSign.getText().toString();
        // Both fields are required, and the link is checked first. An empty field shows its own
        // toast and no request is sent; text made only of spaces counts as filled.
        if (feedbackLink.isEmpty()) {
            ToastUtils.show(getContext(), getString(R.string.tips_link_no_isempty));
            return;
        } else if (feedbackContent.isEmpty()) {
            ToastUtils.show(getContext(), getString(R.string.tips_content_is_noempty));
            return;
        }
        HttpAction.getInstance().submitFeedback(AppConfig.feedBackUrl, App.currentUser.uid, App.currentUser.token, feedbackLink, feedbackContent, new HttpBusinessCallback() {
            @Override
            public void onSuccess(final String json) {
                super.onSuccess(json);
                // The callback can arrive after the fragment has left its activity. isAdded guards
                // the getActivity calls, which return null once the fragment is detached.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonParseModel commonParseModel =
                                    JsonUtil.getInstance().fromJson(json, CommonParseModel.class);
                            // A body that does not parse, or that carries a failure code, shows
                            // nothing and keeps the screen open.
                            if (commonParseModel != null && HttpFunction.isSuccessCode(commonParseModel.code)) {
                                ToastUtils.show(getContext(), getString(R.string.tips_submit_successful));
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
