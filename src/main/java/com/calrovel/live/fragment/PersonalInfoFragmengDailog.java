/*
 * Shows one room member's profile in a bottom dialog and lets the viewer follow, report, mute or
 * open the homepage, or hand the whisper, talk-to and gift actions back to the room. The room sets
 * listener, chatRoom and roomId and calls loadUserInfo before the dialog is shown, because
 * onCreateView reads toUid, roomUid and isMyAgent to decide which buttons appear. Each network
 * callback only posts a numbered message to the main-thread handler, which makes all changes to
 * userInfo and the views. The profile is drawn by whichever comes second, the fetch answer or the
 * view's creation, and the null checks on the view fields let either order work.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.MarqueTextView;
import com.telmevik.web.handle.HttpBusinessCallback;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The card shown when a room member is tapped: the user's profile and counts, follow/unfollow,
 * report, the homepage (the avatar), and the room actions (whisper, talk to, send a gift) handed
 * back to the room through PersonalClickMoreNOSpeek. The room's host and its managers also get
 * "more", which mutes the user in this room.
 */
public class PersonalInfoFragmengDailog extends DialogFragment implements View.OnClickListener {

    /** How long a mute from this card lasts, in seconds. */
    private static final long MUTE_SECONDS = 24 * 60 * 60;

    /**
     * Views bound by ButterKnife.inject in onCreateView and set back to null by ButterKnife.reset
     * in onDestroyView; showUserInfo and showFollowState test strName and btnFollow for null to
     * know whether the view exists.
     */
    ImageView btnReport;
    ImageView headImg;
    ImageView iconTitle;
    ImageView iconTitle2;
    ImageView btnClose;
    TextView strUserid;
    ImageView iconStar;
    TextView tipStar;
    LinearLayout idLayout;
    MarqueTextView strName;
    ImageView iconSex;
    ImageView iconLV;
    ImageView iconNob;
    LinearLayout layoutName;
    MarqueTextView strSign;
    TextView btnFollow;
    TextView strReceived;
    TextView strSend;
    TextView strFollow;
    TextView strFans;
    LinearLayout infoLayout;
    LinearLayout tipsLayout;
    View view;
    TextView btnHomePage;
    ImageView btnMore;
    ImageView btnMoreClick;
    TextView btnPrivate;
    ImageView iconOfficial;
    /**
     * Always hidden by showUserInfo.
     */
    ImageView ivBeautyNum;
    TextView btnSend;

    /**
     * Optional: every call on it is guarded, so a card without one still works but passes no
     * actions to the room.
     */
    private PersonalClickMoreNOSpeek listener;
    /**
     * Used only by mute to broadcast the mute; when it or its manager is null, the mute still goes
     * to the server but no room message is sent.
     */
    private NewChatRoomInterface chatRoom;
    /**
     * Compared with roomUid in onCreateView and in the handler to tell whether the card shows the
     * room's host.
     */
    private String toUid;
    private String roomUid;
    /**
     * Sent with the mute request as the room the mute applies to.
     */
    private String roomId;
    private boolean isMyAgent;
    /**
     * Null until the fetch answers; while it is null, the click cases that need it skip their
     * action but still dismiss.
     */
    private UinfoModel userInfo;

    /**
     * Bound to the main looper so that HTTP callbacks, on whatever thread they run, touch views
     * only on the UI thread: what 1 carries the fetched UinfoModel, 2 and 3 report a successful
     * follow and unfollow, 4 a mute and 5 a report.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userInfo = (UinfoModel) msg.obj;
                    showUserInfo();
                    break;
                case 2:
                    // The flag changes only after the server accepted the request, so the button
                    // label follows the server's answer rather than the tap.
                    userInfo.setMyconcern(true);
                    showFollowState();
                    // Following the room's host from here is what the room's own follow button
                    // does.
                    if (listener != null && toUid.equals(roomUid)) {
                        listener.onUnfollow();
                    }
                    break;
                case 3:
                    userInfo.setMyconcern(false);
                    showFollowState();
                    if (listener != null && toUid.equals(roomUid)) {
                        listener.onFollow();
                    }
                    break;
                case 4:
                    // 4 and 5 can come after the card was closed, so the app shows their toasts.
                    ToastUtils.show(App.getInstance(), App.getInstance().getString(R.string.personal_muted));
                    if (listener != null) {
                        listener.onHideSpeech(toUid);
                    }
                    // dismissAllowingStateLoss is used because this message may run after the
                    // activity has saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                    break;
                case 5:
                    ToastUtils.show(App.getInstance(), App.getInstance().getString(R.string.personal_reported));
                    break;
            }
        }
    };

    /**
     * What the card hands back to the room it was opened from.
     */
    public interface PersonalClickMoreNOSpeek {
        /** uid was muted in this room. */
        void onHideSpeech(String uid);

        /** Whisper to toUid; type is "whisper". */
        void onWhisper(UinfoModel model, String toUid, String type);

