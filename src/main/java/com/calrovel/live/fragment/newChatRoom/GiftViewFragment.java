/*
 * Gift panel for a live chat room. It builds paged gift grids from the shared App.gifts list,
 * tracks the chosen gift, count and recipient, and sends through the room activity's presenter
 * after checks for self-gifting, balance and VIP price caps. A CountDownTimer opens a combo window
 * for category "1" gifts, swapping the send button for a countdown button that resends on tap.
 * handleSendResult parses the server reply, updates combo count and balance, passes an animation
 * model to the chat room manager and posts message 276, which doHandler turns into SceneAnimation
 * playback for cid 2 or an AnimationFactory queue entry otherwise.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.GridViewAdapter;
import com.calrovel.live.adapter.ViewPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.fragment.BaseLazyFragment;
import com.calrovel.live.fragment.ShowbiggrabWebFragment;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.AnimationFactory;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.NetWorkGlideImageGetter;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.MarqueTextView;
import com.calrovel.live.view.RichText;
import com.calrovel.live.view.SceneAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Extends BaseLazyFragment, whose onClick, onVisibleAgain and doHandler are overridden here; the
 * handler used in handleSendResult is not declared in this class, so it comes from the superclass.
 * The host activity must be a NewRoomActivity, because several methods cast getActivity() to it to
 * reach roomFragment.chatLink and the chat room manager.
 */
public class GiftViewFragment extends BaseLazyFragment  {
    /**
     * onPageSelected indexes the children of this row by page number, so buildPageDots must add
     * exactly one child per grid page, in page order.
     */
    @InjectView(R.id.ll_dot)
   LinearLayout mLlDot;   //圆点显示
    @InjectView(R.id.viewpager)
    ViewPager mPager;

    /**
     * Toggled against layoutTimeCount: the timer and resetCountdown hide one and show the other,
     * so only one send control is visible at a time.
     */
    @InjectView(R.id.btnSendGift)  //赠礼
    TextView btnSendGift;

    @InjectView(R.id.btnRecharge)
    TextView btnRecharge;

    @InjectView(R.id.grandView1)
    RelativeLayout grandView;
    @InjectView(R.id.svgaImageView)
    SVGAImageView svgaImageView;

    /**
     * Shows "×N" for the count chosen through the adapter's onNumberSelected callback.
     */
    @InjectView(R.id.gift_progress_number)
     TextView giftProgressNum;  //进度条数字

    /**
     * Filled on a 0 to 100 scale from the position of the chosen count in App.historyList, or set
     * to 100 for a count typed outside that list.
     */
    @InjectView(R.id.gift_select_progress)
    ProgressBar giftSelectProgress;  //礼物数目选择进度条

    @InjectView(R.id.strCoins)
    TextView strCoins;      //所拥有的金币个数

    @InjectView(R.id.SenderName)
    MarqueTextView SenderName;    //使用跑马灯效果显示用户名

    /**
     * Set on each tick to millisUntilFinished / 100 followed by "S", so with 2500 ms left it reads
     * "25S".
     */
    @InjectView(R.id.timeCount)
    TextView strTimeCount;

    @InjectView(R.id.layoutTimeCount)
    LinearLayout layoutTimeCount;   //显示倒计时控件

    /**
     * Besides holding the panel, its isShown() result in GiftTimeCount.onFinish decides whether
     * the room clears chat or hides the keyboard.
     */
    @InjectView(R.id.giftView)
    RelativeLayout giftView;  //礼物容器

    /**
     * Tapping this area runs the dismiss branch of onClick, which hides the panel and asks
     * fragmentCallback to refresh.
     */
    @InjectView(R.id.giftViewOnClick)
    View giftViewOnClick;
    @InjectView(R.id.tv_nobility_dredge)
    TextView tvNobilityDredge;
    @InjectView(R.id.view)
    TextView view;

    /**
     * Big gift overlay views, handed as one set to SceneAnimation.show when a gift animation has
     * cid 2.
     */
    @InjectView(R.id.BigGif_content)
    TextView BigGifContent;
    @InjectView(R.id.BigGif_head)
    ImageView BigGifHead;
    @InjectView(R.id.BigGif_iconVVip)
    ImageView BigGifIconVVip;
    @InjectView(R.id.BigGif_iconVip)
    ImageView BigGifIconVip;
    @InjectView(R.id.BigGif_userId)
    TextView BigGifUserId;
    @InjectView(R.id.BigGift)
    ImageView BigGift;
    @InjectView(R.id.BigGiftView)
    RelativeLayout BigGiftView;
    @InjectView(R.id.svgaBigGiftImageView)
    SVGAImageView svgaBigGiftImageView;

