/*
 * Holds the app's network settings as static fields: a port, an id and a string chosen by a
 * test-mode flag, plus a long set of endpoint addresses, each made by joining a base address with
 * a fixed path. The flag is copied from App.isLoaded once, when this class is first initialized,
 * and each mode-dependent initializer below reads that captured value, so the choice between the
 * debug and release base is fixed from then on. The endpoint initializers join the release base
 * directly rather than going through baseUrl, so baseUrl and the endpoints agree at first only
 * because baseUrl starts equal to the release base. Constructing an instance is the one shown way
 * to move the endpoints: it stores its argument in the static baseUrl and rebuilds the endpoint
 * strings from it, while the websocket address, the two absolute addresses and the final fields
 * stay as they were.
 */
package com.calrovel.live.application;

import android.os.Build;

/**
 * Has no instance state, because the constructor works only on static fields. Each construction
 * overwrites the addresses for all code that reads them, and the most recent construction wins.
 */
public class AppConfig {
	/**
	 * Never assigned in this class, so it stays null (Java's default for a static reference) until
	 * code elsewhere sets it.
	 */
	public static String serverHost;
	/**
	 * Captured from App.isLoaded during this class's static initialization and never reassigned
	 * here, so later changes to App.isLoaded reach no field below. It must stay declared above the
	 * fields that read it, because static initializers run in textual order.
	 */
	private static boolean useTestServer = App.isLoaded;  // 是否使用测试服务器
	/**
	 * Final, so it is fixed at class initialization to one of two ports according to the captured
	 * flag. Unlike the URL fields, the constructor cannot change it.
	 */
	public static final int serverPort = useTestServer ? 15014:12724;
	/**
	 * Both branches yield 0, so this is 0 whichever mode was captured.
	 */
	public static final int sdkAppId = useTestServer ? 0:0;
	/**
	 * Final string picked between two literals by the same flag. Like the port, it is set once and
	 * is not touched by the constructor.
	 */
	public static final String signSecret = useTestServer ? "YOUR_TEST_GROUP_ID":"YOUR_GROUP_ID";
	/**
	 * Public and non-final, so any code may change it at run time. Its starting value is 7.
	 */
	public static int retryLimit = 7;

	/**
	 * Plain mutable strings that do not depend on the flag or the base, so neither mode nor the
	 * constructor affects them.
	 */
	public static String appName = "qiyu";
	/**
	 * A relative path with no leading slash. No base is joined to it in this class.
	 */
	public static String defaultAvatarPath = "default/user-avatar.png";
	/**
	 * Built once at class initialization by splicing Build.MODEL, the device model string Android
	 * reports, into a fixed template. The model is not re-read afterwards, so the string stays the
	 * same for the life of the process.
	 */
	public static String userAgent = "HuangGuanLive/1.7.0 (Android; " + Build.MODEL + "; http/3.2.0)";

	/**
	 * Test-mode base. When the captured flag is true, every endpoint, including those the
	 * constructor rebuilds, uses this address and ignores the constructor argument.
	 */
	public static String debugBaseUrl = "https://test.host.example";
	public static String releaseBaseUrl = "https://api.host.example";
	/**
	 * Not joined into any endpoint by the initializers. It affects the endpoints only if it is
	 * passed to the constructor, which rebuilds them from its argument.
	 */
	public static String backupBaseUrl = "https://backup.host.example";
	/**
	 * Starts equal to the release base, but the initializers below read releaseBaseUrl directly,
	 * so assigning this field on its own moves no endpoint. In test mode the constructor sets this
	 * field while the endpoints use the debug base, so the two can name different hosts.
	 */
	public static String baseUrl = releaseBaseUrl;
	/**
	 * Chosen once by the flag between a plain ws address and a wss address, which runs the
	 * WebSocket over TLS. It is not built from a base and the constructor does not rebuild it, so
	 * changing the base leaves websocket traffic where it was.
	 */
	public static String wsUrl = useTestServer?"ws://192.168.1.150:9505":"wss://ws.host.example/wsbuygrab";
	/**
	 * From here on each endpoint is the flag-chosen base followed by a fixed path; in release
	 * mode, for example, this is the release base plus /wxpay. Each of these fields is assigned
	 * again in the constructor. A new endpoint added here needs a matching line there, or it keeps
	 * the release base after the base is changed.
	 */
	public static String wxPayUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/wxpay";

