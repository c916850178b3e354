/*
 * Hosts the ranking screen: a ViewPager of four RankingListFragment pages, one per ranking type,
 * with four tab labels, a back button and a bottom indicator line. onCreateView styles the status
 * bar, binds the views through ButterKnife and then builds the pager, so the view fields are set
 * before setupViewPager uses them. onClick and onPositionSelected both leave the tab at a given
 * index selected with color_333333 text and the other three with color_969393 text. The page
 * change listener receives this fragment as its callback, and onDestroyView clears the bound
 * views.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.utils.MyOnPageChangeListener;

import java.util.ArrayList;

/**
 * 排行榜界面
 */
public class RankingListControlFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener {
    @InjectView(R.id.L1)
    RelativeLayout L1;
    @InjectView(R.id.btnBack)
    ImageView btnBack;
    @InjectView(R.id.tab_1)
    TextView tab1;
    @InjectView(R.id.tab_2)
    TextView tab2;
    @InjectView(R.id.tab_3)
    TextView tab3;
    @InjectView(R.id.tab_4)
    TextView tab4;
    @InjectView(R.id.iv_bottom_line)
    ImageView ivBottomLine;
    @InjectView(R.id.mAbSlidingTabView)
    ViewPager mAbSlidingTabView;


    /**
     * Built in setupViewPager with ivBottomLine and the activity, and registered on the pager
     * there; onClick also calls its onPageSelected directly. It is null until setupViewPager has
     * run.
     */
    private MyOnPageChangeListener pageListener;
    @SuppressLint("StaticFieldLeak")
    public static int currentTab = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // From API 21 the layout extends under the status bar and the bar gets color_0bcdcc. On
        // API 19 and 20 the translucent-status flag is ORed into the window's layout params
        // instead, and below 19 the window is left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc));
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Inflation and ButterKnife.inject must come before setupViewPager, which dereferences the
        // injected tab and pager fields.
        View view = inflater.inflate(R.layout.fragment_rank_list_control, container, false);
        ButterKnife.inject(this, view);
        setupViewPager();
        return view;
    }

    /**
     * Page index i matches tab i+1: 0 is consume, 1 recharge, 2 spend and 3 family, under the
     * labels set below in the same order. Reordering one list without the other would put labels
     * over the wrong pages.
     */
    private void setupViewPager() {
        ArrayList<Fragment> mFragments = new ArrayList<>();
        RankingListFragment RankingListFragment0 = RankingListFragment.newInstance("consume");
        RankingListFragment RankingListFragment1 = RankingListFragment.newInstance("recharge");
        RankingListFragment RankingListFragment2 = RankingListFragment.newInstance("spend");
        RankingListFragment RankingListFragment3 = RankingListFragment.newInstance("family");
        mFragments.add(RankingListFragment0);
        mFragments.add(RankingListFragment1);
        mFragments.add(RankingListFragment2);
        mFragments.add(RankingListFragment3);

        tab1.setText("明星榜");
        tab2.setText("财富榜");
        tab3.setText("幸运榜");
        tab4.setText("家族榜");

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        pageListener = new MyOnPageChangeListener("RankingListControlFragment", this);
        pageListener.setup(ivBottomLine, getActivity());


        // The pages live inside this fragment, hence the child fragment manager. onPageSelected(0)
        // is called by hand because the listener is only added at the end, so no page change event
        // ever reports the first page.
        mAbSlidingTabView.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), mFragments));
        mAbSlidingTabView.setCurrentItem(0);
        pageListener.onPageSelected(0);

        // Only the selected flags are set here; the text colors stay untouched until a click or
        // onPositionSelected sets them.
        tab1.setSelected(true);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        mAbSlidingTabView.addOnPageChangeListener(pageListener);
    }


    /**
     * BaseFragment's onClick runs first, and btnBack finishes the host activity. For a tab at
     * index i, all tabs are reset to color_969393, pageListener is told of index i, the pager
     * moves to page i, and that tab is selected with color_333333 text; for example, a tab_3 click
     * shows the spend page. When the page actually changes, the pager also notifies the registered
     * pageListener. Other ids do nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().finish();
                break;
            case R.id.tab_1:
                resetTabColors();
                pageListener.onPageSelected(0);
                mAbSlidingTabView.setCurrentItem(0);
                tab1.setSelected(true);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                break;
            case R.id.tab_2:
                resetTabColors();
                pageListener.onPageSelected(1);
                mAbSlidingTabView.setCurrentItem(1);
                tab2.setSelected(true);
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                break;
            case R.id.tab_3:
                resetTabColors();
                pageListener.onPageSelected(2);
                mAbSlidingTabView.setCurrentItem(2);
                tab3.setSelected(true);
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                break;
            case R.id.tab_4:
                resetTabColors();
                pageListener.onPageSelected(3);
                mAbSlidingTabView.setCurrentItem(3);
                tab4.setSelected(true);
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                break;
        }
    }

    /**
     * Deselects all four tabs and gives each color_969393 text. onClick then selects one tab, so
     * calling this on its own leaves no tab selected.
     */
    private void resetTabColors() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
        tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
        tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
        tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
    }

    /**
     * Applies the same tab state as a click for positions 0 to 3. Any other position leaves every
     * tab unchanged.
     */
    @Override
    public void onPositionSelected(int position) {
        if (position == 0) {
            tab1.setSelected(true);
            tab2.setSelected(false);
            tab3.setSelected(false);
            tab4.setSelected(false);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));

        } else if (position == 1) {
            tab1.setSelected(false);
            tab2.setSelected(true);
            tab3.setSelected(false);
            tab4.setSelected(false);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));

        } else if (position == 2) {
            tab1.setSelected(false);
            tab2.setSelected(false);
            tab3.setSelected(true);
            tab4.setSelected(false);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));

        } else if (position == 3) {
            tab1.setSelected(false);
            tab2.setSelected(false);
            tab3.setSelected(false);
            tab4.setSelected(true);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_969393));
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        }
    }

    /**
     * Nulls the injected views once the view is destroyed. They must not be used again until
     * onCreateView injects a new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