        /** The room's host was followed from the card. */
        void onUnfollow();

        /** The room's host was unfollowed from the card. */
        void onFollow();

        /** Send a gift to uid. */
        void onSendMessage(String uid, String name);

        /** Talk to toUid in the room's chat; type is "someone". */
        void onHomePage(UinfoModel model, String toUid, String type);
    }

    public void setListener(PersonalClickMoreNOSpeek listener) {
        this.listener = listener;
    }

    public void setChatRoom(NewChatRoomInterface chatRoom) {
        this.chatRoom = chatRoom;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Fetches toUid's card as seen by the signed-in user. roomUid is the room's host, and
     * isMyAgent tells that the signed-in user manages this room.
     */
    public void loadUserInfo(String toUid, String roomUid, boolean isMyAgent) {
        // Stored before the null checks, so onCreateView can still use them when no fetch is made.
        this.toUid = toUid;
        this.roomUid = roomUid;
        this.isMyAgent = isMyAgent;
        // Without a signed-in user or a target there is nothing to ask for; the card then shows
        // only its buttons and the id line.
        if (App.currentUser == null || toUid == null) {
            return;
        }
        // The request carries the viewer's uid and token along with toUid; the myconcern flag in
        // the answer drives the follow button's label.
        HttpAction.getInstance().getFriendRelation(AppConfig.userInfoUrl, App.currentUser.uid, toUid, App.currentUser.token,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        CommonParseModel<UinfoModel> model = JsonUtil.getInstance().fromJson(response,
                                new TypeToken<CommonParseModel<UinfoModel>>() {
                                }.getType());
                        // A failed parse, a non-success code or missing data leaves the card
                        // without profile data, and no error is shown.
                        if (model != null && HttpFunction.isSuccessCode(model.code) && model.data != null) {
                            handler.obtainMessage(1, model.data).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once the dialog has started, so it is placed here: at the
        // bottom of the screen, full width.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_info_dialog, container, false);
        ButterKnife.inject(this, rootView);
        btnReport.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnMoreClick.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        btnHomePage.setOnClickListener(this);
        btnPrivate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        headImg.setOnClickListener(this);

        // Worked cases: a host who taps another member gets amHost true and isHost and isSelf
        // false, so More shows; anyone who taps the host or themself gets no More, whatever their
        // role.
        boolean isSelf = App.currentUser != null && App.currentUser.uid != null && App.currentUser.uid.equals(toUid);
        boolean isHost = toUid != null && toUid.equals(roomUid);
        boolean amHost = App.currentUser != null && App.currentUser.uid != null && App.currentUser.uid.equals(roomUid);
        boolean canMute = !isSelf && !isHost && (amHost || isMyAgent || (App.currentUser != null && App.currentUser.ismanager));
        btnMore.setVisibility(canMute ? View.VISIBLE : View.GONE);
        // The mute option starts hidden; More toggles it, and tapping the option mutes.
        btnMoreClick.setVisibility(View.GONE);
        // On one's own card, report, follow, whisper and talk-to are hidden.
        btnReport.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        btnFollow.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        btnPrivate.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        btnHomePage.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // Built from toUid alone, so the id line is filled even before the profile arrives.
        strUserid.setText(getString(R.string.personal_id, toUid));
        // If the answer came before the view existed, message 1 stored userInfo but could not draw
        // it; it is drawn here.
        if (userInfo != null) {
            showUserInfo();
        }
        return rootView;
    }

    private void showUserInfo() {
        // The answer can arrive before the view exists; onCreateView shows it then.
        if (strName == null || userInfo == null) {
            return;
        }
        // The avatar is cropped to a circle; the default image covers both the loading time and a
        // failed load.
        Glide.with(getContext()).load(userInfo.getAvatar()).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                .bitmapTransform(new CropCircleTransformation(getContext())).into(headImg);
        strName.setText(userInfo.getNickname());
        String sign = userInfo.getSign();
        // A missing or empty signature shows placeholder text.
        strSign.setText(sign == null || sign.isEmpty() ? getString(R.string.personal_no_sign) : sign);
        // Only sex "2" gets the female icon; any other value, including null, gets the male icon.
        if ("2".equals(userInfo.getSex())) {
            iconSex.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sex_female));
        } else {
            iconSex.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sex_male));
        }
        UserMemberLevel memberLevel = new UserMemberLevel(getContext());
        iconLV.setImageBitmap(memberLevel.getLevelBitmap(userInfo.getLevel()));
        memberLevel.setVipLevelIcon(iconNob, userInfo.getVip_level());
        // The title icon is looked up by toUid, not by a field of the fetched profile.
        memberLevel.setTitleIcon(iconTitle, toUid);
        UinfoModel.MedalsBean medals = userInfo.getMedals();
        // The medal shows only when its image address is non-empty; otherwise its view is removed
        // from the layout.
        if (medals != null && medals.getImg() != null && !medals.getImg().isEmpty()) {
            iconTitle2.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(medals.getImg()).into(iconTitle2);
        } else {
            iconTitle2.setVisibility(View.GONE);
        }
        // The official badge follows the viewed user's manager flag.
        iconOfficial.setVisibility(userInfo.isIsmanager() ? View.VISIBLE : View.GONE);
        ivBeautyNum.setVisibility(View.GONE);
        // Anchors carry the anchor badge under their name.
        tipsLayout.setVisibility("1".equals(userInfo.getXanchor()) ? View.VISIBLE : View.GONE);
        // The counts are shown as the server's strings, unformatted.
        strReceived.setText(userInfo.getGain());
        strSend.setText(userInfo.getGive());
        strFollow.setText(userInfo.getConcern());
        strFans.setText(userInfo.getFans());
        showFollowState();
    }

    /**
     * Needs both the view and the profile; it is called from showUserInfo and from the follow
     * results, and either may come while one of them is missing.
     */
    private void showFollowState() {
        if (btnFollow == null || userInfo == null) {
            return;
        }
        btnFollow.setText(userInfo.isMyconcern() ? R.string.personal_followed : R.string.personal_follow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                break;
            case R.id.btnMore:
                // Opens or closes the mute option each time More is tapped.
                btnMoreClick.setVisibility(btnMoreClick.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnMore_click:
                mute();
                break;
            case R.id.btnReport:
                report();
                break;
            case R.id.btnFollow:
                // The request is the opposite of the current state: a followed user gets an
                // unfollow and vice versa. Before the profile loads, the tap does nothing.
                if (userInfo != null) {
                    follow(!userInfo.isMyconcern());
                }
                break;
            case R.id.btnPrivate:
                if (listener != null && userInfo != null) {
                    listener.onWhisper(userInfo, toUid, "whisper");
                }
                // Each room action dismisses the card, even when there is no listener or profile
                // to act with.
                dismiss();
                break;
            case R.id.btnHomePage:
                if (listener != null && userInfo != null) {
                    listener.onHomePage(userInfo, toUid, "someone");
                }
                dismiss();
                break;
            case R.id.headImg:
                // The avatar opens the user's homepage.
                Intent homepage = new Intent(getActivity(), FollewOrFansActivity.class);
                homepage.putExtra("userinfo", toUid);
                startActivity(homepage);
                dismiss();
                break;
            case R.id.btnSend:
                if (listener != null && userInfo != null) {
                    listener.onSendMessage(toUid, userInfo.getNickname());
                }
                dismiss();
                break;
        }
    }

    private void follow(final boolean follow) {
        // The action is "follow" or "cancel"; success posts 2 or 3, which updates the cached flag
        // and the label.
        HttpAction.getInstance().setFollowAlias(AppConfig.followUrl, follow ? "follow" : "cancel", toUid, "",
                App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // Only the code is checked; a failure leaves the label unchanged and shows
                        // nothing.
                        CommonParseModel model = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                        if (model != null && HttpFunction.isSuccessCode(model.code)) {
                            handler.obtainMessage(follow ? 2 : 3).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Mutes toUid in this room, then tells the room's members so the muted user's input closes.
     */
    private void mute() {
        // The server takes the end of the mute in epoch seconds: at 5,000,000 ms now, the end is
        // 5,000 + 86,400 = 91,400.
        String endTS = String.valueOf(System.currentTimeMillis() / 1000 + MUTE_SECONDS);
        HttpAction.getInstance().blockUser(AppConfig.setNoSpeakingUrl, App.currentUser.uid, toUid, endTS, roomId,
                App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        CommonParseModel model = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                        if (model != null && HttpFunction.isSuccessCode(model.code)) {
                            // The room message goes out only after the server accepts the mute,
                            // and before message 4 shows the toast and dismisses the card.
                            if (chatRoom != null && chatRoom.getChatRoomMgr() != null) {
                                // The payload is JSON built by string concatenation, naming toUid
                                // with isNoSpeek set to 1.
                                chatRoom.getChatRoomMgr().sendRawGroupCustomMessage(274,
                                        "{\"uid\":\"" + toUid + "\",\"isNoSpeek\":1}");
                            }
                            handler.obtainMessage(4).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Lets the user pick a reason from App.reportItems and reports toUid with it.
     */
    private void report() {
        // Nothing is sent until a reason is chosen in the picker.
        new DialogchangHeadImage<String>().showReportDialog(getContext(), new AdapterItemCallBack() {
            @Override
            public void onItemSelected(String reason) {
                HttpAction.getInstance().reportUser(AppConfig.reportUrl, App.currentUser.uid, App.currentUser.token,
                        Integer.parseInt(toUid), reason, new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                CommonParseModel model = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                                if (model != null && HttpFunction.isSuccessCode(model.code)) {
                                    handler.obtainMessage(5).sendToTarget();
                                }
                            }
                        });
            }
        }, App.reportItems);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views back to null; the null checks in showUserInfo and showFollowState
        // rely on this when an answer arrives after the view is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any handler messages still queued, so none runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }
}
