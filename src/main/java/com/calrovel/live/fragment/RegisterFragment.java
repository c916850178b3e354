/*
 * Drives one screen that either registers a new account or changes a password, chosen by the
 * position argument (1 or 3). Tapping the send-code text checks the phone number, asks the server
 * for an SMS code and starts a 60-second Timer countdown whose ticks reach the views as handler
 * messages handled in doHandler. An SMS content observer fills the code field from the newest
 * inbox message. Submitting sends phone, password, code and the server-issued smsId. Registration
 * then logs in through TCLoginMgr, whose success callback opens the main tabs, while a password
 * change closes the activity one second later.
 */
package com.calrovel.live.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.VerificationUtil;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/修改密码 fragment
 */
public class RegisterFragment extends BaseFragment implements TCLoginMgr.TCLoginCallback {
    /**
     * Both permissions are requested together whenever either one is missing; READ_SMS is what
     * lets SmsContent query the inbox.
     */
    @SuppressLint("InlinedApi")
    private final static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
    };
    @InjectView(R.id.userId)
    EditText userId;
    @InjectView(R.id.code)
    EditText code;
    @InjectView(R.id.layout_code)
    LinearLayout layoutCode;
    @InjectView(R.id.passWord)
    EditText passWord;
    @InjectView(R.id.btn_login)
    Button btnLogin;
    @InjectView(R.id.strCode)
    TextView strCode;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    RelativeLayout layoutBar;
    /**
     * 1 selects registration and 3 selects password change; the value is also sent as the type of
     * the SMS code request. It is read from the arguments in onCreate and defaults to 0.
     */
    private int position;
    /**
     * True while a countdown runs; onClick ignores taps on strCode while it is set, so repeated
     * taps send no further codes until the countdown ends or the request fails.
     */
    private boolean codeSending = false;
    /**
     * Set from the "smsid" field of a successful send-code response and passed to register or
     * resetPassword; it stays null until such a response arrives.
     */
    private String smsId; // 短信id
    private TimerTask countdownTask; // 倒计时任务
    private Timer countdownTimer; // 倒计时定时器
    /**
     * Compared against elapsedSeconds: the ticks show 59 down to 0, and the 61st tick, about 60
     * seconds after the start, re-enables resending.
     */
    private final int codeWaitSeconds = 60; // 最多等待60s
    /**
     * The what codes handled in doHandler; 257 (login success) and 261 (delayed finish) appear
     * there as literals.
     */
    private final int countdownTickWhat = 1;
    private final int resendCodeWhat = 2;
    private SmsContent smsObserver; // 短信观察者
    private int elapsedSeconds = 0; // 已经等待的秒数

    /**
     * Storing position in the arguments rather than only in a field lets it come back when the
     * system recreates the fragment.
     */
    public static RegisterFragment newInstance(int position) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取数据
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position", 0);

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // From API 21 the layout extends under a solid-coloured status bar; on API 19 and 20 only
        // a translucent status bar exists, so that flag is added instead.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getActivity().getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        bindViews(v);
        updateTitle();
        smsObserver = new SmsContent(new Handler());
        getActivity().getContentResolver().registerContentObserver(Uri
                .parse("content://sms/"), true, smsObserver);
        return v;
    }

    private void bindViews(View v) {
        // Injection has to come first, because the listener calls below would otherwise hit null
        // fields.
        ButterKnife.inject(this, v);
        btnLogin.setOnClickListener(this);
        strCode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // Runtime permission requests exist only from Android M; earlier versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }
    }

    /**
     * Registration changes only the title; password change also relabels the submit button and
     * turns the password hint into a new-password prompt.
     */
    private void updateTitle() {
        switch (position) {
            case 1:
                title.setText(R.string.str_register);
                break;
            case 3:
                title.setText(R.string.str_modify_pwd);
                btnLogin.setText(R.string.str_confirm_pwd);
                passWord.setHint(R.string.str_new_pwd);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        boolean permissionDenied = false;
        // No early exit: every permission is checked, and a single missing one sets the flag.
        for (String perm : REQUIRED_PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(getActivity(), perm) != PermissionChecker.PERMISSION_GRANTED) {
                permissionDenied = true;
            }
        }
        if (permissionDenied) {
            // Request code 1 is the one that onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(getActivity(), REQUIRED_PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Denied entries are found, but every switch branch ends in break, so no result
                // changes the fragment's state.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            switch (permissions[i]) {
                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released first, then the timer is cancelled so its task stops posting ticks,
        // and the observer is removed so onChange no longer writes to the code field.
        ButterKnife.reset(this);
        stopCountdown();
        getActivity().getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                // The dialog is shown before any validation, so each early return in the submit
                // methods has to dismiss it.
                LoadingDialog.showLoading(getActivity());
                if (position == 1) {
                    submitRegistration();
                } else if (position == 3) {
                    submitPasswordChange();
                }
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.strCode:
                // Permissions are asked for again on each send so that auto-fill can work after an
                // earlier denial; the send itself does not wait for the answer.
                if (!codeSending) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions();
                    }
                    sendSmsCode();
                }
                break;
        }
    }

    // 提交修改密码
    private void submitPasswordChange() {

        String phone = userId.getText().toString().trim();
        String pwd = passWord.getText().toString().trim();
        String code2 = code.getText().toString().trim();
        // Checks run in this order: phone, then password length, then a non-empty code. The first
        // failure shows its toast and dismisses the loading dialog.
        boolean validPhone = TCUtils.isPhoneNumber(phone);
        boolean validPwd = TCUtils.isValidPasswordLength(pwd);

        // 校验手机号码、验证码、密码
        if (!validPhone) {
            LoadingDialog.dismissLoading();
            ToastUtils.show(getActivity(), getString(R.string.tips_account_phone));
            return;
        } else if (!validPwd) {
            ToastUtils.show(getActivity(), getString(R.string.tips_pwd_length));
            LoadingDialog.dismissLoading();
            return;
        } else {
            if (code2.isEmpty()) {
                ToastUtils.show(getActivity(), getString(R.string.tips_incorrect_code));
                LoadingDialog.dismissLoading();
                return;
            }
            // smsId is still null here if no send-code response has arrived yet.
            HttpAction.getInstance().resetPassword(AppConfig.lostPasswordUrl, phone, pwd, code2, smsId, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        // getActivity() returns null once the fragment is detached; the resulting
                        // NullPointerException is caught below and the response is dropped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                CommonParseModel model2 = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                                if (model2 != null) {
                                    if (HttpFunction.isSuccessCode(model2.code)) {
                                        ToastUtils.show(getActivity(), getString(R.string.tips_modify_success));
                                        if (handler != null) {
                                            // The one-second delay keeps the success toast visible
                                            // before message 261 finishes the activity.
                                            handler.sendEmptyMessageDelayed(261, 1000L);
                                        }
                                    } else {
                                        ToastUtils.show(getActivity(), model2.message);
                                    }
                                }

                            }
                        });
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * 提交点击注册请求
     */
    private void submitRegistration() {
        // Any exception in the block below is printed and otherwise swallowed.
        try {
            String phone = userId.getText().toString().trim();
            String pwd = passWord.getText().toString().trim();
            String code2 = code.getText().toString().trim();
            boolean validPhone = TCUtils.isPhoneNumber(phone);
            boolean validPwd = TCUtils.isValidPasswordLength(pwd);

            // 校验手机号码、验证码、密码
            if (!validPhone) {
                LoadingDialog.dismissLoading();
                ToastUtils.show(getActivity(), getString(R.string.tips_registed_phone));
                return;
            } else if (!validPwd) {
                ToastUtils.show(getActivity(), getString(R.string.tips_pwd_length));
                LoadingDialog.dismissLoading();
                return;
            } else {
                if (code2.isEmpty()) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_incorrect_code));
                    LoadingDialog.dismissLoading();
                    return;
                }
                // 注册成功后自动登录
                TCLoginMgr.getInstance().setLoginCallback(this);
                HttpAction.getInstance().register(AppConfig.registerUrl, phone, pwd, code2, smsId, App.deviceInfo, AppConfig.retryLimit, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The TypeToken keeps the generic argument, so Gson parses model.data as a
                        // LoginModel rather than a plain map.
                        final CommonParseModel<LoginModel> model = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<LoginModel>>() {
                        }.getType());
                        //注册
                        if (model != null) {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissLoading();
                                        if (HttpFunction.isSuccessCode(model.code)) {
                                            // The parsed account is saved, and then its uid and
                                            // sig start the login whose outcome arrives in
                                            // onLoginSuccess or onLoginFailed.
                                            new UserInfoDBModel().SaveUserInfo(model.data);
                                            TCLoginMgr.getInstance().login(model.data.getUid(),model.data.getSig());
                                        } else {
                                            ToastUtils.show(getActivity(), model.message);
                                        }

                                    }
                                });
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 发送短信验证码
    private void sendSmsCode() {
        // 发送验证码
        String phone = userId.getText().toString().trim();
        boolean validPhone = TCUtils.isPhoneNumber(phone);
        // An invalid number only shows a toast; no request and no countdown start.
        if (validPhone) {
            HttpAction.getInstance().sendSmsCode(AppConfig.sendSmsUrl, phone, String.valueOf(position), new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    CommonParseModel model = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                    if (model != null) {
                        if (HttpFunction.isSuccessCode(model.code)) {
                            try {
                                // model.data is turned back into a string with toString and parsed
                                // as JSON to read smsid; a parse failure leaves smsId unchanged.
                                JSONObject jsonObject = new JSONObject(model.data.toString());
                                smsId = jsonObject.optString("smsid");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the server rejects the request, strCode returns to its send
                            // state and the countdown is cancelled, so the user can retry at once.
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        codeSending = false;
                                        strCode.setEnabled(true);
                                        strCode.setText(R.string.str_send_code);
                                        strCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
                                        stopCountdown();
                                        ToastUtils.show(getActivity(), model.message);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
            // The countdown starts right after the request is sent, without waiting for the
            // response. Stopping first drops any earlier timer, so only one runs.
            stopCountdown();
            startCountdown();
        } else {
            ToastUtils.show(getActivity(), getString(R.string.tips_input_correct_phone));
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // Sent by the timer when the countdown ends; the text and colour change so a new code
            // can be requested.
            case resendCodeWhat:
                strCode.setText(getString(R.string.str_resend_the_authentication_code));
                strCode.setEnabled(true);
                strCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
                break;
            case countdownTickWhat:
                // msg.obj is the Integer count of seconds left, for example 59 on the first tick.
                strCode.setText(msg.obj.toString());
                break;

            // Posted one second after a successful password change.
            case 261:
                getActivity().finish();
                break;
            //登录成功
            case 257:
                // App.currentUser is reloaded from the cache before TabMenuActivity opens.
                App.currentUser = CacheDataManager.getInstance().loadUser();
                startActivity(new Intent(getActivity(), TabMenuActivity.class));
                // A new account is offered anchors to follow, on top of the tabs, until that page
                // has been left once (NewFollowFragment writes "isShow" false).
                if (SharedPreferencesTool.getBoolean2(getActivity(), "userinfo", "isShow")) {
                    Intent followIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    followIntent.putExtra("FRAGMENTNAME", "NewFollowFragment");
                    startActivity(followIntent);
                }
                break;
        }
    }

    private void startCountdown() {
        elapsedSeconds = 0;
        codeSending = true;
        countdownTimer = new Timer(); // 开启倒计时
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The post-increment compares the old count. With elapsedSeconds at 59 the tick
                // shows 60 - 60 = 0; on the next tick 60 >= 60 ends the countdown.
                if (elapsedSeconds++ >= codeWaitSeconds) {
                    handler.sendEmptyMessage(resendCodeWhat);
                    codeSending = false;
                    stopCountdown();
                } else {
                    handler.obtainMessage(countdownTickWhat, codeWaitSeconds - elapsedSeconds).sendToTarget();
                }
            }
        };
        // The first run is immediate and then repeats every 1000 ms on the Timer's own thread,
        // which is why every view change goes through handler messages.
        countdownTimer.schedule(countdownTask, 0, 1000);
        // This message carries what 0, which no case in doHandler's switch matches.
        handler.obtainMessage().sendToTarget();
        // strCode stays disabled until resendCodeWhat, or a failed send, enables it again.
        strCode.setEnabled(false);
        strCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
    }

    /**
     * Works when no countdown exists, since both fields are null-checked. It is called before each
     * start, on a failed send, from inside the timer task at the end, and in onDestroyView.
     */
    private void stopCountdown() {
        codeSending = false;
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

    /**
     * 登录成功
     */
    @Override
    public void onLoginSuccess() {
        // Posting 257 lets doHandler carry out the navigation instead of this callback.
        handler.obtainMessage(257).sendToTarget();
    }

    /**
     * 登录失败
     */
    @Override
    public void onLoginFailed(int errorCode, String errorMsg) {
        // errorMsg is shown as is; the loading dialog was already dismissed when the registration
        // response arrived.
        ToastUtils.show(getActivity(), errorMsg);
    }

    /**
     * 内部类 短信观察者
     */
    private class SmsContent extends ContentObserver {

        /**
         * Held as a field, but opened and closed within each onChange call.
         */
        private Cursor cursor = null;

        private SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 读取收件箱中的短信
            Uri uri = Uri.parse("content://sms/inbox");
            // 按时间倒序排序短信数据库
            cursor = getActivity().getContentResolver().query(uri,
                    null, null, null, "date" + " DESC");
            // An empty inbox or a failed query leaves the code field untouched.
            if (cursor != null && cursor.getCount() > 0) {
                // 获取第一条信息，即最新的一条
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // moveToNext moves from the position before the first row onto that row, which is
                // the newest message because of the DESC sort.
                cursor.moveToNext();
                // 获取手机内部短信(表)中的短信内容列
                int nameColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(nameColumn);
                // Whatever VerificationUtil.extractCode returns for the body replaces the field's
                // text.
                code.setText(VerificationUtil.extractCode(smsBody));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
