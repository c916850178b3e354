/*
 * Hosts live rooms in one of two modes: an anchor broadcasting their own room (opened with is_live
 * true) or a viewer swiping vertically through a list of rooms. One room container layout is
 * inflated once and holds the video views, the link-mic controls and the chat frame. In viewer
 * mode the page transformer detaches it from the page being left and attaches it to the page that
 * settles, and loadRoomAt then leaves the old chat room, joins the new one and plays its flv
 * stream. NewRoomPresenter does the streaming, link-mic and chat work and reports back through the
 * view and room interfaces, and many callbacks post their UI work through uiHandler. Chat room
 * events from TCChatRoomMgr go to chatRoomListener, and liveModel, roomList, currentPosition,
 * lastPosition and linkMacType are shared by all these paths.
 */
package com.calrovel.live.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.PagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.EndLiveFragment;
import com.calrovel.live.fragment.RoomFragment;
import com.calrovel.live.fragment.WatchFragment;
import com.calrovel.live.fragment.newChatRoom.ChatRoomListener;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.presenter.NewRoomPresenter;
import com.calrovel.live.utils.BeautySettingPannel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.PubUtils;
import com.calrovel.live.utils.SocketIOUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.CustomDialog;
import com.calrovel.live.view.CustomVerticalViewPager;
import com.calrovel.live.view.LinkMacDialog;
import com.calrovel.live.view.TCVideoView;
import com.calrovel.live.viewfeatures.NewChatRoomView;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 房间容器，负责初始化聊天室
 */
