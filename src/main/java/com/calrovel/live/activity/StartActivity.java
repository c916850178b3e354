/*
 * Drives the start screen: it fetches boot settings and then host settings, after which it resumes
 * a cached session, shows an optional timed banner, or leaves the login choices on screen. Network
 * and login callbacks hand their results to uiHandler as numbered messages, and doHandler makes
 * the screen changes: 2222 stores the banner, 290 or 291 runs decideNextPage, 283 and 261 start
 * the IM login, 3333 and 4444 load the banner, 259 hides the welcome images and 260 opens
 * TabMenuActivity. Fields such as cachedUser, loginResult, loginSucceeded and the banner fields
 * are shared across these callbacks, so the order of messages matters.
 */
package com.calrovel.live.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.funaction.ShareUtils;
import com.calrovel.live.model.BootModel;
import com.calrovel.live.model.HostConfig;
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.CoolImageView;
import com.calrovel.live.view.CountDownView;
import com.calrovel.live.view.LoadingDialog;
import com.tencent.TIMManager;
import com.umeng.analytics.MobclickAgent;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class StartActivity extends BaseActivity implements TCLoginMgr.TCLoginCallback, ShareUtils.ShareCallBack {

    /**
     * Bound by the injector during ButterKnife.inject in onCreate, so these are null before that
     * call and must not be touched earlier.
     */
    @InjectView(R.id.btnQQ) LinearLayout btnQQ;
    @InjectView(R.id.btnWeChat) LinearLayout btnWeChat;
    @InjectView(R.id.btnPhone) LinearLayout btnPhone;
    @InjectView(R.id.btn_user_agreement) TextView btnUserAgreement;
    @InjectView(R.id.linearLayout8) LinearLayout llLayout;
    @InjectView(R.id.welcome) ImageView ivWelcome;
    @InjectView(R.id.cdv_time) CountDownView cdvTime;
    @InjectView(R.id.iv_skip_imgs) TextView ivSkip;
    @InjectView(R.id.welcome2) ImageView welcome2;
    @InjectView(R.id.iv_start_bg) CoolImageView ivStartBg;

    /**
     * All four are checked on each launch; if any one is missing, the whole array is requested
     * under request code 1.
     */
    private static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE};

    private ShareUtils shareUtils;
    /**
     * Set by the login button clicks to the value onComplete2 switches on, and sent to the server
     * as the login type.
     */
    private String loginType;
    /**
     * Parsed third-party login reply from message 261; it stays null on the cached-session path,
     * so onLoginSuccess then saves nothing.
     */
    private CommonParseModel<LoginModel> loginResult;
    /**
     * Non-null only when the cache held a user with a uid; decideNextPage uses it to choose
     * between resuming that session and the login choices.
     */
    private UserInfoDBModel cachedUser;
    /**
     * Comes from the "edit" intent extra. Only "0" allows the banner ad, and any value except "1"
     * sets the star_bg background, so "2", for example, gets the background but no ad.
     */
    private String startMode = "0";
    private TCLoginMgr loginMgr;
    private Bitmap avatarBitmap;

    /**
     * Filled by message 2222 from the boot reply. A null or empty bannerImage means no ad is
     * shown, and bannerHref decides whether tapping the ad opens a page.
     */
    private String bannerImage;
    private String bannerHref;
    private String bannerTitle;
    private BootModel bootModel;

    /**
     * Set by onLoginSuccess and onLoginFailed; the skip button reads it to choose message 260 (go
     * on to the tabs) or 259.
     */
    private boolean loginSucceeded = false;
    //判断是本地登陆还是第三方登陆
    private boolean fromThirdPartyLogin = false;

    private boolean shouldSkipVideoBg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and up the content is drawn under a transparent status bar; older versions
        // fall back to a full-screen window.
        if (Build.VERSION.SDK_INT   >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clear the translucent status bar flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lay the content out behind the status bar and keep the layout stable
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
            // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_start);
        String edit = this.getIntent().getStringExtra("edit");
        // A missing extra counts as "0", so a plain launch takes the banner path.
        startMode = edit == null ? "0" : edit;
        // Views are bound only after setContentView, since the injector looks them up in the
        // inflated layout.
        ButterKnife.inject(this);
        if(!startMode.equals("1")){
            ivWelcome.setBackgroundResource(R.drawable.star_bg);
        }
        // The activity itself handles these clicks in onClick; the welcome image gets its listener
        // only once a banner has loaded.
        btnPhone.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        cdvTime.setOnClickListener(this);
        ivSkip.setOnClickListener(this);
        btnUserAgreement.setOnClickListener(this);
        shareUtils = new ShareUtils();
        loginMgr = new TCLoginMgr();
        // Read before any request so that decideNextPage can later tell whether a session can be
        // resumed.
        cachedUser = loadCachedUser();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        TIMManager.getInstance().disableAutoReport();
        App.timerCount = SharedPreferencesTool.getString2(this, "timerCount", "time");
        // Registers on the shared login manager; onDestroy clears it again so the singleton no
        // longer points at this activity.
        TCLoginMgr.getInstance().setLoginCallback(this);
        requestPermissions();
        // Starts the chain of boot config, then host config, then decideNextPage; nothing else
        // moves the screen forward on launch.
        loadBootConfig();
    }
    private void loadHostConfig(){
        // Both outcomes post a message that runs decideNextPage, so a failed host request still
        // lets the screen go on with the current AppConfig values.
        HttpAction.getInstance().fetchAppConfig(new HttpBusinessCallback() {
            @Override
            public void onFailure(Map<String, ?> statusInfo) {
                super.onFailure(statusInfo);
                if (uiHandler != null) {
                    uiHandler.obtainMessage(291).sendToTarget();
                }
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                CommonParseModel<HostConfig> result = JsonUtil.getInstance().fromJson(message, new TypeToken<CommonParseModel<HostConfig>>(){}.getType());
                // The base URL and socket host are replaced only when the reply parses and carries
                // a success code; otherwise the previous values stay.
                if (result != null && HttpFunction.isSuccessCode(result.code)) {
                    AppConfig.baseUrl = result.data.getHuangguan();
                    AppConfig.serverHost =result.data.getHgsocket();
                    AppConfig appConfig=new AppConfig(AppConfig.baseUrl);
                }
                if (uiHandler != null) {
                    uiHandler.obtainMessage(290).sendToTarget();
                }
            }
        });

    }
    /**
     * Called once host config has answered. With a cached user it checks that session with the
     * server, and the reply comes back as 283. Without one it shows the banner after 1000 ms when
     * the mode is "0" and an image was given, and otherwise sends 259 at once.
     */
    private void decideNextPage() {
        if (cachedUser != null) {
            HttpAction.getInstance().getUserInfo(AppConfig.userInfoUrl,cachedUser.uid, cachedUser.token, new HttpBusinessCallback() {
                @Override
                public void onFailure(Map<String, ?> statusInfo) {
                    super.onFailure(statusInfo);
                    // The failure callback may not run on the UI thread, so the toast is posted to
                    // it. The login buttons are then shown (259).
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(StartActivity.this, "无法连接服务器!请检查网络.");
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessageDelayed(259, 0);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    // The raw reply text is passed on as msg.obj and parsed in doHandler case 283.
                    if (uiHandler != null) {
                        uiHandler.obtainMessage(283, message).sendToTarget();
                    }
                }
            });
        } else {
            //开启广告页
            if(startMode != null && startMode.equals("0")){
                // bannerImage is already set here, because message 2222 is queued before the
                // host-config request starts and so is handled before 290 or 291.
                if(bannerImage != null && !bannerImage.equals("")){
                    if(uiHandler != null){
                        uiHandler.sendEmptyMessageDelayed(3333,1000);
                    }
                }else{
                    if(uiHandler != null){
                        uiHandler.sendEmptyMessageDelayed(259,0);
                    }
                }
            }else{
                uiHandler.sendEmptyMessageDelayed(259,0);
            }
        }
    }

    private void requestPermissions(){
        //动态获取全关权限
        boolean permissionGranted = true;
        // The loop does not stop at the first missing permission, but the only outcome is whether
        // all four are granted.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        }
        if(!permissionGranted){
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * 获取启动参数
     */
    private void loadBootConfig(){
        // The retry limit is sent as a string. Whatever the reply, loadHostConfig runs afterwards,
        // so the boot request can only add the banner and never stops startup.
        HttpAction.getInstance().getAppInfo(AppConfig.startupUrl, String.valueOf(AppConfig.retryLimit), new HttpBusinessCallback() {
            @Override
            public void onFailure(Map<String, ?> statusInfo) {
                super.onFailure(statusInfo);
               loadHostConfig();
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                if(message != null){
                    CommonParseModel<BootModel> result = JsonUtil.getInstance().fromJson(message, new TypeToken<CommonParseModel<BootModel>>(){}.getType());
                    if (result != null) {
                        // A reply with a failure code sends 259 straight away, hiding the welcome
                        // images before host config has answered.
                        if (!HttpFunction.isSuccessCode(result.code)) {
                            if (uiHandler != null) {
                                if (uiHandler != null) {
                                    uiHandler.sendEmptyMessageDelayed(259, 0);
                                }
                            }
                        } else {
                            if (uiHandler != null) {
                                // The parsed BootModel travels as msg.obj and is unpacked into the
                                // banner fields by case 2222.
                                uiHandler.obtainMessage(2222, result.data).sendToTarget();
                            }
                        }
                    }
                }

                  loadHostConfig();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // loginType and fromThirdPartyLogin are set before authorizing because the platform
            // callbacks read them later. When authorizePlatform returns false the dialog is closed
            // at once; otherwise it stays until a login callback or onCancel2 closes it.
            case R.id.btnWeChat:
                fromThirdPartyLogin = true;
                LoadingDialog.showLoading(this);
                loginType = "weixin";
                final boolean isWeChatClient = shareUtils.authorizePlatform(this, Wechat.NAME, this);
                if (!isWeChatClient) {
                    LoadingDialog.dismissLoading();
                }
                break;
            case R.id.btnQQ:
                fromThirdPartyLogin = true;
                LoadingDialog.showLoading(this);
                loginType = "qq";
                final boolean isQQClient = shareUtils.authorizePlatform(this, QQ.NAME, this);
                if (!isQQClient) {
                    LoadingDialog.dismissLoading();
                }
                break;
            case R.id.btnPhone:
                // Goes through the handler, so the LoginActivity launch happens in doHandler case
                // 258.
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(258, 0);
                }
                break;
            case R.id.btn_user_agreement:
                // Opens the transparent host activity and names, as a string, the fragment it
                // should show.
                Intent userIntent = new Intent(this, FragmentTransparentActivtiy.class);
                userIntent.putExtra("FRAGMENTNAME","UserAgreementFragment");
                startActivity(userIntent);
                break;
            // Reached only after a banner has loaded, since that is when ivWelcome gets this
            // listener; with no href the tap does nothing.
            case R.id.welcome:
                if(bannerHref == null || bannerHref.isEmpty()){
                    break;
                }
                // A null title is sent as an empty string, and the model goes to WebActivity as a
                // serializable extra under "msgBanner".
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = bannerHref;
                if(bannerTitle != null){
                    webModel.title = bannerTitle;
                }else{
                    webModel.title = "";
                }
                if(!webModel.url.isEmpty()){
                    Intent welcomeIntent = new Intent(this, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webModel);
                    welcomeIntent.putExtras(bundle);
                    startActivity(welcomeIntent);
                }
                break;
            // Hides the countdown and skip views, then jumps ahead: 260 when the IM login has
            // already succeeded, otherwise 259.
            case R.id.iv_skip_imgs:
                ivSkip.setVisibility(View.GONE);
                cdvTime.setVisibility(View.GONE);
                if (loginSucceeded) {
                    uiHandler.obtainMessage(260).sendToTarget();
                }else {
                    uiHandler.obtainMessage(259).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 258:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            // Hides both welcome image views and closes any loading dialog; this is the end state
            // when no session is resumed.
            case 259:

                ivWelcome.setVisibility(View.GONE);
                welcome2.setVisibility(View.GONE);
                LoadingDialog.getInstance();
                LoadingDialog.dismissLoading();
                break;
            // Closes the dialog, opens the main tabs and finishes this activity, so Back does not
            // return to the start screen.
            case 260:
                LoadingDialog.getInstance();
                LoadingDialog.dismissLoading();
                startActivity(new Intent(this, TabMenuActivity.class));
                finish();
                break;
            case 261:
                // Reply from reportThirdPartyLogin. A success code starts the IM login with the
                // returned uid and sig, and its result comes back through onLoginSuccess or
                // onLoginFailed. A failure code shows the server message instead.
                loginResult = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<LoginModel>>() {
                }.getType());
                if (loginResult != null) {
                    if (HttpFunction.isSuccessCode(loginResult.code)) {
                        loginMgr.setLoginCallback(this);
                        loginMgr.login(loginResult.data.getUid(), loginResult.data.getSig());
                    } else {
                        ToastUtils.show(getApplicationContext(), loginResult.message);
                        LoadingDialog.dismissLoading();
                    }
                }
                break;
            // Both host-config outcomes lead to the same decision.
            case 290:
                decideNextPage();
                break;
            case 291:
                decideNextPage();
                break;
            case 283://解析用户信息,判断用户是否存在
                CommonParseModel<LoginModel> model283 = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<LoginModel>>() {
                }.getType());
                if (model283 != null) {
                    try {
                        // The IM login uses the fresh sig from the server, and the fresh sig and
                        // token are written to the cache afterwards.
                        if (HttpFunction.isSuccessCode(model283.code)) {
                            LoadingDialog.showLoading(this);
                            loginMgr.setLoginCallback(this);
                            // cachedUser is non-null here because 283 is only posted from the
                            // cached-user branch of decideNextPage.
                            loginMgr.login(cachedUser.uid, model283.data.getSig());
                            CacheDataManager.getInstance().update("sig", model283.data.getSig(), cachedUser.uid + "");
                            CacheDataManager.getInstance().update("ismanager", model283.data.getIsmanager(),
                                    cachedUser.uid + "");
                            CacheDataManager.getInstance().update("token", model283.data.getToken(), cachedUser.uid + "");
                        } else {
                            // A rejected session hides the welcome images and clears the cached
                            // data.
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessageDelayed(259, 0);
                            }
                            CacheDataManager.getInstance().deleteAll();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2222:
                // Only stores the values; decideNextPage, onLoginSuccess, cases 3333 and 4444 and
                // the banner click read them later.
                bootModel = (BootModel) msg.obj;
                bannerImage = bootModel.getImg();
                bannerHref = bootModel.getHref();
                bannerTitle = bootModel.getTitle();
                break;
            case 3333:
                // Pre-login banner: Glide loads bannerImage into welcome2, with login_in as both
                // placeholder and error image. On failure the error image goes on ivWelcome and
                // 259 is sent. On success the drawable also becomes ivWelcome's background (API 16
                // and up, where setBackground exists) and the countdown starts.
                Glide.with(ivWelcome.getContext()).load(Uri.parse(bannerImage)).placeholder(R.drawable.login_in).error(R.drawable.login_in).into(new GlideDrawableImageViewTarget(welcome2) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        ivWelcome.setImageDrawable(errorDrawable);
                        if (uiHandler != null) {
                            uiHandler.obtainMessage(259).sendToTarget();
                            cdvTime.setVisibility(View.GONE);
                            ivSkip.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivWelcome.setBackground(resource);
                        }
                        showWelcomeAdWithCountdown();
                    }
                });
                break;
            case 4444:
                // Post-login banner, sent by onLoginSuccess. It differs from 3333 in how it ends:
                // both a failed load and the end of the countdown send 260 to open the tabs and
                // remove any pending 259.
                Glide.with(ivWelcome.getContext()).load(Uri.parse(bannerImage)).placeholder(R.drawable.login_in).error(R.drawable.login_in).into(new GlideDrawableImageViewTarget(welcome2) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivWelcome.setBackground(errorDrawable);
                        }
                        //解除默认图片点击监听
                        ivWelcome.setOnClickListener(null);
                        if (uiHandler != null) {
                            uiHandler.obtainMessage(260).sendToTarget();
                            uiHandler.removeMessages(259);
                            cdvTime.setVisibility(View.GONE);
                            ivSkip.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        ivWelcome.setOnClickListener(StartActivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivWelcome.setBackground(resource);
                        }
                        // After a third-party login the countdown still runs, but its view and the
                        // skip button are not made visible here.
                        if (!fromThirdPartyLogin) {
                            cdvTime.setVisibility(View.VISIBLE);
                            ivSkip.setVisibility(View.VISIBLE);
                        }
                        cdvTime.startCountDown();
                        cdvTime.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
                            @Override
                            public void onFinish() {
                                if (uiHandler != null) {
                                    uiHandler.obtainMessage(260).sendToTarget();
                                    uiHandler.removeMessages(259);
                                    cdvTime.setVisibility(View.GONE);
                                    ivSkip.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
        }
    }

    /**
     * Used only for the pre-login banner, since 3333 comes only from the branch with no cached
     * user. It makes the banner clickable, shows the countdown and skip button, and on finish
     * sends 259 rather than 260.
     */
    private void showWelcomeAdWithCountdown() {
        ivWelcome.setOnClickListener(this);
        cdvTime.setVisibility(View.VISIBLE);
        ivSkip.setVisibility(View.VISIBLE);
        cdvTime.startCountDown();
        cdvTime.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
            @Override
            public void onFinish() {
                LoadingDialog.getInstance();
                LoadingDialog.dismissLoading();
                if (uiHandler != null) {

                    uiHandler.obtainMessage(259).sendToTarget();
                    cdvTime.setVisibility(View.GONE);
                    ivSkip.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A row without a uid counts as no user; a valid row is also published to App.currentUser.
     */
    private UserInfoDBModel loadCachedUser() {
        UserInfoDBModel entity = CacheDataManager.getInstance().loadUser();
        UserInfoDBModel cachedUser = null;
        if (entity != null && entity.uid != null) {
            cachedUser = entity;
            App.currentUser = cachedUser;
        }
        return cachedUser;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TCLoginMgr.getInstance().setLoginCallback(null);
        // Releases the background view's resources and drops the references so they are not held
        // past destroy.
        if (ivStartBg != null) {
            ivStartBg.release();
            ivStartBg = null;
        }
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    /**
     * Used by both the cached-session and third-party paths. Only the third-party path has
     * loginResult, so only it writes a new user row; the cached path has already updated its row
     * in case 283.
     */
    @Override
    public void onLoginSuccess() {
        loginSucceeded = true;
        if (loginResult != null) {
            UserInfoDBModel entity = new UserInfoDBModel();
            entity.SaveUserInfo(loginResult.data);
        }
        // Reloads the cached user so App.currentUser reflects what was just saved; the return value
        // is not used.
        loadCachedUser();
        //开启广告页
        if(startMode != null && startMode.equals("0")){
            if(bannerImage != null && !bannerImage.equals("")){
                uiHandler.sendEmptyMessageDelayed(4444,1000);
            }else{
                uiHandler.obtainMessage(260).sendToTarget();
            }
        }else{
            uiHandler.obtainMessage(260).sendToTarget();
        }
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onLoginFailed(int i, final String s) {
        loginSucceeded = false;
        // Text containing "kic" after its first character adds a fixed toast. The raw message is
        // also shown unless the code is 6206, so both toasts can appear.
        if(s.indexOf("kic") > 0){
            ToastUtils.show(getApplicationContext(), "您的账号在其他设备上登录，请重试!");
        }
        if (i != 6206) {
            ToastUtils.show(getApplicationContext(), s);
        }

        // Either way the welcome images are hidden and the dialog is closed, leaving the start
        // screen in place.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(259, 0);
        }
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onError2(Platform platform, int i, Throwable throwable) {
        // The platform callback is moved to the UI thread. It logs out and deletes the current
        // user's message records before the user is cleared, then wipes the cache and App's user
        // state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance();
                LoadingDialog.dismissLoading();
                TCLoginMgr.getInstance().logout();
                if (App.currentUser != null) {
                    CacheDataManager.getInstance().deleteMessageRecord(App.currentUser.uid);
                }
                CacheDataManager.getInstance().deleteAll();
                App.userDataCache.clear();
                App.currentUser = null;
            }
        });
    }

    @Override
    public void onComplete2(Platform platform, int i, HashMap<String, Object> hashMap) {
        // loginType from the last button click picks the id field: "unionid" for both buttons
        // handled in onClick, and "userID" for "weibo"; any other value does nothing.
        switch (loginType) {
            case "qq":
                reportThirdPartyLogin(platform, "unionid", "qq");
                break;
            case "weixin":
                reportThirdPartyLogin(platform, "unionid", "weixin");
                break;
            case "weibo":
                reportThirdPartyLogin(platform, "userID", "weibo");
                break;
        }
    }

    @Override
    public void onCancel2(Platform platform, int i) {
        // Only closes the dialog; the screen stays as it was.
        LoadingDialog.dismissLoading();
    }

    /**
     * 第三方账号登录
     *
     * @param platform
     * @param idKey
     * @param loginType
     */
    private void reportThirdPartyLogin(Platform platform, String idKey, final String loginType) {
        // The platform's stored profile is read as JSON. optString gives an empty string for a
        // missing key, so an absent nickname, icon or gender is sent as empty.
        String userInfo = platform.getDb().exportData();
        try {
            JSONObject json = new JSONObject(userInfo);
            final String nickName = json.optString("nickname");
            final String avatarUrl = json.optString("icon");
            final String gender = json.optString("gender");
            String scID = "";
            if (loginType.equals("qq")) {
                // QQ ids are sent without their first four characters
                final String unionId = json.optString(idKey);
                // Example: "abcd1234" becomes "1234"; an id shorter than four characters leaves
                // scID empty.
                if (unionId != null && unionId.length() >= 4) {
                    scID = unionId.substring(4);
                }
            } else {
                scID = json.optString(idKey);
            }

            // The request sends the field this.loginType, which equals the parameter here because
            // onComplete2 passes the same value. Failure posts 259; success passes the raw reply
            // to case 261.
            HttpAction.getInstance().loginThirdParty(AppConfig.openClientLoginUrl,
                    this.loginType, scID, nickName, avatarUrl, gender,
                    App.deviceInfo, AppConfig.retryLimit, new HttpBusinessCallback() {
                        @Override
                        public void onFailure(Map<String, ?> statusInfo) {
                            super.onFailure(statusInfo);
                            if (uiHandler != null) {
                                uiHandler.obtainMessage(259).sendToTarget();
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            super.onSuccess(message);
                            if (uiHandler != null) {
                                uiHandler.obtainMessage(261, message).sendToTarget();
                            }
                        }
                    });
        } catch (JSONException e) {
            // A profile that is not valid JSON is printed, and no request is made.
            e.printStackTrace();
        }
    }

}
