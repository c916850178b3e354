/*
 * Drives the on-screen layer of a live chat room: the chat list, the gift panel with combo sending
 * and its animations, the online member strip, the text input that follows the soft keyboard, and
 * the dialogs opened from the room's buttons. Network callbacks do not touch views directly; they
 * post numbered messages to handler, and doHandler switches on the same numbers to update the UI,
 * so each request and its case share a code. Input routing lives in chatMode, msgTypeFlag and the
 * target fields, which the buttons and the personal-info callbacks set and sendChatMessage reads.
 * Gift combos share giftTimer, giftCombo and isFirstCombo between sendGift, handleGiftResponse and
 * GiftTimeCount. enterLiveRoom must run after onCreateView, since it fills views and sets
 * liveModel, which most click cases and requests read; releaseResources stops the timers and drops
 * the lists when the view goes away.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.ChatMsgAdapter;
import com.calrovel.live.adapter.GiftInfoMsgAdapter;
import com.calrovel.live.adapter.GridViewAdapter;
import com.calrovel.live.adapter.GridViewAdapter1;
import com.calrovel.live.adapter.ViewPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.ChatLinkListener;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.BannerModel;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.calrovel.live.model.DailyTasksModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.EntenModel;
import com.calrovel.live.model.FishModel;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.HotrankModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.MsgModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.UsepropConfigModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.AnimationFactory;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.NetWorkGlideImageGetter;
import com.calrovel.live.utils.PausableThreadPoolExecutor;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.TimerUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.AuthDialog;
import com.calrovel.live.view.CircleProgressBarView;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.DialogHotRank;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.MarqueTextView;
import com.calrovel.live.view.RichText;
import com.calrovel.live.view.SceneAnimation;
import com.calrovel.live.view.ThirdShareDialog;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagercs;
import com.calrovel.live.view.danmu.DanmuBase.Danmakuchuansong;
import com.calrovel.live.view.danmu.DanmuBase.DanmuOnClick;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"DefaultLocale"})
public class ChatLinkFragment extends BaseFragment implements FamilyLiveRoomFragment.FamilyLiveRoomFragmentListener, PersonalInfoFragmengDailog.PersonalClickMoreNOSpeek, PrivateChatListFragment.closePrivateChatList, AdapterCallBack, DanmuOnClick {
   // Minimum gap in milliseconds between two accepted gift-send taps. The send button and both
   // countdown layouts share lastGiftSendTime, so after an accepted tap at 1000 ms a tap at 1500
   // ms is ignored (500 is not more than 600) and one at 1700 ms is sent.
   public static int clickIntervalMs = 600;
   RelativeLayout rootLayout;
   ViewPager viewPager;
   LinearLayout dotLayout;
   View giftClickMask;
   RelativeLayout giftView;
   TextView nobilityDredgeText;
   TextView senderNameText;
   View addFavorButton;
   TextView rechargeText;
   TextView coinsText;
   TextView danmuText;
   TextView worldText;
   TextView portalText;
   LinearLayout danmuLayout;
   ImageView giftHeadImg;
   TextView fromUserText;
   ImageView icon2Img;
   TextView giftNameText;
   ImageView giftImg;
   RelativeLayout giftViewLayout;
   ImageView giftHeadImgS;
   TextView fromUserTextS;
   ImageView icon2SImg;
   TextView giftNameTextS;
   ImageView giftImgS;
   RelativeLayout giftViewLayoutS;
   ImageView screenshotButton;
   ImageView beautyClickButton;
   ImageView cameraButton;
   ImageView mirrorButton;
   ImageView beautyButton;
   ImageView switchBeautyButton;
   LinearLayout beautyLayout;
   Chronometer liveTimeChronometer;
   LinearLayout shareMenuLayout;
   TextView inviteUsersText;
   TextView liveSharingText;
   Danmakuchuansong danmuView;
   ImageView msgButton;
   ImageView giftBgImgS;
   ImageView giftBgImg;
   RelativeLayout giftInfoLayoutS;
   RelativeLayout giftInfoLayout;
   LinearLayout multipleLayoutS;
   LinearLayout multipleLayout;
   ImageView hitBgImgS;
   ImageView hitBgImg;
   ImageView winImg;
   ImageView winImgS;
   ImageView winBg1ImgS;
   ImageView winBg2ImgS;
   ImageView winBg1Img;
   ImageView winBg2Img;
   ImageView titleIcon2Img;
   ImageView titleIcon2SImg;
   TextView jiangText;
   TextView jiangTextS;
   TextView sendGiftButton;
   TextView timeCountText;
   LinearLayout timeCountLayout;
   ImageView giftPicImg;
   RelativeLayout timeCountLayout2;
   TextView goldText;
   ImageView bigGiftImg;
   ImageView sunImg;
   RelativeLayout grandView;
   ImageView grandHeadImg;
   ImageView bigGiftHeadImg;
   ImageView bigGiftVipIcon;
   ImageView bigGiftVVipIcon;
   TextView bigGiftUserIdText;
   TextView bigGiftContentText;
   RelativeLayout bigGiftView;
   ImageView bigGiftIcon;
   ImageView bigGiftIconS;
   ImageView messageButton;
   ImageView linkMicButton;
   ImageView newPotImg;
   ImageView micButton;
   ImageView headImg;
   MarqueTextView adminUserName;
   TextView watchNum;
   RelativeLayout layoutHead;
   RecyclerView gridOnline;
   Button followButton;
   TextView myCoinsText;
   TextView hostIdText;
   TextView dateText;
   TextView hotRankText;
   ImageView vVipIcon;
   ImageView vipIcon;
   ImageView officialIcon;
   ListView chatLine;
   LinearLayout footerBar;
   LinearLayout editLayout;
   TextView editButton;
   ImageView shareButton;
   ImageView giftButton;
   TextView roomButton;
   EditText inputEdit;
   TextView sendButton;
   RelativeLayout footBar;
   ImageView handerImg;
   ImageView handBgImg;
   // Audience count from the last successful member-list response; case 269 writes it into
   // watchNum with the viewer-count format.
   private long viewerCount;
   private UserMemberLevel userMemberLevel;
   private ChatMsgAdapter chatMsgAdapter;
   private List<GridView> gridViewPages;
   private ArrayList<MamberModel> memberList;
   // Despite its name, holds the last visible window height seen by globalLayoutListener, not a
   // keyboard height. 0 means nothing has been measured yet, so the first layout pass only records
   // a baseline.
   private int lastKeyboardHeight;
   // Handler supplied by setCallbacks. Only the btnAddFavor case uses it, posting code 271 when
   // this side is not live.
   private Handler parentHandler;
   private ChatLinkListener chatLinkListener;
   // Trimmed text of the last send attempt. It is stored before the empty check and before the IM
   // send completes, and users below level 3 may not send the same text twice in a row.
   private String lastSentMessage;
   private String danmuHintName;
   // Whisper flag sent with each text message: "1" in whisper mode (chatMode 4), "0" otherwise. It
   // stays null until a mode button or a personal-info callback sets it.
   private String msgTypeFlag;
   // Recipient uid of the next text message, together with targetName and targetExtra. btnRoom
   // blanks these or points them at the room host while isTargetSet is false; onWhisper and
   // onHomePage point them at a chosen user.
   private String targetUid;
   private String targetName;
   private String targetExtra;
   private GiftInfoMsgAdapter giftInfoAdapter;
   private XRecyclerView giftInfoRecyclerView;
   private GiftInfoMsgModel giftInfoMsg;
   private ImageView enightImg;
   private TextView listInfoText;
   ChatRoomActivity chatRoomActivity;
   private LinearLayout bigGiftMultipleLayout;
   private ScaleAnimation bigGiftAnimation;
   private SVGAImageView svgaView;
   private SVGAParser svgaParser;
   private ImageView dailyTasksButton;
   private SVGAImageView svgaBigGiftView;
   private int pageCount;
   private LayoutInflater layoutInflater;
   private LiveModel liveModel;
   // Member-list poll timer. It is created on the first case 269 with the pollIntervalMs in force
   // at that moment; a CountDownTimer keeps its constructor length, so later cancel and start
   // calls reuse that length.
   private TimeCount timeCount;
   private ViewpageFragment viewPageFragment;
   private EntenModel entenModel;
   // Count and gift picked in the grid, recorded by the adapter's onGiftSelected callback. Every
   // send tap passes this pair to checkGiftSend, so a tap with nothing picked does nothing there.
   private String selectedGiftNum;
   private GiftModel selectedGift;
   private String pendingGiftCount;
   private DailyTasksCommonModel dailyTaskModel;
   private CircleProgressBarView giftProgressBar;
   private Vibrator vibrator;
   // Flat index over all gift pages: current page times pageSize plus the grid position, so page
   // 2, position 3 gives 2 * 10 + 3 = 23.
   private int selectedGiftIndex;
   private AnimationFactory animationFactory;
   private Rect visibleRect;
   // Room id as text, set only in the linked branch of enterLiveRoom and sent with each DoHeart
   // heartbeat.
   private String streamId;
   private DanmakuActionManagercs danmakuManager;
   private TimerUtil timerUtil;
   // Worker pool paused in onPause and resumed in onResume. addChatLine drops lines while it is
   // null, so chat lines can only be added after setupViews has built it.
   private PausableThreadPoolExecutor threadPool;
   private ShowbiggrabWebFragment bigGrabWebFragment;
   private SceneAnimation sceneAnimation;
   private WebViewFishFragment fishWebFragment;
   private FragmentManager fragmentManager;
   private LinearLayoutManager giftInfoLayoutManager;
   private GridViewAdapter1 memberAdapter;
   private long enterTime;
   // Once-per-second online-time timer started by startOnlineTimer for the non-linked side;
   // cancelled by onLiveSelected and releaseResources.
   private Timer dailyTimer;
   private FamilyLiveRoomFragment familyRoomFragment;
   // When true, the keyboard-open case 14 keeps roomButton visible so whisper can be toggled;
   // btnEdit, onWhisper and onHomePage set it, btnMessage clears it for the barrage input.
   private boolean isPrivateInput = false;
   // Type string from onWhisper or onHomePage; btnRoom compares it with "whisper" and "someone" to
   // choose the input hint when a target is set.
   private String chatTargetType = "";
   // Gifts per grid page; with 23 gifts setupGiftPages builds ceil(23 / 10) = 3 pages.
   private int pageSize = 10;
   // Index of the visible gift page, kept by the page-change listener in setupPageDots and read by
   // the grid click handler and updateGridSelection.
   private int currentPage = 0;
   // Recipient of the next gift, not always the host: btnGift resets it to the room host when the
   // panel opens, onSendMessage sets it to another user. addGiftAnimation adds to myCoinsText only
   // while it equals the room host's uid.
   private String hostUid = "";
   private String hostName = "";
   // Handler code posted when the keyboard opens, with keyboardHideCode for closing; the listener
   // and doHandler use the literals 14 and 12.
   private final int keyboardShowCode = 14;
   private final int keyboardHideCode = 12;
   // Member-list poll period in milliseconds: the server's frequence in seconds times 1000, or
   // 20000 when that product is 0 or the response body is null.
   private long pollIntervalMs = 20000L;
   // Length of the gift combo window in milliseconds. It is declared before giftTimer, so its
   // value is already set when the giftTimer field initializer runs, and it also serves as the
   // progress bar maximum.
   private int giftCountdownMs = 3000;
   private ArrayList<ChatLineModel> chatLines = new ArrayList();
   // Uid whose chat lines addChatLine drops; set by onHideSpeech from the personal-info dialog.
   private String excludedUserId = "";
   // Every gift animation model seen, in arrival order; addGiftAnimation compares each new model
   // with the one before it to decide whether to start a new gift-info line.
   private ArrayList<GiftAnimationModel> giftAnimationQueue = new ArrayList();
   private ArrayList<GiftInfoMsgModel> giftInfoMsgs = new ArrayList();
   // The current user's own gifts with a multiple of 500 or more, waiting for the grand animation.
   // The head item is the one playing; playGrandAnimation removes it at frame 1000 and plays the
   // next if one is left.
   private ArrayList<GiftAnimationModel> bigGiftQueue = new ArrayList();
   // Copy of enterLiveRoom's isLinked flag. It lifts the level-3 chat limits in sendChatMessage,
   // picks the share-menu margin, and makes btnAddFavor do nothing.
   private boolean isLiveStarted = false;
   private boolean isMirrorOn = true;
   // Where sendChatMessage routes text: 0 room chat, 1 barrage prop, 2 broadcast prop, 3 transfer
   // prop, 4 whisper. Other values send nothing.
   private int chatMode = 0;
   // Whisper toggle state shown on roomButton; btnRoom flips it, onWhisper sets it, onHomePage,
   // btnMsg and the keyboard-close case clear it.
   private boolean isWhisperOn = false;
   // Vibrator pattern of alternating off and on times in milliseconds: wait 100, buzz 400, wait
   // 100, buzz 400. showMultipleNumber plays it once.
   long[] vibratePattern = new long[]{100L, 400L, 100L, 400L};
   private long defaultTimerMs = 720000L;
   private boolean pendingFlagCv = false;
   public boolean pendingFlagBc = false;
   public boolean isPrivateChatShowing = false;
   // Set by cases 14 and 12. globalLayoutListener posts 12 only while it is true, so a layout
   // change with no keyboard open posts nothing.
   private boolean isKeyboardShown = false;
   // True once onWhisper or onHomePage picked a recipient; btnRoom then keeps that recipient
   // instead of blanking it or switching to the host, and btnEdit and btnMessage clear it.
   private boolean isTargetSet = false;
   // Handler codes for the real-name check: 11 opens the auth dialog and 22 the link confirmation;
   // checkRealNameAuth posts them as literals.
   private final int showAuthMsgCode = 11;
   private final int linkMacTipMsgCode = 22;
   // Agent flag from the enter-room info of case 270, passed to each personal-info dialog.
   private boolean isMyAgent = false;
   // Detects the soft keyboard from layout changes. Keyboard height is the root view height minus
   // the visible frame height, and it counts as open when that exceeds a fifth of the root. With a
   // 2000 px root and a 1200 px visible frame, 800 > 400, so 14 is posted with 800; with 1900 px
   // visible, 100 is under 400 and 12 is posted if the keyboard was shown.
   private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
         ChatLinkFragment.this.rootLayout.getWindowVisibleDisplayFrame(ChatLinkFragment.this.visibleRect);
         int rootHeight = ChatLinkFragment.this.rootLayout.getRootView().getHeight();
         int visibleHeight = ChatLinkFragment.this.visibleRect.height();
         int keyboardHeight = rootHeight - (ChatLinkFragment.this.visibleRect.bottom - ChatLinkFragment.this.visibleRect.top);
         // The first pass only stores the baseline height; nothing is posted until the visible
         // height differs from the stored one, which is then updated.
         if (ChatLinkFragment.this.lastKeyboardHeight == 0) {
            ChatLinkFragment.this.lastKeyboardHeight = visibleHeight;
         } else if (ChatLinkFragment.this.lastKeyboardHeight != visibleHeight) {
            ChatLinkFragment.this.lastKeyboardHeight = visibleHeight;
            if ((keyboardHeight > rootHeight / 5 ? 1 : 0) != 0) {
               ChatLinkFragment.this.getHandler().obtainMessage(14, Integer.valueOf(keyboardHeight)).sendToTarget();
            } else if (ChatLinkFragment.this.isKeyboardShown) {
               ChatLinkFragment.this.getHandler().obtainMessage(12).sendToTarget();
            }
         }
      }
   };
   // Time of the last accepted send tap in milliseconds, shared by the three send targets for the
   // clickIntervalMs debounce.
   private long lastGiftSendTime = 0L;
   // 30-second heartbeat timer, started only in the linked branch of enterLiveRoom;
   // DoHeart.onFinish restarts it, so it repeats until cancelled by case 289 or releaseResources.
   DoHeart heartTimer = new DoHeart(30000L, 1000L);
   // True while the combo window is open: set by sendGift for cid "1" gifts and by each tick,
   // cleared by onFinish and resetGiftTimer. handleGiftResponse reads it to add counts or restart
   // at 1.
   private boolean isGiftCountingDown = false;
   // Gate on the grid adapter's onGiftSelected: a grid item click clears it, the next callback
   // records the gift and sets it, and further callbacks are ignored until another click.
   private boolean isGiftSelected = false;
   private GiftTimeCount giftTimer = new GiftTimeCount((long) this.giftCountdownMs, 100L);
   // Running gift total carried into each animation model; handleGiftResponse adds to it during a
   // combo window and resets it to 1 outside one.
   private int giftCombo = 1;
   // True until the first successful send of a combo; sendGift draws a new randomTier only while
   // it is true.
   private boolean isFirstCombo = true;
   // 0 or 1, drawn by sendGift at the start of a combo and passed into every animation model of
   // that combo; starts at 1 before any draw.
   private int randomTier = 1;
   private Random random = new Random();
   // True when the gift goes to the room host; selects the makeGiftAnimationModel overload in
   // handleGiftResponse.
   private boolean isSelfGift = true;
   // Daily task entries from loadDailyTasks: watch and share tasks as received, and dailyTasks
   // holding both as common models for case 24.
   private ArrayList<DailyTasksModel.WatchBean> watchTasks = new ArrayList();
   private ArrayList<DailyTasksModel.ShareBean> shareTasks = new ArrayList();
   private List<DailyTasksCommonModel> dailyTasks = new ArrayList();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getActivity() != null) {
         chatRoomActivity = (ChatRoomActivity) getActivity();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_chatlink, container, false);
      layoutInflater = inflater;
      // Prop counts are copied from the backpack before any view exists.
      updateGiftPropCounts();
      findViews(v);
      setupViews(v);
      userMemberLevel = new UserMemberLevel(getContext());
      if (App.gifts.size() > 0) {
         setupGiftPages();
      }
      loadDailyTasks();
      initMemberList();
      resetDailyCounter();
      return v;

   }

   // Asks the ranking endpoint for the given uid's rank. On code "200" with a data object it posts
   // 1 with the rank text, which doHandler shows; a missing data object, any other code or bad
   // JSON posts nothing.
   private void loadRankInfo(String uid) {
      HttpAction.getInstance().getUserProfileById(AppConfig.showRankingUrl, App.currentUser.uid, uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            if (s != null) {
               try {
                  JSONObject jo = new JSONObject(s);
                  String code = jo.optString("code");
                  jo.optString("message");
                  JSONObject joData = jo.optJSONObject("data");
                  if (joData == null) {
                     return;
                  }
                  String rank = joData.optString("rank");
                  joData.optString("frequence");
                  if (code.equals("200") && ChatLinkFragment.this.handler != null) {
                     ChatLinkFragment.this.handler.obtainMessage(1, rank).sendToTarget();
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }

            }
         }
      });
   }

   // arg1 1 opens the hot-rank dialog once the rank arrives; 0 only updates the label.
   private void loadHotRank(final int openDialog) {
      HttpAction.getInstance().getUserProfileById(AppConfig.hotRankUrl, App.currentUser.uid, this.liveModel.getHost().getUid(), App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            CommonParseModel model = (CommonParseModel) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<HotrankModel>>() {
            }.getType());
            if (model != null && HttpFunction.isSuccessCode(model.code) && ChatLinkFragment.this.handler != null) {
               // openDialog rides along as arg1, so case 292 knows whether to open the hot-rank
               // dialog after updating the label.
               ChatLinkFragment.this.handler.obtainMessage(292, openDialog, 0, model.data).sendToTarget();
            }
         }
      });
   }

   // Scans the backpack and copies the counts of three props, matched by exact name, into App
   // statics. A prop missing from the backpack leaves its static at its old value; if a name
   // appears twice, the later entry wins.
   private void updateGiftPropCounts() {
      for (int i = 0; i < App.backpackProps.size(); ++i) {
         if ("小喇叭".equals(App.backpackProps.get(i).getProp())) {
            App.smallHornNum = App.backpackProps.get(i).getNum();
         }
         if ("大喇叭".equals(App.backpackProps.get(i).getProp())) {
            App.bigHornNum = App.backpackProps.get(i).getNum();
         }
         if ("传送符".equals(App.backpackProps.get(i).getProp())) {
            App.transferNum = App.backpackProps.get(i).getNum();
         }

      }
   }

   // Binds every view field from the inflated layout; it must run before setupViews and before any
   // handler case, since they use these fields without null checks.
   private void findViews(View v) {
      fragmentManager = getFragmentManager();
      layoutHead = (RelativeLayout) v.findViewById(R.id.layout_head);
      footBar = (RelativeLayout) v.findViewById(R.id.footbar);
      bigGiftView = (RelativeLayout) v.findViewById(R.id.BigGiftView);
      giftView = (RelativeLayout) v.findViewById(R.id.giftView);
      nobilityDredgeText = (TextView) v.findViewById(R.id.tv_nobility_dredge);
      // Vertical gradient from white to gold over one text-size height, set on the paint so the
      // letters themselves are colored rather than the background.
      Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, nobilityDredgeText.getPaint().getTextSize(), Color.parseColor("#ffffff"), Color.parseColor("#dfb54a"), Shader.TileMode.CLAMP);
      nobilityDredgeText.getPaint().setShader(shader);
      rootLayout = (RelativeLayout) v.findViewById(R.id.rootView);
      timeCountLayout2 = (RelativeLayout) v.findViewById(R.id.layoutTimeCount2);
      giftViewLayout = (RelativeLayout) v.findViewById(R.id.ly_gift_view);
      giftViewLayoutS = (RelativeLayout) v.findViewById(R.id.ly_gift_view_s);
      grandView = (RelativeLayout) v.findViewById(R.id.grandView1);
      footerBar = (LinearLayout) v.findViewById(R.id.footerBar);
      danmuLayout = (LinearLayout) v.findViewById(R.id.layoutDanmu);
      timeCountLayout = (LinearLayout) v.findViewById(R.id.layoutTimeCount);
      dotLayout = (LinearLayout) v.findViewById(R.id.ll_dot);
      beautyLayout = (LinearLayout) v.findViewById(R.id.layouBeauty);
      editLayout = (LinearLayout) v.findViewById(R.id.editLayout);
      handBgImg = (ImageView) v.findViewById(R.id.handImg_bg);
      handerImg = (ImageView) v.findViewById(R.id.hander);
      vipIcon = (ImageView) v.findViewById(R.id.iconVip);
      giftButton = (ImageView) v.findViewById(R.id.btnGift);
      icon2SImg = (ImageView) v.findViewById(R.id.icon2_s);
      messageButton = (ImageView) v.findViewById(R.id.btnMessage);
      sendButton = (TextView) v.findViewById(R.id.btnSend);
      micButton = (ImageView) v.findViewById(R.id.btnMic);
      beautyButton = (ImageView) v.findViewById(R.id.btnBeauty);
      switchBeautyButton = (ImageView) v.findViewById(R.id.btn_Switch_beauty);
      vVipIcon = (ImageView) v.findViewById(R.id.iconVVip);
      beautyClickButton = (ImageView) v.findViewById(R.id.btnBeautyClick);
      shareButton = (ImageView) v.findViewById(R.id.btnShare);
      screenshotButton = (ImageView) v.findViewById(R.id.btnScreenshot);
      bigGiftVipIcon = (ImageView) v.findViewById(R.id.BigGif_iconVip);
      officialIcon = (ImageView) v.findViewById(R.id.icon_official);
      icon2Img = (ImageView) v.findViewById(R.id.icon2);
      titleIcon2Img = (ImageView) v.findViewById(R.id.icon_title2);
      titleIcon2SImg = (ImageView) v.findViewById(R.id.icon_title2_s);
      bigGiftImg = (ImageView) v.findViewById(R.id.BigGift);
      sunImg = (ImageView) v.findViewById(R.id.sun);
      newPotImg = (ImageView) v.findViewById(R.id.newPot);
      bigGiftVVipIcon = (ImageView) v.findViewById(R.id.BigGif_iconVVip);
      cameraButton = (ImageView) v.findViewById(R.id.btnCamera);
      linkMicButton = (ImageView) v.findViewById(R.id.btnLinkMic);
      mirrorButton = (ImageView) v.findViewById(R.id.btnMirror);
      watchNum = (TextView) v.findViewById(R.id.watchNum);
      bigGiftContentText = (TextView) v.findViewById(R.id.BigGif_content);
      senderNameText = (TextView) v.findViewById(R.id.SenderName);
      bigGiftIcon = (ImageView) v.findViewById(R.id.icon_bigGift);
      bigGiftIconS = (ImageView) v.findViewById(R.id.icon_bigGift_s);
      editButton = (TextView) v.findViewById(R.id.btnEdit);
      timeCountText = (TextView) v.findViewById(R.id.timeCount);
      danmuText = (TextView) v.findViewById(R.id.btnDanmu);
      bigGiftUserIdText = (TextView) v.findViewById(R.id.BigGif_userId);
      roomButton = (TextView) v.findViewById(R.id.btnRoom);
      jiangText = (TextView) v.findViewById(R.id.strJiang);
      rechargeText = (TextView) v.findViewById(R.id.btnRecharge);
      giftNameTextS = (TextView) v.findViewById(R.id.txt_gift_name_s);
      goldText = (TextView) v.findViewById(R.id.strGold);
      coinsText = (TextView) v.findViewById(R.id.strCoins);
      portalText = (TextView) v.findViewById(R.id.btnProtal);
      myCoinsText = (TextView) v.findViewById(R.id.strMyCoins);
      dateText = (TextView) v.findViewById(R.id.strDate);
      hostIdText = (TextView) v.findViewById(R.id.showHostId);
      jiangTextS = (TextView) v.findViewById(R.id.strJiangS);
      fromUserTextS = (TextView) v.findViewById(R.id.txt_from_user_s);
      worldText = (TextView) v.findViewById(R.id.btnWorld);
      giftNameText = (TextView) v.findViewById(R.id.txt_gift_name);
      fromUserText = (TextView) v.findViewById(R.id.txt_from_user);
      hotRankText = (TextView) v.findViewById(R.id.hotRank);
      adminUserName = (MarqueTextView) v.findViewById(R.id.adminUserName);
      sendGiftButton = (TextView) v.findViewById(R.id.btnSendGift);
      headImg = (ImageView) v.findViewById(R.id.headImg);
      giftHeadImg = (ImageView) v.findViewById(R.id.gif_img_head);
      giftHeadImgS = (ImageView) v.findViewById(R.id.gif_img_head_s);
      giftPicImg = (ImageView) v.findViewById(R.id.giftPic);
      giftImg = (ImageView) v.findViewById(R.id.img_gift);
      giftImgS = (ImageView) v.findViewById(R.id.img_gift_s);
      grandHeadImg = (ImageView) v.findViewById(R.id.grand_head);
      bigGiftHeadImg = (ImageView) v.findViewById(R.id.BigGif_head);
      gridOnline = (RecyclerView) v.findViewById(R.id.grid_online);
      chatLine = (ListView) v.findViewById(R.id.ChatLine);
      giftInfoRecyclerView = (XRecyclerView) v.findViewById(R.id.giftInfoChatLine);
      // Orientation 1 is vertical; addGiftAnimation and addWorldMessage later set stack-from-end
      // so new entries sit at the bottom.
      giftInfoLayoutManager = new LinearLayoutManager(getContext());
      giftInfoLayoutManager.setOrientation(1);
      giftInfoRecyclerView.setLayoutManager(giftInfoLayoutManager);
      inputEdit = (EditText) v.findViewById(R.id.edit);
      viewPager = (ViewPager) v.findViewById(R.id.viewpager);
      giftClickMask = v.findViewById(R.id.giftViewOnClick);
      addFavorButton = v.findViewById(R.id.btnAddFavor);
      followButton = (Button) v.findViewById(R.id.btnFollow);
      liveTimeChronometer = (Chronometer) v.findViewById(R.id.liveTime);
      shareMenuLayout = (LinearLayout) v.findViewById(R.id.shareMenu);
      inviteUsersText = (TextView) v.findViewById(R.id.inviteUsers);
      liveSharingText = (TextView) v.findViewById(R.id.liveSharing);
      danmuView = (Danmakuchuansong) v.findViewById(R.id.danmu_quanzhan);
      giftBgImgS = (ImageView) v.findViewById(R.id.bg_img_gift_s);
      giftBgImg = (ImageView) v.findViewById(R.id.bg_img_gift);
      giftInfoLayoutS = (RelativeLayout) v.findViewById(R.id.gift_info_s);
      giftInfoLayout = (RelativeLayout) v.findViewById(R.id.gift_info);
      multipleLayoutS = (LinearLayout) v.findViewById(R.id.ll_beishu_s);
      multipleLayout = (LinearLayout) v.findViewById(R.id.ll_beishu);
      hitBgImgS = (ImageView) v.findViewById(R.id.iv_hit_bg_s);
      hitBgImg = (ImageView) v.findViewById(R.id.iv_hit_bg);
      msgButton = (ImageView) v.findViewById(R.id.btnMsg);
      bigGiftMultipleLayout = (LinearLayout) v.findViewById(R.id.ll_grand_prix_beishu1);
      svgaView = (SVGAImageView) v.findViewById(R.id.svgaImageView);
      svgaBigGiftView = (SVGAImageView) v.findViewById(R.id.svgaBigGiftImageView);
      dailyTasksButton = (ImageView) v.findViewById(R.id.dailtBtn);
      enightImg = (ImageView) v.findViewById(R.id.iv_enight_img);
      listInfoText = (TextView) v.findViewById(R.id.tv_list_info);
      winImgS = (ImageView) v.findViewById(R.id.gif_img_win_s);
      winBg1ImgS = (ImageView) v.findViewById(R.id.gif_img_win_s_bg1);
      winBg2ImgS = (ImageView) v.findViewById(R.id.gif_img_win_s_bg2);
      winBg1Img = (ImageView) v.findViewById(R.id.gif_img_win_bg1);
      winBg2Img = (ImageView) v.findViewById(R.id.gif_img_win_bg2);
      winImg = (ImageView) v.findViewById(R.id.gif_img_win);
   }

   // Creates the helpers the rest of the class relies on: the danmaku manager with its one
   // channel, the two gift animation groups, both chat adapters over the shared lists, the
   // keyboard listener and the worker pool. Every clickable view is routed to onClick.
   private void setupViews(View v) {
      requestWsInfo();
      svgaParser = new SVGAParser(getContext());
      visibleRect = new Rect();
      danmakuManager = new DanmakuActionManagercs(this);
      danmuView.setDanAction(danmakuManager);
      danmakuManager.addChannel(danmuView);
      animationFactory = new AnimationFactory(getContext());
      // AnimationFactory gets the S-suffixed set of banner views as group 1 and the plain set as
      // group 2; both sets must be complete, since each is passed as a fixed argument list.
      animationFactory.bindGroup1Views(giftViewLayoutS, titleIcon2SImg, icon2SImg, fromUserTextS, giftNameTextS, bigGiftIconS, (ImageView) v.findViewById(R.id.iv_multi_s), (LinearLayout) v.findViewById(R.id.ll_gift_num_s), jiangTextS, giftImgS, giftHeadImgS, giftBgImgS, giftInfoLayoutS, multipleLayoutS, hitBgImgS, winImgS, winBg1ImgS, winBg2ImgS);
      animationFactory.bindGroup2Views(giftViewLayout, titleIcon2Img, icon2Img, fromUserText, giftNameText, bigGiftIcon, (ImageView) v.findViewById(R.id.iv_multi), (LinearLayout) v.findViewById(R.id.ll_gift_num), jiangText, giftImg, giftHeadImg, giftBgImg, giftInfoLayout, multipleLayout, hitBgImg, winImg, winBg1Img, winBg2Img);
      giftProgressBar = (CircleProgressBarView) v.findViewById(R.id.circleProgressBar);
      // Progress is set in milliseconds by GiftTimeCount, so the maximum equals the 3000 ms combo
      // window.
      giftProgressBar.setMax(giftCountdownMs);
      timeCountLayout2.setVisibility(View.GONE);
      inputEdit.setLongClickable(false);
      memberList = new ArrayList();
      myCoinsText.setOnClickListener(this);
      hotRankText.setOnClickListener(this);
      editButton.setOnClickListener(this);
      followButton.setOnClickListener(this);
      sendButton.setOnClickListener(this);
      handBgImg.setOnClickListener(this);
      giftButton.setOnClickListener(this);
      layoutHead.setOnClickListener(this);
      giftClickMask.setOnClickListener(this);
      addFavorButton.setOnClickListener(this);
      roomButton.setOnClickListener(this);
      timeCountLayout2.setOnClickListener(this);
      timeCountLayout.setOnClickListener(this);
      danmuText.setOnClickListener(this);
      worldText.setOnClickListener(this);
      liveSharingText.setOnClickListener(this);
      portalText.setOnClickListener(this);
      shareButton.setOnClickListener(this);
      inviteUsersText.setOnClickListener(this);
      sendGiftButton.setOnClickListener(this);
      rechargeText.setOnClickListener(this);
      messageButton.setOnClickListener(this);
      linkMicButton.setOnClickListener(this);
      micButton.setOnClickListener(this);
      screenshotButton.setOnClickListener(this);
      beautyClickButton.setOnClickListener(this);
      mirrorButton.setOnClickListener(this);
      cameraButton.setOnClickListener(this);
      beautyButton.setOnClickListener(this);
      switchBeautyButton.setOnClickListener(this);
      giftInfoRecyclerView.setLoadingMoreEnabled(false);
      giftInfoRecyclerView.setPullRefreshEnabled(false);
      dailyTasksButton.setOnClickListener(this);
      enightImg.setOnClickListener(this);
      nobilityDredgeText.setOnClickListener(this);
      sceneAnimation = new SceneAnimation();
      msgButton.setOnClickListener(this);
      v.findViewById(R.id.btnPrivateChat).setOnClickListener(this);
      giftInfoAdapter = new GiftInfoMsgAdapter(getContext(), R.layout.gift_info_msg, giftInfoMsgs);
      giftInfoRecyclerView.setAdapter(this.giftInfoAdapter);
      giftInfoAdapter.notifyDataSetChanged();
      // The adapter shares chatLines, so addChatLine and clearChatLists change what it shows; this
      // fragment is passed as its AdapterCallBack.
      chatMsgAdapter = new ChatMsgAdapter(getContext(), R.layout.item_chat_line, chatLines, this);
      chatLine.setAdapter(chatMsgAdapter);
      chatMsgAdapter.notifyDataSetChanged();
      rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
      vibrator = (Vibrator) getActivity().getSystemService("vibrator");
      int processors = Runtime.getRuntime().availableProcessors();
      // Pool size follows the CPU count: with 4 cores, 5 core threads and up to 9 threads, with
      // queued tasks ordered by priority.
      threadPool = new PausableThreadPoolExecutor(processors + 1, processors * 2 + 1, 0L, TimeUnit.SECONDS, new PriorityBlockingQueue<>());
   }

   // Supplies the activity's handler and listener. Click cases check chatLinkListener for null, so
   // before this call they simply skip those notifications.
   public void setCallbacks(Handler chatRoomHandler, ChatLinkListener chatLinkListener) {
      this.chatLinkListener = chatLinkListener;
      parentHandler = chatRoomHandler;
   }

   @SuppressLint({"SetTextI18n"})
   public void enterLiveRoom(LiveModel obj, boolean isLinked, int roomId) {
      try {
         if (obj != null && obj.getHost().getUsername() != null) {
            this.bigGrabWebFragment = (ShowbiggrabWebFragment) this.getFragmentManager().findFragmentById(R.id.webbiggrab);
            if (isLinked) {
               this.streamId = String.valueOf(roomId);
               this.micButton.setVisibility(View.GONE);
               this.linkMicButton.setVisibility(View.GONE);
               this.beautyClickButton.setVisibility(View.VISIBLE);
               this.watchNum.setVisibility(View.GONE);
               this.followButton.setVisibility(View.GONE);
               this.liveTimeChronometer.start();
               // Cancel before start restarts the 30-second count from zero instead of leaving an
               // earlier run going.
               if (this.heartTimer != null) {
                  this.heartTimer.cancel();
                  this.heartTimer.start();
               }
            } else {
               // Entry time in whole seconds since the epoch.
               this.enterTime = System.currentTimeMillis() / 1000L;
               this.startOnlineTimer();
               this.dailyTasksButton.setVisibility(View.VISIBLE);
               this.followButton.setVisibility(View.VISIBLE);
               this.linkMicButton.setVisibility(View.VISIBLE);
               this.beautyClickButton.setVisibility(View.GONE);
               this.micButton.setVisibility(View.GONE);
               this.liveTimeChronometer.setVisibility(View.GONE);
            }

            liveModel = obj;
            isLiveStarted = isLinked;
            this.loadRankInfo(obj.getHost().getUid());
            this.loadHotRank(0);
            this.loadBanners();
            hostUid = obj.getHost().getUid();
            hostIdText.setText("皇冠ID:" + hostUid);
            dateText.setText(Utility.formatDate(String.valueOf(System.currentTimeMillis())));
            hostName = obj.getHost().getUsername();
            adminUserName.setText(obj.getHost().getUsername());
            Glide.with(headImg.getContext()).load(obj.getHost().getAvatar()).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop).bitmapTransform(new Transformation[]{new CropCircleTransformation(headImg.getContext())}).into(headImg);
            coinsText.setText(Utility.formatCoin(App.currentUser.coin) + "金币");

            for (int i = 0; i < App.systemNotices.size(); ++i) {
               String s = App.systemNotices.get(i);
               // Each system notice loses its last character before being added as a type-10 chat
               // line.
               addSystemMessage(10, s.substring(0, s.length() - 1));
            }


            // Only the non-linked side announces its own entry: a local line first, then action
            // message 261 to the room.
            if (!isLinked) {
               ChatLineModel model = new ChatLineModel();
               this.addChatLine(model.setEnterRoomMedel(App.currentUser));
               ((ChatRoomActivity) this.getActivity()).chatRoomMgr.sendActionMessage(261, "进入了直播间", App.currentUser);
               String vipLevel = App.currentUser.vip_level;
               // VIP levels 1 to 7 also send a VIP entry message to the room and play it locally
               // through handleVipMessage; an empty level or "0" skips this. Integer.valueOf
               // throws NumberFormatException on non-numeric text, which the NullPointerException
               // catch does not cover.
               if (!vipLevel.isEmpty() && Integer.valueOf(vipLevel) > 0 && Integer.valueOf(vipLevel) < 8) {
                  ((ChatRoomActivity) this.getActivity()).chatRoomMgr.sendVipMessage(268, vipLevel, App.currentUser);
                  this.handleVipMessage(JsonUtil.getInstance().toJson(model.setVVipModel(App.currentUser)));
               }
            }

            // loadEntenInfo and loadMemberList read liveModel, so they must follow its assignment
            // above.
            this.loadEntenInfo();
            this.loadMemberList();
            this.checkUnreadMessages();
         }
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

   }

   // Fetches the banners for this host; any non-null body goes to case 300, which does the
   // parsing.
   private void loadBanners() {
      HttpAction.getInstance().enterRoomAsAuth(AppConfig.roomBannerUrl, this.liveModel.getHost().getUid(), App.currentUser.uid, App.currentUser.token, AppConfig.retryLimit, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            if (s != null) {
               ChatLinkFragment.this.handler.obtainMessage(300, s).sendToTarget();
            }

         }
      });
   }

   // Stops the chronometer first so the reported live time is final, then reports type, end id and
   // duration; the answer goes to case 289, which leaves the room.
   public void requestEndLive(int type, long endId) {
      if (this.liveTimeChronometer != null) {
         this.liveTimeChronometer.stop();
      }

      HttpAction.getInstance().reportRoomStats(AppConfig.endLiveUrl, String.valueOf(endId), String.valueOf(type), Utility.getChronometerTime(this.liveTimeChronometer), App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            if (s != null && ChatLinkFragment.this.handler != null) {
               ChatLinkFragment.this.handler.obtainMessage(289, s).sendToTarget();
            }

         }
      });
   }

   // Walks the IM conversations and looks at the newest message of each one-to-one chat. The first
   // such message with unread count above zero and non-empty text shows the new-message dot and
   // returns. Each inspected message that does not qualify hides the dot, so with no qualifying
   // chat it ends hidden; with no one-to-one messages at all it is left as it was.
   private void checkUnreadMessages() {
      List<TIMConversation> conversations = ((ChatRoomActivity) this.getActivity()).linkMicMgr.getConversationList();
      Iterator<TIMConversation> iter = conversations.iterator();

      while (true) {
         while (iter.hasNext()) {
            TIMConversation conversation = iter.next();
            String content;
            if (conversation.getType().name().equals("C2C")) {
               Iterator<TIMMessage> messageIterator = conversation.getLastMsgs(1L).iterator();

               while (messageIterator.hasNext()) {
                  TIMMessage message = messageIterator.next();
                  // Only a text element counts; any other first element yields empty content,
                  // which can never show the dot.
                  content = message.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) message.getElement(0)).getText() : "";
                  if (conversation.getUnreadMessageNum() > 0L && !content.isEmpty() && (Utility.isValid(content) || !Utility.isValid(content))) {
                     this.clearNewPot();
                     return;
                  }

                  this.hideNewPot();
               }
            }
         }

         return;
      }
   }

   // Empties both lists in place; the adapters share them, so they show nothing after their next
   // refresh.
   public void clearChatLists() {
      if (this.chatLines != null) {
         this.chatLines.clear();
      }

      if (this.giftInfoMsgs != null) {
         this.giftInfoMsgs.clear();
      }

   }

   // Appends a line unless it comes from excludedUserId or the pool or list is gone, which covers
   // before setupViews and after releaseResources. A trailing enter-room line (action 261) is
   // removed before the new line is added, whatever the new line is, so an entry notice only stays
   // until the next line arrives.
   public void addChatLine(ChatLineModel model) {
      try {
         if (this.threadPool != null && !this.excludedUserId.equals(model.userId) && this.chatLines != null) {
            if (this.chatLines.size() > 0 && this.chatLines.get(this.chatLines.size() - 1) != null && this.chatLines.get(this.chatLines.size() - 1).userAction == 261) {
               this.chatLines.remove(this.chatLines.get(this.chatLines.size() - 1));
            }

            this.chatLines.add(model);
            this.chatMsgAdapter.notifyDataSetChanged();
            // The line's msg JSON is parsed again to look for a manager marker; when it matches,
            // the member list is reloaded so roles shown in the strip stay current.
            MsgModel msgModel = (MsgModel) JsonUtil.getInstance().fromJson(model.msg, MsgModel.class);
            if (msgModel != null && msgModel.isManagerStr != null && msgModel.isManagerStr.equals("是超管")) {
               this.loadMemberList();
            }
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         e.printStackTrace();
      }

   }

   // Builds a line as if from the current user with the given action type, wraps the text in
   // MsgModel JSON and appends it locally; nothing is sent to the room.
   public void addSystemMessage(int type, String msg) {
      ChatLineModel chatModel = new ChatLineModel();
      chatModel.userAction = type;
      chatModel.userId = App.currentUser.uid;
      chatModel.headPic = App.currentUser.avatar;
      chatModel.nickName = App.currentUser.nickname;
      chatModel.vipLevel = App.currentUser.vip_level;
      chatModel.normal_Msg = msg;
      MsgModel msgModel = new MsgModel(String.valueOf(App.currentUser.level), App.currentUser.vip_level, msg, App.currentUser);
      String json = JsonUtil.getInstance().toJson(msgModel);
      chatModel.msg = json;
      this.addChatLine(chatModel);
   }

   // Like addSystemMessage, but the MsgModel also carries the whisper flag and target fields, so
   // the local echo of a whisper or directed message shows its recipient.
   public void addRoomMessage(int msgType, String msg) {
      ChatLineModel chatModel = new ChatLineModel();
      chatModel.userAction = msgType;
      chatModel.userId = App.currentUser.uid;
      chatModel.headPic = App.currentUser.avatar;
      chatModel.nickName = App.currentUser.nickname;
      chatModel.vipLevel = App.currentUser.vip_level;
      chatModel.normal_Msg = msg;
      MsgModel msgModel = new MsgModel(String.valueOf(App.currentUser.level), App.currentUser.vip_level, msg, App.currentUser, this.msgTypeFlag, this.targetUid, this.targetName, this.targetExtra);
      String json = JsonUtil.getInstance().toJson(msgModel);
      chatModel.msg = json;
      this.addChatLine(chatModel);
   }

   @Override
   @SuppressLint({"SetTextI18n"})
   @RequiresApi(api = 17)
   public void onClick(View v) {
      super.onClick(v);
      Intent intent;
      switch (v.getId()) {
         case R.id.btnGift:
            this.chatRoomActivity.endLinkMic();
            this.giftView.setVisibility(View.VISIBLE);
            this.giftClickMask.setVisibility(View.VISIBLE);
            this.nobilityDredgeText.setVisibility(View.VISIBLE);
            this.chatLine.setVisibility(View.INVISIBLE);
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onSpeakerChanged();
            }

            // Index 3 must exist here. When the app is not initialized and that gift's name
            // matches, it is removed from the shared list, shifting later gifts down by one for
            // every page built afterwards.
            if (!App.isInitialized && App.gifts.get(3).getName().contains("鱼群红包")) {
               App.gifts.remove(3);
            }

            this.footBar.setVisibility(View.GONE);
            // Opening the panel from this button always targets the room host, undoing any
            // recipient set earlier by onSendMessage.
            this.hostUid = this.liveModel.getHost().getUid();
            this.hostName = this.liveModel.getHost().getUsername();
            this.refreshCoins();
            this.coinsText.setText(String.format(this.getString(R.string.format_s_coins), Utility.formatCoin(App.currentUser.coin)));
            this.senderNameText.setText(Html.fromHtml(String.format(this.getString(R.string.sendName), this.liveModel.getHost().getUsername())));
            break;
         case R.id.btnSendGift:
            long sendTime = Calendar.getInstance().getTimeInMillis();
            // Debounce: the tap is accepted only if more than clickIntervalMs passed since the
            // last accepted tap on any of the three send targets.
            if (sendTime - this.lastGiftSendTime > (long) ChatLinkFragment.clickIntervalMs) {
               this.lastGiftSendTime = sendTime;
               this.checkGiftSend(this.selectedGift, this.selectedGiftNum, this.hostUid);
            }
            break;
         case R.id.layoutTimeCount:
            // The countdown layouts resend the current selection, which extends the combo while
            // its window is open.
            long countTime = Calendar.getInstance().getTimeInMillis();
            if (countTime - this.lastGiftSendTime > (long) ChatLinkFragment.clickIntervalMs) {
               this.lastGiftSendTime = countTime;
               this.checkGiftSend(this.selectedGift, this.selectedGiftNum, this.hostUid);
            }
            break;
         case R.id.layoutTimeCount2:
            long layoutTime = Calendar.getInstance().getTimeInMillis();
            if (layoutTime - this.lastGiftSendTime > (long) ChatLinkFragment.clickIntervalMs) {
               this.lastGiftSendTime = layoutTime;
               this.checkGiftSend(this.selectedGift, this.selectedGiftNum, this.hostUid);
            }
            break;
         case R.id.btnRecharge:
            WebTransportModel transBanner = new WebTransportModel();
            transBanner.url = AppConfig.wxPayUrl;
            transBanner.title = "充值";
            transBanner.agentId = this.liveModel.getHost().getUid();
            if (!transBanner.url.isEmpty()) {
               intent = new Intent(this.getActivity(), WebActivity.class);
               Bundle args = new Bundle();
               args.putSerializable("msgBanner", transBanner);
               intent.putExtras(args);
               this.getActivity().startActivity(intent);
            }
            break;
         case R.id.tv_nobility_dredge:
            intent = new Intent(this.getActivity(), FragmentTransparentActivtiy.class);
            intent.putExtra("FRAGMENTNAME", "NobilityControlFragment");
            intent.putExtra("fragmentData", this.liveModel.getHost().getUid());
            // Request code 1; onActivityResult only passes results on to the superclass.
            this.startActivityForResult(intent, 1);
            break;
         case R.id.giftViewOnClick:
            this.chatRoomActivity.showLinkMacButton();
            this.giftView.setVisibility(View.GONE);
            this.giftClickMask.setVisibility(View.GONE);
            this.nobilityDredgeText.setVisibility(View.GONE);
            this.chatLine.setVisibility(View.VISIBLE);
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onTimeout();
            }

            // Closing the panel swaps the in-panel countdown for timeCountLayout2 when a combo is
            // running, so the combo stays tappable outside the panel.
            this.timeCountLayout.setVisibility(View.GONE);
            this.sendGiftButton.setVisibility(View.VISIBLE);
            if (this.isGiftCountingDown) {
               this.timeCountLayout2.setVisibility(View.VISIBLE);
            }

            this.footBar.setVisibility(View.VISIBLE);
            break;
         case R.id.layout_head:
            this.showPersonalInfoDialog(this.liveModel.getHost().getUid(), this.liveModel.getHost().getUid());
            break;
         case R.id.btnAddFavor:
            if (!this.isLiveStarted) {
               this.parentHandler.obtainMessage(271).sendToTarget();
            }
            break;
         case R.id.btnRoom:
            // Toggles whisper. Turning it off sets mode 0 and flag "0" and, with no chosen target,
            // blanks the recipient; turning it on sets mode 4 and flag "1" and, with no chosen
            // target, makes the room host the recipient. A target picked through onWhisper or
            // onHomePage survives both toggles and only changes the hint.
            if (this.isWhisperOn) {
               this.isWhisperOn = false;
               this.chatMode = 0;
               this.msgTypeFlag = "0";
               if (!this.isTargetSet) {
                  this.targetUid = "";
                  this.targetName = "";
                  this.targetExtra = "";
               }

               if (!this.isTargetSet) {
                  this.inputEdit.setHint("说你想说的心里话");
               } else if (this.chatTargetType.equals("whisper")) {
                  this.inputEdit.setHint("你对" + this.targetName + "说");
               } else if (this.chatTargetType.equals("someone")) {
                  this.inputEdit.setHint("你对" + this.targetName + "说");
               }

               this.roomButton.setText("悄");
               this.roomButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_c9c9c9));
               this.roomButton.setBackgroundResource(R.drawable.danmu_off);
               this.roomButton.setPadding(0, 0, ScreenUtils.dip2px(this.getContext(), 14.0F), 0);
            } else {
               this.chatMode = 4;
               this.msgTypeFlag = "1";
               if (!this.isTargetSet) {
                  this.targetUid = this.liveModel.getHost().getUid();
                  this.targetName = this.liveModel.getHost().getUsername();
                  this.targetExtra = "";
               }

               if (!this.isTargetSet) {
                  this.inputEdit.setHint("你悄悄的对主播说");
               } else if (this.chatTargetType.equals("whisper")) {
                  this.inputEdit.setHint("你悄悄地对" + this.targetName + "说");
               } else if (this.chatTargetType.equals("someone")) {
                  this.inputEdit.setHint("你悄悄地对" + this.targetName + "说");
               }

               this.isWhisperOn = true;
               this.roomButton.setText("悄");
               this.roomButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_57c0da));
               this.roomButton.setBackgroundResource(R.drawable.danmu_on);
               this.roomButton.setPadding(ScreenUtils.dip2px(this.getContext(), 14.0F), 0, 0, 0);
            }
            break;
         case R.id.btnEdit:
            // Opens the plain input aimed at the room host with roomButton shown, so whisper can
            // be toggled; isPrivateInput makes case 14 keep that button visible once the keyboard
            // opens.
            this.isTargetSet = false;
            this.isPrivateInput = true;
            this.chatMode = 0;
            this.targetUid = this.liveModel.getHost().getUid();
            this.targetName = this.liveModel.getHost().getUsername();
            this.targetExtra = "";
            if (this.footerBar.getVisibility() == View.VISIBLE) {
               this.footerBar.setVisibility(View.GONE);
            }

            if (this.editLayout.getVisibility() == 8) {
               this.editLayout.setVisibility(0);
               if (this.roomButton.getVisibility() == 8) {
                  this.roomButton.setVisibility(0);
               }

               this.inputEdit.setText("");
               if (this.isWhisperOn) {
                  this.inputEdit.setHint("你悄悄的对主播说");
               } else {
                  this.inputEdit.setHint("说你想说的心里话");
               }

               // Focus is off here; case 14 turns it back on and requests it once the keyboard is
               // measured open.
               this.inputEdit.setFocusable(false);
            }

            Utility.showSoftInput(this.inputEdit, this.getContext());
            break;
         case R.id.btnBeautyClick:
            if (this.beautyLayout.getVisibility() == View.VISIBLE) {
               this.beautyLayout.setVisibility(View.GONE);
               this.beautyClickButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.btn_live_beauty_bg));
               this.chatRoomActivity.showLinkMacButton();
            } else {
               this.beautyLayout.setVisibility(View.VISIBLE);
               this.beautyClickButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.btn_live_beauty_bg));
               this.chatRoomActivity.hideLinkMacButton();
            }
            break;
         case R.id.btnShare:
            if (this.shareMenuLayout.getVisibility() == View.VISIBLE) {
               this.shareMenuLayout.setVisibility(View.GONE);
            } else {
               // The share menu goes above footerBar at the parent's end; the end margin is 128 dp
               // on the linked side and 84 dp otherwise.
               if (this.isLiveStarted) {
                  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                  layoutParams.addRule(2, R.id.footerBar);
                  layoutParams.addRule(21);
                  layoutParams.addRule(8);
                  layoutParams.setMarginEnd(ScreenUtils.dip2px(this.getContext(), 128.0F));
                  this.shareMenuLayout.setLayoutParams(layoutParams);
               } else {
                  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                  layoutParams.addRule(2, R.id.footerBar);
                  layoutParams.addRule(21);
                  layoutParams.addRule(8);
                  layoutParams.setMarginEnd(ScreenUtils.dip2px(this.getContext(), 84.0F));
                  this.shareMenuLayout.setLayoutParams(layoutParams);
               }

               this.shareMenuLayout.setVisibility(View.VISIBLE);
            }
            break;
         case R.id.inviteUsers:
            WebTransportModel inviteTrans = new WebTransportModel();
            inviteTrans.url = AppConfig.baseUrl + "/webview/shares/";
            inviteTrans.title = "邀请";
            if (!inviteTrans.url.isEmpty()) {
               Intent goTrans = new Intent(this.getActivity(), WebActivity.class);
               Bundle args = new Bundle();
               args.putSerializable("msgBanner", inviteTrans);
               goTrans.putExtras(args);
               this.getActivity().startActivity(goTrans);
            }

            if (this.shareMenuLayout.getVisibility() == View.VISIBLE) {
               this.shareMenuLayout.setVisibility(View.GONE);
            }
            break;
         case R.id.liveSharing:
            new ThirdShareDialog(this.getActivity(), this.liveModel).show();
            if (this.shareMenuLayout.getVisibility() == View.VISIBLE) {
               this.shareMenuLayout.setVisibility(View.GONE);
            }
            break;
         default:
            break;
         case R.id.btnFollow:
            this.followHost();
            break;
         case R.id.btnDanmu:
            this.chatMode = 1;
            this.danmuText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
            this.worldText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.portalText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.danmuText.setBackgroundResource(R.drawable.btn_click_off);
            this.worldText.setBackgroundResource(R.drawable.btn_click_on);
            this.portalText.setBackgroundResource(R.drawable.btn_click_on);
            break;
         case R.id.btnWorld:
            this.chatMode = 2;
            this.danmuText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.worldText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
            this.portalText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.worldText.setBackgroundResource(R.drawable.btn_click_off);
            this.danmuText.setBackgroundResource(R.drawable.btn_click_on);
            this.portalText.setBackgroundResource(R.drawable.btn_click_on);
            break;
         case R.id.btnProtal:
            this.chatMode = 3;
            this.danmuText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.worldText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.portalText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
            this.portalText.setBackgroundResource(R.drawable.btn_click_off);
            this.danmuText.setBackgroundResource(R.drawable.btn_click_on);
            this.worldText.setBackgroundResource(R.drawable.btn_click_on);
            break;
         case R.id.strMyCoins:
            Intent transpActivity = new Intent(this.getActivity(), FragmentTransparentActivtiy.class);
            transpActivity.putExtra("FRAGMENTNAME", "GuardianRankingFragment");
            transpActivity.putExtra("fragmentData", this.liveModel.getHost().getUid());
            this.startActivity(transpActivity);
            break;
         case R.id.btnMessage:
            // Opens the barrage input: mode 1, barrage tab highlighted, roomButton hidden and the
            // hint filled with danmuHintName. isPrivateInput is cleared so case 14 keeps
            // roomButton hidden.
            this.isTargetSet = false;
            this.chatMode = 1;
            this.isPrivateInput = false;
            this.danmuText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
            this.worldText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.portalText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_666666));
            this.danmuText.setBackgroundResource(R.drawable.btn_click_off);
            this.worldText.setBackgroundResource(R.drawable.btn_click_on);
            this.portalText.setBackgroundResource(R.drawable.btn_click_on);
            if (this.footerBar.getVisibility() == View.VISIBLE) {
               this.footerBar.setVisibility(View.GONE);
            }

            if (this.danmuLayout.getVisibility() == 8) {
               this.danmuLayout.setVisibility(0);
            }

            if (this.editLayout.getVisibility() == 8) {
               this.editLayout.setVisibility(0);
               if (this.roomButton.getVisibility() == 0) {
                  this.roomButton.setVisibility(8);
               }

               this.inputEdit.setText("");
               this.inputEdit.setFocusable(false);
               this.inputEdit.setHint(String.format(this.getString(R.string.danmuTips_danmu), this.danmuHintName));
            }

            Utility.showSoftInput(this.inputEdit, this.getContext());
            break;
         case R.id.btnSend:
            // Whisper mode needs VIP level 1 or higher; a lower level only gets a toast. parseInt
            // throws on a non-numeric level.
            if (App.currentUser.vip_level != null && Integer.parseInt(App.currentUser.vip_level) < 1 && this.chatMode == 4) {
               ToastUtils.show(this.getContext(), "贵族才能发送悄悄话，快去开通吧");
            } else {
               this.sendChatMessage();
            }
            break;
         case R.id.btnLinkMic:
            if (this.liveModel.getHost() != null && this.liveModel.getHost().getUid() != null) {
               // Linking the mic needs VIP level 2 or higher; then real-name status is checked on
               // the server, and cases 22 or 11 decide what comes next.
               if (App.currentUser.vip_level != null && Integer.parseInt(App.currentUser.vip_level) >= 2) {
                  this.checkRealNameAuth();
               } else {
                  this.showNobilityUpgradeDialog(this.getString(R.string.linkmac_tips_updata));
               }
            }
            break;
         case R.id.btnScreenshot:
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onRoomRefresh();
            }
            break;
         case R.id.btnMirror:
            // Each tap flips the flag and passes the new value to the listener, then toasts
            // whether the picture now matches the viewers' or is mirrored.
            this.isMirrorOn = !this.isMirrorOn;
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onMicToggled(this.isMirrorOn);
            }

            if (this.isMirrorOn) {
               ToastUtils.show(this.getContext(), "你跟观众画面同步");
            } else {
               ToastUtils.show(this.getContext(), "你跟观众画面左右相反");
            }
            break;
         case R.id.btnCamera:
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onCameraSwitch();
            }
            break;
         case R.id.btnBeauty:
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onBeautySetting();
               this.beautyLayout.setVisibility(View.GONE);
            }
            break;
         case R.id.btn_Switch_beauty:
            if (this.chatLinkListener != null) {
               this.chatLinkListener.onBeautySwitch();
            }
            break;
         case R.id.btnMsg:
            // Opens the plain text input in room-chat mode with whisper off; unlike btnEdit it
            // leaves the target fields and msgTypeFlag as they were.
            this.chatMode = 0;
            this.isWhisperOn = false;
            this.roomButton.setText("弹幕");
            this.roomButton.setBackgroundResource(R.drawable.danmu_off);
            this.roomButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_c9c9c9));
            this.roomButton.setPadding(0, 0, ScreenUtils.dip2px(this.getContext(), 14.0F), 0);
            if (this.footerBar.getVisibility() == View.VISIBLE) {
               this.footerBar.setVisibility(View.GONE);
            }

            if (this.editLayout.getVisibility() == View.GONE) {
               this.editLayout.setVisibility(View.VISIBLE);
               this.inputEdit.setText("");
               this.inputEdit.setFocusable(true);
            }

            Utility.showSoftInput(this.inputEdit, this.getActivity());
            break;
         case R.id.btnPrivateChat:
            this.showPrivateChatList();
            break;
         case R.id.hotRank:
            // Argument 1 makes case 292 open the hot-rank dialog after updating the label.
            this.loadHotRank(1);
            break;
         case R.id.dailtBtn:
            DailyTasksFragment dailyTasksFragment = new DailyTasksFragment();
            dailyTasksFragment.show(this.fragmentManager, "DailyTasksFragment");
            break;
         case R.id.iv_enight_img:
            WebTransportModel webTransportModel = new WebTransportModel();
            webTransportModel.url = "http://live.example/ranking";
            webTransportModel.title = "八小时排行榜";
            if (!webTransportModel.url.isEmpty()) {
               intent = new Intent(this.getActivity(), WebActivity.class);
               Bundle args = new Bundle();
               args.putSerializable("msgBanner", webTransportModel);
               intent.putExtras(args);
               this.getActivity().startActivity(intent);
            }
            break;
         case R.id.handImg_bg:
            this.showPersonalInfoDialog(this.liveModel.getHost().getUid(), this.liveModel.getHost().getUid());
            break;
      }

   }

   // Asks the server for the user's auth info. With code "200", a matching authName records auth
   // in the cache and posts 22, the link confirmation; any other name posts 11, the auth dialog.
   // Other codes or a missing data object post nothing.
   private void checkRealNameAuth() {
      HttpAction.getInstance().getBannerList(AppConfig.getAuthInfoUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            if (s != null) {
               try {
                  JSONObject jo = new JSONObject(s);
                  String code = jo.optString("code");
                  JSONObject joData = jo.optJSONObject("data");
                  if (joData == null) {
                     return;
                  }
                  String authName = joData.optString("authName");
                  if (code.equals("200")) {
                     if (authName != null && authName.equals("已认证")) {
                        CacheDataManager.getInstance().update("auth", true, App.currentUser.uid);
                        if (ChatLinkFragment.this.handler != null) {
                           ChatLinkFragment.this.handler.obtainMessage(22).sendToTarget();
                        }
                     } else if (ChatLinkFragment.this.handler != null) {
                        ChatLinkFragment.this.handler.obtainMessage(11).sendToTarget();
                     }
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }

            }
         }
      });
   }

   // Restores the footer and hides the input and keyboard first, so the UI resets even when the
   // send is refused. When not live, users below level 3 may not repeat their last text or exceed
   // 20 characters. Empty text is then dropped and chatMode routes the rest: 0 and 4 send IM text
   // type 260, 1 to 3 spend props through usePropItem.
   private void sendChatMessage() {
      if (footerBar.getVisibility() == View.GONE) {
         footerBar.setVisibility(View.VISIBLE);
      }

      if (editLayout.getVisibility() == View.VISIBLE) {
         editLayout.setVisibility(View.GONE);
         inputEdit.setFocusable(false);
      }

      Utility.hideSoftInput(inputEdit, getContext());
      if (!isLiveStarted && App.currentUser.level < 3) {
         if (lastSentMessage != null && lastSentMessage.equals(inputEdit.getText().toString().trim())) {
            ToastUtils.show(getActivity(), "3级以下不能重复发言");
            return;
         }

         // Length is counted on the untrimmed text, so leading and trailing spaces count toward
         // the 20 characters.
         if (inputEdit.getText().length() > 20) {
            ToastUtils.show(getActivity(), "3级以下不得超过20个字");
            return;
         }
      }

      // The success callbacks echo this field, so the echo shows whatever the field holds when the
      // IM send finishes.
      lastSentMessage = inputEdit.getText().toString().trim();
      if (!lastSentMessage.isEmpty()) {
         switch (chatMode) {
            case 0:
               // entenModel is set only by message 270. Until that arrives, mode 0 sends without
               // the local mute check.
               if (this.entenModel == null || !this.entenModel.isNoWords()) {
                  ((ChatRoomActivity) this.getActivity()).chatRoomMgr.sendTextMessage(260, App.currentUser, this.lastSentMessage, this.msgTypeFlag, this.targetUid, this.targetName, this.targetExtra, new TIMValueCallBack() {
                     @Override
                     public void onSuccess(Object o) {
                        this.sendSuccess((TIMMessage) o);
                     }

                     @Override
                     public void onError(int i, String s) {
                        // Two IM error codes get their own toasts; any other failure is silent.
                        if (i == 10017) {
                           ToastUtils.show(ChatLinkFragment.this.getActivity(), "您已经被禁言了.");
                        } else if (i == 80001) {
                           ToastUtils.show(ChatLinkFragment.this.getActivity(), "您的聊天内容包含敏感词汇.");
                        }

                     }

                     public void sendSuccess(TIMMessage timMessage) {
                        // The local echo is added only after the IM send succeeds, so a refused
                        // message never appears in the list.
                        ChatLinkFragment.this.addRoomMessage(260, ChatLinkFragment.this.lastSentMessage);
                     }
                  });
               } else {
                  ToastUtils.show(this.getActivity(), "您已经被禁言了.");
               }
               break;
            case 1:
               usePropItem("barrage", lastSentMessage);
               break;
            case 2:
               usePropItem("broadcast", lastSentMessage);
               break;
            case 3:
               usePropItem("transfer", lastSentMessage);
               break;
            default:
               break;
            // Whisper mode sends without the local mute check that mode 0 makes; the server error
            // codes still apply.
            case 4:
               ((ChatRoomActivity) this.getActivity()).chatRoomMgr.sendTextMessage(260, App.currentUser, this.lastSentMessage, this.msgTypeFlag, this.targetUid, this.targetName, this.targetExtra, new TIMValueCallBack() {
                  @Override
                  public void onSuccess(Object o) {
                     this.sendSuccess((TIMMessage) o);
                  }

                  @Override
                  public void onError(int i, String s) {
                     if (i == 10017) {
                        ToastUtils.show(ChatLinkFragment.this.getActivity(), "您已经被禁言了.");
                     } else if (i == 80001) {
                        ToastUtils.show(ChatLinkFragment.this.getActivity(), "您的聊天内容包含敏感词汇.");
                     }

                  }

                  public void sendSuccess(TIMMessage timMessage) {
                     ChatLinkFragment.this.addRoomMessage(260, ChatLinkFragment.this.lastSentMessage);
                  }
               });
         }
      }

   }

   // Parses a transfer broadcast and queues it on the danmaku channel; JSON that does not parse is
   // dropped.
   public void handleTransferMessage(String message) {
      AlltransferModel transferModel = JsonUtil.getInstance().fromJson(message, AlltransferModel.class);
      if (transferModel != null) {
         danmakuManager.enqueue(transferModel);
      }

   }

   // Confirm opens the nobility screen for this host in a transparent activity; cancel does
   // nothing.
   private void showNobilityUpgradeDialog(String message) {
      CommDialog enterDailog = new CommDialog();
      enterDailog.showDialog(this.getActivity(), "提示", message, false, R.color.color_ff7800, "点击前往升级", "取消", new CommDialog.Callback() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onConfirm() {
            Intent intent = new Intent(ChatLinkFragment.this.getActivity(), FragmentTransparentActivtiy.class);
            intent.putExtra("FRAGMENTNAME", "NobilityControlFragment");
            intent.putExtra("fragmentData", ChatLinkFragment.this.liveModel.getHost().getUid());
            ChatLinkFragment.this.startActivity(intent);
         }
      });
   }

   // The dialog shown by case 22; confirm tells the listener onLinkClosed, cancel does nothing.
   private void showConfirmDialog(String message, String buttonText) {
      CommDialog enterDailog = new CommDialog();
      enterDailog.showDialog(this.getActivity(), "提示", message, false, R.color.color_ff7800, buttonText, "取消", new CommDialog.Callback() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onConfirm() {
            if (ChatLinkFragment.this.chatLinkListener != null) {
               ChatLinkFragment.this.chatLinkListener.onLinkClosed();
            }

         }
      });
   }

   @Override
   @SuppressLint({"SetTextI18n"})
   public void doHandler(Message msg) {
      super.doHandler(msg);
      switch (msg.what) {
         case 1:
            String rank = (String) msg.obj;
            // "0" means not ranked; any other value is shown as a position.
            if (rank.equals("0")) {
               listInfoText.setText("未上榜");
            } else {
               listInfoText.setText("第" + rank + "名");
            }
            break;
         case 11:
            showAuthDialog();
            break;
         // Keyboard closed: footBar returns to full screen size, the input closes, and an open
         // barrage bar resets the mode to room chat with whisper off.
         case 12:
            if (this.footBar != null) {
               isKeyboardShown = false;
               RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
               params.height = App.displayMetrics.heightPixels;
               params.width = App.displayMetrics.widthPixels;
               footBar.setLayoutParams(params);
               if (editLayout.getVisibility() == View.VISIBLE) {
                  editLayout.setVisibility(View.GONE);
                  footerBar.setVisibility(View.VISIBLE);
               }
            }

            if (this.danmuLayout != null && this.danmuLayout.getVisibility() == View.VISIBLE) {
               this.danmuLayout.setVisibility(View.GONE);
               this.isWhisperOn = false;
               this.chatMode = 0;
               this.roomButton.setText("悄");
               this.roomButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_c9c9c9));
               this.roomButton.setBackgroundResource(R.drawable.danmu_off);
               this.roomButton.setPadding(0, 0, ScreenUtils.dip2px(this.getContext(), 14.0F), 0);
            }

            this.inputEdit.clearFocus();
            Utility.hideSoftInput(this.inputEdit, this.getContext());
            break;
         case 14:
            if (this.footBar != null) {
               isKeyboardShown = true;
               int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this.getActivity());
               RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
               if (Build.VERSION.SDK_INT >= 21) {
                  // footBar height becomes the space above the keyboard: with a 1920 px screen, an
                  // 800 px keyboard and a 100 px navigation bar on API 21 and up, 1920 - 800 + 100
                  // = 1220.
                  params.height = App.displayMetrics.heightPixels - (Integer) msg.obj + navigationBarHeight;
               } else {
                  params.height = App.displayMetrics.heightPixels - (Integer) msg.obj;
               }

               params.width = App.displayMetrics.widthPixels;
               this.footBar.setLayoutParams(params);
               if (this.editLayout.getVisibility() == View.GONE) {
                  this.editLayout.setVisibility(View.VISIBLE);
                  // roomButton shows only for the private input opened by btnEdit, onWhisper or
                  // onHomePage.
                  if (!this.isPrivateInput) {
                     this.roomButton.setVisibility(View.GONE);
                  } else {
                     this.roomButton.setVisibility(View.VISIBLE);
                  }

                  this.footerBar.setVisibility(View.GONE);
               }

               this.inputEdit.setFocusable(true);
               this.inputEdit.setFocusableInTouchMode(true);
               this.inputEdit.requestFocus();
            }
            break;
         case 21:
            this.dailyTasksButton.setImageResource(R.drawable.icon_dialy_get);
            break;
         case 22:
            this.showConfirmDialog(this.getString(R.string.linkMac_to_host), this.getString(R.string.dialog_btn_confirm));
            break;
         case 23:
            this.dailyTasksButton.setImageResource(R.drawable.icon_dialy);
            break;
         case 24:
            // Counts share tasks with status 1; more than 3 stores 4 under the user's share key.
            int num = 0;
            Iterator taskIterator = shareTasks.iterator();

            while (taskIterator.hasNext()) {
               DailyTasksModel.ShareBean shareTask = (DailyTasksModel.ShareBean) taskIterator.next();
               if (shareTask.getStatus() == 1) {
                  ++num;
               }
            }

            if (num > 3) {
               SharedPreferencesTool.put(this.getActivity(), App.currentUser.uid, "share", 4);
            }

            taskIterator = dailyTasks.iterator();

            // Any task with status 1 sets the app-wide reward flag and the claim icon. The flag is
            // only ever set to true in this method, so once true the plain icon below is not
            // restored here.
            while (taskIterator.hasNext()) {
               DailyTasksCommonModel common = (DailyTasksCommonModel) taskIterator.next();
               if (common.getStatus() == 1) {
                  App.hasDailyReward = true;
                  this.dailyTasksButton.setImageResource(R.drawable.icon_dialy_get);
               }
            }

            if (!App.hasDailyReward) {
               App.hasDailyReward = false;
               this.dailyTasksButton.setImageResource(R.drawable.icon_dialy);
            }
            break;
         case 25:
            this.loadDailyTasks();
            break;
         // Follow done: hides the button, adds a local line and tells the room with message 266
         // naming the host.
         case 266:
            this.followButton.setVisibility(View.GONE);
            this.addSystemMessage(266, "关注了主播");
            ((ChatRoomActivity) this.getActivity()).chatRoomMgr.sendFollowMessage(266, "关注了主播", App.currentUser, this.liveModel.getHost().getUid());
            break;
         case 269:
            // Restarts the poll countdown; when it ends, TimeCount calls loadMemberList, which
            // posts 269 again, so this forms the polling loop.
            if (this.timeCount == null) {
               this.timeCount = new TimeCount(this.pollIntervalMs, 1000L);
               this.timeCount.start();
            } else {
               this.timeCount.cancel();
               this.timeCount.start();
            }

            // The list is swapped only while the strip is idle and not laying out; otherwise this
            // update is skipped and the next poll brings fresh data.
            if (this.memberAdapter != null && this.gridOnline.getScrollState() == 0 && !this.gridOnline.isComputingLayout()) {
               if (this.memberList != null && msg.obj != null) {
                  this.memberList.clear();
                  this.memberList.addAll((List<MamberModel>) msg.obj);
               }
               this.memberAdapter.notifyDataSetChanged();
            }

            if (this.watchNum != null) {
               this.watchNum.setText(String.format("%d人观看中", this.viewerCount));
            }
            break;
         // Enter-room info: stores mute state and agent flag, shows accumulated points, writes the
         // VIP level into the cache and reloads the user from it, hides follow if already
         // following, then may show the family room.
         case 270:
            this.entenModel = (EntenModel) msg.obj;
            this.isMyAgent = this.entenModel.isMy_agent();
            if (this.entenModel != null && this.myCoinsText != null) {
               this.myCoinsText.setText(Utility.formatNumber(this.entenModel.getAccumulate_points()));
               String vipLevel = String.valueOf(this.entenModel.getVipLevel());
               App.currentUser.vip_level = vipLevel;
               CacheDataManager.getInstance().update("vip_level", vipLevel, String.valueOf(App.currentUser.uid));
               App.currentUser = CacheDataManager.getInstance().loadUser();
               if (this.entenModel.isFollowed()) {
                  this.followButton.setVisibility(View.GONE);
                  this.followButton.setEnabled(false);
               }
            }

            this.showFamilyRoom(this.liveModel);
            break;
         case 276:
            try {
               // Plays a gift sent by this user through sendGift and refreshes both coin labels
               // from App.currentUser; a NullPointerException skips the rest of the case.
               GiftAnimationModel giftModel = (GiftAnimationModel) msg.obj;
               if (giftModel != null) {
                  this.addGiftAnimation(giftModel);
                  Glide.with(this.giftPicImg.getContext()).load(giftModel.img).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop).override(50, 50).bitmapTransform(new Transformation[]{new CropCircleTransformation(this.giftPicImg.getContext())}).thumbnail(0.1F).into(this.giftPicImg);
               }

               this.goldText.setText(Utility.formatCoin(App.currentUser.coin));
               this.coinsText.setText(Utility.formatCoin(App.currentUser.coin) + "金币");
               break;
            } catch (NullPointerException e) {
               break;
            }
         case 289:
            CommonParseModel endModel = (CommonParseModel) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<EndLiveModel>>() {
            }.getType());
            if (endModel != null) {
               // Error code "0" quits the IM room and hands the end summary and chronometer to the
               // listener; any other code exits the room directly. The heartbeat stops either way.
               if (endModel.errorCode.equals("0")) {
                  ((ChatRoomActivity) getActivity()).chatRoomMgr.quitChatRoom(liveModel.getAvRoomId());
                  chatLinkListener.onLiveEnd((EndLiveModel) endModel.data, liveTimeChronometer);
               } else {
                  ((ChatRoomActivity) this.getActivity()).exitRoom();
               }
            }

            if (this.heartTimer != null) {
               this.heartTimer.cancel();
            }
            break;
         case 292:
            HotrankModel rankModel = (HotrankModel) msg.obj;
            this.hotRankText.setVisibility(View.VISIBLE);
            // The label shows the host's current hot-rank position and charm value.
            this.hotRankText.setText("热" + rankModel.getCurrent().getInx() + " " + rankModel.getCurrent().getCharm_val());
            // isHost tells the dialog whether the current user is the room host.
            boolean isHost = this.liveModel.getHost().getUid().equals(App.currentUser.uid);
            if (msg.arg1 == 1) {
               new DialogHotRank(this.getActivity(), rankModel, isHost, new DialogHotRank.CallBack() {
                  @Override
                  public void onConfirm() {
                     Iterator giftIterator = App.gifts.iterator();

                     while (giftIterator.hasNext()) {
                        GiftModel gift = (GiftModel) giftIterator.next();
                        // Confirm sends one of each gift with this exact name to the host, through
                        // the same balance and VIP checks as a tap.
                        if (gift.getName().equals("火箭")) {
                           ChatLinkFragment.this.checkGiftSend(gift, "1", ChatLinkFragment.this.liveModel.getHost().getUid());
                        }
                     }

                  }
               });
            }
            break;
         case 293:
            this.coinsText.setText(Utility.formatCoin(App.currentUser.coin) + "金币");
            break;
         case 300:
            CommonListResult result = (CommonListResult) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<BannerModel>>() {
            }.getType());
            if (result != null && HttpFunction.isSuccessCode(result.code)) {
               this.showBanners((ArrayList) result.data);
            }
            break;
         default:
            break;
      }

   }

   // Adds the banner fragment to contentFrame the first time and only re-shows it later, passing
   // the banner list and host uid as arguments. State loss is allowed, so a commit after the state
   // is saved does not throw.
   private void showBanners(ArrayList<BannerModel> data) {
      FragmentTransaction ft = this.fragmentManager.beginTransaction();
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("fragmentData", data);
      bundle.putString("userinfo", this.liveModel.getHost().getUid());
      if (this.viewPageFragment == null) {
         this.viewPageFragment = new ViewpageFragment();
         this.viewPageFragment.setArguments(bundle);
         ft.add(R.id.contentFrame, this.viewPageFragment, "ViewpageFragment").show(this.viewPageFragment);
      } else {
         viewPageFragment.setArguments(bundle);
         ft.show(this.viewPageFragment);
      }

      ft.commitAllowingStateLoss();
   }

   // Updates the mute flag that mode 0 checks; before case 270 has stored the enter info there is
   // nothing to update.
   public void setNoWords(boolean bool) {
      if (entenModel != null) entenModel.setNoWords(bool);
   }

   // The argument is JSON whose msg field is itself a JSON string holding vipLevel. Levels 3 to 6
   // are queued on the SVGA player fragment; other levels post 275 after 5 seconds and reload the
   // member list. Any parse or lookup failure is printed and ignored.
   public void handleVipMessage(String string) {
      try {
         JSONObject jsgift = new JSONObject(string);
         String svgURL = jsgift.optString("msg");
         JSONObject svg = new JSONObject(svgURL);
         String js_level = svg.getString("vipLevel");
         if (!js_level.equals("3") && !js_level.equals("4") && !js_level.equals("5") && !js_level.equals("6")) {
            if (this.handler != null) {
               this.handler.sendEmptyMessageDelayed(275, 5000L);
            }

            this.loadMemberList();
         } else {
            ((SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment)).enqueue(string);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Confirm starts the identity-auth screen; cancel does nothing.
   private void showAuthDialog() {
      AuthDialog authDialog = new AuthDialog();
      authDialog.show(this.getActivity(), "", "连麦前需要实名认证", false, R.color.color_ff7800, "去认证", "稍后", new AuthDialog.Callback() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onConfirm() {
            Intent intent = new Intent(ChatLinkFragment.this.getActivity(), IdentityAuthFragment.class);
            ChatLinkFragment.this.startActivity(intent);
         }
      });
   }

   // Handles each gift in three steps: logs it in the gift-info list, adds its share to the host's
   // points label, and starts its animation.
   public void addGiftAnimation(GiftAnimationModel model) {
      String coinText;
      if (this.giftAnimationQueue != null) {
         this.giftAnimationQueue.add(model);
         if (this.giftAnimationQueue.size() > 1) {
            String prevMutil = this.giftAnimationQueue.get(this.giftAnimationQueue.size() - 2).data.getMutil();
            // A new info line starts for big gifts (cid 2), after a previous multiple of 500 or
            // more, or when the sender or gift name differs from the previous gift. A repeat of
            // the same gift by the same sender adds no line, so a combo shows as one entry.
            if (model.getCid() == 2 || (prevMutil != null && !prevMutil.isEmpty() && Integer.valueOf(prevMutil) >= 500) || !model.getUserName().equals(this.giftAnimationQueue.get(this.giftAnimationQueue.size() - 2).getUserName()) || !model.getName().equals(this.giftAnimationQueue.get(this.giftAnimationQueue.size() - 2).getName())) {
               this.giftInfoMsg = new GiftInfoMsgModel();
               this.giftInfoMsg.setSenderName(model.getUserName());
               this.giftInfoMsg.setGiftName(model.getName());
               this.giftInfoMsg.setReceiveName(model.getUid());
               this.giftInfoMsg.setGiftCount(String.valueOf(model.getGiftCount()));
               this.giftInfoMsg.setCid(String.valueOf(1));
               this.giftInfoMsg.setMultiple(model.data.getMutil());
               this.giftInfoMsg.setType(0);
               this.giftInfoMsgs.add(this.giftInfoMsg);
            }
         } else {
            // The first gift ever seen always gets a line; unlike the path above, it sets no
            // receiver name.
            this.giftInfoMsg = new GiftInfoMsgModel();
            this.giftInfoMsg.setSenderName(model.getUserName());
            this.giftInfoMsg.setGiftName(model.getName());
            this.giftInfoMsg.setGiftCount(String.valueOf(model.getGiftCount()));
            this.giftInfoMsg.setCid(String.valueOf(1));
            this.giftInfoMsg.setMultiple(model.data.getMutil());
            this.giftInfoMsg.setType(0);
            this.giftInfoMsgs.add(this.giftInfoMsg);
         }

         // Refresh and jump to the end only while the list is idle and not laying out; otherwise
         // the new entry waits for a later refresh.
         if (this.giftInfoAdapter != null && this.giftInfoRecyclerView.getScrollState() == 0 && !this.giftInfoRecyclerView.isComputingLayout()) {
            this.giftInfoAdapter.notifyDataSetChanged();
            this.giftInfoLayoutManager.scrollToPositionWithOffset(this.giftInfoMsgs.size(), 0);
            this.giftInfoLayoutManager.setStackFromEnd(true);
         }
      }

      // Points are added only while the gift recipient is the room host.
      if (this.myCoinsText != null && this.liveModel != null && this.hostUid.equals(this.liveModel.getHost().getUid())) {
         coinText = this.myCoinsText.getText().toString();
         double total;
         // Labels ending in 万 are scaled by 10000, so "1.5万" gives 15000; an empty number becomes
         // 0.
         if (coinText.contains("万")) {
            coinText = coinText.substring(0, coinText.length() - 1);
            if ("".equals(coinText)) {
               coinText = "0.00";
            }

            total = Float.valueOf(coinText) * 10000.0;
         } else {
            if ("".equals(coinText)) {
               coinText = "0.00";
            }

            total = (double) Float.valueOf(coinText);
         }

         // Adds price times amount times charge_assign percent: price 100, amount 10 and charge 50
         // add 500, so 15000 becomes 15500. The sum is truncated to a long before formatting.
         long newTotal = (long) (total + model.getPrice() * model.getGiftAmount() * (Double.valueOf(model.getCharge_assign()) / 100.0));
         this.myCoinsText.setText(Utility.formatNumber(String.valueOf(newTotal)));
      }

      int multiple;
      // cid 2 gifts use the full-screen scene animation; all others go to the banner queue.
      if (model.getCid() == 2) {
         this.sceneAnimation.show(this.bigGiftImg, this.bigGiftHeadImg, this.bigGiftUserIdText, this.bigGiftVipIcon, this.bigGiftVVipIcon, this.bigGiftContentText, model, this.bigGiftView, this.userMemberLevel, this.bigGrabWebFragment, this.svgaBigGiftView, this.svgaParser);
      } else {
         multiple = -1;
         if (model.data.getMutil() != null && !model.data.getMutil().isEmpty()) {
            multiple = Integer.valueOf(model.data.getMutil());
         }

         if (model.data != null && multiple > 0) {
            if (this.sunImg != null) {
               this.sunImg.setImageResource(0);
            }

            // Only the current user's own gifts with a multiple of 500 or more queue the grand
            // animation. It starts only when the queue held just this item; later ones wait until
            // frame 1000 of the one playing.
            if (multiple >= 500 && model.getUid().equals(App.currentUser.uid)) {
               this.bigGiftQueue.add(model);
               if (this.bigGiftQueue.size() == 1) {
                  this.playGrandAnimation(model, multiple);
               }
            }
         }

         if (this.animationFactory != null) {
            this.animationFactory.enqueueGift(model);
         }
      }

   }

   // Plays the 500-multiple SVGA for the current user's gift and shows the multiple when it
   // starts. At frame 70 the number shrinks away over 450 ms; at frame 1000 the view hides, the
   // head of bigGiftQueue is removed, the vibration stops, and the animation plays again if items
   // are left.
   private void playGrandAnimation(final GiftAnimationModel giftModel, final int multiple) {
      if (giftModel.getUid().equals(App.currentUser.uid)) {
         this.grandView.setVisibility(0);

         SVGAPlayUtil.getInstance().play(this.getContext(), this.svgaView, "500bei.svga");
         SVGAPlayUtil.getInstance().setCallback(new SVGAPlayUtil.SSVAGCallback() {
            @Override
            public void onStart() {
               showMultipleNumber(multiple, bigGiftMultipleLayout);
            }

            @Override
            public void onStep(int frame, double percentage) {
               if (frame == 1000) {
                  if (bigGiftMultipleLayout != null) {
                     bigGiftMultipleLayout.removeAllViews();
                     bigGiftMultipleLayout.setVisibility(View.GONE);
                     grandView.setVisibility(8);
                  }

                  if (bigGiftQueue != null) {
                     bigGiftQueue.remove(0);
                     if (bigGiftQueue.size() > 0) {
                        playGrandAnimation(giftModel, multiple);
                     }
                  }

                  if (vibrator != null) {
                     vibrator.cancel();
                  }
               } else if (frame == 70) {
                  ScaleAnimation s1 = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
                  s1.setDuration(450L);
                  bigGiftMultipleLayout.startAnimation(s1);
               }

            }
         });
      }
   }

   // Renders the number, then scales it in from nothing to full size around its center over 500 ms
   // after a 1500 ms delay, and vibrates the pattern once since the repeat index is -1.
   private void showMultipleNumber(int multipleNumb, LinearLayout mLayout) {
      this.renderMultipleNumber(multipleNumb, mLayout);
      this.bigGiftMultipleLayout.setVisibility(0);
      this.bigGiftAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
      this.bigGiftAnimation.setDuration(500L);
      this.bigGiftAnimation.setStartOffset(1500L);
      this.bigGiftMultipleLayout.startAnimation(this.bigGiftAnimation);
      this.vibrator.vibrate(vibratePattern, -1);
   }

   // Builds HTML with one asset image per digit plus a suffix image and shows it on one centered
   // line: 500 becomes the images for 5, 0 and 0, then the suffix.
   private void renderMultipleNumber(int multipleNumber, LinearLayout mLayout) {
      mLayout.removeAllViews();
      String[] split = String.valueOf(multipleNumber).split("");
      StringBuilder html = new StringBuilder();
      String[] digits = split;
      int count = split.length;

      for (int i = 0; i < count; ++i) {
         String s = digits[i];
         // Skips any empty string that split("") yields before the first digit.
         if (!s.isEmpty()) {
            html.append("<img src=\'file:///android_asset/medal/shuzi").append(s).append(".png").append("'>");
         }
      }

      html.append("<img src=\'file:///android_asset/medal/beishu.png'>");
      RichText tv = new RichText(this.getContext());
      NetWorkGlideImageGetter imageGetter = new NetWorkGlideImageGetter(this.getContext(), tv);
      Spanned span = Html.fromHtml(html.toString(), imageGetter, null);
      tv.setGravity(17);
      tv.setMaxLines(1);
      tv.setText(span);
      mLayout.addView(tv);
   }

   // Follows the host; a success code posts 266, which hides the button and announces the follow.
   private void followHost() {
      HttpAction.getInstance().setFollowAlias(AppConfig.followUrl, "follow", this.liveModel.getHost().getUid(), "", App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            CommonParseModel commonParseModel = (CommonParseModel) JsonUtil.getInstance().fromJson(s, CommonParseModel.class);
            if (commonParseModel != null && HttpFunction.isSuccessCode(commonParseModel.code) && ChatLinkFragment.this.handler != null) {
               ChatLinkFragment.this.handler.obtainMessage(266).sendToTarget();
            }

         }
      });
   }

   // Needs a chat room id on the model; the enter-room info then goes to case 270.
   private void loadEntenInfo() {
      if (this.liveModel != null && this.liveModel.getChatRoomId() != null) {
         HttpAction.getInstance().getRoomState(AppConfig.enterRoomUrl, this.liveModel.getAvRoomId(), App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
               super.onSuccess(s);
               CommonParseModel model = (CommonParseModel) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<EntenModel>>() {
               }.getType());
               if (model != null && HttpFunction.isSuccessCode(model.code) && ChatLinkFragment.this.handler != null) {
                  ChatLinkFragment.this.handler.obtainMessage(270, model.data).sendToTarget();
               }

            }
         });
      }

   }

   // Fetches the remaining coins, stores them on the user and in the cache, and posts 293 to
   // relabel. The data field is parsed before the code is checked, so a body whose data is not
   // JSON ends in the catch with nothing changed.
   private void refreshCoins() {
      HttpAction.getInstance().getMicrophone(AppConfig.myCoinRemainUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);

            try {
               JSONObject jo = new JSONObject(s);
               String code = jo.optString("code");
               String data = jo.optString("data");
               JSONObject jsonData = new JSONObject(data);
               long coinRamin = jsonData.optLong("coin_ramin");
               if (HttpFunction.isSuccessCode(code)) {
                  App.currentUser.coin = String.valueOf(coinRamin);
                  CacheDataManager.getInstance().update("coin", coinRamin, String.valueOf(App.currentUser.uid));
                  if (ChatLinkFragment.this.handler != null) {
                     ChatLinkFragment.this.handler.obtainMessage(293, coinRamin).sendToTarget();
                  }
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      });
   }

   // Requests the room's members. On success it stores the audience count and poll period and
   // posts the list as 269; frequence 15 gives a 15000 ms period. A null body only resets the
   // period to 20000.
   public void loadMemberList() {
      HttpAction.getInstance().sendGift(AppConfig.roomMemberUrl, this.liveModel.getAvRoomId(), App.currentUser.uid, App.currentUser.token, "1", new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            if (s != null) {
               CommonListResult listResult = (CommonListResult) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonListResult<MamberModel>>() {
               }.getType());
               if (listResult != null && HttpFunction.isSuccessCode(listResult.code)) {
                  viewerCount = listResult.count;
                  pollIntervalMs = listResult.frequence * 1000L;
                  if (pollIntervalMs == 0L) {
                     pollIntervalMs = 20000L;
                  }

                  if (ChatLinkFragment.this.handler != null) {
                     ChatLinkFragment.this.handler.obtainMessage(269, listResult.data).sendToTarget();
                  }
               }
            } else {
               pollIntervalMs = 20000L;
            }

         }
      });
   }

   // Sets up the horizontal online strip over memberList; a tap opens the personal-info dialog for
   // that member in this room.
   private void initMemberList() {
      LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
      manager.setOrientation(0);  // 设置为水平方向
      gridOnline.setLayoutManager(manager);

      this.memberAdapter = new GridViewAdapter1(this.getContext(), R.layout.item_member_list, this.memberList);
      gridOnline.setAdapter(this.memberAdapter);
      this.memberAdapter.notifyDataSetChanged();
      this.memberAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            ChatLinkFragment.this.showPersonalInfoDialog(((MamberModel) ChatLinkFragment.this.memberList.get(position)).getUid(), ChatLinkFragment.this.liveModel.getHost().getUid());
         }

         @Override
         public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
         }
      });
   }

   // Opens the personal-info dialog for a uid passed back by a listener callback, within the
   // current room.
   @Override
   public void onResult(String toUid) {
      String roomUid = this.liveModel.getHost().getUid();
      this.showPersonalInfoDialog(toUid, roomUid);
   }

   // The dialog reports back through this fragment's listener methods, such as onWhisper,
   // onHomePage, onSendMessage and onHideSpeech; isMyAgent comes from case 270.
   private void showPersonalInfoDialog(String toUid, String roomUid) {
      PersonalInfoFragmengDailog dailog = new PersonalInfoFragmengDailog();
      dailog.setListener(this);
      dailog.show(this.fragmentManager, "dialog");
      dailog.loadUserInfo(toUid, roomUid, this.isMyAgent);
      dailog.setRoomId(this.liveModel.getAvRoomId());
   }

   // Later chat lines from this uid are dropped by addChatLine; only one uid is hidden at a time.
   @Override
   public void onHideSpeech(String uid) {
      excludedUserId = uid;
   }

   @Override
   public void onWhisper(UinfoModel model, String toUid, String type) {
      this.chatTargetType = type;
      this.isTargetSet = true;
      this.isPrivateInput = true;
      this.chatMode = 4;
      this.msgTypeFlag = "1";
      this.targetUid = toUid;
      this.targetName = model.getNickname();
      this.targetExtra = "";
      this.isWhisperOn = true;
      this.roomButton.setText("悄");
      this.roomButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_57c0da));
      this.roomButton.setBackgroundResource(R.drawable.danmu_on);
      this.roomButton.setPadding(ScreenUtils.dip2px(this.getContext(), 14.0F), 0, 0, 0);
      if (this.footerBar.getVisibility() == 0) {
         this.footerBar.setVisibility(8);
      }

      if (this.editLayout.getVisibility() == 8) {
         this.editLayout.setVisibility(0);
         if (this.roomButton.getVisibility() == 8) {
            this.roomButton.setVisibility(0);
         }

         this.inputEdit.setText("");
         this.inputEdit.setHint("你悄悄的对" + this.targetName + "说");
         this.inputEdit.setFocusable(false);
      }

      Utility.showSoftInput(this.inputEdit, this.getContext());
   }

   @Override
   public void onUnfollow() {
      if (this.handler != null) {
         this.handler.obtainMessage(266).sendToTarget();
      }

   }

   @Override
   public void onFollow() {
      if (this.followButton != null) {
         this.followButton.setVisibility(View.VISIBLE);
         this.followButton.setEnabled(true);
      }

   }

   // Opens the gift panel aimed at the given user. If the panel is already open nothing changes,
   // including the recipient.
   @Override
   public void onSendMessage(String uid, String name) {
      if (this.giftView.getVisibility() == View.GONE) {
         this.chatRoomActivity.endLinkMic();
         this.giftView.setVisibility(View.VISIBLE);
         this.giftClickMask.setVisibility(View.VISIBLE);
         this.nobilityDredgeText.setVisibility(View.VISIBLE);
         this.chatLine.setVisibility(View.INVISIBLE);
         if (this.chatLinkListener != null) {
            this.chatLinkListener.onSpeakerChanged();
         }

         this.footBar.setVisibility(View.GONE);
         this.hostUid = uid;
         this.hostName = name;
         this.senderNameText.setText(Html.fromHtml("送给 <font color=\'#ffd800\'>" + name + " </font>"));
      }

   }

   @Override
   public void onHomePage(UinfoModel model, String toUid, String type) {
      this.chatTargetType = type;
      this.isTargetSet = true;
      this.isPrivateInput = true;
      this.chatMode = 0;
      this.msgTypeFlag = "0";
      this.targetUid = toUid;
      this.targetName = model.getNickname();
      this.targetExtra = model.getNickname();
      this.isWhisperOn = false;
      this.roomButton.setText("悄");
      this.roomButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_c9c9c9));
      this.roomButton.setBackgroundResource(R.drawable.danmu_off);
      this.roomButton.setPadding(0, 0, ScreenUtils.dip2px(this.getContext(), 14.0F), 0);
      if (this.footerBar.getVisibility() == 0) {
         this.footerBar.setVisibility(8);
      }

      if (this.editLayout.getVisibility() == 8) {
         this.editLayout.setVisibility(0);
         if (this.roomButton.getVisibility() == 8) {
            this.roomButton.setVisibility(0);
         }

         this.inputEdit.setText("");
         this.inputEdit.setHint("你对" + this.targetName + "说");
         this.inputEdit.setFocusable(false);
      }

      Utility.showSoftInput(this.inputEdit, this.getContext());
   }

   // Despite the name, shows the new-message dot.
   public void clearNewPot() {
      if (this.newPotImg != null) {
         this.newPotImg.setVisibility(View.VISIBLE);
         this.newPotImg.invalidate();
      }

   }

   public void hideNewPot() {
      if (this.newPotImg != null) {
         this.newPotImg.setVisibility(View.GONE);
      }

   }

   // The private chat list closed: the listener is told and unread messages are checked again for
   // the dot.
   @Override
   public void onClose() {
      if (this.chatLinkListener != null) {
         this.chatLinkListener.onTimeout();
      }

      this.checkUnreadMessages();
   }

   // Switching rooms asks first. Rooms whose password field is "1" need the unlock dialog; after
   // unlocking, or directly for other rooms, this room is exited and a new ChatRoomActivity opens
   // with the chosen model.
   @Override
   public void onLiveClick(final LiveModel liveModel) {
      CommDialog enterDailog = new CommDialog();
      enterDailog.showDialog(this.getActivity(), "提示", "是否退出当前直播间", false, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onConfirm() {
            if (liveModel.getRoom_password() != null && liveModel.getRoom_password().equals("1")) {
               DeblockingFragmentDialog deblockingDialog = new DeblockingFragmentDialog();
               deblockingDialog.setTarget(0, liveModel.getAvRoomId());
               deblockingDialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                  @Override
                  public void onDeblocked(int liveType, String roomId) {
                     ((ChatRoomActivity) ChatLinkFragment.this.getActivity()).exitRoom();
                     Intent intent = new Intent(ChatLinkFragment.this.getContext(), ChatRoomActivity.class);
                     Bundle bundle = new Bundle();
                     bundle.putSerializable("chatRoomMsg", liveModel);
                     intent.putExtras(bundle);
                     ChatLinkFragment.this.getActivity().startActivity(intent);
                  }

                  @Override
                  public void onClosed() {
                     LoadingDialog.dismissLoading();
                  }
               });
               deblockingDialog.show(ChatLinkFragment.this.getFragmentManager(), "dialog");
            } else {
               ((ChatRoomActivity) ChatLinkFragment.this.getActivity()).exitRoom();
               Intent intent = new Intent(ChatLinkFragment.this.getContext(), ChatRoomActivity.class);
               Bundle bundle = new Bundle();
               bundle.putSerializable("chatRoomMsg", liveModel);
               intent.putExtras(bundle);
               ChatLinkFragment.this.getActivity().startActivity(intent);
            }

         }
      });
   }

   // Ends any combo: stops the countdown, hides both countdown layouts, shows the send button, and
   // sets the combo back to 1 with the next send counted as a first send.
   public void resetGiftTimer() {
      if (this.giftTimer != null) {
         this.giftTimer.cancel();
      }

      this.timeCountLayout2.setVisibility(View.GONE);
      this.giftProgressBar.setMax(this.giftCountdownMs);
      if (this.timeCountLayout != null) {
         this.timeCountText.setText("0");
         this.timeCountLayout.setVisibility(View.GONE);
         this.sendGiftButton.setVisibility(View.VISIBLE);
      }

      this.isGiftCountingDown = false;
      this.isFirstCombo = true;
      this.giftCombo = 1;
   }

   // One GridView per pageSize gifts, so 23 gifts make 3 pages; each grid's adapter gets the full
   // list plus its page index and page size.
   private void setupGiftPages() {
      pageCount = (int) Math.ceil((double) App.gifts.size() * 1.0 / (double) pageSize);
      gridViewPages = new ArrayList();

      int i;
      GridView grid;
      for (i = 0; i < pageCount; ++i) {
         grid = (GridView) layoutInflater.inflate(R.layout.gridview, viewPager, false);
         grid.setAdapter(new GridViewAdapter(this.getContext(), App.gifts, i, pageSize, new GridViewAdapter.OnClickItemListener() {
            @Override
            public void onGiftSelected(String giftNum, GiftModel gift) {
               if (!isGiftSelected) {
                  selectedGiftNum = giftNum;
                  selectedGift = gift;
                  isGiftSelected = true;
                  resetGiftTimer();
               }

            }

            @Override
            public void onNumberSelected(String giftNum, int position) {
            }
         }));
         gridViewPages.add(grid);
         grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A click clears the gate so the next onGiftSelected records the gift, marks the
               // flat index on every page and ends any running combo.
               isGiftSelected = false;
               selectedGiftIndex = currentPage * pageSize + position;
               updateGridSelection(selectedGiftIndex);
               resetGiftTimer();
            }
         });
      }

      this.viewPager.setAdapter(new ViewPagerAdapter(this.gridViewPages));

      this.setupPageDots();
      if (this.sendGiftButton != null) {
         this.sendGiftButton.setVisibility(View.VISIBLE);
      }

   }

   // Tells every page's adapter about the selection, with true only for the current page.
   public void updateGridSelection(int selectedIndex) {
      for (int i = 0; i < this.gridViewPages.size(); ++i) {
         GridViewAdapter adapter = (GridViewAdapter) this.gridViewPages.get(i).getAdapter();
         if (i == this.currentPage) {
            adapter.setSelectedGift(this.currentPage, selectedIndex, true);
            adapter.notifyDataSetChanged();
         } else {
            adapter.setSelectedGift(i, selectedIndex, false);
            adapter.notifyDataSetChanged();
         }
      }

   }

   // Gifts with cid "1" open or extend the combo window and draw a new tier on the first send of a
   // combo. The purchase request then goes out, and its result is handled by handleGiftResponse.
   private void sendGift(final GiftModel model, final String count, String toUid) {
      if (model.getCid().equals("1")) {
         this.giftTimer.cancel();
         this.giftTimer.start();
         this.giftProgressBar.setMax(this.giftCountdownMs);
         this.isGiftCountingDown = true;
         if (this.isFirstCombo) {
            this.randomTier = this.random.nextInt(2);
         }
      }

      this.isSelfGift = toUid.equals(this.liveModel.getHost().getUid());
      this.pendingGiftCount = count;
      HttpAction.getInstance().grabRedEnvelope(AppConfig.buyGrabUrl, toUid, this.isSelfGift, App.currentUser.uid, App.currentUser.token, model.getId(), count, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            ChatLinkFragment.this.handleGiftResponse(s, count, model);
         }
      });
   }

   // Ignored once the fragment is detached. On success it updates the combo, stores remaining
   // coins, builds the animation model, posts 276 to play it here and sends it to the room as
   // custom message 257. During a window the first send sets the combo to its count and later
   // sends add theirs, so counts 10 then 10 give 10 then 20; outside a window the combo is 1.
   private void handleGiftResponse(String s, String count, GiftModel model) {
      CommonParseModel result = (CommonParseModel) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<GiftAnimationModel.DataBean>>() {
      }.getType());
      if (result != null && this.isAdded()) {
         if (HttpFunction.isSuccessCode(result.code)) {
            GiftAnimationModel builder = new GiftAnimationModel();
            GiftAnimationModel animationModel;
            if (this.isGiftCountingDown) {
               if (this.isFirstCombo) {
                  this.isFirstCombo = false;
                  this.giftCombo = Integer.valueOf(count);
               } else {
                  this.giftCombo += Integer.valueOf(count);
               }
            } else {
               this.isFirstCombo = true;
               this.giftCombo = 1;
            }

            App.currentUser.coin = ((GiftAnimationModel.DataBean) result.data).getRemainCoins();
            CacheDataManager.getInstance().update("coin", ((GiftAnimationModel.DataBean) result.data).getRemainCoins(), String.valueOf(App.currentUser.uid));
            if (this.isSelfGift) {
               animationModel = builder.makeGiftAnimationModel((GiftAnimationModel.DataBean) result.data, model, App.currentUser, count, this.giftCombo, this.randomTier);
            } else {
               animationModel = builder.makeGiftAnimationModel((GiftAnimationModel.DataBean) result.data, model, this.hostName, App.currentUser, count, this.giftCombo, this.randomTier);
            }

            if (this.handler != null) {
               this.handler.obtainMessage(276, animationModel).sendToTarget();
            }

            if (this.getActivity() != null && ((ChatRoomActivity) this.getActivity()).chatRoomMgr != null) {
               ((ChatRoomActivity) this.getActivity()).chatRoomMgr.sendCustomMessage(257, JsonUtil.getInstance().toJson(animationModel));
            }
         } else if (this.isAdded()) {
            // The failure message is shown on the UI thread.
            this.getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  ToastUtils.show(ChatLinkFragment.this.getActivity(), result.message);
               }
            });
         }
      }

   }

   // Spends a prop of the given type (barrage, broadcast or transfer) with the text. On success a
   // barrage is shown locally and sent to the room as custom message 258, and every success
   // updates the coin label and cache; failures toast the server message.
   private void usePropItem(final String type, final String data) {
      HttpAction.getInstance().updateProfileField(AppConfig.useePropUrl, this.liveModel.getHost().getUid(), type, data, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            final CommonParseModel model = (CommonParseModel) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<UsepropConfigModel>>() {
            }.getType());
            if (model != null) {
               ChatLinkFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @SuppressLint({"SetTextI18n"})
                  @Override
                  public void run() {
                     if (HttpFunction.isSuccessCode(model.code)) {
                        if (type.equals("barrage")) {
                           DanmakuEntity danmaku = (new DanmakuEntity()).Danmaku(App.currentUser, data, 0);
                           if (chatLinkListener != null) {
                              chatLinkListener.onDanmaku(danmaku);
                           }

                           ((ChatRoomActivity) ChatLinkFragment.this.getActivity()).chatRoomMgr.sendCustomMessage(258, JsonUtil.getInstance().toJson(danmaku));
                        }

                        App.currentUser.coin = ((UsepropConfigModel) model.data).remainCoins;
                        coinsText.setText(Utility.formatCoin(App.currentUser.coin) + "金币");
                        CacheDataManager.getInstance().update("coin", ((UsepropConfigModel) model.data).remainCoins, App.currentUser.uid);
                     } else {
                        ToastUtils.show(ChatLinkFragment.this.getActivity(), model.message);
                     }

                  }
               });
            }

         }
      });
   }

   private void requestWsInfo() {
      HttpAction.getInstance().getPositionInfo(AppConfig.switchsUrl, "ws", "", "", new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            try {
               String data = new JSONObject(s).optString("data");
               new JSONObject(data);
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      });
   }

   // Starts the game in the web fragment found by id, passing the index, both uids, head image,
   // nickname and the seed-coin API path built from the base URL.
   public void showFishWeb(FishModel fishModel) {
      fishWebFragment = (WebViewFishFragment) getFragmentManager().findFragmentById(R.id.webViewfish);
      Map<String, String> data = new HashMap<>();
      data.put("inx", String.valueOf(fishModel.getInx()));
      data.put("uid", App.currentUser.uid);
      data.put("suid", fishModel.getAuid());
      data.put("headImg", fishModel.getHeadImg());
      data.put("nickName", fishModel.getNickName());
      data.put("apiurl", AppConfig.baseUrl + "/q101/getseedcoin");
      fishWebFragment.startFishGame(data);
   }

   public void stopFishWeb() {
      if (fishWebFragment != null) {
         fishWebFragment.closeGame();
      }

   }

   // Entry for every gift send. Gifts to yourself are refused, and with coins, count or gift
   // missing nothing happens. Total price is count times unit price: 10 at 100 is 1000, so 800
   // coins opens the top-up dialog. Luck gifts then go through the VIP limit check before sending.
   private void checkGiftSend(GiftModel model, String count, String targetId) {
      if (App.currentUser.uid.equals(targetId)) {
         ToastUtils.show(getContext(), "不能赠送礼物给自己");
      } else if (App.currentUser.coin != null && !App.currentUser.coin.isEmpty() && count != null && model != null) {
         double currentCoins = Double.valueOf(App.currentUser.coin);
         // Integer arithmetic: count and price must be numeric text, or valueOf throws.
         int giftPrice = Integer.valueOf(count) * Integer.valueOf(model.getPrice());
         if (giftPrice > currentCoins) {
            this.showInsufficientBalance();
         } else if (model.getIs_luck() != null && model.getIs_luck().equals("1")) {
            this.checkVipGiftLimit(model, count, targetId);
         } else {
            this.sendGift(model, count, targetId);
         }
      }

   }

   private void checkVipGiftLimit(GiftModel model, String count, String targetId) {
      String giftPriceStr = model.getPrice();
      // Needs a user, a level and a tag list; with any missing nothing is sent and no message
      // shows.
      if (App.currentUser != null && App.currentUser.vip_level != null && App.tagList != null) {
         // Luck gifts are limited by price per VIP level, using limit index 0 to 6; level 7, the
         // highest, has no limit. Any other level sends nothing and shows no message.
         switch (App.currentUser.vip_level) {
            case "0":
               // Both sides are compared as integers; tagList holds the limits as text.
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(0))) {
                  ToastUtils.show(this.getContext(), "贵族才能赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "1":
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(1))) {
                  ToastUtils.show(this.getContext(), "当前级别贵族无法赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "2":
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(2))) {
                  ToastUtils.show(this.getContext(), "当前级别贵族无法赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "3":
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(3))) {
                  ToastUtils.show(this.getContext(), "当前级别贵族无法赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "4":
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(4))) {
                  ToastUtils.show(this.getContext(), "当前级别贵族无法赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "5":
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(5))) {
                  ToastUtils.show(this.getContext(), "当前级别贵族无法赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "6":
               if (Integer.parseInt(giftPriceStr) > Integer.parseInt(App.tagList.get(6))) {
                  ToastUtils.show(this.getContext(), "当前级别贵族无法赠送此礼物");
               } else {
                  this.sendGift(model, count, targetId);
               }
               break;
            case "7":
               this.sendGift(model, count, targetId);
               break;
            default:
               break;
         }

      }
   }

   // Confirm opens the top-up web page with the host as agent; cancel does nothing.
   private void showInsufficientBalance() {
      CommDialog enterDailog = new CommDialog();
      enterDailog.showDialog(this.getActivity(), "余额不足", "当前金币不足了呢,点击马上充值体验精彩!", false, R.color.color_ff9600, "前往充值", "取消", new CommDialog.Callback() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onConfirm() {
            WebTransportModel transBanner = new WebTransportModel();
            transBanner.url = AppConfig.wxPayUrl;
            transBanner.title = "充值";
            transBanner.agentId = liveModel.getHost().getUid();
            if (!transBanner.url.isEmpty()) {
               Intent goTrans = new Intent(ChatLinkFragment.this.getActivity(), WebActivity.class);
               Bundle args = new Bundle();
               args.putSerializable("msgBanner", transBanner);
               goTrans.putExtras(args);
               ChatLinkFragment.this.getActivity().startActivity(goTrans);
            }

         }
      });
   }

   // Adds one dot per page, selects the first, and moves the selection as pages change; it also
   // keeps currentPage, which the grid click handler reads.
   public void setupPageDots() {
      int i;
      for (i = 0; i < pageCount; ++i) {
         this.dotLayout.addView(layoutInflater.inflate(R.layout.dot, null));
      }

      this.dotLayout.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

      this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
            dotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
            dotLayout.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            currentPage = position;
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }
      });
   }

   @Override
   public void onPause() {
      super.onPause();
      // Queued work waits while the fragment is paused.
      if (this.threadPool != null) {
         this.threadPool.pause();
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.threadPool != null) {
         this.threadPool.resume();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.releaseResources();
   }

   // Stops every timer and animation helper and drops the lists. Several methods test these fields
   // for null, so callbacks that arrive later skip those steps. The app-wide room cache list is
   // cleared as well.
   public void releaseResources() {
      if (this.danmakuManager != null) {
         this.danmakuManager.clearIdleChannels();
         this.danmakuManager = null;
      }

      if (this.animationFactory != null) {
         this.animationFactory.release();
         this.animationFactory = null;
      }

      if (this.vibrator != null) {
         this.vibrator.cancel();
      }

      App.roomCacheList.clear();
      if (this.giftTimer != null) {
         this.giftTimer.cancel();
         this.giftTimer = null;
      }

      if (this.timeCount != null) {
         this.timeCount.cancel();
         this.timeCount = null;
      }

      if (this.heartTimer != null) {
         this.heartTimer.cancel();
         this.heartTimer = null;
      }

      if (this.gridViewPages != null) {
         this.gridViewPages = null;
      }

      if (this.memberList != null) {
         this.memberList = null;
      }

      if (this.chatLines != null) {
         this.chatLines = null;
      }

      if (this.timerUtil != null) {
         this.timerUtil.cancel();
         this.timerUtil = null;
      }

      if (this.dailyTimer != null) {
         this.dailyTimer.cancel();
         this.dailyTimer = null;
      }

      if (this.giftAnimationQueue != null) {
         this.giftAnimationQueue.clear();
         this.giftAnimationQueue = null;
      }

      if (this.svgaParser != null) {
         this.svgaParser = null;
      }

      if (this.dailyTasks != null) {
         this.dailyTasks.clear();
         this.dailyTasks = null;
      }

      if (this.watchTasks != null) {
         this.watchTasks.clear();
         this.watchTasks = null;
      }

      if (this.shareTasks != null) {
         this.shareTasks.clear();
         this.shareTasks = null;
      }

   }

   // True when the gift panel or its mask, the private chat list, the beauty controls or the share
   // menu is showing; false before findViews.
   public boolean isAnyPanelVisible() {
      return this.giftView != null && (this.giftView.getVisibility() == 0 || this.giftClickMask.getVisibility() == 0 || this.isPrivateChatShowing || this.beautyLayout.getVisibility() == 0 || this.shareMenuLayout.getVisibility() == 0);
   }

   /** The private messages of the room's viewer, over the room until closed. */
   private void showPrivateChatList() {
      // The flag and the fragment tag let hideAllPanels find and remove this list later.
      this.isPrivateChatShowing = true;
      PrivateChatListFragment privateChatList = new PrivateChatListFragment();
      privateChatList.setCloseListener(this);
      this.fragmentManager.beginTransaction().add(R.id.rl_play_root, privateChatList, "PrivateChatListFragment").commitAllowingStateLoss();
   }

   // Closes each open overlay in turn and restores the chat list and footer; a running combo keeps
   // its outside countdown visible.
   public void hideAllPanels() {
      Fragment fragment;
      FragmentTransaction ft;
      if (this.isPrivateChatShowing) {
         this.isPrivateChatShowing = false;
         fragment = this.fragmentManager.findFragmentByTag("PrivateChatListFragment");
         ft = this.fragmentManager.beginTransaction();
         ft.remove(fragment);
         ft.commit();
         if (this.chatLinkListener != null) {
            this.chatLinkListener.onTimeout();
         }
      }

      if (this.giftView.getVisibility() == 0) {
         this.giftView.setVisibility(View.GONE);
         this.chatRoomActivity.showLinkMacButton();
         this.giftClickMask.setVisibility(View.GONE);
         this.nobilityDredgeText.setVisibility(View.GONE);
         this.timeCountLayout.setVisibility(View.GONE);
         this.sendGiftButton.setVisibility(View.VISIBLE);
         this.chatLine.setVisibility(View.VISIBLE);
         if (this.isGiftCountingDown) {
            this.timeCountLayout2.setVisibility(View.VISIBLE);
         }

         if (this.chatLinkListener != null) {
            this.chatLinkListener.onTimeout();
         }

         this.footBar.setVisibility(View.VISIBLE);
      }

      if (this.beautyLayout.getVisibility() == 0) {
         this.beautyLayout.setVisibility(View.GONE);
         this.beautyClickButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.btn_live_beauty_bg));
      }

      if (this.shareMenuLayout.getVisibility() == 0) {
         this.shareMenuLayout.setVisibility(View.GONE);
      }

   }

   @SuppressLint({"SimpleDateFormat"})
   private void resetDailyCounter() {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
      String dateString = dateFormat.format(new Date());
      String sharedString = SharedPreferencesTool.getString2(this.getActivity(), App.currentUser.uid, "dataTime");
      if (!dateString.equals(sharedString)) {
         App.lastTime = 0L;
         SharedPreferencesTool.put(this.getContext(), App.currentUser.uid, "timerCount", App.lastTime);
         SharedPreferencesTool.put(this.getContext(), App.currentUser.uid, "dataTime", dateString);
      }

   }

   @SuppressLint({"SimpleDateFormat"})
   private void startOnlineTimer() {
      final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
      timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
      final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
      this.dailyTimer = new Timer();
      TimerTask task = new TimerTask() {
         @Override
         public void run() {
            String dateString = dateFormat.format(new Date());
            String timeString = timeFormat.format(new Date());
            String sharedDate = SharedPreferencesTool.getString2(ChatLinkFragment.this.getActivity(), App.currentUser.uid, "dataTime");
            if (!dateString.equals(sharedDate) || timeString.equals("00:00:00")) {
               App.lastTime = 0L;
            }

            ++App.lastTime;
            SharedPreferencesTool.put(ChatLinkFragment.this.getContext(), App.currentUser.uid, "timerCount", App.lastTime);
            SharedPreferencesTool.put(ChatLinkFragment.this.getContext(), App.currentUser.uid, "dataTime", dateString);
            if ((App.lastTime == 1800L || App.lastTime == 3600L || App.lastTime == 5400L || App.lastTime == 7200L || App.lastTime == 9000L || App.lastTime == 10800L) && ChatLinkFragment.this.handler != null) {
               ChatLinkFragment.this.handler.obtainMessage(25).sendToTarget();
            }

         }
      };
      this.dailyTimer.schedule(task, 1000L, 1000L);
   }

   // Removes entries with this uid from the strip and refreshes it; an empty or null list does
   // nothing.
   public void removeMember(String uid) {
      if (this.memberList != null && this.memberList.size() > 0) {
         for (int i = 0; i < this.memberList.size(); ++i) {
            if (uid.equals(this.memberList.get(i).getUid())) {
               this.memberList.remove(i);
            }
         }

         if (this.memberAdapter != null) {
            this.memberAdapter.notifyDataSetChanged();
         }
      }

   }

   // Shows the family panel in contentFrame only for rooms with a family other than the
   // placeholder name and a password field that is present and not "1"; each call replaces the
   // previous panel.
   public void showFamilyRoom(LiveModel liveModel) {
      if (liveModel != null && liveModel.getFamily() != null && !"暂无家族".equals(liveModel.getFamily()) && liveModel.getRoom_password() != null && !liveModel.getRoom_password().equals("1")) {
         FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
         this.familyRoomFragment = new FamilyLiveRoomFragment();
         this.familyRoomFragment.setListener(this);
         transaction.replace(R.id.contentFrame, this.familyRoomFragment, "FamilyLiveRoomFragment");
         Bundle bundle = new Bundle();
         bundle.putSerializable("liveModel", liveModel);
         this.familyRoomFragment.setArguments(bundle);
         transaction.commitAllowingStateLoss();
      }

   }

   @Override
   public void onLiveSelected(String agentId, LiveModel agentModel, List<LiveModel> liveModels) {
      if (this.dailyTimer != null) {
         this.dailyTimer.cancel();
         this.dailyTimer = null;
      }

      if (this.chatLinkListener != null) {
         this.chatLinkListener.onLinkRequest(agentId, agentModel, liveModels);
      }

      if (this.familyRoomFragment != null) {
         this.familyRoomFragment.refreshAdapter();
      }

   }

   // Adds a line from a world broadcast to the gift-info list with count 1 and the given type and
   // cid, then scrolls to the end when the list is idle.
   public void addWorldMessage(AllWorldModel allWorldModel, int type, int cid) {
      this.giftInfoMsg = new GiftInfoMsgModel();
      this.giftInfoMsg.setSenderName(allWorldModel.getNickname());
      this.giftInfoMsg.setGiftName(allWorldModel.getContents().getGrab());
      this.giftInfoMsg.setReceiveName(allWorldModel.getContents().getAnchor());
      this.giftInfoMsg.setGiftCount(String.valueOf(1));
      this.giftInfoMsg.setCid(String.valueOf(cid));
      this.giftInfoMsg.setMultiple(String.valueOf(allWorldModel.getContents().getMutil()));
      this.giftInfoMsg.setType(type);
      this.giftInfoMsgs.add(this.giftInfoMsg);
      if (this.giftInfoAdapter != null && this.giftInfoRecyclerView.getScrollState() == 0 && !this.giftInfoRecyclerView.isComputingLayout()) {
         this.giftInfoAdapter.notifyDataSetChanged();
         this.giftInfoLayoutManager.scrollToPositionWithOffset(this.giftInfoMsgs.size(), 0);
         this.giftInfoLayoutManager.setStackFromEnd(true);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   // Same parse as addGiftAnimation: "2万" is 20000, and adding "350" shows 20350.
   public void addCoins(String coins) {
      if (this.myCoinsText != null && this.liveModel != null) {
         double total;
         String coinText = this.myCoinsText.getText().toString();
         if (coinText != null && coinText.contains("万")) {
            String number = coinText.substring(0, coinText.length() - 1);
            if ("".equals(number)) {
               number = "0.00";
            }

            total = Float.valueOf(number) * 10000.0;
         } else {
            if ("".equals(coinText)) {
               coinText = "0.00";
            }

            total = (double) Float.valueOf(coinText);
         }

         long newTotal = (long) (total + Float.valueOf(coins));
         this.myCoinsText.setText(Utility.formatNumber(String.valueOf(newTotal)));
      }

   }

   // Fetches daily tasks, appends the watch and share entries to their lists, then copies each
   // into dailyTasks as a common model tagged "watch" or "share", and posts 24 to update the icon.
   void loadDailyTasks() {
      HttpAction.getInstance().getHomeFeed(AppConfig.dailyTaskUrlV2, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
         @Override
         public void onSuccess(String s) {
            super.onSuccess(s);
            DebugLogs.debug("---->" + s);
            if (s != null) {
               CommonParseModel checkModel = (CommonParseModel) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<DailyTasksModel>>() {
               }.getType());
               if (checkModel != null && HttpFunction.isSuccessCode(checkModel.code)) {
                  CommonParseModel tasksModel = (CommonParseModel) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                  }.getType());
                  Iterator taskIterator;
                  DailyTasksModel.WatchBean watchBean;
                  if (ChatLinkFragment.this.watchTasks != null) {
                     ChatLinkFragment.this.watchTasks.addAll(((DailyTasksModel) tasksModel.data).getWatch());
                     taskIterator = ChatLinkFragment.this.watchTasks.iterator();

                     while (taskIterator.hasNext()) {
                        watchBean = (DailyTasksModel.WatchBean) taskIterator.next();
                        ChatLinkFragment.this.dailyTaskModel = new DailyTasksCommonModel();
                        ChatLinkFragment.this.dailyTaskModel.setCoins(watchBean.getCoins());
                        ChatLinkFragment.this.dailyTaskModel.setDesctxt(watchBean.getDesctxt());
                        ChatLinkFragment.this.dailyTaskModel.setInx(watchBean.getInx());
                        ChatLinkFragment.this.dailyTaskModel.setStatus(watchBean.getStatus());
                        ChatLinkFragment.this.dailyTaskModel.setCate("watch");
                        ChatLinkFragment.this.dailyTasks.add(ChatLinkFragment.this.dailyTaskModel);
                     }
                  }

                  if (ChatLinkFragment.this.shareTasks != null) {
                     ChatLinkFragment.this.shareTasks.addAll(((DailyTasksModel) tasksModel.data).getShare());
                     taskIterator = ChatLinkFragment.this.shareTasks.iterator();

                     while (taskIterator.hasNext()) {
                        DailyTasksModel.ShareBean shareBean = (DailyTasksModel.ShareBean) taskIterator.next();
                        ChatLinkFragment.this.dailyTaskModel = new DailyTasksCommonModel();
                        ChatLinkFragment.this.dailyTaskModel.setCoins(shareBean.getCoins());
                        ChatLinkFragment.this.dailyTaskModel.setDesctxt(shareBean.getDesctxt());
                        ChatLinkFragment.this.dailyTaskModel.setInx(shareBean.getInx());
                        ChatLinkFragment.this.dailyTaskModel.setStatus(shareBean.getStatus());
                        ChatLinkFragment.this.dailyTaskModel.setCate("share");
                        ChatLinkFragment.this.dailyTasks.add(ChatLinkFragment.this.dailyTaskModel);
                     }
                  }

                  if (ChatLinkFragment.this.handler != null) {
                     ChatLinkFragment.this.handler.obtainMessage(24).sendToTarget();
                  }

               }
            }
         }
      });
   }

   // Heartbeat: after each 30-second run it restarts itself and reports watch count, stream id and
   // live time, with no callback for the answer.
   private class DoHeart extends CountDownTimer {
      private DoHeart(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
         ChatLinkFragment.this.heartTimer.cancel();
         ChatLinkFragment.this.heartTimer.start();
         HttpAction.getInstance().reportLiveStats(AppConfig.heartbeatUrl, String.valueOf(((ChatRoomActivity) ChatLinkFragment.this.getActivity()).watchCount), ChatLinkFragment.this.streamId, Utility.getChronometerTime(ChatLinkFragment.this.liveTimeChronometer), App.currentUser.uid, App.currentUser.token, null);
      }
   }

   // One poll period; when it finishes it requests the member list, whose case 269 starts it
   // again.
   private class TimeCount extends CountDownTimer {
      private TimeCount(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
         DebugLogs.info("-------onFinish---->");
         ChatLinkFragment.this.loadMemberList();
      }
   }

   // The combo window, ticking every 100 ms over giftCountdownMs.
   private class GiftTimeCount extends CountDownTimer {
      private GiftTimeCount(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      @SuppressLint({"SetTextI18n"})
      public void onTick(long millisUntilFinished) {
         // Shows the in-panel countdown unless the outside one is already up.
         if (ChatLinkFragment.this.timeCountLayout2 != null && ChatLinkFragment.this.timeCountLayout2.getVisibility() != View.VISIBLE) {
            ChatLinkFragment.this.timeCountLayout.setVisibility(View.VISIBLE);
            ChatLinkFragment.this.sendGiftButton.setVisibility(View.GONE);
         }

         // Tenths of a second remaining with an S suffix, so 2500 ms shows 25S.
         ChatLinkFragment.this.timeCountText.setText(millisUntilFinished / 100L + "S");
         ChatLinkFragment.this.giftProgressBar.setProgress((int) millisUntilFinished);
         ChatLinkFragment.this.isGiftCountingDown = true;
      }

      @Override
      public void onFinish() {
         ChatLinkFragment.this.isGiftCountingDown = false;
         // Zero, not 1: the next counted send either adds its count to 0 or, on a first send,
         // takes its count, so a new combo of 5 shows 5 either way.
         ChatLinkFragment.this.giftCombo = 0;
         ChatLinkFragment.this.giftProgressBar.setProgress(0);
         ChatLinkFragment.this.timeCountLayout2.setVisibility(View.GONE);
         ChatLinkFragment.this.giftProgressBar.setMax(ChatLinkFragment.this.giftCountdownMs);
         ChatLinkFragment.this.timeCountLayout.setVisibility(View.GONE);
         ChatLinkFragment.this.sendGiftButton.setVisibility(View.VISIBLE);
      }
   }
}
