/*
 * Builds request arguments for a remote service and hands them to methods inherited from
 * WnsServiceHost. Each public request method fills one RemoteData argument object, such as
 * AuthArgs, RegArgs, LoginArgs, LogoutArgs, ReportLogArgs, StatePassArgs or RegGidArgs, and passes
 * it with the caller's callback to the matching inherited call (auth, oauth, register, login,
 * logout, reportLog, uploadFile, statePass or regGid). Setting methods turn values into string
 * key/value pairs for setExtraParams or setPrivateServer. Some of them push the change on only
 * when isServiceAvailable() reports true. Loading the class cancels two broadcast alarms, and the
 * Client constructor registers the client with AccessCollector.
 */
package com.tencent.wns.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.debug.PerfLog;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.WtFastLoginAccInfo;
import com.tencent.wns.export.EmptyService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteCallback.AuthCallback;
import com.tencent.wns.ipc.RemoteCallback.LoginCallback;
import com.tencent.wns.ipc.RemoteCallback.LogoutCallback;
import com.tencent.wns.ipc.RemoteCallback.OAuthLocalCallback;
import com.tencent.wns.ipc.RemoteCallback.RegCallback;
import com.tencent.wns.ipc.RemoteCallback.RegGidCallback;
import com.tencent.wns.ipc.RemoteCallback.ReportLogCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.ipc.RemoteData.AuthArgs;
import com.tencent.wns.ipc.RemoteData.LoginArgs;
import com.tencent.wns.ipc.RemoteData.LogoutArgs;
import com.tencent.wns.ipc.RemoteData.RegArgs;
import com.tencent.wns.ipc.RemoteData.RegGidArgs;
import com.tencent.wns.ipc.RemoteData.ReportLogArgs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; the state it touches, isBackground and customizeServer, is
 * inherited from WnsServiceHost.
 */
public class WnsClient extends WnsServiceHost implements Const.WtLogin
{
    // 删除原始闹钟
    static
    {
        // Runs once, when the class is loaded and before any instance exists. An Exception thrown
        // here, for example from Global, is caught and logged at warn level, so it does not stop
        // the class from loading.
        try {
            AlarmManager am = (AlarmManager) Global.getSystemService(Context.ALARM_SERVICE);
            // getSystemService may return null, and in that case no alarm is cancelled.
            if (am != null) {
                Intent masterIntent = new Intent("com.tencent.wns.alarm.MASTER");
                Intent slaverIntent = new Intent("com.tencent.wns.alarm.SLAVE");
                // AlarmManager.cancel removes alarms whose PendingIntent matches, so these use the
                // same actions, request code 0 and no flags for both the MASTER and SLAVE
                // broadcasts.
                PendingIntent pIntent1 = PendingIntent.getBroadcast(Global.getContext(), 0, masterIntent, 0);
                PendingIntent pIntent2 = PendingIntent.getBroadcast(Global.getContext(), 0, slaverIntent, 0);
                am.cancel(pIntent1);
                am.cancel(pIntent2);
            }
        } catch (Exception e) {
            WnsClientLog.w("WnsBinder", "There's Something Happened, Morgan may Know ... ");
        }

    }

    /**
     * Does not call super(client) and does not register anything with AccessCollector.
     */
    protected WnsClient()
    {
        // only alloc memory
    }

    public WnsClient(Client client)
    {
        super(client);

        // super(client) has to run first, so the cost logged to PerfLog covers only the
        // AccessCollector registration.
        long time = System.currentTimeMillis();

        AccessCollector.getInstance().setClient(client);

        PerfLog.w("WnsClient init cost=" + (System.currentTimeMillis() - time));
    }

    /**
     * sourceInfo goes into the command field, and the action is always 0. The result comes back
     * through the regGid callback.
     */
    public void oAuthRegister(String strID, byte[] busiBuff, String sourceInfo, RegGidCallback callback, int loginType)
    {
        RegGidArgs arg = new RegGidArgs();
        arg.setCommand(sourceInfo);
        arg.setNameAccount(strID);
        arg.setBusiData(busiBuff);
        arg.setAction(0);
        arg.setLoginType(loginType);
        regGid(arg, callback);
    }

