/*
 * Runs the chat overlay of a live-room screen: it binds the host header, online-member strip, chat
 * list, gift feed and five danmaku channels, then turns room events into updates on them.
 * switchRoom is the entry point: it cancels timers, clears every list and danmaku channel, stores
 * the new LiveModel and calls enterRoom, which wires the danmaku managers, the gift fragment, the
 * timers and the host header. showEnten later joins the room, stores the entry info and adds the
 * bottom menu. Group messages arrive in onMemberEvent, keyed by a numeric command, and site-wide
 * broadcasts arrive in onNotice; both route into chat lines, gift-feed rows or danmaku queues.
 * releaseRoom, run on close and when the view is destroyed, cancels the timers and drops the
 * child-fragment references.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.ChatMsgAdapter;
import com.calrovel.live.adapter.GiftInfoMsgAdapter;
import com.calrovel.live.adapter.GridViewAdapter1;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.FamilyLiveRoomFragment;
import com.calrovel.live.fragment.PersonalInfoFragmengDailog;
import com.calrovel.live.fragment.RankGoupFragment;
import com.calrovel.live.fragment.SVGAplayer;
import com.calrovel.live.fragment.ViewpageFragment;
import com.calrovel.live.fragment.WebViewFishFragment;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.GetGropInfoCallback;
import com.calrovel.live.model.AllDanmuModel;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.BannerModel;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.EntenModel;
import com.calrovel.live.model.FishGroupModel;
import com.calrovel.live.model.FishModel;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.MsgModel;
import com.calrovel.live.model.RankModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.UsepropConfigModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.presenter.ChatRoomPresenter;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.PausableThreadPoolExecutor;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.MarqueTextView;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManager;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagerBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagerLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagercs;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagerfishGroup;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.Danmakuchuansong;
import com.calrovel.live.view.danmu.DanmuBase.DanmakufishGroup;
import com.calrovel.live.view.danmu.DanmuBase.DanmuOnClick;
import com.calrovel.live.viewfeatures.ChatRoomView;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many callback interfaces so that child fragments, dialogs, adapters, danmaku views
 * and the presenter can all call back into this one object. The injected view fields are bound in
 * onCreateView and reset in onDestroyView, so they are unusable outside that window.
 */
public class NewChatLink extends BaseFragment implements FamilyLiveRoomFragment.FamilyLiveRoomFragmentListener, PersonalInfoFragmengDailog.PersonalClickMoreNOSpeek, ChatRoomListener, IGiftViewFragment, AdapterCallBack, DanmuOnClick, ChatRoomView {
    @InjectView(R.id.ChatLine)
    ListView chatLine;
    @InjectView(R.id.grid_online)
    RecyclerView gridOnline;
    @InjectView(R.id.btnAddFavor)
    View btnAddFavor;
    @InjectView(R.id.headImg)
    ImageView headImg;
    @InjectView(R.id.adminUserName)
    MarqueTextView adminUserName;
    @InjectView(R.id.icon_official)
    ImageView iconOfficial;
    @InjectView(R.id.strDate)
    TextView strDate;
    @InjectView(R.id.tv_list_info)
    TextView tvListInfo;
    @InjectView(R.id.showHostId)
    TextView showHostId;
    @InjectView(R.id.btnFollow)
    Button btnFollow;
    @InjectView(R.id.giftInfoChatLine)
    XRecyclerView giftInfoChatLine;
    @InjectView(R.id.iconVVip)
    ImageView iconVVip;
    @InjectView(R.id.strMyCoins)
    TextView strMyCoins;
    @InjectView(R.id.iv_enight_img)
    ImageView ivEnightList;
    @InjectView(R.id.layout_head)
    RelativeLayout layoutHead;
    @InjectView(R.id.hander)
    ImageView hander;
    @InjectView(R.id.iconVip)
    ImageView iconVip;
    @InjectView(R.id.watchNum)
    TextView watchNum;
    @InjectView(R.id.liveTime)
    Chronometer liveTime;
    @InjectView(R.id.handImg_bg)
    ImageView handImgBg;
    @InjectView(R.id.hotRank)
    TextView hotRank;
    @InjectView(R.id.danmu)
    DanmakuChannel danmu;
    @InjectView(R.id.danmu_quanzhan)
    Danmakuchuansong danmuQuanzhan;
    @InjectView(R.id.danmu_big_gift)
    DanmakuBigGift danmuBigGift;
    @InjectView(R.id.danmu_luck_gift)
    DanmakuLuckGift danmuLuckGift;
    @InjectView(R.id.danmu_fishGroup)
    DanmakufishGroup danmuFishGroup;


