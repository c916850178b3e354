/*
 * Shows a cash withdrawal form that checks the amount, a twice-entered account, a name and a phone
 * number, then submits a withdrawal request. Network replies are posted to the base class handler
 * as messages and handled in `doHandler` on the handler's thread. Message 261 carries the
 * withdrawal reply; on success it triggers `requestCapital`, whose reply arrives as message 275.
 * Message 275 refreshes the user's shell, coin and cash figures in `App` and the local cache.
 * `App.deviceName` serves here as the stored cash figure shown in `strCash`.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.MyCapitalModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsFragment extends BaseFragment {

    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.btnWithdrawalsRecord)
    TextView btnWithdrawalsRecord; //提现记录
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.editInputCash)
    EditText editInputCash;
    @InjectView(R.id.strCash)
    TextView strCash;
    @InjectView(R.id.editPay)
    EditText editPay;
    @InjectView(R.id.editPay2)
    EditText editPay2;
    @InjectView(R.id.editTrueName)
    EditText editTrueName;
    @InjectView(R.id.editCallPhone)
    EditText editCallPhone;
    @InjectView(R.id.btnWithdrawals)
    Button btnWithdrawals;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with an `AppTheme` wrapper inflates the layout with that theme,
        // whatever theme the host activity uses.
        LayoutInflater newinflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        View contentView = newinflater.inflate(R.layout.fragment_withdrawals, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        // Binding must run before the listener calls below, since the view fields are null until
        // `inject` fills them.
        ButterKnife.inject(this, contentView);

        // The fragment itself is the listener, and `onClick` tells the three views apart by id.
        btnBack.setOnClickListener(this);
        btnWithdrawals.setOnClickListener(this);
        btnWithdrawalsRecord.setOnClickListener(this);
        // When no cash figure has been loaded yet, the label is formatted with "0" instead of
        // null.
        if (App.deviceName == null) {
            strCash.setText(String.format(getString(R.string.str_cash), "0"));
        } else {
            strCash.setText(String.format(getString(R.string.str_cash), App.deviceName));
        }
        // On API 21 and later, the layout is drawn under the status bar and the bar is tinted. On
        // API 19 and 20, the window's flags get the translucent status bit instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.btnWithdrawalsRecord:
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                // The extra passes the name of the record-list fragment to the host activity as a
                // plain string.
                intent.putExtra("FRAGMENTNAME", "WithdrawalsRecordFragment");
                startActivity(intent);
                break;
            case R.id.btnWithdrawals:
                //提现
                String cashCount = editInputCash.getText().toString().trim();
                String pay = editPay.getText().toString().trim();
                String trueCount = editPay2.getText().toString().trim();
                String trueName = editTrueName.getText().toString().trim();
                String phoneNumber = editCallPhone.getText().toString().trim();
                // An empty amount gets the same minimum-amount prompt as one below 100.
                if (cashCount.isEmpty()) {
                    ToastUtils.show(getContext(), "提现额度大于100元方可提现!");
                    break;
                }
                long count = Long.valueOf(cashCount);
                // The amount must be at least 100. For example, 50 is rejected here.
                if (count < 100) {
                    ToastUtils.show(getContext(), "提现额度大于100元方可提现!");
                    break;
                }
                // Both account entries must be non-empty and identical. Any mismatch, such as
                // "abc" against "abd", shows the confirm-account prompt.
                if (pay.equals(trueCount)
                        && !pay.isEmpty()
                        && !trueCount.isEmpty()) {
                    if (trueName.isEmpty()) {
                        ToastUtils.show(getContext(), "请输入真实姓名!");
                        break;
                    }
                    if (phoneNumber.isEmpty()) {
                        ToastUtils.show(getContext(), "请输入正确的手机号!");
                        break;
                    }
                } else {
                    ToastUtils.show(getContext(), "请确认输入的提现账户!");
                    break;
                }
                // This check adds the multiple-of-100 rule. For example, 250 % 100 = 50, so 250 is
                // rejected, while 300 passes and is submitted.
                if (count < 100 || count % 100 != 0 || !pay.equals(trueCount)) {
                    ToastUtils.show(getContext(), "额度为100的倍数才可以提现!");
                    break;
                }

                // The confirmed account entry and the amount text as typed are sent, not the
                // parsed number.
                requestWithdrawal(trueCount, cashCount, trueName, phoneNumber);
                break;
        }
    }

    /**
     * Sends the withdrawal with the current user's uid and token. The success callback forwards a
     * non-null reply to the handler as message 261, so parsing and UI updates happen in
     * `doHandler`. A null reply is dropped, and so is any reply when the handler is gone.
     */
    private void requestWithdrawal(String account, String cash, String name, String phoneNumber) {
        HttpAction.getInstance().withdrawCash(AppConfig.cashOutApplyUrl, App.currentUser.uid, name, phoneNumber, App.currentUser.token, account, cash, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (result != null) {
                    if (handler != null) {
                        handler.obtainMessage(261, result).sendToTarget();
                    }
                }
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                try {
                    // The message object is the raw JSON reply string.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // optJSONObject returns null when "data" is missing, in which case remainCash
                    // is left empty.
                    String remainCash = dataObject != null ? dataObject.optString("remainCash") : "";
                    // `HttpFunction.isSuccessCode` decides success from the "code" field.
                    // Otherwise the server's "message" text is shown to the user.
                    if (HttpFunction.isSuccessCode(code)) {
                        ToastUtils.show(getContext(), "提交成功!");
                        // refresh the displayed balance after a successful request
                        requestCapital();
                    } else {
                        ToastUtils.show(getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 275:
                // The `TypeToken` keeps the generic `MyCapitalModel` type, so Gson can fill
                // `result.data`.
                CommonParseModel<MyCapitalModel> result = (CommonParseModel<MyCapitalModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<MyCapitalModel>>() {
                }.getType());
                if (result != null) {
                    if (HttpFunction.isSuccessCode(result.code)) {
                        // The balances are stored as strings on `App.currentUser`, and the cash
                        // figure is stored in `App.deviceName` and redisplayed. Coin and shell are
                        // also written to `CacheDataManager` under the user's uid.
                        App.currentUser.shell = String.valueOf(result.data.getShell());
                        App.currentUser.coin = String.valueOf(result.data.getCoin());
                        App.deviceName = String.valueOf(result.data.getCash());
                        strCash.setText(String.format(getString(R.string.str_cash), App.deviceName));
                        CacheDataManager.getInstance().update("coin", result.data.getCoin(), String.valueOf(App.currentUser.uid));
                        CacheDataManager.getInstance().update("shell", result.data.getShell(), String.valueOf(App.currentUser.uid));
                    } else {
                        ToastUtils.show(getContext(), result.message);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the user's balance statistics and posts a non-null-handler reply as message 275 for
     * `doHandler`.
     */
    private void requestCapital() {
        HttpAction.getInstance().getUserStatistics(AppConfig.myCapitalUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (handler != null) {
                    handler.obtainMessage(275, result).sendToTarget();
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so that no destroyed views stay referenced.
        ButterKnife.reset(this);
    }
}