    public void oAuthPassword(String code, OAuthLocalCallback callback, int loginType)
    {
        // Same as the four-argument form with a null business buffer.
        oAuthPassword(code, callback, loginType, null);
    }

    public void oAuthPassword(String code, OAuthLocalCallback callback, int loginType, byte[] busiBuff)
    {
        AuthArgs arg = new AuthArgs();
        arg.setCode(code);
        arg.setLoginType(loginType);
        arg.setBusiBuff(busiBuff);
        oauth(arg, callback);
    }

    /**
     * Unlike the code-based overloads, this one sets openId and token and leaves the code and
     * business buffer unset.
     */
    public void oAuthPassword(String openId, String token, int iLoginType, final OAuthLocalCallback callback)
    {
        AuthArgs param = new AuthArgs();
        param.setOpenId(openId);
        param.setToken(token);
        param.setLoginType(iLoginType);

        oauth(param, callback);
    }

    public void oAuthPasswordQQ(String openId, String token, long expiredTime, final OAuthLocalCallback callback)
    {
        // Delegates with a null business buffer.
        oAuthPasswordQQ(openId, token, expiredTime, callback, null);
    }

    public void oAuthPasswordQQ(String openId, String token, long expiredTime, final OAuthLocalCallback callback, byte[] busiBuff)
    {
        // Sets login type 3 whatever the caller passes, and records the token's expiry time next
        // to the openId and token.
        AuthArgs param = new AuthArgs();
        param.setOpenId(openId);
        param.setExpireTime(expiredTime);
        param.setToken(token);
        param.setLoginType(3);
        param.setBusiBuff(busiBuff);

        oauth(param, callback);
    }

    @Override
    public void setDomain(ArrayList<String> domains)
    {
        // A list of more than five domains is logged as an error and dropped whole: it is not cut
        // down, and the caller gets no other signal. A null list throws NullPointerException here.
        if (domains.size() > 5) {
            WnsClientLog.e("WnsClient", "the number of domain names over the limit. domain size = " + domains.size());
        } else {
            super.setDomain(domains);
        }
    }

    /**
     * Authorization for the open platform.
     *
     * @param uuid : A string identifier to define a user
     * @param appid : The aid of the webview host
     * @param callback : Authentication callback
     */
    public void authOpenPlatform(String uuid, long appid, final RemoteCallback.AuthCallback callback)
    {
        // The positional AuthArgs constructor receives the fixed numbers as written, with the
        // caller's appid in the sixth slot. PerfLog records only the time spent inside this
        // method.
        long time = System.currentTimeMillis();
        AuthArgs param = new AuthArgs(uuid, 107, null, 549000910, 715019303, appid, 0);
        auth(param, callback);
        PerfLog.w("authOpenPlatform cost=" + (System.currentTimeMillis() - time));
    }

    public void authRefreshTickets(String nameAccount, final RemoteCallback.AuthCallback callback)
    {
        long time = System.currentTimeMillis();
        // Same constructor as authOpenPlatform, but with action 102, the same fixed number in both
        // id slots and the client's own app id instead of a caller-supplied one.
        AuthArgs param = new AuthArgs(
                nameAccount,
                102,
                null,
                549000910,
                549000910,
                getClient().getAppId(),
                0);
        auth(param, callback);
        PerfLog.w("authRefreshTickets cost=" + (System.currentTimeMillis() - time));
    }

    public void authWithLogined(String nameAccount, final RemoteCallback.AuthCallback callback)
    {
        // Alias kept so that both names refresh tickets the same way.
        authRefreshTickets(nameAccount, callback);
    }

