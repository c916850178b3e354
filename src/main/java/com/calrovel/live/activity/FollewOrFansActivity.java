/*
 * Shows a user profile page whose header card sits above a paged list of that user's followed
 * accounts or fans in an XRecyclerView. Every network callback hands its result to `uiHandler`
 * with a message code, and `doHandler` applies it on the UI thread. Code 261 fills the header, 265
 * fills the list, 280 and 281 follow and unfollow, and 1 and 287 enter a room. `tabType` picks
 * which list endpoint is queried, and `pageNum` and `isLoadingMore` tie refresh and load-more to
 * how code 265 merges results. `isSelf` decides whether header buttons edit your own profile or
 * act on another user.
 */
package com.calrovel.live.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.adapter.FollowOrFansRecyclerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.DialogShowPic;
import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.CpncernModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.PreLiveModel;
import com.calrovel.live.model.UserInfoModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.MyOnPageChangeListener;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶資料頁面
 */
public class FollewOrFansActivity extends BaseActivity implements
		XRecyclerView.LoadingListener,
		MyOnPageChangeListener.onPageChangeListener {

	/**
	 * Backing list shared with the adapter, so mutating it and calling notifyDataSetChanged is how
	 * rows change; message 265 appends to it, and refresh, tab switches and onDestroy clear it.
	 */
	private ArrayList<CpncernModel> dataList;
	private FollowOrFansRecyclerAdapter adapter;

	/**
	 * Uid of the profile being shown, read from the "userinfo" extra; it stays null when the
	 * activity is started without extras.
	 */
	private String userId;
	/**
	 * URL of the list currently shown: AppConfig.myConcernUrl for the first tab,
	 * AppConfig.myFansUrl for the second. It is passed as the request URL to loadFollowList.
	 */
	private String tabType;
	/**
	 * Chooses how message 265 merges a page: false clears the list and ends the refresh animation,
	 * true keeps the rows and ends the load-more animation.
	 */
	private boolean isLoadingMore;
	/**
	 * Next page to request: reset to 1 on refresh or tab change, then replaced by the server's npi
	 * after each successful list response.
	 */
	private int pageNum;

	private PreLiveModel preLive;
	private LiveModel liveModel;
	private UserInfoModel<UserInfoModel.InvesterBean> userInfo;
	private UserMemberLevel memberLevel;
	private ImageView backButton;
	private ImageView settingButton;
	private ImageView headImage;
	private TextView userIdText;
	private TextView editButton;
	private ImageView nobLevelImage;
	private TextView followNumText;
	private TextView fansNumText;
	private TextView nicknameText;
	private ImageView sexImage;
	private ImageView levelImage;
	private ImageView avatarImage;
	private ImageView roomBackground;
	private ImageView starBackground;
	private LinearLayout rankLayout;
	private ImageView rankHead1;
	private ImageView rankHead2;
	private ImageView rankHead3;
	private ImageView blurBackground;
	private ImageView beautyNumberImage;
	private RelativeLayout headerLayout;
	private TextView signText;
	static public int sDefaultTab = 0;
	private TCChatRoomMgr chatRoomMgr;

	private ImageView tabImage1;
	private ImageView tabImage2;
	private TextView tab1Text;
	private TextView tab2Text;

	private DialogchangHeadImage<String> headImageDialog;

	private MyOnPageChangeListener pageChangeListener;

	/**
	 * True while the shown uid equals the logged-in uid; showUserInfo sets it, and onClick uses it
	 * to choose between edit/settings and follow/more-menu actions.
	 */
	private boolean isSelf;

	@InjectView(R.id.ll_follow_or_fans_bg)
	LinearLayout llFolowFans;

	@InjectView(R.id.view_follow_fans)
	View viewFF;

	@InjectView(R.id.recyclerview)
	XRecyclerView recyclerview;

	// 关注/已关注
	@InjectView(R.id.tv_folows)
	TextView tv_folows;

	/**
	 * Defaults to the first tab's list, page 1, not loading more, and treats the profile as the
	 * user's own until showUserInfo compares uids.
	 */
	public FollewOrFansActivity() {
		super();
		tabType = AppConfig.myConcernUrl;
		pageNum = 1;
		isLoadingMore = false;
		isSelf = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// On Lollipop and later the content is laid out under a transparent status bar, which is
		// why the header gets a top margin of App.statusBarHeight in initRecyclerView; older
		// versions hide the status bar with FLAG_FULLSCREEN instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 需要处理全屏情况下Statusbar的展示方式
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The layout must be set before ButterKnife.inject, or the @InjectView fields such as
		// recyclerview and tv_folows stay unbound.
		setContentView(R.layout.fragment_list_new);
		ButterKnife.inject(this);
		// The list, adapter and header views must exist before loadInitialData starts requests,
		// because doHandler writes to them when the responses arrive.
		initRecyclerView();
		loadInitialData();
	}

	private void initRecyclerView() {
		dataList = new ArrayList<CpncernModel>();
		chatRoomMgr = new TCChatRoomMgr();
		memberLevel = new UserMemberLevel(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(
				FollewOrFansActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		// Inflated against the content view only to get proper layout params; attachToRoot is
		// false because the view is added to the list as a header further down.
		View view = LayoutInflater.from(FollewOrFansActivity.this).inflate(
				R.layout.top_headview_follew_or_fans,
				(ViewGroup) findViewById(android.R.id.content), false);
		ImageView bottomLine = (ImageView) view
				.findViewById(R.id.iv_bottom_line);
		tab1Text = (TextView) view.findViewById(R.id.tab_1);
		tab2Text = (TextView) view.findViewById(R.id.tab_2);

		tabImage1 = (ImageView) view.findViewById(R.id.tab_img_1);
		tabImage2 = (ImageView) view.findViewById(R.id.tab_img_2);

		roomBackground = (ImageView) view.findViewById(R.id.iv_space_room_bg);

		// Starts on the first tab, matching the myConcernUrl default set in the constructor.
		tab1Text.setSelected(true);
		tab1Text.setText("关注");
		tab2Text.setText("粉丝");
		pageChangeListener = new MyOnPageChangeListener(
				"FollewOrFansActivity", this);
		pageChangeListener.setup(bottomLine, FollewOrFansActivity.this);
		// Moves the tab indicator under the first tab at start-up, matching the initial selection.
		pageChangeListener.onPageSelected(0);

		// 个人信息header **************************************************
		blurBackground = (ImageView) view.findViewById(R.id.BlurImages);
		headImage = (ImageView) view.findViewById(R.id.headImg);
		rankHead1 = (ImageView) view.findViewById(R.id.rank_head_1);
		rankHead2 = (ImageView) view.findViewById(R.id.rank_head_2);
		rankHead3 = (ImageView) view.findViewById(R.id.rank_head_3);
		backButton = (ImageView) view.findViewById(R.id.btnBack);
		settingButton = (ImageView) view.findViewById(R.id.btnSetting);
		levelImage = (ImageView) view.findViewById(R.id.imageLevel);
		userIdText = (TextView) view.findViewById(R.id.userId);
		signText = (TextView) view.findViewById(R.id.content);
		nicknameText = (TextView) view.findViewById(R.id.nickname);
		avatarImage = (ImageView) view.findViewById(R.id.hander);
		starBackground = (ImageView) view.findViewById(R.id.starBg);
		sexImage = (ImageView) view.findViewById(R.id.six);
		editButton = (Button) view.findViewById(R.id.btn_edit);
		rankLayout = (LinearLayout) view.findViewById(R.id.Rank);
		headerLayout = (RelativeLayout) view.findViewById(R.id.linearLayout2);
		nobLevelImage = (ImageView) view.findViewById(R.id.iv_nob_level);
		beautyNumberImage = (ImageView) view.findViewById(R.id.iv_beauty_number);
		followNumText = (TextView) view.findViewById(R.id.tv_follow_num);
		fansNumText = (TextView) view.findViewById(R.id.tv_fans_num);
		// Only on Lollipop and later does content draw behind the status bar, so the header row is
		// pushed down by the status-bar height there, plus 15 pixels on the left.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, App.statusBarHeight, 0, 0);
			headerLayout.setLayoutParams(params);
		}

		// Adding the inflated view as a header puts the profile card in the same scrolling list as
		// the follow/fans rows.
		recyclerview.addHeaderView(view);
		tab1Text.setOnClickListener(FollewOrFansActivity.this);
		tab2Text.setOnClickListener(FollewOrFansActivity.this);

		backButton.setOnClickListener(FollewOrFansActivity.this);
		settingButton.setOnClickListener(FollewOrFansActivity.this);
		editButton.setOnClickListener(FollewOrFansActivity.this);
		tv_folows.setOnClickListener(FollewOrFansActivity.this);
		rankLayout.setOnClickListener(FollewOrFansActivity.this);
		headImage.setOnClickListener(FollewOrFansActivity.this);
		roomBackground.setOnClickListener(this);

		recyclerview.setLayoutManager(layoutManager);
		recyclerview.setLoadingListener(FollewOrFansActivity.this);

		adapter = new FollowOrFansRecyclerAdapter(FollewOrFansActivity.this,
				R.layout.item_follew_or_fans, dataList);
		recyclerview.setAdapter(adapter);
		// Tapping a row opens another instance of this activity for that row's uid, so profiles
		// can be browsed from list to list.
		adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view,
					RecyclerView.ViewHolder viewholder, int position) {
				// 列表前有两个头部项
				if (position - 2 >= 0) {
					// Adapter positions count the header rows, so position 2 maps to dataList
					// index 0 and position 5 to index 3; taps on positions 0 and 1 are ignored.
					CpncernModel item = dataList.get(position - 2);
					Intent intent = new Intent(FollewOrFansActivity.this,
							FollewOrFansActivity.class);
					Bundle bundle = new Bundle();
					String userId = item.getUid();
					bundle.putString("userinfo", userId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public boolean onItemLongClick(View view,
					RecyclerView.ViewHolder holder, int position) {
				// Returning false means long presses are not consumed and trigger nothing here.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tab_1:
			// Switching tabs swaps the endpoint and restarts at page 1. isLoadingMore is not
			// reset, so it keeps whatever the last refresh or load-more set.
			tabType = AppConfig.myConcernUrl;
			pageNum = 1;
			// The request is only queued here; resetTabState then clears the old rows at once, and
			// the new rows arrive later through message 265.
			loadFollowList(userId, App.currentUser.token, tabType, pageNum);
			resetTabState();
			tabImage1.setImageDrawable(ContextCompat.getDrawable(this,
					R.color.color_37dce2));
			tab1Text.setTextColor(ContextCompat.getColor(this,
					R.color.color_0bcdcc));
			pageChangeListener.onPageSelected(0);
			tab1Text.setSelected(true);
			break;
		case R.id.tab_2:
			tabType = AppConfig.myFansUrl;
			pageNum = 1;
			loadFollowList(userId, App.currentUser.token, tabType, pageNum);
			resetTabState();
			tabImage2.setImageDrawable(ContextCompat.getDrawable(this,
					R.color.color_37dce2));
			tab2Text.setTextColor(ContextCompat.getColor(this,
					R.color.color_0bcdcc));
			pageChangeListener.onPageSelected(1);
			tab2Text.setSelected(true);
			break;
		case R.id.headImg:
			if (userInfo != null) {
				DialogShowPic d = new DialogShowPic();
				d.showPicture(this, userInfo.getAvatar());
			}
			break;

		// 关注,取消关注
		case R.id.tv_folows:
			// Follows or unfollows based on the current isMyconcern flag; messages 280 and 281
			// flip that flag on success, so the next tap does the opposite. This relies on
			// userInfo already having been loaded by message 261.
			if (userInfo.isMyconcern()) { // 已关注
				unfollowUser(userInfo.getUid() + "");
			} else
				followUser(userInfo.getUid() + "");
			break;

		// 编辑
		case R.id.btn_edit:
			// The same button edits your own profile, or works as the follow/unfollow toggle on
			// someone else's profile.
			if (isSelf) {
				Intent intent = new Intent(FollewOrFansActivity.this,
						FragmentMgrActivity.class);
				intent.putExtra("FRAGMENTNAME", "EditInfoFragment");
				startActivity(intent);
			} else {
				if (userInfo.isMyconcern()) { // 已关注
					unfollowUser(userInfo.getUid() + "");
				} else
					followUser(userInfo.getUid() + "");
			}
			break;

		// 进入个人直播间
		case R.id.iv_space_room_bg:
			// The room cover is only visible for real-name users (see showUserInfo), and this
			// check also stops taps from starting enterRoom for anyone else.
			if (userInfo.isRealName()) {
				enterRoom();
			}
			break;

		// 用戶设置
		case R.id.btnSetting:
			// On your own profile this opens settings; on another user's profile it opens the
			// report/blacklist menu instead.
			if (isSelf) {
				Intent intent = new Intent(FollewOrFansActivity.this,
						FragmentMgrActivity.class);
				intent.putExtra("FRAGMENTNAME", "SettingFragment");
				startActivity(intent);
			} else {
				showMoreMenu();
			}
			break;
		// 守护排行榜
		case R.id.Rank:
			Intent intent = new Intent(FollewOrFansActivity.this,
					FragmentTransparentActivtiy.class);
			intent.putExtra("FRAGMENTNAME",
					"GuardianRankingFragment");
			// The guardian ranking screen gets the shown user's uid as its fragment data.
			intent.putExtra("fragmentData", userId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 更多菜单弹窗: 举报、加入黑名单
	 */
	private void showMoreMenu() {
		// Two-level menu: the first dialog lists App.moreMenuItems, and choosing the report entry
		// opens a second dialog with App.reportItems whose chosen text becomes the report reason.
		headImageDialog = new DialogchangHeadImage<String>();
		headImageDialog.showReportDialog(FollewOrFansActivity.this,
				new AdapterItemCallBack() {
					@Override
					public void onItemSelected(String response) {
						// The selected menu text itself decides the action, so these literals must
						// match the entries in App.moreMenuItems.
						if (response.equals("举报")) {
							headImageDialog = new DialogchangHeadImage<String>();
							headImageDialog.showReportDialog(
									FollewOrFansActivity.this,
									new AdapterItemCallBack() {
										@Override
										public void onItemSelected(
												String response) {
											// Sends the reporter's uid and token, the reported uid
											// and the chosen reason string.
											httpAction.reportUser(
													AppConfig.reportUrl,
													App.currentUser.uid, App.currentUser.token,
													userInfo.getUid(),
													response,
													new HttpBusinessCallback() {
														@Override
														public void onSuccess(
																final String response) {
															super.onSuccess(response);
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	CommonParseModel<String> commonParseModel = (CommonParseModel<String>) JsonUtil
																			.getInstance()
																			.fromJson(
																					response,
																					new TypeToken<CommonParseModel<String>>() {
																					}
																							.getType());
																	// Only a parsed body with a success code gives
																	// feedback; failures or unparsable responses show
																	// nothing.
																	if (commonParseModel != null
																			&& HttpFunction
																					.isSuccessCode(commonParseModel.code)) {
																		ToastUtils
																				.show(getApplicationContext(),
																						"举报成功");
																	}
																}
															});
														}
													});
										}
									}, App.reportItems);
						} else if (response.equals("加入黑名单")) {
							// The blacklist add goes through the blacklist command with the "add"
							// action on the blacklist url.
							httpAction.executeCommand(
									AppConfig.deleteBlacklistUrl,
									userInfo.getUid(), App.currentUser.uid, App.currentUser.token,
									"add", new HttpBusinessCallback() {
										@Override
										public void onSuccess(
												final String response) {
											super.onSuccess(response);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													CommonParseModel<String> commonParseModel = (CommonParseModel<String>) JsonUtil
															.getInstance()
															.fromJson(
																	response,
																	new TypeToken<CommonParseModel<String>>() {
																	}
																			.getType());
													if (commonParseModel != null
															&& HttpFunction
																	.isSuccessCode(commonParseModel.code)) {
														ToastUtils
																.show(getApplicationContext(),
																		"拉黑成功");
													}
												}
											});
										}
									});
						}
					}
				}, App.moreMenuItems);
	}

	@Override
	public void doHandler(Message msg) {
		super.doHandler(msg);
		switch (msg.what) {
		case 1:

			// Code 1 carries the PreLiveModel posted by enterRoom; its live data is copied into a
			// LiveModel whose room ids and host are taken from the profile's uid.
			preLive = (PreLiveModel) msg.obj;
			// The room id decides the path: above zero enters the live room through enterLiveRoom,
			// while zero or less opens ChatRoomActivity directly.
			final int initRoom = preLive.getAvroom_id();
			liveModel = new LiveModel();
			liveModel.setTitle(preLive.getLiveData().getTitle());
			liveModel.setAdmireCount(preLive.getLiveData().getAdmireCount());
			liveModel.setCover(preLive.getLiveData().getCover());
			liveModel.setAvRoomId(userInfo.getUid() + "");
			liveModel.setChatRoomId(userInfo.getUid() + "");
			liveModel.setWatchCount(preLive.getLiveData().getWatchCount());
			liveModel.setCreateTime(preLive.getLiveData().getCreateTime());
			liveModel.setVip_level(userInfo.getVip_level());
			liveModel.setLevel(preLive.getLiveData().getLevel());
			liveModel.setShow(false);
			liveModel.setRoom_password(preLive.getLiveData().getRoom_password());
			liveModel.setFamily(preLive.getLiveData().getFamily());
			liveModel.setAccumulatePoints(preLive.getLiveData()
					.getAccumulatePoints());
			liveModel.setSteamurl(preLive.getLiveData().getSteamurl());
			// Pre starts as "1" and is replaced with the server's value just before enterLiveRoom,
			// on both the password and no-password paths.
			liveModel.setPre("1");

			LiveModel.HostBean host = new LiveModel.HostBean();
			host.setUsername(userInfo.getNickname());
			host.setUid(userInfo.getUid() + "");
			host.setAvatar("");
			liveModel.setHost(host);

			LiveModel.LbsBean lbs = new LiveModel.LbsBean();
			lbs.setAddress("");
			lbs.setLatitude("0");
			lbs.setLongitude("0");
			liveModel.setLbs(lbs);

			// Example: avroom_id 8 with room_password "1" shows the unlock dialog first; avroom_id
			// 8 with any other password value enters straight away.
			if (initRoom > 0) {

				if (liveModel != null) {
					// A room_password of exactly "1" marks a locked room; null or any other value
					// skips the unlock dialog.
					if (liveModel.getRoom_password() != null
							&& liveModel.getRoom_password().equals("1")) {
						DeblockingFragmentDialog dfd = new DeblockingFragmentDialog();
						dfd.setTarget(0, liveModel.getAvRoomId());
						dfd.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
							@Override
							public void onDeblocked(int request_code,
									String Success) {
								// Runs only after the dialog reports the room unlocked; operate
								// type 1 and role 4 make enterLiveRoom perform its blacklist check
								// before opening the room.
								liveModel.setPre(preLive.getLiveData().getPre());
								enterLiveRoom(liveModel, 1, 4,
										App.currentUser.uid, initRoom);
							}

							@Override
							public void onClosed() {
								// Closing the dialog without unlocking only dismisses the loading
								// indicator and does not enter the room.
								LoadingDialog.dismissLoading();
							}
						});
						dfd.show(getSupportFragmentManager(), "dialog");
					} else {
						liveModel.setPre(preLive.getLiveData().getPre());
						enterLiveRoom(liveModel, 1, 4,
								App.currentUser.uid, initRoom);
					}

				}
			} else {
				// The no-room path passes the LiveModel, the profile uid and the room id to
				// ChatRoomActivity through the extras bundle.
				recyclerview.refreshComplete();
				Intent intent2Room = new Intent(
						FollewOrFansActivity.this,
						ChatRoomActivity.class);
				Bundle bundle2room = new Bundle();
				bundle2room.putSerializable("chatRoomMsg", liveModel);
				bundle2room.putSerializable("chatAvRoomId",
						userInfo.getUid() + "");
				bundle2room.putInt("chatInitRoom", initRoom);
				intent2Room.putExtras(bundle2room);
				startActivity(intent2Room);
			}
			break;
		case 261:
			userInfo = (UserInfoModel<UserInfoModel.InvesterBean>) msg.obj;
			showUserInfo(userInfo);
			break;
		case 265:
			CommonListResult<CpncernModel> commonMode = (CommonListResult<CpncernModel>) JsonUtil.getInstance().fromJson(
					msg.obj.toString(),
					new TypeToken<CommonListResult<CpncernModel>>() {
					}.getType());
			if (commonMode != null) {
				if (HttpFunction.isSuccessCode(commonMode.code)) {
					// Example: after a pull-to-refresh, isLoadingMore is false, so page 1 replaces
					// the rows; after a load-more it is true, so page 2 is added below page 1.
					if (!isLoadingMore) {
						dataList.clear();
						adapter.notifyDataSetChanged();
						recyclerview.refreshComplete();
					} else {
						recyclerview.loadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					// The server's next-page index replaces pageNum; onLoadMore() stops requesting once
					// this becomes -1.
					pageNum = commonMode.npi;
					// Server rows are appended after the list was cleared or kept above; a
					// response whose code is not a success shows its message and leaves the list
					// and pageNum unchanged.
					dataList.addAll(commonMode.data);
				} else {
					ToastUtils.show(getApplicationContext(), commonMode.message);
				}
			}
			break;

		case 287:
			try
			{
				// Reads data.avRoomId from the raw JSON; if the body or its data field is not
				// valid JSON, the trace is printed and no room is opened.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				String dataInfo = jsonObject.optString("data");
				JSONObject jsonObjectInfo = new JSONObject(dataInfo);
				String avRoomId = jsonObjectInfo.optString("avRoomId");
				Intent intent = new Intent(FollewOrFansActivity.this, ChatRoomActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("chatAvRoomId", avRoomId);
				intent.putExtras(bundle2);
				startActivity(intent);
				LoadingDialog.dismissLoading();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;

		// 关注
		case 280:
			CommonParseModel p = JsonUtil.getInstance().fromJson(msg.obj.toString(),
					CommonParseModel.class);
			// On success both the small follow label and the header button switch to the followed
			// look, and userInfo is updated so the next tap unfollows.
			if (p != null && HttpFunction.isSuccessCode(p.code)) {
				ToastUtils.show(getApplicationContext(), "关注成功!");
				userInfo.setMyconcern(true);
				tv_folows.setText("已关注");
				editButton.setText("已关注");
				editButton.setBackgroundDrawable(ContextCompat.getDrawable(
						FollewOrFansActivity.this, R.drawable.btn_follow_pre));
			}
			break;

		// 取消关注
		case 281:
			final CommonParseModel m = JsonUtil.getInstance().fromJson(
					msg.obj.toString(), CommonParseModel.class);
			// The unfollow result mirrors the follow case: on a success code both labels return to
			// the follow text and the follow button background.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m != null && HttpFunction.isSuccessCode(m.code)) {
						ToastUtils.show(getApplicationContext(), "已取消关注!");
						userInfo.setMyconcern(false);
						tv_folows.setText("关注");
						editButton.setText("关注");
						editButton.setBackgroundDrawable(ContextCompat
								.getDrawable(FollewOrFansActivity.this,
										R.drawable.btn_add_follow));
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the rows and sets both tabs to their unselected look (transparent indicator, grey
	 * text); the caller then highlights the chosen tab. It always marks the first tab as selected.
	 */
	private void resetTabState() {
		dataList.clear();
		adapter.notifyDataSetChanged();
		tab1Text.setSelected(true);
		tab2Text.setSelected(false);
		tabImage1.setImageDrawable(ContextCompat.getDrawable(this,
				R.color.transparent));
		tabImage2.setImageDrawable(ContextCompat.getDrawable(this,
				R.color.transparent));
		tab1Text.setTextColor(ContextCompat.getColor(this, R.color.font_grey));
		tab2Text.setTextColor(ContextCompat.getColor(this, R.color.font_grey));
	}

	/**
	 * The loading dialog shown here is dismissed at the end of showUserInfo, after message 261
	 * arrives.
	 */
	private void loadInitialData() {
		if (getIntent().getExtras() != null) {
			userId = getIntent().getStringExtra("userinfo");
		}

		// 加载用户资料
		LoadingDialog.showLoading(FollewOrFansActivity.this);
		loadUserInfo(userId);
		// The list is only requested when a logged-in user with a token exists, because the
		// request sends that token.
		if (App.currentUser != null && App.currentUser.token != null) {
			loadFollowList(userId, App.currentUser.token, tabType, pageNum);
		}
	}

	@SuppressLint("DefaultLocale")
	private void showUserInfo(UserInfoModel<UserInfoModel.InvesterBean> userInfo) {
		// The profile uid is compared with the logged-in uid parsed as an integer; a difference
		// switches the header to the visitor layout (follow button, more menu, follow bar).
		if (userInfo.getUid() != Integer.valueOf(App.currentUser.uid)) {
			isSelf = false;
			llFolowFans.setVisibility(View.VISIBLE);
			viewFF.setVisibility(View.VISIBLE);
			editButton.setBackgroundDrawable(ContextCompat.getDrawable(this,
					R.drawable.btn_add_follow));
			editButton.setText("关注");

			settingButton.setVisibility(View.VISIBLE);
			settingButton.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.follow_or_fans_more));

		} else {
			isSelf = true;
			llFolowFans.setVisibility(View.GONE);
			viewFF.setVisibility(View.GONE);
			editButton.setBackgroundDrawable(ContextCompat.getDrawable(this,
					R.drawable.btn_click_edit));
			editButton.setText("编辑资料");
			settingButton.setVisibility(View.GONE);
		}
		// The personal room cover is shown only for real-name users, which matches the click guard
		// in onClick.
		if (userInfo.isRealName()) {
			roomBackground.setVisibility(View.VISIBLE);
		} else {
			roomBackground.setVisibility(View.GONE);
		}
		// Only the followed state is set here; the unfollowed text and background were already set
		// in the visitor branch above.
		if (userInfo.isMyconcern()) { // 已关注
			tv_folows.setText("已关注");
			editButton.setText("已关注");
			editButton.setBackgroundDrawable(ContextCompat.getDrawable(this,
					R.drawable.btn_follow_pre));
		}
		String avatarUrl = userInfo.getAvatar();
		// An empty avatar or one containing the default avatar path is not loaded, so the header
		// image keeps its layout drawable.
		if (!avatarUrl.isEmpty()
				&& !avatarUrl.contains(AppConfig.defaultAvatarPath)) {
			Glide.clear(headImage);
			Glide.with(headImage.getContext())
					.load(avatarUrl)
					.bitmapTransform(
							new CropCircleTransformation(headImage.getContext()))
					.placeholder(R.drawable.defult_crop)
					.error(R.drawable.defult_crop).thumbnail(0.1f)
					.into(headImage);
		}
		// The badge shows for uids with fewer than seven digits, e.g. 123456 shows it and 1234567
		// hides it.
		if (String.valueOf(userInfo.getUid()).length() < 7) {
			beautyNumberImage.setVisibility(View.VISIBLE);
		} else {
			beautyNumberImage.setVisibility(View.GONE);
		}
		userIdText
				.setText(String.format("ID %d", userInfo.getUid()));
		// A null VIP level hides the noble icon; otherwise UserMemberLevel picks the icon for that
		// level.
		if (userInfo.getVip_level() != null) {
			nobLevelImage.setVisibility(View.VISIBLE);
			memberLevel.setVipLevelIcon(nobLevelImage, userInfo.getVip_level());
		} else {
			nobLevelImage.setVisibility(View.GONE);
		}
		followNumText.setText("关注:" + userInfo.getConcern());
		fansNumText.setText("粉丝:" + userInfo.getFans());
		nicknameText.setText(userInfo.getNickname());
		UserMemberLevel memberLevel = new UserMemberLevel(this);
		levelImage.setImageBitmap(memberLevel.getLevelBitmap(userInfo.getLevel()));
		// Sex "1" or "男" picks the male icon; any other value shows the female icon.
		if (userInfo.getSex().equals("1") || userInfo.getSex().equals("男")) {
			sexImage.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.male));
		} else {
			sexImage.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.female));
		}

		List<UserInfoModel.InvesterBean> invesList = userInfo.getInvester();
		// All three rank heads are hidden first so a shorter guardian list leaves the unused slots
		// hidden. The list is read as returned, so its order sets slots 1 to 3.
		rankHead1.setVisibility(View.GONE);
		rankHead2.setVisibility(View.GONE);
		rankHead3.setVisibility(View.GONE);
		// A slot becomes visible when its entry exists and has a non-empty avatar; an avatar on
		// the default path is shown without a Glide load, keeping the layout drawable.
		if (invesList.size() >= 1 && !invesList.get(0).getAvatar().isEmpty()) {
			if (!invesList.get(0).getAvatar()
					.contains(AppConfig.defaultAvatarPath)) {
				Glide.with(rankHead1.getContext())
						.load(invesList.get(0).getAvatar())
						.bitmapTransform(
								new CropCircleTransformation(rankHead1
										.getContext()))
						.placeholder(R.drawable.defult_crop)
						.error(R.drawable.defult_crop).thumbnail(0.1f)
						.into(rankHead1);
			}
			rankHead1.setVisibility(View.VISIBLE);
		}
		if (invesList.size() >= 2 && !invesList.get(1).getAvatar().isEmpty()) {
			if (!invesList.get(1).getAvatar()
					.contains(AppConfig.defaultAvatarPath)) {
				Glide.with(rankHead2.getContext())
						.load(invesList.get(1).getAvatar())
						.bitmapTransform(
								new CropCircleTransformation(rankHead2
										.getContext()))
						.placeholder(R.drawable.defult_crop)
						.error(R.drawable.defult_crop).thumbnail(0.1f)
						.into(rankHead2);
			}
			rankHead2.setVisibility(View.VISIBLE);
		}

		if (invesList.size() >= 3 && !invesList.get(2).getAvatar().isEmpty()) {
			if (!invesList.get(2).getAvatar()
					.contains(AppConfig.defaultAvatarPath)) {
				Glide.with(rankHead3.getContext())
						.load(invesList.get(2).getAvatar())
						.bitmapTransform(
								new CropCircleTransformation(rankHead3
										.getContext()))
						.placeholder(R.drawable.defult_crop)
						.error(R.drawable.defult_crop).thumbnail(0.1f)
						.into(rankHead3);
			}
			rankHead3.setVisibility(View.VISIBLE);
		}

		signText.setText(userInfo.getSign());
		// The background is the same avatar URL, blurred at radius 25 and center-cropped. Unlike
		// the round header image, it is loaded even when the URL is the default avatar.
		Glide.with(FollewOrFansActivity.this).load(avatarUrl)
				.bitmapTransform(new BlurTransformation(FollewOrFansActivity.this, 25),
						new CenterCrop(FollewOrFansActivity.this))
				.thumbnail(0.1f).into(blurBackground);
		// Dismisses the loading dialog shown in loadInitialData, so the loading state lasts until
		// the profile is drawn.
		LoadingDialog.dismissLoading();
	}

	private void loadUserInfo(String userId) {
		// Without a full login (token and uid) no request is sent, so message 261 never arrives
		// and the header keeps its layout defaults.
		if (App.currentUser == null || App.currentUser.token == null || App.currentUser.uid == null) {
			return;
		}
		HttpAction.getInstance().checkFollowState(AppConfig.homepageUrl,
				userId, App.currentUser.token, App.currentUser.uid, new HttpBusinessCallback() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						DebugLogs.log("--------->" + response);
						CommonParseModel<UserInfoModel<UserInfoModel.InvesterBean>> p = (CommonParseModel<UserInfoModel<UserInfoModel.InvesterBean>>) JsonUtil
								.getInstance().fromJson(
										response,
										new TypeToken<CommonParseModel<UserInfoModel<UserInfoModel.InvesterBean>>>() {
										}.getType());
						// Only the data part of a successful response is posted as message 261; a
						// null uiHandler means the response is dropped.
						if (p != null && HttpFunction.isSuccessCode(p.code)) {
							if (uiHandler != null)
								uiHandler.obtainMessage(261, p.data)
										.sendToTarget();
						}
					}
				});
	}

	/**
	 * Sends the "follow" action for the given uid; doHandler parses the raw response under code
	 * 280.
	 */
	private void followUser(String userId) {
		HttpAction.getInstance().setFollowAlias(AppConfig.followUrl, "follow",
				userId, "", App.currentUser.uid, App.currentUser.token,
				new HttpBusinessCallback() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if (uiHandler != null) {
							uiHandler.obtainMessage(280, response)
									.sendToTarget();
						}
					}
				});
	}

	/**
	 * Same request as followUser with the "cancel" action; the raw response goes to code 281.
	 */
	private void unfollowUser(String userId) {
		HttpAction.getInstance().setFollowAlias(AppConfig.followUrl, "cancel",
				userId, "", App.currentUser.uid, App.currentUser.token,
				new HttpBusinessCallback() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if (uiHandler != null) {
							uiHandler.obtainMessage(281, response)
									.sendToTarget();
						}
					}
				});
	}

	private void loadFollowList(String userId, String token, final String type,
			int pageNum) {
		// The type argument is the list URL itself, so the tab decides the endpoint, and pageNum
		// selects the page. The raw response is parsed later under code 265.
		HttpAction.getInstance().joinRoom(type, String.valueOf(userId),
				App.currentUser.uid, token, pageNum, new HttpBusinessCallback() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if (uiHandler != null)
							uiHandler.obtainMessage(265, response)
									.sendToTarget();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied on destroy; delayed refresh runnables still pending then find it
		// empty.
		if (dataList != null) {
			dataList.clear();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The reload waits one second on the main thread; it then clears the rows right away and
		// asks for page 1 in replace mode.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				isLoadingMore = false;
				dataList.clear();
				pageNum = 1;
				loadFollowList(userId, App.currentUser.token, tabType, pageNum);
			}
		};
		handler.postDelayed(r, 1000);
	}

	/**
	 * Asks the pre-live endpoint to "enter" the shown user's room; on a success code the
	 * PreLiveModel goes to message 1. A failure only runs the base callback, so nothing changes on
	 * screen.
	 */
	private void enterRoom() {
		HttpAction.getInstance().performAction(AppConfig.preLiveUrl, App.currentUser.uid,
				userInfo.getUid(), "enter", App.currentUser.token,
				new HttpBusinessCallback() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						CommonParseModel<PreLiveModel> p = (CommonParseModel<PreLiveModel>) JsonUtil.getInstance()
								.fromJson(
										response,
										new TypeToken<CommonParseModel<PreLiveModel>>() {
										}.getType());
						if (p != null && HttpFunction.isSuccessCode(p.code)) {
							if (uiHandler != null) {
								uiHandler.obtainMessage(1, p.data)
										.sendToTarget();
							}
						}
					}

					@Override
					public void onFailure(Map<String, ?> response) {
						super.onFailure(response);
					}
				});
	}

	public void enterLiveRoom(final LiveModel liveModel,
			final int operate_type, final int role, final String uid,
			final int avRoomId) {

		// Without a host uid there is nothing to check or open; in this file doHandler always sets
		// the host uid from the profile.
		if (liveModel.getHost() == null
				|| liveModel.getHost().getUid() == null) {
			return;
		}

		// Both the group and target arguments are the host uid. The response is read as a list
		// whose countNum decides whether the current user may enter.
		HttpAction.getInstance().manageWordFilterReply(
				AppConfig.groupManageUrl, 0,
				liveModel.getHost().getUid(), liveModel.getHost().getUid(),
				App.currentUser.token, operate_type, role, uid,
				new HttpBusinessCallback() {

					@Override
					public void onSuccess(final String response) {
						super.onSuccess(response);
						if (response != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.dismissLoading();
									DebugLogs.log("response" + response);
									CommonListResult<MangerModel> p = (CommonListResult<MangerModel>) JsonUtil
											.getInstance().fromJson(
													response,
													new TypeToken<CommonListResult<MangerModel>>() {
													}.getType());
									if (p != null) {
										if (HttpFunction.isSuccessCode(p.code)) {
											// Only operate type 1 has an action; a successful
											// response for any other type closes the loading
											// dialog and does nothing else.
											switch (operate_type) {
											case 1:
												// A countNum of zero means no blocking entry was
												// found, so the room list opens; any other count
												// shows the "banned from this room" dialog.
												if (p.countNum == 0) {
													recyclerview.refreshComplete();
													liveModel.setShow(false);
													NewRoomActivity.openRoomList(
																	FollewOrFansActivity.this,
																	liveModel,
																	null);
												} else {
													new CommDialog()
															.showDialog(FollewOrFansActivity.this,
																	"禁止进入",
																	"您已经被该房间列入黑名单了!",
																	true,
																	R.color.main_red,
																	"确认", "",
																	null);
												}
												break;
											default:
												break;
											}
										} else {
											ToastUtils.show(
													FollewOrFansActivity.this,
													p.message);
										}
									}
								}
							});
						}
					}
				});
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Marks load-more mode before asking for the next page, so message 265 appends
				// instead of replacing.
				isLoadingMore = true;
				// A pageNum of -1 skips the request, so load-more does nothing once the server
				// reports no next page.
				if (pageNum != -1) {
					loadFollowList(userId, App.currentUser.token, tabType, pageNum);
				}
				// The load-more spinner is stopped right after the request is sent, whether or not
				// a request was made; message 265 stops it again when the page arrives.
				recyclerview.loadMoreComplete();
			}
		};
		// Same one-second delay as onRefresh(); the runnable runs on the main thread.
		handler.postDelayed(r, 1000);
	}

	@Override
	public void onPositionSelected(int position) {
		// Applies the selected and unselected text colours to the two tabs directly; any position
		// other than 0 or 1 changes nothing.
		if (position == 0) {
			tab1Text.setSelected(true);
			tab2Text.setSelected(false);
			tab1Text.setTextColor(0xff0bcdcc);
			tab2Text.setTextColor(0xff949494);
		} else if (position == 1) {
			tab1Text.setSelected(false);
			tab2Text.setSelected(true);
			tab1Text.setTextColor(0xff949494);
			tab2Text.setTextColor(0xff0bcdcc);
		}
	}
}
