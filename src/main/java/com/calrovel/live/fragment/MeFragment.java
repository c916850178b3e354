/*
 * Builds the signed-in user's "me" page. On view creation it styles the status bar, binds views
 * with ButterKnife, wires every row's click to this fragment and requests the user's details over
 * HTTP. The network callbacks parse JSON and post numbered messages to the base class handler, and
 * doHandler fills the views from them. doHandler also stores userInfo, hasFamily, authSubmitted
 * and taskEnabled, which onClick reads to decide whether a row opens its screen. Most clicks start
 * a host activity with a FRAGMENTNAME extra naming the fragment to show, or a WebActivity carrying
 * a serialized WebTransportModel.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.TaskModel;
import com.calrovel.live.model.UserInfoModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all its rows and receives results through doHandler, so any new
 * row needs both a listener in setClickListeners and a case in onClick.
 */
public class MeFragment extends BaseLazyFragment {

    @InjectView(R.id.btnUserInfo)
    View btnUserInfo;
    @InjectView(R.id.tv_user_id)
    TextView strUserId;
    @InjectView(R.id.btn_edit)
    LinearLayout btnEdit;
    @InjectView(R.id.headImg)
    ImageView headImg;
    @InjectView(R.id.hander)
    ImageView hander;
    @InjectView(R.id.setting)
    ImageView setting;
    @InjectView(R.id.nickname)
    TextView nickname;
    @InjectView(R.id.strFollow_size)
    TextView strFollowSize;
    @InjectView(R.id.strFans_size)
    TextView strFansSize;
    @InjectView(R.id.me_info)
    TextView meInfo;
    @InjectView(R.id.view1)
    View view1;
    @InjectView(R.id.icon_official)
    ImageView iconOfficial;
    @InjectView(R.id.icon_sex)
    ImageView iconSex;
    @InjectView(R.id.icon_title)
    ImageView iconTitle;
    @InjectView(R.id.content)
    TextView content;
    @InjectView(R.id.topPanel)
    RelativeLayout topPanel;
    @InjectView(R.id.bview)
    View bview;
    @InjectView(R.id.strCoins)
    TextView strCoins;
    @InjectView(R.id.btn_coin)
    LinearLayout btnCoin;
    @InjectView(R.id.strPhone)
    TextView strPhone;
    @InjectView(R.id.btn_phone)
    LinearLayout btnPhone;
    @InjectView(R.id.view2)
    View view2;
    @InjectView(R.id.strLevel)
    TextView strLevel;
    @InjectView(R.id.icon_lv)
    ImageView iconLv;
    @InjectView(R.id.btn_level)
    LinearLayout btnLevel;
    @InjectView(R.id.strTask)
    TextView strTask;
    @InjectView(R.id.btnTask)
    LinearLayout btnTask;
    @InjectView(R.id.icon_title2)
    ImageView iconTitle2;
    @InjectView(R.id.btn_rank)
    LinearLayout btnRank;
    @InjectView(R.id.btn_live_mgr)
    LinearLayout btnLiveMgr;
    @InjectView(R.id.btn_blacklist)
    LinearLayout btnBlacklist;
    @InjectView(R.id.view)
    View view;
    @InjectView(R.id.strFamily)
    TextView strFamily;
    @InjectView(R.id.familyNext)
    ImageView familyNext;
    @InjectView(R.id.btnMyFamily)
    LinearLayout btnMyFamily;
    @InjectView(R.id.view3)
    View view3;
    @InjectView(R.id.strAuthentication)
    TextView strAuthentication;
    @InjectView(R.id.btnAuthentication)
    LinearLayout btnAuthentication;
    @InjectView(R.id.btn_fund)
    LinearLayout btnFund;//个人收益
    @InjectView(R.id.btnFollow)
    LinearLayout btnFollow;
    @InjectView(R.id.btnFans)
    LinearLayout btnFans;
    @InjectView(R.id.btnProfit)
    LinearLayout btnProfit;
    @InjectView(R.id.strFollow)
    TextView strFollow;
    @InjectView(R.id.strFans)
    TextView strFans;
    @InjectView(R.id.strProfit)
    TextView strProfit;
    @InjectView(R.id.authNext)
    ImageView authNext;
    @InjectView(R.id.btnOfficialActing)
    LinearLayout btnOfficialActing;
    @InjectView(R.id.OfficialActingNext)
    ImageView ivOfficialActingNext;
    @InjectView(R.id.btn_coin_hostroy)
    LinearLayout btnCoinHostroy;
    @InjectView(R.id.strCoinsHostroy)
    TextView strCoinsHostroy;
    @InjectView(R.id.btn_nobility)
    LinearLayout btnNobility;