    /**
     * To check whether a account exist
     *
     * @param nameAccount : UIN account , QID account
     * @param nameAccountType : Account type
     * @param callback : Registration callback
     */
    public void regQueryAccount(String nameAccount, int nameAccountType, final RegCallback callback)
    {
        // The registration calls differ only in the action code passed to register (200, 210, 220,
        // 230, 240 or 250) and in which RegArgs fields they fill.
        long time = System.currentTimeMillis();
        RegArgs param = new RegArgs();
        param.setAction(200);
        param.setNameAccount(nameAccount);
        param.setType(nameAccountType);
        param.setAppId(getClient().getAppId());
        register(param, callback);
        PerfLog.w("regQueryAccount cost=" + (System.currentTimeMillis() - time));
    }

    /**
     * To get auth SMS
     *
     * @param mobile : Cell-phone number
     * @param appName : host application name
     * @param appVersion : host application version
     * @param country : country
     * @param language : language
     * @param sigPicType : signature picture type
     * @param callback : Registration callback
     */
    public void regSubmitMobile(String mobile, String appName, String appVersion, int country, int language, int sigPicType, final RegCallback callback)
    {
        long time = System.currentTimeMillis();

        RegArgs param = new RegArgs();
        // Only this step and regQueryAccount attach the client's app id; the later steps send no
        // app id.
        param.setAction(210);
        param.setMobile(mobile);
        param.setAppId(getClient().getAppId());
        param.setAppName(appName);
        param.setAppVersion(appVersion);
        param.setCountry(country);
        param.setLanguage(language);
        param.setSigPicType(sigPicType);

        register(param, callback);
        PerfLog.w("regSubmitMobile cost=" + (System.currentTimeMillis() - time));
    }

    public void regResendDownloadMsg(final RegCallback callback)
    {
        long time = System.currentTimeMillis();

        // Carries only the action code, with no account, mobile number or app id.
        RegArgs param = new RegArgs();
        param.setAction(220);

        register(param, callback);
        PerfLog.w("regResendDownloadMsg cost=" + (System.currentTimeMillis() - time));
    }

    public void regQueryUploadMsgStatus(final RegCallback callback)
    {
        RegArgs param = new RegArgs();
        param.setAction(230);
        register(param, callback);
    }

    public void regSubmitCheckMsg(String lowsig, final RegCallback callback)
    {
        RegArgs param = new RegArgs();
        param.setAction(240);
        // lowsig is carried in the checkMsg field.
        param.setCheckMsg(lowsig);
        register(param, callback);
    }

    public void regSubmitPassword(String userName, String markType, String password, int accountType, final RegCallback callback)
    {
        RegArgs param = new RegArgs();
        param.setAction(250);
        // Fields are reused: userName travels in checkMsg and markType in cgiMsg, so the receiving
        // side must read them from those slots.
        param.setCheckMsg(userName);
        param.setCgiMsg(markType);
        param.setPassword(password);
        param.setType(accountType);
        register(param, callback);
    }

    /**
     *
     * @param uin 账号
     * @param isOpen 设备锁开关标志
     * @param clientIp 客户端上送的ip地址
     * @param securitymode 请求模式
     * @param callback 回调
     */
    public void statepassVerify(String uin, boolean isOpen, String clientIp, int securitymode, final RemoteCallback.StatePassCallback callback)
    {
        // clientIp is carried in the code field and securitymode in the version field. The app id
        // is a fixed number rather than getClient().getAppId().
        RemoteData.StatePassArgs args = new RemoteData.StatePassArgs();
        args.setAction(300);
        args.setNameAccount(uin);
        args.setAppId(549000910);
        args.setClose(isOpen);
        args.setCode(clientIp);
        args.setVersion(securitymode);
        statePass(args, callback);

    }

    public void statepassClose(String account, String devicelockTicket, int securitymode, final RemoteCallback.StatePassCallback callback)
    {
        // Uses action 301 and the same fixed app id as statepassVerify, with the device-lock
        // ticket in the code field; no open or close flag is set.
        RemoteData.StatePassArgs args = new RemoteData.StatePassArgs();
        args.setAction(301);
        args.setNameAccount(account);
        args.setAppId(549000910);
        args.setCode(devicelockTicket);
        args.setVersion(securitymode);
        statePass(args, callback);
    }

