/*
 * Runs one live room screen in which the local user either watches a stream or publishes one, and
 * can join a link-mic session with a second user. onCreate must call initViews, then initData,
 * then initLayout. initData reads the room from the intent and uses avRoomId, initRoomMode and the
 * liveModel pre flag to decide whether to play the room's FLV stream, join an existing group, or
 * prepare a broadcast. Chat, link-mic and HTTP callbacks mostly post codes to uiHandler, and
 * doHandler acts on them on the main thread. A second pusher and player pair, linkPusher and
 * linkPlayer, carries the link-mic session, whose progress is kept in isLinking, isLinkPending,
 * isLinkBusy and linkedUsers. exitRoom is the common exit path: it stops media and link state,
 * leaves the group, notifies the server and finishes.
 */
package com.calrovel.live.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.base.TCFrequeControl;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.adapter.NewMyFragmentPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.fragment.ChatLinkFragment;
import com.calrovel.live.fragment.EndLiveFragment;
import com.calrovel.live.fragment.WatchFragment;
import com.calrovel.live.funaction.ChatLinkListener;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.AllDanmuModel;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.FishGroupModel;
import com.calrovel.live.model.FishModel;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.PushUrlModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.BeautySettingPannel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.LinkMacDialog;
import com.calrovel.live.view.TCHeartLayout;
import com.calrovel.live.view.TCVideoView;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManager;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagerBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagerLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagerfishGroup;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakufishGroup;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观看端页面
 */
