/*
 * Main tabbed home screen: it binds the bottom tab bar, loads the cached user into
 * App.currentUser, and, when a user exists, starts a batch of HTTP requests. Some callbacks write
 * App-wide static lists directly; others post their results to uiHandler with a numeric code (1,
 * 2, 3, 4, 261 or 287), and doHandler acts on them. Four fragments share contentFrame and are
 * switched by hiding all of them and showing one. A system-message listener decodes Base64 JSON
 * pushes to force a logout or show a kick dialog. The live button runs a chain: auth lookup, then
 * a dialog, then a room lookup, then opening the room. onCreate must run initViews, then initData,
 * then initFragments, because each step uses what the step before it set up.
 */
package com.calrovel.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.fragment.ChatPrivateFragment;
import com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog;
import com.calrovel.live.fragment.HomeFragment;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.fragment.MeFragment;
import com.calrovel.live.fragment.RankingListControlFragment;
import com.calrovel.live.fragment.SecretFragmentDialog;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.ActiveModel;
import com.calrovel.live.model.AttendanceHistroyModel;
import com.calrovel.live.model.CpncernModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.NobModel;
import com.calrovel.live.model.UpDataModel;
import com.calrovel.live.model.UserInfoModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SPreferencesTool;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.utils.roomSoundState;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.view.AuthDialog;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.DialogActive;
import com.calrovel.live.view.DialogUpdata;
import com.calrovel.live.view.LoadingDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click and message dispatch come through the base class: the tab views register this activity as
 * their listener, onClick calls super before its own switch, and doHandler calls super before
 * reading its own codes.
 */
public class TabMenuActivity extends BaseLacalBroadActivity implements TCChatRoomMgr.SystemMessageListener, SecretFragmentDialog.SecretDialogListener {

    /**
     * 控件
     **/
    ImageView homeIcon;
    TextView roomTabText;
    LinearLayout roomLayout;
    LinearLayout liveLayout;
    ImageView meIcon;
    TextView meTabText;
    RelativeLayout peopleLayout;
    FrameLayout contentFrame;
    ImageView liveIcon;
    ImageView rankIcon;
    TextView rankTabText;
    LinearLayout rankLayout;
    TextView activePot;
    ImageView activeIcon;
    TextView activeTabText;
    RelativeLayout activeLayout;
    TextView pot;
    /**
     * Fragments
     **/
    private Fragment homeFragment;
    private Fragment meFragment;
    private Fragment rankFragment;
    private Fragment chatFragment;
    /**
     * Assigned in initFragments. The attendance dialog in doHandler and showSecretDialog use it,
     * so they rely on onCreate having reached initFragments first.
     */
    private  FragmentManager fragmentManager =null;
    /**
     * data
     **/
    private ArrayList<CpncernModel> concernModels;
    private String authName = "";
    /**
     * All four are requested together under request code 1 when at least one of them is not yet
     * granted.
     */
    private static final String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    /**
     * 礼物业务
     ***/
    private List<GiftModel> giftModels;
    /**
     * Reassigned to a fresh GiftModel on every loop pass in loadGifts, so each copy added to
     * App.gifts is a distinct object.
     */
    private GiftModel tempGift;
    private List<String> attendanceCoins = new ArrayList<String>();
    /**
     * Day position in the seven-day sign-in cycle. Server values of 7 or more are reset to 0 in
     * doHandler case 2.
     */
    private int attendanceNum = 0;

