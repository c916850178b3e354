/*
 * Home screen with three swipeable pages selected by the labels 关注, 热门 and 新星, plus search and
 * messages buttons. onCreateView first requests the user's followed live list, and the pager is
 * built only in doHandler's 296 case, which runs on success and on failure alike. The starting
 * page depends on that answer: page 0 when the followed list has entries, page 1 otherwise. Tab
 * clicks and swipes both go through pageChangeListener, which moves ivBottomLine, and
 * onPositionSelected, the callback this fragment registers with it, keeps label selection and
 * colors in step with the page.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.SreachActivity;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.MyOnPageChangeListener;
import com.calrovel.live.utils.Utility;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener {
    @InjectView(R.id.tab_1)
    public TextView tab1;
    @InjectView(R.id.tab_2)
    public TextView tab2;
    @InjectView(R.id.tab_3)
    public TextView tab3;
    @InjectView(R.id.iv_bottom_line)
    ImageView ivBottomLine;
    @InjectView(R.id.mAbSlidingTabView)
    ViewPager mAbSlidingTabView;
    private MyOnPageChangeListener pageChangeListener;
    @SuppressLint("StaticFieldLeak")
    public static int currentTab = 0;
    @InjectView(R.id.btn_search)
    ImageView btnSearch;
    @InjectView(R.id.btn_messages)
    ImageView btnMessages;
    @InjectView(R.id.tab_4)
    TextView tab4;
    private List<LiveModel> liveList;
    //  初始化的时候的默认界面： 0 关注  1 热门
    private int initialTab;
    /**
     * Number of followed entries asked for in one call; the list is fetched once, as page 1.
     */
    private int pageSize = 500;
    @InjectView(R.id.rootView)
    RelativeLayout rootView;

    public HomeFragment() {
        // The starting page stays 1 (热门) unless the followed-list response says otherwise.
        initialTab = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.inject(this, view);
        // The pager is not set up here; the tabs stay unconfigured until the list response reaches
        // doHandler.
        requestLiveList();
        return view;
    }

    private void initPager() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        // Pager position 2 holds the TabFragment made with argument 3, so pager positions 0, 1 and
        // 2 correspond to tab1, tab2 and tab4.
        TabFragment fragment1 = TabFragment.newInstance(0);
        TabFragment fragment2 = TabFragment.newInstance(1);
        TabFragment fragment3 = TabFragment.newInstance(3);
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        tab1.setText("关注");
        tab2.setText("热门");
        tab4.setText("新星");
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab4.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnMessages.setOnClickListener(this);
        // The listener receives this fragment so it can report page changes back through
        // onPositionSelected; setup hands it the indicator line and the activity before any
        // onPageSelected call.
        pageChangeListener = new MyOnPageChangeListener("HomeFragment", this);
        ivBottomLine.setVisibility(View.VISIBLE);
        pageChangeListener.setup(ivBottomLine, getActivity());
        mAbSlidingTabView.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list));
        // The listener is added only at the end, so this setCurrentItem does not reach it;
        // onPageSelected is called directly to place the indicator on the starting page.
        mAbSlidingTabView.setCurrentItem(initialTab);
        pageChangeListener.onPageSelected(initialTab);
                tab1.setSelected(initialTab == 0);
                tab2.setSelected(initialTab == 1);
                tab4.setSelected(false);
        mAbSlidingTabView.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 关注列表
     */
    private void requestLiveList() {
        // A fresh list on each request; doHandler fills it only when the call succeeds.
        liveList = new ArrayList<>();
        // "gz" selects the followed list. App.currentUser must already be set, because uid and token
        // are read from it directly.
        HttpAction.getInstance().getRecommendList(AppConfig.liveListUrl, "gz",
                App.currentUser.uid, pageSize, 1, App.currentUser.token,
                1, Utility.getClientInfo(getContext()), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String resultStr) {
                        super.onSuccess(resultStr);
                        if (handler != null) {
                            handler.obtainMessage(296, resultStr).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> resultMap) {
                        super.onFailure(resultMap);
                        // Without the followed list the pager is still built, on the hot tab.
                        if (handler != null) {
                            handler.obtainMessage(296, "").sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_messages:
                // The messages button opens FragmentTransparentActivtiy hosting the fragment named
                // in the FRAGMENTNAME extra, RankingListControlFragment.
                Intent intentRanking = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intentRanking.putExtra("FRAGMENTNAME", "RankingListControlFragment");
                startActivity(intentRanking);

                break;
            case R.id.tab_1:
                // Each tab click greys all labels through resetTabColors, moves the indicator and
                // the pager to that page, then marks its own label selected and white; tab_4
                // drives pager position 2.
                resetTabColors();
                pageChangeListener.onPageSelected(0);
                mAbSlidingTabView.setCurrentItem(0);
                tab1.setSelected(true);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));


                break;
            case R.id.tab_2:
                resetTabColors();
                pageChangeListener.onPageSelected(1);
                mAbSlidingTabView.setCurrentItem(1);
                tab2.setSelected(true);
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case R.id.tab_4:
                resetTabColors();
                pageChangeListener.onPageSelected(2);
                mAbSlidingTabView.setCurrentItem(2);
                tab4.setSelected(true);
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case R.id.btn_search:
                //跳转搜索界面
                startActivity(new Intent(getActivity(), SreachActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 296:
                CommonListResult<LiveModel> result = (CommonListResult<LiveModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<LiveModel>>() {
                        }.getType());
                // A failed or unparsable response leaves initialTab unchanged, so the pager opens
                // on whatever page it already held.
                if (result != null && HttpFunction.isSuccessCode(result.code)) {
                    if (liveList != null) {
                        liveList.clear();
                        liveList.addAll(result.data);
                        // Example: one followed entry sets initialTab to 0, so the pager opens on
                        // 关注; an empty list sets it to 1.
                        if (liveList.size() > 0) {
                            initialTab = 0;
                        } else {
                            initialTab = 1;
                        }
                    }
                }
                // Called for every 296 message whatever the parse result, since this is the only
                // place the pager is built.
                initPager();
                break;
            default:
                break;
        }
    }


    /**
     * Turns all three labels grey and clears tab1's selected state; the caller then marks the
     * clicked tab.
     */
    private void resetTabColors() {
        tab1.setSelected(false);
        tab2.setSelected(true);
        tab4.setSelected(true);
        tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
        tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
        tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views so they are not kept after the view hierarchy is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    public void onPositionSelected(int position) {
        if (position == 0) {
            tab1.setSelected(true);
            tab2.setSelected(false);
            tab4.setSelected(false);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
        } else if (position == 1) {
            tab1.setSelected(false);
            tab2.setSelected(true);
            tab4.setSelected(false);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
        } else if (position == 2) {
            tab1.setSelected(false);
            tab2.setSelected(false);
            tab4.setSelected(true);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d1d1d1));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

    }
}
