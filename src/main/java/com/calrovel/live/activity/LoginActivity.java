/*
 * Signs a user in either with account and password or through QQ, WeChat or Weibo authorization,
 * then completes a second sign-in through TCLoginMgr before opening TabMenuActivity. Both server
 * requests post code 261 with the raw response, or 1111 on failure. doHandler parses the 261
 * response into loginResult; on a success code it registers this activity as the TCLoginMgr
 * callback and hands over uid and sig. onLoginSuccess saves the returned user, makes it
 * App.currentUser and posts 257, which dismisses the loading dialog and switches screens.
 */
package com.calrovel.live.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TCLoginMgr.TCLoginCallback, ShareUtils.ShareCallBack {

    ImageView backButton;
    EditText userIdInput;
    EditText passwordInput;
    Button loginButton;
    TextView forgetPwdButton;
    TextView registerButton;
    ImageView qqLoginButton;
    ImageView weixinLoginButton;
    ImageView sinaLoginButton;
    ImageView loginBackButton;

    /**
     * Wraps third-party authorization; this activity is passed in as the ShareCallBack that
     * receives onComplete2, onError2 and onCancel2.
     */
    private ShareUtils shareUtils;
    /**
     * Set to "qq", "weixin" or "weibo" just before authorization; onComplete2 reads it to pick the
     * id key, and it is also sent to the server as the login type.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same status-bar setup as the fragment host: a transparent bar over the content
        // on API 21 and later, and a hidden status bar below that.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_login);
        initViews();

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        userIdInput = (EditText) findViewById(R.id.userId);
        passwordInput = (EditText) findViewById(R.id.passWord);
        loginButton = (Button) findViewById(R.id.btn_login);
        forgetPwdButton = (TextView) findViewById(R.id.btn_forgetPwd);
        registerButton = (TextView) findViewById(R.id.btn_register);
        qqLoginButton = (ImageView) findViewById(R.id.btn_login_qq);
        weixinLoginButton = (ImageView) findViewById(R.id.btn_login_weixin);
        sinaLoginButton = (ImageView) findViewById(R.id.btn_login_sina);
        loginBackButton = (ImageView) findViewById(R.id.iv_user_login_back);
        // All clickable views share this activity as their listener, and onClick dispatches on the
        // view id.
        loginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        registerButton = null;
        loginBackButton.setOnClickListener(this);
        shareUtils = new ShareUtils();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.iv_user_login_back:
                finish();
                break;
            case R.id.btn_forgetPwd:
                Intent intent2 = new Intent(LoginActivity.this,FragmentTransparentActivtiy.class);
                intent2.putExtra("FRAGMENTNAME", "RegisterFragment1");
                startActivity(intent2);
                break;
            case R.id.btn_register:
                Intent intent3 = new Intent(LoginActivity.this,FragmentTransparentActivtiy.class);
                intent3.putExtra("FRAGMENTNAME", "RegisterFragment0");
                startActivity(intent3);
                break;
            case R.id.btn_login:
                // The dialog shown here is dismissed by 1111 on request failure, by a non-success
                // code in 261, or by 257 after the full sign-in.
                LoadingDialog.showLoading(this);
                //调用登录接口
                String account = userIdInput.getText().toString().trim();
                // Both fields are trimmed, so leading or trailing spaces in the account or
                // password never reach the server.
                String pwd = passwordInput.getText().toString().trim();
                // The callback only posts messages: 261 carries the response string, which is
                // parsed later in doHandler, and 1111 carries nothing.
                HttpAction.getInstance().login(AppConfig.loginUrl, account, pwd, App.deviceInfo, new HttpBusinessCallback(){
                    @Override
                    public void onSuccess(String url) {
                        super.onSuccess(url);
                        if(uiHandler != null){
                            uiHandler.obtainMessage(261, url).sendToTarget();
                        }
                    }
                    @Override
                    public void onFailure(Map<String, ? extends Object> failureParam) {
                        super.onFailure(failureParam);
                        if(uiHandler != null){
                            uiHandler.obtainMessage(1111).sendToTarget();
                        }
                    }
                });

                break;
            case R.id.btn_login_sina:
                LoadingDialog.showLoading(this);
                loginType = "weibo";
                // When authorizePlatform returns false, the dialog is dismissed at once; otherwise
                // it stays up for the ShareCallBack methods to dismiss or carry forward.
                if(!shareUtils.authorizePlatform(LoginActivity.this, SinaWeibo.NAME, this)){
                    LoadingDialog.dismissLoading();
                }
                break;
            case R.id.btn_login_weixin:
                loginType = "weixin";
                LoadingDialog.showLoading(this);
                if(!shareUtils.authorizePlatform(LoginActivity.this, Wechat.NAME, this)){
                    LoadingDialog.dismissLoading();
                }
                break;
            case R.id.btn_login_qq:
                loginType = "qq";
                LoadingDialog.showLoading(this);
                if(!shareUtils.authorizePlatform(LoginActivity.this, QQ.NAME, this)){
                    LoadingDialog.dismissLoading();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Kept from the 261 response so that onLoginSuccess, called later by TCLoginMgr, can save the
     * same user data.
     */
    private CommonParseModel<LoginModel> loginResult;
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261://登录成功,获取key
                // The callback is registered before login is called below, so it is in place for
                // the result; onDestroy clears it again.
                TCLoginMgr.getInstance().setLoginCallback((TCLoginMgr.TCLoginCallback) this);
                // The unchecked cast is to the generic type that the TypeToken describes; a null
                // parse result skips both branches and posts nothing further.
                loginResult = (CommonParseModel<LoginModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<LoginModel>>() {}.getType());
                if (loginResult != null) {
                    if (HttpFunction.isSuccessCode(loginResult.code)) {
                        //登录腾讯云tls
                        TCLoginMgr.getInstance().login(loginResult.data.getUid(), loginResult.data.getSig());
                    } else {
                        LoadingDialog.dismissLoading();
                        // A server message containing "account" is replaced by a fixed prompt to
                        // enter a valid account; any other message is shown as returned.
                        if (loginResult.message.contains("account")) {
                            ToastUtils.show(getApplicationContext(), "请输入正确的账号!");
                        }else{
                            ToastUtils.show(getApplicationContext(), loginResult.message);
                        }
                    }
                }
                break;
            // Posted by onLoginSuccess when the response carries no uid.
            case 284:
                ToastUtils.show(getApplicationContext(), "异常情况请重试!");
                break;
            case 257://sdk 登录成功
                LoadingDialog.dismissLoading();
                //替换成数据库中的用户
                App.currentUser = CacheDataManager.getInstance().loadUser();
                Intent intent = new Intent(LoginActivity.this, TabMenuActivity.class);
                startActivity(intent);
                finish();
                break;

            // Posted by the onFailure of either request callback; shows a no-connection toast and
            // dismisses the dialog.
            case 1111:
                ToastUtils.show(this, "无法连接服务器!请检查网络.");
                LoadingDialog.dismissLoading();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity and reports the key as consumed; any other key goes to
        // the default handling.
        boolean isReturn = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    @Override
    public void onLoginSuccess() {

        if (loginResult != null) {
            try {
                if (loginResult.data.getUid() == null) {
                    //TLS登录失败
                    uiHandler.obtainMessage(284).sendToTarget();
                } else {
                    UserInfoDBModel model = new UserInfoDBModel();
                    model.SaveUserInfo(loginResult.data);
                    UserInfoDBModel newModel = CacheDataManager.getInstance().loadUser();
                    if (newModel != null && newModel.uid != null) {
                        App.currentUser = newModel;
                    }
                    uiHandler.obtainMessage(257).sendToTarget();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoginFailed(int i, String s) {
        LoadingDialog.dismissLoading();
        // Error code 6206 gets a fixed prompt to restart the client; any other code shows the
        // SDK's message.
        if (i == 6206) {
            ToastUtils.show(getApplicationContext(), "请重启客户端在尝试");
        } else {
            ToastUtils.show(getApplicationContext(), s);
        }
    }

    @Override
    public void onError2(Platform platform, int i, Throwable throwable) {
        DebugLogs.log("------------>"+platform+"-->"+throwable);
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onComplete2(Platform platform, int i, HashMap<String, Object> hashMap) {
        DebugLogs.log("------------>"+platform+"-->"+loginType);
        switch (loginType){
            case "qq":
                loginWithPlatform(platform,"unionid","qq");
                break;
            case "weixin":
                loginWithPlatform(platform,"unionid","weixin");
                break;
            case "weibo":
                loginWithPlatform(platform, "userID","weibo");
                break;
        }
    }

    @Override
    public void onCancel2(Platform platform, int i) {
        LoadingDialog.dismissLoading();
    }

    /**
     * Reads the platform's stored profile as JSON, extracts nickname, icon and gender, and sends
     * them with the platform id, loginType and AppConfig.retryLimit to the third-party login URL.
     * A JSON parse failure is only printed, and no request is sent.
     */
    private void loginWithPlatform(Platform loginPlatform, String keyName ,String platform) {
        PlatformDb data = loginPlatform.getDb();
		String res = data.exportData();
		try {
			JSONObject json = new JSONObject(res);
			String nickName = json.optString("nickname");
			String headImgUrl = json.optString("icon");
			String sex = json.optString("gender");
			String openId = "";
			if(platform.equals("qq")) {
				// 将qq的openid前面4个字符剔除
				String openid_qq = json.optString(keyName);
				// optString returns "" for a missing key, so this check mainly guards short
				// values: "abcd1234" becomes "1234", while a value under four characters leaves
				// openId as "".
				if (openid_qq != null && openid_qq.length() >= 4) {
					openId = openid_qq.substring(4);
				}
			} else {
				// For WeChat and Weibo the id value is used as read.
				openId = json.optString(keyName);
			}
            // A failed third-party login posts 1111, which dismisses the loading dialog.
            HttpAction.getInstance().loginThirdParty(AppConfig.openClientLoginUrl, loginType, openId, nickName, headImgUrl, sex, App.deviceInfo, AppConfig.retryLimit, new HttpBusinessCallback(){
                @Override
                public void onSuccess(String url) {
                    super.onSuccess(url);
                    if(uiHandler != null){
                        uiHandler.obtainMessage(261, url).sendToTarget();
                    }
                }
                @Override
                public void onFailure(Map<String, ? extends Object> failureParam) {
                    super.onFailure(failureParam);
                    if(uiHandler != null){
                        uiHandler.obtainMessage(1111).sendToTarget();
                    }
                }
            });

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference held by the TCLoginMgr instance, so a later sign-in result is not
        // delivered to this destroyed activity.
        TCLoginMgr.getInstance().setLoginCallback((TCLoginMgr.TCLoginCallback)null);
    }
}