    /**
     * Set to true by message 261 when the family name is non-empty; while it is true the family
     * row click does nothing.
     */
    private boolean hasFamily;
    /**
     * Starts false and is rewritten by message 261; while it is true the authentication row click
     * does nothing.
     */
    private boolean authSubmitted = false;
    /**
     * Defaults to true so the task row opens before message 274 arrives; after that it takes the
     * status flag from the task response.
     */
    private boolean taskEnabled = true;
    /**
     * Stays null until message 261 is handled; onClick checks this before opening the user info
     * and phone screens.
     */
    private UserInfoModel userInfo;
    /**
     * Replaced by the data list of a successful 274 response, which may be null, so
     * updateTaskCount checks for null before iterating.
     */
    private List<TaskModel> taskList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup godfather, Bundle savedInstanceState) {
        // On Lollipop and later the layout extends under the status bar and the bar gets the theme
        // colour; on KitKat only the translucent status flag can be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_me_new, godfather, false);
        // Must run before setClickListeners, since the injected fields are null until the view is
        // bound.
        ButterKnife.inject(this, view);

        setClickListeners();
        // Starts the profile request as soon as the view exists; the result arrives later as
        // message 261.
        loadUserInfo();

        return view;
    }

    /**
     * Passes this fragment as the listener for every row, so all clicks are routed to onClick and
     * told apart by view id.
     */
    private void setClickListeners() {

        setting.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnRank.setOnClickListener(this);
        // The rank row is wired but hidden at once, so its onClick case runs only if the row is
        // made visible again.
        btnRank.setVisibility(View.GONE);
        btnCoin.setOnClickListener(this);
        btnCoinHostroy.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnLevel.setOnClickListener(this);
        btnLiveMgr.setOnClickListener(this);
        btnBlacklist.setOnClickListener(this);
        btnUserInfo.setOnClickListener(this);
        btnMyFamily.setOnClickListener(this);
        btnTask.setOnClickListener(this);
        btnProfit.setOnClickListener(this);
        btnFund.setOnClickListener(this);
        btnAuthentication.setOnClickListener(this);
        btnOfficialActing.setOnClickListener(this);
        // Forces the profit and family rows visible whatever the layout declares.
        btnProfit.setVisibility(View.VISIBLE);
        btnMyFamily.setVisibility(View.VISIBLE);

        btnNobility.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Calls the base class first so its own click handling runs before the switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting://设置
                Intent settingIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                settingIntent.putExtra("FRAGMENTNAME", "SettingFragment");
                startActivity(settingIntent);
                break;
            case R.id.btnUserInfo:
                // A null userInfo means message 261 has not arrived yet, so the tap is ignored
                // rather than sending an empty id.
                if (userInfo != null) {
                    Intent userinfoIntent = new Intent(getActivity(), FollewOrFansActivity.class);
                    Bundle modelBundle = new Bundle();
                    // The uid is passed as a string under the key "userinfo".
                    modelBundle.putString("userinfo", String.valueOf(userInfo.getUid()));
                    userinfoIntent.putExtras(modelBundle);
                    getActivity().startActivity(userinfoIntent);
                }
                break;
            case R.id.btn_edit:
                Intent editIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                editIntent.putExtra("FRAGMENTNAME", "EditInfoFragment");
                startActivity(editIntent);
                break;

            case R.id.btn_nobility://贵族
                Intent nobilityIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                nobilityIntent.putExtra("FRAGMENTNAME", "NobilityControlFragment");
                nobilityIntent.putExtra("fragmentData", "0");
                startActivity(nobilityIntent);
                break;

            case R.id.btn_rank:
                Intent rankIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);//MyTitleFragment
                rankIntent.putExtra("FRAGMENTNAME", "MyTitleFragment");
                startActivity(rankIntent);
                break;
            case R.id.btnTask:
                if (taskEnabled) {
                    Intent taskIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    taskIntent.putExtra("FRAGMENTNAME", "TaskFragment");
                    startActivity(taskIntent);
                }
                break;
            case R.id.btn_coin:
                WebTransportModel msgTransportModel = new WebTransportModel();
                msgTransportModel.url = AppConfig.wxPayUrl;
                msgTransportModel.title = "充值";
                // A blank recharge URL skips the launch, so the row does nothing instead of
                // opening an empty page.
                if (!msgTransportModel.url.isEmpty()) {
                    Intent rechargeIntent = new Intent(getActivity(), WebActivity.class);
                    Bundle modelBundle = new Bundle();
                    modelBundle.putSerializable("msgBanner", msgTransportModel);
                    rechargeIntent.putExtras(modelBundle);
                    getActivity().startActivity(rechargeIntent);
                }
                break;
            case R.id.btnProfit://我的分红
                Intent profitIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                profitIntent.putExtra("FRAGMENTNAME", "MyProfitFragment");
                startActivity(profitIntent);
                break;
            case R.id.btn_phone:
                // Message 261 blanks an invalid number to "" instead of leaving it null. For
                // example, a cellphone value that fails isPhoneNumber becomes "", so this check
                // passes and the bind screen receives "".
                if (userInfo != null && userInfo.getCellphone() != null) {
                    Intent phoneIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    phoneIntent.putExtra("FRAGMENTNAME", "PhoneBindFragment");
                    phoneIntent.putExtra("fragmentData", userInfo.getCellphone());
                    startActivity(phoneIntent);
                }
                break;
            case R.id.btn_fund://个人收益
                Intent foundIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                foundIntent.putExtra("FRAGMENTNAME", "FoundFragment");
                startActivity(foundIntent);
                break;
            case R.id.btn_level://等级
                Intent lvIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                lvIntent.putExtra("FRAGMENTNAME", "MyLevelFragment");
                startActivity(lvIntent);
                break;
            case R.id.btnAuthentication://实名认证
                // authSubmitted is true when the auth name is the verified text, and then the row
                // does not open the identity screen.
                if (!authSubmitted) {
                    startActivity(new Intent(getActivity(), IdentityAuthFragment.class));
                }
                break;
            case R.id.btnMyFamily:
                // Only users without a family can open the family screen from here.
                if (!hasFamily) {
                    Intent familyIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    familyIntent.putExtra("FRAGMENTNAME", "MyFamilyFragment");
                    startActivity(familyIntent);
                }
                break;
            case R.id.btnOfficialActing:
                Intent actingIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                actingIntent.putExtra("FRAGMENTNAME", "OfficialActingFragmnet");
                startActivity(actingIntent);
                break;
            case R.id.btn_live_mgr://直播间管理
                Intent liveMgrIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                liveMgrIntent.putExtra("FRAGMENTNAME", "LiveRoomManagerFragment");
                startActivity(liveMgrIntent);
                break;
            case R.id.btn_blacklist://黑名单
                Intent manageIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                manageIntent.putExtra("FRAGMENTNAME", "BlackListMgrFragmnet");
                startActivity(manageIntent);
                break;
            case R.id.btn_coin_hostroy:
                WebTransportModel coinTransportModel = new WebTransportModel();
                coinTransportModel.url = AppConfig.rewardUrl;
                coinTransportModel.title = "金币历史";
                // Same guard as the recharge row: an empty reward URL means no page is opened.
                if (!coinTransportModel.url.isEmpty()) {
                    Intent coinIntent = new Intent(getActivity(), WebActivity.class);
                    Bundle modelBundle = new Bundle();
                    modelBundle.putSerializable("msgBanner", coinTransportModel);
                    coinIntent.putExtras(modelBundle);
                    getActivity().startActivity(coinIntent);
                }
                break;
            default://未知点击
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // Carries the UserInfoModel posted by loadUserInfo. Any null getter result throws
            // inside this block, and the catch below stops the update at that point, leaving later
            // views and the cache as they were.
            case 261://视图初始化
                try {
                    userInfo = (UserInfoModel) msg.obj;
                    // Loads the avatar into a 120x120 circle crop, with the default drawable shown
                    // while loading and on error.
                    Glide.with(headImg.getContext())
                            .load(userInfo.getAvatar()).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                            .bitmapTransform(new CropCircleTransformation(headImg.getContext()))
                            .override(120, 120)
                            .into(headImg);
                    // Shows the id in the form "ID : 12345".
                    strUserId.setText(String.format("ID : %s", String.valueOf(userInfo.getUid())));
                    nickname.setText(userInfo.getNickname());
                    strFollowSize.setText(userInfo.getConcern());
                    strFansSize.setText(userInfo.getFans());
                    content.setText(userInfo.getSign());
                    strCoins.setText(Utility.formatCoin(userInfo.getCoin()));
                    // Appends the points suffix to the shell value, e.g. 50 shows as "50积分".
                    strProfit.setText(userInfo.getShell() + "积分");
                    strFamily.setText(userInfo.getFamilyname());
                    // A null family name throws here and aborts the remaining updates. An empty
                    // name means no family, which keeps the family row clickable.
                    hasFamily = !userInfo.getFamilyname().isEmpty();
                    // The arrow is hidden when a family exists, matching the click being ignored
                    // in onClick.
                    if (hasFamily) familyNext.setVisibility(View.INVISIBLE);
                    // Reads the manager flag from the cached App.currentUser, not from the fresh
                    // userInfo.
                    if (App.currentUser.ismanager) iconOfficial.setVisibility(View.GONE);
                    if (userInfo.is_agent()) {
                        btnOfficialActing.setVisibility(View.VISIBLE);
                    } else {
                        btnOfficialActing.setVisibility(View.GONE);
                    }
                    // Status "2" (under review) and "4" disable the row; "1" and "3" enable it.
                    // Status "4" also hides the arrow and caches auth as true for this uid.
                    if (userInfo.getAuthStatus() != null) {
                        switch (userInfo.getAuthStatus()) {
                            case "1":
                                strAuthentication.setText("不通过");
                                btnAuthentication.setEnabled(true);
                                authSubmitted = false;
                                break;
                            case "2":
                                strAuthentication.setText("审核中");
                                btnAuthentication.setEnabled(false);
                                authSubmitted = true;
                                break;
                            case "3":
                                strAuthentication.setText("未提交审核信息");
                                btnAuthentication.setEnabled(true);
                                authSubmitted = false;
                                break;
                            case "4":
                                authSubmitted = true;
                                authNext.setVisibility(View.INVISIBLE);
                                strAuthentication.setText(userInfo.getAuthName());
                                btnAuthentication.setEnabled(false);
                                CacheDataManager.getInstance().update("auth", true, String.valueOf(userInfo.getUid()));
                                break;
                            default:
                                strAuthentication.setText(userInfo.getAuthName());
                                break;
                        }
                    }

                    // Runs after the switch, so authSubmitted always ends up true only when the
                    // auth name equals the verified text, whatever the status. Example: status "2"
                    // with any other name leaves the row disabled by the switch, but authSubmitted
                    // becomes false.
                    if (userInfo.getAuthName().equals("已认证")) {
                        authSubmitted = true;
                    } else {
                        authSubmitted = false;
                    }
                    // Overwrites whatever text the status switch set, so the row always shows the
                    // auth name from the response.
                    strAuthentication.setText(userInfo.getAuthName());
                    // A valid number is shown masked; an invalid one is blanked both on screen and
                    // in userInfo, so the cache write below stores "".
                    if (TCUtils.isPhoneNumber(userInfo.getCellphone())) {
                        strPhone.setText(TCUtils.maskPhone(userInfo.getCellphone()));
                    } else {
                        strPhone.setText("");
                        userInfo.setCellphone("");
                    }
                    // Prefixes the level number, e.g. level 3 shows as "LV.3".
                    strLevel.setText("LV." + userInfo.getLevel());
                    // The helper supplies both the title icon, chosen by uid, and the level badge
                    // bitmap, chosen by level.
                    UserMemberLevel level = new UserMemberLevel(getContext());
                    level.setTitleIcon(iconTitle, userInfo.getUid());
                    iconLv.setImageBitmap(level.getLevelBitmap(userInfo.getLevel()));

                    // Only the value "1" shows the male icon; every other non-null value shows the
                    // female icon.
                    if (userInfo.getSex().equals("1")) {
                        iconSex.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.male));
                    } else {
                        iconSex.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.female));
                    }
                    // The extra icon is shown only when xanchor is exactly "1"; a null value hides
                    // it.
                    if (userInfo.getXanchor() != null && userInfo.getXanchor().equals("1")) {
                        hander.setVisibility(View.VISIBLE);
                    } else {
                        hander.setVisibility(View.GONE);
                    }
                    //更新用户最新的缓存
                    CacheDataManager.getInstance().update("coin", userInfo.getCoin(), String.valueOf(userInfo.getUid()));
                    // Each profile field is written to the local cache under this user's uid, so
                    // other screens reading the cache see the fresh values.
                    CacheDataManager.getInstance().update("shell", userInfo.getShell(), String.valueOf(userInfo.getUid()));
                    CacheDataManager.getInstance().update("sign", userInfo.getSign(), String.valueOf(userInfo.getUid()));
                    CacheDataManager.getInstance().update("nickname", userInfo.getNickname(), String.valueOf(userInfo.getUid()));
                    CacheDataManager.getInstance().update("avatar", userInfo.getAvatar(), String.valueOf(userInfo.getUid()));
                    CacheDataManager.getInstance().update("level", userInfo.getLevel(), String.valueOf(userInfo.getUid()));
                    CacheDataManager.getInstance().update("cellphone", userInfo.getCellphone(), String.valueOf(userInfo.getUid()));
                    // Reloads the global current user after all the cache writes, so it reflects
                    // every field updated above.
                    App.currentUser = CacheDataManager.getInstance().loadUser();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 1: //个人收益控制
                // Posted by loadFundSwitch; true shows the personal income row and false hides it.
                Boolean fundStatus = (Boolean) msg.obj;
                if (fundStatus) {
                    btnFund.setVisibility(View.VISIBLE);
                } else {
                    btnFund.setVisibility(View.GONE);
                }
                break;
            case 2: //任务中心控制
                // Shows or hides the task centre row according to the boolean carried by the
                // message.
                Boolean taskStatus = (Boolean) msg.obj;
                if (taskStatus) {
                    btnTask.setVisibility(View.VISIBLE);
                } else {
                    btnTask.setVisibility(View.GONE);
                }
                break;

            case 274:
                // The TypeToken keeps the generic TaskModel type, so the parser builds a typed
                // list instead of raw maps.
                CommonListResult<TaskModel> taskList = (CommonListResult<TaskModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new
                        TypeToken<CommonListResult<TaskModel>>() {
                        }.getType());
                // A null parse result or a non-success code leaves the task state and count
                // unchanged.
                if (taskList != null && HttpFunction.isSuccessCode(taskList.code)) {
                    taskEnabled = taskList.status;
                    // Stores todayGain in App.startTime, making it global rather than per
                    // fragment.
                    App.startTime = taskList.todayGain;
                    this.taskList = taskList.data;
                    updateTaskCount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts tasks whose status is 1 into App.sessionCount and shows the count. Example: statuses
     * 1, 0, 1 give 2. The counter is reset to 0 first so repeated calls do not add up. A null or
     * empty list leaves both the counter and the text as they were.
     */
    private void updateTaskCount() {
        if (taskList != null && taskList.size() > 0) {
            App.sessionCount = 0;
            for (TaskModel taskModel : taskList) {
                if (taskModel.getStatus() == 1) {
                    App.sessionCount = App.sessionCount + 1;
                }
            }
            strTask.setText(String.valueOf(App.sessionCount));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the fund switch on every resume, so the income row follows server changes.
        loadFundSwitch();
        // The profile is reloaded on resume only when App.isDebug is set; otherwise it is loaded
        // once, in onCreateView.
        if (App.isDebug) {
            loadUserInfo();
        }
    }

    @Override
    public void onVisibleAgain() {
        // Adds nothing to the base behaviour; the page is not refreshed when it becomes visible
        // again.
        super.onVisibleAgain();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset clears the injected views, so any handler work that runs after this point finds
        // them null.
        ButterKnife.reset(this);
        // Drops a pending profile message so a response that arrives late is not applied to views
        // that were just cleared.
        handler.removeMessages(261);
    }

    //http 网络请求
    private void loadUserInfo() {
        // Uses the uid and token of App.currentUser, so it requires a logged-in user to be set
        // before the view is created.
        HttpAction.getInstance().getUserDetail(AppConfig.settingCenterUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DebugLogs.print("response:" + response);
                // Parses the whole response into CommonParseModel, whose data field holds the
                // UserInfoModel.
                CommonParseModel<UserInfoModel> userInfoModel = (CommonParseModel<UserInfoModel>) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<UserInfoModel>>() {
                }.getType());
                // Posts only on a parsed success response; the null check on handler avoids
                // posting once no handler exists.
                if (userInfoModel != null && HttpFunction.isSuccessCode(userInfoModel.code)) {
                    if (handler != null)
                        handler.obtainMessage(261, userInfoModel.data).sendToTarget();
                }
            }
        });
    }

    private void loadFundSwitch() {
        // Requests the "thirdapps" switch group; the result decides whether the income row is
        // shown.
        HttpAction.getInstance().getPositionInfo(AppConfig.switchsUrl, "thirdapps", App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    // Assumes a JSON object; a malformed body throws JSONException, is caught
                    // below, and nothing is posted.
                    JSONObject responseObject = new JSONObject(s);
                    String code = responseObject.optString("code");
                    String data = responseObject.optString("data");
                    // The data field is read as text and parsed again. For example, data of
                    // {"switch":true} yields true, and a missing "switch" key yields false. A
                    // missing data field gives an empty string, which makes JSONObject throw, so
                    // nothing is posted.
                    boolean fund = new JSONObject(data).optBoolean("switch", false);
                    // The code is checked after parsing, so a success code with unparsable data
                    // still posts nothing.
                    if (HttpFunction.isSuccessCode(code)) {
                        if (handler != null)
                            handler.obtainMessage(1, fund).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
