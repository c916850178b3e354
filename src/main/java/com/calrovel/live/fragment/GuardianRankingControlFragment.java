/*
 * Hosts a four-tab guardian ranking screen: one ViewPager holds four GuardianRankingFragment pages
 * for the daily, week, month and total periods, all built from the fragmentData string passed in
 * through newInstance. Tab clicks and position changes both end in the same state, with one tab
 * selected and colored and the others grey. A click calls resetTabs, tells MyOnPageChangeListener
 * the position and moves the pager. The listener gets this fragment as its callback, through which
 * onPositionSelected highlights the tab for a position. The activity's status bar is restyled when
 * the view is created.
 */
package com.calrovel.live.fragment;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.utils.MyOnPageChangeListener;

import java.util.ArrayList;

public class GuardianRankingControlFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener {
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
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

    private MyOnPageChangeListener pageChangeListener;
    /**
     * Read from the arguments in onCreate and passed unchanged to each ranking page; it stays null
     * if the fragment was made without arguments.
     */
    private String fragmentData;//传入片段的值

    public static int selectedTab = 0;

    /**
     * The string is stored with putSerializable and read back with getString, which returns it
     * because the stored value is a String.
     */
    public static GuardianRankingControlFragment newInstance(String data) {
        GuardianRankingControlFragment fragment = new GuardianRankingControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentData", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On API 21 and up the content is laid out behind the status bar and the bar is tinted; on
        // 19 and 20 only the translucent-status flag is set on the window's attributes, and older
        // versions are left as they are.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc));
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        View view = inflater.inflate(R.layout.fragment_guarding_control, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // The period strings choose each page's ranking period, and page indexes 0 to 3 here must
        // match tab1 to tab4 and the positions used in onClick and onPositionSelected.
        Fragment fragment_1 = GuardianRankingFragment.newInstance(fragmentData, "daily");
        Fragment fragment_2 = GuardianRankingFragment.newInstance(fragmentData, "week");
        Fragment fragment_3 = GuardianRankingFragment.newInstance(fragmentData, "month");
        Fragment fragment_4 = GuardianRankingFragment.newInstance(fragmentData, "total");
        fragmentList.add(fragment_1);
        fragmentList.add(fragment_2);
        fragmentList.add(fragment_3);
        fragmentList.add(fragment_4);
        tab1.setText(R.string.str_rank_today);
        tab2.setText(R.string.str_rank_week);
        tab3.setText(R.string.str_rank_monthlyList);
        tab4.setText(R.string.str_rank_total);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        pageChangeListener = new MyOnPageChangeListener("GuardianRankingControlFragment", this);
        pageChangeListener.setup(ivBottomLine, getActivity());
        mAbSlidingTabView.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        mAbSlidingTabView.setCurrentItem(0);
        // Called directly for page 0 because setCurrentItem(0) runs before the listener is added
        // to the pager, so the listener would not otherwise hear about the first page.
        pageChangeListener.onPageSelected(0);
        // Only the selected state is set here, not the text color; colors are first applied when
        // resetTabs runs on a click or a position change.
        tab1.setSelected(true);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        mAbSlidingTabView.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                // Back closes the hosting activity rather than removing only this fragment.
                getActivity().finish();
                break;
            case R.id.tab_1:
                // Each tab case follows the same order: clear all tabs, tell the listener, move
                // the pager, then highlight the clicked tab. resetTabs must come first, or the old
                // tab stays highlighted.
                resetTabs();
                pageChangeListener.onPageSelected(0);
                mAbSlidingTabView.setCurrentItem(0);
                tab1.setSelected(true);
                tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
                break;
            case R.id.tab_2:
                resetTabs();
                pageChangeListener.onPageSelected(1);
                mAbSlidingTabView.setCurrentItem(1);
                tab2.setSelected(true);
                tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
                break;
            case R.id.tab_3:
                resetTabs();
                pageChangeListener.onPageSelected(2);
                mAbSlidingTabView.setCurrentItem(2);
                tab3.setSelected(true);
                tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
                break;
            case R.id.tab_4:
                resetTabs();
                pageChangeListener.onPageSelected(3);
                mAbSlidingTabView.setCurrentItem(3);
                tab4.setSelected(true);
                tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
                break;
        }
    }

    /**
     * Every tab goes back to unselected and grey, and callers then highlight just one.
     */
    private void resetTabs() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
        tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
        tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
        tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.font_grey));
    }

    @Override
    public void onPositionSelected(int Position) {
        resetTabs();
        if (Position == 0) {
            tab1.setSelected(true);
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
        } else if (Position == 1) {
            tab2.setSelected(true);
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
        } else if (Position == 2) {
            tab3.setSelected(true);
            tab3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
        } else if (Position == 3) {
            tab4.setSelected(true);
            tab4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc2));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields, so the pager and tabs must not be touched until
        // onCreateView binds them again.
        ButterKnife.reset(this);
    }
}
