/*
 * Shows a list of FoundModel entries, loaded once per view creation, with a back button that
 * finishes the activity. onCreateView binds the views, then initViews adjusts the status bar and
 * builds an empty list with its adapter, and then loadFoundList requests the entries. A successful
 * response posts its data as message 261, and doHandler appends it to foundList and redraws.
 * onDestroyView clears and drops foundList, so a response that arrives later is ignored.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.FoundAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.FoundModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FoundFragment extends BaseFragment {
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    private List<FoundModel> foundList;
    private FoundAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        ButterKnife.inject(this, view);
        // initViews must run before loadFoundList, because doHandler appends to the foundList that
        // initViews creates.
        initViews();
        loadFoundList();
        return view;
    }

    private void loadFoundList() {
        HttpAction.getInstance().getAudience(AppConfig.thirdAppsUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Type type = new TypeToken<CommonListResult<FoundModel>>() {
                }.getType();
                CommonListResult result = JsonUtil.getInstance().fromJson(json, type);
                // A body that parses to null is treated as a failed request.
                if (result != null && HttpFunction.isSuccessCode(result.code)) {
                    // The data is posted with 261 and added to foundList on the handler's thread,
                    // where the adapter is refreshed.
                    if (handler != null) {
                        handler.obtainMessage(261, result.data).sendToTarget();
                    }
                }
            }
        });
    }

    private void initViews() {
        // On Lollipop and later, the layout extends under the status bar and the bar takes the
        // font_b color. On KitKat, the translucent-status flag is ORed into the existing window
        // flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.font_b));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams =
                    getActivity().getWindow().getAttributes();
            localLayoutParams.flags =
                    (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // Created anew each time the view is built, because onDestroyView sets it to null.
        foundList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setLoadingMoreEnabled(false);
        recyclerview.setPullRefreshEnabled(false);
        btnBack.setOnClickListener(this);
        adapter = new FoundAdapter(getContext(), R.layout.item_found, foundList);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume without fetching again. adapter is null only before the first
        // onCreateView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // Null after onDestroyView, so a late response is dropped.
                if (foundList != null) {
                    // Entries are appended, not replaced. The cast relies on data having been
                    // parsed through the CommonListResult<FoundModel> TypeToken in loadFoundList.
                    foundList.addAll((List<FoundModel>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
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
    public void onDestroyView() {
        super.onDestroyView();
        if (foundList != null) {
            foundList.clear();
            foundList = null;
        }
        // Nulls the four bound views. The adapter field is kept, so onResume can still notify it.
        ButterKnife.reset(this);
    }
}
