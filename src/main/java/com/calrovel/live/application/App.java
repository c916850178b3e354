/*
 * Holds the process-wide state the screens share, as static fields of the Application subclass.
 * onCreate runs when the process starts and fills in the device facts, the folder paths and a
 * persistent device id; the other statics start at their defaults and are filled by other code.
 * exitApp finishes every tracked activity and ends the process, which also wipes all of this
 * static state.
 */
package com.calrovel.live.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.PackbackPropModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The application: a Context singleton holding the state the screens share (the logged-in user,
 * caches of server lists, device facts and folders).
 */
public class App extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static App instance;

    /** 登录用户 */
    public static UserInfoDBModel currentUser;
    /** 设备标识 */
    public static String deviceInfo;
    /** AppConfig 是否使用测试服务器 */
    public static boolean isLoaded = false;
    public static boolean isDebug;

    public static String httpCacheDir;
    public static String upApkDir;
    public static DisplayMetrics displayMetrics;
    /**
     * In pixels, or 0 when the system resource is not found.
     */
    public static int statusBarHeight;
    public static int screenWidth;
    /**
     * The screens exitApp finishes; it holds only what other code adds.
     */
    public static List<Activity> activities = new ArrayList<>();

    //礼物、道具、公告等缓存
    public static List<GiftModel> gifts = new ArrayList<>();
    public static List<String> historyList = new ArrayList<>();
    public static List<String> tagList = new ArrayList<>();
    /**
     * Unlike the other lists, it starts as null rather than empty.
     */
    public static List<String> nobleGiftLimits;
    public static List<String> noticeTexts = new ArrayList<>();
    public static List<String> systemNotices = new ArrayList<>();
    /** 直播分享文案，%s 为主播昵称 */
    public static List<String> inviteMessages = new ArrayList<>(Arrays.asList("%s正在直播，快来一起看吧！", "我在看%s的直播，你也来吧！"));
    /** 举报理由 */
    public static List<String> reportItems = new ArrayList<>(Arrays.asList("色情低俗", "政治敏感", "广告骚扰", "人身攻击", "其他"));
    /** 他人主页"更多"菜单 */
    public static List<String> moreMenuItems = new ArrayList<>(Arrays.asList("举报", "加入黑名单"));
    public static List<PackbackPropModel> backpackProps = new ArrayList<>();
    public static List<GiftAnimationModel> giftAnimations = new ArrayList<>();
    public static List<LiveModel> liveCache = new ArrayList<>();
    public static List<LiveModel> roomCacheList = new ArrayList<>();
    public static Map<String, Object> userDataCache = new HashMap<>();

    //道具数量与价格
    public static int smallHornNum;
    public static int bigHornNum;
    public static int transferNum;
    public static int versionCodeA;
    public static int versionCodeB;
    public static int versionCodeC;
    public static String channelCode;
    public static String broadcastProp;
    public static String userId;

    //其他状态
    public static long lastTime;
    public static String timerCount;
    public static int launchCount;
    public static String pendingText;
    public static String deviceName;
    public static String lastError;
    public static int retryCount;
    public static int sessionCount;
    public static int startTime;
    public static boolean isReady;
    public static boolean isRunning;
    public static boolean isEnabled;
    public static boolean isInitialized;
    public static boolean isLowMemory;
    public static boolean hasDailyReward;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the rest of onCreate can already use getInstance.
        instance = this;
        displayMetrics = getResources().getDisplayMetrics();
        // Looks up the platform's status bar dimension by name; an id of 0 means there is no such
        // resource.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        httpCacheDir = getCacheDir().getAbsolutePath();
        File apkDir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the app's
        // internal files folder is used then.
        upApkDir = (apkDir != null ? apkDir : getFilesDir()).getAbsolutePath();
        SharedPreferences sp = getSharedPreferences("device", Context.MODE_PRIVATE);
        deviceInfo = sp.getString("deviceId", null);
        if (deviceInfo == null) {
            // A random UUID without dashes, 32 hex characters, saved under deviceId in the private
            // prefs file, so later launches reuse it until the app's data is cleared.
            deviceInfo = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", deviceInfo).apply();
        }
    }

    /**
     * 关闭所有界面并结束进程
     */
    public void exitApp() {
        // Iterates over a copy, so an activity that changes the list while finishing cannot break
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        // Kills the current process at once, so every static here is lost and the next launch
        // starts again at onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
