/*
 * Shows system messages in an XRecyclerView with pull-to-refresh and load-more, and opens a tapped
 * message's href in WebActivity. onCreateView binds the views, builds the adapter over navModels
 * and requests the first page. loadData passes the reply JSON to the inherited handler under code
 * 261, and doHandler parses that code and either replaces or extends navModels, depending on
 * loadingMore. onRefresh and onLoadMore each wait one second on delayHandler before setting page
 * and loadingMore and calling loadData. onDestroyView removes any pending delayed runs together
 * with the view bindings.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.SystemNavAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.SystemNavModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

/**
 * Paged list of system messages; page is static, so it is shared by every instance, and it is
 * reset to 1 whenever the view is built.
 */
public class SystemNavMsgFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    /**
     * Set by whichever of onRefresh or onLoadMore ran last; doHandler reads it to decide whether a
     * reply replaces the rows or is appended to them.
     */
    private boolean loadingMore = false;
    private View rootView;
    private static int page = 1;
    /**
     * Runs the one-second delayed refresh and load-more tasks; onDestroyView drops every pending
     * one by passing a null token.
     */
    private final Handler delayHandler = new Handler();
    private SystemNavAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll rather
     * than replaced; it is set to null in onDestroyView.
     */
    private ArrayList<SystemNavModel> navModels;

    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.inject(this, rootView);
        initViews();
        // The list is new here, so loading starts again from the first page.
        page = 1;
        loadData(page);
        return rootView;
    }

    /**
     * Must run after ButterKnife.inject because it uses recyclerview; registering this fragment as
     * the loading listener is what lets XRecyclerView call onRefresh and onLoadMore.
     */
    private void initViews() {
        navModels = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);

        adapter = new SystemNavAdapter(getContext(), R.layout.item_system_nav, navModels);
        recyclerview.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // the list has a header row, so positions are shifted by one
                openNavPage(navModels.get(position -1));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Copies href and title into a WebTransportModel and starts WebActivity with it under the
     * extra key msgBanner; a message whose href is empty opens nothing.
     */
    private void openNavPage(SystemNavModel model) {
        WebTransportModel transportModel = new WebTransportModel();
        transportModel.url = model.getHref();
        transportModel.title = model.getTitle();
        if(!transportModel.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle itembd = new Bundle();
            itembd.putSerializable("msgBanner", transportModel);
            intent.putExtras(itembd);
            getActivity().startActivity(intent);
        }
    }

    //加载系统消息列表
    private void loadData(int page) {
        // The page argument goes straight into the request. The reply is forwarded as code 261
        // only while handler is non-null, so a reply that arrives without one is dropped.
        HttpAction.getInstance().getWallet(AppConfig.systemMsgUrl, page, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if(handler != null) {
                    handler.obtainMessage(261, json).sendToTarget();
                }
            }
        });
    }

    /**
     * For 261 the JSON is parsed into a CommonListResult. On a success code, a first-page reply
     * (loadingMore false) clears and refills navModels and ends the refresh animation, and a
     * load-more reply appends rows and ends the load-more animation. A null or non-success result
     * changes nothing. A NullPointerException, for example from a list already nulled in
     * onDestroyView, is caught and printed.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                try {
                    CommonListResult<SystemNavModel> data = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<SystemNavModel>>(){}.getType());
                    if(data != null && HttpFunction.isSuccessCode(data.code)) {
                        if (!loadingMore) {
                            navModels.clear();
                            navModels.addAll(data.data);
                            adapter.notifyDataSetChanged();
                            recyclerview.refreshComplete();
                        } else {
                            navModels.addAll(data.data);
                            recyclerview.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * ButterKnife.reset nulls recyclerview. Clearing delayHandler afterwards stops a pending
     * refresh or load-more from running against the nulled view and list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        delayHandler.removeCallbacksAndMessages(null);
        if (navModels != null) {
            navModels = null;
        }
    }

    /**
     * After one second this returns to page 1 in replace mode and empties the list at once, so the
     * old rows disappear before the new page arrives.
     */
    @Override
    public void onRefresh() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
                navModels.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadData(page);
            }
        }, 1000);
    }

    /**
     * After one second page moves forward by one and append mode is switched on; for example, page
     * 1 becomes 2 and that reply is added below the existing rows. loadMoreComplete is called here
     * right after sending the request, and again in doHandler.
     */
    @Override
    public void onLoadMore() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                loadingMore = true;
                loadData(page);
                recyclerview.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }
}