    /**
     * The hosting activity, cast in onAttach. It supplies the chat manager, the anchor flag, mute
     * control, notices and room navigation.
     */
    NewChatRoomInterface roomInterface;
    private GridViewAdapter1 onlineAdapter;
    /**
     * Obtained from roomInterface in onAttach. It sends this client's action, custom and follow
     * messages to the group, and releaseRoom releases it.
     */
    public TCChatRoomMgr chatRoomMgr;
    public ChatRoomPresenter presenter;
    private GiftViewFragment giftViewFragment;
    public RoomBottomMenuFragment bottomMenuFragment;
    private FamilyLiveRoomFragment familyRoomFragment;
    private DanmakuActionManager danmuActionManager;
    private ViewpageFragment bannerFragment;
    /**
     * Built in initData with core and maximum sizes taken from the CPU count.
     */
    private PausableThreadPoolExecutor executor;
    /**
     * A per-second play timer that runs for viewers only. It is recreated in startPlayTimer and
     * cancelled on room switch, on release and in onLiveSelected.
     */
    private Timer playTimeTimer;
    /**
     * Polls rank data every five minutes through startOnlineTimer; cancelled together with the
     * play timer.
     */
    private Timer rankTimer;
    /**
     * Countdown created on the first showMembers call; when it finishes it rejoins the chat room.
     */
    private TimeCount timeCount;
    /**
     * Counts 261 entry events received in this room; onClose hands the total to presenter.endLive.
     */
    private long msgCount = 0;
    private FragmentManager fragmentManager;
    private DanmakuActionManagercs quanzhanActionManager;
    private LiveModel liveModel;
    private EntenModel entenInfo;
    /**
     * Holds the current room's chat id for getGroupInfo. releaseRoom sets it to null, which is why
     * every add and clear first checks it for null.
     */
    private List<String> chatRoomIds;
    /**
     * Backing list of chatAdapter. It is mutated in place and then notified, so the adapter must
     * keep this same list instance.
     */
    private ArrayList<ChatLineModel> chatLines;
    /**
     * Backing list of onlineAdapter. showMembers replaces its contents rather than the reference,
     * and removeMember deletes entries from it.
     */
    private ArrayList<MamberModel> members;
    /**
     * Room list handed on with the target room whenever the user jumps to another live room.
     */
    private ArrayList<LiveModel> liveModels;
    private NewRoomActivity roomActivity;
    private ChatMsgAdapter chatAdapter;
    private UserMemberLevel memberLevel;
    private LinearLayoutManager chatLayoutManager;
    // 送礼列表相关成员变量
    private GiftInfoMsgAdapter giftInfoAdapter;
    private DanmakuActionManagerBigGift bigGiftActionManager;
    private DanmakuActionManagerLuckGift luckGiftActionManager;
    private DanmakuActionManagerfishGroup fishGroupActionManager;
    private LinearLayoutManager giftInfoLayoutManager;
    private GiftInfoMsgModel giftInfoMsg;
    /**
     * Keeps every gift event passed to addGiftAnimation; only the last two entries are read, to
     * decide whether a new feed row is needed.
     */
    private ArrayList<GiftAnimationModel> giftAnimations = new ArrayList<>();
    /**
     * Backing list of giftInfoAdapter; it is cleared on every switchRoom.
     */
    private ArrayList<GiftInfoMsgModel> giftInfoMsgs = new ArrayList<>();
    // 关注提示标记（每进直播间只显示一次）
    @SuppressWarnings("FieldCanBeLocal")
    private boolean followTipShown = false;
    // 上次记录的排行值（用于判断排名上升）
    @SuppressWarnings("FieldCanBeLocal")
    private int lastRank = 0;
    /**
     * Luck-rank counterpart of lastRank; showRank compares it with the new value to detect a rise
     * within the top ten.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int lastLuckRank = 0;
    // 页面恢复标记
    public boolean resumed;

    /**
     * Dispatches taps on the header views registered in initData. A view id without a case here
     * only reaches super.onClick.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnClose:
                // The room is released before the activity finishes so that the presenter check
                // and the timer cancels run while liveModel and the presenter are still set.
                releaseRoom();
                getActivity().finish();
                break;
            case R.id.btnFollow:
                // The host's uid is taken from the current liveModel, so the button always targets
                // the room now shown.
                presenter.followUser(liveModel.getHost().getUid());
                break;
            case R.id.strMyCoins:
                Intent guardian = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                // The transparent host activity picks the fragment to show from the FRAGMENTNAME
                // extra; the host uid goes in fragmentData.
                guardian.putExtra("FRAGMENTNAME", "GuardianRankingFragment");
                guardian.putExtra("fragmentData", liveModel.getHost().getUid());
                startActivity(guardian);
                break;
            case R.id.iv_enight_img: // 八小时排行榜
                Intent Ranked = new Intent(getActivity(), WebActivity.class);
                Bundle der = new Bundle();
                WebTransportModel modelDer = new WebTransportModel();
                // The web page opens only when the configured URL is non-empty; the model travels
                // as a Serializable under the msgBanner key.
                modelDer.url = AppConfig.eightHourRankUrl;
                modelDer.title = "八小时排行榜";
                if (!modelDer.url.isEmpty()) {
                    der.putSerializable("msgBanner", modelDer);
                    Ranked.putExtras(der);
                    getActivity().startActivity(Ranked);
                }
                break;
            case R.id.layout_head:
                // The host uid is passed as both the target and the anchor, so the dialog opens on
                // the host's own profile.
                showPersonalInfo(liveModel.getHost().getUid(), liveModel.getHost().getUid());
                break;
        }
    }

    /**
     * The context must implement NewChatRoomInterface. Any exception from the cast or from
     * getChatRoomMgr is rethrown as a ClassCastException, which stops the attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            roomInterface = (NewChatRoomInterface) context;
            chatRoomMgr = roomInterface.getChatRoomMgr();
        } catch (Exception e) {
            throw new ClassCastException(roomActivity.toString() + " must implement NewChatRoomInterface");
        }
    }

    /**
     * Views are injected first because initData and initOnlineGrid touch injected views. No room
     * is entered here; that happens only when switchRoom is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_chatroom, group, false);
        ButterKnife.inject(this, view);
        // 检查每日计数器
        checkDailyCount();
        // Must run before initOnlineGrid and before any switchRoom, because it creates the lists,
        // the adapters and the presenter that both of them use.
        initData();
        initOnlineGrid();
        return view;
    }

    /**
     * Reuses the gift fragment unless switchRoom or releaseRoom set it to null, and rebuilds its
     * arguments from the current liveModel on every call. It therefore has to run after switchRoom
     * assigns the new room. commitAllowingStateLoss lets the replace go through even after the
     * host has saved its state.
     */
    private void addGiftFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (giftViewFragment == null) {
            giftViewFragment = new GiftViewFragment();
        }
        Bundle fragmentData = new Bundle();
        fragmentData.putParcelable("data", liveModel);
        fragmentData.putString("SenderId", liveModel.getHost().getUid());
        giftViewFragment.setArguments(fragmentData);
        giftViewFragment.setCallbacks(NewChatLink.this, roomInterface);
        transaction.replace(R.id.contentGiftFrame, giftViewFragment, "GiftViewFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates the shared lists, the presenter and the adapters. liveModel is first read from the
     * activity here, and switchRoom replaces it later.
     */
    private void initData() {
        members = new ArrayList<>();
        chatLines = new ArrayList<>();
        chatRoomIds = new ArrayList<>();
        liveModels = new ArrayList<>();
        fragmentManager = getFragmentManager();
        //初始化聊天室直播等级
        memberLevel = new UserMemberLevel(getContext());
        //创建线程池
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Core size is one more than the CPU count and the maximum is one more than twice that;
        // with four cores that gives 5 and 9 threads.
        executor = new PausableThreadPoolExecutor(cpuCount + 1, 2 * cpuCount + 1, 0L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());

        //礼物信息
        giftInfoLayoutManager = new LinearLayoutManager(getContext());
        giftInfoLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Pull-to-refresh and load-more are both turned off, so the gift feed behaves as a plain
        // scrolling list.
        giftInfoChatLine.setPullRefreshEnabled(false);
        giftInfoChatLine.setLoadingMoreEnabled(false);
        giftInfoChatLine.setLayoutManager(giftInfoLayoutManager);
        giftInfoAdapter = new GiftInfoMsgAdapter(getContext(), R.layout.gift_info_msg, giftInfoMsgs);
        giftInfoChatLine.setAdapter(giftInfoAdapter);
        giftInfoAdapter.notifyDataSetChanged();

        //聊天内容
        chatLayoutManager = new LinearLayoutManager(getContext());
        chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatLayoutManager.setStackFromEnd(true);
        chatAdapter = new ChatMsgAdapter(getContext(), R.layout.item_chat_line, chatLines, this);
        chatLine.setAdapter(chatAdapter);

        // Both the presenter constructor and the next line cast the activity to NewRoomActivity,
        // so this fragment only works inside that activity.
        presenter = new ChatRoomPresenter((NewRoomActivity) getActivity(), this);

        roomActivity = (NewRoomActivity) getActivity();
        liveModel = roomActivity.liveModel;

        // The prop configuration is delivered back through showUseprop, which stores it in App
        // fields.
        presenter.loadUsepropConfig();

        // The same onClick handles every header view, dispatching on the view id.
        hotRank.setOnClickListener(this);
        strMyCoins.setOnClickListener(this);
        layoutHead.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        ivEnightList.setOnClickListener(this);
    }

    /**
     * 初始化弹幕
     */
    private void initDanmu() {

        //普通弹幕
        danmuActionManager = new DanmakuActionManager();
        danmu.setDanAction(danmuActionManager);
        danmuActionManager.addChannel(danmu);

        //大礼物弹幕
        bigGiftActionManager = new DanmakuActionManagerBigGift();
        danmuBigGift.setDanAction(bigGiftActionManager);
        bigGiftActionManager.addChannel(danmuBigGift);

        //幸运礼物弹幕
        luckGiftActionManager = new DanmakuActionManagerLuckGift();
        danmuLuckGift.setDanAction(luckGiftActionManager);
        luckGiftActionManager.addChannel(danmuLuckGift);

        //渔场
        fishGroupActionManager = new DanmakuActionManagerfishGroup();
        danmuFishGroup.setDanAction(fishGroupActionManager);
        fishGroupActionManager.addChannel(danmuFishGroup);

        //全站传送弹幕
        quanzhanActionManager = new DanmakuActionManagercs(this);
        danmuQuanzhan.setDanAction(quanzhanActionManager);
        quanzhanActionManager.addChannel(danmuQuanzhan);
    }

    /**
     * 重置所有弹幕频道（切换直播间时调用）
     */
    private void resetDanmu() {
        if (danmu != null) {
            danmu.onAnimationFinished();
            danmu.reset();
        }
        if (danmuBigGift != null) {
            danmuBigGift.onAnimationFinished();
            danmuBigGift.reset();
        }
        if (danmuLuckGift != null) {
            danmuLuckGift.onAnimationFinished();
            danmuLuckGift.reset();
        }
        if (danmuFishGroup != null) {
            danmuFishGroup.dismiss();
            danmuFishGroup.reset();
        }
        if (danmuQuanzhan != null) {
            danmuQuanzhan.dismiss();
            danmuQuanzhan.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }


    /**
     * 跳房间
     *
     * @param model     指定房间
     * @param liveModel 直播间列表
     */
    public void switchRoom(LiveModel model, ArrayList<LiveModel> liveModel) {
        if (roomEntered) {
            presenter.checkRoomState(this.liveModel.getAvRoomId());
        }
        // Dropping these references makes addGiftFragment and showFamilyRoom build fresh fragment
        // instances for the new room.
        if (familyRoomFragment != null) {
            familyRoomFragment = null;
        }
        if (giftViewFragment != null) {
            giftViewFragment = null;
        }
        roomEntered = true;
        // 重置关注提示标记和排行
        followTipShown = false;
        // With rankInitialized false, the first rank result in the new room only records a
        // baseline and shows no popup.
        rankInitialized = false;
        resetDanmu();
        // 检查每日计数器（切换房间时）
        checkDailyCount();

        if (adminUserName != null) {
            adminUserName.setText("");
        }
        if (svgaPlayer != null) {
            svgaPlayer.stopPlayback();
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.hideKeyboard();
        }
        // A cancelled java.util.Timer cannot be scheduled again, so the references are set to null
        // and enterRoom and showMembers create new timers.
        if (playTimeTimer != null) {
            playTimeTimer.cancel();
            playTimeTimer = null;
        }
        if (rankTimer != null) {
            rankTimer.cancel();
            rankTimer = null;
        }
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        if (chatRoomIds != null) {
            chatRoomIds.clear();
        }
        // Clearing and notifying each list keeps the previous room's rows off screen.
        // onlineAdapter exists only after onCreateView, so switchRoom must not be called before
        // the view is created.
        giftInfoMsgs.clear();
        giftInfoAdapter.notifyDataSetChanged();
        members.clear();
        onlineAdapter.notifyDataSetChanged();
        chatLines.clear();
        chatAdapter.notifyDataSetChanged();
        // Resets the hidden-speaker filter so a user hidden in the previous room shows again here.
        lastUserId = "";
        liveModels = liveModel;
        this.liveModel = model;
        enterRoom();
    }

    /**
     * Public hook for joining the current room's chat group with its chat room id.
     */
    public void joinChatRoom() {
        presenter.joinRoom(liveModel.getChatRoomId());
    }

    /**
     * Called only from switchRoom, after liveModel is set. Anchors see a running chronometer and
     * no watch count or follow button. Viewers get the play timer and the follow button instead.
     */
    private void enterRoom() {
        initDanmu();
        addGiftFragment();
        //添加聊天室ID
        if (chatRoomIds != null) {
            chatRoomIds.add(liveModel.getChatRoomId());
        }
        if (roomInterface.isAnchor()) {
            watchNum.setVisibility(View.GONE);
            btnFollow.setVisibility(View.GONE);
            liveTime.setVisibility(View.VISIBLE);
            liveTime.start();
        } else {
            startPlayTimer();
            btnFollow.setVisibility(View.VISIBLE);
            liveTime.setVisibility(View.GONE);
        }
        // The entry-info request is posted 200 ms after the rest of the setup on this path.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.fetchEntenInfo(liveModel.getChatRoomId());
            }
        }, 200);
        //定时获取房间排行信息
        startOnlineTimer();
        //房间主播信息
        adminUserName.setVisibility(View.VISIBLE);
        adminUserName.setText(liveModel.getHost().getUsername());
        showHostId.setText(String.format("%s%s", getString(R.string.app_userId), liveModel.getHost().getUid()));
        strDate.setText(Utility.formatDate(String.valueOf(System.currentTimeMillis())));