    /**
     * Four parallel view sets follow, told apart by suffix (none, C, D, S). initComponents binds
     * the S set as group 1, the unsuffixed set as group 2, C as group 3 and D as group 4.
     */
    @InjectView(R.id.bg_img_gift)
    ImageView bgCircle;
    @InjectView(R.id.bg_img_gift_c)
    ImageView bgCircleC;
    @InjectView(R.id.bg_img_gift_d)
    ImageView bgCircleD;
    @InjectView(R.id.bg_img_gift_s)
    ImageView bgCircleS;
    @InjectView(R.id.gif_img_head)
    ImageView gifImgHead;
    @InjectView(R.id.gif_img_head_c)
    ImageView gifImgHeadC;
    @InjectView(R.id.gif_img_head_d)
    ImageView gifImgHeadD;
    @InjectView(R.id.gif_img_head_s)
    ImageView gifImgHeadS;
    @InjectView(R.id.gift_info)
    RelativeLayout giftInfo;
    @InjectView(R.id.gift_info_c)
    RelativeLayout giftInfoC;
    @InjectView(R.id.gift_info_d)
    RelativeLayout giftInfoD;
    @InjectView(R.id.gift_info_s)
    RelativeLayout giftInfoS;
    @InjectView(R.id.icon2)
    ImageView icon2;
    @InjectView(R.id.icon2_c)
    ImageView icon2C;
    @InjectView(R.id.icon2_d)
    ImageView icon2D;
    @InjectView(R.id.icon2_s)
    ImageView icon2S;
    @InjectView(R.id.icon_bigGift)
    ImageView iconBigGift;
    @InjectView(R.id.icon_bigGift_c)
    ImageView iconBigGiftC;
    @InjectView(R.id.icon_bigGift_d)
    ImageView iconBigGiftD;
    @InjectView(R.id.icon_bigGift_s)
    ImageView iconBigGiftS;
    @InjectView(R.id.icon_title2)
    ImageView iconTitle2;
    @InjectView(R.id.icon_title2_c)
    ImageView iconTitle2C;
    @InjectView(R.id.icon_title2_d)
    ImageView iconTitle2D;
    @InjectView(R.id.icon_title2_s)
    ImageView iconTitle2S;
    @InjectView(R.id.img_gift)
    ImageView imgGift;
    @InjectView(R.id.img_gift_c)
    ImageView imgGiftC;
    @InjectView(R.id.img_gift_d)
    ImageView imgGiftD;
    @InjectView(R.id.img_gift_s)
    ImageView imgGiftS;
    @InjectView(R.id.iv_hit_bg)
    ImageView ivGiftHit;
    @InjectView(R.id.iv_hit_bg_c)
    ImageView ivGiftHitC;
    @InjectView(R.id.iv_hit_bg_d)
    ImageView ivGiftHitD;
    @InjectView(R.id.iv_hit_bg_s)
    ImageView ivGiftHitS;
    @InjectView(R.id.iv_multi)
    ImageView ivMulti;
    @InjectView(R.id.iv_multi_c)
    ImageView ivMultiC;
    @InjectView(R.id.iv_multi_d)
    ImageView ivMultiD;
    @InjectView(R.id.iv_multi_s)
    ImageView ivMultiS;
    @InjectView(R.id.gif_img_win)
    ImageView ivWinImg;
    @InjectView(R.id.gif_img_win_bg1)
    ImageView ivWinImg1;
    @InjectView(R.id.gif_img_win_bg2)
    ImageView ivWinImg2;
    @InjectView(R.id.gif_img_win_c)
    ImageView ivWinImgC;
    @InjectView(R.id.gif_img_win_c_bg1)
    ImageView ivWinImgC1;
    @InjectView(R.id.gif_img_win_c_bg2)
    ImageView ivWinImgC2;
    @InjectView(R.id.gif_img_win_d)
    ImageView ivWinImgD;
    @InjectView(R.id.gif_img_win_d_bg1)
    ImageView ivWinImgD1;
    @InjectView(R.id.gif_img_win_d_bg2)
    ImageView ivWinImgD2;
    @InjectView(R.id.gif_img_win_s)
    ImageView ivWinImgs;
    @InjectView(R.id.gif_img_win_s_bg1)
    ImageView ivWinImgs1;
    @InjectView(R.id.gif_img_win_s_bg2)
    ImageView ivWinImgs2;
    @InjectView(R.id.ll_beishu)
    LinearLayout llCounts;
    @InjectView(R.id.ll_beishu_c)
    LinearLayout llCountsC;
    @InjectView(R.id.ll_beishu_d)
    LinearLayout llCountsD;
    @InjectView(R.id.ll_beishu_s)
    LinearLayout llCountsS;
    @InjectView(R.id.ll_gift_num)
    LinearLayout llGiftNum;
    @InjectView(R.id.ll_gift_num_c)
    LinearLayout llGiftNumC;
    @InjectView(R.id.ll_gift_num_d)
    LinearLayout llGiftNumD;
    @InjectView(R.id.ll_gift_num_s)
    LinearLayout llGiftNumS;
    /**
     * Holds the rendered multiplier images of the current user's win overlay; renderMultipleText
     * empties and refills it for each win.
     */
    @InjectView(R.id.ll_grand_prix_beishu1)
    LinearLayout llMyselfWin;
    @InjectView(R.id.ly_gift_view)
    RelativeLayout lyGiftView;
    @InjectView(R.id.ly_gift_view_c)
    RelativeLayout lyGiftViewC;
    @InjectView(R.id.ly_gift_view_d)
    RelativeLayout lyGiftViewD;
    @InjectView(R.id.ly_gift_view_s)
    RelativeLayout lyGiftViewS;
    @InjectView(R.id.strJiang)
    TextView strJiang;
    @InjectView(R.id.strJiangC)
    TextView strJiangC;
    @InjectView(R.id.strJiangD)
    TextView strJiangD;
    @InjectView(R.id.strJiangS)
    TextView strJiangS;
    @InjectView(R.id.txt_from_user)
    MarqueTextView txtFromUser;
    @InjectView(R.id.txt_from_user_c)
    MarqueTextView txtFromUserC;
    @InjectView(R.id.txt_from_user_d)
    MarqueTextView txtFromUserD;
    @InjectView(R.id.txt_from_user_s)
    MarqueTextView txtFromUserS;
    @InjectView(R.id.txt_gift_name)
    MarqueTextView txtGiftName;
    @InjectView(R.id.txt_gift_name_c)
    MarqueTextView txtGiftNameC;
    @InjectView(R.id.txt_gift_name_d)
    MarqueTextView txtGiftNameD;
    @InjectView(R.id.txt_gift_name_s)
    MarqueTextView txtGiftNameS;