    public void login(String uid, boolean isGuest, boolean bBindPush, int flag, final LoginCallback callback)
    {
        PerfLog.w("login begin from client");

        long time = System.currentTimeMillis();

        // Uses login type 0 and needAcc false. The start marker is logged only after the request
        // has been handed over.
        login(uid, isGuest, bBindPush, flag, callback, 0, false);

        WnsClientLog.w("starttime", "Login--WnsClient login()-Start(TO WNS) >>");
        PerfLog.w("login cost=" + (System.currentTimeMillis() - time));
    }

    public void login(String uid,
                      boolean isGuest,
                      boolean bBindPush,
                      int flag,
                      final LoginCallback callback,
                      int loginType,
                      boolean needAcc)
    {
        // Every field comes straight from the parameters; the inherited login(LoginArgs,
        // LoginCallback) performs the request.
        LoginArgs args = new LoginArgs();
        args.setNameAccount(uid);
        args.setGuest(isGuest);
        args.setPushEnabled(bBindPush);
        args.setPushFlag(flag);
        args.setLoginType(loginType);
        args.setNeedAcc(needAcc);
        login(args, callback);
    }

    public void oAuthLogin(
            String uid,
            String openId,
            boolean isGuest,
            boolean bBindPush,
            int flag,
            final LoginCallback callback,
            int loginType)
    {
        // uid fills the name account and openId fills the separate uid field. needAcc is left at
        // its default.
        LoginArgs args = new LoginArgs();
        args.setNameAccount(uid);
        args.setUid(openId);
        args.setGuest(isGuest);
        args.setPushEnabled(bBindPush);
        args.setPushFlag(flag);
        args.setLoginType(loginType);
        login(args, callback);
    }

    public void loginAnonymous(final LoginCallback callback)
    {
        // Anonymous login always uses account "999", login type 2, push enabled with flag 0 and
        // guest false.
        LoginArgs param = new LoginArgs();
        param.setNameAccount("999");
        param.setGuest(false);
        param.setPushEnabled(true);
        param.setPushFlag(0);
        param.setLoginType(2);
        login(param, callback);
    }

    public void registerAnonymous(final AuthCallback callback, byte[] busiBuff)
    {
        // Shares account "999" and login type 2 with loginAnonymous, but goes through auth with
        // action 110 and an optional business buffer.
        AuthArgs param = new AuthArgs();
        param.setAction(110);
        param.setNameAccount("999");
        param.setLoginType(2);
        param.setBusiBuff(busiBuff);
        auth(param, callback);
    }

    /**
     * The logout overloads differ only in how they choose the target. A uin of -1 means no uin
     * given, and a null uid means no uid given. Note that logout(String, ...) sends exceptMode
     * false, while logoutExcept(String, ...) sends exceptMode true.
     */
    public void logout(long uin, boolean tellServer, LogoutCallback callback)
    {
        logout(uin, null, tellServer, false, callback);
    }

    public void logout(String uid, boolean tellServer, LogoutCallback callback)
    {
        logout(-1L, uid, tellServer, false, callback);
    }

    public void logoutAll(boolean tellServer, LogoutCallback callback)
    {
        // With uin -1, a null uid and exceptMode true, this overload names no account at all.
        logout(-1L, null, tellServer, true, callback);
    }

    public void logoutExcept(long uin, boolean tellServer, LogoutCallback callback)
    {
        logout(uin, null, tellServer, true, callback);
    }

    public void logoutExcept(String uid, boolean tellServer, LogoutCallback callback)
    {
        logout(-1L, uid, tellServer, true, callback);
    }

    public void logout(long uin, boolean tellServer, boolean exceptMode, LogoutCallback callback)
    {
        logout(uin, null, tellServer, exceptMode, callback);
    }

