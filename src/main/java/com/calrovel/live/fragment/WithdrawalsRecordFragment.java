/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more.
 * `requestRecords` fetches one page, and the reply comes back through the handler as message 261.
 * `doHandler` then either replaces or appends to `records`, the list the adapter displays. `page`
 * holds the next page index from the server, and `isLoadingMore` says whether a reply belongs to a
 * refresh or a load-more. Nulling `records` in `onDestroyView` makes the delayed refresh and
 * load-more runnables and late replies stop early.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.WithdrawalsAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.WithdrawalsModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;

public class WithdrawalsRecordFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    /**
     * False for the first load and for refreshes, and true after `onLoadMore`. `doHandler` reads
     * it to choose between resetting the list and finishing the load-more footer.
     */
    private boolean isLoadingMore = false;
    private WithdrawalsAdapter adapter;
    /**
     * The same list object is handed to the adapter, so adding to it changes what the list shows
     * once the adapter is notified.
     */
    private ArrayList<WithdrawalsModel> records;
    /**
     * Starts at 1 and is then replaced by each successful reply's next-page index.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater newinflater = inflater.cloneInContext(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        View contentView = newinflater.inflate(R.layout.fragment_withdrawals_record, container, false);
        // Binding precedes `initViews`, which uses the bound `layoutBar`, `btnBack` and
        // `recyclerview`.
        ButterKnife.inject(this, contentView);
        // The list is created before `initViews` because the adapter is constructed around it.
        records = new ArrayList<>();
        initViews();
        // The first page is requested as soon as the view is built.
        requestRecords(page);
        return contentView;
    }

    private void initViews() {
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
        // On API 21+ the bar is pushed down by App.statusBarHeight, which appears to leave space for
        // the status bar since the layout now draws under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(layoutParams);
        }
        btnBack.setOnClickListener(this);
        // Each row is inflated from `item_withdrawals`, and the adapter reads from `records`
        // directly.
        adapter = new WithdrawalsAdapter(getContext(), R.layout.item_withdrawals, records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        // Registering the fragment routes pull-to-refresh to `onRefresh` and scroll-to-end to
        // `onLoadMore`.
        recyclerview.setLoadingListener(this);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // A reply arriving after `onDestroyView` finds `records` null and is ignored.
                if (records == null) {
                    break;
                }
                CommonListResult<WithdrawalsModel> result = (CommonListResult<WithdrawalsModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<WithdrawalsModel>>() {
                }.getType());

                if (HttpFunction.isSuccessCode(result.code)) {

                    // A refresh reply clears the old rows and ends the refresh indicator. A
                    // load-more reply ends the footer indicator and keeps the existing rows. In
                    // both cases, the new page's items are then appended.
                    if (!isLoadingMore) {
                        records.clear();
                        adapter.notifyDataSetChanged();
                        recyclerview.refreshComplete();
                    } else {
                        recyclerview.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    }
                    // next page index from the server, -1 when there are no more pages
                    page = result.npi;
                    records.addAll(result.data);
                } else {
                    ToastUtils.show(getContext(), result.message);
                }

                break;
        }

    }

    private void requestRecords(int page) {
        // With no signed-in user or uid, no request is made and the list stays empty.
        if (App.currentUser == null || App.currentUser.uid == null)
            return;
        // The `page` parameter, not the field, chooses which page the server returns.
        HttpAction.getInstance().getCpiDetail(AppConfig.cashOutLogUrl, App.currentUser.uid, App.currentUser.token, page, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (result != null) {
                    if (handler != null) {
                        // The reply is posted as message 261, so the list update runs in
                        // `doHandler` on the handler's thread.
                        handler.obtainMessage(261, result).sendToTarget();
                    }
                }
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Dropping the list means a delayed onRefresh() or onLoadMore() or a late reply arriving
        // after the view is destroyed finds records null and does nothing.
        if (records != null) {
            records = null;
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, the list is reset and page 1 is requested again, with
        // `isLoadingMore` cleared so the reply replaces the content.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (records == null) {
                    return;
                }
                isLoadingMore = false;
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                requestRecords(page);
            }
        }, 1000L);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (records == null) {
                    return;
                }
                isLoadingMore = true;
                // The field holds the server's next index. For example, after a reply with npi 3,
                // the next load-more requests page 3. At -1, only the footer spinner is stopped
                // and no request is sent.
                if (page != -1) {
                    requestRecords(page);
                } else {
                    recyclerview.loadMoreComplete();
                }
            }
        }, 1000L);
    }
}
