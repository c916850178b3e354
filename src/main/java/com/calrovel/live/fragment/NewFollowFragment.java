/*
 * Shows recommended anchors in a three-column grid, lets the user tick any of them, and follows
 * the ticked ones. initView starts loadFollowList, whose reply replaces the contents of
 * followList, the same list the adapter draws. The reply then posts message 261 so that doHandler
 * refreshes the grid. Tapping an item flips its isChoice flag, and btnFollow joins the ticked uids
 * into a comma-separated string for followUsers. btnFollow, skip and exitPage all finish the
 * activity and store isShow as false.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.NewFollowAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.NewFollowModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SPreferencesTool;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class NewFollowFragment extends BaseFragment {

    @InjectView(R.id.btnFollow)
    Button btnFollow;


    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;

    @InjectView(R.id.skip)
    TextView skip;

    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<NewFollowModel> followList;
    /**
     * Rebuilt from followList on each btnFollow tap.
     */
    private ArrayList<String> selectedUids;
    private NewFollowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_follow, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        // On Lollipop and later the layout is drawn under the status bar, which is coloured
        // color_ffd800. On KitKat only the translucent-status flag is added to the window
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_ffd800));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            }
        }

        skip.setOnClickListener(this);
        btnFollow.setOnClickListener(this);

        followList = new ArrayList<>();
        selectedUids = new ArrayList<>();
        // Started here. Its reply fills followList and posts 261, and doHandler then notifies the
        // adapter that is built below over that same list.
        loadFollowList();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(gridLayoutManager);
        // Pull-to-refresh and load-more are both off, so the list is loaded once per view.
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingMoreEnabled(false);
        adapter = new NewFollowAdapter(getContext(), R.layout.item_follow_list, followList);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position is reduced by one before indexing followList, so position 1 toggles
                // the first item. A tap flips that item's isChoice and redraws the whole grid.
                if (followList.get(position - 1).isChoice()) {
                    followList.get(position - 1).setChoice(false);
                } else {
                    followList.get(position - 1).setChoice(true);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void loadFollowList() {
        // Fetches the recommended-anchor list through getRoomStatus, using the current user's uid
        // and token.
        HttpAction.getInstance().getRoomStatus(AppConfig.recommendAnchorUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CommonListResult<NewFollowModel> needCertifyModel = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonListResult<NewFollowModel>>() {
                }.getType());
                // An unparsable reply, or one arriving after the view is gone, is ignored.
                if (needCertifyModel != null && HttpFunction.isSuccessCode(needCertifyModel.code) && followList != null) {
                    followList.clear();
                    // needCertifyModel.data is added as it is, so the list matches the latest
                    // successful reply.
                    followList.addAll(needCertifyModel.data);
                    if (handler != null)
                        handler.obtainMessage(261).sendToTarget();
                }
            }
        });
    }


    /**
     * 关注用户
     *
     * @param uids 关注的用户的uid， 逗号分隔（选中的头像）
     */
    private void followUsers(String uids) {
        // An empty string, as when nothing is ticked, sends no request.
        if (uids.isEmpty()) return;
        // Sends the action "follow" with the joined uids. On a success code it posts message 266,
        // but only if handler is still set.
        HttpAction.getInstance().setFollowAlias(AppConfig.followUrl, "follow", uids, "", App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CommonParseModel parseModel = JsonUtil.getInstance().fromJson(result, CommonParseModel.class);
                if (parseModel != null && HttpFunction.isSuccessCode(parseModel.code)) {
                    if (handler != null)
                        handler.obtainMessage(266).sendToTarget();
                }
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // Arrives after loadFollowList has refilled followList, so the adapter redraws the
                // new items.
                adapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnFollow:
                //获取选中的uid，拼接字符串
                selectedUids.clear();
                for (NewFollowModel choMod : followList) {
                    if (choMod.isChoice()) {
                        selectedUids.add(choMod.getUid());
                    }
                }
                StringBuilder uidSb = new StringBuilder();
                for (Iterator<String> iterator = selectedUids.iterator(); iterator.hasNext(); ) {
                    uidSb.append(String.valueOf(iterator.next()));
                    if (iterator.hasNext())
                        uidSb.append(",");
                }
                // The request is sent before the activity finishes. Its callback touches no views,
                // only the handler.
                followUsers(uidSb.toString());
                getActivity().finish();
                SPreferencesTool.getInstance().put(getContext(), "isShow", false);
                break;
            case R.id.skip:  //跳过
                //直接退出页面，不请求关注
                getActivity().finish();
                SPreferencesTool.getInstance().put(getContext(), "isShow", false);
                break;
        }
    }

    /**
     * Does the same as the skip button, for callers outside this class.
     */
    public void exitPage() {
        getActivity().finish();
        SPreferencesTool.getInstance().put(getContext(), "isShow", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // The lists are set to null; a reply that arrives late checks followList before using it.
        if (followList != null) {
            followList.clear();
            followList = null;
        }
        if (selectedUids != null) {
            selectedUids.clear();
            selectedUids = null;
        }

        System.gc();
    }
}
