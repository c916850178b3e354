/*
 * Shows a paged list of MangerModel entries for the current user, with the user's own entry placed
 * first after a fresh load. requestData sends the HTTP request, and its callback posts the raw
 * response to the fragment's handler as message 261. doHandler parses that message, fills dataList
 * and refreshes the adapter. onRefresh and onLoadMore wait one second, set page and isLoadingMore,
 * then call requestData. isLoadingMore tells doHandler whether the reply starts the list or
 * extends it, and onDestroyView nulls dataList so pending tasks stop.
 */
package com.calrovel.live.fragment;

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
import com.calrovel.live.adapter.LiveRoomAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomManagerFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;

    /**
     * Static, so the page number is shared by every instance; each new view resets it to page one.
     */
    private static int page = 1;
    /**
     * The adapter receives this same list object, so changes appear after notifyDataSetChanged. It
     * is null after onDestroyView, and the delayed refresh and load-more tasks treat that as a
     * signal to stop.
     */
    private List<MangerModel> dataList;
    private LiveRoomAdapter adapter;
    private View rootView;
    /**
     * Set by onLoadMore and cleared only by onRefresh, so after a load-more every later reply is
     * appended without the user row until the next pull-to-refresh.
     */
    private boolean isLoadingMore = false; // 是否为加载更多

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Injection has to happen before initView, which uses the injected recyclerview.
        ButterKnife.inject(this, rootView);
        initView();
        // The initial load always starts from the first page.
        page = 1;
        requestData(page);
        return rootView;
    }

    private void initView() {
        dataList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.top_headview_live_manager, (ViewGroup) rootView.findViewById(android.R.id.content), false);
        recyclerview.addHeaderView(headerView);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        adapter = new LiveRoomAdapter(getContext(), R.layout.item_live_room_manager, dataList);
        recyclerview.setAdapter(adapter);

        // Both callbacks do nothing; returning false from the long click leaves that event
        // unconsumed.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // The try covers the null cases on this path: msg.obj or result.data being null,
                // App.currentUser being null, or dataList already set to null by onDestroyView.
                try {
                    // The TypeToken keeps the MangerModel element type, so the parser builds typed
                    // list entries.
                    CommonListResult<MangerModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<MangerModel>>() {
                    }.getType());
                    if (result != null && HttpFunction.isSuccessCode(result.code)) {
                        // On a fresh load the list is new or was emptied by onRefresh, so the
                        // reply's items go in first and the user row is then inserted at index 0.
                        // For example, a reply with 5 entries gives 6 rows with the current user
                        // on top.
                        dataList.addAll(result.data);
                        if (!isLoadingMore) {
                            MangerModel mangerModel = new MangerModel();
                            mangerModel.setUid(App.currentUser.uid);
                            mangerModel.setAvatar(App.currentUser.avatar);
                            mangerModel.setNickname(App.currentUser.nickname);
                            dataList.add(0,mangerModel);
                            adapter.notifyDataSetChanged();
                            recyclerview.refreshComplete();
                        } else {
                            recyclerview.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 列表数据
     */
    private void requestData(int page) {
        // Without a logged-in user that has a uid, no request is sent and the list stays
        // unchanged.
        if (App.currentUser != null && App.currentUser.uid != null) {
            HttpAction.getInstance().getUserRank(AppConfig.myManagerGroupUrl, page, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // If handler is null the reply is dropped.
                    if (handler != null) {
                        handler.obtainMessage(261, result).sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Nulling the list makes any pending delayed task return early.
        if (dataList != null) {
            dataList = null;
        }
    }

    @Override
    public void onRefresh() {
        // new Handler() binds to the looper of the calling thread, so the task runs on that thread
        // one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataList == null) {
                    return;
                }
                isLoadingMore = false;
                dataList.clear();
                page = 1;
                requestData(page);
                // Completion is signalled right after the request is sent, before the reply
                // arrives, so the list shows empty until doHandler refills it.
                recyclerview.refreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataList == null) {
                    return;
                }
                // Each load-more advances one page; for example, two load-mores from page 1
                // request pages 2 and 3.
                page++;
                isLoadingMore = true;
                requestData(page);
                recyclerview.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }
}
