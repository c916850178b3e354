/*
 * Lists shell-to-coin exchange options and performs the one the user picks. On creation it shows
 * the current shell balance and requests the option list. Each network reply is posted to the
 * fragment's handler with a what code, 261 for the list and 265 for an exchange, and doHandler
 * parses it on that handler's thread. Taps on the adapter come back through onExchange, which
 * sends the exchange request; a successful reply updates the balances on App.currentUser and in
 * the cache, then redraws the shell text.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.adapter.Shell2coinListAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.Shell2CoinsModel;
import com.calrovel.live.model.Shell2coinListModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFragment extends BaseFragment implements Shell2coinListAdapter.CallBack{

    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.strShell)
    TextView strShell;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.listView)
    ListView listView;

    /**
     * Replaced by the parsed reply rather than filled in place, so a new adapter is built around
     * each list that arrives.
     */
    private List<Shell2coinListModel> shellList;
    private Shell2coinListAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);
        ButterKnife.inject(this,view);
        shellList = new ArrayList<>();
        initViews();
        return view;
    }

    private void initViews() {
        // App.currentUser must already be set; its shell value is formatted into the shell_Pearl
        // string.
        strShell.setText(String.format(getString(R.string.shell_Pearl),App.currentUser.shell));
        btnBack.setOnClickListener(this);
        requestExchangeList();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what){
            case 261:
                // A null parse result is dropped silently; a non-success code shows the server
                // message as a toast.
                CommonListResult result1 = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonListResult<Shell2coinListModel>>() {}.getType());
                if (result1 != null){
                    if(HttpFunction.isSuccessCode(result1.code)){
                        // The unchecked cast relies on the TypeToken above having parsed the items
                        // as Shell2coinListModel.
                        shellList = (List<Shell2coinListModel>) result1.data;
                        // This fragment is passed as the adapter's CallBack, which routes taps to
                        // onExchange.
                        adapter = new Shell2coinListAdapter(getContext(),R.layout.item_shell2coins,shellList,this);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.show(getContext(),result1.message);
                    }
                }

                break;
            case 265:
                CommonParseModel result2 = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonParseModel<Shell2CoinsModel>>() {}.getType());
                if (result2 != null){
                    if(HttpFunction.isSuccessCode(result2.code)){
                        App.currentUser.shell = ((Shell2CoinsModel)result2.data).getShell();
                        // Coin is stored as a String, which EndLiveFragment later sets directly as
                        // text.
                        App.currentUser.coin = String.valueOf(((Shell2CoinsModel)result2.data).getCoin());
                        App.deviceName = String.valueOf(((Shell2CoinsModel)result2.data).getCash());//可提现的人民币
                        strShell.setText(String.format(getString(R.string.shell_Pearl),App.currentUser.shell));
                        ToastUtils.show(getContext(),getString(R.string.tips_seccessful_exchange));
                        // The local cache is updated under this uid as well, so later cached reads
                        // of coin and shell match the reply.
                        CacheDataManager.getInstance().update("coin", ((Shell2CoinsModel)result2.data).getCoin(), String.valueOf(App.currentUser.uid));
                        CacheDataManager.getInstance().update("shell", ((Shell2CoinsModel)result2.data).getShell(), String.valueOf(App.currentUser.uid));
                    }else {
                        ToastUtils.show(getContext(),result2.message);
                    }
                }
                break;
        }
    }

    /**
     *
     *获取贝壳转换金币列表
     */
    private void requestExchangeList(){
        HttpAction.getInstance().getUserIntegral(AppConfig.shellToCoinListUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Posting only when both are non-null means doHandler never calls toString on a
                // null obj.
                if (result != null && handler != null) {
                    handler.obtainMessage(261, result).sendToTarget();
                }
            }
        });
    }

    /**
     * 贝壳兑换金币
     */
    public void exchangeShells(String id){
        // id names the chosen option from the list, and the reply comes back to doHandler as what
        // 265.
        HttpAction.getInstance().exchangeShell(AppConfig.shellToCoinUrl, App.currentUser.uid, App.currentUser.token, id, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (result != null && handler != null) {
                    handler.obtainMessage(265, result).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing and then nulling the list releases the parsed items together with the view.
        if(shellList!= null){
            shellList.clear();
            shellList = null;
        }
        ButterKnife.reset(this);
    }

    @Override
    public void onExchange(String id) {
        exchangeShells(id);
    }
}