    public void logout(String uid, boolean tellServer, boolean exceptMode, LogoutCallback callback)
    {
        logout(-1L, uid, tellServer, exceptMode, callback);
    }

    /**
     * Every other logout overload ends here, so the way LogoutArgs is filled needs changing in one
     * place only. The elapsed time is logged to PerfLog.
     */
    public void logout(long uin, String uid, boolean tellServer, boolean exceptMode, LogoutCallback callback)
    {
        long time = System.currentTimeMillis();

        LogoutArgs param = new LogoutArgs();
        param.setUin(uin);
        param.setNameAccount(uid);
        param.setTellServer(tellServer);
        param.setExceptMode(exceptMode);

        logout(param, callback);
        PerfLog.w("logout cost=" + (System.currentTimeMillis() - time));
    }

    public void setBackgroundMode(boolean isBackground)
    {
        // The flag is sent as "true" or "false" under the key idle.timespan. It is also copied
        // into the inherited isBackground field.
        setExtraParams("idle.timespan", String.valueOf(isBackground));
        super.isBackground = isBackground;
    }

    public void setSuicideTimespan(long timespan)
    {
        // The number is sent in decimal text, for example 30000 becomes "30000".
        setExtraParams("suicide.time.startup", String.valueOf(timespan));
    }

    public void setSuicideEnabled(boolean enabled)
    {
        setExtraParams("suicide.enabled", String.valueOf(enabled));
    }

    @Deprecated
    public void setDebugIp(byte[] ip, int port)
    {
        // Joins the converted address and the port with a colon and passes the result to the
        // string overload.
        setDebugIp(Convert.IPv4ToStr(ip) + ":" + port);
    }

    public void setDebugIp(String wnsServerAddr)
    {
        WnsClientLog.i("WnsClient", "Set Debug Server => " + wnsServerAddr);
        // The address is always stored, but setCustomizeServer is called only when
        // isServiceAvailable() reports true.
        setPrivateServer("wns.debug.ip", wnsServerAddr);
        if (isServiceAvailable()) setCustomizeServer();
    }

    public void setDebugIp(String debugServers, boolean softRouterTryPort)
    {
        try {
            // debugServers must be the text of a JSON object. try_port is added to it, and it is
            // written back with an indent of 2, so the stored debug value is JSON text rather than
            // host:port. On a parse error the failure is logged and no debug server is set.
            JSONObject jObj = new JSONObject(debugServers);
            jObj.put("try_port", softRouterTryPort);
            setDebugIp(jObj.toString(2));
        } catch (JSONException e) {
            WnsClientLog.e("WnsClient", "set debug ip fail", e);
        }
    }

    public void setFreeFlowIp(String wnsServerAddr, Operator oper, byte[] feature)
    {
        // The domain is cached together with the operator and feature. It is pushed only if the
        // service is available and customizeServer is non-null.
        cacheCustomServer("wns.free.flow.domain", wnsServerAddr, oper, feature);
        if (isServiceAvailable() && customizeServer != null) setCustomizeServer();
    }

    public void setFreeFlowIp(String wnsServerAddr)
    {
        WnsClientLog.i("WnsClient", "Set free flow Server => " + wnsServerAddr);
        // Stores the address under wns.free.flow.ip as a private server. When the service is
        // available it also sends the address under the same key as an extra parameter.
        setPrivateServer("wns.free.flow.ip", wnsServerAddr);
        if (isServiceAvailable())
            setExtraParams("wns.free.flow.ip", wnsServerAddr);
    }

    public void setGuestPostfix(String[] postfixes)
    {
        // A null array is ignored. Each entry is followed by ';', so {"a","b"} becomes "a;b;", an
        // empty array sends "", and a null entry is written as "null;".
        if (postfixes != null) {
            StringBuilder sb = new StringBuilder();
            for (String postfix : postfixes) {
                sb.append(postfix).append(';');
            }
            setExtraParams("guest.postfix", sb.toString());
        }
    }

