/*
 * Shows one ranking type as a ViewPager of four RankingDetailsFragment pages, one per period, with
 * four tab labels above it. newInstance stores the type in the arguments, onCreate reads it into
 * rankType, and onCreateView binds the views and builds the pager, so the type is known before the
 * pages are created. Tab clicks move the pager, and the pager's page change listener applies the
 * selected styling. The current tab gets the selected flag, a btn_click_bg_ffffff background and
 * font_b text, while the others get a transparent background and font_grey text. onDestroyView
 * clears the bound views.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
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

import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class RankingListFragment extends BaseFragment {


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
    @InjectView(R.id.L1)
    RelativeLayout L1;
    @InjectView(R.id.mAbSlidingTabView)
    ViewPager mAbSlidingTabView;

    /**
     * The ranking type passed to every page, set in onCreate from the "position" argument. It
     * stays null if the fragment has no arguments.
     */
    private String rankType;

    /**
     * The parameter is the ranking type string, for example "consume" or "family" from
     * RankingListControlFragment. It is stored under the key "position", and onCreate reads it
     * back under the same key.
     */
    public static RankingListFragment newInstance(String position) {
        RankingListFragment consumptionRankingListFragment = new RankingListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("position", position);
        consumptionRankingListFragment.setArguments(bundle);
        return consumptionRankingListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "position" key gives "recharge", and null arguments skip the read entirely,
        // leaving rankType null. This runs before onCreateView, so setupViewPager sees the final
        // value.
        Bundle arguments = getArguments();
        if (arguments != null) {
            rankType = arguments.getString("position", "recharge");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // ButterKnife.inject must run before setupViewPager, which uses the injected tabs and
        // pager.
        view = inflater.inflate(R.layout.fragment_rank_list, container, false);
        ButterKnife.inject(this, view);
        setupViewPager();
        return view;
    }

    /**
     * Page index i pairs with tab i+1: 0 is daily, 1 week, 2 month and 3 total, matching the
     * today, week, monthly and total label strings set below. Every page gets the same rankType,
     * so for a "spend" instance the pages run from (spend, daily) to (spend, total).
     */
    private void setupViewPager() {
        ArrayList<Fragment> mFragments = new ArrayList<>();

        RankingDetailsFragment RankingDetailsFragment0 = RankingDetailsFragment.newInstance(rankType, "daily");
        RankingDetailsFragment RankingDetailsFragment1 = RankingDetailsFragment.newInstance(rankType, "week");
        RankingDetailsFragment RankingDetailsFragment2 = RankingDetailsFragment.newInstance(rankType, "month");
        RankingDetailsFragment RankingDetailsFragment3 = RankingDetailsFragment.newInstance(rankType, "total");
        mFragments.add(RankingDetailsFragment0);
        mFragments.add(RankingDetailsFragment1);
        mFragments.add(RankingDetailsFragment2);
        mFragments.add(RankingDetailsFragment3);


        tab1.setText(getString(R.string.str_rank_today));
        tab2.setText(getString(R.string.str_rank_week));
        tab3.setText(getString(R.string.str_rank_monthlyList));
        tab4.setText(getString(R.string.str_rank_total));

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        // The pages are child fragments of this one, hence the child fragment manager.
        mAbSlidingTabView.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), mFragments));
        mAbSlidingTabView.setCurrentItem(0);

        // Only the selected flags are set here; backgrounds and colors come from the
        // onPageSelected(0) call at the end.
        tab1.setSelected(true);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        // The listener is only added after setCurrentItem(0), so it never hears about the first
        // page. onPageSelected(0) is therefore called by hand to give tab1 its selected background
        // and colors.
        mAbSlidingTabView.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(0);
    }

    /**
     * BaseFragment's onClick runs first. A tab click greys all tabs and moves the pager to that
     * tab's index, for example tab_3 to page 2, the month page. The background and final text
     * colors come from pageChangeListener.onPageSelected, which the pager calls when the page
     * changes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_1:
                resetTabColors();
                mAbSlidingTabView.setCurrentItem(0);
                tab1.setSelected(true);
                break;
            case R.id.tab_2:
                resetTabColors();
                mAbSlidingTabView.setCurrentItem(1);
                tab2.setSelected(true);
                break;
            case R.id.tab_3:
                resetTabColors();
                mAbSlidingTabView.setCurrentItem(2);
                tab3.setSelected(true);
                break;
            case R.id.tab_4:
                resetTabColors();
                mAbSlidingTabView.setCurrentItem(3);
                tab4.setSelected(true);
                break;
        }
    }

    /**
     * Clears every tab's selected flag and sets font_grey text. Backgrounds are left alone, so the
     * previously selected tab keeps its btn_click_bg_ffffff background until onPageSelected
     * replaces it.
     */
    private void resetTabColors() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
        tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
        tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
        tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
    }


    /**
     * Created along with the fragment instance, so it exists before setupViewPager registers it.
     * Its callbacks touch the tab fields and rely on the views still being bound.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // For positions 0 to 3, the tab at that index gets the selected flag, the
        // btn_click_bg_ffffff background and font_b text, and the other three get transparent
        // backgrounds and font_grey text. Any other position changes nothing.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                tab1.setSelected(true);
                tab2.setSelected(false);
                tab3.setSelected(false);
                tab4.setSelected(false);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                // Only the selected tab gets the drawable. The others are painted transparent,
                // which also clears a drawable left over from an earlier selection.
                tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_click_bg_ffffff));
                tab2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));

            } else if (position == 1) {
                tab1.setSelected(false);
                tab2.setSelected(true);
                tab3.setSelected(false);
                tab4.setSelected(false);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                tab1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_click_bg_ffffff));
                tab3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));

            } else if (position == 2) {
                tab1.setSelected(false);
                tab2.setSelected(false);
                tab3.setSelected(true);
                tab4.setSelected(false);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                tab1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab3.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_click_bg_ffffff));
                tab4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));

            } else if (position == 3) {
                tab1.setSelected(false);
                tab2.setSelected(false);
                tab3.setSelected(false);
                tab4.setSelected(true);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
                tab1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tab4.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_click_bg_ffffff));

                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_b));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Nulls the injected views once the view is destroyed; onCreateView injects them again for a
     * new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
