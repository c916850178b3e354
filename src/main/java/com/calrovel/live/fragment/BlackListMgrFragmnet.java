/*
 * Shows the user's blacklist as a paged XRecyclerView with a header row and lets entries be
 * removed. Each page request sends pageIndex and seq as a cursor. A successful response replaces
 * both with the values it returns, appends its entries to blackList, and posts message 261 so
 * doHandler refreshes the adapter and stops the right loading indicator. Pull-to-refresh and
 * load-more both wait one second before requesting. The adapter reports a chosen uid through
 * onResult, which sends a cancel command and drops matching rows once the server accepts it.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.BlackAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.BlackListModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单管理
 */

public class BlackListMgrFragmnet extends BaseFragment implements XRecyclerView.LoadingListener,AdapterCallBack{

    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;

    /**
     * Shared with BlackAdapter, so rows change only by mutating this list and then notifying the
     * adapter.
     */
    private List<BlackListModel.ListBean> blackList;
    private View rootView;
    private BlackAdapter adapter;
    /**
     * Despite its name, true means the last request was a load-more (set in onLoadMore), and false
     * means a first load or a pull refresh. doHandler uses it to pick which indicator to complete.
     */
    private boolean isRefreshing = false;
    private int pageIndex = 1;
    /**
     * Cursor in whole seconds; for example, 12,345,678 ms since the epoch gives 12,345. After each
     * successful page it holds the seq returned by the server.
     */
    private long seq = System.currentTimeMillis()/1000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.inject(this,rootView);
        initRecyclerView();
        loadBlackList(pageIndex,seq);
        return rootView;
    }

    private void initRecyclerView() {
        blackList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // XRecyclerView places this header above the adapter's rows.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.top_headview_black_manager, (ViewGroup)rootView.findViewById(android.R.id.content), false);
        recyclerview.addHeaderView(headView);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);

        adapter = new BlackAdapter(getContext(),R.layout.item_black_manager,blackList,this);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // After a first load or refresh, the adapter is redrawn and the pull indicator
                // stopped. After a load-more, the footer indicator is stopped instead.
                if (!isRefreshing) {
                    adapter.notifyDataSetChanged();
                    recyclerview.refreshComplete();
                } else {
                    recyclerview.loadMoreComplete();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void loadBlackList(int pageIndex_,long seq_) {
        HttpAction.getInstance().pollMessage(AppConfig.blacklistUrl, pageIndex_, seq_, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback(){
            @Override
            public void onSuccess(final String response) {
                super.onSuccess(response);
                // isAdded guards getActivity(), which is null once the fragment is detached. The
                // parse and list update then run on the UI thread.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogs.log("response" + response);
                            CommonParseModel commonParseModel = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                            if (blackList != null && commonParseModel != null && HttpFunction.isSuccessCode(commonParseModel.code)) {
                                // The body is parsed twice: the untyped pass checks the code, and
                                // the TypeToken pass gives data its BlackListModel type for the
                                // casts below.
                                commonParseModel = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<BlackListModel>>() {
                                }.getType());
                                // The server supplies the next page index and seq, which later
                                // onLoadMore calls send unchanged.
                                pageIndex = ((BlackListModel) commonParseModel.data).getInx();
                                seq = ((BlackListModel) commonParseModel.data).getSeq();
                                blackList.addAll(((BlackListModel) commonParseModel.data).getList());
                                handler.obtainMessage(261).sendToTarget();
                            }
                        }
                    });

                }
            }

        });
    }

    //从黑名单中移除
    private void removeFromBlacklist(final int userId) {
        // Sends the blocked user's id, the current uid and token, and the action "cancel" to the
        // delete URL.
        HttpAction.getInstance().executeCommand(AppConfig.deleteBlacklistUrl, userId, App.currentUser.uid, App.currentUser.token, "cancel", new HttpBusinessCallback() {

            @Override
            public void onSuccess(final String s) {
                super.onSuccess(s);
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonParseModel parseModel = JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<String>>() {
                            }.getType());
                            // Rows are dropped only when the server reports success. Matching
                            // compares each row's uid string with the decimal text of userId; for
                            // example, 42 matches "42".
                            if (blackList != null && parseModel != null && HttpFunction.isSuccessCode(parseModel.code)) {
                                for (int i = 0; i < blackList.size(); i++) {
                                    if ((blackList.get(i)).getUid().equals(String.valueOf(userId))) {
                                        blackList.remove(i);
                                    }
                                }
                                if(adapter!=null)
                                    adapter.notifyDataSetChanged();
                                ToastUtils.showToast(getActivity(),getString(R.string.success));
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
        // blackList is set to null here; pending responses and refreshes check for null first.
        if (blackList != null) {
            blackList = null;
        }
    }

    @Override
    public void onRefresh() {
        // The reload runs after a one-second delay. It clears the list, sets pageIndex to 0, and
        // restarts seq from the current time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blackList == null) {
                    return;
                }
                // false routes the coming response through refreshComplete in doHandler.
                isRefreshing = false;
                blackList.clear();
                pageIndex = 0;
                seq = System.currentTimeMillis()/1000;
                loadBlackList(pageIndex,seq);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Reuses the pageIndex and seq left by the last successful response, so a load-more before
        // any response has arrived repeats the first request.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                loadBlackList(pageIndex,seq);
            }
        }, 1000);
    }

    @Override
    public void onResult(String s) {
        // The adapter passes the uid as text, and Integer.valueOf throws NumberFormatException on
        // non-numeric input.
        removeFromBlacklist(Integer.valueOf(s));
    }
}
