/*
 * Shows a paged list of activity entries in an XRecyclerView. requestActives asks the server for
 * one page with the current user's uid and token, and the callback posts the raw response to the
 * fragment's handler as message 0x105. doHandler parses it and either replaces or extends
 * activeTabs, which the adapter displays. Resume and pull-to-refresh start again from page 1 and
 * load-more asks for the next page. A tapped entry opens WebActivity with its url and title, and
 * the back icon finishes the host activity.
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
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.ActiveAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.ActiveTabModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

/**
 * 活动专区界面
 */
public class ActiveFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener {

    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    @InjectView(R.id.iv_active_back)
    ImageView ivBack;

    /**
     * Static, so every instance of this fragment shares one page counter and it outlives the
     * fragment; onResume and onRefresh set it back to 1.
     */
    private static int currentPage = 1;
    private ArrayList<ActiveTabModel> activeTabs;
    private ActiveAdapter adapter;
    /**
     * Chooses what doHandler does with the next page: true, set by onLoadMore, appends it; false
     * replaces the whole list.
     */
    private boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_active, container, false);
        ButterKnife.inject(this, v);
        initViews();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list from page 1, replacing what a load-more appended.
        isRefreshing = false;
        currentPage = 1;
        requestActives(currentPage);
    }

    private void initViews() {
        activeTabs = new ArrayList<>();
        ivBack.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        adapter = new ActiveAdapter(getContext(), R.layout.item_active, activeTabs);
        recyclerview.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The click position is one ahead of the list index: position 1 opens
                // activeTabs.get(0).
                openActiveWeb(activeTabs.get(position - 1));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_active_back:
                getActivity().finish();
                break;
        }
    }

    private void openActiveWeb(ActiveTabModel banner) {
        WebTransportModel msgBanner = new WebTransportModel();
        msgBanner.url = banner.getUrl();
        msgBanner.title = banner.getTitle();
        // Entries with an empty url do nothing when tapped.
        if (!msgBanner.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            // The model travels as a Serializable extra under the key msgBanner.
            bundle.putSerializable("msgBanner", msgBanner);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private void requestActives(int page) {
        HttpAction.getInstance().getCpiRank(AppConfig.activeColumnUrl, String.valueOf(page), App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Parsing and list changes are left to doHandler; the callback only forwards the
                // response string as message 0x105.
                handler.obtainMessage(0x105, response).sendToTarget();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 0x105:
                try {
                    CommonListResult<ActiveTabModel> result = (CommonListResult<ActiveTabModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<ActiveTabModel>>() {
                    }.getType());
                    // A null result or a failing code leaves the list as it is and calls neither
                    // refreshComplete nor loadMoreComplete.
                    if (result != null && HttpFunction.isSuccessCode(result.code)) {
                        if (!isRefreshing) {
                            activeTabs.clear();
                            activeTabs.addAll(result.data);
                            adapter.notifyDataSetChanged();
                            recyclerview.refreshComplete();
                        } else {
                            activeTabs.addAll(result.data);
                            recyclerview.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (NullPointerException e) {
                    // addAll throws NullPointerException when result.data is null, and so do the
                    // list calls once onDestroyView has nulled activeTabs; either case is printed
                    // and skipped.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Pending refresh and load-more runnables check activeTabs for null, so nulling it here
        // makes them return without a request once the view is gone.
        if (activeTabs != null) {
            activeTabs = null;
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts after a 1000 ms delay, by which time the view may already have been
        // destroyed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activeTabs == null) {
                    return;
                }
                isRefreshing = false;
                // The list is emptied and redrawn at once, before the page-1 response arrives to
                // refill it.
                activeTabs.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                requestActives(currentPage);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activeTabs == null) {
                    return;
                }
                // Moves to the next page and marks the response for appending; after page 1 this
                // requests page 2.
                currentPage++;
                isRefreshing = true;
                requestActives(currentPage);
                // The loading footer is closed as soon as the request is sent, without waiting for
                // doHandler, which closes it again on success.
                recyclerview.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }
}