    /**
     * One GridView per page. Stays null if App.gifts was null when buildGiftPages ran, and
     * setSelectedIndex iterates it without a check.
     */
    private List<GridView> gridViews;   //存放gridview

    private LiveModel liveModel;
    private String hostUsername = "";
    /**
     * Compared with the current user's uid to block self-gifting and with the host uid to set
     * isHostGift; showGiftPanel overwrites it.
     */
    private String senderId;  //接收礼物者id
    /**
     * A numeric string; trySendGift and handleSendResult parse it with Integer.valueOf.
     */
    private String selectedCount;  //选中礼物的个数
    private GiftModel selectedGift;  //选中礼物model
    /**
     * Global gift index, not a page position: on page 1 with pageSize 10, the item at position 3
     * gives 1 * 10 + 3 = 13.
     */
    private int selectedGiftIndex;
    /**
     * Written only in onPageSelected, after the old page's dot has been reset.
     */
    private int currentPage;
    private int pageSize = 10;
    private int pageCount;
    /**
     * Minimum gap in milliseconds between accepted sends, shared by all instances because it is
     * static. At 0, any later millisecond passes, but a second tap in the same millisecond is
     * dropped.
     */
    public static int clickInterval = 0;
    /**
     * Lets onGiftSelected store a selection only once after each grid item click; onItemClick
     * clears it again.
     */
    private boolean giftPending = false;
    /**
     * Must stay declared above giftTimer, because field initializers run in textual order and
     * giftTimer reads this value when it is built.
     */
    private int countdownDuration = 3000; //连送倒计时3秒

    /**
     * Updated only when a send passes the clickInterval check, so rejected taps do not push the
     * window further out.
     */
    private long lastSendTime = 0;

    //是否赠送给主播
    private boolean isHostGift = true;
    //加载礼物动画
    private AnimationFactory animationFactory;
    private SceneAnimation sceneAnimation;
    //大礼物赠送动画播放器
    private SVGAParser svgaParser;
    private UserMemberLevel memberLevel;

    /**
     * Placed in contentGigAnimFrame by initComponents and passed to SceneAnimation.show for big
     * gifts.
     */
    private ShowbiggrabWebFragment webFragment;

    private Animation clickAnimation;    //点击缩放动画

    /**
     * May be null until setCallbacks runs; the one use, in onClick, checks for null first.
     */
    private IGiftViewFragment fragmentCallback;   //接口
    /**
     * Every use in this class checks for null, so the panel works without a room interface and
     * only skips chat clearing and keyboard hiding.
     */
    private NewChatRoomInterface roomInterface;   //接口

    private FragmentManager fragmentManager;

    private LayoutInflater layoutInflater;

    private String lastSendCount;


    /**
     * 3000 ms window with 100 ms ticks; sendGift restarts it on each category "1" send, and
     * resetCountdown and onDestroyView cancel it.
     */
    private GiftTimeCount giftTimer = new GiftTimeCount(countdownDuration, 100);

    /**
     * FIFO of the current user's high-multiple wins. The head entry is the one playing; it is
     * removed when the SVGA callback reports step 1000.
     */
    private ArrayList<GiftAnimationModel> pendingWinAnimations = new ArrayList<>();

    private ScaleAnimation winScaleAnimation;

    private Vibrator vibrator;

    /**
     * Vibrator pattern of alternating off and on durations in ms: wait 100, vibrate 400, wait 100,
     * vibrate 400. showWinMultiple passes repeat -1, so it plays once.
     */
    long[] vibratePattern = {100, 400, 100, 400};


    //连送相关变量
    private int comboCount = 1;
    private boolean firstCombo = true;
    private boolean isCounting = false;
    /**
     * 0 or 1 from random.nextInt(2), drawn only when a combo starts, so every send in one combo
     * carries the same value into makeGiftAnimationModel.
     */
    private int randomFlag = 1;
    private Random random = new Random();

    /**
     * Drives the combo countdown UI. Its callbacks touch injected views, so it must be cancelled
     * before ButterKnife.reset; onDestroyView does this through resetCountdown.
     */
    private class GiftTimeCount extends CountDownTimer {

        private GiftTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs every 100 ms: keeps the countdown button visible in place of the send button,
         * updates the label and marks the combo as active.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            if (roomInterface != null) {
                roomInterface.clearChat();
            }
            layoutTimeCount.setVisibility(View.VISIBLE);  //显示倒计时赠送布局
            btnSendGift.setVisibility(View.GONE);  //隐藏赠送控件
            strTimeCount.setText(millisUntilFinished / 100 + "S");   //计时时长

            isCounting = true;
            if (roomInterface != null) {
                roomInterface.clearChat();
            }

        }

