/*
 * Drives the bottom control bar of a live room screen: the footer buttons, the chat input and its
 * channel selectors, the share menu, the beauty panel and the daily-task button, with room actions
 * forwarded to a NewChatRoomInterface supplied from outside. Clicks land in onClick, which either
 * changes the mode fields (chatChannel, chatFlag, modeDefault and the target fields) or calls the
 * room interface. sendMessage later reads those same fields to choose a send path. Network
 * callbacks and the keyboard layout listener do not change views themselves; they post what codes
 * that doHandler acts on. setRoomInterface has to be called before onCreateView, because the
 * anchor and viewer controls are chosen there.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.DailyTasksFragment;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.fragment.LinkMicSelectFragmentDialog;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.calrovel.live.model.DailyTasksModel;
import com.calrovel.live.model.EntenModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.AuthDialog;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.ThirdShareDialog;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部菜单的fragment
 */
public class RoomBottomMenuFragment extends BaseFragment implements LinkMicSelectFragmentDialog
        .LinkmicSelectListener, IGiftViewFragment {

    private LayoutInflater inflater;

    /**
     * Set from outside through setChatLink. closeGiftPanel asks it to refresh the gift list, and
     * skips that step while it is null.
     */
    private NewChatLink chatLink;
    public void setChatLink(NewChatLink link){
        this.chatLink = link;
    }
    /**
     * The injected fields are bound by ButterKnife.inject in onCreateView and set back to null by
     * ButterKnife.reset in onDestroyView, so they can only be used while the view exists.
     */
    @InjectView(R.id.edit)
    EditText edit;
    @InjectView(R.id.btnSend)
    TextView btnSend;
    @InjectView(R.id.editLayout)
    LinearLayout editLayout;
    @InjectView(R.id.btnMessage)
    ImageView btnMessage;
    @InjectView(R.id.btnMsg)
    ImageView btnMsg;
    @InjectView(R.id.btnShare)
    ImageView btnShare;
    @InjectView(R.id.btnGift)
    ImageView btnGift;
    @InjectView(R.id.btnBeauty)
    ImageView btnBeauty;
    @InjectView(R.id.btnCamera)
    ImageView btnCamera;
    @InjectView(R.id.btnLinkMic)
    ImageView btnLinkMic;
    /**
     * Trimmed text of the last accepted send. sendMessage compares new text against it to refuse
     * repeats from restricted users, and the send callbacks read it back when they forward the
     * message.
     */
    private String lastMessage;

    /**
     * Full-size cover that btnBeauty shows. Tapping it refreshes the room, calls onEnterRoom and
     * hides the cover again.
     */
    @InjectView(R.id.view_hide)
    View viewHide;
    //弹幕
    @InjectView(R.id.btnDanmu)
    TextView btnDanmu;
    //全体
    @InjectView(R.id.btnWorld)
    TextView btnWorld;
    @InjectView(R.id.btnProtal)
    TextView btnProtal;

    /**
     * Row that holds the three channel selectors. btnMessage opens it; resetDanmuMode closes it,
     * and so does the keyboard closing, and both of those return chatChannel to 0.
     */
    @InjectView(R.id.layoutDanmu)
    LinearLayout layoutDanmu;

    /**
     * Toggle between room chat and whisper. Its text stays the same; only its colour, background
     * and padding side show the current mode.
     */
    @InjectView(R.id.btnRoom)
    TextView btnRoom;

    @InjectView(R.id.linearLayout7)
    LinearLayout linearLayout7;

    /**
     * footerBar and editLayout take turns on screen: paths that open the input hide footerBar, and
     * closing the keyboard shows it again.
     */
    @InjectView(R.id.footerBar)
    LinearLayout footerBar;
    /**
     * Static, so every instance of this fragment shares one Rect. The layout listener overwrites
     * it on each pass with the window's visible frame.
     */
    public static Rect r = new Rect();
    /**
     * Visible window height from the previous layout pass. A value of 0 means no pass has been
     * measured yet, so the first pass only records a baseline.
     */
    private int lastWindowHeight;

    @InjectView(R.id.rootView)
    RelativeLayout rootView;

    private int defaultHide = 8;


    private int invisiable = 0;

    /**
     * Created in onCreateView. sendMessage uses it to exempt VIP users from the chat limits.
     */
    private UserMemberLevel memberLevel;
    public void setRoomInterface(NewChatRoomInterface roomInterface) {
        this.roomInterface = roomInterface;
    }

    /**
     * Link to the hosting room. onCreateView reads isAnchor from it to choose between anchor and
     * viewer controls; if it is still null there, neither branch runs.
     */
    private NewChatRoomInterface roomInterface;

    @InjectView(R.id.btnEdit)
    TextView btnEdit;

    @InjectView(R.id.btnBeautyClick)
    ImageView btnBeautyClick;

    @InjectView(R.id.btn_Switch_beauty)
    ImageView btnSwitchBeauty;

    @InjectView(R.id.layouBeauty)
    LinearLayout layouBeauty;

    /**
     * Read from the "data" argument. Its host supplies the uid and name used as the default
     * whisper target and as the receiver of typed messages.
     */
    private LiveModel liveInfo;
    /**
     * Read from the "entenModel" argument. Its isNoWords flag blocks sending on channels 0 and 4.
     */
    private EntenModel entenInfo;
    private String senderId = "";
    private String lastTitle = "";
    private boolean isDie = false;
    private boolean isMuted = false;

    /**
     * Reads the arguments before binding views, sends every click to onClick and starts the daily
     * task request. It then shapes the bar by role: anchors lose the task button, its tip and the
     * link-mic button and get the beauty toggle, while viewers get the task button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_menu, container, false);
        this.inflater = inflater;

        //获取主播信息
        Bundle bundle = getArguments();
        if(bundle != null){
            liveInfo = bundle.getParcelable("data");
            senderId = bundle.getString("SenderId");
            entenInfo = bundle.getParcelable("entenModel");
        }

        // Must run before the setOnClickListener calls below, which would otherwise reach null
        // views.
        ButterKnife.inject(this, v);

        // Stored for the dialogs shown later. The share dialog's task listener also uses a
        // non-null value here as its guard.
        fragmentManager = getFragmentManager();

        viewHide.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnLinkMic.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        btnBeauty.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnMirror.setOnClickListener(this);
        btnBeautyClick.setOnClickListener(this);

        btnDanmu.setOnClickListener(this);
        btnWorld.setOnClickListener(this);
        btnProtal.setOnClickListener(this);
        btnRoom.setOnClickListener(this);

        btnSend.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        inviteUsers.setOnClickListener(this);
        liveSharing.setOnClickListener(this);
        dailtBtn.setOnClickListener(this);

        // Starts the network request now. Its result arrives later as what code 24 in doHandler.
        loadDailyTasks();




        if (roomInterface!=null) {
            if (roomInterface.isAnchor()) {
                dailtBtn.setVisibility(View.GONE);
                ivDelaytaskToast.setVisibility(View.GONE);
                btnLinkMic.setVisibility(View.GONE);
                btnBeautyClick.setVisibility(View.VISIBLE);

            } else {
                dailtBtn.setVisibility(View.VISIBLE);
                // The tip shows only while the per-user "delaytasktost" preference reads true.
                // Code 261, posted 3000 ms later, hides the tip and writes false, so this user
                // does not see it on later creations.
                if (handler!=null) {
                    if (SharedPreferencesTool.getBoolean2(getActivity(), App.currentUser.uid, "delaytasktost")) {
                        ivDelaytaskToast.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(261, 3000L);
                    }
                }
            }
        }

        memberLevel = new UserMemberLevel(getContext());

        // Every layout pass of the root view goes through layoutListener, which compares window
        // heights to tell when the keyboard opens or closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return v;
    }

    /**
     * Public way to hide the soft input. It does nothing when the view is gone or the fragment is
     * detached.
     */
    public void hideKeyboard(){
        if (edit != null){
            if (getActivity() != null){
                Utility.hideSoftInput(edit, getActivity());
            }
        }

    }

    private int GiftDefault = 1;
    private int LinkedDefault = 1;
    private boolean DanmuDefault = true;
    /**
     * True while the input is in whisper mode (chatChannel 4, chatFlag "1"). btnRoom flips it; the
     * hideKeyboardCode case, resetDanmuMode and setWhisperTarget set it back to false.
     */
    private boolean modeDefault = false;
    private boolean LinkStartDefault = false;
    /**
     * Starts at 0. sendMessage switches on it, and any value outside 0 to 4 sends nothing.
     */
    private int chatChannel = 0;//聊天渠道
    /**
     * Sent with channel 0 and channel 4 messages: "1" in whisper mode, "0" in room mode. btnEdit
     * does not set it, so a send right after btnEdit carries whatever value it last held, which is
     * null on first use.
     */
    private String chatFlag;//是否为悄悄话
    /**
     * Receiver fields sent with channel 0 and 4 messages. Empty strings mean no particular
     * receiver; host values mean the anchor.
     */
    private String targetUid;
    private String targetName;
    private String targetNick;
    private FragmentManager fragmentManager;
    /**
     * Created on first use and reused by later opens.
     */
    private LinkMicSelectFragmentDialog linkMicDialog;

    /**
     * Calls the base class first, then dispatches on the view id. Most cases only change
     * visibility or mode fields; sending and network work are left to sendMessage,
     * checkAuthForLinkMic and the room interface.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                // Whispers (channel 4) need a vip_level of at least 1. For example, vip_level "0"
                // on channel 4 only shows the tip, while the same user on channel 0 goes on to
                // sendMessage. A null vip_level skips this check.
                if (App.currentUser.vip_level != null && Integer.parseInt(App.currentUser.vip_level) < 1 && chatChannel == 4) {
                    ToastUtils.show(getContext(), "贵族才能发送悄悄话，快去开通吧");
                } else {
                    sendMessage();
                }
                break;
            case R.id.btnCamera:
                if (roomInterface != null) {
                    roomInterface.showGiftPanel2();
                }
                break;
            case R.id.btnGift:
                // Closes the beauty panel and hides the footer, then clears chat and calls
                // onExitRoom. refreshGiftPanel takes the reverse path: it shows the footer and
                // calls onEnterRoom.
                closeGiftPanel();
                footerBar.setVisibility(View.GONE);
                if (roomInterface != null) {
                    roomInterface.clearChat();
                    roomInterface.onExitRoom();
                }

                break;
            case R.id.btnMessage:
                // Opens barrage input. The whisper toggle is hidden, channel 1 is selected, and
                // its selector is drawn active with white text while the other two turn grey.
                defaultIsWhisper = false;
                defaultIsWho = false;
                chatChannel = 1;

                btnDanmu.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnWorld.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnProtal.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnDanmu.setBackgroundResource(R.drawable.btn_click_off);
                btnWorld.setBackgroundResource(R.drawable.btn_click_on);
                btnProtal.setBackgroundResource(R.drawable.btn_click_on);

                if (footerBar.getVisibility() == View.VISIBLE) {
                    footerBar.setVisibility(View.GONE);
                }
                if (layoutDanmu.getVisibility() == View.GONE) {
                    layoutDanmu.setVisibility(View.VISIBLE);
                }
                // The field is cleared and made unfocusable only when the input row was hidden.
                // The showKeyboardCode case in doHandler makes it focusable again once the
                // keyboard is detected.
                if (editLayout.getVisibility() == View.GONE) {
                    editLayout.setVisibility(View.VISIBLE);
                    if (btnRoom.getVisibility() == View.VISIBLE) {
                        btnRoom.setVisibility(View.GONE);
                    }
                    edit.setText("");
                    edit.setFocusable(false);
                    edit.setHint(String.format(getString(R.string.danmuTips_danmu),App.channelCode));
                }
                //弹出键盘
                Utility.showSoftInput(edit, getContext());

                break;
            case R.id.btnLinkMic:
                // Link-mic needs a known host uid and a vip_level of at least 2. For example,
                // level "1" gets the upgrade dialog, while level "2" goes on to the real-name
                // check.
                if (liveInfo.getHost() != null) {
                    if (liveInfo.getHost().getUid() != null) {

                        if (App.currentUser.vip_level != null && Integer.parseInt(App.currentUser.vip_level) >= 2) {
                            checkAuthForLinkMic();
                        } else {
                            showUpgradeDialog(getString(R.string.linkmac_tips_updata));
                        }

                    }
                }
                break;
            case R.id.btnMsg:
                // Closes the channel row and returns to room chat, then focuses the input at once,
                // unlike btnMessage, which waits for the keyboard.
                resetDanmuMode();
                if (linearLayout7.getVisibility() == View.GONE) {
                    linearLayout7.setVisibility(View.VISIBLE);
                }

                edit.setText("");
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();

                //弹出键盘
                Utility.showSoftInput(edit, getContext());

                break;
            case R.id.view_hide:
                if (roomInterface != null) {
                    roomInterface.refreshRoomInfo();
                    roomInterface.onEnterRoom();
                }
                viewHide.setVisibility(View.GONE);
                break;
            case R.id.btnShare:
                // Toggles the share menu. When it opens, it is placed above footerBar at the start
                // edge, offset 70 dp for anchors and 112 dp for viewers.
                if(shareMenu.getVisibility() == View.VISIBLE){
                    shareMenu.setVisibility(View.GONE);
                } else {
                    if (roomInterface.isAnchor()){
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ABOVE,R.id.footerBar);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM);
                        lp.setMarginStart(ScreenUtils.dip2px(getContext(),70));
                        shareMenu.setLayoutParams(lp);
                    }else {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ABOVE,R.id.footerBar);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM);
                        lp.setMarginStart(ScreenUtils.dip2px(getContext(),112));
                        shareMenu.setLayoutParams(lp);
                    }
                    shareMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dailtBtn:
                // Each click makes a new task dialog. Its listener switches the task icon to
                // icon_dialy_get when a task is active and back to icon_dialy when none is.
                DailyTasksFragment dailyTasksFragment = new DailyTasksFragment();
                dailyTasksFragment.setNewTaskListener(new OnNewTaskListener() {
                    // The dialog also reports when the room closes under it, after this view is gone.
                    @Override
                    public void onTaskActive() {
                        if (dailtBtn != null) dailtBtn.setImageResource(R.drawable.icon_dialy_get);
                    }

                    @Override
                    public void onTaskInactive() {
                        if (dailtBtn != null) dailtBtn.setImageResource(R.drawable.icon_dialy);
                    }
                });
                dailyTasksFragment.show(fragmentManager, "DailyTasksFragment");
                break;
            case R.id.btnEdit:
                // Opens an input aimed at the host in room mode: chatChannel 0 with the host as
                // target, and btnRoom shown so the user can switch to whisper.
                defaultIsWhisper = true;
                defaultIsWho = false;

                chatChannel = 0;
                targetUid = liveInfo.getHost().getUid();
                targetName = liveInfo.getHost().getUsername();
                targetNick ="";
                if (footerBar.getVisibility() == View.VISIBLE) {
                    footerBar.setVisibility(View.GONE);
                }

                if (editLayout.getVisibility() == View.GONE) {
                    editLayout.setVisibility(View.VISIBLE);

                    if (btnRoom.getVisibility() == View.GONE) {
                        btnRoom.setVisibility(View.VISIBLE);
                    }
                    edit.setText("");

                    // The hint follows the current mode, because modeDefault keeps its value from
                    // earlier toggles.
                    if (modeDefault) {
                        edit.setHint("你悄悄的对主播说");
                    } else {
                        edit.setHint("说你想说的心里话");
                    }
                    edit.setFocusable(false);
                }


                //弹出键盘
                Utility.showSoftInput(edit, getContext());
                break;
            case R.id.btnBeautyClick:
                // Showing the beauty panel calls onExitRoom and hiding it calls onEnterRoom, so
                // the two calls stay paired with the panel's state.
                if (layouBeauty.getVisibility() == View.VISIBLE) {
                    layouBeauty.setVisibility(View.GONE);
                    roomInterface.onEnterRoom();
                } else {
                    layouBeauty.setVisibility(View.VISIBLE);
                    roomInterface.onExitRoom();
                }

                break;
            case R.id.btnDanmu:
                // Each channel selector sets chatChannel to 1, 2 or 3, repaints the three buttons
                // so only the chosen one looks active, and clears the text. All three use the same
                // hint format, filled with a different App value.
                chatChannel = 1;
                btnDanmu.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnWorld.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnProtal.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnDanmu.setBackgroundResource(R.drawable.btn_click_off);
                btnWorld.setBackgroundResource(R.drawable.btn_click_on);
                btnProtal.setBackgroundResource(R.drawable.btn_click_on);
                edit.setText("");
                edit.setFocusable(true);
                edit.setHint(String.format(getString(R.string.danmuTips_danmu),App.channelCode));
                break;
            case R.id.btnWorld:
                chatChannel = 2;
                btnDanmu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnWorld.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnProtal.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnWorld.setBackgroundResource(R.drawable.btn_click_off);
                btnDanmu.setBackgroundResource(R.drawable.btn_click_on);
                btnProtal.setBackgroundResource(R.drawable.btn_click_on);
                edit.setText("");
                edit.setFocusable(true);
                edit.setHint(String.format(getString(R.string.danmuTips_danmu),App.broadcastProp));
                break;
            case R.id.btnProtal:
                chatChannel = 3;
                btnDanmu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnWorld.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                btnProtal.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnProtal.setBackgroundResource(R.drawable.btn_click_off);
                btnDanmu.setBackgroundResource(R.drawable.btn_click_on);
                btnWorld.setBackgroundResource(R.drawable.btn_click_on);
                edit.setText("");
                edit.setFocusable(true);
                edit.setHint(String.format(getString(R.string.danmuTips_danmu),App.userId));
                break;
            case R.id.btnRoom:
                // Switches between room mode and whisper mode. When defaultIsWho is set, the
                // receiver chosen by setWhisperTarget or setSomeoneTarget is kept and named in the
                // hint; otherwise room mode clears the receiver and whisper mode aims at the host.
                if (modeDefault) {
                    modeDefault = false;
                    chatChannel = 0;
                    chatFlag = "0";
                    if (!defaultIsWho) {
                        targetUid = "";
                        targetName = "";
                        targetNick = "";
                    }

                    if (!defaultIsWho) {
                        edit.setHint("说你想说的心里话");
                    } else {
                        // If lastType is neither "whisper" nor "someone", the hint is left
                        // unchanged.
                        if (lastType.equals("whisper")) {
                            edit.setHint("你对" + targetName + "说");
                        }else if (lastType.equals("someone")) {
                            edit.setHint("你对" + targetName + "说");
                        }
                    }
                    btnRoom.setText("悄");
                    btnRoom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c9c9c9));
                    btnRoom.setBackgroundResource(R.drawable.danmu_off);
                    // The padding side flips with the mode: 14 dp on the right in room mode, 14 dp
                    // on the left in whisper mode.
                    btnRoom.setPadding(0,0,ScreenUtils.dip2px(getContext(),14),0);
                } else {
                    chatChannel = 4;
                    chatFlag = "1";
                    if (!defaultIsWho) {
                        targetUid = liveInfo.getHost().getUid();
                        targetName = liveInfo.getHost().getUsername();
                        targetNick ="";
                    }
                    if (!defaultIsWho) {
                        edit.setHint("你悄悄的对主播说");
                    } else {
                        if (lastType.equals("whisper")) {
                            edit.setHint("你悄悄地对" + targetName + "说");
                        }else if (lastType.equals("someone")) {
                            edit.setHint("你悄悄地对" + targetName + "说");
                        }
                    }
                    modeDefault = true;
                    btnRoom.setText("悄");
                    btnRoom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_57c0da));
                    btnRoom.setBackgroundResource(R.drawable.danmu_on);
                    btnRoom.setPadding(ScreenUtils.dip2px(getContext(),14),0,0,0);
                }
                break;
            case R.id.btnMirror:
                // isMirror starts true. Each tap flips it, passes the new value to
                // setFollowEnabled and shows a toast for the new state.
                isMirror = !isMirror;
                if (roomInterface != null) {
                    roomInterface.setFollowEnabled(isMirror);
                }
                if (isMirror) {
                    ToastUtils.show(getContext(), "你跟观众画面同步");
                } else {
                    ToastUtils.show(getContext(), "你跟观众画面左右相反");
                }
                break;
            case R.id.btnBeauty:
                // Hides the gift panel and the beauty panel and shows viewHide. A tap on viewHide
                // later runs the refresh and onEnterRoom.
                if (roomInterface != null) {
                    roomInterface.hideGiftPanel();
                    layouBeauty.setVisibility(View.GONE);
                    viewHide.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.inviteUsers:
                WebTransportModel data = new WebTransportModel();
                // The invite page is a web view at baseUrl plus a fixed path. It is passed to
                // WebActivity as a serializable "msgBanner" extra.
                data.url = AppConfig.baseUrl + "/webview/shares/";
                data.title = "邀请";
                if (!data.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", data);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                if(shareMenu.getVisibility() == View.VISIBLE){
                    shareMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.liveSharing:
                // A Room_password of "1" blocks sharing. The break here leaves the switch, so no
                // dialog is made and the share menu stays open.
                if(liveInfo.getRoom_password()!= null){
                    if(liveInfo.getRoom_password().equals("1")){
                        ToastUtils.show(getActivity(), "当前为私密直播间无法分享");
                        break;
                    }
                }
                ThirdShareDialog thirdShareDialog = new ThirdShareDialog(getActivity(),liveInfo);
                // Share task changes are not applied here. They post code 21 or 23 so that
                // doHandler switches the task icon, and they do so only while fragmentManager is
                // set.
                thirdShareDialog.setTaskListener(new OnNewTaskListener() {
                    @Override
                    public void onTaskActive() {
                        if (fragmentManager!=null) {
                            handler.obtainMessage(21).sendToTarget();
                        }
                    }

                    @Override
                    public void onTaskInactive() {
                        if (fragmentManager!=null) {
                            handler.obtainMessage(23).sendToTarget();
                        }
                    }
                });
                thirdShareDialog.show();
                if(shareMenu.getVisibility() == View.VISIBLE){
                    shareMenu.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Asks the server for the user's real-name state. With code "200", an authName equal to the
     * verified marker stores auth in the cache and posts LINKMIC; any other authName, or a missing
     * data object, posts AUTH. Other codes and unparsable JSON change nothing on screen.
     */
    private void checkAuthForLinkMic() {
        HttpAction.getInstance().getBannerList(AppConfig.getAuthInfoUrl, App.currentUser.uid,
                App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (result != null) {
                            try {
                                JSONObject data = new JSONObject(result);
                                String code = data.optString("code");
                                JSONObject dataObject = data.optJSONObject("data");
                                String massge = dataObject != null ? dataObject.optString("authName") : null;
                                if (code.equals("200")) {
                                    if (massge != null && massge.equals("已认证")) {
                                        CacheDataManager.getInstance().update("auth", true, App.currentUser.uid);
                                        if (handler != null) {
                                            handler.obtainMessage(LINKMIC).sendToTarget();
                                        }
                                    } else {
                                        if (handler != null) {
                                            handler.obtainMessage(AUTH).sendToTarget();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Confirming opens the nobility page inside FragmentTransparentActivtiy, naming the fragment
     * by string and passing the host uid as fragmentData. Cancelling does nothing.
     */
    private void showUpgradeDialog(String message) {
        new CommDialog().show(getActivity(), "提示", message, false,
                R.color.color_ff7800, "点击前往升级", "取消", new CommDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                        intent.putExtra("FRAGMENTNAME", "NobilityControlFragment");
                        intent.putExtra("fragmentData", liveInfo.getHost().getUid());
                        startActivity(intent);
                    }
                });
    }

    /**
     * Closes the beauty panel if it is open, and asks chatLink, when it is set, to refresh its
     * gift data.
     */
    private void closeGiftPanel() {
        if (layouBeauty.getVisibility() == View.VISIBLE) {
            layouBeauty.setVisibility(View.GONE);
        }
        if (chatLink!=null) {
            chatLink.refreshGift();
        }

    }

    /**
     * Returns to room chat: channel 0, whisper mode off, channel row hidden and btnRoom drawn in
     * its off state. The receiver fields and chatFlag keep their values.
     */
    private void resetDanmuMode() {
        chatChannel = 0;
        modeDefault = false;
        layoutDanmu.setVisibility(View.GONE);
        btnRoom.setBackgroundResource(R.drawable.danmu_off);
    }

    public void showUnreadDot() {
    }

    public void hideUnreadDot() {
    }

    /**
     * Handles the what codes that this class posts: keyboard shown and hidden from the layout
     * listener, AUTH and LINKMIC from the auth request, 21 and 23 from the share dialog, 24 from
     * the task load, and 261 from the delayed tip.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case hideKeyboardCode:
                //关闭键盘

                if (rootView!=null){
                    // The keyboard is gone, so the root goes back to full screen width with
                    // wrapped height. If the input row was open, footerBar replaces it.
                    isShowKeyboard = false;
                    FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    rootLayout.width = App.displayMetrics.widthPixels;
                    rootView.setLayoutParams(rootLayout);
                    if (editLayout.getVisibility() == View.VISIBLE) {
                        editLayout.setVisibility(View.GONE);
                        footerBar.setVisibility(View.VISIBLE);
                    }
                }

                // If the channel row was open, closing the keyboard also leaves barrage and
                // whisper mode, so the next input starts in room chat.
                if (layoutDanmu != null && layoutDanmu.getVisibility() == View.VISIBLE) {
                    layoutDanmu.setVisibility(View.GONE);
                    modeDefault = false;
                    chatChannel = 0;
                    btnRoom.setText("悄");
                    btnRoom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c9c9c9));
                    btnRoom.setBackgroundResource(R.drawable.danmu_off);
                    btnRoom.setPadding(0,0,ScreenUtils.dip2px(getContext(),14),0);
                }
                edit.clearFocus();
                Utility.hideSoftInput(edit, getContext());
                break;
            case showKeyboardCode:
                //打开键盘 显示输入框
                if (rootView!=null) {
                    // msg.obj carries the keyboard height from the layout listener, and the root
                    // is sized to the space left above the keyboard. On Lollipop and later the
                    // navigation bar height is added back. For example, a 1920 px screen, an 820
                    // px keyboard and a 96 px bar give 1196 px; on older versions the result is
                    // 1100 px.
                    isShowKeyboard = true;
                    int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getActivity());

                    FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rootLayout.height = App.displayMetrics.heightPixels - (int) msg.obj + navigationBarHeight;
                    } else {
                        rootLayout.height = App.displayMetrics.heightPixels - (int) msg.obj;
                    }

                    rootLayout.width = App.displayMetrics.widthPixels;
                    rootView.setLayoutParams(rootLayout);
                    // Opening the row here also decides btnRoom: it is shown for whisper-capable
                    // inputs (defaultIsWhisper) and hidden for barrage.
                    if (editLayout.getVisibility() == View.GONE) {
                        editLayout.setVisibility(View.VISIBLE);
                        if (defaultIsWhisper) {
                            btnRoom.setVisibility(View.VISIBLE);
                        } else {
                            btnRoom.setVisibility(View.GONE);
                        }
                        footerBar.setVisibility(View.GONE);
                    }
                    // Inputs that were opened with setFocusable(false) become editable here.
                    edit.setFocusable(true);
                    edit.setFocusableInTouchMode(true);
                    edit.requestFocus();
                }

                break;
            case AUTH:
                showAuthTips();
                break;
            case 261:
                // Writes false to the per-user tip flag so onCreateView does not show the tip
                // again, then hides the tip.
                SharedPreferencesTool.put(getActivity(), App.currentUser.uid, "delaytasktost", false);
                ivDelaytaskToast.setVisibility(View.GONE);
                break;
            case 23:
                if (dailtBtn != null) {
                    dailtBtn.setImageResource(R.drawable.icon_dialy);
                }
                break;
            case 21:
                if (dailtBtn != null) {
                    dailtBtn.setImageResource(R.drawable.icon_dialy_get);
                }
                break;
            case LINKMIC:
                // If a link-mic is already running, only a toast appears; otherwise the choice
                // dialog opens.
                if (roomInterface.isPlaying()) {
                    ToastUtils.show(getActivity(), "当前正在连麦！");
                } else {
                    showLinkMicSelect();
                }
                break;
            case 24:
                // Counts share tasks with status 1. More than three stores 4 under "share" for
                // this user. For example, four finished tasks give num 4 and store 4, while three
                // store nothing.
                int num = 0;
                for (DailyTasksModel.ShareBean tasksBean : shareTasks) {
                    if (tasksBean.getStatus() == 1) {
                        num++;
                    }
                }
                if (num > 3) {
                    SharedPreferencesTool.put(getActivity(), App.currentUser.uid, "share", 4);
                }

                // Any task with status 1 sets the global App.isRunning and shows the active icon.
                // The plain icon is set only when App.isRunning is still false after the loop.
                for (DailyTasksCommonModel model : allTasks) {
                    if (model.getStatus() == 1) {
                        App.isRunning = true;
                        if (dailtBtn != null) {
                            dailtBtn.setImageResource(R.drawable.icon_dialy_get);
                        }
                    }
                }
                if (!App.isRunning) {
                    App.isRunning = false;
                    if (dailtBtn != null) {
                        dailtBtn.setImageResource(R.drawable.icon_dialy);
                    }
                }
                break;

        }
    }

    /**
     * The same dialog object is reused between opens. The listener is set again each time so that
     * onSelect reaches this fragment.
     */
    private void showLinkMicSelect() {
        if (linkMicDialog == null) {
            linkMicDialog = new LinkMicSelectFragmentDialog();
        }
        linkMicDialog.setListener(this);
        linkMicDialog.show(fragmentManager, "dialog");
    }

    /**
     * Shown when the auth check does not report the verified state. Confirming starts an intent
     * aimed at IdentityAuthFragment.
     */
    private void showAuthTips() {
        new AuthDialog().show(getActivity(), "", "连麦前需要实名认证", false,
                R.color.color_ff7800, "去认证", "稍后", new AuthDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), IdentityAuthFragment.class);
                        startActivity(intent);
                    }
                });
    }


    /**
     * Hides the keyboard, applies the limits for ordinary viewers, records the trimmed text in
     * lastMessage and then routes the text by chatChannel. Text that is empty after trimming is
     * not sent.
     */
    private void sendMessage() {
        Utility.hideSoftInput(edit, getContext());

        // The limits apply only to non-anchors who are not VIP and are below level 3. Text equal
        // to the last trimmed send is refused, and so is text longer than 20 characters, counted
        // before trimming. For example, "hi" sent twice in a row is refused the second time.
        if (!roomInterface.isAnchor() && !memberLevel.isVip(App.currentUser.vip_level)) {
            if (App.currentUser.level < 3) {
                if (lastMessage != null && lastMessage.equals(edit.getText().toString().trim())) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_member_onspeek_));
                    return;
                }

                if (edit.getText().length() > 20) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_member_not_20));
                    return;
                }

            }
        }
        // lastMessage changes only after the limits pass, so a refused message does not become the
        // new baseline for the repeat check.
        lastMessage = edit.getText().toString().trim();

        if (!lastMessage.isEmpty()) {
            // Channels: 0 is room chat, 1 is barrage, 2 is world broadcast, 3 is the "transfer"
            // event, and 4 is whisper. Channels 0 and 4 go through the chat room manager with
            // chatFlag and the target fields. The others go through the presenter's sendProp to the host
            // uid.
            switch (chatChannel) {
                case 0:
                    // isNoWords blocks the send with a toast before any network call is made.
                    if (!entenInfo.isNoWords()) {
                        roomInterface.getChatRoomMgr().sendTextMessage(260, App.currentUser,
                                lastMessage, chatFlag, targetUid,
                                targetName, targetNick,
                                new TIMValueCallBack() {
                                    @Override
                                    public void onError(int i, String s) {
                                        // Only errors 10017 and 80001 show a message; any other
                                        // error gives no feedback.
                                        if (i == 10017) {
                                            ToastUtils.show(getActivity(), getString(R.string.tips_chat_message_nospeek));
                                        } else if (i == 80001) {
                                            ToastUtils.show(getActivity(), getString(R.string.tips_chat_message_sensitive_words));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        onMessageSent((TIMMessage) object);
                                    }

                                    // Returns early when the fragment is detached. Otherwise it
                                    // hands the message again, with type 260 and the same fields,
                                    // to the room fragment's chatLink. It reads lastMessage and
                                    // the receiver fields when the callback runs, not as they were
                                    // when the message was sent.
                                    public void onMessageSent(TIMMessage message) {
                                        NewRoomActivity mRoom = (NewRoomActivity) getActivity();
                                        if (mRoom == null) {
                                            return;
                                        }
                                        mRoom.roomFragment.chatLink.sendSystemMsgWithExtra(260, lastMessage,
                                                chatFlag, targetUid, targetName, targetNick);
                                    }
                                });
                    } else {
                        ToastUtils.show(getActivity(), "您已经被禁言了.");
                    }

                    break;
                case 1:
                    // Channels 1 to 3 differ only in the event name passed to sendTypedMessage.
                    sendTypedMessage("barrage", lastMessage);
                    break;
                case 2:
                    sendTypedMessage("broadcast", lastMessage);
                    break;
                case 3:
                    sendTypedMessage("transfer", lastMessage);
                    break;
                case 4:
                    // Same path as channel 0, except that the mute and sensitive-word messages are
                    // literal strings instead of resources.
                    if (!entenInfo.isNoWords()) {
                        roomInterface.getChatRoomMgr().sendTextMessage(260, App.currentUser,
                                lastMessage, chatFlag, targetUid,
                                targetName, targetNick,
                                new TIMValueCallBack() {
                                    @Override
                                    public void onError(int i, String s) {
                                        if (i == 10017) {
                                            ToastUtils.show(getActivity(), "您已经被禁言了.");
                                        } else if (i == 80001) {
                                            ToastUtils.show(getActivity(), "您的聊天内容包含敏感词汇.");
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        onMessageSent((TIMMessage) object);
                                    }

                                    public void onMessageSent(TIMMessage message) {
                                        NewRoomActivity mRoom = (NewRoomActivity) getActivity();
                                        if (mRoom == null) {
                                            return;
                                        }
                                        mRoom.roomFragment.chatLink.sendSystemMsgWithExtra(260, lastMessage,
                                                chatFlag, targetUid, targetName, targetNick);
                                    }
                                });
                    } else {
                        ToastUtils.show(getActivity(), "您已经被禁言了.");
                    }

                    break;
            }
        }
    }

    /**
     * Needs the host activity to be a NewRoomActivity whose roomFragment has a chatLink. The
     * message goes to the host's uid, tagged with the event name.
     */
    private void sendTypedMessage(String event, String message) {
        NewRoomActivity mRoom = (NewRoomActivity) getActivity();
        mRoom.roomFragment.chatLink.presenter.sendProp(event, message, liveInfo.getHost().getUid());
    }

    /**
     * Both choices show the same confirmation and differ only in the type passed on. Any other
     * index is ignored.
     */
    @Override
    public void onSelect(int index) {
        if (index == 0) {
            showLinkMicConfirm(getString(R.string.linkMac_to_host), getString(R.string.dialog_btn_confirm), index);
        } else if (index == 1) {
            showLinkMicConfirm(getString(R.string.linkMac_to_host), getString(R.string.dialog_btn_confirm), index);
        }
    }

    /**
     * Confirming passes type to updateViewerCount and closes the choice dialog. Cancelling leaves
     * the choice dialog open.
     */
    private void showLinkMicConfirm(String message, String buttonText, final int type) {
        new CommDialog().show(getActivity(), "提示", message, false, R.color.color_ff7800, buttonText, "取消", new CommDialog.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                if (roomInterface != null) {
                    roomInterface.updateViewerCount(type);
                }
                if (linkMicDialog != null) {
                    linkMicDialog.dismiss();
                }
            }
        });
    }

    /**
     * After reset the injected views are null. Callbacks that may fire later therefore check
     * dailtBtn or rootView before using them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }



    /**
     * Called through IGiftViewFragment to bring the bar back after the gift panel: the footer is
     * shown, the keyboard hidden and onEnterRoom called, reversing the btnGift path.
     */
    @Override
    public void refreshGiftPanel() {
        footerBar.setVisibility(View.VISIBLE);
        if (roomInterface!=null) {
            roomInterface.hideKeyboard();
            roomInterface.onEnterRoom();
        }
    }

    @InjectView(R.id.shareMenu)
    LinearLayout shareMenu;

    @InjectView(R.id.btnMirror)
    ImageView btnMirror;


    @InjectView(R.id.inviteUsers)
    TextView inviteUsers;
    @InjectView(R.id.liveSharing)
    TextView liveSharing;
    @InjectView(R.id.dailtBtn)
    ImageView dailtBtn;
    @InjectView(R.id.iv_delaytask_toast)
    ImageView ivDelaytaskToast;


    //悄悄话模块设计
    private boolean defaultIsWhisper = false;
    /**
     * True once setWhisperTarget or setSomeoneTarget has chosen a receiver, so btnRoom keeps that
     * receiver instead of falling back to no one or the host. btnMessage and btnEdit set it back
     * to false.
     */
    private boolean defaultIsWho = false;
    /**
     * Set when showKeyboardCode is handled and cleared by hideKeyboardCode. The layout listener
     * posts hideKeyboardCode only while it is true, so a height change with no keyboard recorded
     * posts nothing.
     */
    private  boolean isShowKeyboard=false;
    private boolean isMirror = true;
    private String defaultViper= "1000";
    /**
     * The eventArg of the last setWhisperTarget or setSomeoneTarget call. btnRoom uses it to
     * choose the hint.
     */
    private String lastType = "";
    /**
     * what codes for doHandler. They are distinct from the literal codes 21, 23, 24 and 261 and
     * from the keyboard codes 12 and 14.
     */
    private final int AUTH = 11;
    private final int LINKMIC = 22;

    /**
     * Aims the input at the given user in room mode: channel 0, chatFlag "0" and btnRoom off, with
     * the nickname as both name and nick and originMsgId as the uid. The text, hint and focus are
     * reset only if the input row was hidden.
     */
    public void setWhisperTarget(UinfoModel model, String originMsgId, String eventArg) {
        lastType = eventArg;
        defaultIsWho = true;

        defaultIsWhisper = true;
        chatChannel = 0;
        chatFlag = "0";
        targetUid = originMsgId;
        targetName = model.getNickname();
        targetNick = model.getNickname();

        modeDefault = false;
        btnRoom.setText("悄");
        btnRoom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c9c9c9));
        btnRoom.setBackgroundResource(R.drawable.danmu_off);
        btnRoom.setPadding(0,0,ScreenUtils.dip2px(getContext(),14),0);

        if (footerBar.getVisibility() == View.VISIBLE) {
            footerBar.setVisibility(View.GONE);
        }

        if (editLayout.getVisibility() == View.GONE) {
            editLayout.setVisibility(View.VISIBLE);

            if (btnRoom.getVisibility() == View.GONE) {
                btnRoom.setVisibility(View.VISIBLE);
            }
            edit.setText("");

            edit.setHint("你对"+model.getNickname()+"说");

            edit.setFocusable(false);
        }

        //弹出键盘
        Utility.showSoftInput(edit, getContext());
    }

    /**
     * Works like setWhisperTarget but opens directly in whisper mode: channel 4, chatFlag "1",
     * btnRoom on and an empty nick.
     */
    public void setSomeoneTarget(UinfoModel model, String originMsgId, String eventArg) {
        lastType = eventArg;
        defaultIsWho = true;
        defaultIsWhisper = true;
        chatChannel = 4;
        chatFlag = "1";
        targetUid = originMsgId;
        targetName = model.getNickname();
        targetNick = "";

        modeDefault = true;
        btnRoom.setText("悄");
        btnRoom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_57c0da));
        btnRoom.setBackgroundResource(R.drawable.danmu_on);

        btnRoom.setPadding(ScreenUtils.dip2px(getContext(),14),0,0,0);

        if (footerBar.getVisibility() == View.VISIBLE) {
            footerBar.setVisibility(View.GONE);
        }

        if (editLayout.getVisibility() == View.GONE) {
            editLayout.setVisibility(View.VISIBLE);

            if (btnRoom.getVisibility() == View.GONE) {
                btnRoom.setVisibility(View.VISIBLE);
            }
            edit.setText("");

            edit.setHint("你悄悄的对"+targetName+"说");

            edit.setFocusable(false);
        }

        //弹出键盘
        Utility.showSoftInput(edit, getContext());
    }




    /**
     * 相关监听 开关
     *  键盘的监听
     *
     */
    private final int showKeyboardCode = 14;
    private final int hideKeyboardCode = 12;
    private int delayTipDuration = 3000;
    private long lastSendTime = 0;
    private Random random = new Random();//获取随机数
    private int animDuration = 300;

    /**
     * Compares the visible window height with the previous pass and posts nothing unless it
     * changed. The keyboard counts as shown when the hidden height is more than a fifth of the
     * root height. For example, a 1920 px root with 1100 px visible gives 820 > 384, so
     * showKeyboardCode is posted with 820.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (rootView != null) {
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int windowHeight = r.height();
                int heightDifference = screenHeight - (r.bottom - r.top);//软键盘的高度
                if (lastWindowHeight == 0){
                    lastWindowHeight = windowHeight;
                }else if(lastWindowHeight != windowHeight){
                    lastWindowHeight = windowHeight;//更新窗口高度
                    boolean keyboardShown = heightDifference > screenHeight / 5;//判断键盘是否出现
                    if (keyboardShown){
                        Message m = getHandler().obtainMessage(showKeyboardCode, heightDifference);
                        m.sendToTarget();
                    }else if(isShowKeyboard){
                        getHandler().obtainMessage(hideKeyboardCode).sendToTarget();
                    }
                }
            }
        }
    };

    // 每日任务列表
    private ArrayList<DailyTasksModel.WatchBean> watchTasks = new ArrayList<>();

    /**
     * shareTasks holds the raw share list from the server, and allTasks holds the watch and share
     * lists merged, each entry tagged "watch" or "share". Code 24 in doHandler reads both.
     */
    private ArrayList<DailyTasksModel.ShareBean> shareTasks = new ArrayList<>();

    private List<DailyTasksCommonModel> allTasks = new ArrayList<>();

    private DailyTasksCommonModel currentTask;

    /**
     * Fetches the daily tasks, appends the watch and share entries to their lists, copies each one
     * into a DailyTasksCommonModel in allTasks and posts code 24. Nothing is cleared first, so
     * entries build up across calls. A failed or non-success reply posts nothing.
     */
    public void loadDailyTasks() {
        HttpAction.getInstance().getHomeFeed(AppConfig.dailyTaskUrlV2, App.currentUser.uid, App.currentUser.token, new com.telmevik.web.handle.HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                DebugLogs.log("---->" + result);
                if (result != null) {
                    CommonParseModel<DailyTasksModel> request = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                    }.getType());
                    if (request != null && HttpFunction.isSuccessCode(request.code)) {
                        CommonParseModel<DailyTasksModel> response = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                        }.getType());
                        if (watchTasks != null) {
                            watchTasks.addAll(response.data.getWatch());
                            for (DailyTasksModel.WatchBean tasksBean : watchTasks) {
                                currentTask = new DailyTasksCommonModel();
                                currentTask.setCoins(tasksBean.getCoins());
                                currentTask.setDesctxt(tasksBean.getDesctxt());
                                currentTask.setInx(tasksBean.getInx());
                                currentTask.setStatus(tasksBean.getStatus());
                                currentTask.setCate("watch");

                                allTasks.add(currentTask);
                            }
                        }

                        if (shareTasks != null) {
                            shareTasks.addAll(response.data.getShare());
                            for (DailyTasksModel.ShareBean tasksBean : shareTasks) {
                                currentTask = new DailyTasksCommonModel();
                                currentTask.setCoins(tasksBean.getCoins());
                                currentTask.setDesctxt(tasksBean.getDesctxt());
                                currentTask.setInx(tasksBean.getInx());
                                currentTask.setStatus(tasksBean.getStatus());
                                currentTask.setCate("share");

                                allTasks.add(currentTask);
                            }
                        }
                        if (handler != null) {
                            handler.obtainMessage(24).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * Callback for the task dialogs. This class answers onTaskActive with the icon_dialy_get icon
     * and onTaskInactive with icon_dialy.
     */
    public interface OnNewTaskListener {
        void onTaskActive();

        void onTaskInactive();
    }
}