public class ChatRoomActivity extends BaseLacalBroadActivity
        implements TCChatRoomMgr.C2CListener, TCChatRoomMgr.TCChatRoomListener, TCLinkMicMgr.TCLinkMicListener,
        TCLoginMgr.TCLoginCallback, WatchFragment.PushListener, ChatLinkListener, BeautySettingPannel.IOnBeautyParamsChangeListener,
        ITXLivePlayListener, ITXLivePushListener {

    /**
     * Both permissions are requested together by checkPermissions when either one is missing; the
     * main pusher and the link pusher both need camera and microphone access.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Created on the first like that this user makes, not when a like arrives from another user;
     * its check() result decides whether onLikeClicked broadcasts a like action message.
     */
    private TCFrequeControl frequencyControl;

    /**
     * The four managers below each queue entries for one danmaku view, and initData links every
     * manager and its view to each other.
     */
    private DanmakuActionManager danmuManager;
    private DanmakuActionManagerBigGift bigGiftManager;
    private DanmakuActionManagerLuckGift luckGiftManager;
    private DanmakuActionManagerfishGroup fishGroupManager;

    /**
     * Read from the intent extra chatInitRoom, defaulting to 1. Its value is tested as 0, as
     * exactly 1, and as greater than 0 in initData, doHandler, onLiveStarted and case 273 of
     * onReceiveMessage.
     */
    private int initRoomMode;

    /**
     * Comes from the intent and is replaced by onLiveStarted and onLinkRequest. clearChatRoom sets
     * it to null, while many callbacks read it without a null check, so they assume a room is
     * still loaded.
     */
    private LiveModel liveModel;
    /**
     * The intent's room id; when it is null, onReceiveMessage skips its room filter.
     */
    private String avRoomId;
    TCHeartLayout heartLayout;

    /**
     * Created only in initPusher when isAnchor is true. It publishes the camera during a link
     * session to the push URL delivered by message 285.
     */
    private TXLivePusher linkPusher; // 连麦推流

    /**
     * The other link-mic party's stream address, written by the bindMaster and bindSubscriber
     * responses and read by startLinkPlayback and the link-joined notification in onPushEvent.
     */
    private String playUrl;
    /**
     * Holds the reason string from an accepted link-mic response; message 285 puts it into the mix
     * query that is appended to the push URL.
     */
    private String linkSessionId;
    private boolean isPushing;
    /**
     * Set by onPushUrl just before the main pusher starts publishing to it.
     */
    private String pushUrl;

    private BeautySettingPannel beautyPanel;

    /**
     * The main pusher, used for the local user's own broadcast; the beauty and camera callbacks
     * act on it only, not on linkPusher.
     */
    public TXLivePusher pusher;
    public TCChatRoomMgr chatRoomMgr;
    public TCLinkMicMgr linkMicMgr;
    public UserInfoDBModel userInfo;

    /**
     * Private and never reassigned, so initData always sets isAnchor to true unless a subclass
     * later changes the protected field.
     */
    private int liveType = 0;

    DanmakuChannel danmuChannel;
    DanmakuBigGift bigGiftDanmu;
    DanmakuLuckGift luckGiftDanmu;
    DanmakufishGroup fishGroupDanmu;
    ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private NewMyFragmentPagerAdapter pagerAdapter;
    ImageView faceImage;
    ImageView closeButton;
    ImageView lockButton;
    RelativeLayout rootLayout;

    private CommDialog commDialog;
    RelativeLayout bodyLayout;
    private EndLiveFragment endLiveFragment;
    private WatchFragment watchFragment;
    public ChatLinkFragment linkFragment;

    TCVideoView playerView;

    TCVideoView smallVideoView;

    protected boolean isAnchor;

    LinearLayout beautyLayout;

    /**
     * Becomes true only in the initData branch where avRoomId is present and initRoomMode is above
     * 0, which is also the branch that registers the push listener. confirmExit, onBack, exitRoom,
     * onGroupDeleted and the hang-up button all branch on it.
     */
    private boolean isWatchMode = false;

    private TXLivePlayer livePlayer;

    /**
     * playConfig is shared by every startPlayback call, and its cache bounds are set again each
     * time before it is applied.
     */
    private TXLivePlayConfig playConfig = new TXLivePlayConfig();
    protected TXLivePushConfig pushConfig = new TXLivePushConfig();

    View hideBeautyView;

    private int pendingState = 0;

    /**
     * Toggled by onSwitchCamera and onCameraSwitch and copied into pushConfig, so the next
     * startPush opens the chosen camera.
     */
    private boolean isFrontCamera = true;
    private boolean isPaused = false;

    /**
     * Decoded again by both initPusher and startPush and set as the pause image; onDestroy
     * recycles it and sets it to null.
     */
    private Bitmap pauseBitmap;
    /**
     * The four beauty values start at these defaults. applyBeautyConfig overwrites them from
     * stored settings and falls back to the same numbers whenever a stored value is -1.
     */
    private int beautyLevel = 5;
    private int whiteLevel = 3;
    private int ruddyLevel = 2;
    private int beautyStyle = 0;

    private boolean isPlaying = false;
    private boolean isPushStarted = false;

    /**
     * 连麦相关的变量
     */
    ImageView closeLinkMacButton;
    private boolean isLinkRequested = false;
    /**
     * Maps a link-mic user id to that user's stream URL. onAccept adds the key with an empty
     * value, onReceiveMemberPushUrl fills in the URL, and onAccept refuses new partners once the
     * map holds one entry.
     */
    private Map<String, String> linkedUsers = new HashMap<>();
    /**
     * Users prohibited through the dialog; for as long as this activity lives, their later
     * requests are refused in onReceiveLinkMicRequest without showing a dialog.
     */
    private ArrayList<String> rejectedUsers = new ArrayList<>();
    /**
     * True from an accepted response, or a received member URL, until stopLinkMic, resetLinkState,
     * a member exit or a pull failure clears it. Lifecycle methods, hang-up buttons and push
     * events branch on it.
     */
    private boolean isLinking = false;
    /**
     * Every call that would start link playback also requires this flag to be false; onResume,
     * stopLinkMic and a refused response reset it to false.
     */
    protected boolean isLinkPending = false;
    /* 当前连麦人的userID */
    private String linkUserId = "";
    /**
     * Plays the other party's stream into smallVideoView. It exists only when initPusher ran with
     * isAnchor true, and its listener is the inner TXLivePlayListener.
     */
    private TXLivePlayer linkPlayer;

    /**
     * Tracks which pager page the lock button last chose: true after it moved to page 0, false
     * after page 1.
     */
    private boolean isLocked = false;
    private boolean isFirstLike = true; // 是否第一次点亮爱心
    /**
     * Filled from each successful manager-list response in doHandler case 261 and never cleared,
     * so repeated responses append duplicates.
     */
    private ArrayList<MangerModel> managers = new ArrayList<>();


    /**
     * Keeps onPlayEvent from stacking a second network dialog while one is showing; both dialog
     * buttons clear it again.
     */
    private boolean isNetworkDialogShown = false;
    /**
     * Set by onLiveStarted and cleared by exit, end and close paths; while it is true, the close
     * button and the back key ask before ending a broadcast.
     */
    private boolean isLiveReady = false;
    private int interactionCount = 0; // 互动次数
    /**
     * Grows by one for every join message (cmd 261) and is never decremented here, so a user who
     * joins twice counts twice; showEndLive passes it to the end screen.
     */
    public long watchCount = 0; // 观看人数
    /**
     * Counts failed group joins reported as message 7; only the second failure shows the ended
     * dialog.
     */
    private int endCount = 0;
    /**
     * Sent to the leave-room request in exitRoom, leaveRoom and the account-ban path. initData and
     * onLiveStarted set it to 0 or 1.
     */
    private int roomRole = 0;
    /**
     * Counts consecutive play disconnects. A PLAY_EVT_PLAY_BEGIN resets it, and so does showing
     * the network dialog.
     */
    private int disconnectCount = 0;
    private boolean isFirstFrame = true;
    /**
     * Set while the host accepts a request so that a second request arriving meanwhile is refused
     * with the busy reason; every link reset path clears it.
     */
    private boolean isLinkBusy = false;
    /**
     * Recomputed for each incoming request: true when the requester is in rejectedUsers.
     */
    private boolean isRejected = false;

    /**
     * Answers the link-mic request dialog. Every branch replies to linkUserId, the most recent
     * requester, rather than to the userId argument.
     */
    private LinkMacDialog.setListener linkMacListener = new LinkMacDialog.setListener() {
        @Override
        public void onAccept(String userId) {
            // With a limit of one partner, a second acceptance while one user is already linked
            // (size 1) is turned into a refusal with the over-limit reason.
            if (linkedUsers.size() >= 1) {
                linkMicMgr.sendLinkMicResponse(
                        linkUserId,
                        2,
                        buildReasonJson(2, "主播端连麦人数超过最大限制"), 1);
            } else if (isLinkBusy) {
                linkMicMgr.sendLinkMicResponse(
                        linkUserId,
                        2,
                        buildReasonJson(2, "请稍后，主播正在处理其它人的连麦请求"), 1);
            } else {
                // The map was empty on entry, so after the put its size is always 1. isLinkBusy is
                // therefore cleared again before this method returns, and the video quality switch
                // always runs.
                isLinkBusy = true;
                // Action 1 accepts the request. Unlike the refusals, the third argument here is
                // the current user's uid instead of a reason JSON.
                linkMicMgr.sendLinkMicResponse(linkUserId, 1, App.currentUser.uid, 1);
                linkedUsers.put(linkUserId, "");
                // 更新摄像头参数
                if (linkedUsers.size() == 1) {
                    isLinkBusy = false;
                    pusher.setVideoQuality(4, true, true);
                }
            }
        }

        @Override
        public void onRefuse(String userId) {
            // Refuses just this request; the user may ask again later because nothing is recorded.
            linkMicMgr.sendLinkMicResponse(
                    linkUserId,
                    2,
                    buildReasonJson(2, "主播拒绝了您的连麦请求!"), 1);
            resetLinkState();
        }

        @Override
        public void onProhibit(String userId) {
            // The user is recorded before the reply is sent, so every later request from the same
            // id is refused automatically in onReceiveLinkMicRequest.
            rejectedUsers.add(linkUserId);
            linkMicMgr.sendLinkMicResponse(
                    linkUserId,
                    2,
                    buildReasonJson(2, "主播拒绝了您的连麦请求!"), 1);
            resetLinkState();
        }
    };

    /**
     * Receives the group member list that doHandler case 261 requests after a manager list loads.
     */
    private TIMValueCallBack<List<TIMGroupMemberInfo>> memberCallback = new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
        @Override
        public void onSuccess(List<TIMGroupMemberInfo> nameCards) {
            handleMembers(nameCards);
        }

        private void handleMembers(List<TIMGroupMemberInfo> list) {
            for (MangerModel manger : managers) {
                for (TIMGroupMemberInfo memberInfo : list) {
                    if (memberInfo.getUser().equals(manger.getUid())) {

                    }
                }
            }
        }

        @Override
        public void onError(int i, String s) {

        }
    };

    /**
     * Order matters: setContentView must come before initViews looks up views, initViews must
     * create the pusher and views before initData wires them, and initLayout adjusts the root
     * afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the content is laid out under a transparent status bar, which is why
        // initLayout later adds a top margin of the status bar height. Older versions go
        // fullscreen instead.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 让view不根据系统窗口来调整自己的布局
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 取消电池条
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The screen is turned on and kept on for as long as this window is showing, so a stream
        // is not interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play);
        // Set to false for the life of this room; the last steps of onDestroy set it back to true.
        App.isEnabled = false;
        initViews();
        isFirstLike = true;
        initData();
        initLayout();
    }

    /**
     * Looks up every view that initData and the callbacks use. It creates the main pusher only if
     * none exists and applies the default beauty values to pushConfig before any stored values are
     * loaded.
     */
    private void initViews() {
        if (pusher == null) {
            pusher = new TXLivePusher(this);
        }
        beautyPanel = (BeautySettingPannel) findViewById(R.id.layoutFaceBeauty);
        pushConfig.setBeautyFilter(beautyLevel, whiteLevel, ruddyLevel);
        pusher.setConfig(pushConfig);

        playerView = (TCVideoView) findViewById(R.id.video_view);
        playerView.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        smallVideoView = (TCVideoView) findViewById(R.id.small_video_view);
        heartLayout = (TCHeartLayout) findViewById(R.id.heart_layout);
        danmuChannel = (DanmakuChannel) findViewById(R.id.danmu);
        bigGiftDanmu = (DanmakuBigGift) findViewById(R.id.danmu_big_gift);
        luckGiftDanmu = (DanmakuLuckGift) findViewById(R.id.danmu_luck_gift);
        fishGroupDanmu = (DanmakufishGroup) findViewById(R.id.danmu_fishGroup);
        viewPager = (ViewPager) findViewById(R.id.mAbSlidingTabView);
        faceImage = (ImageView) findViewById(R.id.imageFace);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        closeLinkMacButton = (ImageView) findViewById(R.id.btnCloseLinkMac);
        lockButton = (ImageView) findViewById(R.id.btnLock);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_play_root);
        bodyLayout = (RelativeLayout) findViewById(R.id.body);
        beautyLayout = (LinearLayout) findViewById(R.id.ll_beauty_layout);
        hideBeautyView = findViewById(R.id.hide_beauty_view);
    }

    /**
     * Builds the pager, the danmaku queues and the chat and link-mic managers, then picks how to
     * enter the room from the intent extras. The three room branches below are not exclusive: the
     * last matching one decides roomRole.
     */
    private void initData() {
        userInfo = CacheDataManager.getInstance().loadUser();
        isAnchor = (liveType == 0);
        commDialog = new CommDialog();
        fragments = new ArrayList<>();
        if (getIntent().getExtras() != null) {
            // Missing extras leave liveModel and avRoomId null and initRoomMode at 0, so none of
            // the room branches below runs.
            liveModel = (LiveModel) getIntent().getSerializableExtra("chatRoomMsg");
            avRoomId = getIntent().getStringExtra("chatAvRoomId");
            initRoomMode = getIntent().getIntExtra("chatInitRoom", 1);
        }

        watchFragment = new WatchFragment();
        linkFragment = new ChatLinkFragment();

        // At first the pager holds only watchFragment. linkFragment is added later, by message 6
        // or by onLiveStarted, so until then there is a single page.
        fragments.add(watchFragment);

        pagerAdapter = new NewMyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // The lock icon follows the page: page 0 shows the lock drawable and every other page
        // shows the unlock drawable.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (lockButton != null) {
                    if (i == 0) {
                        lockButton.setImageDrawable(ContextCompat.getDrawable(ChatRoomActivity.this,
                                R.drawable.btn_click_lock));
                    } else {
                        lockButton.setImageDrawable(ContextCompat.getDrawable(ChatRoomActivity.this,
                                R.drawable.btn_click_nulock));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pagerAdapter.notifyDataSetChanged();

        // Each danmaku view gets its manager, and each manager registers the view as a channel, so
        // queued entries can be drawn on it and onDestroy can clear it.
        danmuManager = new DanmakuActionManager();
        danmuChannel.setDanAction(danmuManager);
        danmuManager.addChannel(danmuChannel);

        bigGiftManager = new DanmakuActionManagerBigGift();
        bigGiftDanmu.setDanAction(bigGiftManager);
        bigGiftManager.addChannel(bigGiftDanmu);

        luckGiftManager = new DanmakuActionManagerLuckGift();
        luckGiftDanmu.setDanAction(luckGiftManager);
        luckGiftManager.addChannel(luckGiftDanmu);

        fishGroupManager = new DanmakuActionManagerfishGroup();
        fishGroupDanmu.setDanAction(fishGroupManager);
        fishGroupManager.addChannel(fishGroupDanmu);

        // All four views use this activity's onClick, which tells them apart by id.
        closeButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        closeLinkMacButton.setOnClickListener(this);
        hideBeautyView.setOnClickListener(this);

        beautyPanel.setBeautyParamsChangeListener(this);

        // When no uid is cached, nothing else is set up and chatRoomMgr and linkMicMgr stay null,
        // so later code that uses them must check for null.
        if (userInfo.uid == null) {
            ToastUtils.show(getApplicationContext(), "请稍后重试!");
        } else {
            chatRoomMgr = new TCChatRoomMgr();
            linkMicMgr = TCLinkMicMgr.getInstance();
            // The same listeners are set again by doHandler case 222 after onLinkRequest changes
            // rooms.
            chatRoomMgr.setChatRoomListener((TCChatRoomMgr.TCChatRoomListener) this);
            chatRoomMgr.setC2CListener((TCChatRoomMgr.C2CListener) this);
            linkMicMgr.setLinkMicListener(this);

            // Must run before the room branches because the link pusher and link player it builds
            // are used once a link-mic session starts.
            initPusher();

            // Example: an intent with chatRoomMsg and the default chatInitRoom of 1 takes this
            // branch. It sets roomRole to 1, loads the cover into faceImage, and enters the
            // model's AV room.
            if (liveModel != null && initRoomMode > 0) {
                roomRole = 1;
                isWatchMode = false;
                Glide.with(faceImage.getContext()).load(liveModel.getCover()).priority(Priority.HIGH).override(200, 200).thumbnail(0.1f)
                        .into(faceImage);
                // Playback starts right away only when pre is exactly "0", which also sets
                // roomRole to 0. Any other value leaves the cover showing.
                if (liveModel.getPre() != null && liveModel.getPre().equals("0")) {
                    roomRole = 0;
                    playLiveStream();
                }
                joinAvRoom();
            }

            // Joining the group directly produces onJoinRoomResult, which posts message 6 on
            // success or 7 on failure.
            if (avRoomId != null && initRoomMode == 0) {
                roomRole = 1;
                chatRoomMgr.joinGroup(avRoomId, App.currentUser.uid);
            }

            // The broadcast path: isWatchMode becomes true and watchFragment reports push events
            // back through onPushUrl, onLiveStarted and the other PushListener methods.
            if (avRoomId != null && initRoomMode > 0) {
                roomRole = 0;
                isWatchMode = true;
                if (watchFragment != null) {
                    watchFragment.setPushListener(this);
                }
                joinChatRoom(avRoomId);
            }
        }
    }

    /**
     * Asks for both permissions again if at least one is missing; the result comes back to
     * onRequestPermissionsResult with request code 1.
     */
    private void checkPermissions() {
        ArrayList deniedPermissions = new ArrayList();
        for (String permission : requiredPermissions) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }
    }

    /**
     * Denied permissions are only logged. A missing camera or microphone shows up later as
     * PUSH_ERR_OPEN_CAMERA_FAIL or PUSH_ERR_OPEN_MIC_FAIL in onPushEvent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    // The loop uses permissions.length as its bound and indexes grantResults with
                    // the same index, matching the two arrays position by position.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (Manifest.permission.CAMERA.equals(permissions[i])) {//相机权限
                                DebugLogs.debug("----------->照相机权限");
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {//麦克风权限
                                DebugLogs.debug("----------->麦克风权限");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the link-mic pusher and player only when isAnchor is true. Only
     * ArrayIndexOutOfBoundsException is caught, so any other error from the SDK calls escapes to
     * onCreate.
     */
    private void initPusher() {
        checkPermissions();
        try {
            if (isAnchor) {
                linkPusher = new TXLivePusher(this);
                TXLivePushConfig config = new TXLivePushConfig();
                // 添加推流暂停的图片
                smallVideoView.disableLog(true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_go_out, options);
                config.setPauseImg(pauseBitmap);
                config.setPauseFlag(3);

                // The link pusher uses echo cancellation, 48 kHz audio, and a bitrate that the SDK
                // adjusts automatically between 100 and 300.
                config.enableAEC(true);
                config.setHardwareAcceleration(1);
                config.setAudioSampleRate(48000);
                config.setVideoResolution(6);
                config.setMinVideoBitrate(100);
                config.setMaxVideoBitrate(300);
                config.setAutoAdjustBitrate(true);
                // Stored beauty settings are applied to the new link pusher before setConfig
                // installs the link configuration.
                applyBeautyConfig(linkPusher);
                linkPusher.setPushListener(this);
                linkPusher.setConfig(config);
                linkPusher.setMicVolume(2f);
                linkPlayer = new TXLivePlayer(this);
                TXLivePlayConfig config1 = new TXLivePlayConfig();
                // The link player's cache adapts between 1 and 5 seconds, the same bounds that
                // startPlayback uses for the main player.
                config1.setAutoAdjustCacheTime(true);
                config1.setMinAutoAdjustCacheTime(1);
                config1.setMaxAutoAdjustCacheTime(5);
                config1.enableAEC(true);
                linkPlayer.setConfig(config1);

                // Uses a separate listener, not this activity, so that end and disconnect events
                // from the other party's stream end the link instead of reaching the main
                // onPlayEvent.
                linkPlayer.setPlayListener(new TXLivePlayListener());
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            DebugLogs.debug("--->ArrayIndexOutOfBoundsException-");
        }
    }

    /**
     * Enters the AV room of the current liveModel, so liveModel must not be null when isAnchor is
     * true.
     */
    public void joinAvRoom() {
        if (isAnchor) {
            chatRoomMgr.enterRoom(liveModel.getAvRoomId());
        }
    }

    public void joinChatRoom(final String roomId) {
        if (userInfo == null || userInfo.uid == null) {
            exitRoom();
        }
        if (isAnchor) {
            // The join runs on a new thread after a 200 ms pause. It happens only if a uid is
            // still present then, and an interrupt skips it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        if (App.currentUser != null && App.currentUser.uid != null) {
                            chatRoomMgr.joinGroup(roomId, App.currentUser.uid);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Offsets the root layout by App.statusBarHeight on API 21 and later. It replaces the root's
     * layout parameters with new WRAP_CONTENT ones that carry only this margin.
     */
    private void initLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, App.statusBarHeight, 0, 0);
            rootLayout.setLayoutParams(lp);
        }

    }

    /**
     * Main-thread handler for codes posted by chat, link-mic and HTTP callbacks; the base class
     * handles each message first.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // msg.obj is the room id from onJoinRoomResult. When it equals the current uid and
            // initRoomMode is exactly 1, the start panel is shown; otherwise the viewer page is
            // added and the manager list is fetched.
            case 6: //创建成功
                if (msg.obj.equals(App.currentUser.uid) && initRoomMode == 1) {
                    if (watchFragment != null) {
                        watchFragment.showStartPanel(avRoomId);
                        closeButton.setVisibility(View.GONE);
                    }
                } else {
                    if (linkFragment != null) {
                        // The contains check keeps a repeated message 6 from adding linkFragment
                        // to the pager twice; the page switch happens only once a second page
                        // exists.
                        if (!fragments.contains(linkFragment)) {
                            fragments.add(linkFragment);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        if (fragments.size() > 1) {
                            viewPager.setCurrentItem(1);
                        }
                        linkFragment.enterLiveRoom(liveModel, isWatchMode, interactionCount);
                        linkFragment.setCallbacks(uiHandler, this);
                    }
                    requestManagerList();
                }
                break;
            case 7:
                // The dialog appears only when the count reaches exactly 2. With failures 1, 2 and
                // 3, only the second shows it, and later failures stay silent.
                endCount = endCount + 1;
                if (endCount == 2) {
                    new CommDialog().show(this, "提示", "当前直播已结束!", true, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            exitRoom();
                        }
                    });
                }
                break;
            // Posted by onCreateRoomResult on success. With initRoomMode 0 this starts playback
            // (when pre is "0"), enters the AV room and marks the live as started; otherwise it
            // shows the start panel.
            case 11:
                if (avRoomId != null && initRoomMode == 0) {
                    if (liveModel.getPre().equals("0")) {
                        playLiveStream();
                    }
                    joinAvRoom();
                    onLiveStarted(liveModel);
                } else {
                    if (watchFragment != null) {
                        watchFragment.showStartPanel(avRoomId);
                        closeButton.setVisibility(View.GONE);
                    }
                }
                break;
            // Posted one second after onLinkRequest so that the listeners are set again after the
            // room switch has released the old room.
            case 222:    //切换房间后重新设置监听
                chatRoomMgr.setChatRoomListener((TCChatRoomMgr.TCChatRoomListener) this);
                chatRoomMgr.setC2CListener((TCChatRoomMgr.C2CListener) this);
                linkMicMgr.setLinkMicListener(this);
                break;
            // Sent 500 ms after PLAY_EVT_PLAY_BEGIN so that the cover image hides only after the
            // first frames have had time to appear.
            case 259:   //开始播放
                if (faceImage != null) {
                    faceImage.setVisibility(View.GONE);
                }
                break;
            case 261: { //管理员列表
                // Parses the manager-list JSON delivered by requestManagerList. Nothing changes if
                // parsing yields null or the code is not a success code.
                CommonListResult<MangerModel> result = (CommonListResult<MangerModel>) JsonUtil.getInstance().fromJson(
                        msg.obj.toString(),
                        new TypeToken<CommonListResult<MangerModel>>() {
                        }.getType()
                );
                if (result != null) {
                    if (HttpFunction.isSuccessCode(result.code)) {
                        managers.addAll(result.data);
                        // Requests the member list of liveModel's AV room, so liveModel must be
                        // set; memberCallback receives the result.
                        TIMGroupManager.getInstance()
                                .getGroupMembers(
                                        liveModel.getAvRoomId(),
                                        memberCallback
                                );
                    }
                }
                break;
            }
            case 271: //点亮爱心，只有第一次需要显示
                // Only the first local like sends the system line and action 265. Every like,
                // including the first, still goes through onLikeClicked(false) for counting and
                // rate-limited broadcasting.
                if (isFirstLike) {
                    isFirstLike = false;
                    linkFragment.addSystemMessage(265, "点亮了爱心");
                    chatRoomMgr.sendActionMessage(265, "点亮了爱心", userInfo);
                }
                onLikeClicked(false);
                break;
            case 285: // 收到连麦推流地址
                // This local variable hides the pushUrl field, which is left unchanged. Example:
                // with linkSessionId "s1", the text appended is
                // "&mix=layer:s;t_id:1;session_id:s1", and its leading & assumes the URL already
                // has a query.
                String pushUrl = msg.obj.toString();
                StringBuilder mixUrl = new StringBuilder(pushUrl);
                mixUrl.append(String.format("&mix=layer:s;t_id:1;session_id:%s", linkSessionId));
                // The main playback is stopped and its last frame cleared first, because
                // startPushUrl shows the link pusher's camera preview in the same playerView.
                stopPlayback(true);
                startPushUrl(mixUrl.toString());
                // 拉流地址
                HttpAction.getInstance().bindMaster(AppConfig.rtmpAccUrl, liveModel.getHost().getUid(),
                        App.currentUser.uid,
                        App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        final CommonParseModel model = (CommonParseModel) JsonUtil.getInstance().fromJson(result,
                                new TypeToken<CommonParseModel<PushUrlModel>>() {
                                }.getType());
                        if (model != null && HttpAction.isSuccessCode(model.code)) {
                            playUrl = ((PushUrlModel) model.data).playUrl;
                            if (isLinking && !isLinkPending) {
                                startLinkPlayback();
                            }
                        }
                    }
                });
                // Shows the hang-up button only while isLinking is true.
                showLinkMacButton();
                break;
            case 286: // 拉取连麦推流地址失败
                // A failed push-URL request drops the link state and hides the hang-up button, but
                // leaves the main playback that message 285 would have stopped.
                isLinking = false;
                DebugLogs.debug("拉取连麦推流地址失败");
                hideLinkMacButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Without isWatchMode, this ends the user's own link and goes back to the room stream.
            // With it, the local user removes the partner and resets the link state.
            case R.id.btnCloseLinkMac:
                if (!isWatchMode) {
                    stopLinkMic();
                    playLiveStream();
                } else {
                    linkMicMgr.kickOutLinkMic(linkUserId, 1);
                    resetLinkState();
                }

                break;
            case R.id.btnLock:
                // While a link is active the lock button works as a hang-up; otherwise it moves
                // between page 0 and page 1 and records which one was chosen.
                if (isLinking) {
                    stopLinkMic();
                    playLiveStream();
                } else {
                    if (!isLocked) {
                        viewPager.setCurrentItem(0);
                        isLocked = true;
                    } else {
                        viewPager.setCurrentItem(1);
                        isLocked = false;
                    }
                }
                break;
            case R.id.btnClose:
                confirmExit();
                break;
            // Closes the beauty panel and its overlay when the user taps outside it.
            case R.id.hide_beauty_view:
                beautyPanel.setVisibility(View.GONE);
                hideBeautyView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * During a ready broadcast the user must confirm. Confirming does not exit directly; it asks
     * linkFragment to end the live with the interaction and viewer counts. All other cases exit at
     * once.
     */
    private void confirmExit() {
        if (isWatchMode && isLiveReady) {
            new CommDialog()
                    .show(
                            this,
                            "退出直播",
                            "您的观众正在赶来的路上，请问您要结束直播吗？",
                            false,
                            R.color.font_b,
                            "确认",
                            "取消",
                            new CommDialog.Callback() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    isLiveReady = false;
                                    if (linkFragment != null) {
                                        linkFragment.requestEndLive(interactionCount, watchCount);
                                    }
                                }
                            }
                    );
        } else {
            exitRoom();
        }
    }

    /**
     * Every result is forwarded to both fragments whatever the request code, so each fragment must
     * ignore codes it did not ask for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (watchFragment != null) {
            watchFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (linkFragment != null) {
            linkFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * isSelf true means the like came from another user's message (263 or 265), so only a heart is
     * drawn. False means a local like, which is counted in interactionCount and broadcast as 263
     * when the frequency control allows it.
     */
    protected void onLikeClicked(boolean isSelf) {
        if (heartLayout != null) {
            heartLayout.addHeart();
        }
        if (!isSelf) {
            interactionCount++;
        }
        if (!isSelf) {
            if (frequencyControl == null) {
                frequencyControl = new TCFrequeControl();
                frequencyControl.init(2, 1);
            }
            if (frequencyControl.check()) {
                chatRoomMgr.sendActionMessage(263, "", userInfo);
            }
        }
    }


    /**
     * Keeps the last URL that contains ".flv" after its first character. Example: for ["a.m3u8",
     * "b.flv", "c.flv"] it plays "c.flv". If none matches, playUrl stays null and startPlayback
     * does nothing.
     */
    protected void playLiveStream() {
        String playUrl = null;
        DebugLogs.debug("------<执行了播放");
        for (String url : liveModel.getSteamurl()) {
            // 取最后一个flv的流地址
            if (url.indexOf(".flv") > 0) {
                playUrl = url;
            }
        }
        startPlayback(playUrl);
    }

    private void startPlayback(String playUrl) {
        // A null or empty URL is ignored with no message, which leaves the screen on whatever it
        // showed before.
        if (playUrl != null && !TextUtils.isEmpty(playUrl)) {
            if (livePlayer == null) {
                livePlayer = new TXLivePlayer(this);
            }
            // The player is reused across calls, and its view, rotation, listener and cache
            // settings are applied again each time, so a listener removed by stopPlayback is
            // restored here.
            livePlayer.setPlayerView(playerView);
            livePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
            livePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            livePlayer.setPlayListener(this);
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.setMinAutoAdjustCacheTime(1);
            playConfig.setMaxAutoAdjustCacheTime(5);
            livePlayer.setConfig(playConfig);
            int result = livePlayer.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            // Any non-zero start result stops the player and leaves the room.
            if (result != 0) {
                Intent rstData = new Intent();
                if (-1 == result) {
                    rstData.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
                } else {
                    rstData.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
                }
                playerView.onPause();
                stopPlayback(true);
                exitRoom();
            }
        }
    }

    /**
     * 开始推流
     */
    @SuppressWarnings("deprecation")
    protected void startPush(String url) {
        // Starts the local broadcast on the main pusher: it sets the listener, pause image and
        // stored beauty settings, then restarts the camera preview on playerView and publishes to
        // url.
        if (pusher == null) {
            pusher = new TXLivePusher(this);
        }
        pusher.setPushListener(this);
        pushConfig.enableScreenCaptureAutoRotate(false);
        // 添加推流暂停的图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_go_out, options);
        pushConfig.setPauseImg(pauseBitmap);
        pushConfig.setPauseFlag(3);
        applyBeautyConfig(pusher);
        pusher.setConfig(pushConfig);
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
            playerView.clearLog();
        }
        pusher.setVideoQuality(2, false, false);
        // A preview that is already running, such as one from onPreviewReady, is stopped and then
        // restarted on playerView before publishing begins.
        pusher.stopCameraPreview(false);
        pusher.startCameraPreview(playerView);
        pusher.startPusher(url);
    }

    /**
     * 设置美颜、美白和红润
     */
    private void applyBeautyConfig(TXLivePusher pusher) {
        // Each value is read from the "beauty" settings. A stored -1 is replaced by the default:
        // beauty 5, whiteness 3, ruddy 2, style 0.
        beautyLevel = SharedPreferencesTool.getInt2(this, "beauty", "mBeautyLevel");
        beautyLevel = (beautyLevel == -1 ? 5 : SharedPreferencesTool.getInt2(this, "beauty", "mBeautyLevel"));

        whiteLevel = SharedPreferencesTool.getInt2(this, "beauty", "mWhiteLevel");
        whiteLevel = (whiteLevel == -1 ? 3 : SharedPreferencesTool.getInt2(this, "beauty", "mWhiteLevel"));

        ruddyLevel = SharedPreferencesTool.getInt2(this, "beauty", "mRuddyLevel");
        ruddyLevel = (ruddyLevel == -1 ? 2 : SharedPreferencesTool.getInt2(this, "beauty", "mRuddyLevel"));

        beautyStyle = SharedPreferencesTool.getInt2(this, "beauty", "mBeautyStyle");
        beautyStyle = (beautyStyle == -1 ? 0 : SharedPreferencesTool.getInt2(this, "beauty", "mBeautyStyle"));

        if (pusher != null) {
            pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteLevel, ruddyLevel);
        }
        // 设置美型
        if (pusher != null) {
            pusher.setEyeScaleLevel(SharedPreferencesTool.getInt2(this, "beauty", "mBigEyeLevel"));
        }
        if (pusher != null) {
            pusher.setFaceSlimLevel(SharedPreferencesTool.getInt2(this, "beauty", "mFaceSlimLevel"));
        }
        if (pusher != null) {
            pusher.setFaceVLevel(SharedPreferencesTool.getInt2(this, "beauty", "mFaceVLevel"));
        }
        if (pusher != null) {
            pusher.setFaceShortLevel(SharedPreferencesTool.getInt2(this, "beauty", "mFaceShortLevel"));
        }
        if (pusher != null) {
            pusher.setChinLevel(SharedPreferencesTool.getInt2(this, "beauty", "mChinSlimLevel"));
        }
        if (pusher != null) {
            pusher.setNoseSlimLevel(SharedPreferencesTool.getInt2(this, "beauty", "mNoseScaleLevel"));
        }
        if (pusher != null) {
            pusher.setExposureCompensation(SharedPreferencesTool.getFloat2(this, "beauty", "mExposure"));
        }
        if (pusher != null) {
            // A stored filter id outside 1 to 8 produces a null bitmap.
            pusher.setFilter(getFilterBitmap(SharedPreferencesTool.getInt2(this, "beauty", "mFilterBmp")));
        }
        if (pusher != null) {
            // The stored mix level is on a 0 to 10 scale: a stored 7 becomes 0.7f.
            pusher.setSpecialRatio(SharedPreferencesTool.getInt2(this, "beauty", "mFilterMixLevel") / 10.0f);
        }
    }

    /**
     * Maps filter ids 1 to 8 to their drawables; any other id, including 0, returns null.
     */
    private Bitmap getFilterBitmap(int id) {
        Bitmap bmp = null;
        switch (id) {
            case 1:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_langman);
                break;
            case 2:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_qingxin);
                break;
            case 3:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_weimei);
                break;
            case 4:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_fennen);
                break;
            case 5:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_huaijiu);
                break;
            case 6:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_landiao);
                break;
            case 7:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_qingliang);
                break;
            case 8:
                bmp = decodeFilterBitmap(getResources(), R.drawable.filter_rixi);
                break;
            default:
                break;
        }
        return bmp;
    }

    /**
     * openRawResource fills value.density with the drawable's own density. Using that density as
     * the target means decodeResource does no density scaling, so the bitmap keeps the file's
     * pixel size.
     */
    private Bitmap decodeFilterBitmap(Resources r, int id) {
        Bitmap bmp = null;
        TypedValue value = new TypedValue();
        r.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        bmp = BitmapFactory.decodeResource(r, id, opts);
        return bmp;
    }

    /**
     * 停止推流
     */
    protected void stopPush() {
        // The listener is detached before stopPusher, so onPushEvent receives nothing more from
        // this pusher until startPush sets it again.
        if (pusher != null) {
            pusher.stopCameraPreview(false);
            pusher.stopScreenCapture();
            pusher.setPushListener(null);
            pusher.stopPusher();
        }
    }

    /**
     * The listener is removed first, so onPlayEvent hears nothing from this player until
     * startPlayback sets it again. A true argument clears the last frame from the view.
     */
    private void stopPlayback(boolean bClearLastFrame) {
        if (livePlayer != null) {
            livePlayer.setPlayListener(null);
            livePlayer.stopPlay(bClearLastFrame);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so the tap
        // still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The bounds are strict inequalities. Example: an EditText at left 0, top 100, 300 wide and 50
     * high counts as touched only for 0 < x < 300 and 100 < y < 150, so a touch at x = 0 counts as
     * outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (null != v && v instanceof EditText) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    // 点击空白位置 隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // A null token, which hideKeyboard receives when the focused view is detached, is ignored.
        if (null != token) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        // The video views resume on every resume. The main player resumes only when isAnchor is
        // true, matching what onPause paused.
        super.onResume();
        if (playerView != null) {
            playerView.onResume();
        }
        if (isAnchor && livePlayer != null) {
            livePlayer.resume();
        }

        if (smallVideoView != null) {
            smallVideoView.onResume();
        }

        // This undoes onStop: the link pusher resumes and the other party's stream starts again.
        // Clearing isLinkPending comes after the call, but startLinkPlayback only posts its work,
        // so the flag is already false when that work runs.
        if (isLinking) {
            linkPusher.resumePusher();
            startLinkPlayback();
            isLinkPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();
        if (isAnchor && livePlayer != null) {
            livePlayer.pause();
        }
        if (smallVideoView != null) {
            smallVideoView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While linked, the link pusher is paused and the other party's playback stopped; onResume
        // restores both.
        if (isLinking) {
            linkPusher.pausePusher();
            stopLinkPlayback();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases resources in order: danmaku channels, fragment callbacks and fragments, the
        // layout, link media, chat and link-mic managers, then the main player, the pusher and the
        // shared flag.
        if (bigGiftManager != null) {
            bigGiftManager.clearIdleChannels();
        }
        if (luckGiftManager != null) {
            luckGiftManager.clearIdleChannels();
        }
        if (fishGroupManager != null) {
            fishGroupManager.clearIdleChannels();
        }
        if (danmuManager != null) {
            danmuManager.clearIdleChannels();
        }
        if (linkFragment != null) {
            linkFragment.setCallbacks((Handler) null, (ChatLinkListener) null);
            linkFragment.releaseResources();
        }
        // commitAllowingStateLoss is used because the activity state may already be saved by the
        // time onDestroy runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();

        // The old views are detached, but fields such as playerView still reference them and are
        // released further down.
        setContentView(R.layout.view_null);

        if (linkPlayer != null) {
            linkPlayer.setPlayListener(null);
            linkPlayer.stopPlay(true);
        }

        fragmentList.clear();
        if (pauseBitmap != null) {
            pauseBitmap.recycle();
            pauseBitmap = null;
        }

        if (chatRoomMgr != null) {
            chatRoomMgr.setC2CListener(null);
            chatRoomMgr.release();
        }

        // Pending messages are removed and the handler set to null. Every async callback that
        // checks uiHandler for null then drops its late result instead of touching this destroyed
        // activity.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        Utility.release(this);
        if (linkMicMgr != null) {
            linkMicMgr.setLinkMicListener(null);
        }
        // The link pusher is stopped and set to null, so the later stopLinkMic call skips
        // stopPushing; it still sends a stop notice if a link was active.
        if (linkPusher != null) {
            linkPusher.stopPusher();
            linkPusher.setPushListener(null);
            linkPusher = null;
        }

        // super.onDestroy runs in the middle of cleanup, so the steps after it must not rely on
        // anything the base class releases.
        super.onDestroy();
        stopLinkMic();
        if (heartLayout != null) {
            heartLayout.removeAllViews();
            heartLayout.clearAnimation();
        }
        if (pushConfig != null) {
            pushConfig.setPauseImg(null);
        }
        playerView.removeAllViews();
        playerView.onDestroy();
        if (livePlayer != null) {
            livePlayer.stopPlay(true);
        }
        if (smallVideoView != null) {
            smallVideoView.removeAllViews();
            smallVideoView.onDestroy();
        }
        stopPush();
        // Gives the shared flag back only at the very end, which is the order the comment in
        // onReceiveMessage depends on.
        App.isEnabled = true;
        System.gc();
    }

    private void clearChatRoom() {
        // Needs a non-null liveModel. It sets liveModel to null afterwards, so exitRoom and
        // leaveRoom skip their server notice on a second call.
        chatRoomMgr.clearRoom(liveModel.getChatRoomId());
        liveModel = null;
    }

    @Override
    public void onPlayEvent(int event, Bundle extras) {
        switch (event) {
            // Playback began: the cover is hidden 500 ms later by message 259, the disconnect
            // count restarts and the video view is shown.
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN://开始播放
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_BEGIN");
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(259, 500);
                }
                disconnectCount = 0;
                showPlayerView();
                break;
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT://失败
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_ERR_NET_DISCONNECT");
                // When pre is "1", disconnects are ignored completely: the view is not hidden and
                // nothing is counted.
                if (liveModel.getPre() != null && liveModel.getPre().equals("1")) {
                    break;
                }
                hidePlayerView();
                disconnectCount++;
                // Example: the first disconnect raises the count to 1 and retries playback; a
                // second one before any PLAY_EVT_PLAY_BEGIN raises it to 2, shows the dialog and
                // resets the count to 0.
                if (commDialog != null && !isNetworkDialogShown && disconnectCount == 2) {
                    isNetworkDialogShown = true;
                    disconnectCount = 0;
                    // RESULT_CANCELED is set for whichever activity started this room screen.
                    setResult(RESULT_CANCELED);

                    commDialog.show(this, "提示", "当前主播的网络状态不佳!", false, R.color.color_ff7800, "确认", "取消", new CommDialog.Callback() {
                        @Override
                        public void onCancel() {
                            // 重新连接直播流，当前还在连麦，则不重连
                            if (!isLinkPending && !isLinking) {
                                playLiveStream();
                            }
                            isNetworkDialogShown = false;
                        }

                        @Override
                        public void onConfirm() {
                            exitRoom();
                            isNetworkDialogShown = false;
                        }
                    });
                    // Sent alongside the dialog with a null callback, so its result is ignored.
                    HttpAction.getInstance().inviteToRoom(liveModel.getHost().getUid(), liveModel.getAvRoomId(),
                            App.currentUser.uid,
                            App.currentUser.token,
                            null);
                } else {
                    // Retries the room stream unless a link is active or pending, since during a
                    // link playerView shows the camera preview instead.
                    if (!isLinkPending && !isLinking) {
                        playLiveStream();
                    }
                    isNetworkDialogShown = false;
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_END://结束
                hidePlayerView();
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_END");
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_LOADING://网络不好加载
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_LOADING");
                break;
            // Reconnect warnings only show a toast; the SDK keeps retrying by itself.
            case TXLiveConstants.PLAY_WARNING_RECONNECT://网络不好重连
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_WARNING_RECONNECT");
                ToastUtils.show(getApplicationContext(), "当前主播的网络状态不佳!");
                break;
            default:
                break;
        }
    }

    /**
     * Selects page 0 for watching and page 1 otherwise; moving to page 1 only works once
     * linkFragment has been added to the pager.
     */
    public void switchPage(boolean isWatch) {
        if (viewPager != null) {
            if (isWatch) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * 观众的连麦
     */
    @Override
    public void onLinkClosed() {
        // Sends a link-mic request to the room host unless a link is already active; the answer
        // comes back through onReceiveLinkMicResponse.
        if (!isLinking) {
            linkMicMgr.sendLinkMicRequest(liveModel.getHost().getUid(), 1);
        }
    }

    public void endLinkMic() {
        // Ends the user's own link and goes back to the room stream; it does nothing when no link
        // is active.
        if (isLinking) {
            stopLinkMic();
            playLiveStream();
        }
    }

    @Override
    public void onSwitchCamera() {

        // The flag is always toggled and stored in pushConfig, but the live camera switches only
        // while the main pusher is publishing.
        isFrontCamera = !isFrontCamera;
        if (pusher.isPushing()) {
            pusher.switchCamera();
        }
        pushConfig.setFrontCamera(isFrontCamera);
    }

    public void notifyLinkFragment() {
        // The sign-in status request is fire-and-forget. Message 12 is sent to linkFragment's own
        // handler, so that fragment must already be created.
        sendUserAction();
        linkFragment.getHandler().obtainMessage(12).sendToTarget();
    }

    private void sendUserAction() {
        HttpAction.getInstance().getSigninStatus(AppConfig.guideLogUrl, App.currentUser.uid, App.currentUser.token,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                    }
                });
    }

    @Override
    public void onMicToggled(boolean isMirror) {
        // Only pushConfig is checked, so the main pusher must already exist when this runs.
        if (pushConfig != null) {
            pusher.setMirror(isMirror);
        }
    }

    @Override
    public void onRoomRefresh() {

    }

    @Override
    public void onBeautyOn() {
        // hideBeautyView stays clickable here, so a tap outside the panel closes it through
        // onClick. The panel toggles rather than always showing.
        beautyLayout.setVisibility(View.VISIBLE);
        hideBeautyView.setVisibility(View.VISIBLE);
        hideBeautyView.setClickable(true);
        beautyPanel.setVisibility(beautyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /* 结束直播*/
    @Override
    public void onLiveEnd(EndLiveModel endLiveModel, Chronometer chron) {
        // Forwards straight to showEndLive with the end data and the timer whose text becomes the
        // live duration.
        showEndLive(endLiveModel, chron);
    }

    /**
     * Hides the layout and overlay, while the panel itself toggles, so a panel that was hidden
     * becomes visible.
     */
    @Override
    public void onBeautyOff() { // 隐藏面板
        beautyLayout.setVisibility(View.INVISIBLE);
        hideBeautyView.setVisibility(View.INVISIBLE);
        beautyPanel.setVisibility(beautyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPreviewReady() {
        // Starts the camera preview in playerView ahead of publishing; startPush restarts it
        // later.
        if (pusher != null && playerView != null) {
            pusher.startCameraPreview(playerView);
        }
    }


    @Override
    public void onPhotoRequested() {
        // Stops the preview and clears its last frame.
        if (pusher != null) {
            pusher.stopCameraPreview(true);
        }
    }

    /* 停止直播*/
    private void showEndLive(EndLiveModel endLiveModel, Chronometer chron) {
        // Stops the main push, leaves the group and stops the fish view, then swaps in the end
        // fragment with the end data, the timer text and watchCount. commitAllowingStateLoss lets
        // this run even after the state has been saved.
        stopPush();
        if (chatRoomMgr != null) {
            chatRoomMgr.exitGroup();
        }
        if (linkFragment != null) {
            linkFragment.stopFishWeb();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        endLiveFragment = new EndLiveFragment();
        ft.replace(R.id.contentF, endLiveFragment, "EndLiveFragment");

        Bundle bundle = new Bundle();
        bundle.putSerializable("liveModel", endLiveModel);
        bundle.putString("liveTime", chron.getText().toString());
        bundle.putLong("WatchCount", watchCount);

        endLiveFragment.setArguments(bundle);

        isLiveReady = false;
        ft.commitAllowingStateLoss();
    }

    // 结束连麦
    private synchronized void stopLinkMic() {
        // Can be called in any state: the stop notice is sent only when a link is active, and the
        // UI, link playback and link pusher steps each check for null. It is synchronized because
        // the link callbacks and lifecycle methods all call it.
        isLinkPending = false;
        if (isLinking) {
            isLinking = false;
            // Tells the host that this user's identifier is leaving the link; liveModel must still
            // be set at this point.
            linkMicMgr.sendStopLinkMic(liveModel.getHost().getUid(), TCLoginMgr.getInstance().getLoginInfo().identifier, 1);
        }
        hideLinkMacButton();
        stopLinkPlayback();
        stopPushing();
    }

    private void startPushUrl(String url) {
        // Uses the same playerView as the main player, which is why message 285 stops main
        // playback first. Nothing happens when linkPusher is null because initPusher skipped it.
        if (linkPusher != null) {
            isPushing = true;
            playerView.setVisibility(View.VISIBLE);
            linkPusher.setVideoQuality(5, false, false);
            linkPusher.startCameraPreview(playerView);
            linkPusher.startPusher(url);
        }
    }

    private void stopPushing() {
        if (linkPusher != null) {
            linkPusher.stopCameraPreview(true);
            linkPusher.stopPusher();
        }
    }

    private void startLinkPlayback() {
        // Work is posted to uiHandler so HTTP and SDK callback threads can call this. The player
        // uses the accelerated RTMP type and whatever playUrl holds when the post runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linkPlayer != null) {
                    smallVideoView.setVisibility(View.VISIBLE);
                    // 连麦中显示挂断按钮
                    showLinkMacButton();
                    linkPlayer.setPlayerView(smallVideoView);
                    linkPlayer.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                }
            }
        });

    }

    private void stopLinkPlayback() {
        // Hides smallVideoView and the hang-up button and clears the last frame; it does nothing
        // when linkPlayer was never created.
        if (linkPlayer != null) {
            smallVideoView.setVisibility(View.GONE);
            // 隐藏挂断按钮
            hideLinkMacButton();
            linkPlayer.stopPlay(true);
        }
    }

    // 停止连麦
    private void showToastAndEndLink(String str) {
        // stopLinkMic clears isLinkPending and isLinking first, so the posted check normally
        // passes and the room stream restarts on the main thread.
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        stopLinkMic();
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 不在连麦中，重新拉取直播
                    if (!isLinkPending && !isLinking) {
                        playLiveStream();
                    }
                }
            });
        }
    }

    @Override
    public void onNewMessage(final TIMMessage msg) {
        DebugLogs.debug("------------>" + msg.getConversation());
    }

    // 收到观众的连麦请求
    @Override
    public void onReceiveLinkMicRequest(final String userId, String message, final int type) {
        // linkUserId is overwritten for every request, so the dialog and its listener always act
        // on the latest requester.
        linkUserId = userId; //保存当前连麦人ID
        isRejected = false;
        // A prohibited requester is refused at once with no dialog.
        for (String uid : rejectedUsers) {
            if (uid.equals(linkUserId)) {
                isRejected = true;
                linkMicMgr.sendLinkMicResponse(userId, 2, buildReasonJson(2, "主播拒绝了您的连麦请求"), 1);
            }
        }
        if (!isRejected) { // 不在被拒绝的列表中
            // For other requesters, their profile is fetched first; the dialog opens on the main
            // thread only after a successful response, and a failed lookup drops the request
            // without any reply.
            HttpAction.getInstance().getFriendRelation(AppConfig.userInfoUrl, App.currentUser.uid, linkUserId,
                    App.currentUser.token,
                    new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            final CommonParseModel parseModel =
                                    (CommonParseModel) JsonUtil.getInstance().fromJson(result,
                                            new TypeToken<CommonParseModel<UinfoModel>>() {
                                            }.getType()
                                    );
                            if (parseModel != null) { // 拉取用户信息数据成功
                                if (HttpFunction.isSuccessCode(parseModel.code) && uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new LinkMacDialog()
                                                    .showLinkMacDialog(
                                                            ChatRoomActivity.this,
                                                            (UinfoModel) parseModel.data,
                                                            linkUserId,
                                                            linkMacListener
                                                    );
                                        }
                                    });

                                }
                            }
                        }
                    });
        }
    }

    private void resetLinkState() {
        // Undoes one accepted link: it clears the flags, removes the current partner, stops their
        // stream and hides the button. The quality goes back to the non-link value only when no
        // partner remains.
        isLinkBusy = false;
        isLinking = false;
        //	移除连麦人
        linkedUsers.remove(linkUserId);
        linkPlayer.stopPlay(true);
        // 挂断连麦
        hideLinkMacButton();
        // 更新摄像头参数
        if (linkedUsers.size() == 0) {
            pusher.setVideoQuality(2, false, false);
        }
    }

    @Override
    public void onReceiveLinkMicResponse(final String roomID, final int action, final String reason) {
        // Runs on the main thread. Action 1 with a non-empty reason starts the link and requests a
        // push URL, which arrives as message 285 or fails as 286. Action 1 with an empty reason
        // does nothing. Action 2 shows the refusal and clears the flags.
        DebugLogs.debug("---------收到连麦通知-->" + action);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (1 == action) {
                        linkSessionId = reason;
                        if (linkSessionId != null && linkSessionId.length() != 0) {
                            isLinking = true;
                            Toast.makeText(getApplicationContext(), "主播接受了您的连麦请求，开始连麦", Toast.LENGTH_SHORT).show();
                            // 请求连麦推流地址
                            HttpAction.getInstance()
                                    .checkFollowCross(AppConfig.smPushUrl, liveModel.getHost().getUid(),
                                            App.currentUser.uid,
                                            App.currentUser.token,
                                            0,
                                            new HttpBusinessCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    super.onSuccess(result);
                                                    final CommonParseModel model = (CommonParseModel) JsonUtil.getInstance().fromJson(result,
                                                            new TypeToken<CommonParseModel<PushUrlModel>>() {
                                                            }.getType());
                                                    if (model != null) {
                                                        if (HttpAction.isSuccessCode(model.code)) {
                                                            if (uiHandler != null) {
                                                                // The push URL travels in the message object, which
                                                                // is what case 285 reads with toString.
                                                                uiHandler.obtainMessage(285, ((PushUrlModel) model.data).pushUrl).sendToTarget();
                                                            }
                                                        } else {
                                                            if (uiHandler != null) {
                                                                uiHandler.obtainMessage(286).sendToTarget();
                                                            }
                                                        }
                                                    } else if (uiHandler != null) {
                                                        uiHandler.obtainMessage(286).sendToTarget();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Map<String, ?> request) {
                                                    super.onFailure(request);
                                                    if (uiHandler != null) {
                                                        uiHandler.obtainMessage(286).sendToTarget();
                                                    }
                                                }
                                            });

                        }
                    } else if (2 == action) {
                        //提示错误信息
                        if (reason != null && reason.length() > 0) {
                            // The reason text is shown exactly as received; an empty or null
                            // reason falls back to the default refusal text.
                            ToastUtils.show(getApplication(), reason);
                        } else {
                            ToastUtils.show(getApplication(), "主播拒绝了您的连麦请求");
                        }
                        isLinking = false;
                        isLinkPending = false;
                    }
                }
            });

        }
    }

    // 主播端主动断开连麦
    @Override
    public void onLinkMicStopped() {
        // The host ended the link: every link resource is released and the room stream plays again
        // on the main thread.
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "主播已经断开了连麦！", Toast.LENGTH_SHORT).show();
                    // 重置所有连麦信息
                    stopLinkMic();
                    playLiveStream();

                }
            });
        }

    }


    @Override
    public void onReceiveMemberPushUrl(final String userId, final String streamUrl) {
        // Both ids must be non-empty. The map is updated only for a user who was accepted, but the
        // subscriber binding is requested for any sender.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(streamUrl)) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 更新连麦人播放地址
                        if (linkedUsers.containsKey(userId)) {
                            linkedUsers.put(userId, streamUrl);
                            showLinkMacButton();
                        }
                    }
                });
            }

            // 拉流地址
            HttpAction.getInstance().bindSubscriber(AppConfig.rtmpAccUrl, liveModel.getHost().getUid(), userId,
                    App.currentUser.uid,
                    App.currentUser.token, new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            final CommonParseModel model = (CommonParseModel) JsonUtil.getInstance().fromJson(result,
                                    new TypeToken<CommonParseModel<PushUrlModel>>() {
                                    }.getType());
                            if (model != null && HttpAction.isSuccessCode(model.code)) {
                                playUrl = ((PushUrlModel) model.data).playUrl;
                                // Setting isLinking just before the check means only isLinkPending
                                // decides whether playback starts.
                                isLinking = true;
                                // 接受了连麦才去拉流
                                if (isLinking && !isLinkPending) {
                                    startLinkPlayback();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The partner left by itself: the same cleanup as resetLinkState runs for the leaving user's
     * id rather than linkUserId.
     */
    @Override
    public void onLinkMicMemberExit(final String userId) {
        // 连麦人已经断开连麦了
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    isLinkBusy = false;
                    isLinking = false;
                    //	移除连麦人
                    linkedUsers.remove(userId);
                    linkPlayer.stopPlay(true);
                    // 挂断连麦
                    hideLinkMacButton();
                    // 更新摄像头参数
                    if (linkedUsers.size() == 0) {
                        pusher.setVideoQuality(2, false, false);
                    }
                }
            });
        }

    }


    @Override
    public void onPushEvent(int event, Bundle param) {
        if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN && isLinking) {
            DebugLogs.debug("--------->TXLiveConstants.PUSH_EVT_PUSH_BEGIN");
            linkMicMgr.notifyLinkMicJoined(liveModel.getHost().getUid(), TCLoginMgr.getInstance().getLoginInfo().identifier, playUrl);
            if (isLinking && !isLinkPending) {
                startLinkPlayback();
            }
        } else if (event == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
            //	推流失败回调
            DebugLogs.debug("--------->TXLiveConstants.PUSH_ERR_NET_DISCONNECT" + isLinking);
            // A disconnect during a link only ends the link. Otherwise the broadcast failed, and
            // confirming the dialog stops pushing and leaves.
            if (isLinking) {
                showToastAndEndLink("推流失败，结束连麦");
            } else {
                commDialog
                        .show(
                                this,
                                "直播提示",
                                "直播意外结束了！请更换一个稳定的网络环境在尝试开播！",
                                true,
                                R.color.color_ff7800,
                                "确认",
                                "取消",
                                new CommDialog.Callback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        stopPush();
                                        exitRoom();
                                    }
                                });
            }
        } else if (event == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
            // 手机未授权访问摄像头
            if (isLinking) {
                showToastAndEndLink("未获得摄像头权限，结束连麦");
            }
        } else if (event == TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL) {
            if (isLinking) {
                showToastAndEndLink("未获得麦克风权限，结束连麦");
            }
        } else if (event == TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL) {
            // 手机硬编解码器不支持
            DebugLogs.debug("--------->TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL");
            DebugLogs.debug("当前机型不支持视频硬编码");
            // When hardware encoding fails, the main pushConfig switches to software encoding at
            // resolution setting 0 and bitrate 700, and it is applied to the main pusher even if
            // the event came from linkPusher.
            pushConfig.setVideoResolution(0);
            pushConfig.setVideoBitrate(700);
            pushConfig.setHardwareAcceleration(0); // 设置推流模式为软件推流
            pusher.setConfig(pushConfig);
        }
    }

    @Override
    public void onPushUrl(String url) {
        // Starts the main broadcast on the new URL and mirrors the pusher's output.
        pushUrl = url;
        startPush(pushUrl);
        // 是否镜像
        if (pusher != null) {
            pusher.setMirror(true);
        }
    }

    @Override
    public void onBack() {
        // Only the broadcasting user is affected; it stops the push, quits the chat room,
        // announces the departure with action 262 and exits.
        if (isWatchMode) {
            stopPush();
            chatRoomMgr.quitChatRoom(avRoomId);
            chatRoomMgr.sendActionMessage(262, "离开了", userInfo);
            exitRoom();
        }
    }

    @Override
    public void onLiveStarted(LiveModel model) {
        // Marks the live as ready and shows the close button again.
        isLiveReady = true;
        closeButton.setVisibility(View.VISIBLE);
        if (avRoomId != null && initRoomMode > 0) {
            String url = null;
            // Uses the same rule as playLiveStream: the last URL with ".flv" after its first
            // character.
            for (String streamUrl : model.getSteamurl()) {
                if (streamUrl.indexOf(".flv") > 0) {
                    url = streamUrl;
                }
            }
            roomRole = 0;
            // Both values are passed through String.valueOf and JSONObject.quote. Example:
            // password 1234 with no FLV URL sends {"roomCode": "1234","playUrl":"null"}.
            chatRoomMgr.sendRawGroupCustomMessage(273, "{\"roomCode\": " + JSONObject.quote(String.valueOf(model.getRoom_password()))
                    + ",\"playUrl\":" + JSONObject.quote(String.valueOf(url)) + "}");
        }
        if (linkFragment != null) {
            // The viewer page is added and selected only when initRoomMode is exactly 1. The model
            // then replaces liveModel, and linkFragment enters the room with it.
            if (initRoomMode == 1) {
                if (!fragments.contains(linkFragment)) {
                    fragments.add(linkFragment);
                }
                pagerAdapter.notifyDataSetChanged();
            }
            if (fragments.size() > 1 && initRoomMode == 1) {
                viewPager.setCurrentItem(1);
            }
            this.liveModel = model;
            linkFragment.enterLiveRoom(model, isWatchMode, interactionCount);
            linkFragment.setCallbacks(uiHandler, this);
        }
    }

    @Override
    public void onCameraSwitch() {
        // The same rule as onSwitchCamera: the flag and pushConfig always change, but the camera
        // switches only while the main pusher is publishing.
        isFrontCamera = !isFrontCamera;
        if (pusher.isPushing()) {
            pusher.switchCamera();
        }
        pushConfig.setFrontCamera(isFrontCamera);
    }

    @Override
    public void onBeautySetting() {
        beautyLayout.setVisibility(View.VISIBLE);
        hideBeautyView.setVisibility(View.VISIBLE);
        // Unlike onBeautyOn, the overlay is not clickable here, so tapping outside does not close
        // the panel.
        hideBeautyView.setClickable(false);
        hideBeautyView.setClickable(false);
        beautyPanel.setVisibility(beautyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBeautySwitch() {
        // Hides the layout and overlay while the panel toggles.
        beautyLayout.setVisibility(View.INVISIBLE);
        hideBeautyView.setVisibility(View.INVISIBLE);
        beautyPanel.setVisibility(beautyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBeautyParamsChange(BeautySettingPannel.BeautyParams params, int key) {
        // Each key changes one setting on the main pusher only; linkPusher keeps what
        // applyBeautyConfig gave it. Nothing is saved here.
        switch (key) {
            case 0:
                if (pusher != null) {
                    pusher.setExposureCompensation(params.exposure);
                }
                break;
            case 1:
                // setBeautyFilter takes all four values together, so keys 1, 2, 9 and 10 update
                // their cached field and then apply the whole set.
                beautyLevel = params.beautyLevel;
                if (pusher != null) {
                    pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteLevel, ruddyLevel);
                }
                break;
            case 2:
                whiteLevel = params.whitenessLevel;
                if (pusher != null) {
                    pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteLevel, ruddyLevel);
                }
                break;
            case 3:
                if (pusher != null) {
                    pusher.setFaceSlimLevel(params.faceSlimLevel);
                }
                break;
            case 4:
                if (pusher != null) {
                    pusher.setEyeScaleLevel(params.bigEyeLevel);
                }
                break;
            case 5:
                if (pusher != null) {
                    pusher.setFilter(params.filterBitmap);
                }
                break;
            case 6:
                if (pusher != null) {
                    // The mix level uses the same 0 to 10 scale as applyBeautyConfig: 5 becomes
                    // 0.5f.
                    pusher.setSpecialRatio(params.filterMixLevel / 10.0f);
                }
                break;
            case 7:
                if (pusher != null) {
                    pusher.setMotionTmpl(params.motionTmplPath);
                }
                break;
            case 8:
                if (pusher != null) {
                    pusher.setGreenScreenFile(params.greenScreenFile);
                }
                break;
            case 9:
                beautyStyle = params.beautyStyle;
                if (pusher != null) {
                    pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteLevel, ruddyLevel);
                }
                break;
            case 10:
                ruddyLevel = params.ruddyLevel;
                if (pusher != null) {
                    pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteLevel, ruddyLevel);
                }
                break;
            case 11:
                if (pusher != null) {
                    pusher.setNoseSlimLevel(params.noseScaleLevel);
                }
                break;
            case 12:
                if (pusher != null) {
                    pusher.setChinLevel(params.chinSlimLevel);
                }
                break;
            case 13:
                if (pusher != null) {
                    pusher.setFaceVLevel(params.faceVLevel);
                }
                break;
            case 14:
                if (pusher != null) {
                    pusher.setFaceShortLevel(params.faceShortLevel);
                }
                break;
            default:
                break;
        }
    }

    // 生成连麦回执消息，拒绝时附带原因
    private String buildReasonJson(int type, String reason) {
        // Only type 2 adds the reason. Example: buildReasonJson(2, "x") returns {"reason":"x"},
        // and any other type returns {}.
        JSONObject object = new JSONObject();
        if (type == 2) {
            try {
                object.put("reason", reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    private void showPlayerView() {
        playerView.setVisibility(View.VISIBLE);
    }

    private void hidePlayerView() {
        playerView.setVisibility(View.GONE);
    }

    /**
     * Only flag 0 is acted on, and the room id reaches doHandler case 11; other flags are ignored.
     */
    @Override
    public void onCreateRoomResult(int flag, String roomId) {
        if (flag == 0) {
            if (uiHandler != null) {
                uiHandler.obtainMessage(11, roomId).sendToTarget();
            }
        }
    }

    /**
     * Flag 0 becomes message 6 and anything else message 7, both carrying the room id for
     * doHandler.
     */
    @Override
    public void onJoinRoomResult(int flag, String roomId, String liveId) {
        // 创建成功
        if (flag == 0) {
            if (uiHandler != null) {
                uiHandler.obtainMessage(6, roomId).sendToTarget();
            }
        } else {
            if (uiHandler != null) {
                uiHandler.obtainMessage(7, roomId).sendToTarget();
            }
        }
    }

    @Override
    public void onSendMessageResult(int ret, TIMMessage msg) {
        if (msg != null) {
            if (ret == 0) { // 发送成功
                // Reads the first element, so a successful send is assumed to hold at least one
                // element.
                TIMElemType elemType = msg.getElement(0).getType();
                if (elemType == TIMElemType.Text) { // 文本消息
                    DebugLogs.debug("onSendTextMsgsuccess:" + msg);
                } else if (elemType == TIMElemType.Custom) {

                    DebugLogs.debug("onSendCustomMsgsuccess:" + ret);
                }
            } else { //发送失败
                DebugLogs.debug("onSendMsgfail:" + ret + " msg:" + msg.getMsgId());
            }
        }
    }

    @Override
    public void onReceiveMessage(int cmd, String content, TIMUserProfile sender, final String roomId) {
        // When avRoomId is null, messages from any room pass this filter. Otherwise the room must
        // match both avRoomId and liveModel's room, and liveModel must be set either way.
        if (avRoomId == null || (roomId.equals(avRoomId) && roomId.equals(liveModel.getAvRoomId()))) {
            // App.isEnabled is one flag for every room: a room left for another one sets it in its
            // onDestroy after the new room has started, so only a finishing room quits its group
            if (App.isEnabled && isFinishing()) {
                TIMGroupManager.getInstance().quitGroup(roomId, null);
            }

            // 直播间的互动消息
            if (roomId.equals(liveModel.getAvRoomId())) {
                // Parsed for every command. Some cases use it without a null check, so those
                // commands expect content that parses as a chat line.
                ChatLineModel lineModel = JsonUtil.getInstance().fromJson(content, ChatLineModel.class);
                switch (cmd) {
                    case 257: //礼物消息
                        GiftAnimationModel animationModel = JsonUtil.getInstance().fromJson(content,
                                GiftAnimationModel.class);
                        if (animationModel != null) {
                            // The sender's identifier overrides any uid inside the gift content.
                            animationModel.setUid(sender.getIdentifier());
                            linkFragment.addGiftAnimation(animationModel);
                        }
                        break;
                    case 258: //弹幕消息
                        DanmakuEntity testEntity = JsonUtil.getInstance().fromJson(content, DanmakuEntity.class);
                        if (testEntity != null) {
                            // Room danmaku with no text is dropped. Room entries use type 0 and
                            // world broadcasts type 1, and a copy is queued rather than the parsed
                            // object.
                            if (testEntity.msg != null && !testEntity.msg.isEmpty()) {
                                testEntity.setType(0);
                                danmuManager.enqueue(new DanmakuEntity(testEntity));
                            }
                        }
                        break;
                    case 260:
                        linkFragment.addChatLine(lineModel);
                        break;
                    case 261: //观众加入消息
                        // Every join message increases the viewer count by one.
                        watchCount = watchCount + 1;
                        linkFragment.addChatLine(lineModel);

                        if (lineModel != null && managers != null) {
                            for (MangerModel model : managers) {
                                if (model.getUid().equals(lineModel.userId)) {
                                }
                            }
                        }
                        break;
                    case 262: //离开房间消息
                        linkFragment.removeMember(lineModel.userId);
                        break;
                    case 263: //点赞消息
                        // Likes from others only draw a heart; they are never counted or sent
                        // again.
                        onLikeClicked(true);
                        break;
                    case 265:
                        onLikeClicked(true);
                        linkFragment.addChatLine(lineModel);
                        break;
                    case 266:
                        linkFragment.addChatLine(lineModel);
                        break;
                    case 267:
                        // The target uid travels in msg; only the named user leaves the room.
                        if (lineModel != null && lineModel.msg.equals(App.currentUser.uid)) {
                            ToastUtils.show(getApplicationContext(), "您已经被该房间列入黑名单了");
                            exitRoom();
                        }
                        break;
                    case 268:
                        if (linkFragment.isAdded()) {
                            linkFragment.handleVipMessage(content);
                        }
                        break;
                    case 269:
                        // Applies only when the closed room's user is the current user. Media
                        // stops at once, and confirming the dialog leaves the group and the room.
                        if (lineModel.userId.equals(App.currentUser.uid)) {
                            stopPush();
                            stopLinkPlayback();
                            stopLinkMic();
                            stopPlayback(true);
                            new CommDialog()
                                    .show(this, "提示", "直播间已被超管关闭!请文明直播", true, R.color.main_red,
                                            "确定", "取消", new CommDialog.Callback() {
                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onConfirm() {
                                                    stopPush();
                                                    if (chatRoomMgr != null) {
                                                        chatRoomMgr.exitGroup();
                                                    }
                                                    exitRoom();
                                                    isLiveReady = false;
                                                }
                                            });
                        }
                        break;
                    case 270:
                        if (lineModel.userId.equals(App.currentUser.uid)) {
                            // The action is picked by the exact msg text. nickName and headPic
                            // carry extra values for the mute and live-ban cases.
                            switch (lineModel.msg) {
                                case "封号":
                                    /* 退出登录操作，封号 */
                                    stopPush();
                                    stopLinkPlayback();
                                    stopLinkMic();
                                    stopPlayback(true);
                                    new CommDialog()
                                            .show(this, "封号提示", "您的账号因违规被管理员封停!" + " 如有问题请联系官方客服.", true, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onConfirm() {
                                                    stopLinkMic();
                                                    stopPlayback(true);
                                                    // On confirm the server is told about the exit and
                                                    // the room is left. Then the login, message records
                                                    // and cache are cleared and the start screen is
                                                    // requested just before the process ends.
                                                    HttpAction.getInstance().getRoomPreview(AppConfig.outRoomUrl, liveModel.getChatRoomId(),
                                                            App.currentUser.uid,
                                                            roomRole,
                                                            App.currentUser.token,
                                                            null);

                                                    chatRoomMgr.sendActionMessage(262, "离开了", userInfo);
                                                    chatRoomMgr.exitGroup();
                                                    clearChatRoom();
                                                    TCLoginMgr.getInstance().logout();
                                                    CacheDataManager.getInstance().deleteMessageRecord(App.currentUser.uid);
                                                    CacheDataManager.getInstance().deleteAll();
                                                    Intent intent = new Intent(ChatRoomActivity.this, StartActivity.class);
                                                    startActivity(intent);
                                                    System.exit(0);
                                                    App.currentUser = null;
                                                }
                                            });
                                    break;
                                case "踢人":
                                    stopPush();
                                    stopLinkPlayback();
                                    stopLinkMic();
                                    stopPlayback(true);
                                    new CommDialog()
                                            .show(this, "提示", "您已被超管踢出房间", true,
                                                    R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                                        @Override
                                                        public void onCancel() {

                                                        }

                                                        @Override
                                                        public void onConfirm() {
                                                            exitRoom();
                                                        }
                                                    });
                                    break;
                                case "禁言": {
                                    String warnBand;
                                    // Example: a global mute with headPic "3600" shows 60 minutes.
                                    // Integer division turns "90" into 1, and the exact string
                                    // 4294967296 selects the permanent text instead of being
                                    // parsed.
                                    if (lineModel.nickName.equals("是全局")) {
                                        //头像字段复用为禁言时长（秒）
                                        if (lineModel.headPic.equals("4294967296")) {
                                            warnBand = "您已经被超管永久禁言! 如有问题请联系官方客服.";
                                        } else {
                                            int i = Integer.valueOf(lineModel.headPic) / 60;
                                            warnBand = "您已经被超管禁言：" + i + "分钟! 如有问题请联系官方客服.";
                                        }
                                    } else {
                                        warnBand = "当前超管已经将您禁言了! 如有问题请联系官方客服.";
                                    }
                                    new CommDialog()
                                            .show(this, "禁言提示", warnBand, true, R.color.main_red, "确定", "取消", null);
                                    break;
                                }
                                case "禁播": {
                                    stopPush();
                                    stopLinkPlayback();
                                    stopLinkMic();
                                    stopPlayback(true);
                                    String bandLive = "";
                                    // The message is built only when nickName is "不是全局" and
                                    // headPic is not "0". Example: "600" gives 10 minutes; other
                                    // cases show an empty message.
                                    if (lineModel.nickName.equals("不是全局") && !lineModel.headPic.equals("0")) {
                                        int i = Integer.valueOf(lineModel.headPic) / 60;
                                        bandLive = "您已经被房管禁播：" + i + "分钟! 如有问题请联系官方客服.";
                                    }
                                    new CommDialog()
                                            .show(this, "提示", bandLive, true,
                                                    R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                                        @Override
                                                        public void onCancel() {

                                                        }

                                                        @Override
                                                        public void onConfirm() {
                                                            stopPush();
                                                            if (chatRoomMgr != null) {
                                                                chatRoomMgr.exitGroup();
                                                            }
                                                            exitRoom();
                                                            isLiveReady = false;
                                                        }
                                                    });
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    case 271: //鱼群
                        // The fish data is nested as JSON inside msg, not in the top-level
                        // content.
                        FishModel fishModel = JsonUtil.getInstance().fromJson(lineModel.msg, FishModel.class);
                        linkFragment.showFishWeb(fishModel);
                        break;
                    case 273:
                        // Only acts when liveModel is set and initRoomMode is above 0. content
                        // must hold userAction, and a nested msg JSON must hold playUrl and
                        // roomCode; a missing key throws JSONException, which is caught, so
                        // nothing happens.
                        if (liveModel != null && initRoomMode > 0) {
                            String rawMessage = JsonUtil.getInstance().fromJson(content, String.class);
                            try {
                                JSONObject object = new JSONObject(content);
                                object.getString("userAction");
                                String msgText = object.optString("msg");
                                JSONObject msgObject = new JSONObject(msgText);
                                String streamUrl = msgObject.getString("playUrl");
                                String roomCode = msgObject.getString("roomCode");
                                // Example: a roomCode of "abc" leaves the room, and the break ends
                                // the command switch.
                                if (roomCode != null && !roomCode.equals("")) {
                                    exitRoom();
                                    break;
                                }
                                if (streamUrl != null) {
                                    startPlayback(streamUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 274:
                        try {
                            // The msg field holds JSON with uid and isNoSpeek. For the current
                            // user, 1 turns the no-words mode on and any other integer turns it
                            // off.
                            JSONObject object = new JSONObject(lineModel.msg);
                            String uid = object.optString("uid");
                            int isNoSpeek = object.getInt("isNoSpeek");
                            if (uid.equals(App.currentUser.uid)) {
                                if (isNoSpeek == 1) {
                                    if (linkFragment != null) {
                                        linkFragment.setNoWords(true);
                                    }
                                } else {
                                    if (linkFragment != null) {
                                        linkFragment.setNoWords(false);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onGroupDeleted(String roomId) {
        // 非主播自己主动退出
        if (!isWatchMode && roomId.equals(liveModel.getAvRoomId())) {
            if (commDialog != null) {
                commDialog.dismiss();
            }

            new CommDialog()
                    .show(
                            this,
                            "结束提醒",
                            "当前直播已结束,观看更多精彩",
                            true,
                            R.color.color_ff7800,
                            "确认",
                            "",
                            new CommDialog.Callback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    exitRoom();
                                }
                            }
                    );
        }
    }

    @Override
    public void onSystemMessage(String json) {
        DebugLogs.info("-----系统世界消息--------->" + json);
        try {
            // Pipe-separated messages need exactly three parts, and the middle one picks the chat
            // line action. Example: "x|qq|u1" adds a 256 line for u1. Java's split drops trailing
            // empty parts, so "x|qq|" has two parts and is ignored.
            if (json.contains("|")) {
                String[] tokens = json.split("\\|");
                if (tokens.length == 3) {
                    switch (tokens[1]) {
                        case "weixin":
                            addUserAction(tokens[2], 255);
                            break;
                        case "qq":
                            addUserAction(tokens[2], 256);
                            break;
                        case "weibo":
                            addUserAction(tokens[2], 257);
                            break;
                        default:
                            break;
                    }
                }
            } else if (Base64Utils.isBase64(json)) {
                // Otherwise the text must be Base64 for UTF-8 JSON with a type and a msgBody
                // string. Invalid JSON is caught below, and the encoding exception is caught by
                // the outer try.
                byte[] data = Base64Utils.decode(json);
                String text = new String(data, "UTF-8");
                try {
                    JSONObject object = new JSONObject(text);
                    String type = object.optString("type");
                    String msgBody = object.optString("msgBody");
                    switch (type) {
                        case "normal_bigGrab": {
                            AllWorldModel bigGiftmsg = JsonUtil.getInstance().fromJson(msgBody, AllWorldModel.class);
                            if (bigGiftmsg != null) {
                                // A big grab goes to its own banner queue and is also added to
                                // linkFragment's world list with the values 1 and 2.
                                bigGiftManager.enqueue(bigGiftmsg);

                                if (linkFragment != null) {
                                    linkFragment.addWorldMessage(bigGiftmsg, 1, 2);
                                }
                            }
                            break;
                        }
                        case "normal_luckGrab": {
                            AllWorldModel luckModel = JsonUtil.getInstance().fromJson(msgBody, AllWorldModel.class);
                            if (luckModel != null) {
                                luckGiftManager.enqueue(luckModel);

                                if (linkFragment != null) {
                                    linkFragment.addWorldMessage(luckModel, 2, 1);
                                }
                            }
                            break;
                        }
                        case "normal_transfer":
                            if (linkFragment != null) {
                                linkFragment.handleTransferMessage(msgBody);
                            }
                            break;
                        case "normal_broadcast": {
                            AllDanmuModel danmuModel = JsonUtil.getInstance().fromJson(msgBody, AllDanmuModel.class);

                            // World broadcasts are copied field by field into a new DanmakuEntity
                            // of type 1 and share the room danmaku queue.
                            DanmakuEntity testEntity1 = new DanmakuEntity();
                            testEntity1.setHeadPic(danmuModel.getAvatar());
                            testEntity1.setMsg(danmuModel.getContents());
                            testEntity1.setUserId(danmuModel.getUid());
                            testEntity1.setLevel(danmuModel.getLevel());
                            testEntity1.setNickName(danmuModel.getNickname());
                            testEntity1.setType(1);
                            danmuManager.enqueue(testEntity1);
                            break;
                        }
                        case "normal_fishGroup": {
                            FishGroupModel fishGroupModel = JsonUtil.getInstance().fromJson(msgBody, FishGroupModel.class);

                            DanmakuEntity testEntity2 = new DanmakuEntity();
                            testEntity2.setHeadPic(fishGroupModel.getAvatar());
                            testEntity2.setMsg(fishGroupModel.getContents().getAnnounce());
                            testEntity2.setUserId(fishGroupModel.getUid());
                            testEntity2.setLevel(fishGroupModel.getLevel());
                            testEntity2.setNickName(fishGroupModel.getNickname());
                            testEntity2.setType(1);
                            // Fish group and geocaching entries share one queue and differ only in
                            // the second enqueue argument, 1 here and 2 below.
                            fishGroupManager.enqueue(testEntity2, 1);
                            break;
                        }
                        case "normal_geocaching": {
                            FishGroupModel fishGroupModel1 = JsonUtil.getInstance().fromJson(msgBody, FishGroupModel.class);

                            DanmakuEntity testEntity3 = new DanmakuEntity();
                            testEntity3.setHeadPic(fishGroupModel1.getAvatar());
                            testEntity3.setMsg(fishGroupModel1.getContents().getAnnounce());
                            testEntity3.setUserId(fishGroupModel1.getUid());
                            testEntity3.setLevel(fishGroupModel1.getLevel());
                            testEntity3.setNickName(fishGroupModel1.getNickname());
                            testEntity3.setType(1);
                            fishGroupManager.enqueue(testEntity3, 2);
                            break;
                        }
                        case "normal_waplogin": {
                            JSONObject bodyObject = new JSONObject(msgBody);
                            String uid = bodyObject.optString("uid");
                            String showMsg = bodyObject.optString("showMsg");
                            // A web-login notice for the current user stops all media and finishes
                            // the room with the server's text.
                            if (uid.equals(App.currentUser.uid)) {
                                stopPush();
                                stopLinkPlayback();
                                stopLinkMic();
                                stopPlayback(true);
                                onFinishWithMessage(showMsg);
                            }
                            break;
                        }
                        case "normal_viphonor": {
                            AllDanmuModel vipDanmuModel = JsonUtil.getInstance().fromJson(msgBody, AllDanmuModel.class);

                            DanmakuEntity vipDanmuEntity = new DanmakuEntity();
                            // The avatar path is prefixed with AppConfig.baseUrl, which the other
                            // danmaku types do not do.
                            vipDanmuEntity.setHeadPic(AppConfig.baseUrl + vipDanmuModel.getAvatar());
                            vipDanmuEntity.setMsg(vipDanmuModel.getContents());
                            vipDanmuEntity.setUserId(vipDanmuModel.getUid());
                            vipDanmuEntity.setLevel(vipDanmuModel.getLevel());
                            vipDanmuEntity.setNickName(vipDanmuModel.getNickname());
                            vipDanmuEntity.setType(1);
                            danmuManager.enqueue(vipDanmuEntity);

                            if (liveModel != null || avRoomId != null) {
                                // Coins are added only when agent_id matches liveModel's AV room
                                // or avRoomId.
                                if ((liveModel != null && vipDanmuModel.getAgent_id().equals(liveModel.getAvRoomId())) || vipDanmuModel.getAgent_id().equals(avRoomId)) {
                                    if (linkFragment != null) {
                                        linkFragment.addCoins(vipDanmuModel.getShell());
                                    }
                                }
                            }
                            break;
                        }
                        default:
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

    @Override
    public void onMessageReceived(TIMMessage msg) {
        if (linkFragment != null) {
            // A conversation with unread messages and a non-empty peer calls clearNewPot; anything
            // else calls hideNewPot.
            if (msg.getConversation().getUnreadMessageNum() > 0 && !msg.getConversation().getPeer().isEmpty()) {
                linkFragment.clearNewPot();
            } else {
                linkFragment.hideNewPot();
            }
        }
    }

    private void addUserAction(String userid, int userAction) {
        // The user id also fills nickName, so the chat line shows the raw id.
        ChatLineModel lineModel = new ChatLineModel();
        lineModel.userAction = userAction;
        lineModel.nickName = userid;
        // The chat list draws only lines whose msg carries a level.
        lineModel.msg = JsonUtil.getInstance().toJson(new com.calrovel.live.model.MsgModel("0", userid));
        linkFragment.addChatLine(lineModel);
    }

    @Override
    public void onFinishWithMessage(String message) {
        // The base class handles the message first, then the room is left as usual.
        super.onFinishWithMessage(message);
        exitRoom();
    }

    public void exitRoom() {
        // Only in isWatchMode is the chat room quit by its chat room id. Link-mic and playback
        // always stop, and the departure message goes out before the manager is released.
        if (liveModel != null && liveModel.getChatRoomId() != null && isWatchMode && chatRoomMgr != null) {
            chatRoomMgr.quitChatRoom(liveModel.getChatRoomId());
        }
        isLiveReady = false;
        stopLinkMic();
        stopPlayback(true);
        if (chatRoomMgr != null) {
            chatRoomMgr.sendActionMessage(262, "离开了", userInfo);
            chatRoomMgr.release();
        }
        // Without a liveModel the group exit and the server notice are skipped. clearChatRoom sets
        // it to null, so a repeated exit skips them too.
        if (liveModel != null) {
            if (chatRoomMgr != null) {
                chatRoomMgr.exitGroup();
            }
            HttpAction.getInstance().getRoomPreview(AppConfig.outRoomUrl, liveModel.getChatRoomId(),
                    App.currentUser.uid,
                    roomRole,
                    App.currentUser.token,
                    null);
            clearChatRoom();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: open linkFragment panels, a loaded end screen, a ready
        // broadcast, the beauty layout. Otherwise the room is left and super still receives the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (linkFragment.isAnyPanelVisible()) {
                linkFragment.hideAllPanels();
                return true;
            } else if (endLiveFragment != null && endLiveFragment.isDataLoaded()) {
                endLiveFragment.endLiveInRoom();
                return true;
            } else if (isWatchMode && isLiveReady) {
                confirmExit();
                return true;
            } else if (beautyLayout.getVisibility() == View.VISIBLE && hideBeautyView.getVisibility() == View.VISIBLE) {
                beautyLayout.setVisibility(View.GONE);
                hideBeautyView.setVisibility(View.GONE);
                return true;
            }
            exitRoom();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSpeakerChanged() {
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onTimeout() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDanmaku(DanmakuEntity entity) {
        // Queues a copy of the entity, like the room danmaku path in onReceiveMessage.
        danmuManager.enqueue(new DanmakuEntity(entity));
    }

    /**
     * 请求管理员列表
     */
    private void requestManagerList() {
        // Fetches the manager list; the raw response is posted as message 261 and parsed on the
        // main thread.
        HttpAction.getInstance().getUserRank(
                AppConfig.myManagerGroupUrl,
                1,
                App.currentUser.uid,
                App.currentUser.token,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (uiHandler != null) {
                            uiHandler.obtainMessage(261, result).sendToTarget();
                        }
                    }
                }
        );
    }

    /**
     * IM 重新登录成功（如意外断开后），重新进入房间
     */
    @Override
    public void onLoginSuccess() {
        // Enters the AV room again after an IM login; joinAvRoom needs liveModel to be set.
        joinAvRoom();
    }

    @Override
    public void onLoginFailed(int ret, String errorMsg) {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLogs.info("----onTrimMemory---->onLowMemory");
    }

    @Override
    public void onLinkRequest(String roomId, LiveModel model, List<LiveModel> list) {
        // Switches rooms without finishing: leaveRoom releases the old room, then the new model is
        // played, joined and shown with isWatchMode false.
        stopPlayback(true);
        leaveRoom();
        if (chatRoomMgr == null) {
            chatRoomMgr = new TCChatRoomMgr();
            chatRoomMgr.setChatRoomListener((TCChatRoomMgr.TCChatRoomListener) this);
            chatRoomMgr.setC2CListener((TCChatRoomMgr.C2CListener) this);
        }
        // The managers are created only if initData skipped them. The one-second message 222 sets
        // the listeners again after the release done by leaveRoom.
        if (linkMicMgr == null) {
            linkMicMgr = TCLinkMicMgr.getInstance();
            linkMicMgr.setLinkMicListener(this);
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(222, 1000);
        }
        this.liveModel = model;
        playLiveStream();
        joinAvRoom();
        if (linkFragment != null) {
            linkFragment.enterLiveRoom(model, false, interactionCount);
        }
    }

    public void leaveRoom() {
        // Does what exitRoom does, without finishing the activity, and also clears the chat lists
        // and App.liveCache; chatRoomMgr must not be null.
        isLiveReady = false;
        stopLinkMic();
        stopPlayback(true);
        if (linkFragment != null) {
            linkFragment.clearChatLists();
        }
        App.liveCache.clear();
        chatRoomMgr.sendActionMessage(262, "离开了", userInfo);
        chatRoomMgr.release();
        if (liveModel != null) {
            chatRoomMgr.exitGroup();
            HttpAction.getInstance().getRoomPreview(AppConfig.outRoomUrl, liveModel.getChatRoomId(),
                    App.currentUser.uid,
                    roomRole,
                    App.currentUser.token,
                    null);
            clearChatRoom();
        }
    }

    public void hideLinkMacButton() {
        if (closeLinkMacButton != null) {
            closeLinkMacButton.setVisibility(View.GONE);
        }
    }

    public void showLinkMacButton() {
        // The button appears only while isLinking is true, so calling this before a link starts
        // has no effect.
        if (isLinking && closeLinkMacButton != null) {
            closeLinkMacButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens only to linkPlayer. When the other party's stream ends or disconnects, the link ends
     * and all partner state is cleared.
     */
    private class TXLivePlayListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int event, Bundle param) {
            switch (event) {
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    //	连麦拉流异常结束
                    showToastAndEndLink("主播的流拉取失败，结束连麦");
                    // The map was just cleared, so the size check below always passes and the main
                    // pusher returns to its non-link quality.
                    linkedUsers.clear();
                    isLinkBusy = false;
                    isLinking = false;
                    linkPlayer.stopPlay(true);
                    closeLinkMacButton.setVisibility(View.GONE);
                    if (linkedUsers.size() == 0) {
                        pusher.setVideoQuality(2, false, false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle status) {

        }
    }
}
