/*
 * Hosts a live room's ViewPager, which starts with only a WatchFragment and gains the NewChatLink
 * chat page, then moves to it, when a room is joined or a live starts. The host must be a
 * NewRoomActivity: onAttach casts to it, initFragments registers chatLink as its chatRoomListener,
 * the close button calls setMute(false) on it, and beauty-panel changes are forwarded to its
 * applyBeauty. Calls that need the chat page to be resumed poll chatLink.resumed every 200 ms on
 * the inherited handler until it is true.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.adapter.NewMyFragmentPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.newChatRoom.NewChatLink;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.utils.BeautySettingPannel;
import com.calrovel.live.utils.DebugLogs;

import java.util.ArrayList;

public class RoomFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, BeautySettingPannel.IOnBeautyParamsChangeListener {
    private View rootView;
    private ViewPager viewPager;
    private ImageView closeButton;
    private NewMyFragmentPagerAdapter pagerAdapter;
    private WatchFragment watchFragment;
    /**
     * Created in initFragments and shared with the activity as its chatRoomListener. It joins the
     * pager only through joinRoom or startLiveNotice.
     */
    public NewChatLink chatLink;
    /**
     * Set to true in onResume; nothing in this class sets it back to false.
     */
    boolean resumed;
    private BeautySettingPannel beautyPanel;
    NewRoomActivity roomActivity;
    /**
     * Backs the pager adapter. Index 0 is the watch page and index 1 is the chat page once it has
     * been added, so a size above 1 means the chat page is present.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a NewRoomActivity.
        roomActivity = (NewRoomActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_view, container, false);
        DebugLogs.log("init-->RoomFragment onCreateView");
        // initFragments must run first, because initViews passes the fragments list to the pager
        // adapter.
        initFragments();
        initViews(rootView);
        return rootView;
    }

    private void initFragments() {
        chatLink = new NewChatLink();
        watchFragment = new WatchFragment();
        fragments.add(watchFragment);
        roomActivity.chatRoomListener = chatLink;
    }


    private void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.mAbSlidingTabView);
        beautyPanel = (BeautySettingPannel) rootView.findViewById(R.id.layoutFaceBeauty);
        beautyPanel.setBeautyParamsChangeListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(this);
        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new NewMyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter.notifyDataSetChanged();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // On API 21 and above the pager is pushed down by a top margin of App.statusBarHeight.
            params.setMargins(0, App.statusBarHeight, 0, 0);
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    public void showCloseButton() {
        if (closeButton != null)
            closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showCloseButton, this has no null check, so it must be called only after onCreateView
     * has bound closeButton.
     */
    public void hideCloseButton() {
        closeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Falls back to getActivity when onAttach has not set roomActivity.
            if (roomActivity == null)
                roomActivity = (NewRoomActivity) getActivity();
            roomActivity.setMute(false);
        }
    }


    public void sendWatchMessage(String msg) {
        if (watchFragment != null)
            watchFragment.showStartPanel(msg);
    }

    /**
     * Adds the chat page once (the contains check prevents duplicates), moves to it, then hands
     * the room and the list to switchRoom. If chatLink is already resumed this happens at once;
     * otherwise the runnable re-posts itself every 200 ms until chatLink is resumed, with no limit
     * on attempts.
     */
    public void joinRoom(final LiveModel model, final ArrayList<LiveModel> models) {
        if (chatLink != null) {
            DebugLogs.log("joinRoomSuccess");
            if (!fragments.contains(chatLink)) {
                fragments.add(chatLink);
                pagerAdapter.notifyDataSetChanged();
            }
            if (fragments.size() > 1)
                viewPager.setCurrentItem(1);
            // wait until the chat page is ready before handing it the room data
            if (!chatLink.resumed) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!chatLink.resumed)
                            handler.postDelayed(this, 200);
                        else
                            chatLink.switchRoom(model, models);
                    }
                }, 200);
            } else {
                chatLink.switchRoom(model, models);
            }
        }
    }


    /**
     * Uses the same 200 ms polling as joinRoom but calls joinChatRoom. chatLink is used without a
     * null check, so this needs onCreateView to have run first.
     */
    public void runWhenChatReady() {
        if (!chatLink.resumed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!chatLink.resumed)
                        handler.postDelayed(this, 200);
                    else
                        chatLink.joinChatRoom();
                }
            }, 200);
        } else {
            chatLink.joinChatRoom();
        }
    }

    /**
     * Shows the close button, adds the chat page if absent, refreshes the adapter every time, and
     * switches to the room with a null list before moving to page 1. Unlike joinRoom, it does not
     * wait for chatLink to be resumed.
     */
    public void startLiveNotice(LiveModel liveModel) {
        showCloseButton();
        if (chatLink != null) {
            if (!fragments.contains(chatLink)) {
                fragments.add(chatLink);
            }
            DebugLogs.log("init-->startLiveNotice 1");
            pagerAdapter.notifyDataSetChanged();
            DebugLogs.log("init-->startLiveNotice 2");
            chatLink.switchRoom(liveModel, null);

            if (fragments.size() > 1)
                viewPager.setCurrentItem(1);
        }
    }

    public void showBeautyPanel() {
        beautyPanel.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the panel from layout, whereas hideCloseButton uses INVISIBLE, which keeps its
     * space.
     */
    public void hideBeautyPanel() {
        beautyPanel.setVisibility(View.GONE);
    }

    @Override
    public void onBeautyParamsChange(BeautySettingPannel.BeautyParams beautyParams, int key) {
        roomActivity.applyBeauty(beautyParams, key);
    }
}
