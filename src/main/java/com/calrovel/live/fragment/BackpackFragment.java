/*
 * Shows the user's backpack inside ChatRoomActivity and lets the user apply a prop. Props come
 * from the shared App.backpackProps list and are laid out eight to a GridView page in a ViewPager,
 * with one dot per page; loadProps refreshes that list from the server, and message 0x106 rebuilds
 * the pages. Tapping a cell records the prop's name, id and count. The use button then branches on
 * the name: some props go to the host or listener, and the rest go to the server, whose answer
 * arrives as 0x105 or 0x001. Results reach the host through backpackListener, and closing removes
 * the fragment added under the tag BackpackFragment.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.adapter.PackbackPropAdapter;
import com.calrovel.live.adapter.ViewPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.PackbackPropModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.view.BackpackUptoAnimation;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 背包管理界面 Fragment。
 */
public class BackpackFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.packback_viewpager)
    ViewPager mPager;
    @InjectView(R.id.ll_packback_dot)
    LinearLayout mLlDot;
    @InjectView(R.id.tv_prop_effect)
    TextView tvPropEffect;
    @InjectView(R.id.rl_packback_view)
    RelativeLayout rlPackback;
    @InjectView(R.id.btn_use_prop)
    TextView btnUseProp;
    @InjectView(R.id.rl_packback)
    RelativeLayout rlPackbackLayout;
    @InjectView(R.id.packback_view_onclick)
    View packbackViewOnclick;
    @InjectView(R.id.iv_upto_anim)
    ImageView ivUptoAnim;
    @InjectView(R.id.fr_upto_user_img)
    ImageView frUptoUserImg;
    @InjectView(R.id.rl_upto_anim)
    RelativeLayout rlUptoAnim;
    @InjectView(R.id.tv_upto_toast)
    TextView tvUptoToast;
    @InjectView(R.id.isEmpty)
    ImageView isEmpty;

    /**
     * Cells per grid page; pageCount is the prop count divided by this, rounded up.
     */
    private int pageSize = 8;
    // 总页数
    private int pageCount;
    // 当前页
    private int currentPage = 0;
    // 容器
    private List<GridView> pages;
    /**
     * Kept from onCreateView so that setupDots and the 0x106 rebuild can inflate pages and dots
     * later.
     */
    private LayoutInflater inflater;
    /**
     * propName, propId and propNum hold the last tapped prop: onClick branches on propName,
     * useProp sends propId and onPropSent receives propNum.
     */
    private String propName;
    private String propId;
    /**
     * Set by the host through setListener; callbacks are null-checked for a host that sets none.
     */
    private backpackListener listener;
    /**
     * Built in initViews and stopped in onDestroyView.
     */
    private BackpackUptoAnimation uptoAnimation;
    private HttpAction httpAction;
    /**
     * False until a cell is tapped; until then the use button only shows a hint toast.
     */
    private boolean propSelected = false;
    private int propNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_packback, container, false);
        ButterKnife.inject(this, mainView);
        initViews(inflater);
        return mainView;
    }

    private void initViews(LayoutInflater inflater) {
        btnUseProp.setOnClickListener(this);
        packbackViewOnclick.setOnClickListener(this);
        uptoAnimation = new BackpackUptoAnimation(ivUptoAnim, frUptoUserImg, tvUptoToast, 50);
        httpAction = HttpAction.getInstance();
        // The request is asynchronous: the counts and pages below are built from the props
        // already held in App.backpackProps, and built again when the response arrives (0x106).
        loadProps();
        updateHornCounts();
        setupPages(inflater);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the overlay closes the backpack and reports onPropUsed, then
            // onBackpackClosed.
            case R.id.packback_view_onclick:
                dismissBackpack();
                if (listener != null) {
                    listener.onPropUsed();
                }
                if (listener != null) {
                    listener.onBackpackClosed();
                }
                break;
            case R.id.btn_use_prop:
                if (propSelected) {
                    // These three prop names make no request here: the chat room's link fragment
                    // is notified, then the backpack closes.
                    if (propName.equals("金铲子") || propName.equals("银铲子") || propName.equals("铁铲子")) {
                        ((ChatRoomActivity) getActivity()).notifyLinkFragment();
                        if (listener != null) {
                            listener.onPropUsed();
                        }
                        dismissBackpack();
                        if (listener != null) {
                            listener.onBackpackClosed();
                        }
                    } else if (propName.equals("大喇叭") || propName.equals("小喇叭") || propName.equals("传送符")) {
                        // These three prop names go to the listener with their count and name
                        // instead of to the server.
                        if (listener != null) {
                            listener.onPropSent(propNum, propName);
                        }
                        if (listener != null) {
                            listener.onPropUsed();
                        }
                        dismissBackpack();
                        if (listener != null) {
                            listener.onBackpackClosed();
                        }
                    } else {
                        // Every other prop goes through useProp, whose outcome comes back as
                        // handler message 0x105 or 0x001.
                        useProp();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.hnapsack_choose_prop, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Clears linkFragment.pendingFlagBc, calls the host's showLinkMacButton and removes the
     * fragment registered under the tag BackpackFragment. The host must be a ChatRoomActivity for
     * the casts to succeed, and commitAllowingStateLoss lets the removal go through even after the
     * host's state has been saved.
     */
    private void dismissBackpack() {
        ((ChatRoomActivity) getActivity()).linkFragment.pendingFlagBc = false;
        ((ChatRoomActivity) getActivity()).showLinkMacButton();
        FragmentManager supportFragmentManager1 = getFragmentManager();
        Fragment backpackFragment = supportFragmentManager1.findFragmentByTag("BackpackFragment");
        FragmentTransaction transaction1 = supportFragmentManager1.beginTransaction();
        transaction1.remove(backpackFragment);
        transaction1.commitAllowingStateLoss();
    }

    private void loadProps() {
        // Without a signed-in user no request is made, and the pages stay built from whatever
        // App.backpackProps already held.
        if (App.currentUser != null) {
            httpAction.getAccountInfo(AppConfig.rucksackUrl, App.currentUser.token, App.currentUser.uid, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    CommonListResult<PackbackPropModel> result = (CommonListResult<PackbackPropModel>) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonListResult<PackbackPropModel>>() {
                    }.getType());
                    if (result != null && HttpFunction.isSuccessCode(result.code)) {
                        // The shared list is emptied and refilled in place, then 0x106 is posted
                        // so that the pages are rebuilt on the handler; a null result or a failing
                        // code leaves the list untouched.
                        App.backpackProps.clear();
                        App.backpackProps.addAll(result.data);
                        if (handler != null) {
                            handler.obtainMessage(0x106).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the counts of the props whose names match knapsack_small_horn, knapsack_big_horn and
     * hnapsack_transport_character into App.versionCodeA, B and C; a prop that is absent leaves
     * its field at the earlier value.
     */
    private void updateHornCounts() {
        for (int i = 0; i < App.backpackProps.size(); i++) {
            if (getString(R.string.knapsack_small_horn).equals(App.backpackProps.get(i).getProp())) {
                App.versionCodeA = App.backpackProps.get(i).getNum();
            }
            if (getString(R.string.knapsack_big_horn).equals(App.backpackProps.get(i).getProp())) {
                App.versionCodeB = App.backpackProps.get(i).getNum();
            }
            if (getString(R.string.hnapsack_transport_character).equals(App.backpackProps.get(i).getProp())) {
                App.versionCodeC = App.backpackProps.get(i).getNum();
            }
        }
    }

    private void setupPages(LayoutInflater inflater) {
        this.inflater = inflater;
        // With no props the placeholder shows, pageCount is 0, no pages are built and setupDots
        // returns at once.
        if (App.backpackProps.size() == 0) {
            isEmpty.setVisibility(View.VISIBLE);
        } else {
            isEmpty.setVisibility(View.GONE);
        }

        // Multiplying by 1.0 keeps the division fractional so that ceil can round up: 9 props give
        // 9 / 8 = 1.125, so 2 pages, the second holding one prop.
        pageCount = (int) (Math.ceil(App.backpackProps.size() * 1.0 / pageSize));
        pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) inflater.inflate(R.layout.backpack_gridview, mPager, false);
            // Each page's adapter gets the whole list along with its page index and the page size.
            final PackbackPropAdapter adapter = new PackbackPropAdapter(getContext(), App.backpackProps, i, pageSize);
            gridView.setAdapter(adapter);
            pages.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    propSelected = true;
                    // The grid reports a position within its own page, so the page offset is
                    // added: the third cell (2) on the second page (currentPage 1) maps to 2 + 1 *
                    // 8 = 10. This relies on onPageSelected keeping currentPage up to date.
                    position = position + currentPage * pageSize;
                    tvPropEffect.setText(App.backpackProps.get(position).getDesctxt());
                    propName = App.backpackProps.get(position).getProp();
                    propId = App.backpackProps.get(position).getPrid();
                    propNum = App.backpackProps.get(position).getNum();
                    // The adapter receives the list-wide index, and only the tapped page's grid is
                    // redrawn.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // setupDots runs after pageCount is set and expects mLlDot to be empty, which the 0x106
        // rebuild ensures by removing the old dots first.
        mPager.setAdapter(new ViewPagerAdapter(pages));
        setupDots();
    }

    private void useProp() {
        // Sends the user's uid and token with the selected propId; a reply whose code is the
        // string 200 becomes message 0x105 and any other reply becomes 0x001, while onFailure
        // shows the error toast directly and a JSONException is only printed.
        httpAction.getPridDetail(AppConfig.usePropUrlV2, App.currentUser.uid, propId, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject data = new JSONObject(response);
                    // optString yields an empty string for a missing code, so such a reply counts
                    // as a failure.
                    if (data.optString("code").equals("200")) {
                        handler.obtainMessage(0x105).sendToTarget();
                    } else {
                        handler.obtainMessage(0x001).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Map<String, ?> headers) {
                super.onFailure(headers);
                Toast.makeText(getContext(), R.string.hnapsack_prop, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // On success the effect depends on propName: the first two names write vip_level 2
            // into the cached user row, and the next two write vip_level 1.
            case 0x105:
                if (propName.equals("神圣骑士7天") || propName.equals("神圣骑士3天")) {
                    CacheDataManager.getInstance().update("vip_level", 2, App.currentUser.uid);
                    // The user is reloaded after the update so App.currentUser carries the new
                    // value; reloading first would keep the old one.
                    App.currentUser = CacheDataManager.getInstance().loadUser();
                    if (listener != null) {
                        listener.onPropUsed();
                    }
                    Toast.makeText(getActivity(), propName, Toast.LENGTH_SHORT).show();
                    dismissBackpack();
                } else if (propName.equals("守护骑士7天") || propName.equals("守护骑士3天")) {
                    CacheDataManager.getInstance().update("vip_level", 1, App.currentUser.uid);
                    App.currentUser = CacheDataManager.getInstance().loadUser();
                    if (listener != null) {
                        listener.onPropUsed();
                    }
                    Toast.makeText(getActivity(), propName, Toast.LENGTH_SHORT).show();
                    dismissBackpack();
                } else if (propName.equals("双倍经验药水")) {
                    // This prop sets App.isLowMemory and calls onDoubleExpActivated before
                    // onPropUsed; unlike the two branches above, it shows no toast.
                    App.isLowMemory = true;
                    if (listener != null) {
                        listener.onDoubleExpActivated();
                    }
                    if (listener != null) {
                        listener.onPropUsed();
                    }
                    dismissBackpack();
                } else if (propName.equals("直升令")) {
                    // Raises the cached level by one, for example from 5 to 6, then shows the
                    // level-up animation with the reloaded user's avatar.
                    CacheDataManager.getInstance().update("level", App.currentUser.level + 1, App.currentUser.uid);
                    App.currentUser = CacheDataManager.getInstance().loadUser();
                    showUptoAnimation();
                    if (listener != null) {
                        listener.onPropUsed();
                    }
                    // The backpack is hidden here, not removed, so the level-up animation stays on
                    // screen; a tap on the overlay then closes it.
                    rlPackback.setVisibility(View.GONE);
                }
                // onBackpackClosed fires for every successful use, including a propName that
                // matches none of the branches above, which leaves the backpack open.
                if (listener != null) {
                    listener.onBackpackClosed();
                }
                break;
            case 0x001:
                // The server answered with a code other than 200.
                Toast.makeText(getContext(), R.string.hnapsack_prop, Toast.LENGTH_LONG).show();
                break;
            case 0x106:
                // The fetched props replace the pages built from the old list.
                if (mPager != null) {
                    // Counts and pages are recomputed from the refreshed list, and the dots are
                    // removed first so that setupDots adds exactly pageCount again.
                    updateHornCounts();
                    mLlDot.removeAllViews();
                    // The new pager starts on its first page, and the first dot is the one that
                    // setupDots highlights.
                    currentPage = 0;
                    setupPages(inflater);
                }
                break;
        }
    }

    private void showUptoAnimation() {
        // Shows the overlay whose tap, handled in onClick, later closes the backpack.
        packbackViewOnclick.setVisibility(View.VISIBLE);
        rlUptoAnim.setVisibility(View.VISIBLE);
        tvUptoToast.setVisibility(View.VISIBLE);
        // Without an avatar the bundled default image is used; either image is cropped to a circle
        // and preceded by a thumbnail at one tenth of its size.
        if (App.currentUser.avatar != null) {
            Glide.with(getContext())
                    .load(App.currentUser.avatar)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .thumbnail(0.1f)
                    .into(frUptoUserImg);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.defult)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .thumbnail(0.1f)
                    .into(frUptoUserImg);
        }
        uptoAnimation.start();
    }

    public void setupDots() {
        // Zero pages means no dots, which also keeps getChildAt(0) from running on an empty
        // layout.
        if (pageCount == 0) { return; }
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.dot, null));
        }
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Un-highlights the dot of the old page, highlights the new one, then records the
                // page so that item taps map to the right list index.
                mLlDot.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        uptoAnimation.stop();
        if (pages != null) {
            pages = null;
        }
    }

    public void setListener(backpackListener listener) {
        this.listener = listener;
    }

    /**
     * In each path that calls both, onPropSent and onDoubleExpActivated come before onPropUsed,
     * and onPropUsed comes before onBackpackClosed.
     */
    public interface backpackListener {
        void onPropUsed();

        void onDoubleExpActivated();

        void onPropSent(int propNum, String propName);

        void onBackpackClosed();
    }
}