        /**
         * When the window expires, isCounting goes false but firstCombo keeps its value. If a
         * combo had started, the next category "1" send sets isCounting again, and
         * handleSendResult adds to the zeroed total, so a new send of 5 starts the combo at 0 + 5.
         */
        @Override
        public void onFinish() {
            isCounting = false;
            comboCount = 0;
            layoutTimeCount.setVisibility(View.GONE);
            btnSendGift.setVisibility(View.VISIBLE);
            if (roomInterface != null) {
                // The chat is cleared only while the panel is shown; otherwise the room's keyboard
                // is hidden.
                if (giftView.isShown()){
                    roomInterface.clearChat();
                }else {
                    roomInterface.hideKeyboard();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_view, container, false);

        // Needs an arguments bundle with a Parcelable LiveModel under "data" and a recipient id
        // under "SenderId". If liveModel is null, hostUsername stays empty, and later calls to
        // liveModel.getHost() in onClick, sendGift and the recharge dialog would fail.
        Bundle data = getArguments();
        liveModel = data.getParcelable("data");
        senderId = data.getString("SenderId");
        if (liveModel != null) {
            hostUsername = liveModel.getHost().getUsername();
        }

        // Must run before the calls below, because all four read the @InjectView fields this
        // fills.
        ButterKnife.inject(this, view);

        fragmentManager = getActivity().getSupportFragmentManager();
        // Kept for buildGiftPages, which inflates each page's GridView with it.
        layoutInflater = inflater;

        // Order matters: buildGiftPages creates gridViews, which setSelectedIndex then walks to
        // mark the first gift.
        initComponents();
        bindClickListeners();
        buildGiftPages();
        setSelectedIndex(0);

        return view;
    }

    /**
     * 初始化所有组件
     */
    private void initComponents() {
        // Puts the big gift web fragment into contentGigAnimFrame under the tag
        // "ShowbiggrabWebFragment". commitAllowingStateLoss does not throw if the state was
        // already saved.
        FragmentTransaction fragments = getFragmentManager().beginTransaction();
        webFragment = new ShowbiggrabWebFragment();
        fragments.replace(R.id.contentGigAnimFrame, webFragment, "ShowbiggrabWebFragment");
        fragments.commitAllowingStateLoss();

        animationFactory = new AnimationFactory(getContext());
        sceneAnimation = new SceneAnimation();

        svgaParser = new SVGAParser(getContext());
        memberLevel = new UserMemberLevel(getContext());

        // 获取Vibrator震动服务
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // 初始化点击动画
        clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_click_scale_anim);

        // Each call takes the same 18 views in the same order, so a view added to one group has to
        // be added at the same position in all four calls and in AnimationFactory.
        animationFactory.bindGroup1Views(lyGiftViewS, iconTitle2S, icon2S, txtFromUserS, txtGiftNameS, iconBigGiftS, ivMultiS, llGiftNumS, strJiangS, imgGiftS, gifImgHeadS, bgCircleS, giftInfoS, llCountsS, ivGiftHitS, ivWinImgs, ivWinImgs1, ivWinImgs2);
        animationFactory.bindGroup2Views(lyGiftView, iconTitle2, icon2, txtFromUser, txtGiftName, iconBigGift, ivMulti, llGiftNum, strJiang, imgGift, gifImgHead, bgCircle, giftInfo, llCounts, ivGiftHit, ivWinImg, ivWinImg1, ivWinImg2);
        animationFactory.bindGroup3Views(lyGiftViewC, iconTitle2C, icon2C, txtFromUserC, txtGiftNameC, iconBigGiftC, ivMultiC, llGiftNumC, strJiangC, imgGiftC, gifImgHeadC, bgCircleC, giftInfoC, llCountsC, ivGiftHitC, ivWinImgC, ivWinImgC1, ivWinImgC2);
        animationFactory.bindGroup4Views(lyGiftViewD, iconTitle2D, icon2D, txtFromUserD, txtGiftNameD, iconBigGiftD, ivMultiD, llGiftNumD, strJiangD, imgGiftD, gifImgHeadD, bgCircleD, giftInfoD, llCountsD, ivGiftHitD, ivWinImgD, ivWinImgD1, ivWinImgD2);

    }


    /**
     * 弹出礼物界面数据填充
     * @param SenderId  接收礼物者
     * @param senderName  接收礼物者用户名
     * @param Count   礼物个数
     */
    public void showGiftPanel(String SenderId, String senderName, String Count){

        // Stores the recipient and count used by later sends; the send and countdown buttons pass
        // these fields to trySendGift.
        selectedCount = Count;
        giftView.setVisibility(View.VISIBLE);   //礼物容器
        tvNobilityDredge.setVisibility(View.VISIBLE);
        giftViewOnClick.setVisibility(View.VISIBLE);
        if (roomInterface != null)  {
            roomInterface.clearChat();
        }

        //移除节日活动礼物
        if (!App.isInitialized && App.gifts.get(3).getName().contains("鱼群红包")){
            // Reads index 3 of the shared App.gifts list, so at least four gifts must be loaded;
            // when the name matches, later gifts shift down one place.
            App.gifts.remove(3);
        }

        senderId = SenderId;
        hostUsername = senderName;

        strCoins.setText(String.format(getString(R.string.format_s_coins), App.currentUser.coin)); //显示当前用户所拥有的金币
        // Recipient name is inserted into the sendName string resource and parsed as HTML; the
        // presenter call after it asks for a fresh coin balance.
        SenderName.setText(Html.fromHtml(String.format(getString(R.string.sendName), senderName)));
        ((NewRoomActivity) getActivity()).roomFragment.chatLink.presenter.refreshCoinBalance();
    }

    /**
     * 设置金币
     * @param Coin 金币数
     */
    public void setCoinText(String Coin) {
        // Same "formatted coins + 金币" text that doHandler and restoreGiftView write after a send
        // or a reopen.
        strCoins.setText(Utility.formatCoin(Coin)+"金币");
    }

