/*
 * Hosts a two-page ViewPager holding MessageChatFragment and MessageConcernFragment under two tab
 * labels and an underline image. onCreateView styles the status bar, inflates the layout, binds
 * views through ButterKnife and builds the pager. Tab clicks drive the pager, while
 * MyOnPageChangeListener reports page changes back through onPositionSelected. Both paths keep the
 * tabs' selected state and backgrounds in step, and onDestroyView releases the bound views.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.utils.MyOnPageChangeListener;

import java.util.ArrayList;

public class ChatPrivateFragment extends BaseLazyFragment implements MyOnPageChangeListener.onPageChangeListener {

    @InjectView(R.id.tab_1)
    public TextView tab1;
    @InjectView(R.id.tab_2)
    public TextView tab2;
    @InjectView(R.id.mAbSlidingTabView)
    ViewPager mAbSlidingTabView;
    public static int selectedTab = 0;
    @InjectView(R.id.iv_bottom_line)
    ImageView ivBottomLine;
    @InjectView(R.id.iv_mseeage_search)
    ImageView ivMessageSearch;

    private MyOnPageChangeListener pageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On Lollipop and later, content is laid out behind the status bar and the bar is tinted
        // color_ffd800; KitKat instead adds the translucent-status flag to the window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_ffd800));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            final int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucentStatus;
        }
        View view = inflater.inflate(R.layout.fragment_private_chat, container,false);
        ButterKnife.inject(this, view);
        setupTabs();
        return view;
    }

    private void setupTabs() {
        // List order fixes the page indices: index 0 is the chat page and index 1 the concern
        // page, which both onClick and onPositionSelected rely on.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        MessageChatFragment messageChatFragment = new MessageChatFragment();
        MessageConcernFragment messageConcernFragment = new MessageConcernFragment();
        fragmentList.add(messageChatFragment);
        fragmentList.add(messageConcernFragment);
        tab1.setText("聊天");
        tab2.setText("关注");

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        // The listener takes this fragment as its callback and is given the underline image before
        // any position is reported to it.
        pageChangeListener = new MyOnPageChangeListener("ChatPrivateFragment", this);
        pageChangeListener.setup(ivBottomLine, getActivity());
        mAbSlidingTabView.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
                fragmentList));
        mAbSlidingTabView.setCurrentItem(0);
        // The listener is attached only at the end, so no page callback fires for the initial
        // item; the initial position is handed to it directly.
        pageChangeListener.onPageSelected(0);
        tab1.setSelected(true);
        tab2.setSelected(false);
        mAbSlidingTabView.addOnPageChangeListener(pageChangeListener);
        ivMessageSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tab_1:
                // Clears both selected states first, so only the clicked tab ends up selected.
                resetTabs();
                pageChangeListener.onPageSelected(0);
                mAbSlidingTabView.setCurrentItem(0);
                tab1.setSelected(true);
                tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.private_chat_firends_on));
                break;
            case R.id.tab_2:
                resetTabs();
                pageChangeListener.onPageSelected(1);
                mAbSlidingTabView.setCurrentItem(1);
                tab2.setSelected(true);
                tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.private_chat_firends_on));
                break;
        }
    }

    private void resetTabs() {
        tab1.setSelected(false);
        tab2.setSelected(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the fields bound in onCreateView, so the views must not be used after this.
        ButterKnife.reset(this);
    }

    /**
     * Positions 0 and 1 swap which tab is selected and which gets the highlight drawable, the
     * other getting plain color_ffd800; any other position leaves both tabs untouched.
     */
    @Override
    public void onPositionSelected(int position) {
        if (position == 0) {
            tab1.setSelected(true);
            tab2.setSelected(false);
            tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.private_chat_firends_on));
            tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.color_ffd800));
        } else if (position == 1) {
            tab1.setSelected(false);
            tab2.setSelected(true);
            tab1.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.color_ffd800));
            tab2.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.private_chat_firends_on));
        }
    }
}
