/*
 * Shows the current user's shell and cash-out totals, and opens the withdrawal and exchange
 * screens. Each onResume calls requestCapital, whose success callback posts the raw reply as
 * message 261. doHandler parses that reply, writes shell, coin and cash into the App globals, and
 * updates the two text views. It also stores coin and shell in CacheDataManager under the user's
 * uid. ButterKnife fills the view fields in initViews and clears them in onDestroyView, so they
 * are usable only between those two calls.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MyProfitFragment extends BaseFragment {

    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.btnProfitRecord)
    TextView btnProfitRecord;
    @InjectView(R.id.strShell)
    TextView strShell;
    @InjectView(R.id.strCoins)
    TextView strCoins;
    @InjectView(R.id.btnConfirm)
    Button btnConfirm;
    @InjectView(R.id.btnExchange)
    Button btnExchange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profit, container, false);
        initViews(view);
        return view;
    }

    /**
     * Injection must run first, because the listener calls below dereference the injected fields.
     */
    private void initViews(View view) {
        ButterKnife.inject(this, view);

        btnBack.setOnClickListener(this);
        btnProfitRecord.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnExchange.setOnClickListener(this);

        // On Lollipop and later the bar is pushed down by App.statusBarHeight as a top margin. The
        // new RelativeLayout params replace any params the layout file gave layoutBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(params);
        }
    }


    /**
     * Handles message 261 from requestCapital. The lint suppression silences lint's check of
     * format arguments against the string resources used below.
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                CommonParseModel<MyCapitalModel> parseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<MyCapitalModel>>() {
                }.getType());
                if (parseModel == null) {
                    return;
                }
                // getString and getContext need an attached fragment, so a reply that is parsed
                // after detach is dropped here.
                if (!isAdded()) return;
                // Only a success code updates state. Any other code shows the server's message as
                // a toast and caches nothing.
                if (HttpFunction.isSuccessCode(parseModel.code)) {
                    App.currentUser.shell = String.valueOf(parseModel.data.getShell());
                    App.currentUser.coin = String.valueOf(parseModel.data.getCoin());
                    App.deviceName = String.valueOf(parseModel.data.getCash());
                    strShell.setText(String.format(getString(R.string.shell_Pearl2), parseModel.data.getShell()));
                    // getCashOuted is shown as the server sends it (a decimal too); none shows 0.
                    String cashOuted = parseModel.data.getCashOuted();
                    strCoins.setText(String.format(getString(R.string.shell_rmb), TextUtils.isEmpty(cashOuted) ? "0" : cashOuted));
                    // The cache receives the values as the model returns them, while
                    // App.currentUser holds their String.valueOf forms.
                    CacheDataManager.getInstance().update("coin", parseModel.data.getCoin(), String.valueOf(App.currentUser.uid));
                    CacheDataManager.getInstance().update("shell", parseModel.data.getShell(), String.valueOf(App.currentUser.uid));

                } else {
                    ToastUtils.show(getContext(), parseModel.message);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                // Back finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.btnConfirm: //提现
                // Both buttons reuse FragmentTransparentActivtiy and pick the screen through the
                // FRAGMENTNAME extra, here WithdrawalsFragment.
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "WithdrawalsFragment");
                startActivity(intent);
                break;
            case R.id.btnExchange:   //兑换
                Intent intent1 = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent1.putExtra("FRAGMENTNAME", "ExchangeFragment");
                startActivity(intent1);
                break;

        }
    }

    @Override
    public void onResume() {
        // Because the totals reload on every resume, returning from the withdrawal or exchange
        // screen shows fresh values.
        super.onResume();
        requestCapital();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void requestCapital() {
        // With no current user, or no uid, nothing is requested and the views keep their current
        // text.
        if (App.currentUser == null || App.currentUser.uid == null) return;
        HttpAction.getInstance().getUserStatistics(AppConfig.myCapitalUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only onSuccess is overridden here, so a failed request changes nothing on
                // screen.
                if (handler != null) {
                    handler.obtainMessage(261, result).sendToTarget();
                }
            }
        });
    }
}
