/*
 * Lets the signed-in user link a WeChat account. Tapping the bind button shows a loading dialog
 * and asks ShareUtils to authorize the WeChat platform. On success, the callback reads the union
 * id from the platform's exported data and sends it with the current user's uid and token to the
 * bind URL. The HTTP result becomes a handler message, what 1 for success or 2 for failure, and
 * doHandler shows its text in a toast and in the success or fail panel that replaces the bind
 * panel. The three back controls all just finish the hosting activity.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.ShareUtils;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定微信
 */

public class BindWeiChatFragment extends BaseFragment {

    @InjectView(R.id.ll_bind)
    LinearLayout llBind;
    @InjectView(R.id.ll_bind_success)
    LinearLayout llBindSuccess;
    @InjectView(R.id.ll_bind_fail)
    LinearLayout llBindFail;
    @InjectView(R.id.btn_bind)
    TextView btnBind;
    @InjectView(R.id.btn_go_back)
    TextView btnBackSuccess;
    @InjectView(R.id.btn_goback)
    TextView btnBackFail;
    @InjectView(R.id.tv_bind_fail_tip)
    TextView tvBindFailTip;
    @InjectView(R.id.tv_bind_success_tip)
    TextView tvBindSuccessTip;
    @InjectView(R.id.iv_back)
    ImageView ivBtnBack;

    /**
     * Created per view in onCreateView and used by the bind button's click listener.
     */
    private ShareUtils shareUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bind_weichat, container, false);
        ButterKnife.inject(this, rootView);
        shareUtils = new ShareUtils();
        // Shared by every bind click. Errors and cancels dismiss the loading dialog here, while a
        // completed authorization leaves it showing until doHandler handles the bind result.
        final ShareUtils.ShareCallBack callBack = new ShareUtils.ShareCallBack() {
            @Override
            public void onError2(Platform platform, int i, Throwable throwable) {
                LoadingDialog.dismissLoading();
                // The authorization-failure text goes through the same path as a failed bind, so
                // the fail panel shows it.
                if (handler != null)
                    handler.obtainMessage(2, "授权失败").sendToTarget();
            }

            @Override
            public void onComplete2(Platform platform, int i, HashMap<String, Object> hashMap) {
                //授权成功，绑定微信用户账号
                bindWeChatAccount(platform, "unionid", "weixin");
            }

            @Override
            public void onCancel2(Platform platform, int i) {
                // A cancel only hides the dialog, and the bind panel stays in place so the user
                // can try again.
                LoadingDialog.dismissLoading();
            }
        };

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showLoading(getActivity());
                // A false result dismisses the dialog here; with true, dismissal is left to the
                // callback or to doHandler.
                boolean isInstall = shareUtils.authorizePlatform(getContext(), Wechat.NAME, callBack);
                if (isInstall == false)
                    LoadingDialog.dismissLoading();
            }
        });
        btnBackSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                return;
            }
        });
        btnBackFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        if (msg.what == 1) {
            ToastUtils.showToast(getActivity(), msg.obj.toString());
            LoadingDialog.dismissLoading();
            llBind.setVisibility(View.GONE);
            llBindSuccess.setVisibility(View.VISIBLE);
            tvBindSuccessTip.setText(msg.obj.toString());
        } else {
            ToastUtils.showToast(getActivity(), msg.obj.toString());
            LoadingDialog.dismissLoading();
            llBind.setVisibility(View.GONE);
            llBindFail.setVisibility(View.VISIBLE);
            tvBindFailTip.setText(msg.obj.toString());
        }
    }

    /**
     * 绑定第三方帐号
     */
    private void bindWeChatAccount(Platform platform, String param, String accounttype) {
        // exportData gives the authorized platform record as a JSON string. param picks the key,
        // here "unionid", and optString does not throw when that key is absent.
        String data = platform.getDb().exportData();
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            String wechatUnionId = obj.optString(param);
            // The request carries the uid and token from App.currentUser, so a user must be signed
            // in before binding.
            HttpAction.getInstance().bindWeChat(AppConfig.uidBindWeiXinUrl, App.currentUser.uid, wechatUnionId, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (response != null) {
                        CommonModel model = JsonUtil.getInstance().fromJson(response, CommonModel.class);
                        // Success needs both a parsed model and a code that
                        // HttpAction.isSuccessCode accepts, and the server's message becomes the
                        // success tip.
                        if (model != null && HttpAction.isSuccessCode(model.code)) {
                            if (handler != null)
                                handler.obtainMessage(1, model.message).sendToTarget();
                        } else {
                            // model may be null on this branch, in which case a generic
                            // failure text is used.
                            if (handler != null)
                                handler.obtainMessage(2, model != null ? model.message : "绑定失败").sendToTarget();
                        }
                    }
                }

                @Override
                public void onFailure(Map<String, ?> errorMap) {
                    super.onFailure(errorMap);
                    if (handler != null)
                        handler.obtainMessage(2, "绑定失败").sendToTarget();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields when the fragment is destroyed.
        ButterKnife.reset(this);
    }


}
