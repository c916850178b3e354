/*
 * Hosts two TitleFragment pages, created with 1 and 2, in a ViewPager under two tab labels, and
 * keeps the tab styling in step with the page. initTabs builds the pages and wires the tabs, the
 * back button and a MyOnPageChangeListener that is set up with the bottom line image. Tapping a
 * tab restyles both tabs and moves the pager. onPositionSelected, overridden from the listener
 * interface this class implements, restyles the tabs for a given position. ButterKnife fills the
 * views in onCreateView and clears them in onDestroyView.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.MyOnPageChangeListener;

import java.util.ArrayList;

public class MyTitleFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener {

    @InjectView(R.id.tab_1)
    public TextView tab1;
    @InjectView(R.id.tab_2)
    public TextView tab2;
    @InjectView(R.id.iv_bottom_line)
    ImageView ivBottomLine;
    @InjectView(R.id.mAbSlidingTabView)
    ViewPager mAbSlidingTabView;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    private MyOnPageChangeListener pageChangeListener;
    public static int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_title, container, false);
        ButterKnife.inject(this, view);
        initTabs(); //初始化tabs
        return view;
    }

    /**
     * Must run after injection, because every step dereferences the injected views. A fresh page
     * list is built each time the view is created.
     */
    private void initTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        TitleFragment all__titleFragment = TitleFragment.newInstance(1);
        TitleFragment used__titleFragment = TitleFragment.newInstance(2);
        fragments.add(all__titleFragment);
        fragments.add(used__titleFragment);

        //标题
        tab1.setText(R.string.my_title_str);
        tab2.setText(R.string.my_title_str_1);
        //点击事件
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        pageChangeListener = new MyOnPageChangeListener("MyTitleFragment", this);
        pageChangeListener.setup(ivBottomLine, getActivity());
        // The adapter gets the activity's support fragment manager rather than this fragment's
        // child manager.
        mAbSlidingTabView.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments));
        mAbSlidingTabView.setCurrentItem(0);
        // The listener is added only afterwards, so setCurrentItem(0) cannot report to it; page 0
        // is therefore reported to it directly here.
        pageChangeListener.onPageSelected(0);

        tab1.setSelected(true);
        tab2.setSelected(false);
        mAbSlidingTabView.addOnPageChangeListener(pageChangeListener);

        //点击事件
        btnBack.setOnClickListener(this);

        // On Lollipop and later the status bar height becomes a top margin. These LinearLayout
        // params replace the bar's existing ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(params);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_1:
                // Each tab case clears both tabs' styles first and reports the index to the
                // listener. It then moves the pager and styles the chosen tab, with tab_btn_bg for
                // tab 1 and tab_btn_bg_2 for tab 2.
                resetTabStyles();
                pageChangeListener.onPageSelected(0);
                mAbSlidingTabView.setCurrentItem(0);
                tab1.setSelected(true);
                tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tab_btn_bg));
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_111111));
                break;
            case R.id.tab_2:
                resetTabStyles();
                pageChangeListener.onPageSelected(1);
                mAbSlidingTabView.setCurrentItem(1);
                tab2.setSelected(true);
                tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tab_btn_bg_2));
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_111111));
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Makes both backgrounds transparent and both text colours color_d8b97b. The onClick cases
     * then apply the chosen tab's background, colour and selected state.
     */
    private void resetTabStyles() {
        tab1.setSelected(false);
        tab2.setSelected(true);
        tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d8b97b));
        tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d8b97b));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here until onCreateView injects them again, the view fields are null.
        ButterKnife.reset(this);
    }

    /**
     * Styles the tabs for position 0 or 1; any other position leaves them unchanged. The selected
     * tab's text gets a literal colour, and the other tab's text uses color_d8b97b.
     */
    @Override
    public void onPositionSelected(int position) {
        if (position == 0) {
            tab1.setSelected(true);
            tab2.setSelected(false);
            tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tab_btn_bg));
            tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));

            tab1.setTextColor(0xff111111);
            tab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
        } else if (position == 1) {
            tab1.setSelected(false);
            tab2.setSelected(true);
            tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
            tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tab_btn_bg_2));
            tab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_d8b97b));
            tab2.setTextColor(0xff111111);
        }
    }
}