    /**
     * 点击事件注入
     */
    private void bindClickListeners(){
        // The fragment itself is the listener for all five views, and onClick dispatches on the
        // view id.
        btnSendGift.setOnClickListener(this);   //赠送
        layoutTimeCount.setOnClickListener(this);
        giftViewOnClick.setOnClickListener(this);
        tvNobilityDredge.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The superclass handler runs before the id switch.
        super.onClick(view);

        switch (view.getId()){
            // Hides the panel, the tap area and the nobility link, shows the send button again and
            // lets the callback refresh the panel.
            case R.id.giftViewOnClick: {
                giftView.setVisibility(View.GONE);
                giftViewOnClick.setVisibility(View.GONE);
                tvNobilityDredge.setVisibility(View.GONE);
                btnSendGift.setVisibility(View.VISIBLE);
                if (fragmentCallback != null) {
                    fragmentCallback.refreshGiftPanel();
                }
            }
            break;

            case R.id.tv_nobility_dredge: {
                // Opens a transparent activity that hosts the fragment named in "FRAGMENTNAME",
                // passing the host uid, with request code 1.
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "NobilityControlFragment");
                intent.putExtra("fragmentData", liveModel.getHost().getUid());
                startActivityForResult(intent, 1);
            }
            break;

            case R.id.btnRecharge: {
                WebTransportModel model = new WebTransportModel();
                // Recharge opens WebActivity only when AppConfig.wxPayUrl is non-empty; the model
                // travels under the key "msgBanner", as in the low-balance dialog.
                model.url = AppConfig.wxPayUrl;
                model.title = "充值";
                model.agentId = liveModel.getHost().getUid();
                if (!model.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", model);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
            break;

            case R.id.btnSendGift: {  //赠送礼物
                // Throttle: with clickInterval 500, lastSendTime 10000 and a tap at 10300, the gap
                // 300 is not above 500, so the tap does nothing.
                long receiveTime = Calendar.getInstance().getTimeInMillis();
                long time = receiveTime - lastSendTime;
                if (time > clickInterval) {
                    lastSendTime = receiveTime;
                    trySendGift(selectedGift, selectedCount, senderId);
                }
            }
            break;

            // During a combo this button resends the current selection through the same throttled
            // path as the send button, after a scale animation.
            case R.id.layoutTimeCount: {  //赠送倒计时

                if (clickAnimation != null) {
                    layoutTimeCount.startAnimation(clickAnimation);
                    clickAnimation.start();
                }

                long receiveTime = Calendar.getInstance().getTimeInMillis();
                long time = receiveTime - lastSendTime;
                if (time > clickInterval) {
                    lastSendTime = receiveTime;
                    trySendGift(selectedGift, selectedCount, senderId);
                }
            }
            break;


            default:
                break;
        }
    }

    /**
     * 以下方法维护礼物翻页、选中样式、序列帧数值选择等
     */
    @Override
    public void onVisibleAgain() {
        super.onVisibleAgain();
        setSelectedIndex(0);   //返回默认值
    }

    /**
     * 创建当前页样式
     */
    private void buildGiftPages(){
        // If App.gifts is null no pages, dots or listeners are created.
        if (App.gifts != null) {

            // Rounds up so a partial last page still gets a grid: 23 gifts give ceil(2.3) = 3
            // pages, 20 give 2, and 0 give 0.
            pageCount = (int) Math.ceil(App.gifts.size() * 1.0 / pageSize);
            gridViews = new ArrayList<>();
            for (int i = 0; i < pageCount; i++) {
                GridView gridView = (GridView) layoutInflater.inflate(R.layout.gridview, mPager, false);
                // Each page's adapter receives the whole App.gifts list together with its page
                // index i and pageSize.
                gridView.setAdapter(new GridViewAdapter(getContext(), App.gifts,  i, pageSize, new GridViewAdapter.OnClickItemListener() {
                    @Override
                    public void onGiftSelected(String Count, GiftModel giftModel) {
                        if (!giftPending){
                            selectedCount = Count;
                            selectedGift = giftModel;
                            giftPending = true;
                            // A newly chosen gift resets the countdown, so a combo never carries
                            // over from one gift to another.
                            resetCountdown();
                        }
                    }

                    @Override
                    public void onNumberSelected(String number, int type) {
                        // Type 0 means the count came from App.historyList. With five history
                        // entries and a match at index 2, the bar is 2 * 100 / 4 = 50. If several
                        // entries match, the last index wins; with no match the bar is 0.
                        if (type == 0) {  //默认个数
                            giftProgressNum.setText("×" + number);
                            int num = 0;
                            for (int i = 0; i < Integer.valueOf(App.historyList.size()); i++) {
                                String str = App.historyList.get(i);
                                if (number.equals(str)) {
                                    num = i;
                                }
                            }
                            giftSelectProgress.setProgress(num * 100 / Integer.valueOf((App.historyList.size() - 1)));
                        } else {
                            giftProgressNum.setText("×" + number);
                            giftSelectProgress.setProgress(100);
                        }
                    }
                }));
                gridViews.add(gridView);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clearing giftPending lets the adapter's next onGiftSelected store the
                        // new selection.
                        giftPending = false;
                        // Uses currentPage because the position passed in counts only within this
                        // page's grid.
                        selectedGiftIndex = currentPage * pageSize + position;
                        setSelectedIndex(selectedGiftIndex);
                        resetCountdown();
                    }
                });
            }
            // The dots are built only after the pager has its pages, and buildPageDots adds one
            // per page.
            mPager.setAdapter(new ViewPagerAdapter(gridViews));
            buildPageDots();