        // Clearing headImg cancels any pending load, so an avatar from the previous room cannot
        // land after the switch.
        Glide.clear(headImg);
        Glide.with(headImg.getContext()).load(liveModel.getHost().getAvatar())
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .bitmapTransform(new CropCircleTransformation(headImg.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(headImg);
        //显示系统公告
        for (int i = 0; i < App.noticeTexts.size(); i++) {
            String notice = App.noticeTexts.get(i);
            sendSystemMsg(10, notice.substring(0, notice.length()));
        }
        //新成员进入
        onEnterRoom(liveModel, roomInterface.isAnchor());


        //查看群组在线信息
        TCChatRoomMgr.getInstance().getGroupInfo(chatRoomIds, new GetGropInfoCallback() {
            @Override
            public void onGroupInfo(String path) {

                DebugLogs.debug("------>" + path);

                roomInterface.showNotice(path);
            }
        });

    }

    /**
     * Shows the family panel only when the room has a family other than the no-family placeholder
     * and a password value that is present and not "1". For example, password "0" shows the panel,
     * while "1" or null returns early. The panel goes through the child fragment manager, and the
     * existing instance is reused if there is one.
     */
    private void showFamilyRoom(LiveModel liveModel) {
        if (liveModel == null) {
            return;
        }
        if (liveModel.getFamily() != null && !"暂无家族".equals(liveModel.getFamily())) {
            if (liveModel.getRoom_password() == null || liveModel.getRoom_password().equals("1")) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (familyRoomFragment == null) {
                familyRoomFragment = new FamilyLiveRoomFragment();
            }
            familyRoomFragment.setListener(this);
            transaction.replace(R.id.contentFrame, familyRoomFragment, "FamilyLiveRoomFragment");
            Bundle fragmentData = new Bundle();
            fragmentData.putSerializable("liveModel", liveModel);
            familyRoomFragment.setArguments(fragmentData);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showBanners(ArrayList<BannerModel> models) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle fragmentData = new Bundle();
        fragmentData.putParcelableArrayList("fragmentData", models);
        fragmentData.putString("userinfo", liveModel.getHost().getUid());
        if (bannerFragment == null) {
            bannerFragment = new ViewpageFragment();
            bannerFragment.setArguments(fragmentData);
            transaction.add(R.id.contentBannarFrame, bannerFragment, "ViewpageFragment").show(bannerFragment);
        } else {
            bannerFragment.setArguments(fragmentData);
            transaction.show(bannerFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showGift(String uid, String giftId, GiftModel giftModel, boolean custom) {
        if (giftViewFragment != null) {
            giftViewFragment.handleSendResult(uid, giftId, giftModel, custom);
        }
    }

    @Override
    public void showEndLive(long playTime, EndLiveModel endLiveModel, Chronometer liveTime) {
        if (roomInterface != null) {
            roomInterface.showEndLive(playTime, endLiveModel, liveTime);
        }
    }
    /**
     * Looked up from the child fragment manager on each qualifying playSvga call; switchRoom stops
     * its playback.
     */
    private SVGAplayer svgaPlayer;
    /**
     * The message is JSON whose msg field is itself a JSON string carrying vipLevel. The whole
     * outer message is queued only for levels "3" to "6". For example, an inner vipLevel of "4" is
     * queued and "2" is ignored. Any parse error or missing key is printed and the animation is
     * skipped.
     */
    private void playSvga(String msg){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String obj = jsonObject.optString("msg");
            JSONObject jsonObjectmsg =  new JSONObject(obj);
            String isTrue = jsonObjectmsg.getString("vipLevel");
            if(isTrue.equals("3") || isTrue.equals("4")||isTrue.equals("5")||isTrue.equals("6")){
                svgaPlayer = (SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment);
                svgaPlayer.enqueue(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts entenInfo into the arguments, so it has to run after showEnten has stored it.
     * setChatLink gives the menu a way back into this fragment.
     */
    private void addBottomMenu() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (bottomMenuFragment == null) {
            bottomMenuFragment = new RoomBottomMenuFragment();
        }
        Bundle fragmentData = new Bundle();
        fragmentData.putParcelable("data", liveModel);
        fragmentData.putParcelable("entenModel", entenInfo);
        fragmentData.putString("SenderId", liveModel.getHost().getUid());
        bottomMenuFragment.setArguments(fragmentData);
        bottomMenuFragment.setRoomInterface(roomInterface);
        bottomMenuFragment.setChatLink(this);
        transaction.replace(R.id.contentFrame, bottomMenuFragment, "RoomBottomMenuFragment");
        transaction.commitAllowingStateLoss();
    }

    //送礼物信息
    public void addGiftAnimation(GiftAnimationModel model) {
        if (giftAnimations != null) {
            giftAnimations.add(model);
            if (giftAnimations.size() > 1) {
                String prevMutil = giftAnimations.get(giftAnimations.size() - 2).data.getMutil();
                if (model.getCid() == 2 || (prevMutil != null && !prevMutil.isEmpty() && Integer.valueOf(prevMutil) >= 500)
                        || !model.getUserName().equals(giftAnimations.get(giftAnimations.size() - 2).getUserName())
                        || !model.getName().equals(giftAnimations.get(giftAnimations.size() - 2).getName())) {
                    giftInfoMsg = new GiftInfoMsgModel();
                    giftInfoMsg.setSenderName(model.getUserName());
                    giftInfoMsg.setGiftName(model.getName());
                    giftInfoMsg.setReceiveName(model.getUid());
                    giftInfoMsg.setGiftCount(String.valueOf(model.getGiftCount()));
                    giftInfoMsg.setCid(String.valueOf(1));
                    giftInfoMsg.setMultiple(model.data.getMutil());
                    giftInfoMsg.setType(0);
                    giftInfoMsgs.add(giftInfoMsg);
                }
            } else {
                giftInfoMsg = new GiftInfoMsgModel();
                giftInfoMsg.setSenderName(model.getUserName());
                giftInfoMsg.setGiftName(model.getName());
                giftInfoMsg.setGiftCount(String.valueOf(model.getGiftCount()));
                giftInfoMsg.setCid(String.valueOf(1));
                giftInfoMsg.setMultiple(model.data.getMutil());
                giftInfoMsg.setType(0);
                giftInfoMsgs.add(giftInfoMsg);
            }
            // The adapter is refreshed only while the feed is idle and not in layout. Otherwise
            // the new row waits in the list until the next refresh, which avoids notifying during
            // a scroll or layout pass.
            if (giftInfoAdapter != null) {
                if (giftInfoChatLine.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                        && !giftInfoChatLine.isComputingLayout()) {
                    giftInfoAdapter.notifyDataSetChanged();
                    giftInfoLayoutManager.scrollToPositionWithOffset(giftInfoMsgs.size(), 0);
                    giftInfoLayoutManager.setStackFromEnd(true);
                }
            }
        }
        // 刷新自己的金币
        if (strMyCoins != null && liveModel != null) {
            if (model.getOthersName() == null) {
                String strUserName = strMyCoins.getText().toString();
                double strAmount;
                if (strUserName.contains("万")) {
                    String userName = strUserName.substring(0, strUserName.length() - 1);
                    if (userName.equals("")) {
                        userName = "0.00";
                    }
                    strAmount = Float.valueOf(userName) * 10000.0;
                } else {
                    if (strUserName.equals("")) {
                        strUserName = "0.00";
                    }
                    strAmount = Float.valueOf(strUserName);
                }
                long totalCoin = (long) (strAmount + model.getPrice() * model.getGiftAmount() * (Double.valueOf(model.getCharge_assign()) / 100.0));
                strMyCoins.setText(Utility.formatNumber(String.valueOf(totalCoin)));
            }
        }
    }


    // 大奖信息
    public void addWorldMessage(AllWorldModel model, int type, int cid) {
        giftInfoMsg = new GiftInfoMsgModel();
        giftInfoMsg.setSenderName(model.getNickname());
        giftInfoMsg.setGiftName(model.getContents().getGrab());
        giftInfoMsg.setReceiveName(model.getContents().getAnchor());
        giftInfoMsg.setGiftCount(String.valueOf(1));
        giftInfoMsg.setCid(String.valueOf(cid));
        giftInfoMsg.setMultiple(String.valueOf(model.getContents().getMutil()));
        giftInfoMsg.setType(type);
        giftInfoMsgs.add(giftInfoMsg);
        if (giftInfoAdapter != null) {
            if (giftInfoChatLine.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    && !giftInfoChatLine.isComputingLayout()) {
                giftInfoAdapter.notifyDataSetChanged();
                giftInfoLayoutManager.scrollToPositionWithOffset(giftInfoMsgs.size(), 0);
                giftInfoLayoutManager.setStackFromEnd(true);
            }
        }
    }

    /**
     * Sets up a horizontal strip over the members list. A tap opens the tapped member's profile,
     * with the current host as the anchor.
     */
    private void initOnlineGrid() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridOnline.setLayoutManager(mLayoutManager);
        onlineAdapter = new GridViewAdapter1(getContext(), R.layout.item_member_list, members);
        gridOnline.setAdapter(onlineAdapter);
        onlineAdapter.notifyDataSetChanged();
        onlineAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                showPersonalInfo(members.get(position).getUid(), liveModel.getHost().getUid());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * The dialog is shown before loadUserInfo and setRoomId are called on it. isMyAgent stays
     * false until showEnten sets it from the entry info.
     */
    private void showPersonalInfo(String uid, String anchor) {
        PersonalInfoFragmengDailog dailog = new PersonalInfoFragmengDailog();
        dailog.setListener(this);
        dailog.setChatRoom(roomInterface);
        dailog.show(fragmentManager, "dialog");
        dailog.loadUserInfo(uid, anchor, isMyAgent);
        dailog.setRoomId(liveModel.getAvRoomId());
    }

    //设置要加到聊天列表的内容
    public void addChatLine(ChatLineModel data) {
        try {
            if (!lastUserId.equals(data.userId) && chatLines != null) {
                if (chatLines.size() > 0 && chatLines.get(chatLines.size() - 1) != null
                        && chatLines.get(chatLines.size() - 1).userAction == 261) {
                    chatLines.remove(chatLines.get(chatLines.size() - 1));
                }
                chatLines.add(data);
                chatAdapter.notifyDataSetChanged();
                //超管消息时重新拉取房间信息
                MsgModel msgModel = JsonUtil.getInstance().fromJson(data.msg, MsgModel.class);
                if (msgModel != null && msgModel.isManagerStr != null) {
                    if (msgModel.isManagerStr.equals("是超管")) {
                        presenter.joinRoom(liveModel.getChatRoomId());
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a line attributed to the current user and adds it to the local chat list only; this
     * method sends nothing. The msg JSON carries the user's level, VIP level, text and profile.
     */
    public void sendSystemMsg(int cmdType, String message) {
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.userAction = cmdType;
        chatLineModel.userId = App.currentUser.uid;
        chatLineModel.headPic = App.currentUser.avatar;
        chatLineModel.nickName = App.currentUser.nickname;
        chatLineModel.vipLevel = App.currentUser.vip_level;
        chatLineModel.normal_Msg = message;
        MsgModel model = new MsgModel(String.valueOf(App.currentUser.level), App.currentUser.vip_level, message, App.currentUser);
        chatLineModel.msg = JsonUtil.getInstance().toJson(model);
        addChatLine(chatLineModel);
    }

    /**
     * Same as sendSystemMsg, but also records App.isReady as isNewAgent and packs title, subtitle,
     * price and price title into the msg JSON.
     */
    public void sendSystemMsgWithExtra(int cmdType, String message, String title, String subTitle, String price, String priceTitle) {
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.userAction = cmdType;
        chatLineModel.userId = App.currentUser.uid;
        chatLineModel.headPic = App.currentUser.avatar;
        chatLineModel.nickName = App.currentUser.nickname;
        chatLineModel.vipLevel = App.currentUser.vip_level;
        chatLineModel.isNewAgent = App.isReady ? 1 : 0;
        chatLineModel.normal_Msg = message;
        MsgModel model = new MsgModel(String.valueOf(App.currentUser.level), App.currentUser.vip_level, message, App.currentUser, title, subTitle, price, priceTitle);
        chatLineModel.msg = JsonUtil.getInstance().toJson(model);
        addChatLine(chatLineModel);
    }

    /**
     * releaseRoom runs before ButterKnife.reset because reset unbinds the injected views that the
     * release path may still touch.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseRoom();
        ButterKnife.reset(this);
    }

    /**
     * Checks the room state by chat room id, empties the members list, sets chatRoomIds to null
     * and releases the chat manager. It then frees idle danmaku channels, cancels all three timers
     * and drops the child-fragment references. Because the id list is now null, enterRoom and
     * switchRoom skip it until a new list is created.
     */
    private void releaseRoom() {
        presenter.checkRoomState(liveModel.getChatRoomId());
        if (members != null) {
            members.clear();
        }
        if (chatRoomIds != null) {
            chatRoomIds.clear();
            chatRoomIds = null;
        }
        chatRoomMgr.release();

        if (bigGiftActionManager != null) {
            bigGiftActionManager.clearIdleChannels();
        }
        if (luckGiftActionManager != null) {
            luckGiftActionManager.clearIdleChannels();
        }
        if (fishGroupActionManager != null) {
            fishGroupActionManager.clearIdleChannels();
        }
        if (danmuActionManager != null) {
            danmuActionManager.clearIdleChannels();
        }
        if (quanzhanActionManager != null) {
            quanzhanActionManager.clearIdleChannels();
        }
        if (playTimeTimer != null) {
            playTimeTimer.cancel();
            playTimeTimer = null;
        }
        if (rankTimer != null) {
            rankTimer.cancel();
            rankTimer = null;
        }
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        if (giftViewFragment != null) {
            giftViewFragment = null;
        }
        if (familyRoomFragment != null) {
            familyRoomFragment = null;
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment = null;
        }
    }

    /**
     * Order matters here. The method joins the room and loads banners, stores entenInfo, updates
     * the coin label and syncs the VIP level into the cache, sets the agent flags and the follow
     * button, and only then adds the bottom menu, which reads entenInfo. The family panel comes
     * last.
     */
    @Override
    public void showEnten(EntenModel model) {
        presenter.joinRoom(liveModel.getChatRoomId());
        presenter.loadBannerList(liveModel.getHost().getUid());
        entenInfo = model;
        strMyCoins.setText(Utility.formatNumber(model.getAccumulate_points()));
        String vip = String.valueOf(model.getVipLevel());
        App.currentUser.vip_level = vip;
        CacheDataManager.getInstance().update("vip_level", vip, String.valueOf(App.currentUser.uid));
        // Reloading from the cache keeps App.currentUser in step with the row that was just
        // updated, including the new vip_level.
        App.currentUser = CacheDataManager.getInstance().loadUser();
        App.isReady = model.isNewAgent();
        isMyAgent = model.isMy_agent();
        if (model.isFollowed()) {
            btnFollow.setVisibility(View.GONE);
            btnFollow.setEnabled(false);
        } else {
            // Anchors never get the follow button; for viewers it is shown only while the host is
            // not yet followed.
            if (!roomInterface.isAnchor()) {
                btnFollow.setVisibility(View.VISIBLE);
            }
            btnFollow.setEnabled(true);
        }
        addBottomMenu();
        showFamilyRoom(liveModel);
    }

    @Override
    public void showTip(String coin) {
        if (giftViewFragment != null) {
            giftViewFragment.setCoinText(coin);
        }
    }

    @Override
    public void showMembers(List<MamberModel> members, long watchCount, long closeTime) {
        if (isAdded()) {
            if (this.members != null) {
                this.members.clear();
                this.members.addAll(members);
            }
            onlineAdapter.notifyDataSetChanged();
            //刷新观看人数
            watchNum.setText(String.format(getString(R.string.str_watching), watchCount));
            //刷新观看计时器
            if (!roomInterface.isAnchor()) {
                liveTime.setVisibility(View.GONE);
            }
            if (timeCount == null) {
                timeCount = new TimeCount(closeTime, 1000);
                timeCount.start();
            } else {
                timeCount.cancel();
                timeCount.start();
            }
        }
    }

    // 不显示其聊天消息的用户 id
    private String lastUserId = "";

    /**
     * Only events whose groupId matches the current AV room id are handled. The message is parsed
     * once as a ChatLineModel and, for some commands, again as another type. 262 removes a member.
     * 260 and 266 add a chat line. 261 is an entry line and is also counted in msgCount. 257 is a
     * gift, whose uid is set from the sender's identifier. 258 is danmaku text. The remaining
     * commands cover kicks, VIP entry, room closing, admin actions, speaking rights, rank popups,
     * notices and the fish game.
     */
    @Override
    public void onMemberEvent(int cmd, String message, TIMUserProfile user, String groupId) {
        if (liveModel != null && groupId.equals(liveModel.getAvRoomId())) {
            ChatLineModel model = JsonUtil.getInstance().fromJson(message, ChatLineModel.class);
            switch (cmd) {
                case 262:
                    removeMember(model.userId);
                    break;
                case 260:
                    addChatLine(model);
                    break;
                case 261:
                    msgCount++;
                    addChatLine(model);
                    break;
                case 257:

                    GiftAnimationModel giftAnimationModel = JsonUtil.getInstance().fromJson(message, GiftAnimationModel.class);
                    if (giftAnimationModel != null) {
                        giftAnimationModel.setUid(user.getIdentifier());
                        addGiftAnimation(giftAnimationModel);
                        if (giftViewFragment != null) {
                            giftViewFragment.playGiftAnimation(giftAnimationModel);
                        }
                    }
                    break;
                case 258:
                    DanmakuEntity danmakuEntity = JsonUtil.getInstance().fromJson(message, DanmakuEntity.class);
                    if (danmakuEntity != null && danmakuEntity.msg != null && !danmakuEntity.msg.isEmpty()) {
                        danmakuEntity.setType(0);
                        // Only non-empty danmaku text is queued, and it is queued as a copy after
                        // its type is forced to 0.
                        danmuActionManager.enqueue(new DanmakuEntity(danmakuEntity));
                    }
                    break;
                case 266:
                    addChatLine(model);
                    break;
                case 267:
                    // Shows the toast and mutes only when the msg field carries the current user's
                    // uid.
                    if (model != null && model.msg.equals(App.currentUser.uid)) {
                        ToastUtils.show(getContext(), getString(R.string.toast_kick_tips));
                        roomInterface.setMute(true);
                    }
                    break;
                case 268:
                    // Another user's VIP entry rejoins the room and queues the entry animation,
                    // which playSvga filters by VIP level.
                    presenter.joinRoom(liveModel.getChatRoomId());

                    playSvga(message);
                    break;
                case 269:
                    // Shows the closing dialog only to the user named in userId; confirming the
                    // dialog mutes playback.
                    if (model != null && model.userId != null && model.userId.equals(App.currentUser.uid)) {
                        CommDialog rechargeDialog = new CommDialog();
                        rechargeDialog.showDialog(getActivity(), "提示", "直播间已被关闭!请文明直播", true,
                                R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        roomInterface.setMute(true);
                                    }
                                });
                    }
                    break;
                case 270:
                    // Admin actions apply only to the current user, and msg picks the action:
                    // mute, account ban, kick or broadcast ban. nickName and headPic carry the
                    // scope and the duration in seconds.
                    if (model.userId.equals(App.currentUser.uid)) {
                        switch (model.msg) {
                            case "禁言":
                                String baned = "";
                                if (model.nickName.equals("是全局")) {
                                    // The literal is compared as a string before any parsing;
                                    // Integer.valueOf could not parse it because it is larger than
                                    // the int range. Other values are seconds shown as whole
                                    // minutes, so "600" shows 10.
                                    if (model.headPic.equals("4294967296")) {
                                        baned = "您已经被超管永久禁言! 如有问题请联系官方客服.";
                                    } else {
                                        baned = "您已经被超管禁言：" + Integer.valueOf(model.headPic) / 60 + "分钟! 如有问题请联系官方客服.";
                                    }
                                } else {
                                    baned = "当前超管已经将您禁言了! 如有问题请联系官方客服.";
                                }
                                CommDialog bandDialog = new CommDialog();
                                bandDialog.showDialog(getActivity(), "禁言提示", baned, true,
                                        R.color.main_red, "确定", "取消", null);
                                break;
                            case "封号":
                                //禁用
                                CommDialog btidnDialog = new CommDialog();
                                btidnDialog.showDialog(getActivity(), "封号提示", "您的账号因违规被管理员封停! 如有问题请联系官方客服.", true,
                                        R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                roomInterface.setMute(true);
                                                TCLoginMgr.getInstance().logout();
                                                CacheDataManager.getInstance().deleteMessageRecord(App.currentUser.uid);
                                                CacheDataManager.getInstance().deleteAll();
                                                Intent startLogin = new Intent(getActivity(), StartActivity.class);
                                                startActivity(startLogin);
                                                // The account-ban confirm logs out, deletes this
                                                // user's message records and the cached data, starts
                                                // the login screen and ends the process.
                                                System.exit(0);
                                                App.currentUser = null;
                                            }
                                        });
                                break;
                            case "踢人":
                                CommDialog liveDialog = new CommDialog();
                                liveDialog.showDialog(getActivity(), "提示", "您已被超管踢出房间", true,
                                        R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                roomInterface.setMute(true);
                                            }
                                        });
                                break;
                            case "禁播":
                                String str = "";
                                //传过来的全局
                                if (model.nickName.equals("不是全局") && !model.headPic.equals("0")) {
                                    // Only a non-global ban with a headPic other than "0" shows a
                                    // duration, which is headPic seconds divided by 60; every
                                    // other case shows the generic text.
                                    str = "您已经被家族长禁播：" + (Integer.valueOf(model.headPic) / 60) + "分钟! 如有问题请联系官方客服.";
                                } else {
                                    str = "您已经被家族长禁播,如有问题请联系官方客服";
                                }
                                CommDialog ubidnDialog = new CommDialog();
                                ubidnDialog.showDialog(getActivity(), "提示", str, true,
                                        R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                roomInterface.setMute(true);
                                            }
                                        });
                                break;
                        }
                    }
                    break;
                case 274:
                    try {
                        // msg is a JSON string holding uid and isNoSpeek. Only an isNoSpeek of
                        // exactly 1 for the current user sets no-speak to true; any other value
                        // clears it. A missing key throws, and the exception is caught and
                        // printed.
                        JSONObject json = new JSONObject(model.msg);
                        String str = json.optString("uid");
                        int isNoSpeek = json.getInt("isNoSpeek");
                        if (str.equals(App.currentUser.uid)) {
                            if (isNoSpeek == 1) {
                                setNoSpeak(true);
                            } else
                                setNoSpeak(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 275:
                    String url = JsonUtil.getInstance().fromJson(message, String.class);
                    try {
                        JSONObject json = new JSONObject(message);
                        String userAction = json.getString("userAction");
                        String msg = json.optString("msg");
                        // The inner msg JSON supplies rank and differ_points, which are shown in a
                        // rank-type "1" popup, the same type showRank uses for the anchor.
                        JSONObject rankJson = new JSONObject(msg);
                        int rankNumber = rankJson.getInt("rank");
                        String differPoints = rankJson.getString("differ_points");
                        RankGoupFragment rankGoupFragment = new RankGoupFragment();
                        rankGoupFragment.setRankData(rankNumber, differPoints, "1");
                        rankGoupFragment.show(fragmentManager, "dialog");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 277:
                    try {
                        JSONObject json = new JSONObject(message);
                        String userAction = json.getString("userAction");
                        String msg = json.optString("msg");
                        JSONObject jsonmsg = new JSONObject(msg);
                        // 277 and 278 both read suid from the inner msg; 277 passes it to
                        // showNotice and 278 to showMessage.
                        String suid = jsonmsg.optString("suid");
                        if (roomInterface != null) {
                            roomInterface.showNotice(suid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 278:
                    try {
                        JSONObject json = new JSONObject(message);
                        String userAction = json.getString("userAction");
                        String msg = json.optString("msg");
                        JSONObject jsonmsg = new JSONObject(msg);
                        String suid = jsonmsg.optString("suid");
                        if (roomInterface != null) {
                            roomInterface.showMessage(suid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // model.msg is parsed into a FishModel, which starts the fish game view.
                case 271:
                    // 房间内渔场消息
                    showFishWebView(JsonUtil.getInstance().fromJson(model.msg, FishModel.class));
                    break;
            }
        }
    }

    /**
     * Only updates the flag on entenInfo, so it has no effect before showEnten has stored that
     * model.
     */
    private void setNoSpeak(boolean b) {
        if (entenInfo != null) {
            entenInfo.setNoWords(b);
        }
    }

    //从列表中移除某人
    public void removeMember(String userId) {
        if (members != null && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                if (userId.equals(members.get(i).getUid())) {
                    members.remove(i);
                }
            }
            if (onlineAdapter != null) {
                onlineAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs only for viewers. It broadcasts a 261 entry, adds the matching local line and joins the
     * room. Users with VIP levels 1 to 7 also play their entry animation locally and broadcast a
     * 268 so other clients play it too. An empty vip_level skips the VIP step.
     */
    public void onEnterRoom(LiveModel liveModel, boolean isAnchor) {
        if (!isAnchor) {
            chatRoomMgr.sendActionMessage(261, "进入了直播间", App.currentUser);
            ChatLineModel enterRoomMedel = new ChatLineModel();
            addChatLine(enterRoomMedel.setEnterRoomMedel(App.currentUser));

            presenter.joinRoom(liveModel.getChatRoomId());

            // Vvip车
            String vip_level = App.currentUser.vip_level;
            if (!vip_level.isEmpty() && Integer.valueOf(vip_level) > 0 && Integer.valueOf(vip_level) < 8) {
                playSvga(JsonUtil.getInstance().toJson(enterRoomMedel.setVVipModel(App.currentUser)));
                chatRoomMgr.sendVipMessage(268, vip_level, App.currentUser);
            }

        }
    }

    //聊天窗口显示分享提示
    private void sendNickMessage(String normal_Msg, int userAction) {
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.userAction = userAction;
        chatLineModel.nickName = normal_Msg;
        // The chat list draws only lines whose msg carries a level.
        chatLineModel.msg = JsonUtil.getInstance().toJson(new MsgModel("0", normal_Msg));
        addChatLine(chatLineModel);
    }

    //世界广播
    @SuppressWarnings("AlibabaSwitchStatement")
    @Override
    public void onNotice(String worldNoticeBody) {
        DebugLogs.info("-----系统世界消息--------->" + worldNoticeBody);
        try {
            // 服务器发送分享成功的信息
            if (worldNoticeBody.contains("|")) {
                String[] str = worldNoticeBody.split("\\|");
                if (str.length == 3) {
                    switch (str[1]) {
                        case "weixin":
                            sendNickMessage(str[2], 255);
                            break;
                        case "qq":
                            sendNickMessage(str[2], 256);
                            break;
                        case "weibo":
                            sendNickMessage(str[2], 257);
                            break;
                    }
                }
            } else if (Base64Utils.isBase64(worldNoticeBody)) {
                byte[] worldNoticeBytes = Base64Utils.decode(worldNoticeBody);
                String worldNoticeBytesString = new String(worldNoticeBytes, "UTF-8");
        try {
            JSONObject json = new JSONObject(worldNoticeBytesString);
            // 得到消息类型
            String type = json.optString("type");
            // 得到消息体
            String msgBody = json.optString("msgBody");
            switch (type) {
                // A system broadcast becomes a type 1 danmaku on the normal channel, built from
                // the avatar, text, uid, level and nickname.
                case "normal_broadcast": // 系统广播
                    AllDanmuModel allDanmuModel = JsonUtil.getInstance().fromJson(msgBody, AllDanmuModel.class);
                    DanmakuEntity entity = new DanmakuEntity();
                    //设置头像
                    entity.setHeadPic(allDanmuModel.getAvatar());
                    //设置消息
                    entity.setMsg(allDanmuModel.getContents());
                    entity.setUserId(allDanmuModel.getUid());
                    entity.setLevel(allDanmuModel.getLevel());
                    entity.setNickName(allDanmuModel.getNickname());
                    entity.setType(1);
                    danmuActionManager.enqueue(entity);
                    break;
                // Big prizes go to their own danmaku channel when both the model and the manager
                // exist, and are also added to the gift feed with type 1 and cid 2.
                case "normal_bigGrab": // 大奖
                    AllWorldModel allWorldModel = JsonUtil.getInstance().fromJson(msgBody, AllWorldModel.class);
                    if (allWorldModel != null && bigGiftActionManager != null) {
                        bigGiftActionManager.enqueue(allWorldModel);
                    }
                    // 聊天气泡提示信息
                    addWorldMessage(allWorldModel, 1, 2);
                    break;
                case "normal_luckGrab": //幸运礼物
                    AllWorldModel allWorldModelLuck = JsonUtil.getInstance().fromJson(msgBody, AllWorldModel.class);
                    if (allWorldModelLuck != null && luckGiftActionManager != null) {
                        luckGiftActionManager.enqueue(allWorldModelLuck);
                    }
                    // 聊天气泡提示信息
                    addWorldMessage(allWorldModelLuck, 2, 1);
                    break;
                // Mutes playback when the uid in the body is the current user.
                case "normal_waplogin":
                    JSONObject json1 = new JSONObject(msgBody);
                    if (json1.optString("uid").equals(App.currentUser.uid)) {
                        roomInterface.setMute(true);
                    }
                    break;
                // Same danmaku as a system broadcast, except that the avatar path is prefixed with
                // the base URL. When the broadcast's agent_id matches this room's AV id, its shell
                // value is also added to the coin label.
                case "normal_viphonor": // vvip开车
                    AllDanmuModel allCheModel = JsonUtil.getInstance().fromJson(msgBody, AllDanmuModel.class);
                    DanmakuEntity juhua = new DanmakuEntity();
                    juhua.setHeadPic(AppConfig.baseUrl + allCheModel.getAvatar());
                    juhua.setMsg(allCheModel.getContents());
                    juhua.setUserId(allCheModel.getUid());
                    juhua.setLevel(allCheModel.getLevel());
                    juhua.setNickName(allCheModel.getNickname());
                    juhua.setType(1);
                    danmuActionManager.enqueue(juhua);
                    if (liveModel != null && liveModel.getAvRoomId() != null) {
                        if (allCheModel.getAgent_id().equals(liveModel.getAvRoomId())
                                || allCheModel.getAgent_id().equals(liveModel.getAvRoomId())) {
                            addCoins(allCheModel.getShell());
                        }
                    }
                    break;
                // Fish-group and geocaching notices share one channel and are told apart by the
                // category passed to enqueue: 1 for fish group, 2 for geocaching.
                case "normal_fishGroup":
                    FishGroupModel fishGroupModelgrab = JsonUtil.getInstance().fromJson(msgBody, FishGroupModel.class);
                    DanmakuEntity juhuaFish = new DanmakuEntity();
                    juhuaFish.setHeadPic(fishGroupModelgrab.getAvatar());
                    juhuaFish.setMsg(fishGroupModelgrab.getContents().getAnnounce());
                    juhuaFish.setUserId(fishGroupModelgrab.getUid());
                    juhuaFish.setLevel(fishGroupModelgrab.getLevel());
                    juhuaFish.setNickName(fishGroupModelgrab.getNickname());
                    juhuaFish.setType(1);
                    // 分类 1
                    fishGroupActionManager.enqueue(juhuaFish, 1);
                    break;
                case "normal_geocaching":
                    FishGroupModel fishGroupModelaoe = JsonUtil.getInstance().fromJson(msgBody, FishGroupModel.class);
                    DanmakuEntity juhuaFishgroup = new DanmakuEntity();
                    juhuaFishgroup.setHeadPic(fishGroupModelaoe.getAvatar());
                    juhuaFishgroup.setMsg(fishGroupModelaoe.getContents().getAnnounce());
                    juhuaFishgroup.setUserId(fishGroupModelaoe.getUid());
                    juhuaFishgroup.setLevel(fishGroupModelaoe.getLevel());
                    juhuaFishgroup.setNickName(fishGroupModelaoe.getNickname());
                    juhuaFishgroup.setType(1);
                    // 分类 2
                    fishGroupActionManager.enqueue(juhuaFishgroup, 2);
                    break;
                case "normal_transfer": //全站传送
                    AlltransferModel alltransferModel = JsonUtil.getInstance().fromJson(msgBody, AlltransferModel.class);
                    if (alltransferModel != null && quanzhanActionManager != null) {
                        quanzhanActionManager.enqueue(alltransferModel);
                    }
                    break;
                // The status flag in the body drives the activity's loading state.
                case "normal_grabsocket":
                    JSONObject isTure = new JSONObject(msgBody);
                    boolean ready = isTure.optBoolean("status");
                    roomActivity.setLoading(ready);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    //刷新个人金币
    private void addCoins(String coinsStr) {
        if (strMyCoins != null && liveModel != null) {
            String strUserName = strMyCoins.getText().toString();
            double rechargeAccumulateOld;
            if (strUserName != null && strUserName.contains("万")) {
                String s = strUserName.substring(0, (strUserName.length() - 1));
                if (s.equals("")) {
                    s = "0.00";
                }
                rechargeAccumulateOld = (Float.valueOf(s) * 10000.0);
            } else {
                if (strUserName.equals("")) {
                    strUserName = "0.00";
                }
                rechargeAccumulateOld = (Float.valueOf(strUserName));
            }
            long rechargeAccumulateNew = (long) (rechargeAccumulateOld + Float.valueOf(coinsStr));
            strMyCoins.setText(Utility.formatNumber(String.valueOf(rechargeAccumulateNew)));
        }
    }


    @Override
    public void onResult(String suid) {
        showPersonalInfo(suid, liveModel.getHost().getUid());
    }

    /*
    * 点击弹幕消息，弹出进入房间提示弹框
    * */

    @Override
    public void onLiveClick(final LiveModel liveModel) {
        CommDialog outDialog = new CommDialog();
        outDialog.showDialog(getActivity(),
                getString(R.string.dialog_title_tips),
                getString(R.string.dialog_boolean_exit), false, R.color.color_ff9600,
                getString(R.string.dialog_btn_confirm),
                getString(R.string.dialog_btn_cancel), new CommDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (liveModel.getRoom_password() != null && liveModel.getRoom_password().equals("1")) {
                            DeblockingFragmentDialog deblockingFragmentDialog = new DeblockingFragmentDialog();
                            deblockingFragmentDialog.setTarget(0, liveModel.getAvRoomId());
                            deblockingFragmentDialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                                @Override
                                public void onDeblocked(int pageIndex, String deblockingCode) {
                                    roomInterface.showLiveInfo("", liveModel, liveModels);
                                }

                                @Override
                                public void onClosed() {
                                    LoadingDialog.dismissLoading();
                                }
                            });
                            deblockingFragmentDialog.show(getFragmentManager(), "dialog");
                        } else {
                            roomInterface.showLiveInfo("", liveModel, liveModels);
                        }
                    }
                });
    }

    @Override
    public void onMessageReceived(TIMMessage msg) {
        if (bottomMenuFragment != null) {
            if (msg.getConversation().getUnreadMessageNum() > 0 && !msg.getConversation().getPeer().isEmpty()) {
                bottomMenuFragment.showUnreadDot();
            } else {
                bottomMenuFragment.hideUnreadDot();
            }
        }
    }

    @Override
    public void onClose() {
        if (liveTime != null) {
            liveTime.stop();
        }
        presenter.endLive(msgCount, liveTime);
    }

    @Override
    public void onLiveSelected(String message, LiveModel liveModel, List<LiveModel> liveModels) {
        if (playTimeTimer != null) {
            playTimeTimer.cancel();
            playTimeTimer = null;
        }
        roomInterface.showLiveInfo(message, liveModel, liveModels);
    }

    @Override
    public void refreshGiftPanel() {
        if (bottomMenuFragment != null) {
            bottomMenuFragment.refreshGiftPanel();
        }
    }

    public void refreshGift() {
        if (giftViewFragment != null) {
            giftViewFragment.restoreGiftView();
        }
    }

    @Override
    public void showUseprop(UsepropConfigModel usepropModel) {
        App.channelCode = usepropModel.barrage;
        App.broadcastProp = usepropModel.broadcast;
        App.userId = usepropModel.transfer;
    }
    /**
     * Looked up by id each time showFishWebView runs.
     */
    private WebViewFishFragment fishWebFragment;
    /**
     * False until the first switchRoom; switchRoom uses it to tell whether there is a previous
     * room to check.
     */
    private boolean roomEntered = false;

    //关注成功
    @Override
    public void showNotice(String uid) {
        if (!followTipShown) {
            followTipShown = true;
            sendSystemMsg(266, getString(R.string.tips_follow_host));
            chatRoomMgr.sendFollowMessage(266, "关注了主播", App.currentUser, liveModel.getHost().getUid());
        }
        btnFollow.setVisibility(View.GONE);
        btnFollow.setEnabled(false);
    }

    /**
     * 捕鱼房间webView显示
     * 开始打鱼
     */
    public void showFishWebView(FishModel fishModel) {
        fishWebFragment = (WebViewFishFragment) getFragmentManager().findFragmentById(
                R.id.webViewfish);
        Map<String, String> startMap = new HashMap<>();
        startMap.put("inx", String.valueOf(fishModel.getInx()));
        startMap.put("uid", App.currentUser.uid);
        startMap.put("suid", fishModel.getAuid());
        startMap.put("auid", fishModel.getAuid());
        startMap.put("headImg", fishModel.getHeadImg());
        startMap.put("nickName", fishModel.getNickName());
        startMap.put("apiurl", AppConfig.baseUrl + "/q101/getseedcoin");
        fishWebFragment.startFishGame(startMap);

    }

    //使用道具后的处理
    @Override
    public void showUsepropMessage(String type, String message, UsepropConfigModel config) {
        if (type.equals("barrage")) {
            DanmakuEntity danmakuEntity = new DanmakuEntity().Danmaku(App.currentUser, message, 0);
            danmuActionManager.enqueue(new DanmakuEntity(danmakuEntity));
            chatRoomMgr.sendCustomMessage(258, JsonUtil.getInstance().toJson(danmakuEntity));
        }
        App.currentUser.coin = config.remainCoins;
        CacheDataManager.getInstance().update("coin", App.currentUser.coin, App.currentUser.uid);
    }

    /**
     * Kept across calls so repeated rank rises reuse one dialog instance.
     */
    private RankGoupFragment rankFragment;
    private RankGoupFragment luckRankFragment;

    @Override
    public void showRank(RankModel rankModel) {
        if (rankModel != null) {
            if (rankModel.getRank() == 0) {
                tvListInfo.setText("未上榜");
            } else {
                tvListInfo.setText(String.format("第%s名", rankModel.getRank() + ""));
            }
            if (!rankInitialized) {
                // 首次加载，仅记录数据，不弹窗
                lastRank = rankModel.getRank();
                lastLuckRank = rankModel.getLuck_rank();
                rankInitialized = true;
            } else {
                // 主播 1-20 名排名变动
                if (rankModel.getRank() > 0 && rankModel.getRank() <= 20 && roomInterface.isAnchor()) {
                    if (lastRank > rankModel.getRank()) {
                        // The payload is built by concatenation, with rank and differ_points both
                        // written as JSON strings.
                        chatRoomMgr.sendRawGroupCustomMessage(275, "{\"rank\": \"" + rankModel.getRank() + "\",\"differ_points\":\"" + rankModel.getDiffer_points()
                                + "\"}");
                        if (rankFragment == null) {
                            rankFragment = new RankGoupFragment();
                        }
                        rankFragment.setRankData(rankModel.getRank(), rankModel.getDiffer_points(), "1");
                        rankFragment.show(fragmentManager, "dialog");
                    }
                }
                //  幸运礼物排名 1-10 提升提示
                if (rankModel.getLuck_rank() > 0 && rankModel.getLuck_rank() <= 10) {
                    if (lastLuckRank > rankModel.getLuck_rank()) {
                        if (luckRankFragment == null) {
                            luckRankFragment = new RankGoupFragment();
                        }
                        luckRankFragment.setRankData(rankModel.getLuck_rank(), rankModel.getDiffer_coins(), "2");
                        luckRankFragment.show(fragmentManager, "dialog");
                    }
                }
                lastRank = rankModel.getRank();
                lastLuckRank = rankModel.getLuck_rank();
            }
        }
    }

    @Override
    public void onHideSpeech(String uid) {
        lastUserId = uid;
    }

    @Override
    public void onWhisper(UinfoModel uInfo, String judge, String sender) {
        bottomMenuFragment.setSomeoneTarget(uInfo, judge, sender);
    }

    @Override
    public void onUnfollow() {
        if (presenter != null && liveModel != null) {
            presenter.followUser(liveModel.getHost().getUid());
        }
    }

    @Override
    public void onFollow() {
        if (btnFollow != null) {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setEnabled(true);
        }
    }

    @Override
    public void onSendMessage(String uid, String nickname) {
        if (giftViewFragment != null) {
            giftViewFragment.showGiftPanel(uid, nickname, "1");
        }
    }

    @Override
    public void onHomePage(UinfoModel uInfo, String judge, String sender) {
        bottomMenuFragment.setWhisperTarget(uInfo, judge, sender);
    }

    // 排行榜数据是否已初始化（首次加载后才启用弹窗逻辑）
    private boolean rankInitialized = false;
    /**
     * Set from the entry info in showEnten and passed to every profile dialog.
     */
    private boolean isMyAgent = false;

    @SuppressLint("SimpleDateFormat")
    private void checkDailyCount() {
        if (App.currentUser == null || App.currentUser.uid == null) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String currentDate = dateFormat.format(new Date());
        String savedDate = SharedPreferencesTool.getString2(App.getInstance(), App.currentUser.uid, "dataTime");
        if (!currentDate.equals(savedDate)) {
            App.lastTime = 0L;
            SharedPreferencesTool.put(App.getInstance(), App.currentUser.uid, "timerCount", App.lastTime);
            SharedPreferencesTool.put(App.getInstance(), App.currentUser.uid, "dataTime", currentDate);
        }
    }

    /**
     * 启动播放计时器（每次进入新直播间时重新启动）
     */
    @SuppressLint("SimpleDateFormat")
    private void startPlayTimer() {
        // Adds one second to App.lastTime on every tick and saves it together with the day. On the
        // first tick of a new day the stored date no longer matches, so the count restarts; it
        // also restarts when the clock reads exactly 00:00:00. At 30, 60, 90, 120, 150 and 180
        // minutes the daily tasks are reloaded; for example, a count of 1799 becomes 1800, which
        // is 30×60. The formatters are created per timer and used only by its thread.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        playTimeTimer = new Timer();
        TimerTask playTask = new TimerTask() {
            @Override
            public void run() {
                String date = dateFormat.format(new Date());
                String time = timeFormat.format(new Date());
                String currDate = SharedPreferencesTool.getString2(getActivity(), App.currentUser.uid, "dataTime");
                if (!date.equals(currDate) || time.equals("00:00:00")) {
                    App.lastTime = 0;
                }
                App.lastTime += 1;
                SharedPreferencesTool.put(getContext(), App.currentUser.uid, "timerCount", App.lastTime);
                SharedPreferencesTool.put(getContext(), App.currentUser.uid, "dataTime", date);

                if (App.lastTime == 30 * 60 || App.lastTime == 60 * 60 || App.lastTime == 90 * 60 ||
                        App.lastTime == 120 * 60 || App.lastTime == 150 * 60 || App.lastTime == 180 * 60) {
                    if (bottomMenuFragment != null) {
                        bottomMenuFragment.loadDailyTasks();
                    }
                }
            }
        };
        playTimeTimer.schedule(playTask, 1000, 1000);
    }

    /**
     * The first rank request goes out after one second, then every 300000 ms; results come back
     * through showRank.
     */
    private void startOnlineTimer() {
        rankTimer = new Timer();
        TimerTask onlineTask = new TimerTask() {
            @Override
            public void run() {
                presenter.loadRankList(liveModel.getHost().getUid());
            }
        };
        rankTimer.schedule(onlineTask, 1000, 5 * 60 * 1000);
    }

    /**
     * The ticks do nothing; only the finish matters. onFinish rejoins the chat room of whatever
     * liveModel is current at that moment.
     */
    private class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            presenter.joinRoom(liveModel.getChatRoomId());
        }
    }

}