public class NewRoomActivity extends BaseLacalBroadActivity
        implements TCChatRoomMgr.C2CListener, TCChatRoomMgr.TCChatRoomListener, NewChatRoomInterface, WatchFragment.PushListener, NewChatRoomView {
    /**
     * Camera and microphone are checked together in requestPermissions, and both are requested
     * under request code 1 if either is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Room whose chat and stream are loaded. Viewers get it from the intent and loadRoomAt
     * replaces it, while the anchor gets it in onLiveStarted.
     */
    public LiveModel liveModel;
    /**
     * Set only in anchor mode, from the chatAvRoomId extra; used to join the anchor's chat room
     * and in onCreateRoomResult.
     */
    public String avRoomId;
    public RoomFragment roomFragment;  //聊天室fragment
    //聊天室消息回调
    public ChatRoomListener chatRoomListener;
    /**
     * True only when opened through openLiveRoom. It chooses camera push over playback, and
     * isAnchor returns it.
     */
    public boolean isLive; //是否是直播
    CustomVerticalViewPager viewPager; //上下滑动房间页面
    CommDialog commDialog;    //切换页面时提示弹框
    PagerAdapter pagerAdapter;
    ////连麦相关///////////////////////////////////
    RelativeLayout audioLinkMicLayout; //音频连麦UI
    ImageView audioLinkMicBg; //音频连麦背景
    ImageView audioLinkMicIcon; //音频连麦图标
    ImageView closeAudioLinkMacView; //关闭音频连麦
    TCChatRoomMgr chatRoomMgr;
    private Animation audioLinkMicAnim;
    ///////////////////////////////////////////
    FrameLayout roomFrameLayout;
    RelativeLayout bigVideoLayout;//大窗口View
    NewRoomPresenter roomPresenter;//业务逻辑（聊天室，直播，连麦，房间信息）放在presenter里操作
    private RelativeLayout roomContainer; //房间布局
    private TCVideoView videoView; //大窗口视频
    private TCVideoView smallVideoView;//小窗口View
    private ImageView closeLinkMacView;// 关闭连麦
    /**
     * Set on every onPageScrolled call, so it follows the page being scrolled; switchToNextRoom
     * and showLiveInfo also set it before scrolling.
     */
    private int currentPosition; //当前页
    /**
     * Starts at -1 so the first page that settles always loads; the page transformer compares it
     * with currentPosition to skip reloading a page that is already loaded.
     */
    private int lastPosition = -1;//已加载房间的页
    private RelativeLayout liveRootLayout;//直播根布局
    /**
     * Replaced in initData by the list from the intent; onDestroy clears it and sets it to null.
     */
    private ArrayList<LiveModel> roomList = new ArrayList<>();//房间列表
    public String flvUrl = null;
    private CustomDialog customDialog; //提示弹窗
    /**
     * Set in onLiveStarted. While it is true, setMute(false) asks for confirmation before ending
     * the broadcast.
     */
    public boolean isLinkMicPending = false;//直播已开始
    /**
     * Taken from the type of the last link-mic request in showUserInfo (0 video, 1 audio); it
     * decides which close icon shows and whether the small view resumes.
     */
    private int linkMacType = 0;//0-视频 1-音频
    /**
     * Counts showGiftPanel calls and goes back to 0 each time the warning dialog is shown.
     */
    int networkWarnCount;//网络不好的次数
    /**
     * Join failures for the current room. It is reset when a room is loaded and when a join
     * succeeds.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, because the views read isLive, roomList and
        // roomPresenter, which initData sets.
        super.onCreate(savedInstanceState);
        PubUtils.initWindow(this);
        setContentView(R.layout.activity_new_play);
        initData();
        initViews();
    }

    /**
     * 开播进入房间
     */
    public static void openLiveRoom(Context context, String avRoomId) {
        // An empty id is only logged and no activity is started.
        if (TextUtils.isEmpty(avRoomId)) {
            DebugLogs.error(("avRoomId==null"));
            return;
        }
        Intent intent = new Intent(context, NewRoomActivity.class);
        // is_live true makes initData read chatAvRoomId instead of the serialized room and list.
        intent.putExtra("is_live", true);
        intent.putExtra("chatAvRoomId", avRoomId);
        context.startActivity(intent);
    }

    /**
     * 其他页面进入聊天室
     */
    public static void openRoomList(Context context, LiveModel liveModel, ArrayList<LiveModel> parcelableArrayList) {
        // A null room is logged and ignored. A null list is allowed and becomes a one-room list
        // below.
        if (liveModel == null) {
            DebugLogs.error(("parcelableArrayList == null||liveModel==null"));
            return;
        }
        if (parcelableArrayList == null) {
            parcelableArrayList = new ArrayList<>();
            parcelableArrayList.add(liveModel);
        }
        Intent intent = new Intent(context, NewRoomActivity.class);
        Bundle bundle = new Bundle();
        // The tapped room travels as a Serializable under chatRoomMsg, and the list as a
        // Parcelable list under roomList.
        bundle.putSerializable("chatRoomMsg", liveModel);
        //过滤密码房间
        for (Iterator<LiveModel> iterator = parcelableArrayList.iterator(); iterator.hasNext(); ) {
            LiveModel next = iterator.next();
            if (next.getRoom_password().equals("1") || "1".equals(next.getType())) {
                iterator.remove();
            }
        }
        //如果点开的是密码房间，只允许加载当前房间
        if (liveModel.getRoom_password().equals("1")) {
            parcelableArrayList.clear();
            parcelableArrayList.add(liveModel);
        }
        // If the filter removed every entry, for example when all rooms had type "1", the tapped
        // room is added back so the pager has at least one page.
        if (parcelableArrayList.isEmpty()) {
            parcelableArrayList.add(liveModel);
        }
        bundle.putParcelableArrayList("roomList", parcelableArrayList);
        intent.putExtra("is_live", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void initData() {
        // The chat manager is created and this activity registered as both of its listeners before
        // the presenter receives the manager.
        chatRoomMgr = new TCChatRoomMgr();
        chatRoomMgr.setChatRoomListener(this);
        chatRoomMgr.setC2CListener(this);
        customDialog = new CustomDialog(this);
        // httpAction comes from the base activity, and the activity itself is passed twice as the
        // presenter's view.
        roomPresenter = new NewRoomPresenter(this, this, httpAction, chatRoomMgr);
        Intent intent = getIntent();
        isLive = intent.getBooleanExtra("is_live", false); //是否是直播
        Bundle bundle = intent.getExtras();  //传过来的数据
        // With no extras, isLive stays false and roomList stays the empty list created with the
        // field.
        if (bundle != null) {
            if (isLive) {
                avRoomId = intent.getStringExtra("chatAvRoomId");
            } else {
                liveModel = (LiveModel) bundle.getSerializable("chatRoomMsg");
                roomList = bundle.getParcelableArrayList("roomList");
            }
        }
        roomPresenter.queryGrabSwitch();
    }

    /**
     * 连接或断开socket
     */
    @Override
    public void setLoading(boolean isloading) {
        // true connects the socket with the current user's uid and token and then registers the
        // auth listener. false disconnects it.
        if (isloading) {
            SocketIOUtils.getInstance().connect(App.currentUser.uid, App.currentUser.token);
            SocketIOUtils.getInstance().setAuthListener(new SocketIOUtils.AuthListener() {
                @Override
                public void onAuthenticated() {
                    // Both authentication and disconnection call runWhenChatReady, so work the
                    // fragment is holding runs whichever way the socket ends up.
                    if (roomFragment != null) {
                        roomFragment.runWhenChatReady();
                    }
                }

                @Override
                public void onDisconnected() {
                    if (roomFragment != null) {
                        roomFragment.runWhenChatReady();
                    }
                }
            });
        } else {
            SocketIOUtils.getInstance().disconnect();
        }
    }

    /**
     * 初始化操作
     */
    private void initViews() {
        //聊天室根布局
        roomContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_room_container, null);
        // roomContainer is inflated with no parent so it can later be added to liveRootLayout or
        // to any pager page, and every view below is looked up inside it.
        videoView = (TCVideoView) roomContainer.findViewById(R.id.video_view); //大窗口
        smallVideoView = (TCVideoView) roomContainer.findViewById(R.id.small_video_view); //连麦小窗口
        closeLinkMacView = (ImageView) roomContainer.findViewById(R.id.ivCloseLinkMac); //屏蔽连麦
        roomFrameLayout = (FrameLayout) roomContainer.findViewById(R.id.fm_room_root); //聊天室根
        bigVideoLayout = (RelativeLayout) roomContainer.findViewById(R.id.rl_big_video);
        audioLinkMicLayout = (RelativeLayout) roomContainer.findViewById(R.id.rl_audio_linkmic);
        audioLinkMicBg = (ImageView) roomContainer.findViewById(R.id.iv_audio_linkmic_bg);
        audioLinkMicIcon = (ImageView) roomContainer.findViewById(R.id.iv_audio_linkmic);
        closeAudioLinkMacView = (ImageView) roomContainer.findViewById(R.id.ivCloseAudioLinkMac);
        // The chat fragment is found in the activity layout, not inside roomContainer.
        roomFragment = (RoomFragment) getSupportFragmentManager().findFragmentById(R.id.fm_room_fragment); //聊天室Fragment
        // Both close icons reach onClick, which stops link-mic.
        closeLinkMacView.setOnClickListener(this);
        closeAudioLinkMacView.setOnClickListener(this);
        liveRootLayout = (RelativeLayout) findViewById(R.id.rl_liver_root);
        viewPager = (CustomVerticalViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PagerAdapter(roomList);
        // onPageScrolled fires while dragging and settling, so currentPosition ends on the settled
        // page's index.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
            }
        });

        //滑动房间监听
        viewPager.setSlideListener(new CustomVerticalViewPager.OnSlideListener() {
            // A swipe with isNext false while this viewer is link-mic'ing in a list of more than
            // one room asks for confirmation first; confirming stops link-mic. The dialog is built
            // once and shown again on later swipes.
            @Override
            public void onSlide(boolean isNext) {
                if (!isNext && roomPresenter.isLinking() && !isLive && roomList.size() > 1) {
                    if (commDialog == null) {
                        commDialog = new CommDialog();
                        commDialog.init(NewRoomActivity.this, "提示", "切换房间会断开连麦！", false, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                refreshLiveRoom(linkMacType);
                            }
                        });
                    }
                    commDialog.show();
                }
            }
        });

        //房间切换动画
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            // Compares each page's view id with currentPosition, so page ids are treated as
            // adapter positions.
            @Override
            public void transformPage(View page, float position) {
                // Runs on every transform frame, turning image loading back on as pages move.
                pagerAdapter.enableImageLoading();
                ViewGroup tempView = (ViewGroup) page;
                // A page scrolled off (position < 0) that is not the current page loses its
                // room_container child, which frees the shared container to be attached elsewhere.
                if (position < 0 && tempView.getId() != currentPosition) { //向上滑动
                    View childAt = tempView.findViewById(R.id.room_container);
                    if (childAt != null && childAt.getParent() != null && childAt.getParent() instanceof ViewGroup) {
                        ((ViewGroup) childAt.getParent()).removeView(childAt);
                        DebugLogs.debug("customVerticalViewPager---removeView 1 +mCurrentItem-->" + currentPosition);
                    }
                    return;
                } else if (tempView.getId() == currentPosition && position == 0) {//向下滑动
                    // The transformer can fire repeatedly at position 0, and lastPosition stops
                    // the same room from loading twice.
                    if (currentPosition == lastPosition) { //当前页已加载
                        return;
                    }
                    if (roomContainer.getParent() != null && roomContainer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) roomContainer.getParent()).removeView(roomContainer);
                        DebugLogs.debug("customVerticalViewPager---removeView 2 +mCurrentItem-->" + currentPosition);
                    }
                    //把房间布局移到当前页并加载房间
                    loadRoomAt(tempView, currentPosition);
                }
            }
        });
        // The adapter is set only after the listeners and transformer are installed, so the first
        // page that settles goes through loadRoomAt.
        viewPager.setAdapter(pagerAdapter);
        // Viewers jump to the page whose avRoomId matches the tapped room. The loop does not
        // break, so the last match wins.
        if (!isLive && roomList != null && !roomList.isEmpty() && liveModel.getAvRoomId() != null) { //非直播
            for (int i = 0; i < roomList.size(); i++) {
                if (roomList.get(i).getAvRoomId().equals(liveModel.getAvRoomId())) {
                    viewPager.setCurrentItem(i);   //让ViewPager显示当前房间
                }
            }
        }
        // The anchor uses no pager page: the container goes straight into liveRootLayout, and the
        // chat room is joined with the anchor's uid.
        if (isLive) { // 如果是直播
            liveRootLayout.setVisibility(View.VISIBLE);
            liveRootLayout.addView(roomContainer);
            if (App.currentUser != null && App.currentUser.uid != null) {
                //聊天室创建
                roomPresenter.joinRoom(avRoomId, App.currentUser.uid);
            }
        }
        // The request returns at once, so the preview and player setup below run before the user
        // answers.
        requestPermissions();
        if (isLive) {
            // The anchor previews the camera in the big view, while viewers get a player in the
            // same view.
            roomPresenter.startPushPreview((TXCloudVideoView) videoView);
        } else {
            //直播间
            roomPresenter.initMainPlayer(videoView);
        }
        //初始化连麦
        roomPresenter.initLinkMic(smallVideoView);
    }

    //加载另一个房间信息
    private void loadRoomAt(ViewGroup group, int position) {
        //退出之前的房间
        SocketIOUtils.getInstance().leaveRoom(liveModel.getChatRoomId(), App.currentUser.uid, liveModel.getHost().getUid());
        // Reached from the page transformer. The previous room is left on the socket, its link-mic
        // stopped and its chat room quit, all using the old liveModel, before that field is
        // replaced below.
        refreshLiveRoom(linkMacType);
        // hideKeyboard here shows the chat fragment's close button.
        hideKeyboard();
        chatRoomMgr.quitChatRoom(liveModel.getChatRoomId());
        DebugLogs.debug("init--> loadVideoAndChatRoom");
        // The chat frame stays hidden until onJoinRoomResult reports code 0.
        roomFrameLayout.setVisibility(View.GONE);
        //重新加入
        group.addView(roomContainer);
        // Recorded before anything else can trigger the transformer, so this page is not loaded
        // again.
        lastPosition = position;
        liveModel = roomList.get(position);
        // Each newly loaded room starts with its own retry budget, and the join result comes back
        // through onJoinRoomResult.
        retryCount = 0;
        // 加入聊天室
        roomPresenter.sendChatMessage(liveModel.getAvRoomId());
        if (liveModel != null) {
            // Picks a stream url containing ".flv" after its first character, and the last such
            // url wins. Example: with ["…/a.m3u8", "…/a.flv"] the second is chosen. If none
            // matches, flvUrl keeps the previous room's value.
            for (String str : liveModel.getSteamurl()) {
                if (str.indexOf(".flv") > 0) {
                    flvUrl = str;
                }
            }
        }
        // The chosen url is also replayed from showGiftPanel when the anchor's network is weak.
        roomPresenter.playMainStream(flvUrl);
    }

    // 屏蔽连麦
    @Override
    public void onClick(View v) {
        // Both close icons do the same thing: refreshLiveRoom ignores the type and stops link-mic.
        super.onClick(v);
        if (v == closeLinkMacView) {  //屏蔽连麦视频
            refreshLiveRoom(linkMacType); //屏蔽视频
        }
        if (v == closeAudioLinkMacView) { //屏蔽音频
            refreshLiveRoom(linkMacType);
        }
    }

    private void requestPermissions() {
        // permission stays 0 only if every permission is granted; any missing one requests both.
        int permission = 0;
        for (String perm : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permission = -1;
            }
        }
        if (permission != 0) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS,
                    1
            );
        }
    }

    @Override
    public void onInit() {
        // The video stays hidden until hideLoading reports that the main stream is playing.
        hideVideoViews();
    }

    @Override
    public void hideLoading() {
        // 主播流开始播放
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Swiping is turned back on here after resetRoom turned it off, and the small view
                // and close icons are hidden.
                viewPager.setScrollable(true);
                smallVideoView.setVisibility(View.GONE);
                showVideoViews();
                hideLinkMacClose();
            }
        });
    }

    @Override
    public void onLinkEnd() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The anchor and viewers see different messages when link-mic ends.
                if (isLive) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_endlive_stop2),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_endlive_stop),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The null checks let this run before initViews has found the views.
     */
    public void hideLinkMacClose() {
        if (closeLinkMacView != null) {
            closeLinkMacView.setVisibility(View.GONE);
        }
        if (closeAudioLinkMacView != null) {
            closeAudioLinkMacView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the close icon that matches linkMacType, and only while the presenter reports
     * linking.
     */
    public void showLinkMacClose() {
        if (linkMacType == 0 && closeLinkMacView != null) {
            if (roomPresenter.isLinking()) {
                closeLinkMacView.setVisibility(View.VISIBLE);
            }
        }
        if (linkMacType == 1 && closeAudioLinkMacView != null) {
            if (roomPresenter.isLinking()) {
                closeAudioLinkMacView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showMessage(String roomId, final int type) {
        // Plays the link-mic stream into the small view (with the big view passed as well), then
        // switches the link-mic UI by type.
        roomPresenter.playLinkMicStream(roomId, smallVideoView, type, videoView);
        onLinkMicModeChanged(type);

    }

    @Override
    public void showNotice(String roomId, final int type) {
        // Does the same work as showMessage(String, int).
        roomPresenter.playLinkMicStream(roomId, smallVideoView, type, videoView);
        onLinkMicModeChanged(type);
    }

    @Override
    public void refreshList() {
        showVideoViews();
    }

    @Override
    public void showEmpty() {

    }

    /**
     * 0 shows the small video view and hides the audio UI. 1 hides the video and shows the audio
     * layout, its close icon and a looping background animation, which is loaded once and reused.
     * Any other value changes nothing.
     */
    public void onLinkMicModeChanged(final int linkMicMode) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (linkMicMode == 0) { //视频连麦
                        showLinkMacClose();
                        smallVideoView.setVisibility(View.VISIBLE);
                        audioLinkMicLayout.setVisibility(View.GONE);
                        closeAudioLinkMacView.setVisibility(View.GONE);
                    } else if (linkMicMode == 1) { //音频连麦
                        smallVideoView.setVisibility(View.GONE);
                        closeLinkMacView.setVisibility(View.GONE);
                        audioLinkMicLayout.setVisibility(View.VISIBLE);
                        closeAudioLinkMacView.setVisibility(View.VISIBLE);
                        if (audioLinkMicAnim == null) {
                            audioLinkMicAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.audio_linkmic_bg_anim);
                        }
                        audioLinkMicBg.startAnimation(audioLinkMicAnim);
                    }
                }
            });
        }
    }

    //取消连麦回调 关闭连麦
    @Override
    public void showCode(int code) {
        // Tears down by type: 0 hides the small view and both close icons; 1 hides the audio
        // layout and cancels the animation, then clears it so the next audio link loads it afresh.
        if (code == 0) { //视频
            smallVideoView.setVisibility(View.GONE);
            hideLinkMacClose();
        } else if (code == 1) {//音频
            audioLinkMicLayout.setVisibility(View.GONE);
            if (audioLinkMicAnim != null) {
                audioLinkMicAnim.cancel();
                audioLinkMicAnim = null;
            }
        }
    }

    //连麦通知回调 开启连麦
    @Override
    public void showNotice(String msg) {
        // Only users other than the host react. msg is compared with the current uid, and a match
        // means this user is the linked user and may close the link.
        if (liveModel != null) {
            if (!App.currentUser.uid.equals(liveModel.getHost().getUid())) {
                audioLinkMicLayout.setVisibility(View.VISIBLE);
                closeAudioLinkMacView.setVisibility(View.GONE);
                if (App.currentUser.uid.equals(msg)) {//可以屏蔽连麦
                    closeAudioLinkMacView.setVisibility(View.VISIBLE);
                }
                if (audioLinkMicAnim == null) {
                    audioLinkMicAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.audio_linkmic_bg_anim);
                }
                audioLinkMicBg.startAnimation(audioLinkMicAnim);
            }
        }
    }

    /**
     * Reverses showNotice(String) for users other than the host; the close icon is hidden only
     * when roomId equals the current uid.
     */
    @Override
    public void showMessage(String roomId) {
        if (liveModel != null) {
            if (!App.currentUser.uid.equals(liveModel.getHost().getUid())) {
                audioLinkMicLayout.setVisibility(View.GONE);
                if (App.currentUser.uid.equals(roomId)) {
                    closeAudioLinkMacView.setVisibility(View.GONE);
                }
                if (audioLinkMicAnim != null) {
                    audioLinkMicAnim.cancel();
                    audioLinkMicAnim = null;
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
        roomPresenter.resume();
        if (smallVideoView != null && linkMacType == 0) {
            smallVideoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
        roomPresenter.pause();
        if (smallVideoView != null) {
            smallVideoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the room list and both video views, disconnects the socket and then destroys
        // the presenter.
        super.onDestroy();
        if (roomList != null) {
            roomList.clear();
            roomList = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (smallVideoView != null) {
            smallVideoView.onDestroy();
        }
        //断开socket
        SocketIOUtils.getInstance().disconnect();
        roomPresenter.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first goes through setMute(false), which may show the end-broadcast dialog; default
        // key handling then still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setMute(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onExitRequested(String roomid) {
        // setMute(true) ends without the confirmation dialog.
        super.onExitRequested(roomid);
        setMute(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLogs.error("----onTrimMemory---->onLowMemory");
    }

    @Override
    public void showAlert(final String message, final int type) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                roomPresenter.startLinkMicPush(videoView, message, type);
            }
        });
    }

    // 上麦请求
    @Override
    public void showUserInfo(final CommonParseModel<UinfoModel> userInfo, final String userId, final int type) {
        // linkMacType is stored before the dialog opens, so close icons and resume use this
        // request's type. Accept, refuse and block map to the three presenter calls with the same
        // type.
        linkMacType = type; //视频0 音频1
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    new LinkMacDialog().showLinkMacDialog(NewRoomActivity.this, userInfo.data, userId, new LinkMacDialog.setListener() {
                        @Override
                        public void onAccept(String socketResponseStr) {
                            roomPresenter.acceptLinkMic(socketResponseStr, type);
                        }

                        @Override
                        public void onRefuse(String socketResponseStr) {
                            roomPresenter.rejectLinkMic(socketResponseStr, type);
                        }

                        @Override
                        public void onProhibit(String socketResponseStr) {
                            roomPresenter.rejectAndBlockLinkMic(socketResponseStr, type);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void hideInput() {
        // Shows the video views again on the UI thread.
        if (NewRoomActivity.this.uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showVideoViews();
                }
            });
        }
    }


    @Override
    public void clearList() {
        // The room's live has ended: the video is hidden, and confirming moves on to another room,
        // while cancelling leaves the video hidden.
        hideVideoViews();
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle("直播提示");
        dialog.setMessage("直播已结束!");
        dialog.setOnClickListener(new CustomDialog.OnClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                switchToNextRoom();
            }
        });
        dialog.show();
    }

    @Override
    public void scrollToBottom() {
        // The anchor's stream stopped unexpectedly; the isFinishing check avoids showing a dialog
        // on a window that is closing. Confirming ends the broadcast through setMute(true) without
        // asking again.
        if (!isFinishing()) {
            customDialog.setTitle("直播提示");
            customDialog.setMessage("直播意外结束了！请更换一个稳定的网络环境在尝试开播！");
            customDialog.setSingleButtonMode();
            customDialog.setOnClickListener(new CustomDialog.OnClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    setMute(true);
                }
            });
            customDialog.show();
        }
    }

    //主播网络不佳时调用，第二次起弹窗提示
    @Override
    public void showGiftPanel() {
        // Each call hides the video. The first call replays the stream silently, and the second
        // shows the dialog and resets the count. Example: calls 1, 2, 3 give replay, dialog,
        // replay.
        hideVideoViews();
        networkWarnCount += 1;
        if (customDialog != null && networkWarnCount >= 2) {
            networkWarnCount = 0;
            customDialog.setTitle("提示");
            customDialog.setMessage("当前主播的网络状态不佳!");
            customDialog.setDoubleButtonMode();
            customDialog.setOnClickListener(new CustomDialog.OnClickListener() {
                @Override
                public void onCancel() {
                    // 继续观看
                    roomPresenter.playMainStream(flvUrl);
                }

                @Override
                public void onConfirm() {
                    // 切换房间
                    switchToNextRoom();
                }
            });
            customDialog.show();
        } else {
                roomPresenter.playMainStream(flvUrl);
        }
    }

    /**
     * Removes the current room and refreshes the adapter. If more than one room remains, it moves
     * one position on, wrapping from the last to 0. Example: 3 rooms left with currentPosition 2
     * gives 0, and with currentPosition 0 gives 1. With one or none left it toasts and calls
     * setMute(false).
     */
    private void switchToNextRoom() {
        roomList.remove(liveModel);
        pagerAdapter.setLiveList(roomList);
        if (roomList.size() > 1) {
            if (currentPosition >= roomList.size() - 1) {
                currentPosition = 0;
            } else {
                currentPosition++;
            }
            viewPager.setCurrentItem(currentPosition, true);
        } else {
            ToastUtils.show(this, "加入直播间失败，退出直播间！");
            setMute(false);
        }
    }

    @Override
    public void setMute(boolean isOn) {
        // Anchor after going live: false asks first and true ends at once, and both clear the
        // flag, call chatRoomListener.onClose and toggleLinkMic. Anchor before going live:
        // toggleLinkMic, then finish. Viewer: only toggleLinkMic.
        if (isLive) {
           if (isLinkMicPending) { //如果已开播
                if (!isOn) {
                    final CustomDialog dialog = new CustomDialog(this);
                    dialog.setMessage("您的观众正在赶来的路上，请问您要结束直播吗？");
                    dialog.setTitle("退出直播");
                    dialog.setOnClickListener(new CustomDialog.OnClickListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            isLinkMicPending = false;
                            chatRoomListener.onClose();
                            roomPresenter.toggleLinkMic();
                        }
                    });
                    dialog.show();
                } else {
                    isLinkMicPending = false;
                    chatRoomListener.onClose();
                    roomPresenter.toggleLinkMic();
                }
            } else {
                roomPresenter.toggleLinkMic();
                finish();
            }
        } else {
            roomPresenter.toggleLinkMic();
        }
    }

    @Override
    public void showEndLive(final long WatchCount, final EndLiveModel liveModel, final Chronometer chronometer) {
        // A null model leaves nothing to show, so the activity ends. Otherwise EndLiveFragment
        // receives the model, the chronometer text as the duration and the watch count, and
        // commitAllowingStateLoss lets this commit even after the activity state is saved.
        if (liveModel == null) {
            roomPresenter.toggleLinkMic();
            finish();
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    EndLiveFragment endLiveFragment = new EndLiveFragment();
                    fragmentTransaction.replace(R.id.fl_end_live_root, endLiveFragment, "EndLiveFragment");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("liveModel", liveModel);
                    bundle.putString("liveTime", chronometer.getText().toString());
                    bundle.putLong("WatchCount", WatchCount);
                    endLiveFragment.setArguments(bundle);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void showHint(final String message) {
        // Posted so the toast is created on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void resetRoom() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Swiping stays off while link-mic starts, until hideLoading turns it back on.
                viewPager.setScrollable(false);
                Toast.makeText(NewRoomActivity.this, R.string.toast_linkmac_starlink,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showJoinTip(final String joinTip) {
        // Empty tips are dropped.
        if (!TextUtils.isEmpty(joinTip)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewRoomActivity.this, joinTip, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    //显示视频布局
    private void showVideoViews() {
        videoView.setVisibility(View.VISIBLE);
        bigVideoLayout.setVisibility(View.VISIBLE);
    }

    //隐藏视频布局
    private void hideVideoViews() {

        // INVISIBLE keeps the views' layout space, unlike GONE.
        videoView.setVisibility(View.INVISIBLE);
        bigVideoLayout.setVisibility(View.INVISIBLE);
    }

    public void refreshLiveRoom(int type) { //type=连麦类型
        // type is ignored; only isLive reaches stopLinkMic.
        roomPresenter.stopLinkMic(isLive);
    }

    @Override
    public void updateViewerCount(int id) {
        // The id is passed on unchanged to requestLinkMic.
        roomPresenter.requestLinkMic(id);
    }

    @Override
    public void showLiveInfo(String roomID, LiveModel liveModel, List<LiveModel> infoList) {
        // Looks the room up by avRoomId. If it is missing, it is inserted after the current page.
        // Example: [A, B, C] at 0 with new room D gives [A, D, B, C] and index 1. The pager then
        // scrolls there, and the transformer loads it.
        int index = -1;
        for (int i = 0; i < roomList.size(); i++) {
            if (roomList.get(i).getAvRoomId().equals(liveModel.getAvRoomId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {// 插入到下一页
            index = currentPosition + 1;
            DebugLogs.error("switchFamilyRoom--index < 0" + index);
            roomList.add(index, liveModel);
            pagerAdapter.setLiveList(roomList);
        }
        currentPosition = index;
        viewPager.setCurrentItem(currentPosition, true);
    }  //跳转到列表序号为currentPosition的房间



    @Override
    public void hideKeyboard() {
        // Despite the name, this shows the chat fragment's close button.
        roomFragment.showCloseButton();
    }

    @Override
    public void clearChat() {
        // Hides the chat fragment's close button, the counterpart of hideKeyboard.
        roomFragment.hideCloseButton();
    }

    @Override
    public TCChatRoomMgr getChatRoomMgr() {
        return chatRoomMgr;
    }

    /**
     * The anchor is whoever opened the activity in live mode.
     */
    @Override
    public boolean isAnchor() {
        return isLive;
    }

    @Override
    public boolean isPlaying() {
        // Reports the presenter's link-mic state, not playback.
        return roomPresenter.isLinking();
    }
/////////////////socketio///////////////////////////////
    /**
     * 创建群组回调
     */
    @Override
    public void onCreateRoomResult(int i, String s) {
        // Code 0 shows the chat frame and sends the watch message for avRoomId on the UI thread;
        // any other code only toasts.
        if (i == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    roomFrameLayout.setVisibility(View.VISIBLE);
                    if (roomFragment != null) {
                        roomFragment.sendWatchMessage(avRoomId);
                    }
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(NewRoomActivity.this, "创建房间失败，请重新关闭应用后重试");
                }
            });
        }
    }

    @Override
    public void onJoinRoomResult(int code, String msg, String avRoomId) {
        // Success hands the current room and list to the chat fragment. A failure counts only when
        // it is for the current room, so results from a room already left are ignored. The first
        // failure retries and the second moves to another room.
        if (code == 0) {
            roomFrameLayout.setVisibility(View.VISIBLE);
            roomFragment.joinRoom(liveModel, roomList);
            retryCount = 0;
        } else {
            if (liveModel.getAvRoomId().equals(avRoomId)) {
                retryCount++;
                if (retryCount < 2) {
                    roomPresenter.sendChatMessage(liveModel.getAvRoomId());
                } else {
                    switchToNextRoom();
                }
            }
        }
    }
    @Override
    public void onSendMessageResult(int code, TIMMessage message) {
        // Only logs; the type of the first element decides which success text is written.
        if (message != null) {
            if (code == 0) {
                if (message.getElement(0).getType() == TIMElemType.Text) {
                    DebugLogs.debug("onSendTextMsg" + "success:" + message);
                } else {
                    DebugLogs.debug("onSendMsg" + "success:");
                }
            } else {
                DebugLogs.debug("onSendMsg" + "fail:" + code + " msg:" + message.getMsgId());
            }
        }
    }

    @Override
    public void onReceiveMessage(int i, String s, TIMUserProfile timUserProfile, String s1) {
        // Member events are dropped while no chatRoomListener is set.
        if (chatRoomListener != null) {
            chatRoomListener.onMemberEvent(i, s, timUserProfile, s1);
        }
    }

    @Override
    public void onGroupDeleted(String message) {
    }

    @Override
    public void onSystemMessage(String groupId) {
        // Forwarded as a notice, and dropped when no listener is set.
        if (chatRoomListener != null) {
            chatRoomListener.onNotice(groupId);
        }

    }

    @Override
    public void onMessageReceived(TIMMessage msg) {
        // Chat messages are dropped while no listener is set.
        if (chatRoomListener != null) {
            chatRoomListener.onMessageReceived(msg);
        }
    }



    /**
     * Flips the camera through the presenter.
     */
    @Override
    public void showGiftPanel2() {
        // 翻转摄像头
        roomPresenter.switchCamera();
    }

    /**
     * enabled turns mirroring on or off.
     */
    @Override
    public void setFollowEnabled(boolean enabled) {
        // 是否开启镜像
        roomPresenter.setMirror(enabled);
    }

    /**
     * Opens the beauty panel in the chat fragment.
     */
    @Override
    public void hideGiftPanel() {
        // 显示美颜面板
        roomFragment.showBeautyPanel();
    }

    @Override
    public void refreshRoomInfo() {
        // Closes the beauty panel.
        roomFragment.hideBeautyPanel();
    }

    @Override
    public void onEnterRoom() {
        // Shows the close icon for the current link type, and only while linking.
        showLinkMacClose();
    }

    @Override
    public void onExitRoom() {
        // Hides both close icons.
        hideLinkMacClose();
    }

    @Override
    public void onPushUrl(String pushUrl) {
        // Starts pushing to the url the fragment obtained.
        roomPresenter.startPush(pushUrl);
    }

    @Override
    public void onBack() {
        // Same path as the back key.
        setMute(false);
    }

    /**
     * Marks the broadcast as started so that leaving asks first, shows the start notice and keeps
     * the room model for later use.
     */
    @Override
    public void onLiveStarted(LiveModel liveModel) {
        // 直播開始
        isLinkMicPending = true;
        hideKeyboard();
        roomFragment.startLiveNotice(liveModel);
        this.liveModel = liveModel;
    }

    @Override
    public void onSwitchCamera() {
        roomPresenter.switchCamera();
    }

    @Override
    public void onBeautyOn() {
        // 美颜開啟
        roomFragment.showBeautyPanel();
    }

    @Override
    public void onBeautyOff() {
        roomFragment.hideBeautyPanel();
    }

    @Override
    public void onPreviewReady() {
        // Starts the camera preview in the big view.
        roomPresenter.startCameraPreview(videoView);
    }

    @Override
    public void onPhotoRequested() {
        // Stops the preview.
        roomPresenter.stopCameraPreview();
    }

    /**
     * Forwards one beauty setting, with its id, to the presenter.
     */
    public void applyBeauty(BeautySettingPannel.BeautyParams params, int id) {
        roomPresenter.applyBeautyParam(params, id);
    }

}