    public void setGuestMode(String account, boolean guestMode)
    {
        // Converts the account text with AccountDB.toUin and calls the inherited numeric overload.
        setGuestMode(AccountDB.toUin(account), guestMode);
    }

    /**
     * 快捷授权/登陆
     *
     * @param intent : 发起快捷登陆的Intent
     * @param callback : Authentication callback
     */
    public void authFastLogin(Intent intent, RemoteCallback.AuthCallback callback)
    {
        // Fast login uses account "998", action 112 and the caller's Intent. This is the
        // six-argument AuthArgs constructor, not the seven-argument one used elsewhere.
        RemoteData.AuthArgs param = new RemoteData.AuthArgs(
                "998",
                112,
                intent,
                0,
                549000910,
                getClient().getAppId()
                );
        auth(param, callback);
    }

    /**
     * 获取快速登录限制信息
     * @param fastLoginSrc 快速登录调用方包名
     */
    public WtFastLoginAccInfo getWtFastLoginAccInfo(String fastLoginSrc)
    {
        // Returns null for a null or empty source instead of building addresses.
        if (TextUtils.isEmpty(fastLoginSrc)) {
            return null;
        }
        String urlBase = "http://static.example/wtlogin";
        StringBuilder builder = new StringBuilder(urlBase);
        // Dots in the package name become slashes, so "com.example.app" adds
        // "/app/com/example/app" to the base.
        builder.append("/app/").append((fastLoginSrc.replaceAll("\\.", "/")));

        WtFastLoginAccInfo info = new WtFastLoginAccInfo();

        // String concatenation calls builder.toString(), so each address is the shared path plus
        // its own file name, and the builder itself is never changed.
        info.iconUrl = builder + "/icon.png";
        info.adUrl = builder + "/ad_img.png";
        info.profileUrl = builder + "/profile.js";

        return info;
    }

    /**
     * Report log to server.
     *
     * @param uin the uin you wanna report.
     * @param title title for your report item
     * @param content content for your report item
     * @param reportTime timestamp of the report
     * @param callback report result call back
     */
    @Deprecated
    public void reportLog(long uin, String title, String content, long reportTime, final ReportLogCallback callback)
    {
        // Passes an empty typeInfo, which then takes the one-day default window.
        reportLog(uin, title, content, reportTime, "", callback);
    }

    /**
     * Report log to server. Same as reportLog
     *
     * @param uin the uin you wanna report.
     * @param title title for your report item
     * @param content content for your report item
     * @param tsBegin timestamp of the report.
     * @param duration time span reaching back from tsBegin
     * @param callback report result call back
     */
    public void reportLog(long uin, String title, String content, long tsBegin, long duration, final ReportLogCallback callback)
    {
        // Passes an empty typeInfo with the caller's own duration.
        reportLog(uin, title, content, tsBegin, duration, "", callback);
    }

    /**
     * Report log to server, covering one day back from tsBegin
     *
     * @param uin the uin you wanna report.
     * @param title title for your report item
     * @param content content for your report item
     * @param tsBegin timestamp of the report.
     * @param typeInfo extra info
     * @param callback report result call back
     */
    public void reportLog(long uin, String title, String content, long tsBegin, String typeInfo, final ReportLogCallback callback)
    {
        // 86400000 ms is 24 × 60 × 60 × 1000, so the window reaches one day back from tsBegin.
        reportLog(uin, title, content, tsBegin, 86400000L, typeInfo, callback);
    }

