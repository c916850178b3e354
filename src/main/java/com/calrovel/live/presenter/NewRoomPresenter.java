/*
 * Runs a live room's audio and video on the Tencent live SDK: one pusher and one player for the
 * host's main stream, plus a second pusher and player for a link-mic connection between the host
 * and one viewer. Link requests, responses and stop notices arrive from the shared TCLinkMicMgr
 * through the listener callbacks. Each step then fetches a push or play address through HttpAction
 * and hands the result to NewChatRoomView. The linking and linkMicPending flags, linkMicType and
 * requesterId are the state those callbacks share, and activity.isLive selects the host or viewer
 * path. Setup must come before use: startPushPreview before startPush, initMainPlayer before
 * playMainStream, and initLinkMic before any link push or play.
 */
package com.calrovel.live.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.PushUrlModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.BeautySettingPannel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.TCVideoView;
import com.calrovel.live.viewfeatures.NewChatRoomView;
import com.tencent.TIMMessage;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the link-mic listener, so TCLinkMicMgr delivers requests, responses, member push
 * addresses and stop notices to this object. The same class serves both the host and a viewer.
 */
public class NewRoomPresenter implements TCLinkMicMgr.TCLinkMicListener {
    private NewRoomActivity activity;
    private NewChatRoomView chatRoomView;
    private HttpAction httpAction;
    private TXLivePlayer mainPlayer;//主播流播放
    private TXLivePlayer linkMicPlayer;//连麦流播放
    private TXLivePusher mainPusher;//主播推流
    private TXLivePusher linkMicPusher;//连麦推流
    /**
     * Set when the host accepts a link or a viewer receives an accept response, and cleared by
     * stopLinkMic or by a failed push-address fetch. resume, pause and playLinkMicStream read it
     * to decide which player and pusher to touch.
     */
    private boolean linking = false;
    private String playUrl;//播放地址
    private TCLinkMicMgr linkMicMgr;//连麦消息处理、实现连麦
    private TCChatRoomMgr chatRoomMgr;
    private ArrayList<String> rejectedUsers = new ArrayList<>();//被主播拒绝过的用户列表，之后该用户的连麦请求会被拒绝
    /**
     * Set in onReceiveLinkMicRequest and used by stopLinkMic's host branch to kick the linked user
     * out. Ending a link does not reset it.
     */
    private String requesterId = "";//连麦用户id
    /**
     * 0 selects a video link and any other value an audio-only link, as startLinkMicPush shows.
     * requestLinkMic sets it on the viewer and acceptLinkMic on the host. The URL fetches and
     * stopLinkMic read this stored value rather than their own roomType arguments.
     */
    private int linkMicType = 0;
    /**
     * Read only by leaveRoom; nothing in this class assigns it, so the value sent there is 0.
     */
    private int roomType = 0;
    TXLivePushConfig pushConfig;
    TXLivePushConfig linkMicPushConfig;
    /**
     * Keeps the host from handling two requests at once; onReceiveLinkMicRequest answers a second
     * requester with a wait message while this is true.
     */
    private boolean linkMicPending = false;//是否正在处理连麦请求
    /**
     * Scratch result of the blocked-user scan in onReceiveLinkMicRequest; each scan first resets
     * it to false.
     */
    boolean linkMicRejected;//该用户是否在拒绝名单中
    public UserInfoDBModel userInfo;//用户自己的信息

    //美颜参数设置
    private int beautyLevel = 5;
    /**
     * These levels seed the main push config in startPushPreview and are rewritten by
     * applyBeautyParam. That method resends all four together, so changing one level keeps the
     * other three.
     */
    private int whiteningLevel = 3;
    private int ruddyLevel = 2;
    private int beautyStyle = TXLiveConstants.BEAUTY_STYLE_SMOOTH;
    /**
     * Both listeners are created once in the constructor, so the same object can be reattached
     * after stopMainPlay or stopLinkMicPlay detaches it.
     */
    MainPlayListener mainPlayListener;
    LinkMicPlayListener linkMicPlayListener;

    public NewRoomPresenter(NewRoomActivity activity, NewChatRoomView chatRoomView, HttpAction httpAction, TCChatRoomMgr chatRoomMgr) {
        this.activity = activity;
        this.chatRoomView = chatRoomView;
        this.httpAction = httpAction;
        // The cached own profile; joinRoom treats a missing uid here as an expired login, and
        // leaveRoom sends it with the leave message.
        userInfo = CacheDataManager.getInstance().loadUser();
        linkMicMgr = TCLinkMicMgr.getInstance();
        // The manager is a shared singleton, so this registration replaces any earlier listener;
        // destroy removes it again.
        linkMicMgr.setLinkMicListener(this);
        this.chatRoomMgr = chatRoomMgr;
        mainPlayListener = new MainPlayListener();
        linkMicPlayListener = new LinkMicPlayListener();
    }

