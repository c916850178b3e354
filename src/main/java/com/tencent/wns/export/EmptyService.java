/*
 * Runs a daemon-style service that forwards a start scene to WnsMain and, for push starts (scene
 * 2), runs an acknowledgment exchange with the package named by CONST_QQ_PKG. startMe reads the
 * scene, queues MSG_LOGIN_BROADCAST on a static main-thread handler, starts WnsMain once per
 * instance and samples a start report. The handler checks the logged-in servant and then either
 * acks at once or posts a MSG_WAIT_TIMEOUT. A local push broadcast caught by pushReceiver cancels
 * that timeout and acks early. The handler, pushReceiver and lastQQPushUin are static, so every
 * instance of the service shares them. onCreate must register pushReceiver before a push can end a
 * wait early.
 */
package com.tencent.wns.export;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.qq.jce.wup.OldUniAttribute;
import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WnsBinder;
import com.wns.daemon.service.ForegroundDaemonService;
import com.wns.daemon.util.DaemonLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 守护Service
 *
 */
public class EmptyService extends ForegroundDaemonService
{

    /**
     * Intent extra keys. PARAM_SCENE is written by AutoStartReceiver and read in startMe, along
     * with PARAM_UIN and PARAM_PUSH_DATA. The local push broadcast carries PARAM_UIN and
     * PARAM_PUSH_COUNT, and the ack broadcast carries PARAM_UIN and PARAM_RETCODE.
     */
    public static final String PARAM_SCENE = "param_scene";
    public static final String PARAM_UIN = "param_uin";
    public static final String PARAM_PUSH_COUNT = "param_push_count";
    public static final String PARAM_PUSH_DATA = "param_push_data";
    public static final String PARAM_RETCODE = "param_ret";

    private static final String TAG = "EmptyService";
    /**
     * Per-instance flag set after WnsMain is started; a new instance created after destruction
     * starts it again.
     */
    private boolean started = false;


    private static final String CONST_QQ_PKG = "com.tencent.mobileqq";
    private static final String CONST_QQ_RECEIVER_ACTION = "com.tencent.mobileqq.qzone.ACTION_CALL_QZONE_WNS";

    /**
     * Uin of the latest push start with a uin of at least 10000; MSG_RECV_PUSH_BROADCAST compares
     * the pushed uin against it to choose RET_SUCC or RET_DIFF_UIN.
     */
    private static long lastQQPushUin = 0;

    private static final int RET_SHIFT = 2000;
    /**
     * Result codes sent as PARAM_RETCODE and reported under wns.push.broad; RET_SUCC is 0 and the
     * failures lie in 3001..3009.
     */
    private static final int RET_DIFF_UIN = 3001;
    private static final int RET_GUEST = 3003;
    private static final int RET_PUSH_CLOSE = 3004;
    private static final int RET_NO_PUSH = 3005;
    private static final int RET_PUSH_ACT_DATA_INVALID = 3006;
    private static final int RET_PUSH_ACT_NOTIFY_FAIL = 3007;
    private static final int RET_NOT_LOGIN = 3008;
    private static final int RET_NOT_SUPPORT = 3009;
    private static final int RET_FAIL = 3002;
    private static final int RET_SUCC = 0;

    private static final String PARAM_FROM = "param_from";
    /**
     * Added to an ack code when the push start carried push data, and to a start source when
     * WnsMain was already started; for example, RET_NO_PUSH 3005 becomes 13005.
     */
    private static final int RET_REPORT_SHIFT = 10000;

    /**
     * Push act types accepted by parsePushActData; objects with any other pushtype are logged and
     * dropped.
     */
    private static final List<Integer> PUSH_ACT_TYPE = Arrays.asList(1, 2,
            4);

    // 等待push的单次时间间隔
    private static final long QQ_PUSH_BROADCAST_DELAY = ConfigManager.getInstance().getWnsSettingCfg("PushActiveCheckDelay",1500L);

    // 等待push的次数
    private static final int QQ_PUSH_BROADCAST_TRY_TIME = (int)ConfigManager.getInstance().getWnsSettingCfg("PushActiveCheckTimes",6L);