	public static String txPayUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl)+"/txpay";

	/**
	 * The only endpoint whose path ends in a slash, so a value concatenated onto it becomes the
	 * next path segment without adding a separator.
	 */
	public static String shareUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/share/";

	public static String webviewContactUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/webview/contact";

	public static String sendSmsUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/sendsms";

	public static String loginUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/login";

	public static String autoLoginUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/autologin";

	public static String openClientLoginUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/openclientlogin";
	public static String registerUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/ureg";
	public static String lostPasswordUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/lostpasswd";
	public static String liveListUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/livelist";
	public static String homepageUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/homepage";
	public static String settingCenterUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/settingcenter";
	public static String myConcernUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/myconcern";
	public static String myFansUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/myfans";

	public static String searchIntelligentListUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/searchintlis";

	public static String searchUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/search";

	public static String bannerUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/lunbo";

	public static String roomBannerUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/roomLunbo";

	public static String uploadImageUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/uploadimg";

	public static String updateUserInfoUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/updateUserInfo";

	public static String getMultiInfoUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/getMultInfo";

	public static String followUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/follow";

	public static String bindMobilePhoneUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/bindMobilePhone";
	/**
	 * Declared among /q100 entries but built on the /live path. Each field carries its own full
	 * path, so the order of the declarations says nothing about the server path.
	 */
	public static String cancelBindPhoneUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/cancelBindPhone";
	public static String systemMsgUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/systemmsg";
	public static String guardListUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/guardlist";
	public static String reportUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/report";
	public static String blacklistUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/blacklist";
	public static String deleteBlacklistUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/dellblacklist";
	public static String myManagerGroupUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/mymanagergroup";
	public static String groupManageUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/groupmanage";
	public static String feedBackUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/feedBack";
	public static String logoutUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/logout";
	public static String vipHonorUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/viphonor";
	public static String roomMemberUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/roommember";
	public static String enterRoomUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/enterroom";
	public static String endLiveUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/endlive";
	public static String grabListUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/grablist";
	public static String userInfoUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/uinfo";

	public static String buyGrabUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/buygrab";
	public static String userLevelUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/ulevel";
	public static String buyBarrageUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/buybarrage";
	public static String announceUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/announce";
	public static String outRoomUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/outroom";
	public static String guideLogUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/guidelog";
	public static String startupUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/qidong";
	public static String versionUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl)+ "/live/version";
	public static String smPushUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/smpushurl";
	public static String rtmpAccUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/rtmpaccurl";
	public static String pushStreamUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/pushStreamUrl";

	public static String mixStreamUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/mixStream";
	public static String cancelMixStreamUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/cancleMixStream";
	public static String getLmStreamUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/getLMStreamUrl";
	public static String useePropUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/useprop";
	public static String allPriceUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/allprice";
	public static String switchsUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl)+ "/q100/switchs";
	public static String dailyTaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/dailyTask";

	public static String completeDailyTaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/completeDailyTask";
	public static String myCapitalUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl)+"/q100/mycapital";
	public static String cashOutApplyUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/cashoutapply";
	public static String cashOutLogUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/cashoutlog";
	public static String shellToCoinUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/shell2coin";
	public static String shellToCoinListUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/shell2coinList";
	public static String joinFamilyUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/joinfamily";

	public static String identityAuthUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/identityAuth";
	public static String groupAdminUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/groupadmin";
	public static String avRoomUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/avroom";
	public static String startLiveUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/startlive";

	public static String myPushUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/slive/mypushurl";
	public static String heartbeatUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/heartbeat";
	public static String chartUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/chart";
	public static String setNoSpeakingUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/setnospeaking";

	/**
	 * Its first path segment starts with a capital S, unlike the other /slive paths. The
	 * constructor rebuilds it with the same spelling, so the two copies stay in step.
	 */
	public static String appControlLiveStreamUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/Slive/appControlLiveSteam";

	public static String setNoLoginUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/setnologin";

	public static String hotRankUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/hotrank";
	public static String onceMsgUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/oncemsg";
	public static String shareCallbackUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/sharecallback";
	public static String activeColumnUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/activecolumn";
	public static String recommendAnchorUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/recommendanchor";
	public static String seedCoinUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/seedcoin";
	public static String thirdAppsUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/thirdapps";

	public static String myCoinRemainUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/mycoinremain";

	public static String downloadCallbackUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/downloadCallback";

	public static String geoCachingPriceUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/geocachingprice";
	public static String medalsUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/medals";

	/**
	 * Resolves to exactly the same string as systemMsgUrl, both here and after the constructor
	 * rebuilds both.
	 */
	public static String systemMsgUrlV2 = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/systemmsg";
	public static String serviceContactUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/servicecontact";
	public static String keywordMaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/keywordmask";
	public static String zhimaCallbackUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/zscallback";

	public static String wearMedalsUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/wearmedals";
	public static String userShareUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/usershare";

	public static String rucksackUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/rucksack";
	/**
	 * Differs from useePropUrl only in the /q101 versus /q100 segment, so the two fields point at
	 * different paths.
	 */
	public static String usePropUrlV2 = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/useprop";

	/**
	 * Same string as enterRoomUrl in both modes and after every construction.
	 */
	public static String enterRoomUrlV2 = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/enterroom";

	public static String dailySilverTaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q102/dailysilvertask";

	public static String finishSilverTaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q102/finishsilvertask";

	public static String checkRoomPwdUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/checkpwdroom";

	public static String percentageDetailUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/percentagedetail";
	public static String agentAnchorUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/agentanchor";
	public static String deleteAnchorUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/anchr_dell";

	public static String familyCodeUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/familycode";
	public static String agentLiveUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/agentlive";

	public static String shareTimesUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/sharetimes";

	public static String newAccessNumUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/newaccessnum";

	public static String newFansNumUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/newfansnum";

	public static String userSignUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/usersign";

	public static String signLogUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/signlog";

	/**
	 * Differs from dailyTaskUrl in both the path group (/q101 versus /q100) and the letter case of
	 * the last segment. Swapping one for the other changes the request path.
	 */
	public static String dailyTaskUrlV2 = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/dailytask";

	public static String finishTaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/finishtask";

	public static String familyLiverUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/familyliver";

	public static String showRankingUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/showranking";

	public static String getAuthInfoUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/getAuthInfo";

	public static String vipLevelUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/vip_level";

	public static String appBuyVipUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/recharge/appbuyvip";

	public static String zhimaAuthUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/openauth/zmauth";
	public static String zhimaAuthStatusUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/openauth/zmauthstatus";

	public static String destroyGroupUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl)+ "/live/destroyGroup";
	public static String preLiveUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/prelive";
	public static String enterExceptionUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/live/enterexception";
	public static String newFinishTaskUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q101/newFinishtask";
	public static String newUserSignUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/newUserSign";
	public static String newSignLogUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/q100/newSignLog";

	public static String uidBindWeiXinUrl = (useTestServer ? debugBaseUrl : releaseBaseUrl) + "/third_user/uidBindWeiXin";


	/**
	 * Absolute addresses that come from neither a base nor the flag, so test mode and the
	 * constructor leave them unchanged. The second uses plain http, while the bases above use
	 * https.
	 */
	public static String rewardUrl = "https://reward.host.example/reward";
	public static String eightHourRankUrl = "http://ranking.example/ranking";

	/**
	 * Rebuilds the base-derived endpoints from baseUrl. In release mode an argument B gives, for
	 * example, loginUrl = B + /live/login. If B ends in a slash, the result has a doubled slash
	 * before live. If B is null, the results begin with the text null, since Java string
	 * concatenation renders null that way. In test mode the argument reaches only the static
	 * baseUrl field, and every endpoint is rebuilt from debugBaseUrl, giving the same values as at
	 * class initialization.
	 */
	public AppConfig(String baseUrl) {
		// The parameter shadows the static field of the same name, so the class-qualified name is
		// needed to store it. Every unqualified baseUrl further down means the argument, not the
		// field.
		AppConfig.baseUrl = baseUrl;
		// Each assignment below reads only the argument, the flag and debugBaseUrl, never another
		// endpoint, so their order does not matter. Each path must match its initializer above. A
		// mismatch would make an endpoint point somewhere else once the constructor has run, but
		// not before.
		shareUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/share/";
		webviewContactUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/webview/contact";
		sendSmsUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/sendsms";
		// Example in release mode: this overwrites the initializer's release-base value with the
		// argument plus /live/login. Code that copied loginUrl before this call keeps the old
		// string.
		loginUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/login";
		autoLoginUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/autologin";
		openClientLoginUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/openclientlogin";
		registerUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/ureg";
		lostPasswordUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/lostpasswd";
		liveListUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/livelist";
		homepageUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/homepage";
		settingCenterUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/settingcenter";
		myConcernUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/myconcern";
		myFansUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/myfans";
		searchIntelligentListUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/searchintlis";
		searchUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/search";
		bannerUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/lunbo";
		roomBannerUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/roomLunbo";
		uploadImageUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/uploadimg";
		updateUserInfoUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/updateUserInfo";
		getMultiInfoUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/getMultInfo";
		followUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/follow";
		bindMobilePhoneUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/bindMobilePhone";
		cancelBindPhoneUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/cancelBindPhone";
		systemMsgUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/systemmsg";
		guardListUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/guardlist";
		reportUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/report";
		blacklistUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/blacklist";
		deleteBlacklistUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/dellblacklist";
		myManagerGroupUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/mymanagergroup";
		groupManageUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/groupmanage";
		feedBackUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/feedBack";
		logoutUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/logout";
		vipHonorUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/viphonor";
		roomMemberUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/roommember";
		enterRoomUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/enterroom";
		endLiveUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/endlive";
		grabListUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/grablist";
		userInfoUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/uinfo";
		buyGrabUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/buygrab";
		userLevelUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/ulevel";
		buyBarrageUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/buybarrage";
		announceUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/announce";
		outRoomUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/outroom";
		guideLogUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/guidelog";
		startupUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/qidong";
		// The operator spacing differs from the neighbouring lines, but the result is still the
		// base joined directly to /live/version.
		versionUrl = (useTestServer ? debugBaseUrl : baseUrl)+ "/live/version";
		smPushUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/smpushurl";
		rtmpAccUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/rtmpaccurl";
		pushStreamUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/pushStreamUrl";
		mixStreamUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/mixStream";
		cancelMixStreamUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/cancleMixStream";
		getLmStreamUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/getLMStreamUrl";
		useePropUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/useprop";
		allPriceUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/allprice";
		switchsUrl = (useTestServer ? debugBaseUrl : baseUrl)+ "/q100/switchs";
		dailyTaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/dailyTask";
		completeDailyTaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/completeDailyTask";
		myCapitalUrl = (useTestServer ? debugBaseUrl : baseUrl)+"/q100/mycapital";
		cashOutApplyUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/cashoutapply";
		cashOutLogUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/cashoutlog";
		shellToCoinUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/shell2coin";
		shellToCoinListUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/shell2coinList";
		joinFamilyUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/joinfamily";
		identityAuthUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/identityAuth";
		groupAdminUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/groupadmin";
		avRoomUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/avroom";
		startLiveUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/startlive";
		myPushUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/slive/mypushurl";
		heartbeatUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/heartbeat";
		chartUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/chart";
		setNoSpeakingUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/setnospeaking";
		appControlLiveStreamUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/Slive/appControlLiveSteam";
		setNoLoginUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/setnologin";
		// The payment endpoints are declared near the top but rebuilt here in the middle of the
		// block. Position within this block has no effect on the result.
		wxPayUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/wxpay";
		txPayUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/txpay";
		medalsUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/medals";
		// Assigned the same path as systemMsgUrl above, so the two fields remain equal after each
		// construction.
		systemMsgUrlV2 = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/systemmsg";
		serviceContactUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/servicecontact";
		userShareUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/usershare";

		hotRankUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/hotrank";
		onceMsgUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/oncemsg";
		shareCallbackUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/sharecallback";
		activeColumnUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/activecolumn";
		recommendAnchorUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/recommendanchor";
		seedCoinUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/seedcoin";
		thirdAppsUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/thirdapps";
		myCoinRemainUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/mycoinremain";
		downloadCallbackUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/downloadCallback";
		geoCachingPriceUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/geocachingprice";
		checkRoomPwdUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/checkpwdroom";
		percentageDetailUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/percentagedetail";
		agentAnchorUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/agentanchor";
		// The path is rebuilt with exactly the spelling used in its initializer, so the endpoint
		// stays at the same path as before the constructor ran.
		deleteAnchorUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/anchr_dell";
		familyCodeUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/familycode";
		agentLiveUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/agentlive";
		shareTimesUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/sharetimes";
		newAccessNumUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/newaccessnum";
		newFansNumUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/newfansnum";
		userSignUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/usersign";
		// The new sign-in and sign-log variants sit next to the older ones here but were declared
		// apart above. Each pair rebuilds to different paths, so they remain distinct.
		newUserSignUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/newUserSign";
		signLogUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/signlog";
		newSignLogUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/newSignLog";
		dailyTaskUrlV2 = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/dailytask";
		finishTaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/finishtask";
		newFinishTaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/newFinishtask";
		familyLiverUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/familyliver";
		showRankingUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/showranking";
		getAuthInfoUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/getAuthInfo";
		vipLevelUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q100/vip_level";
		// Uses the /recharge path group, and the next two use /openauth. All three still follow
		// the flag and the argument like the other endpoints.
		appBuyVipUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/recharge/appbuyvip";
		zhimaAuthUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/openauth/zmauth";
		zhimaAuthStatusUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/openauth/zmauthstatus";
		preLiveUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/prelive";
		enterExceptionUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/enterexception";
		keywordMaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/keywordmask";
		zhimaCallbackUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/zscallback";
		wearMedalsUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/wearmedals";
		rucksackUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/rucksack";
		usePropUrlV2 = (useTestServer ? debugBaseUrl : baseUrl) + "/q101/useprop";
		// Rebuilt to the same string as enterRoomUrl, so the two fields remain equal after each
		// construction.
		enterRoomUrlV2 = (useTestServer ? debugBaseUrl : baseUrl) + "/live/enterroom";
		dailySilverTaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q102/dailysilvertask";
		finishSilverTaskUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/q102/finishsilvertask";
		uidBindWeiXinUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/third_user/uidBindWeiXin";
		// Last of the rebuilt fields. wsUrl, rewardUrl, eightHourRankUrl, serverHost, userAgent
		// and the final fields are not assigned in this block, so they keep whatever values they
		// already had.
		destroyGroupUrl = (useTestServer ? debugBaseUrl : baseUrl) + "/live/destroyGroup";
	}
}