            //添加礼物后显示赠礼按钮
            if (btnSendGift!=null)
                btnSendGift.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置回调接口
     * @param callback 礼物面板回调
     * @param RoomInterface 聊天室接口
     */
    public void setCallbacks(IGiftViewFragment callback, NewChatRoomInterface RoomInterface) {
        // Either argument may be null; each use of these fields checks for null.
        this.fragmentCallback = callback;
        this.roomInterface = RoomInterface;
    }

    /**
     * 重置倒计时
     */
    public void resetCountdown() {
        // Cancels the timer and puts the send controls back. Later sends then start a fresh combo:
        // the next result with isCounting true takes the firstCombo branch and sets comboCount to
        // that send's count.
        if (giftTimer != null) {
            giftTimer.cancel();
        }
        // The null check covers calls after the views were reset; strTimeCount and btnSendGift are
        // assumed bound whenever layoutTimeCount is.
        if (layoutTimeCount != null) {
            strTimeCount.setText("0");
            layoutTimeCount.setVisibility(View.GONE);
            btnSendGift.setVisibility(View.VISIBLE);
        }
        isCounting = false;
        firstCombo = true; //下一个礼物连送数从1开始
        comboCount = 1;
    }

    /**
     * 设置选中标识
     * @param index 选中的礼物下标
     */
    public void setSelectedIndex(int index) {
        // Every page adapter gets the same global index. Only the current page's adapter gets
        // true, and each other adapter gets false with its own page number.
        for (int i = 0; i < gridViews.size(); i++) {

            GridViewAdapter adapter = (GridViewAdapter) gridViews.get(i).getAdapter();
            if (i == currentPage) {
                adapter.setSelectedGift(currentPage, index, true);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setSelectedGift(i, index, false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 创建小点
     */
    public void buildPageDots() {
        // Adds one dot per page; with zero pages there is no first child, so the page listener is
        // never attached.
        LayoutInflater inflater = LayoutInflater.from(getContext()); //小圆点布局填充
        for (int i = 0; i < pageCount; i++) {
            // Inflated with a null parent, so the layout_ attributes on the dot layout's root are
            // dropped and addView applies default layout params.
            View v_dot = inflater.inflate(R.layout.dot, null);  //添加到主界面显示
            mLlDot.addView(v_dot);
        }
        View firstIcon = mLlDot.getChildAt(0);
        if (firstIcon != null) {
            firstIcon.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Resets the dot of the old currentPage before currentPage is updated;
                    // swapping these steps would leave the old dot marked as selected.
                    mLlDot.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);  //改变图标
                    mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * 点击礼物,开始赠送
     * @param gift  赠送礼物
     * @param count 数量
     * @param userId 接收礼物的用户
     */
    public void trySendGift(GiftModel gift, String count,  String userId) {
        // Checks in order: self-gifting shows a toast; a missing coin balance, count or gift
        // returns silently; then cost is count times unit price against the balance. For example,
        // count "10" at price "50" costs 500, which is above a balance of 300, so the dialog
        // opens.
        if (App.currentUser.uid.equals(userId))   //如果是自己
        {
            ToastUtils.show(getContext(), "不能赠送礼物给自己");
        } else {
            //还没有获取到用户信息时金币为空
            if (App.currentUser.coin == null || App.currentUser.coin.isEmpty() || count == null || gift == null) return;
            // The balance is parsed as a double, while the cost is an int product of the two
            // parsed strings.
            double balance = Double.valueOf(App.currentUser.coin);
            if (Integer.valueOf(count) * Integer.valueOf(gift.getPrice()) > balance) {
                showInsufficientBalanceDialog();
            } else {
                // Only lucky gifts, with is_luck "1", go through the VIP price cap; all others are
                // sent straight away.
                if (gift.getIs_luck() != null && gift.getIs_luck().equals("1")) {
                    //校验贵族等级
                    checkVipLevelAndSend(gift, count, userId);
                } else {
                    sendGift(gift, count, userId);  //普通礼物直接赠送
                }
            }
        }
    }

    /**
     * 余额不足提示
     */
    private void showInsufficientBalanceDialog() {
        // Arguments are title, message, a false flag, confirm color, confirm and cancel labels,
        // then the callback. Cancel does nothing, and confirm repeats the recharge flow from
        // onClick.
        new CommDialog().show(getActivity(),
                "余额不足",
                "当前金币不足了呢,点击马上充值体验精彩!",
                false,
                R.color.color_ff9600,
                "前往充值",
                "取消", new CommDialog.Callback() {
                    @Override
                    public void onCancel() {
                        //不充直接返回
                    }
                    @Override
                    public void onConfirm() {
                        //打开网页充值页面
                        WebTransportModel model = new WebTransportModel();
                        model.url = AppConfig.wxPayUrl;
                        model.title = "充值";
                        model.agentId = liveModel.getHost().getUid();
                        if (!model.url.isEmpty()) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("msgBanner", model);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 判断VIP等级
     * @param gift 赠送礼物
     * @param count 数量
     * @param userId 接收礼物的用户
     */
    private void checkVipLevelAndSend(GiftModel gift, String count, String userId) {
        String price = gift.getPrice();

        // Returns silently when user, level or cap list is missing, so the user gets no message in
        // that case.
        if (App.currentUser == null || App.currentUser.vip_level == null || App.tagList == null) {
            return;
        }

        switch (App.currentUser.vip_level) {
            // For each VIP level from "0" to "6", App.tagList at that same index holds the highest
            // price that level may send; level "7", the highest, has no limit. Any other level
            // value sends nothing.
            case "0":
                // Only the unit price is checked against the cap, with a strict comparison: if
                // tagList.get(0) is "100", a price of "100" is sent and "200" gets the toast and
                // is not sent.
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(0))) {
                    ToastUtils.show(getContext(), "贵族才能赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "1":
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(1))) {
                    ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "2":
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(2))) {
                    ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "3":
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(3))) {
                    ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "4":
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(4))) {
                    ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "5":
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(5))) {
                    ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "6":
                if (Integer.parseInt(price) > Integer.parseInt(App.tagList.get(6))) {
                    ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
                    break;
                }
                sendGift(gift, count, userId);
                break;
            case "7":
                sendGift(gift, count, userId);
                break;
        }
    }

    /**
     * 赠送礼物
     *
     * @param gift   Gift
     * @param count  String
     * @param userId String
     */
    private void sendGift(GiftModel gift, String count, String userId) {
        //分类为1的礼物开启连送倒计时
        if (gift.getCid().equals("1")){
            // cancel then start restarts the full 3000 ms window on every category "1" send, so
            // rapid sends keep the combo open.
            giftTimer.cancel();
            giftTimer.start();
            isCounting = true;
            // randomFlag is drawn only at the start of a combo, so later sends in the same combo
            // reuse it.
            if (firstCombo){
                randomFlag = random.nextInt(2);
            }
        }
        // Recomputed on each send and read again when the reply arrives; the presenter call below
        // then sends the room id, recipient, host flag, gift and count.
        isHostGift = userId.equals(liveModel.getHost().getUid());
        //设置礼物全局的个数
        lastSendCount = count;
        ((NewRoomActivity) getActivity()).roomFragment.chatLink.presenter.sendGift(liveModel.getAvRoomId(), userId, isHostGift, gift, count);
    }

    /**
     * 处理赠送礼物的返回结果
     * @param giftResultJson 返回的json
     * @param count 礼物个数
     * @param giftModel 礼物
     * @param isCustomAnimation 是否忽略返回码
     */
    public synchronized void handleSendResult(String giftResultJson, String count, GiftModel giftModel, boolean isCustomAnimation) {
        // Synchronized on the fragment, so replies are handled one at a time; a reply that does
        // not parse ends the method without any message.
        CommonParseModel<GiftAnimationModel.DataBean> jsonData = (CommonParseModel<GiftAnimationModel.DataBean>) JsonUtil.getInstance()
                .fromJson(giftResultJson, new TypeToken<CommonParseModel<GiftAnimationModel.DataBean>>() {
                }.getType());
        if (jsonData == null)
            return;
        // isCustomAnimation skips the server code check, so the animation and balance update run
        // even for a non-success code.
        if (isCustomAnimation || HttpFunction.isSuccessCode(jsonData.code)) {
            // Combo counting below: the first reply during a window sets comboCount to its count,
            // e.g. 5, and clears firstCombo; the next reply within the window adds 5 for 10; a
            // reply after the window closed sets the count back to 1 and firstCombo to true.
            GiftAnimationModel mGiftAnimationModel = new GiftAnimationModel();
            //处理连送计数
            if (!firstCombo && isCounting) {
                comboCount = comboCount + Integer.valueOf(count);
            } else if (firstCombo && isCounting) {
                firstCombo = false;
                comboCount = Integer.valueOf(count);
            }
            else {
                comboCount = 1;
                firstCombo = true;
            }
            //更新用户余额
            App.currentUser.coin = jsonData.data.getRemainCoins();
            CacheDataManager.getInstance().update("coin", jsonData.data.getRemainCoins(), String.valueOf(App.currentUser.uid));
            //生成礼物动画数据
            if (isHostGift) {
                // A gift to someone other than the host uses the overload that also takes
                // hostUsername, which showGiftPanel set to the recipient's name.
                mGiftAnimationModel = mGiftAnimationModel.makeGiftAnimationModel(jsonData.data, giftModel, App.currentUser, count, comboCount, randomFlag);
            } else {
                mGiftAnimationModel = mGiftAnimationModel.makeGiftAnimationModel(jsonData.data, giftModel,  hostUsername, App.currentUser, count, comboCount, randomFlag);
            }
            //本地处理礼物动画
            ((NewRoomActivity) getActivity()).getChatRoomMgr().sendCustomMessage(257, JsonUtil.getInstance().toJson(mGiftAnimationModel));
            // Message 276 carries the model to doHandler, which plays the animation and refreshes
            // the coin text; the custom message with type 257 is sent before it.
            handler.obtainMessage(276, mGiftAnimationModel).sendToTarget();
        } else {
            // The error toast is shown only while the fragment is attached, and through
            // runOnUiThread, so the method can be called from any thread.
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), jsonData.message);
                    }
                });
            }
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Only 276 is handled; other codes fall through after the superclass has seen the message.
        switch (msg.what) {
            case 276: //赠送礼物动画
            {
                try{
                    // A NullPointerException anywhere in this block, for example from a detached
                    // activity or unbound views, is swallowed and skips the remaining steps.
                    GiftAnimationModel model = (GiftAnimationModel) msg.obj;
                    ((NewRoomActivity) getActivity()).roomFragment.chatLink.addGiftAnimation(model);
                    playGiftAnimation(model);  //播放礼物动画
                    strCoins.setText(Utility.formatCoin(App.currentUser.coin)+"金币");
                }catch (NullPointerException ignored){

                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // resetCountdown runs before ButterKnife.reset because it still writes to the injected
        // views.
        super.onDestroyView();
        if (vibrator != null) {
            vibrator.cancel();
        }
        resetCountdown();
        if (svgaParser != null) {
            svgaParser = null;
        }
        // Once animationFactory is null, playGiftAnimation skips queueing.
        if (animationFactory != null) {
            animationFactory.release();
            animationFactory = null;
        }
        ButterKnife.reset(this);

    }

    public void restoreGiftView() {
        // Reopens the panel for the stored hostUsername and keeps senderId and selectedCount,
        // unlike showGiftPanel, which takes a new recipient and count.
        giftView.setVisibility(View.VISIBLE);
        giftViewOnClick.setVisibility(View.VISIBLE);
        tvNobilityDredge.setVisibility(View.VISIBLE);
        strCoins.setText(Utility.formatCoin(App.currentUser.coin)+"金币");
        SenderName.setText(Html.fromHtml(String.format(getString(R.string.sendName), hostUsername)));
        ((NewRoomActivity) getActivity()).roomFragment.chatLink.presenter.refreshCoinBalance();

    }

    /**
     * 初始化播放参数（主要为大礼物）
     *
     * @param model 礼物动画数据
     */
    public void playGiftAnimation(GiftAnimationModel model) {
        // cid 2 goes to the big gift SceneAnimation; every other gift goes into the
        // AnimationFactory queue, after any win overlay has been queued.
        if (model.getCid() == 2) {
            sceneAnimation.show(BigGift, BigGifHead, BigGifUserId, BigGifIconVip, BigGifIconVVip, BigGifContent, model, BigGiftView, memberLevel, webFragment, svgaBigGiftImageView, svgaParser);

        } else {
            // -1 marks a missing multiplier, so the win check below fails for it.
            int mutil = -1;
            if (model.data.getMutil() != null && !model.data.getMutil().isEmpty()) {
                mutil = Integer.valueOf(model.data.getMutil());
            }
            // The check passes only for a multiplier of at least 500 on the current user's own
            // send. If the queue was empty, the overlay plays now; otherwise it waits until
            // earlier entries finish.
            if (model.data != null && mutil > 0 && mutil >= 500 && model.getUid().equals(App.currentUser.uid)) {
                pendingWinAnimations.add(model);
                if (pendingWinAnimations.size() == 1) {
                    playWinAnimation(model, mutil);
                }
            }
            if (animationFactory != null) {
                animationFactory.enqueueGift(model);
            }
        }
    }

    private void playWinAnimation(GiftAnimationModel model, int multiple) {
        // Plays the same SVGA asset for every multiplier; only the digits that onStart renders
        // show the actual value.
        if (model.getUid().equals(App.currentUser.uid)) {
            grandView.setVisibility(View.VISIBLE);
            //播放动画
            SVGAPlayUtil.getInstance().play(getContext(), svgaImageView, "500bei.svga");
            SVGAPlayUtil.getInstance().setCallback(new SVGAPlayUtil.SSVAGCallback() {
                @Override
                public void onStart() {
                    showWinMultiple(multiple, llMyselfWin);
                }

                @Override
                public void onStep(int step, double p) {
                    // Step 1000 is the end point here: it hides the overlay, drops the finished
                    // queue head, starts the overlay again while entries remain, and stops the
                    // vibration.
                    if (step == 1000) {

                        if (llMyselfWin != null) {
                            llMyselfWin.removeAllViews();
                            llMyselfWin.setVisibility(View.GONE);
                            grandView.setVisibility(View.GONE);
                        }

                        if (pendingWinAnimations != null) {
                            pendingWinAnimations.remove(0);
                            if (pendingWinAnimations.size() > 0) {
                                playWinAnimation(model, multiple);
                            }
                        }

                        if (vibrator != null) {
                            vibrator.cancel();
                        }

                    } else if (step == 70) {
                        // Step 70 shrinks the multiplier row from full size to nothing about its
                        // centre over 450 ms.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        scaleAnimation.setDuration(450);
                        llMyselfWin.startAnimation(scaleAnimation);

                    }
                }
            });

        }

    }

    private void showWinMultiple(int multiple, LinearLayout llMyself) {
        //拼文案
        renderMultipleText(multiple, llMyself);
        // The row becomes visible, but the scale-in starts 1500 ms later and takes 500 ms; the
        // vibration begins at once.
        llMyselfWin.setVisibility(View.VISIBLE);
        winScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        winScaleAnimation.setDuration(500);
        winScaleAnimation.setStartOffset(1500);
        llMyselfWin.startAnimation(winScaleAnimation);
        vibrator.vibrate(vibratePattern, -1);
    }

    private void renderMultipleText(int muti, LinearLayout llMyself) {
        // Clears the digits of an earlier win so repeated wins do not stack in the row.
        llMyself.removeAllViews();
        StringBuilder sb = new StringBuilder();
        // Adds one image per digit: 500 gives shuzi5, shuzi0 and shuzi0 from the medal asset
        // folder, followed by beishu. Empty strings from split("") are skipped.
        for (String s : String.valueOf(muti).split("")) {
            if (!s.isEmpty()) {
                sb.append("<img src='file:///android_asset/medal/shuzi").append(s).append(".png").append("'>");
            }
        }
        sb.append("<img src='file:///android_asset/medal/beishu.png'>");
        //设置给TextView
        RichText tvRich = new RichText(getContext());
        // Html.fromHtml resolves each img tag through this getter, and the text goes into a
        // centred single-line RichText added to the row.
        NetWorkGlideImageGetter getter = new NetWorkGlideImageGetter(getContext(), tvRich);
        Spanned sp = Html.fromHtml(sb.toString(), getter, null);
        tvRich.setGravity(Gravity.CENTER);
        tvRich.setMaxLines(1);
        tvRich.setText(sp);
        llMyself.addView(tvRich);
    }



}