    /***动画
     ***/
    private ScaleAnimation roomAnim, peopleAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and above, content is laid out under a status bar painted black. Older
        // versions hide the status bar with the fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_000000));
        } else {
            //隐藏状态栏，设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout must be inflated before initViews can find views. initViews must run before
        // initData, which attaches click listeners to those views.
        setContentView(R.layout.activity_tab_menu);
        initViews();
        initData();
        try {
            // Installs a 128 MiB cache (128 * 1024 * 1024 = 134,217,728 bytes) for platform HTTP
            // responses in the "http" folder under App.httpCacheDir. If installation fails, the
            // error is only printed and startup continues without the cache.
            HttpResponseCache.install(new File(App.httpCacheDir, "http"), 128 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Comes after initData and before loadAttendance, because the attendance result is shown
        // through fragmentManager, which this call assigns.
        initFragments();
        // The sign-in request reads the uid and token, so it is sent only when a cached user
        // exists.
        if (App.currentUser != null) loadAttendance();
        // Registers this activity for global system messages. onDestroy clears the registration
        // and releases the manager.
        TCChatRoomMgr.getInstance().setSystemMessageListener(this);
        // App.currentUser is used only when a user is cached, as in initData. Integer.valueOf
        // throws if the uid is not a decimal int.
        if (App.currentUser != null) {
            String uid = String.valueOf(App.currentUser.uid);
            CrashReport.setUserSceneTag(this, Integer.valueOf(uid));//bugly异常上报
        }

    }

    /**
     * 请求签到数据
     */
    private void loadAttendance() {
        // Sends the sign-log request through the shared getBannerList helper. The raw response
        // string is posted as message 2 and parsed in doHandler. Failures are passed only to the
        // callback's super.
        HttpAction.getInstance().getBannerList(AppConfig.newSignLogUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null && uiHandler != null) uiHandler.obtainMessage(2, response).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> map) {
                super.onFailure(map);
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Each cast must match the view type in activity_tab_menu. A mismatch throws
        // ClassCastException during onCreate.
        homeIcon = (ImageView) findViewById(R.id.home);
        meIcon = (ImageView) findViewById(R.id.me);
        liveIcon = (ImageView) findViewById(R.id.img_live);
        rankIcon = (ImageView) findViewById(R.id.rank);
        activeIcon = (ImageView) findViewById(R.id.active);
        roomTabText = (TextView) findViewById(R.id.iv_tab_room);
        rankTabText = (TextView) findViewById(R.id.iv_tab_rank);
        activeTabText = (TextView) findViewById(R.id.iv_tab_active);
        activePot = (TextView) findViewById(R.id.active_pot);
        pot = (TextView) findViewById(R.id.pot);
        meTabText = (TextView) findViewById(R.id.iv_tab_me);
        roomLayout = (LinearLayout) findViewById(R.id.layout_room);
        liveLayout = (LinearLayout) findViewById(R.id.layout_live);
        rankLayout = (LinearLayout) findViewById(R.id.layout_rank);
        peopleLayout = (RelativeLayout) findViewById(R.id.layout_people);
        activeLayout = (RelativeLayout) findViewById(R.id.layout_active);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
    }

    /**
     * 初始化基础数据
     */
    private void initData() {
        // Overwrites App.currentUser with the cached user, or with whatever loadUser returns when
        // nobody is logged in. Every later null check on App.currentUser in this class depends on
        // this line.
        App.currentUser = CacheDataManager.getInstance().loadUser();
        if (App.currentUser != null && App.currentUser.uid != null) {
            // Restores this user's "timerCount" long from preferences into App.lastTime. The
            // preferences key is the uid.
            App.lastTime = SharedPreferencesTool.getLong2(this, App.currentUser.uid, "timerCount");
        }
        giftModels = new ArrayList<>();
        concernModels = new ArrayList<>();
        // layout_live has no case in onClick here, so its clicks reach only super.onClick. The
        // live action is wired through liveIcon (img_live).
        roomLayout.setOnClickListener(this);
        peopleLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        liveIcon.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        activeLayout.setOnClickListener(this);
        // Initializes the roomSoundState singleton with this activity as context.
        roomSoundState.getInstance().init(this);
        // Runtime permissions exist only from API 23, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions();
        }
        // Every loader below reads the uid and token, so they run only with a cached user. They
        // are asynchronous and their results may arrive in any order.
        if (App.currentUser != null) {
            loadGifts();
            loadVipLevel();
            loadTagList();
            loadActive();
            loadUserInfo();
            loadFishGroupSwitch();
            checkUpdate();
            // Sets the push alias to the uid so that pushes can be addressed to this user.
            JPushInterface.setAlias(this, App.currentUser.uid, null);
        }
    }

    /**
     * 请求需要的权限
     */

    private void requestPermissions() {
        // isall turns false if any one of the four permissions is missing. The request then
        // includes all four, including those already granted.
        boolean isall = true;
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission)
                    != PermissionChecker.PERMISSION_GRANTED) isall = false;
        }
        if (!isall) ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * 检查版本信息
     */
    private void checkUpdate() {
        // AppConfig.retryLimit is sent as the second request parameter, in string form.
        HttpAction.getInstance().checkAppUpdate(AppConfig.versionUrl, String.valueOf(AppConfig.retryLimit), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DebugLogs.log("----------->" + response);
                final CommonParseModel<UpDataModel> model = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<UpDataModel>>() {
                }.getType());
                // Continues only when parsing succeeded, the response code is a success code, and
                // the server returned a version code.
                if (model != null && HttpFunction.isSuccessCode(model.code) && model.data.getCode() != null) {
                    // Stores the download URL in App.pendingText before the version comparison, so
                    // it is set even when no update is offered.
                    App.pendingText = model.data.getUrl();
                    // Compares integer version codes. For example, a server code of "42" against
                    // an installed 41 opens the dialog, while 41 or lower does nothing. A
                    // non-numeric code throws NumberFormatException from Integer.valueOf.
                    int oldversion = Integer.valueOf(Utility.getVersionCode(TabMenuActivity.this));
                    App.launchCount = Integer.valueOf(model.data.getCode());
                    if (App.launchCount > oldversion) {
                        // The dialog is posted with runOnUiThread, so it is built on the UI thread
                        // whichever thread runs this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new DialogUpdata(TabMenuActivity.this, App.upApkDir, model.data)
                                        .showUpdateDialog(model.data.getDestxt(), model.data.getUrl());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs whenever the manager attaches a fragment, including fragments restored after recreation
     * during super.onCreate. The first instance of each type is captured so initFragments reuses
     * it instead of adding a second copy to contentFrame. The null checks keep the first one seen.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (homeFragment == null && fragment instanceof HomeFragment) {
            this.homeFragment = fragment;
        } else if (meFragment == null && fragment instanceof MeFragment) {
            this.meFragment = fragment;
        } else if (rankFragment == null && fragment instanceof RankingListControlFragment) {
            this.rankFragment = fragment;
        }else if (chatFragment == null && fragment instanceof ChatPrivateFragment) {
            this.chatFragment = fragment;
        }
    }

    /**
     * 初始化所有页面
     */
    private void initFragments() {
        // Each fragment gets its own transaction. Home is shown and the others are added hidden,
        // so all four live in contentFrame from the start. The isAdded check keeps a restored
        // fragment from being added again, which would throw. commitAllowingStateLoss lets the
        // commits go through even after state has been saved, at the cost of not restoring them.
        fragmentManager =getSupportFragmentManager();
        if (homeFragment == null) homeFragment = new HomeFragment();
        if (meFragment == null) meFragment = new MeFragment();
        if (rankFragment == null) rankFragment = new RankingListControlFragment();
        if (chatFragment == null) chatFragment = new ChatPrivateFragment();

        FragmentTransaction homeFt = fragmentManager.beginTransaction();
        if (!homeFragment.isAdded()) {
            // The tags given here ("ListFragment", "peopleFragment", "rankFragment",
            // "chatPrivateFragment") are the only names these fragments carry in the manager.
            homeFt.add(R.id.contentFrame, homeFragment, "ListFragment")
                    .show(homeFragment);
        } else {
            homeFt.show(homeFragment);
        }
        homeFt.commitAllowingStateLoss();

        FragmentTransaction meFt = fragmentManager.beginTransaction();
        if (!meFragment.isAdded()) {
            meFt.add(R.id.contentFrame, meFragment, "peopleFragment")
                    .hide(meFragment);
        } else {
            meFt.hide(meFragment);
        }
        meFt.commitAllowingStateLoss();

        FragmentTransaction rankFt = fragmentManager.beginTransaction();
        if (!rankFragment.isAdded()) {
            rankFt.add(R.id.contentFrame, rankFragment, "rankFragment")
                    .hide(rankFragment);
        } else {
            rankFt.hide(rankFragment);
        }
        rankFt.commitAllowingStateLoss();

        FragmentTransaction chatFt = fragmentManager.beginTransaction();
        if (!chatFragment.isAdded()) {
            chatFt.add(R.id.contentFrame, chatFragment, "chatPrivateFragment")
                    .hide(chatFragment);
        } else {
            chatFt.hide(chatFragment);
        }
        chatFt.commitAllowingStateLoss();
    }

    /**
     * 重置菜单切换颜色
     */
    private void resetTabs() {
        // Clears App.isDebug on every tab-switching click. The people tab sets it back to true
        // right after this call, so the flag is true only while the people tab was the most recent
        // tab clicked.
        App.isDebug = false;
        homeIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_home));
        meIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_me));
        rankIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_rank));
        activeIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_message));
        roomTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.font_grey));
        meTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.font_grey));
        activeTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.font_grey));
        rankTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.font_grey));
    }

    /**
     * 切换
     */
    private void selectTab(int id) {
        // Hiding all fragments and showing one in a single transaction means a commit never leaves
        // two fragments visible. An id without a case hides all four and shows none.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        switch (id) {
            case R.id.layout_room:
                // The create-and-add branch is used only when the field is still null. It adds the
                // fragment without a tag.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.contentFrame, homeFragment);
                } else {
                    // onResume is called directly because hide and show do not run the fragment
                    // lifecycle, so this is how a re-shown tab gets to refresh itself.
                    homeFragment.onResume();
                    fragmentTransaction.show(homeFragment);
                }
                break;
            case R.id.layout_rank:
                if (rankFragment == null) {
                    rankFragment = new RankingListControlFragment();
                    fragmentTransaction.add(R.id.contentFrame, rankFragment);
                } else {
                    rankFragment.onResume();
                    fragmentTransaction.show(rankFragment);
                }
                break;
            case R.id.layout_active:
                if (chatFragment == null) {
                    chatFragment = new ChatPrivateFragment();
                    fragmentTransaction.add(R.id.contentFrame, chatFragment);
                } else {
                    chatFragment.onResume();
                    fragmentTransaction.show(chatFragment);
                }
                break;
            case R.id.layout_people:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    fragmentTransaction.add(R.id.contentFrame, meFragment);
                } else {
                    meFragment.onResume();
                    fragmentTransaction.show(meFragment);
                }
                break;
            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 重置
     **/
    private void hideAllFragments(FragmentTransaction transaction) {
        // Null checks let this run before any fragment field is set. Hiding a fragment that is
        // already hidden has no effect.
        if (homeFragment != null) transaction.hide(homeFragment);
        if (meFragment != null) transaction.hide(meFragment);
        if (rankFragment != null) transaction.hide(rankFragment);
        if (chatFragment!=null) transaction.hide(chatFragment);
    }

    /**
     * 获取用户信息并更新缓存
     */
    private void loadUserInfo() {
        if (App.currentUser != null) {
            // On success, the parsed UserInfoModel is posted as message 261, where its fields are
            // written to the cache and App.currentUser is reloaded.
            HttpAction.getInstance().getUserDetail(AppConfig.userInfoUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    DebugLogs.log("response:" + response);
                    CommonParseModel<UserInfoModel> model = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<UserInfoModel>>() {
                    }.getType());
                    if (model != null && HttpFunction.isSuccessCode(model.code)) {
                        if (uiHandler != null)
                            uiHandler.obtainMessage(261, model.data).sendToTarget();
                    }

                }
            });
        }
    }

    /**
     * 获取礼物数据
     */
    private void loadGifts() {
        if (App.currentUser != null) {
            // Here the token is passed before the uid, the reverse order of the other requests in
            // this class.
            HttpAction.getInstance().getAccountInfo(AppConfig.grabListUrl, App.currentUser.token, App.currentUser.uid, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    CommonListResult<GiftModel> commonListResult = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonListResult<GiftModel>>() {
                    }.getType());
                    if (commonListResult != null && HttpFunction.isSuccessCode(commonListResult.code)) {
                        // All three App lists are cleared before refilling, so each load replaces
                        // the previous server data instead of appending to it.
                        App.gifts.clear();
                        App.historyList.clear();
                        App.tagList.clear();
                        App.gifts.addAll(commonListResult.data);
                        // Puts "1" at index 0 ahead of the server values. For example, a server
                        // list [a, b] becomes ["1", a, b].
                        App.historyList.add(0, "1");
                        App.historyList.addAll(commonListResult.multiLick);
                        App.tagList.addAll(commonListResult.luckyGrabsPrivileges);
                        giftModels.addAll(commonListResult.coinGrabs);
                        // Each coinGrabs entry is copied into a new GiftModel with charge_assign
                        // "0" and appended after the regular gifts in App.gifts. The originals in
                        // giftModels stay unchanged, and fields that are not copied keep GiftModel
                        // defaults.
                        for (GiftModel tempModel : giftModels) {
                            tempGift = new GiftModel();
                            tempGift.setCharge_assign("0");
                            tempGift.setCid(tempModel.getCid());
                            tempGift.setImg(tempModel.getImg());
                            tempGift.setPrice(tempModel.getPrice());
                            tempGift.setName(tempModel.getName());
                            tempGift.setId(tempModel.getId());
                            tempGift.setIs_luck(tempModel.getIs_luck());
                            tempGift.setMulti_click(tempModel.getMulti_click());
                            tempGift.setComment(tempModel.getComment());
                            tempGift.setSvga(tempModel.getSvga());
                            App.gifts.add(tempGift);

                        }
                    }
                }
            });
        }
    }

    /**
     * 请求VIP等级
     */
    private void loadVipLevel() {
        if (App.currentUser != null) {
            // The result is applied only when data and its viplevel object are both present. The
            // level string then goes to doHandler case 4.
            HttpAction.getInstance().getBannerList(AppConfig.vipLevelUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    CommonParseModel<NobModel> model = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<NobModel>>() {
                    }.getType());
                    if (model != null && HttpFunction.isSuccessCode(model.code) && model.data != null
                            && model.data.getViplevel() != null) {
                        // The level string is persisted under message code 4.
                        String vip_level = model.data.getViplevel().getVip_level();
                        if (uiHandler != null) uiHandler.obtainMessage(4, vip_level).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 获取标签
     */
    private void loadTagList() {
        // Reads App.currentUser without a null check. Its only caller, initData, guards it. A
        // successful response replaces App.noticeTexts with the server's string list.
        HttpAction.getInstance().getDailyTask(AppConfig.announceUrl, App.currentUser.token, App.currentUser.uid, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonListResult<String> model = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonListResult<String>>() {
                }.getType());
                if (model != null && HttpFunction.isSuccessCode(model.code)) {
                    App.noticeTexts.clear();
                    App.noticeTexts.addAll(model.data);
                }
            }
        });
    }

    /**
     * 获取fishgroup开关
     */
    private void loadFishGroupSwitch() {
        // Queries the switch named "fishgroup", with the two empty strings as the remaining
        // parameters.
        HttpAction.getInstance().getPositionInfo(AppConfig.switchsUrl, "fishgroup", "", "", new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DebugLogs.log("------>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "data" field holds JSON of its own and is parsed a second time. A
                    // missing field yields "", which throws JSONException, so App.isInitialized
                    // keeps its previous value on any parse failure.
                    String dataString = jsonObject.optString("data");
                    JSONObject temp = new JSONObject(dataString);
                    // Defaults to false when "switch" is absent or not a boolean.
                    App.isInitialized = temp.optBoolean("switch", false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取活动信息
     */
    private void loadActive() {
        // Posts message 1 only when the active model carries a URL. doHandler then limits the
        // dialog to once per day.
        HttpAction.getInstance().getUserNotice(AppConfig.onceMsgUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<ActiveModel> mode = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<ActiveModel>>() {
                }.getType());
                if (mode != null && HttpFunction.isSuccessCode(mode.code) && mode.data.getUrl() != null) {
                    uiHandler.obtainMessage(1, mode.data).sendToTarget();
                }
            }
        });
    }


    /**
     * 已认证用户请求直播间信息
     */
    public void loadAuthStatus() {
        // Sends nothing unless the cached user is marked auth. The current uid is passed for both
        // uid parameters, and the raw response goes to doHandler case 287.
        if (App.currentUser != null && App.currentUser.auth) {
            HttpAction.getInstance().getAnchorInfo(AppConfig.avRoomUrl, App.currentUser.uid, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (response != null && uiHandler != null)
                        uiHandler.obtainMessage(287, response).sendToTarget();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running tab animation and drops the reference, so the animations do not
        // outlive this activity.
        if (roomAnim != null) {
            roomAnim.cancel();
            roomAnim=null;
        }
        if (peopleAnim != null) {
            peopleAnim.cancel();
            peopleAnim=null;
        }
        // Clears the listener before releasing the manager, so no system message reaches this
        // activity after it is destroyed.
        TCChatRoomMgr.getInstance().setSystemMessageListener(null);
        TCChatRoomMgr.getInstance().release();

    }

    /**
     * Dispatches on the codes posted by the network callbacks: 1 activity popup, 2 sign-in, 3 auth
     * result, 4 VIP level, 261 user info, 287 live room.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 1:
                ActiveModel activeModel = (ActiveModel) msg.obj;
                String showTime = SPreferencesTool.getInstance().get(this, "showDialog");
                // Once a day: with a stored "showDialog" time, the activity dialog opens only when
                // that time is not today. With no stored value it always opens.
                if (showTime != null) {
                    boolean isToday = TCUtils.isToday(showTime);
                    if (!isToday) {
                        new DialogActive(TabMenuActivity.this, activeModel);
                    }
                } else {
                    new DialogActive(TabMenuActivity.this, activeModel);
                }
                break;
            case 2: {
                // First parses the response without a type parameter just to check the code, then
                // parses it again with the attendance type to read the fields.
                CommonParseModel loanModel2 = JsonUtil.getInstance().fromJson(msg.obj.toString(), CommonParseModel.class);
                if (loanModel2 != null && HttpFunction.isSuccessCode(loanModel2.code)) {
                    CommonParseModel<AttendanceHistroyModel> model = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<AttendanceHistroyModel>>() {
                    }.getType());
                    String lastDate = model.data.getDate();
                    attendanceCoins.addAll(model.data.getCoin_list());
                    attendanceNum = model.data.getNum();
                    // Wraps the cycle. For example, a server count of 7 becomes 0 and a new week
                    // starts, while 3 stays 3.
                    if (attendanceNum >= 7) attendanceNum = 0;
                    // Today's date is formatted as yyyy-MM-dd in the device's time zone and
                    // compared as an exact string, so the server date must use the same format to
                    // match.
                    String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
                    if (!lastDate.equals(todayDate)) {/*如果两个日期相同则无需弹窗*/
                        DailyAttendanceNewFragmentDialog dialog = new DailyAttendanceNewFragmentDialog();
                        dialog.setSignData(attendanceNum, attendanceCoins);
                        // The sign-in dialog cannot be dismissed by back or by tapping outside it.
                        dialog.setCancelable(false);
                        dialog.show(fragmentManager, "dialog");
                    }
                }
                break;
            }
            case 3:
                // The value comes from loadAuthName. Only the exact string "已认证" (verified) opens
                // the secret dialog and marks the user as authenticated, both in memory and in the
                // cache. Null or any other text opens the identity-auth prompt.
                authName = (String) msg.obj;
                if (null != authName && authName.equals("已认证")) {
                    showSecretDialog();
                    App.currentUser.auth = true;
                    CacheDataManager.getInstance().update("auth", true, App.currentUser.uid);
                } else {
                    showAuthDialog();
                }
                break;
            case 4:
                // Assumes App.currentUser is non-null. loadVipLevel, the only source of code 4,
                // sends only when a user exists.
                App.currentUser.vip_level = (String) msg.obj;
                CacheDataManager.getInstance().update("vip_level", App.currentUser.vip_level, String.valueOf(App.currentUser.uid));
                break;
            case 261:
                UserInfoModel model = (UserInfoModel) msg.obj;
                // Seven fields are written under the uid returned by the server. The reload that
                // follows makes App.currentUser match the updated cache.
                CacheDataManager.getInstance().update("coin", model.getCoin(), String.valueOf(model.getUid()));
                CacheDataManager.getInstance().update("shell", model.getShell(), String.valueOf(model.getUid()));
                CacheDataManager.getInstance().update("sign", model.getSign(), String.valueOf(model.getUid()));
                CacheDataManager.getInstance().update("nickname", model.getNickname(), String.valueOf(model.getUid()));
                CacheDataManager.getInstance().update("avatar", model.getAvatar(), String.valueOf(model.getUid()));
                CacheDataManager.getInstance().update("level", model.getLevel(), String.valueOf(model.getUid()));
                CacheDataManager.getInstance().update("cellphone", model.getCellphone(), String.valueOf(model.getUid()));
                App.currentUser = CacheDataManager.getInstance().loadUser();
                break;
            case 287:
                try {
                    // The response's "data" field is parsed again to get avRoomId. The room is
                    // opened first, then the loading dialog started in onSecretConfirmed is
                    // dismissed.
                    JSONObject json = new JSONObject(msg.obj.toString());
                    String dataString = json.optString("data");
                    JSONObject temp = new JSONObject(dataString);
                    NewRoomActivity.openLiveRoom(this, temp.optString("avRoomId"));
                    LoadingDialog.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each tab case runs in the same order: reset all icons and colors, switch the fragment,
        // then highlight the chosen tab.
        switch (v.getId()) {
            case R.id.layout_room:
                resetTabs();
                selectTab(R.id.layout_room);
                homeIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_home_pre));
                if (roomAnim == null)
                    roomAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                roomAnim.setDuration(200);
                v.startAnimation(roomAnim);
                roomTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.color_ea3c7b));
                break;
            case R.id.layout_rank:
                resetTabs();
                selectTab(R.id.layout_rank);
                rankIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_rank_pre));
                rankTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.color_ea3c7b));
                break;
            case R.id.img_live:
                // Starts the live chain: loadAuthName posts code 3, a verified user gets the
                // secret dialog, its confirm calls onSecretConfirmed and loadAuthStatus, and code
                // 287 opens the room.
                loadAuthName();
                break;
            case R.id.layout_active:
                resetTabs();
                selectTab(R.id.layout_active);
                activeIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_message_pre));
                activeTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.color_ea3c7b));
                break;
            case R.id.layout_people:
                resetTabs();
                // Set after resetTabs, because resetTabs clears this flag.
                App.isDebug = true;
                selectTab(R.id.layout_people);
                meIcon.setImageDrawable(ContextCompat.getDrawable(TabMenuActivity.this, R.drawable.tab_me_pre));
                if (peopleAnim == null)
                    peopleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                peopleAnim.setDuration(200);
                v.startAnimation(peopleAnim);
                meTabText.setTextColor(ContextCompat.getColor(TabMenuActivity.this, R.color.color_ea3c7b));
                break;
        }
    }

    /**
     * 获取认证信息
     */
    private void loadAuthName() {
        // Reuses getBannerList with the auth-info URL. The uid and token come from App.currentUser
        // without a null check here.
        HttpAction.getInstance().getBannerList(AppConfig.getAuthInfoUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        final String code = json.optString("code");
                        String message = json.optString("message");
                        JSONObject data = json.optJSONObject("data");
                        // A missing "data" object makes optJSONObject return null, and authName is
                        // then null. Only code "200" posts the result.
                        String authName = data != null ? data.optString("authName") : null;
                        // Any code other than "200" is dropped with no feedback.
                        if (code.equals("200")) if (uiHandler != null)
                            uiHandler.obtainMessage(3, authName).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 密友圈弹窗
     **/
    private void showSecretDialog() {
        // The dialog is shown with the platform getFragmentManager(), while the support
        // fragmentManager is handed to it through setFragmentManager. Its confirm callback reaches
        // onSecretConfirmed on this activity.
        SecretFragmentDialog sectetDialogCotroll = new SecretFragmentDialog();
        sectetDialogCotroll.setDialogListener(this);
        sectetDialogCotroll.setFragmentManager(fragmentManager);
        sectetDialogCotroll.show(getFragmentManager(), "dialog");
    }

    /**
     * 是否去认证
     **/
    private void showAuthDialog() {
        AuthDialog authDialog = new AuthDialog();
        // The prompt reads "开播前需要实名认证" (real-name verification is needed before going live). The
        // confirm button ("去认证") starts IdentityAuthFragment through an Intent. The later button
        // ("稍后") does nothing.
        authDialog.show(TabMenuActivity.this, "", "开播前需要实名认证", false, R.color.color_ff7800, "去认证", "稍后", new AuthDialog.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(TabMenuActivity.this, IdentityAuthFragment.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 异地登录被踢
     */
    @Override
    public void showKickDialog(String showMsg) {
        super.showKickDialog(showMsg);
        CommDialog dialog = new CommDialog();
        // With no message, the default dialog is shown. Its cancel logs back in with the cached
        // uid and sig when a user is still cached, and otherwise takes the same logout path as
        // confirm.
        if (showMsg == null) {
            dialog.showDefault((Context) TabMenuActivity.this, (String) null, R.color.color_ff9600, new
                    CommDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // Logout path: clear the in-memory user, log out of the chat login
                            // manager, delete the cached data, open StartActivity, then finish
                            // every tracked activity.
                            App.currentUser = null;
                            TCLoginMgr.getInstance().logout();
                            CacheDataManager.getInstance().deleteAll();
                            Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                            startActivity(intent);
                            finishAll();

                        }

                        @Override
                        public void onCancel() {
                            if (App.currentUser != null)
                                TCLoginMgr.getInstance().login(App.currentUser.uid, App.currentUser.sig);
                            else {
                                TCLoginMgr.getInstance().logout();
                                CacheDataManager.getInstance().deleteAll();
                                Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                                startActivity(intent);
                                finishAll();
                            }
                        }
                    });
        } else {
            // With a message, both buttons ("确认" and "取消") take the full logout path, so the user
            // cannot stay logged in from this dialog.
            dialog.show((Context) TabMenuActivity.this, (String) null, showMsg, true,
                    R.color.color_ff9600, "确认", "取消",
                    new CommDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            App.currentUser = null;
                            TCLoginMgr.getInstance().logout();
                            CacheDataManager.getInstance().deleteAll();
                            Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                            startActivity(intent);
                            finishAll();
                        }

                        @Override
                        public void onCancel() {
                            App.currentUser = null;
                            TCLoginMgr.getInstance().logout();
                            CacheDataManager.getInstance().deleteAll();
                            Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                            startActivity(intent);
                            finishAll();
                        }
                    });
        }
    }

    public void finishAll() {
        // Finishes every activity registered in App.activities, this one included, so
        // StartActivity is left as the only screen.
        for (Activity activity : App.activities) {
            activity.finish();
        }
        if (App.activities.size() == 0) App.activities.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this activity. It launches the home screen as a new task, leaving
        // the app running in the background, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 系统全局消息
     */
    @Override
    public void onSystemMessage(String msg) {
        try {
            DebugLogs.log("onMessagelistener--->" + msg);
            // Only messages with no '|' that pass the Base64 check are handled. They decode to
            // UTF-8 JSON with "type" and "msgBody", and msgBody is itself JSON parsed again.
            // Anything else is only logged.
            if (!msg.contains("|")) if (Base64Utils.isBase64(msg)) {
                byte[] bytes = Base64Utils.decode(msg);
                String result = new String(bytes, "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.optString("type");
                    String data = jsonObject.optString("msgBody");
                    switch (type) {
                        case "normal_forceOffline":
                            JSONObject jsonObject1 = new JSONObject(data);
                            String uid = jsonObject1.optString("uid");
                            // Acts only when the uid in msgBody equals the current user's uid. A
                            // ban notice ("您的账号已被封停!", the account has been suspended) is shown,
                            // then logout, cache deletion and a return to StartActivity follow.
                            if (uid.equals(App.currentUser.uid)) {
                                ToastUtils.show(getApplicationContext(), "您的账号已被封停!");
                                TCLoginMgr.getInstance().logout();
                                CacheDataManager.getInstance().deleteAll();
                                Intent intent = new Intent(this, StartActivity.class);
                                startActivity(intent);
                                finishAll();
                            }
                            break;
                        case "normal_waplogin":
                            JSONObject jsonObject2 = new JSONObject(data);
                            final String uid2 = jsonObject2.optString("uid");
                            // optString returns "" rather than null for a missing key, so this
                            // path always uses the showKickDialog branch that takes a message.
                            final String showMsg = jsonObject2.optString("showMsg");
                            if (uid2.equals(App.currentUser.uid)) showKickDialog(showMsg);
                            break;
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

    /**
     * 认证弹窗请求直播间接口
     */
    @Override
    public void onSecretConfirmed() {
        // The loading dialog is shown before the request. doHandler case 287 dismisses it after
        // opening the room.
        LoadingDialog.showLoading(this);
        loadAuthStatus();
    }
}