    /**
     * Upload a file to server
     *
     * @param uin the uin you wanna report
     * @param title the title of the upload
     * @param content remarks, can be null
     * @param fullPathAndroidTraceFile path of the zip file
     * @param nonteToDeverloper note to the developers, must not be empty
     * @param callback report result call back
     */
    public void uploadFile(long uin, String title, String content, String fullPathAndroidTraceFile, String nonteToDeverloper, final ReportLogCallback callback)
    {
        // A missing path, a path that does not end in lowercase ".zip" or an empty note fails at
        // once: onTimeout(null, -1) is called if a callback exists, and nothing is sent.
        if (TextUtils.isEmpty(fullPathAndroidTraceFile) || !fullPathAndroidTraceFile.endsWith(".zip") || TextUtils.isEmpty(nonteToDeverloper) ) {
            if (callback != null)
                callback.onTimeout(null, -1);

            return;
        }

        ReportLogArgs args = new ReportLogArgs();
        args.setAccountUin(uin);
        args.setTitle(title);
        args.setContent(content);
        // The zip path travels in the category field and the note in the info field.
        args.setCategory(fullPathAndroidTraceFile);
        args.setInfo(nonteToDeverloper);

        uploadFile(args, callback);
    }

    /**
     * Report log to server
     *
     * @param uin the uin you wanna report.
     * @param title title for your report item
     * @param content content for your report item
     * @param tsBegin timestamp of the begin time
     * @param duration time span reaching back from tsBegin
     * @param typeInfo extra info
     * @param callback report result call back
     */
    public void reportLog(long uin, String title, String content, long tsBegin, long duration, String typeInfo, final ReportLogCallback callback)
    {
        ReportLogArgs args = new ReportLogArgs();
        args.setAccountUin(uin);
        args.setTitle(title);
        args.setContent(content);
        args.setStartTime(tsBegin);
        args.setInfo(typeInfo);
        // The end time is tsBegin minus duration, so it lies before the start. For example,
        // tsBegin 100,000,000 with duration 86,400,000 gives an end time of 13,600,000.
        args.setEndTime(tsBegin - duration);

        reportLog(args, callback);
    }

    public void reportLog(String uid, String title, String content, long tsBegin, long duration, final ReportLogCallback callback)
    {
        ReportLogArgs args = new ReportLogArgs();
        // Identifies the account by uid rather than uin and sets no info field.
        args.setUid(uid);
        args.setTitle(title);
        args.setContent(content);
        args.setStartTime(tsBegin);
        args.setEndTime(tsBegin - duration);

        reportLog(args, callback);
    }

    public void reportLog(String uid, String title, String content, long tsBegin, long duration, String info, HashMap<String, String> types, final ReportLogCallback callback)
    {
        ReportLogArgs args = new ReportLogArgs();
        args.setUid(uid);
        args.setTitle(title);
        args.setContent(content);
        args.setStartTime(tsBegin);
        args.setEndTime(tsBegin - duration);
        // Here the extra text goes into the category field, not info as in the uin overload, and
        // the map is attached as the extern map.
        args.setCategory(info);
        args.setExternMap(types);

        reportLog(args, callback);
    }

    public void removeTimerByPrefix(String key)
    {
        // Adds a trailing '*' to the key, so "sync" is passed as "sync*".
        removeTimer(key+"*");
    }

    public boolean checkTimerByPrefix(String key)
    {
        // Uses the same '*' suffix as removeTimerByPrefix, so a check and a removal with the same
        // key name the same timer.
        return checkTimer(key+"*");
    }

    public void clearLoginData(String uin)
    {
        // The account text is sent as the value of the key wtlogin.clear.login.
        setExtraParams("wtlogin.clear.login", uin);
    }

    public void setFeedPicDeviceinfos(String key, String deviceinfos)
    {
        // Key and value are packed into one "key=value" string under extra.deviceinfos, so key "a"
        // with value "b" is sent as "a=b".
        setExtraParams("extra.deviceinfos", key + "=" + deviceinfos);
    }

    public void setExtraDeviceinfosMem(String key, String deviceinfos)
    {
        // Unlike setFeedPicDeviceinfos, this passes the key and value separately to
        // setExtraParamsMem.
        setExtraParamsMem(key, deviceinfos);
    }

    public int getNetType()
    {
        return getNetModeType();
    }
    
    public void startDaemon()
    {
        // Starts EmptyService with start_source set to 0.
        Intent intent = new Intent(Global.getContext(), EmptyService.class);
        intent.putExtra("start_source", 0);
        Global.startService(intent);
    }
}
