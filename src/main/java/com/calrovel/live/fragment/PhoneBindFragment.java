/*
 * Shows a phone screen that either binds a new number or unbinds the current one, and both actions
 * need an SMS code. The phone passed in the arguments picks the starting layout and sets the
 * static bindMode, and onClick uses that mode to send the submit button to bindPhone or
 * unbindPhone. sendSmsCode requests a code, keeps the returned smsId and starts a 60-second
 * countdown on a Timer thread. The countdown and the HTTP callbacks report back only by posting
 * messages that doHandler turns into view changes. While the view exists, an observer on the SMS
 * provider copies a code from the newest inbox message into the code field.
 */
package com.calrovel.live.fragment;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.VerificationUtil;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定界面
 */
public class PhoneBindFragment extends BaseFragment {

    /**
     * Length of the resend countdown. With one tick per second, it is also how many seconds
     * strCode stays disabled.
     */
    private final int countdownSeconds = 60;
    /**
     * Message codes handled in doHandler. Each value is distinct, so each code maps to exactly one
     * case.
     */
    private final int msgUpdateCode = 1;
    private final int msgResendEnabled = 2;
    private final int msgBindSuccess = 3;
    private final int msgUnbindSuccess = 5;
    private final int msgError = 4;
    /**
     * Observer on the SMS provider. It is created and registered in onCreateView and unregistered
     * in onDestroyView.
     */
    private SmsContent content;
    @InjectView(R.id.str)
    TextView str;
    @InjectView(R.id.strPhone)
    TextView strPhone;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.IsBind)
    RelativeLayout IsBind;
    @InjectView(R.id.userId)
    EditText userId;
    @InjectView(R.id.code)
    EditText code;
    @InjectView(R.id.strCode)
    TextView strCode;
    @InjectView(R.id.btn_login)
    Button btnLogin;
    @InjectView(R.id.layoutBind)
    RelativeLayout layoutBind;
    @InjectView(R.id.btnUnBind)
    Button btnUnBind;
    private String phone;
    /**
     * Ticks counted by the running countdown. Each startCountdown resets it to 0, and the Timer
     * thread increments it.
     */
    private int elapsedSeconds = 0;
    /**
     * Timer and task of the current countdown, or null when none is running. stopCountdown cancels
     * and clears both.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Static, so every instance of this fragment shares it. 4 makes the submit button bind, 6
     * makes it unbind, and onDestroyView sets it to 0, which matches neither. The value is also
     * sent as a string with each SMS request.
     */
    private static int bindMode = 4;

    /**
     * 短信id
     */
    private String smsId;

    /**
     * Stores the bound phone under the key "position", which onCreate reads back. An empty string
     * means no phone is bound.
     */
    public static PhoneBindFragment newInstance(String param1) {
        PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle args = new Bundle();
        args.putString("position", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle localBundle = getArguments();
        if (localBundle != null) {
            // Falls back to "" when the key is absent, which updateBindState treats as not bound.
            phone = localBundle.getString("position", "");
        }
    }

    /**
     * LayoutBind:用户输入手机号码、验证码页面
     * IsBinid： 已绑定手机号页面
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        ButterKnife.inject(this, localView);
        // Must run after inject, because it touches the injected views.
        updateBindState();

        content = new SmsContent(new Handler());
        Uri uri = Uri.parse("content://sms/");
        getActivity().getContentResolver().registerContentObserver(uri, true, content);
        return localView;
    }


    /**
     * 界面初始化
     */
    private void updateBindState() {
        // With no phone, the input layout shows and the mode is 4 (bind). With a stored phone, the
        // bound layout shows the number masked by TCUtils.maskPhone and the mode is 6 (unbind).
        if (phone.isEmpty()) {
            layoutBind.setVisibility(View.VISIBLE);
            IsBind.setVisibility(View.GONE);
            bindMode = 4;
        } else {
            layoutBind.setVisibility(View.GONE);
            IsBind.setVisibility(View.VISIBLE);
            bindMode = 6;
        }
        strPhone.setText(TCUtils.maskPhone(phone));
        // From Lollipop on, the top bar is pushed down by App.statusBarHeight, with a fixed left
        // margin of 15 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(layoutParams);
        }

        // The fragment itself is the listener for all four clickable views, and onClick tells them
        // apart by id.
        btnBack.setOnClickListener(this);
        btnUnBind.setOnClickListener(this);
        strCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_login:
                //判断是绑定还是解绑
                if (bindMode == 4) {
                    btnLogin.setText(R.string.str_binding);
                    bindPhone();
                } else if (bindMode == 6) {
                    btnLogin.setText(R.string.str_unbinded);
                    unbindPhone();
                }
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
            // Reuses the input layout for unbinding: the title and button read as unbind and any
            // old code is cleared. bindMode keeps the 6 set in updateBindState, so the submit
            // button then unbinds.
            case R.id.btnUnBind: {
                title.setText(R.string.str_unbinded);
                btnLogin.setText(R.string.str_unbinded);
                code.setText("");
                layoutBind.setVisibility(View.VISIBLE);
                IsBind.setVisibility(View.GONE);
                break;
            }
            case R.id.strCode:
                sendSmsCode();//发送验证码
                break;

        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case msgUpdateCode:
                // msg.obj holds the seconds left as an Integer, shown as plain text.
                strCode.setText(msg.obj.toString());
                break;
            case msgResendEnabled:
                strCode.setText(R.string.str_resend_the_authentication_code);//重新发送验证码
                strCode.setEnabled(true);
                strCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
                break;
            // Both success cases update the views and then finish the activity.
            case msgBindSuccess:
                ToastUtils.show(getActivity(), (String) msg.obj);
                title.setText(R.string.str_bind_phone);
                userId.setText(CacheDataManager.getInstance().loadUser().cellphone);
                layoutBind.setVisibility(View.GONE);
                IsBind.setVisibility(View.VISIBLE);
                getActivity().finish();
                break;
            case msgUnbindSuccess:
                title.setText(R.string.str_bind_phone);
                layoutBind.setVisibility(View.VISIBLE);
                IsBind.setVisibility(View.GONE);
                btnLogin.setText(R.string.str_binding);
                getActivity().finish();
                break;
            case msgError:
                ToastUtils.show(getActivity(), (String) msg.obj);
                break;
        }
    }

    /**
     * 手机绑定
     */
    private void bindPhone() {
        final String userPhone = userId.getText().toString().trim();
        String smsCode = code.getText().toString().trim();
        // An invalid number returns without a toast, unlike in sendSmsCode. An empty smsId means
        // no code has been requested yet.
        if (!TCUtils.isPhoneNumber(userPhone))
            return;
        if ((smsId == null) || smsId.isEmpty() || smsCode.isEmpty()) {
            ToastUtils.show(getActivity(), getString(R.string.tips_incorrect_code));
            return;
        }
        HttpAction.getInstance().
                verifyPhoneCode(AppConfig.bindMobilePhoneUrl, smsCode, userPhone, smsId, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // On a success code, the server message goes to doHandler as
                        // msgBindSuccess, and the new number is written to the cache row for this
                        // uid and to App.currentUser. Any other code posts msgError. A result that
                        // parses to null does nothing.
                        CommonParseModel parseModel = JsonUtil.getInstance().fromJson(result, CommonParseModel.class);
                        if (parseModel != null) {
                            if (HttpFunction.isSuccessCode(parseModel.code)) {
                                if (handler != null) {
                                    handler.obtainMessage(msgBindSuccess, parseModel.message).sendToTarget();
                                }
                                CacheDataManager.getInstance().update("cellphone", userPhone, String.valueOf(App.currentUser.uid));
                                App.currentUser.cellphone = userPhone;
                            } else if (handler != null) {
                                handler.obtainMessage(msgError, parseModel.message).sendToTarget();
                            }
                        }
                    }
                });
    }

    /**
     * 手机解绑
     */
    private void unbindPhone() {
        final String userPhone = userId.getText().toString().trim();
        String smsCode = code.getText().toString().trim();
        if (!TCUtils.isPhoneNumber(userPhone))
            return;
        if ((smsId == null) || smsId.isEmpty() || smsCode.isEmpty()) {
            ToastUtils.show(getActivity(), getString(R.string.tips_incorrect_code));
            return;
        }
        // Mirrors bindPhone with the cancel URL and a different HttpAction method. On success, the
        // cached phone and App.currentUser.cellphone are set to an empty string.
        HttpAction.getInstance().bindPhone(AppConfig.cancelBindPhoneUrl, smsCode, userPhone, smsId, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                DebugLogs.log("-------->" + result);
                CommonParseModel parseModel = JsonUtil.getInstance().fromJson(result, CommonParseModel.class);
                if (parseModel != null) {
                    if (HttpFunction.isSuccessCode(parseModel.code)) {

                        if (handler != null) {
                            handler.obtainMessage(msgUnbindSuccess, parseModel.message).sendToTarget();
                        }
                        CacheDataManager.getInstance().update("cellphone", "", String.valueOf(App.currentUser.uid));
                        App.currentUser.cellphone = "";
                    } else if (handler != null) {
                        handler.obtainMessage(msgError, parseModel.message).sendToTarget();
                    }
                }
            }
        });


    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        String userPhone = userId.getText().toString().trim();
        if (!TCUtils.isPhoneNumber(userPhone)) {
            ToastUtils.show(getActivity(), getString(R.string.tips_input_correct_phone));
            return;
        }
        // The current bindMode goes along as a string, for example "4" before binding.
        HttpAction.getInstance().sendSmsCode(AppConfig.sendSmsUrl, userPhone, String.valueOf(bindMode), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CommonParseModel parseModel = JsonUtil.getInstance().fromJson(result, CommonParseModel.class);
                if (parseModel != null) {
                    if (HttpFunction.isSuccessCode(parseModel.code)) {
                        try {
                            // smsid is read from the response's data field. A JSON error is only
                            // printed and leaves smsId unchanged.
                            JSONObject jsonObject = new JSONObject(parseModel.data.toString());
                            smsId = jsonObject.optString("smsid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The countdown starts right away, without waiting for the response. Stopping first
        // cancels any leftover timer before new ones replace the fields.
        stopCountdown();
        startCountdown();
    }

    private void startCountdown() {
        elapsedSeconds = 0;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The post-increment compares the old count. The first run sees 0, stores 1 and
                // shows 59, and run 60 shows 0. Run 61, about 60 s in, sees 60, re-enables resend
                // and cancels the timer from its own thread.
                if (elapsedSeconds++ >= countdownSeconds) {
                    handler.sendEmptyMessage(msgResendEnabled);
                    stopCountdown();
                } else {
                    handler.obtainMessage(msgUpdateCode, (countdownSeconds - elapsedSeconds)).sendToTarget();
                }
            }
        };
        // The first tick runs at once and then every 1000 ms, on the Timer's own thread, which is
        // why ticks post messages instead of touching views.
        countdownTimer.schedule(countdownTask, 0, 1000);

        handler.obtainMessage().sendToTarget();
        // Stays disabled until the msgResendEnabled tick turns it back on.
        strCode.setEnabled(false);
        strCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
    }

    private void stopCountdown() {
        // The null checks let this run when no countdown exists. Cancelling the task stops further
        // runs, and cancelling the Timer ends its thread.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTask = null;
        countdownTimer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so no tick keeps posting once the views are reset below. Setting
        // bindMode to 0 means a later click matches neither mode until updateBindState sets it
        // again.
        stopCountdown();
        bindMode = 0;
        ButterKnife.reset(PhoneBindFragment.this);
        getActivity().getContentResolver().unregisterContentObserver(content);
    }

    private class SmsContent extends ContentObserver {
        /**
         * Reassigned on every change and closed after use.
         */
        private Cursor cursor = null;

        SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Uri uri = Uri.parse("content://sms/inbox");
            // Takes the newest inbox message (newest first by date) and puts whatever code
            // extractCode finds into the code field. The cursor is closed once read, and the
            // ContentValues is built but not written back.
            cursor = getActivity().getContentResolver().query(uri, null, null, null, "date DESC");
            if (cursor != null) {
                // Reads only the first row, which the date DESC order makes the newest message.
                // The body column is looked up by name.
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    String Body = "";
                    cursor.moveToNext();
                    int index = cursor.getColumnIndex("body");
                    Body = cursor.getString(index);
                    code.setText(VerificationUtil.extractCode(Body));
                }
                cursor.close();
            }

        }
    }


}