    /**
     * MSG_WAIT_TIMEOUT is 2, the literal the handler uses with hasMessages and removeMessages.
     */
    private static final int MSG_LOGIN_BROADCAST = 0;
    private static final int MSG_RECV_PUSH_BROADCAST = 1;
    private static final int MSG_WAIT_TIMEOUT = 2;

    /**
     * All cases run on the main looper, one after another, so they never interleave. At most one
     * MSG_WAIT_TIMEOUT is pending, and while one is pending a push act is still waiting for its
     * push.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // When complete is false, the ack is deferred to MSG_WAIT_TIMEOUT or
            // MSG_RECV_PUSH_BROADCAST instead of being sent here.
            boolean complete = true;
            int ret;
            boolean shiftRet = false;
            switch (msg.what)
            {
                case MSG_LOGIN_BROADCAST:
                {
                    Pair<Long, String> data = (Pair<Long, String>) msg.obj;
                    long uin = data.first;
                    // Non-empty push data makes every ack for this request add RET_REPORT_SHIFT,
                    // including a later timeout ack, through arg1.
                    shiftRet = !TextUtils.isEmpty(data.second);

                    AbstractBizServant servant = WnsBinder.Instance
                            .getLoginUser();
                    if (servant != null)
                    {
                        // The checks run in a fixed order: uin match, then guest, then push
                        // enabled. The first failure picks the code, and the ack is sent at once.
                        if (servant.getAccountUin() != uin)
                        {
                            ret = RET_DIFF_UIN; // uin不对,返回
                        }
                        else
                        {
                            if (servant.isGuest())
                            {
                                ret = RET_GUEST; // 游客态返回
                            }
                            else
                            {
                                if (!servant.isPushEnabled())
                                {
                                    ret = RET_PUSH_CLOSE; // push被关闭
                                }
                                else
                                {
                                    // 首次处理时通知网络检测
                                    if (msg.arg2 > 0)
                                    {
                                        // arg2 is 1 only on the message posted by startMe, so the
                                        // detection broadcast goes out once per push start.
                                        WnsLog.i(TAG, "notify detect net");
                                        msg.arg2 = 0;
                                        LocalBroadcastManager.getInstance(Global.getContext())
                                                .sendBroadcast(
                                                        new Intent(
                                                                Const.Push.BROADCASTER_WNS_RECV_PUSH_ACT));
                                    }

                                    // Acts are shown directly only when data is present and
                                    // PushActiveShow is 1. An empty string passes this null check
                                    // and ends as RET_PUSH_ACT_DATA_INVALID, because parsing
                                    // yields an empty list.
                                    if (data.second != null
                                            && ConfigManager
                                            .getInstance()
                                            .getWnsSettingCfg(
                                                    "PushActiveShow",
                                                    0L) == 1)
                                    {
                                        List<Pair<byte[], Long>> pushActs = parsePushActData(data.second);

                                        if (pushActs == null
                                                || pushActs.isEmpty())
                                        {
                                            WnsLog.i(TAG,
                                                    "ivalid push json string＝"
                                                            + data.second);
                                            msg.obj = new Pair<Long, String>(
                                                    data.first,
                                                    null);
                                            ret = RET_PUSH_ACT_DATA_INVALID;
                                        }
                                        else
                                        {

                                            WnsLog.i(TAG, "showing "
                                                    + pushActs.size()
                                                    + " act pushes");
                                            // Reports one wns.push.act.data.count event per parsed
                                            // act before handing the acts to the servant; its
                                            // boolean result chooses RET_SUCC or
                                            // RET_PUSH_ACT_NOTIFY_FAIL.
                                            reportPushActCount("wns.push.act.data.count", uin,
                                                    pushActs.size());
                                            boolean bret = servant
                                                    .onPushArrivedData(
                                                            pushActs,
                                                            (byte) 2);

                                            ret = bret ? RET_SUCC
                                                    : RET_PUSH_ACT_NOTIFY_FAIL;
                                        }
                                    }
                                    else
                                    {
                                        // With detection on, no ack is sent now; the request waits
                                        // for a local push broadcast or the timeout.
                                        if (pushActUseNetDetect())
                                        {
                                            WnsLog.i(
                                                    TAG,
                                                    "Settings.PUSH_ACT_SHOW closed,or null push json="
                                                            + data.second
                                                            + ",use net detect open , waiting for push");
                                            complete = false;
                                            ret = RET_NO_PUSH; // 等待push到达
                                        }
                                        else
                                        {
                                            WnsLog.i(
                                                    TAG,
                                                    "reject this push act, json = "
                                                            + data.second);
                                            ret = RET_NOT_SUPPORT; // 返回不支持的错误码，退出
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        WnsLog.i(TAG, "not login");
                        ret = RET_NOT_LOGIN; // 未登陆,直接返回
                    }

                    // The wait totals PushActiveCheckDelay times PushActiveCheckTimes
                    // milliseconds, so the defaults 1500 × 6 give 9000 ms.
                    if (!complete) // 延时等待push，超时后再通知qq
                    {
                        WnsLog.i(TAG, "delay " + QQ_PUSH_BROADCAST_DELAY
                                * QQ_PUSH_BROADCAST_TRY_TIME
                                + "s to wait push,uin=" + uin);
                        // A newer push start replaces any pending wait, so the earlier request
                        // never gets its own timeout ack.
                        if (handler.hasMessages(2))
                        {
                            WnsLog.i(TAG, "remove a pending timeout msg");
                            handler.removeMessages(2);
                        }
                        android.os.Message resend = handler
                                .obtainMessage(MSG_WAIT_TIMEOUT, uin);
                        // arg1 carries shiftRet to MSG_WAIT_TIMEOUT, which rebuilds the flag as
                        // arg1 == 1.
                        resend.arg1 = shiftRet ? 1 : 0;
                        handler.sendMessageDelayed(resend,
                                QQ_PUSH_BROADCAST_DELAY
                                        * QQ_PUSH_BROADCAST_TRY_TIME);
                    }
                    else
                    {
                        // 发送广播通知qq处理结果
                        sendPushAck2QQ(uin, ret, shiftRet);
                    }
                }
                break;

                case MSG_RECV_PUSH_BROADCAST:
                {
                    // Acts only while a wait is pending. Removing the timeout first stops it from
                    // also sending an ack; a push with nothing pending is only logged.
                    if (handler.hasMessages(2))
                    {
                        handler.removeMessages(2);
                        long uin = Long.valueOf(msg.obj.toString());
                        // Uses the two-argument overload, so RET_REPORT_SHIFT is not added here
                        // even when push data was present.
                        sendPushAck2QQ(uin, uin == lastQQPushUin ? RET_SUCC
                                : RET_DIFF_UIN);
                        // arg1 is the pushCount from pushReceiver; one wns.push.act.count event is
                        // reported per push.
                        reportPushActCount("wns.push.act.count", uin,
                                msg.arg1);
                    }
                    else
                    {
                        WnsLog.i(TAG, "has no pending push act");
                    }
                }
                break;

                case MSG_WAIT_TIMEOUT:
                {
                    // obj is the uin boxed as Long by the MSG_LOGIN_BROADCAST case.
                    long uin = Long.parseLong(msg.obj.toString());
                    WnsLog.i(TAG, "wait for push timeout uin=" + uin);
                    sendPushAck2QQ(uin, RET_NO_PUSH, msg.arg1 == 1);
                }
                break;

                default:
                    super.handleMessage(msg);
                    WnsLog.i(TAG, "unknown msg " + msg);
                    break;
            }
        }
    };


    /**
     * Forwards the local push broadcast as MSG_RECV_PUSH_BROADCAST, with pushCount in arg1 and the
     * uin in obj, where missing extras become 0. The setting is re-read on each broadcast, so
     * turning PushActiveUseDetect off drops pushes even while the receiver is registered.
     */
    private static final BroadcastReceiver pushReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ConfigManager.getInstance().getWnsSettingCfg("PushActiveUseDetect",0L) == 1
                    && intent != null
                    && Const.Push.BROADCASTER_WNS_RECV_PUSH
                    .equalsIgnoreCase(intent.getAction()))
            {
                long uin = intent.getLongExtra(PARAM_UIN, 0);
                int pushCount = intent.getIntExtra(PARAM_PUSH_COUNT, 0);

                WnsLog.i(TAG, "recv localbroadcast push uin = " + uin + ",pushCount=" + pushCount);
                handler.obtainMessage(MSG_RECV_PUSH_BROADCAST, pushCount, 0,Long.valueOf(uin)).sendToTarget();
            }
        }
    };


    /**
     * Turns a JSON array of push act objects into pairs of a byte array and addTime. Every key of
     * an accepted object, pushtype and addTime included, is put into a UniAttribute, and attr.d()
     * supplies the bytes. Empty input, or any throwable such as a missing pushtype or addTime,
     * returns an empty list and discards pairs already built. For example,
     * [{pushtype:3},{pushtype:1,addTime:5}] yields one pair with addTime 5.
     */
    private static List<Pair<byte[], Long>> parsePushActData(String data)
    {
        WnsLog.i(TAG, "parsePushActData=" + data);
        if (TextUtils.isEmpty(data))
        {
            return Collections.emptyList();
        }

        List<Pair<byte[], Long>> list = null;
        try
        {
            JSONArray jsarr = new JSONArray(data);
            list = new ArrayList<Pair<byte[], Long>>();
            int len = jsarr.length();
            for (int i = 0; i < len; ++i)
            {
                JSONObject jsobj = jsarr.getJSONObject(i);
                if (jsobj != null)
                {
                    int type = jsobj.getInt("pushtype");
                    if (PUSH_ACT_TYPE.contains(type))
                    {
                        long addTime = jsobj.getLong("addTime");
                        Iterator<String> keys = jsobj.keys();

                        if (keys != null && keys.hasNext())
                        {
                            UniAttribute attr = new UniAttribute();
                            ((OldUniAttribute) attr).a("utf-8");
                            while (keys.hasNext())
                            {
                                String name = keys.next();
                                attr.a(name, jsobj.get(name));
                            }

                            list.add(new Pair<byte[], Long>(attr.d(), addTime));
                        }
                    }
                    else
                    {
                        WnsLog.i(TAG, "unknown push act type " + type);
                    }
                }

            }
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Calls reportForce once per count, so a count of zero or below reports nothing.
     */
    private static void reportPushActCount(String eventId, long uin, int count)
    {
        WnsLog.i(TAG, "report push active " + eventId + ", count=" + count
                + ",uin=" + uin);
        for (int i = 0; i < count; ++i)
        {
            AccessCollector.getInstance().reportForce(eventId, uin, 0, 0);
        }
    }

    /**
     * Records the result under wns.push.broad, then broadcasts CONST_QQ_RECEIVER_ACTION limited to
     * package CONST_QQ_PKG, with the uin and result as extras.
     */
    private static void sendPushAck2QQ(long uin, int ret)
    {
        WnsLog.i(TAG, "send broadcast to notify qq uin = " + uin + ", ret="
                + ret);

        AccessCollector.getInstance().reportForce("wns.push.broad",
                uin, ret, 0);
        Intent intent = new Intent();
        intent.setAction(CONST_QQ_RECEIVER_ACTION);
        intent.setPackage(CONST_QQ_PKG);
        intent.putExtra(PARAM_UIN, uin);
        intent.putExtra(PARAM_RETCODE, ret);
        Global.sendBroadcast(intent);
        WnsLog.i(TAG, "send broadcast to notify qq uin = " + uin + ", ret="
                + ret + ",end");
    }

    private static void sendPushAck2QQ(long uin, int ret, boolean shiftRet)
    {
        WnsLog.i(TAG, "send broadcast to notify qq uin = " + uin + ", ret="
                + ret + ", shiftRet=" + shiftRet);
        // For example, RET_NOT_SUPPORT 3009 with shiftRet becomes 13009.
        int retCode = shiftRet ? RET_REPORT_SHIFT + ret : ret;
        sendPushAck2QQ(uin, retCode);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {

    }

    /**
     * The parent's start logic runs only when StartDaemon2 is 1; otherwise the service leaves the
     * foreground. Non-internal starts then go to startMe, and a throwable is logged rather than
     * escaping.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try
        {
            if (shouldStartDaemon())
            {
                WnsLog.i(TAG, "starting daemon");
                super.onStartCommand(intent, flags, startId);

            }
            else
            {
                WnsLog.i(TAG, "stopping foreground");
                stopForeground(true);
            }
            if (!isInternalStart(intent))
            {
                startMe(intent);
            }
            else
            {
                WnsLog.i(TAG, "internal start");
            }
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }

        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // with no guarantee that onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Registers pushReceiver only if PushActiveUseDetect is 1 at creation, so turning it on later
     * has no effect until the service is recreated. The DaemonLogger bridge to WnsLog and the
     * parent's onCreate run only when shouldStartDaemon is true.
     */
    @Override
    public void onCreate() {
        try
        {
            if (ConfigManager.getInstance().getWnsSettingCfg("PushActiveUseDetect",0L) == 1)
            {
                LocalBroadcastManager.getInstance(Global.getContext())
                        .registerReceiver(
                                pushReceiver,
                                new IntentFilter(
                                        Const.Push.BROADCASTER_WNS_RECV_PUSH));
            }
            if (shouldStartDaemon())
            {
                DaemonLogger
                        .setLogger(new DaemonLogger.IDaemonLog()
                        {

                            @Override
                            public void i(String tag, String msg)
                            {
                                WnsLog.i(tag, msg);
                            }

                            @Override
                            public void d(String tag, String msg)
                            {
                                WnsLog.d(tag, msg);
                            }

                            @Override
                            public void w(String tag, String msg)
                            {
                                WnsLog.w(tag, msg);
                            }

                            @Override
                            public void e(String tag, String msg,
                                          Throwable throwable)
                            {
                                WnsLog.e(tag, msg, throwable);
                            }

                        });
                super.onCreate();
            }
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Seeded per instance and used only by reportStartSource for sampling.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Unregisters pushReceiver whether or not onCreate registered it; the catch keeps any failure
     * from escaping.
     */
    @Override
    public void onDestroy() {
        try
        {
            super.onDestroy();
            LocalBroadcastManager.getInstance(Global.getContext())
                    .unregisterReceiver(pushReceiver);
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    /**
     * This and the following lifecycle overrides forward to the parent and log any throwable
     * instead of letting it escape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try
        {
            super.onConfigurationChanged(newConfig);
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onLowMemory() {
        try
        {
            super.onLowMemory();
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try
        {
            super.onTrimMemory(level);
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        try
        {
            super.onRebind(intent);
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        try
        {
            super.onStart(intent, startId);
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Derives the start source. param_scene wins over start_source, and either one defaults to 1.
     * Extras without either key keep 1, and a null intent gives -1. For example, a start from
     * AutoStartReceiver after boot yields 4.
     */
    private void startMe(Intent intent)
    {
        int source = 1;
        boolean wasStarted = started;
        try
        {
            if (intent != null)
            {
                Bundle b = intent.getExtras();
                if (b != null)
                {
                    if (b.containsKey("param_scene"))
                    {
                        WnsLog.i(TAG, "scene from param_scene");
                        source = intent.getIntExtra("param_scene", 1);
                    }
                    else if (b.containsKey("start_source"))
                    {
                        WnsLog.i(TAG, "scene from start_source");
                        source = intent.getIntExtra(
                                "start_source", 1);
                    }
                    else
                    {
                        WnsLog.i(TAG, "scene from no key");
                    }
                }
                else
                {
                    WnsLog.i(TAG, "intent has no extra");
                }
            }
            else
            {
                source = -1;
            }
        }
        catch (Throwable e)
        {
            // 读取启动参数失败时不再启动wns，只上报
            source = -1;
            WnsLog.e(TAG, " ", e);
            reportStartSource(source, wasStarted);
            return;
        }

        try
        {
            WnsLog.i(TAG, "start scene = " + source + ", started＝" + started);

            // Source 2 can only come from extras, so intent is non-null here. Uins below 10000,
            // including the -1 default, are ignored and get no ack.
            if (source == 2)
            {
                long uin = intent.getLongExtra(PARAM_UIN, -1);
                WnsLog.i(TAG, "qq push start uin=" + uin);
                if (uin >= 10000)
                {
                    // Stored before the message is posted, so a push arriving during the wait is
                    // matched against this uin.
                    lastQQPushUin = uin;
                    String pushData = intent.getStringExtra(PARAM_PUSH_DATA);
                    android.os.Message msg = handler.obtainMessage(
                            MSG_LOGIN_BROADCAST, new Pair<Long, String>(uin,
                                    pushData));
                    msg.arg1 = QQ_PUSH_BROADCAST_TRY_TIME + 1;
                    msg.arg2 = 1; // 首次处理时通知网络检测
                    handler.sendMessage(msg);
                }
            }

            // WnsMain is started once per instance and receives the same source under
            // start_source.
            if (!started)
            {
                WnsLog.i(TAG, "starting wns");
                Intent i = new Intent();
                i.setComponent(new ComponentName(Global.getContext(),
                        "com.tencent.wns.service.WnsMain"));
                i.putExtra("start_source", source);
                Global.startService(i);
                started = true;
            }
        }
        catch (Throwable e)
        {
            WnsLog.e(TAG, " ", e);
        }
        // wasStarted was captured on entry, so the report shows whether WnsMain was running before
        // this call.
        reportStartSource(source, wasStarted);
    }


    /**
     * Samples about one start in AccReportSamples, which defaults to 20. nextInt may be negative,
     * but its remainder is still 0 exactly for multiples of samples. Already-started reports add
     * RET_REPORT_SHIFT, so source 5 becomes 10005.
     */
    private void reportStartSource(int source, boolean wasStarted)
    {
        int samples = (int) ConfigManager.getInstance().getWnsSettingCfg("AccReportSamples", 20L);
        if (random.nextInt() % samples == 0)
        {
            AccessCollector.getInstance().reportForce(
                    "wns.start.source.all",
                    0L,
                    wasStarted ? source + RET_REPORT_SHIFT : source, 0);
        }
    }

    /**
     * Fixed values handed to the ForegroundDaemonService parent.
     */
    @Override
    public int getConnMax() {
        return 15;
    }

    @Override
    public int getConnIntervalMs() {
        return 50;
    }

    @Override
    public int getPort() {
        return 0;
    }

    /**
     * Fixed text and an icon id handed to the parent; the icon comes from
     * Global.getHostInterface().
     */
    @Override
    protected String getNotifyTitle()
    {
        return "QQ空间";
    }

    @Override
    protected String getNotifyContent()
    {
        return "QQ空间已启动";
    }

    @Override
    protected int getNotifyIcon()
    {
        return Global.getHostInterface().getForegroundNotiIcon();
    }

    @Override
    public String getDaemonName()
    {
        return "daemon";
    }

    /**
     * Read from getSetting() rather than getWnsSettingCfg, unlike the other switches here; only
     * the value 1 enables the daemon path.
     */
    public static boolean shouldStartDaemon()
    {
        return ConfigManager.getInstance().getSetting()
                .getLong("StartDaemon2", 0) == 1;
    }

    // 是否使用网络检测等待push
    public static boolean pushActUseNetDetect()
    {
        // This is the same PushActiveUseDetect switch that gates pushReceiver. When it is 1, a
        // push start without shown data waits instead of returning RET_NOT_SUPPORT.
        return ConfigManager.getInstance().getWnsSettingCfg("PushActiveUseDetect",0L) == 1;
    }
}