    public void startPushPreview(TXCloudVideoView preview) {
        // An existing pusher is reused, so a repeat call only reapplies the listener, quality,
        // mirror and config before restarting the preview.
        if (mainPusher == null) {
            mainPusher = new TXLivePusher(activity);
        }
        mainPusher.setPushListener(new LivePushListener());
        mainPusher.setVideoQuality(TXLiveConstants.VIDEO_QUALITY_HIGH_DEFINITION, false, false);
        mainPusher.setMirror(true);

        // A fresh config is built on every call from the current beauty fields, so levels changed
        // through applyBeautyParam carry over into a new preview.
        pushConfig = new TXLivePushConfig();
        pushConfig.setBeautyFilter(beautyLevel, whiteningLevel, ruddyLevel);
        pushConfig.enableScreenCaptureAutoRotate(false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.star_go_out, options);
        pushConfig.setPauseImg(bitmap);//直接推图片
        // With both pause flags set, a pusher paused through pause() sends the decoded star_go_out
        // bitmap while audio and video are paused.
        pushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO | TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO);
        mainPusher.setConfig(pushConfig);
        mainPusher.startCameraPreview(preview);
    }

    /**
     * Does nothing until startPushPreview has created mainPusher.
     */
    public void startPush(String url) {
        if (mainPusher != null) {
            mainPusher.startPusher(url);
        }

    }

    /**
     * Must run before playMainStream, which uses mainPlayer without a null check; an existing
     * player is reused with its view and listener reset.
     */
    public void initMainPlayer(TXCloudVideoView videoView) {
        if (mainPlayer == null) {
            mainPlayer = new TXLivePlayer(activity);
        }
        mainPlayer.setPlayerView(videoView);
        mainPlayer.setRenderRotation(0);//RENDER_ROTATION_PORTRAIT，视频画面按照原始角度渲染
        mainPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);//铺满屏，用于消除黑边
        mainPlayer.setPlayListener(mainPlayListener);
        //点播、直播播放配置
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        // The main stream's cache adjusts itself between bounds of 1 and 5. The link player
        // further down pins both bounds to 1.
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1);
        playConfig.setMaxAutoAdjustCacheTime(5);
        mainPlayer.setConfig(playConfig);
    }

    /**
     * Builds both halves of a link: a second pusher for the local camera or microphone, and a
     * second player for the other party's stream. startLinkMicPush and playLinkMicStream do
     * nothing if this has not run.
     */
    public void initLinkMic(TXCloudVideoView videoView) {
        //连麦推流配置
        linkMicPusher = new TXLivePusher(activity);
        linkMicPushConfig = new TXLivePushConfig();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.star_go_out, options);
        linkMicPushConfig.setPauseImg(bitmap);//直接推图片
        linkMicPushConfig.setPauseImg(30, 5);
        linkMicPushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO | TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO);
        linkMicPushConfig.enableAEC(true);
        linkMicPushConfig.setHardwareAcceleration(1);//视频硬编码

        linkMicPushConfig.setAudioSampleRate(48000);
        linkMicPushConfig.setVideoResolution(6);
        // With auto adjustment on, the link video bitrate moves between these bounds of 100 and
        // 300.
        linkMicPushConfig.setMinVideoBitrate(100);
        linkMicPushConfig.setMaxVideoBitrate(300);
        linkMicPushConfig.setAutoAdjustBitrate(true);
        // compute maps 50 and 0 on a 0 to 100 scale to the pusher's 0 to 9 levels (50 / (100 / 9)
        // gives 4 with integer division); 3 as the first argument gives 0 to 3.
        linkMicPusher.setBeautyFilter(0, TCUtils.compute(9, 100, 50), TCUtils.compute(3, 100, 0), 0);

        linkMicPusher.setPushListener(new LinkMicPushListener());
        // setConfig runs after every config field is set; startLinkMicPush later flips pure-audio
        // mode on the same config object and calls setConfig again.
        linkMicPusher.setConfig(linkMicPushConfig);
        linkMicPusher.setMicVolume(2.0f);

        linkMicPlayer = new TXLivePlayer(activity);
        // Both cache bounds are 1, so the partner's stream keeps a fixed short buffer. Echo
        // cancellation is enabled on this player as well as on the link pusher.
        TXLivePlayConfig materPlayConfig = new TXLivePlayConfig();
        materPlayConfig.setAutoAdjustCacheTime(true);
        materPlayConfig.setMinAutoAdjustCacheTime(1);
        materPlayConfig.setMaxAutoAdjustCacheTime(1);
        materPlayConfig.enableAEC(true);
        linkMicPlayer.setConfig(materPlayConfig);
        linkMicPlayer.setPlayListener(linkMicPlayListener);
        linkMicPlayer.enableHardwareDecode(false);
        linkMicPlayer.setPlayerView(videoView);
        DebugLogs.debug("----initLinkMic--success->" + linkMicPlayer);
    }

    public boolean isLinking() {
        return linking;
    }

    //播放主播流
    public void playMainStream(final String flvUrl) {
        // A null or empty URL is ignored and leaves any current playback untouched.
        if (TextUtils.isEmpty(flvUrl)) {
            return;
        }

        // Player work is posted to the UI thread, so network and SDK callbacks such as stopLinkMic
        // can call this directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatRoomView.onInit();
                // Stops any earlier stream and clears its last frame, then reattaches the listener
                // that stopMainPlay removed.
                mainPlayer.stopPlay(true);
                mainPlayer.setPlayListener(mainPlayListener);
                mainPlayer.enableHardwareDecode(false);
                mainPlayer.startPlay(flvUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            }
        });
    }

    public void stopMainPlay(final boolean clearLastFrame) {
        if (mainPlayer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Detaching the listener first keeps events from the stopped stream away from
                    // MainPlayListener, whose PLAY_EVT_PLAY_END case calls onBackPressed.
                    mainPlayer.setPlayListener(null);
                    mainPlayer.stopPlay(clearLastFrame);
                }
            });
        }
    }

    public void stopPush() {
        if (mainPusher != null) {
            // Preview, screen capture and listener are stopped before the pusher itself. The
            // pusher object is kept, so startPushPreview can reuse it.
            mainPusher.stopCameraPreview(false);
            mainPusher.stopScreenCapture();
            mainPusher.setPushListener(null);
            mainPusher.stopPusher();
        }
    }

    /**
     * End or network loss of the partner's stream ends the whole link. activity.isLive picks
     * stopLinkMic's host branch, which kicks the partner, or its viewer branch, which notifies the
     * host.
     */
    public class LinkMicPlayListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int event, Bundle param) {
            switch (event) {
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                    chatRoomView.clearList();
                    stopLinkMic(activity.isLive);
                    break;
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    chatRoomView.clearList();
                    stopLinkMic(activity.isLive);
                    break;
                default:

                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    /**
     * Watches the main pusher. Camera and microphone failures become permission hints, and a
     * network disconnect calls scrollToBottom on the view. Every other handled event is only
     * logged.
     */
    class LivePushListener implements ITXLivePushListener {
        @Override
        public void onPushEvent(int event, Bundle param) {
            if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
                DebugLogs.debug("--------->TXLiveConstants.PUSH_EVT_PUSH_BEGIN");
            } else if (event == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
                chatRoomView.scrollToBottom();
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
                chatRoomView.showHint("开播打开摄像头失败，请检查是否有相应权限！");
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL) {
                chatRoomView.showHint("开播打开麦克风失败，请检查是否有相应权限！");
            } else if (event == TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL) {
                DebugLogs.error("--------->TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL 当前机型不支持视频硬编码");
            } else if (event == TXLiveConstants.PUSH_WARNING_SERVER_DISCONNECT) {
                DebugLogs.error("--------->TXLiveConstants.PUSH_WARNING_SERVER_DISCONNECT 被服务器踢掉推流");
            }

        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    /**
     * Watches the link pusher. Once its stream begins, the host is told this user joined. Network
     * loss or a camera or microphone failure shows a hint and ends the link in this side's role.
     */
    class LinkMicPushListener implements ITXLivePushListener {
        @Override
        public void onPushEvent(int event, Bundle param) {
            if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {//推流成功
                DebugLogs.debug("--------->TXLiveConstants.PUSH_EVT_PUSH_BEGIN");
                // playUrl holds whatever the most recent fetchPlayUrl or fetchLinkMicPlayUrl
                // response stored.
                linkMicMgr.notifyLinkMicJoined(activity.liveModel.getHost().getUid(), TCLoginMgr.getInstance().getLoginInfo().identifier, playUrl);
            } else if (event == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
                DebugLogs.debug("--------->TXLiveConstants.PUSH_ERR_NET_DISCONNECT");
                chatRoomView.showHint(activity.getString(R.string.toast_linkend_stream_stop));
                stopLinkMic(activity.isLive);
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
                chatRoomView.showHint(activity.getString(R.string.toast_permission_camera));
                stopLinkMic(activity.isLive);
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL) {
                chatRoomView.showHint(activity.getString(R.string.toast_permission_mac));
                stopLinkMic(activity.isLive);
            } else if (event == TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL) {
                DebugLogs.debug("当前机型不支持视频硬编码");
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    /**
     * Drives the viewer's main-stream UI. The first frame hides loading, end of stream leaves
     * through onBackPressed, a reconnect warning shows a toast, and a disconnect calls
     * showGiftPanel.
     */
    public class MainPlayListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int event, Bundle bundle) {
            switch (event) {
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                    DebugLogs.error("--" + "播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_BEGIN");
                    chatRoomView.hideLoading();
                    break;
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    DebugLogs.error("--" + "播放视频状态->TXLiveConstants.PLAY_ERR_NET_DISCONNECT");
                    chatRoomView.showGiftPanel();
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                    DebugLogs.error("--" + "播放视频状态  MainPlayListener->TXLiveConstants.PLAY_EVT_PLAY_LOADING" + Thread.currentThread().getId());
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                    chatRoomView.onBackPressed();
                    DebugLogs.error("--" + "播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_END");
                    break;
                case TXLiveConstants.PLAY_WARNING_RECONNECT:
                    DebugLogs.error("--" + "播放视频状态->TXLiveConstants.PLAY_WARNING_RECONNECT");
                    ToastUtils.show(activity, "当前主播的网络状态不佳!");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {
        }
    }

    /**
     * roomType 0 shows the view and starts a mirrored camera preview with video. Any other value
     * switches the shared config to pure audio and leaves the view alone. The config is reapplied
     * after the pure-audio flag changes, and only then does pushing start.
     */
    public void startLinkMicPush(final TXCloudVideoView aliRenderView, String url, int roomType) {
        if (linkMicPusher != null) {
            if (roomType == 0) {
                //视频连麦
                aliRenderView.setVisibility(View.VISIBLE);
                linkMicPusher.setMirror(true);//设置镜像
                linkMicPushConfig.enablePureAudioPush(false);
                linkMicPusher.setVideoQuality(5, false, false);
                linkMicPusher.startCameraPreview(aliRenderView);
            } else {
                linkMicPushConfig.enablePureAudioPush(true);//纯音频推流
            }
            linkMicPusher.setConfig(linkMicPushConfig);
            linkMicPusher.startPusher(url);
            chatRoomView.refreshList();
        }
    }

    /**
     * Runs on the UI thread and clears the last frame. The listener is removed after stopping, and
     * the view's showCode receives the link type.
     */
    public void stopLinkMicPlay(final int roomType) {
        if (linkMicPlayer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linkMicPlayer.stopPlay(true);
                    linkMicPlayer.setPlayListener(null);
                    chatRoomView.showCode(roomType);
                }
            });
        }
    }

    /**
     * Ignored unless initLinkMic has run and a link is active. An id of 0 renders into view1, and
     * any other id into view2. The listener is reattached because stopLinkMicPlay removes it.
     */
    public void playLinkMicStream(final String url, final TXCloudVideoView view1, final int id, final TXCloudVideoView view2) {
        if (linkMicPlayer != null && linking) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id == 0) {
                        linkMicPlayer.setPlayerView(view1);
                    } else {
                        linkMicPlayer.setPlayerView(view2);
                    }
                    linkMicPlayer.setPlayListener(linkMicPlayListener);
                    linkMicPlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                }
            });
        }
    }

    /**
     * Stops the preview, clearing its frame, and then the push. The pusher stays allocated for a
     * later startLinkMicPush.
     */
    public void stopLinkMicPush(int roomType) {
        if (linkMicPusher != null) {
            linkMicPusher.stopCameraPreview(true);
            linkMicPusher.stopPusher();
            chatRoomView.hideInput();
        }
    }

    /**
     * Called from onReceiveMemberPushUrl with the host uid as chatroomId. A successful reply
     * stores the linked user's play address in playUrl and passes it to showNotice.
     */
    public void fetchLinkMicPlayUrl(String url, String chatroomId, String requesterId, String uid, String token, final int roomType) {//获取连麦播放流地址
        httpAction.bindSubscriber(url, chatroomId, requesterId, uid, token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                super.onSuccess(jsonResult);
                CommonParseModel<PushUrlModel> model = (CommonParseModel<PushUrlModel>) JsonUtil.getInstance().fromJson(jsonResult, new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                // A result counts only if it parses and carries a success code. The finishing
                // check drops replies that arrive after the activity has begun to close.
                if (model != null && HttpAction.isSuccessCode(model.code)) {
                    if (!activity.isFinishing()) {
                        playUrl = model.data.playUrl;
                        chatRoomView.showNotice(model.data.playUrl, roomType);

                        // For roomType 1, the group also receives a 277 custom message carrying
                        // the linked user's id, and that user is recorded as the room's link user.
                        if (roomType == 1) {
                            chatRoomMgr.sendRawGroupCustomMessage(277, "{\"suid\": \"" + requesterId + "\"}");
                            chatRoomMgr.updateLinkMicUser(activity.avRoomId, requesterId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Its reply overwrites playUrl with the host's play address and passes that address, with the
     * given type, to showMessage.
     */
    public void fetchPlayUrl(String url, String chatRoomId, String uid, String token, final int roomType) {//获取主播播放地址
        httpAction.bindMaster(url, chatRoomId, uid, token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                super.onSuccess(jsonResult);
                CommonParseModel<PushUrlModel> model = (CommonParseModel<PushUrlModel>) JsonUtil.getInstance().fromJson(jsonResult, new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                if (model != null && HttpAction.isSuccessCode(model.code)) {
                    if (!activity.isFinishing()) {
                        playUrl = model.data.playUrl;
                        chatRoomView.showMessage(model.data.playUrl, roomType);
                    }

                }
            }
        });
    }

    /**
     * Viewer step after an accept. On success the main stream stops, the host's play address is
     * fetched, and the push address goes to showAlert. A failed call, an unparsable reply or a
     * non-success code resets linking, so another request can be made.
     */
    public void fetchLinkMicPushUrl(String url, String chatRoomId, String requesterId, String token, final int roomType) {//获取连麦推流地址
        httpAction.checkFollowCross(url, chatRoomId, requesterId, token, roomType, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                super.onSuccess(jsonResult);
                CommonParseModel<PushUrlModel> model = (CommonParseModel<PushUrlModel>) JsonUtil.getInstance().fromJson(jsonResult, new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                if (model != null) {
                    if (!activity.isFinishing()) {
                        boolean codeIs100 = HttpAction.isSuccessCode(model.code);
                        if (codeIs100) {
                            String pushUrl = model.data.pushUrl;
                            stopMainPlay(true);
                            // Both calls use the stored linkMicType, not this method's roomType
                            // argument.
                            fetchPlayUrl(AppConfig.rtmpAccUrl, activity.liveModel.getHost().getUid(), App.currentUser.uid, App.currentUser.token, linkMicType);
                            chatRoomView.showAlert(pushUrl, linkMicType);
                        } else {
                            linking = false;
                            DebugLogs.error("拉取连麦推流地址失败");
                        }
                    }
                } else {
                    linking = false;
                }
            }

            @Override
            public void onFailure(Map<String, ?> request) {
                super.onFailure(request);
                linking = false;
            }
        });
    }

    public void resume() {
        // The main player resumes only outside a link, because fetchLinkMicPushUrl stops it when a
        // link begins. The link player and link pusher resume only during one.
        if (mainPlayer != null && !linking) {
            mainPlayer.resume();
        }
        if (linkMicPlayer != null && linking) {
            linkMicPlayer.resume();
        }
        if (mainPusher != null) {
            mainPusher.resumePusher();
        }
        if (linkMicPusher != null && linking) {
            linkMicPusher.resumePusher();
        }
    }

    /**
     * The main player and main pusher pause unconditionally, and the link pair only while linking.
     * Paused pushers fall back to their configured pause image.
     */
    public void pause() {
        if (mainPlayer != null) {
            mainPlayer.pause();
        }
        if (linkMicPlayer != null && linking) {
            linkMicPlayer.pause();
        }
        if (mainPusher != null) {
            mainPusher.pausePusher();
        }
        if (linkMicPusher != null && linking) {
            linkMicPusher.pausePusher();
        }
    }

    /**
     * Nulling linkMicPusher turns startLinkMicPush and stopLinkMicPush into no-ops afterwards.
     * Unregistering from the shared link manager stops further messages from reaching this
     * presenter.
     */
    public void destroy() {
        if (mainPlayer != null) {
            mainPlayer.stopPlay(true);
        }
        if (linkMicPusher != null) {
            linkMicPusher.stopPusher();
            linkMicPusher.setPushListener(null);
            linkMicPusher = null;
        }
        if (linkMicPlayer != null) {
            linkMicPlayer.setPlayListener(null);
            linkMicPlayer.stopPlay(true);
        }
        if (linkMicMgr != null) {
            linkMicMgr.setLinkMicListener(null);
        }
    }

    /**
     * Leaves in the role given by activity.isLive: the host stops pushing and dismisses the group,
     * while a viewer reports leaving and quits the chat room. stopLinkMic runs before liveModel is
     * cleared because its viewer branch reads liveModel.
     */
    public void toggleLinkMic() {
        if (activity.isLive) {
            stopLinkMicSession();
        } else {
            leaveRoom();
        }
        stopLinkMic(activity.isLive);
        activity.liveModel = null;
        chatRoomMgr.release();
    }

    //终止推流并解散聊天室
    private void stopLinkMicSession() {
        stopPush();
        chatRoomMgr.dismissGroup(activity.avRoomId);
    }

    private void leaveRoom() {
        // The server notice is skipped when the model or the logged-in user is missing, and its
        // callback is null, so the reply is ignored.
        if (activity != null && activity.liveModel != null && App.currentUser != null) {
            httpAction.getRoomPreview(AppConfig.outRoomUrl, activity.liveModel.getChatRoomId(), App.currentUser.uid, roomType, App.currentUser.token, null);
        }
        // The leave message (text "离开了", "left") goes out before playback stops and the chat room
        // is quit.
        chatRoomMgr.sendActionMessage(262, "离开了", userInfo);
        stopMainPlay(true);
        chatRoomMgr.quitChatRoom(activity.liveModel.getChatRoomId());
        activity.finish();
    }

    /**
     * The host's accept sends response code 1 with the host's uid as the reason. The viewer's
     * onReceiveLinkMicResponse needs that reason to be non-empty before it starts linking. The
     * main pusher's quality changes for the link, and stopLinkMic's host branch restores high
     * definition.
     */
    public void acceptLinkMic(String requestUserId, int roomType) {
        this.linkMicType = roomType;
        linkMicPending = false;
        linking = true;
        linkMicMgr.sendLinkMicResponse(requestUserId, 1, App.currentUser.uid, roomType);
        mainPusher.setVideoQuality(4, true, true);
    }

    /**
     * Sends code 2 with a JSON reason, which the requester's onReceiveLinkMicResponse passes to
     * showJoinTip. Both flags are cleared, so the next request is handled normally.
     */
    public void rejectLinkMic(final String requesterId, int roomType) {
        linking = false;
        linkMicPending = false;
        linkMicMgr.sendLinkMicResponse(requesterId, 2, buildReasonJson(2, "主播拒绝了您的连麦请求!"), roomType);
    }

    public void rejectAndBlockLinkMic(final String requesterId, int roomType) {
        linking = false;
        linkMicPending = false;
        // The list is only ever appended to, and onReceiveLinkMicRequest checks every later
        // request from this user against it.
        rejectedUsers.add(requesterId);//加入拒绝名单中
        linkMicMgr.sendLinkMicResponse(requesterId, 2, buildReasonJson(2, "主播拒绝了您的连麦请求!"), roomType);
    }

    /**
     * For example, (2, "x") yields {"reason":"x"}, while any other code yields the empty object
     * "{}".
     */
    private String buildReasonJson(int code, String reason) {
        JSONObject jsonObject = new JSONObject();
        if (code == 2) {
            try {
                jsonObject.put("reason", reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    @Override
    public void onNewMessage(TIMMessage msg) {
    }

    /**
     * Request handling runs in order: an active link rejects, a pending request rejects, a blocked
     * user is rejected, and only then is the requester's info fetched. linkMicPending stays true
     * until the host accepts or rejects, or the info response is unusable, so a second requester
     * gets the "please wait" reply meanwhile.
     */
    @Override
    public void onReceiveLinkMicRequest(String requestUserId, String requestUserName, int roomType) {//收到连麦请求
        DebugLogs.error("收到连麦消息" + requestUserId + requestUserName);
        // A host that is already linked refuses every new request.
        if (linking) {
            linkMicMgr.sendLinkMicResponse(requestUserId, 2, buildReasonJson(2, "主播端连麦人数超过最大限制"), roomType);
        } else if (linkMicPending) {
            linkMicMgr.sendLinkMicResponse(requestUserId, 2, buildReasonJson(2, "请稍后，主播正在处理其它人的连麦请求"), roomType);
        } else {
            linkMicPending = true;
            // Stored before the scan so stopLinkMic can later kick this user.
            this.requesterId = requestUserId;
            linkMicRejected = false;
            for (String id : rejectedUsers) {
                if (id.equals(requesterId)) {
                    linkMicRejected = true;
                    linkMicMgr.sendLinkMicResponse(requestUserId, 2, buildReasonJson(2, "主播拒绝了您的连麦请求"), roomType);
                }
            }
            if (linkMicRejected) {
                linkMicPending = false;
            } else {
                // The requester's profile goes to showUserInfo. The host's later acceptLinkMic or
                // reject call clears linkMicPending, as do a non-success reply and a failed call
                // below.
                httpAction.getFriendRelation(AppConfig.userInfoUrl, App.currentUser.uid, this.requesterId, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String jsonResult) {
                        super.onSuccess(jsonResult);
                        CommonParseModel<UinfoModel> model = (CommonParseModel<UinfoModel>) JsonUtil.getInstance().fromJson(jsonResult, new TypeToken<CommonParseModel<UinfoModel>>() {
                        }.getType());
                        if (model != null && HttpFunction.isSuccessCode(model.code)) {
                            if (!activity.isFinishing()) {
                                chatRoomView.showUserInfo(model, requesterId, roomType);
                            }
                        } else {
                            linkMicPending = false;
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> request) {
                        super.onFailure(request);
                        linkMicPending = false;
                    }
                });
            }
        }
    }

    /**
     * Viewer side. Code 1 with a non-empty reason sets linking before the push-address fetch,
     * which clears it again on failure. Code 2 shows the reason and clears linking. Any other code
     * is ignored.
     */
    @Override
    public void onReceiveLinkMicResponse(final String requestUserId, int code, String reason) {
        DebugLogs.debug("---------收到连麦响应-->" + code);
        switch (code) {
            case 1:
                //主播已同意连麦，拉取连麦推流地址
                if (!TextUtils.isEmpty(reason)) {
                    linking = true;
                    chatRoomView.resetRoom();
                    // The host uid fills the chatRoomId parameter. The 0 goes into the request
                    // itself, while that method's callback uses linkMicType.
                    fetchLinkMicPushUrl(AppConfig.smPushUrl, activity.liveModel.getHost().getUid(), App.currentUser.uid, App.currentUser.token, 0);
                }
                break;
            case 2:
                //主播拒绝了连麦请求
                chatRoomView.showJoinTip(reason);
                linking = false;
                break;
        }
    }

    @Override
    public void onReceiveMemberPushUrl(String jsonStr, String roomType) {
        if (!TextUtils.isEmpty(jsonStr)) {
            fetchLinkMicPlayUrl(AppConfig.rtmpAccUrl, activity.liveModel.getHost().getUid(), jsonStr, App.currentUser.uid, App.currentUser.token, linkMicType);
        }
    }

    @Override
    public void onLinkMicMemberExit(String jsonStr) {
        stopLinkMic(true);
    }

    @Override
    public void onLinkMicStopped() {
        stopLinkMic(false);
    }

    /**
     * linkMicType is stored even when the request is refused locally because a link is already
     * active.
     */
    public void requestLinkMic(int roomType) {
        this.linkMicType = roomType;
        if (linking) {
            DebugLogs.error("当前正在连麦中");
        } else {
            linkMicMgr.sendLinkMicRequest(activity.liveModel.getHost().getUid(), roomType);
        }
    }

    /**
     * Only logs when no link is active, so repeated stop events do nothing more. Both flags are
     * cleared before any other step, so callbacks fired during teardown see no active link.
     */
    public void stopLinkMic(boolean usePipe) {
        if (!linking) {
            DebugLogs.error("未在连麦");
        } else {
            linkMicPending = false;
            linking = false;
            chatRoomView.onLinkEnd();
            stopLinkMicPlay(linkMicType);
            // true is the host path: kick the saved requester, broadcast 278 with the own room id,
            // clear the recorded link user and restore high-definition main push. false is the
            // viewer path: notify the host, broadcast with the host uid, and stop the own link
            // push.
            if (usePipe) {
                linkMicMgr.kickOutLinkMic(requesterId, linkMicType);
                chatRoomMgr.sendRawGroupCustomMessage(278, "{\"suid\": \"" + activity.avRoomId + "\"}");
                chatRoomMgr.updateLinkMicUser(activity.avRoomId, "");
                mainPusher.setVideoQuality(TXLiveConstants.VIDEO_QUALITY_HIGH_DEFINITION, false, false);
            } else {
                linkMicMgr.sendStopLinkMic(activity.liveModel.getHost().getUid(), TCLoginMgr.getInstance().getLoginInfo().identifier, linkMicType);
                chatRoomMgr.sendRawGroupCustomMessage(278, "{\"suid\": \"" + activity.liveModel.getHost().getUid() + "\"}");
                chatRoomMgr.updateLinkMicUser(activity.liveModel.getHost().getUid(), "");
                stopLinkMicPush(linkMicType);
                // The main stream replays for link types 0 and 1 alike. playMainStream posts to
                // the UI thread and ignores an empty activity.flvUrl.
                if (linkMicType == 1) {
                    playMainStream(activity.flvUrl);
                } else if (linkMicType == 0) {
                    playMainStream(activity.flvUrl);
                }
            }
        }
    }

    /**
     * Joins the group only when both the cached profile and App.currentUser carry a uid. A missing
     * cached uid counts as an expired login and leaves through toggleLinkMic, while a missing
     * App.currentUser does nothing.
     */
    public void joinRoom(String uid, String chatroom) {
        if (userInfo != null && userInfo.uid != null) {
            if (App.currentUser != null && App.currentUser.uid != null) {
                chatRoomMgr.joinGroup(uid, App.currentUser.uid);
            }
        } else {//用户登录信息失效，离开房间
            toggleLinkMic();
        }
    }

    /**
     * Passes the text to chatRoomMgr.enterRoom; no presenter state changes here.
     */
    public void sendChatMessage(String message) {
        chatRoomMgr.enterRoom(message);// 加入聊天室（群组）
    }

    /**
     * data picks the one setting to apply. Cases 1, 2, 9 and 10 store their level in the fields
     * first and then resend all four, so the values survive without a pusher and seed the next
     * startPushPreview. Other cases act only on an existing pusher and are not remembered, and
     * unknown codes are ignored.
     */
    public void applyBeautyParam(BeautySettingPannel.BeautyParams mBeautyParams, int data) {
        switch (data) {
            case 0:
                if (mainPusher != null) {
                    mainPusher.setExposureCompensation(mBeautyParams.exposure);
                }
                break;
            case 1:
                beautyLevel = mBeautyParams.beautyLevel;
                if (mainPusher != null) {
                    mainPusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
                }
                break;
            case 2:
                whiteningLevel = mBeautyParams.whitenessLevel;
                if (mainPusher != null) {
                    mainPusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
                }
                break;
            case 3:
                if (mainPusher != null) {
                    mainPusher.setFaceSlimLevel(mBeautyParams.faceSlimLevel);
                }
                break;
            case 4:
                if (mainPusher != null) {
                    mainPusher.setEyeScaleLevel(mBeautyParams.bigEyeLevel);
                }
                break;
            case 5:
                if (mainPusher != null) {
                    mainPusher.setFilter(mBeautyParams.filterBitmap);
                }
                break;
            case 6:
                // A mix level of 7 divided by 10.0f becomes 0.7.
                if (mainPusher != null) {
                    mainPusher.setSpecialRatio(mBeautyParams.filterMixLevel / 10.0f);
                }
                break;
            case 7:
                if (mainPusher != null) {
                    mainPusher.setMotionTmpl(mBeautyParams.motionTmplPath);
                }
                break;
            case 8:
                if (mainPusher != null) {
                    mainPusher.setGreenScreenFile(mBeautyParams.greenScreenFile);
                }
                break;
            case 9:
                beautyStyle = mBeautyParams.beautyStyle;
                if (mainPusher != null) {
                    mainPusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
                }
                break;
            case 10:
                ruddyLevel = mBeautyParams.ruddyLevel;
                if (mainPusher != null) {
                    mainPusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
                }
                break;
            case 11:
                if (mainPusher != null) {
                    mainPusher.setNoseSlimLevel(mBeautyParams.noseScaleLevel);
                }
                break;
            case 12:
                if (mainPusher != null) {
                    mainPusher.setChinLevel(mBeautyParams.chinSlimLevel);
                }
                break;
            case 13:
                if (mainPusher != null) {
                    mainPusher.setFaceVLevel(mBeautyParams.faceVLevel);
                }
                break;
            case 14:
                if (mainPusher != null) {
                    mainPusher.setFaceShortLevel(mBeautyParams.faceShortLevel);
                }
                break;
            default:
                break;
        }
    }

    public void setMirror(boolean isChecked) {
        if (mainPusher != null) {
            mainPusher.setMirror(isChecked);
        }
    }

    public void switchCamera() {
        if (mainPusher != null) {
            mainPusher.switchCamera();
        }
    }

    /**
     * Needs both a pusher and a view; if either is missing, nothing happens.
     */
    public void startCameraPreview(TCVideoView mVideoView) {
        if (mainPusher != null && mVideoView != null) {
            mainPusher.startCameraPreview(mVideoView);
        }
    }

    public void stopCameraPreview() {
        if (mainPusher != null) {
            mainPusher.stopCameraPreview(true);
        }
    }

    /**
     * Skipped without a logged-in user. Otherwise it asks for the "grabsocket" switch and passes
     * the result to setLoading.
     */
    public void queryGrabSwitch() {
        if (App.currentUser == null || App.currentUser.uid == null) {
            return;
        }
        httpAction.getPositionInfo(AppConfig.switchsUrl, "grabsocket", App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                super.onSuccess(jsonResult);
                boolean onoff = false;
                try {
                    JSONObject jb = new JSONObject(jsonResult);
                    // data is itself a JSON string. When it is missing, optString returns "" and
                    // the nested parse throws, so a missing or malformed reply leaves the switch
                    // false.
                    String data = jb.optString("data");
                    JSONObject js = new JSONObject(data);
                    onoff = js.optBoolean("switch", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that arrives after the activity has begun finishing is dropped before it
                // reaches the view.
                if (activity.isFinishing()) {
                    return;
                }
                chatRoomView.setLoading(onoff);
            }
        });
    }
}
