/*
 * Shows a list of official notices fetched from the server and opens a tapped notice's link in
 * WebActivity. onCreateView styles the status bar, injects the views, builds the list and adapter,
 * and then requests the page held in pageIndex. The network callback hands the raw JSON to the
 * fragment's handler as message 297. doHandler parses it, refills noticeList and stores the
 * server's next page index. noticeList is shared by the adapter and the item click handler.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.OfficialNoticeAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.SystemmsgModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

public class OfficialNoticeFragment extends BaseFragment implements XRecyclerView.LoadingListener{
    @InjectView(R.id.rv_official_notice)
    XRecyclerView rvOfficialNotice;
    private ArrayList<SystemmsgModel> noticeList;
    private OfficialNoticeAdapter adapter;
    private SystemmsgModel selectedNotice;
    private boolean loadingMore = false;
    @InjectView(R.id.iv_official_notice_back)ImageView ivOfficialNoticeBcak;
    private int pageIndex = 1;//起始为 1

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_official_notice, container, false);
        // On Lollipop and later, the app draws the status bar itself in color_ffd800 under a
        // stable full-screen layout. Older versions hide the status bar instead, using
        // FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_ffd800));
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ButterKnife.inject(this, rootView);
        // setupList must run before loadNotices, so that noticeList and adapter exist when the
        // response reaches doHandler.
        setupList();
        loadNotices();
        return rootView;
    }

    private void loadNotices() {
        // Sends the current user's uid and token, together with pageIndex, to systemMsgUrlV2.
        // App.currentUser must already be set, or reading uid throws.
        HttpAction.getInstance().getUserLevel(AppConfig.systemMsgUrlV2, App.currentUser.uid,
                App.currentUser.token, pageIndex, new HttpBusinessCallback(){

                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        // The response is posted as message 297 rather than handled here, so list
                        // changes happen in doHandler. If handler is null, the response is
                        // dropped.
                        if (null != handler) {
                            handler.obtainMessage(297, message).sendToTarget();
                        }
                    }
                });
    }
    @Override
    public void doHandler(Message msg) {
        switch (msg.what){
            case 297:
                CommonListResult<SystemmsgModel> result = (CommonListResult<SystemmsgModel>) JsonUtil.getInstance().fromJson
                        (msg.obj.toString(), new TypeToken<CommonListResult<SystemmsgModel>>() {}.getType());
                // A null parse result or a non-success code leaves the list, pageIndex and the
                // loading indicators unchanged.
                if(result != null && HttpFunction.isSuccessCode(result.code)){
                    // loadingMore is false for a first load or a refresh, so the old items are
                    // cleared before the new page is appended.
                    if (!loadingMore) {
                        noticeList.clear();
                        adapter.notifyDataSetChanged();
                        rvOfficialNotice.refreshComplete();
                    } else {
                        rvOfficialNotice.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    }
                    pageIndex = result.npi;//请求到了结果，将我们的npi赋予正式的页码
                    noticeList.addAll(result.data);
                }
        }
     }

    private void setupList() {
        noticeList = new ArrayList<>();
        // The back image is routed to this fragment's onClick, which finishes the host activity.
        ivOfficialNoticeBcak.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(OrientationHelper.VERTICAL);
        rvOfficialNotice.setLayoutManager(manager);
        rvOfficialNotice.setLoadingListener(this);
        // Both pull-to-refresh and load-more are turned off, and loadNotices is called only from
        // onCreateView. As a result, only the page requested at creation is shown.
        rvOfficialNotice.setPullRefreshEnabled(false);
        rvOfficialNotice.setLoadingMoreEnabled(false);
        adapter = new OfficialNoticeAdapter(getContext(), R.layout.fragment_official_notice_item, noticeList);
        rvOfficialNotice.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // the list's header view takes position 0
                selectedNotice = noticeList.get(position-1);
                // For example, a tap at adapter position 3 opens noticeList.get(2).
                openNotice(selectedNotice);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void openNotice(SystemmsgModel notice) {
        WebTransportModel webTransport = new com.calrovel.live.model.WebTransportModel();
        webTransport.url = notice.getHref();
        webTransport.title = notice.getTitle();
        // A notice with an empty href is ignored: no screen opens and nothing is shown to the
        // user.
        if (!webTransport.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            // The link and title travel to WebActivity together as one Serializable under the key
            // msgBanner.
            bundle.putSerializable("msgBanner", webTransport);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_official_notice_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run safely when the list is already gone. The list is
        // emptied and dropped before the injected views are released.
        if (noticeList != null){
            noticeList.clear();
            noticeList = null;
        }
        ButterKnife.reset(this);
    }
}
