/*
 * Builds the parameter map for each of the app's server requests and hands it to a transport
 * method inherited from HttpFunction. Each request method creates a fresh local HashMap and puts
 * in its call-specific fields. In most cases it also adds the shared tune (AppConfig.appName) and
 * app fields. It then asks Md5.sign for a value computed from that map, stores the result under
 * _sign, and passes the map to uploadWithMode, requestWithMode, post, get or request, together
 * with an id/token pair and the caller's callback. Callers reach the methods through the one
 * instance returned by getInstance. The class keeps no per-request fields, and every request
 * method is void, handing its callback straight to the transport.
 */
package com.calrovel.live.funaction;

import com.calrovel.live.application.AppConfig;
import com.calrovel.live.utils.Md5;
import com.calrovel.live.utils.Utility;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.HashMap;

/**
 * Singleton that turns typed arguments into signed key/value maps and delegates the actual HTTP
 * work to the HttpFunction superclass.
 */
public class HttpAction extends HttpFunction {

	/**
	 * Initialization-on-demand holder. The JVM runs this class's static initializer only when
	 * getInstance first touches it, and class initialization is thread-safe, so the single
	 * instance is created lazily without any locking.
	 */
	private static class HttpActionHolder {
		private static HttpAction instance = new HttpAction();
	}

	/**
	 * Returns the same object on every call. All request methods are instance methods, so this is
	 * the only way callers reach them.
	 */
	public static HttpAction getInstance() {

		return HttpActionHolder.instance;
	}

	/**
	 * Private, so the holder's field is the only instance ever created. The empty body means
	 * construction does nothing beyond HttpFunction's no-argument constructor.
	 */
	private HttpAction() {

	}

	/**
	 * Forwards tag unchanged to the inherited cancelRequest. None of the request methods in this
	 * class take a tag argument.
	 */
	public void cancel(String tag) {

		cancelRequest(tag);
	}

	public void login(String url, String account, String pwdmd5, String imei, HttpBusinessCallback finishedCallback) {

		// The password value is sent exactly as given under password; this method does no hashing
		// of its own.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);// 账号
		params.put("password", pwdmd5);// 密码MD5
		params.put("imei", imei);
		// tune and app are the two fields that most requests here append. app carries
		// AppConfig.retryLimit through String.valueOf, so for example a limit of 3 is sent as "3".
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		// The signature is computed from the map as it stands at this point, so every field meant
		// to be covered has to be put before this line. _sign is added afterwards and is therefore
		// not part of its own input.
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Empty strings fill uploadWithMode's id and token slots here, the same pattern used by
		// loginThirdParty, sendSmsCode, register, resetPassword and checkAppUpdate.
		uploadWithMode(url, params, "", "", finishedCallback);

	}
	/**
	 * Unlike the other calls, this one adds no _sign, takes its URL from AppConfig.backupBaseUrl
	 * rather than an argument, and gives get no id or token.
	 */
	public void fetchAppConfig(HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		get(AppConfig.backupBaseUrl, params, finishedCallback);

	}
	public void getUserInfo(String url, String useruid, String usertoken, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// The session token is not put in this map; it travels only as the fourth argument to
		// uploadWithMode, next to useruid.
		params.put("uid", useruid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, useruid, usertoken, finishedCallback);

	}

	/**
	 * The request goes out through get, which here takes only the URL, the signed map and the
	 * callback, with no separate id/token pair.
	 */
	public void getAppInfo(String url, String type, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app", type);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		get(url, params, finishedCallback);

	}

	public void checkAppUpdate(String url, String type, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app", type);
		// os and n are fixed literals rather than arguments, so every update check sends the same
		// values for them.
		params.put("os", "android");
		params.put("n", "new");
		params.put("app", String.valueOf(AppConfig.retryLimit));
		params.put("tune", AppConfig.appName);

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, "", "", finishedCallback);

	}

	public void loginThirdParty(String url, String referer, String token, String nickname, String headimgurl, String sex, String imei,
			int app, HttpBusinessCallback finishedCallback) {

		// Every field, including the caller-supplied token, goes into the signed map. Even so,
		// uploadWithMode still receives empty strings in its id and token slots.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("referer", referer);
		params.put("nickname", nickname);
		params.put("headimgurl", headimgurl);
		params.put("sex", sex);
		params.put("tune", AppConfig.appName);
		// As in register, app comes from the caller's int argument instead of
		// AppConfig.retryLimit; for example, 2 is sent as "2".
		params.put("app", String.valueOf(app));
		params.put("imei", imei);
		params.put("token", token);

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, "", "", finishedCallback);

	}

	/**
	 * cellphone and type are forwarded untouched. No format or value check happens before they are
	 * signed and sent.
	 */
	public void sendSmsCode(String url, String cellphone, String type, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", cellphone);
		params.put("type", type);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, "", "", finishedCallback);
	}

	public void register(String url, String cellphone, String pwdmd5, String smscode, String smsid, String imei, int app, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", cellphone);
		params.put("password", pwdmd5);
		// The SMS code goes out as code and its id as cid, the same keys used by resetPassword and
		// bindPhone. verifyPhoneCode instead sends the id under smsid.
		params.put("code", smscode);
		params.put("cid", smsid);
		params.put("imei", imei);
		params.put("tune", AppConfig.appName);
		// app is taken from the int argument here, not from AppConfig.retryLimit as in most other
		// calls.
		params.put("app", String.valueOf(app));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, "", "", finishedCallback);
	}

	/**
	 * Uses the same keys as register minus imei, and takes app from AppConfig.retryLimit rather
	 * than from a caller argument.
	 */
	public void resetPassword(String url, String cellphone, String pwdmd5, String smiscode, String smsid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", cellphone);
		params.put("password", pwdmd5);
		params.put("code", smiscode);
		params.put("cid", smsid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, "", "", finishedCallback);
	}

	/**
	 * Builds exactly the same uid/token/tune/app map and uploadWithMode call as getUserSummary, so
	 * only the url supplied by the caller tells the two requests apart.
	 */
	public void getUserDetail(String url, String tmpuid, String tmptoken, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpuid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpuid, tmptoken, finishedCallback);
	}

	/**
	 * Same map and call shape as getUserDetail; the server endpoint is chosen entirely by url.
	 */
	public void getUserSummary(String url, String tmpuid, String tmptoken, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpuid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpuid, tmptoken, finishedCallback);
	}

	public void checkFollowState(String url, String tmpuid, String tmptoken, String tmpuser, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpuid);
		// tmpuser is sent as muid next to tmpuid as uid, so the request carries both users.
		params.put("muid", tmpuser);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// uploadWithMode is given tmpuser, the muid value, as its id rather than tmpuid, which is
		// the one sent as uid.
		uploadWithMode(url, params, tmpuser, tmptoken, finishedCallback);
	}

	public void joinRoom(String url, String useruid, String tmpuid, String tmptoken, int cpi, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// useruid goes out as uid and tmpuid as mid.
		params.put("uid", useruid);
		params.put("mid", tmpuid);
		params.put("token", tmptoken);
		// cpi is converted with String.valueOf, so negative values are sent with their sign, for
		// example -1 becomes "-1".
		params.put("cpi", String.valueOf(cpi));
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// The id slot gets tmpuid, the mid value, while useruid appears only inside the map.
		uploadWithMode(url, params, tmpuid, tmptoken, finishedCallback);
	}

	public void verifyToken(String url, String useruid, String tmptoken, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Sends through requestWithMode instead of uploadWithMode. The map and the id/token pair
		// are built exactly as in the upload-based calls.
		requestWithMode(url, params, useruid, tmptoken, finishedCallback);
	}

	public void searchWords(String url, String useruid, String tmptoken, String keywords, int cpi, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		// keywords is sent under kws as given; an empty string is still signed and sent as an
		// empty value.
		params.put("kws", keywords);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, useruid, tmptoken, finishedCallback);
	}

	public void getRecommendList(String url, String posi, String useruid, int limit, int cryptState, String tmptoken, int cpi, String tmpcity, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("posi", posi);
		params.put("uid", useruid);
		params.put("limit", String.valueOf(limit));
		// cryptState is sent as iscryptshow and tmpcity as v. Neither is checked here, and limit
		// is sent as its decimal text.
		params.put("iscryptshow", String.valueOf(cryptState));
		params.put("cpi", String.valueOf(cpi));
		params.put("token", tmptoken);
		params.put("v", tmpcity);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, useruid, tmptoken, finishedCallback);
	}

	/**
	 * Delegates with mid set to null, so the branch in enterRoomAsAuth that adds auid, posi and
	 * auth is skipped, and only uid, token and app are signed.
	 */
	public void enterRoom(String url, String useruid, String tmptoken, int isMe, HttpBusinessCallback finishedCallback) {
		enterRoomAsAuth(url, null, useruid, tmptoken, isMe, finishedCallback);
	}
	// mid 非空时附带 auid、posi、auth 参数
	public void enterRoomAsAuth(String url, String mid, String useruid, String tmptoken, int isMe, HttpBusinessCallback finishedCallback) {

		// No tune field is put in this map, unlike most requests here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		params.put("token", tmptoken);
		if (mid != null) {
			params.put("auid", mid);
			params.put("posi", "room");
			params.put("auth", "1");
		}
		// app carries the caller's isMe value rather than AppConfig.retryLimit; for example, 1
		// becomes "1".
		params.put("app", String.valueOf(isMe));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Routed through requestWithMode, like verifyToken, getDailyTask and getRoomStatus.
		requestWithMode(url, params, useruid, tmptoken, finishedCallback);
	}

	public void getUserStatus(String url, String tmpuid, String tmptoken, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpuid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Same uid/token/tune/app map as many other calls in this class; only the url
		// distinguishes this request.
		uploadWithMode(url, params, tmpuid, tmptoken, finishedCallback);
	}

	public void setFollowAlias(String url, String type, String followuid, String rename, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("type", type);
		params.put("followuid", followuid);
		// rename and followuid are passed through as given, and type is sent unchecked.
		params.put("rename", rename);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void verifyPhoneCode(String url, String code, String cellphone, String smsid, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("code", code);
		params.put("cellphone", cellphone);
		// The SMS id is sent under smsid here, whereas register, resetPassword and bindPhone send
		// it under cid.
		params.put("smsid", smsid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void bindPhone(String url, String code, String cellphone, String cid, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("code", code);
		params.put("cellphone", cellphone);
		// The SMS id goes under cid, matching register and resetPassword.
		params.put("cid", cid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);

	}

	/**
	 * Binds the WeChat account whose union id is given to the signed-in user.
	 */
	public void bindWeChat(String url, String uid, String unionid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// unionid is signed together with uid and token, and the same uid and token are also
		// handed to uploadWithMode.
		params.put("uid", uid);
		params.put("unionid", unionid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getWallet(String url, int cpi, String tmpid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpid);
		params.put("cpi", String.valueOf(cpi));
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		// token is put after tune and app but still before signing, so it is covered. A HashMap
		// keeps no insertion order, so the later put changes nothing about the map Md5.sign sees.
		params.put("token", token);

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpid, token, finishedCallback);

	}

	public void getMediaInfo(String url, String type, int cpi, String uid, String mid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// mid is sent next to uid, and type and cpi select what is asked for.
		params.put("mid", mid);
		params.put("type", type);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// The id slot gets mid rather than uid, so uploadWithMode sees the other user's id.
		uploadWithMode(url, params, mid, token, finishedCallback);
	}

	public void getUserRank(String url, int cpi, String tmpid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpid);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Same map as getCpiDetail, with tmpid serving both as uid and as uploadWithMode's id.
		uploadWithMode(url, params, tmpid, token, finishedCallback);
	}

	public void manageWordFilter(String url, int cpi, String useruid, String tmpuid, String tmpid, String tmptoken, int wordstype, int state, String wordname, HttpBusinessCallback finishedCallback) {

		String command = "blacklist";
		String type = "search";
		// Any wordstype other than 1, including 0 or a negative value, selects nowords. The
		// initial blacklist assignment therefore only survives when wordstype is 1.
		if (wordstype == 1) {
			command = "blacklist";
		} else {
			command = "nowords";
		}

		// A state of 1 to 4 maps to add, del, get and search. Any other value falls to default and
		// keeps the initial search, so state 0 or 5 both produce type search.
		switch (state) {
		case 1:
			type = "add";
			break;
		case 2:
			type = "del";
			break;
		case 3:
			type = "get";
			break;
		case 4:
			type = "search";
			break;
		default:
			break;
		}

		// Example: wordstype 2 with state 3 yields a map with command nowords and type get, plus
		// the ids below.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		params.put("adminUid", tmpuid);
		params.put("command", command);
		params.put("type", type);
		// wordname is sent under the dellUid key.
		params.put("dellUid", wordname);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// The id slot gets tmpid, a value that is not in the map. The two sibling methods pass
		// tmpuid and wordname there instead.
		uploadWithMode(url, params, tmpid, tmptoken, finishedCallback);
	}

	/**
	 * Same command and type mapping and the same map as manageWordFilter. It differs only in
	 * passing tmpuid, the adminUid value, to uploadWithMode.
	 */
	public void manageWordFilterAdmin(String url, int cpi, String useruid, String tmpuid, String tmptoken, int wordstype, int state, String wordname, HttpBusinessCallback finishedCallback) {

		String command = "blacklist";
		String type = "search";
		if (wordstype == 1) {
			command = "blacklist";
		} else {
			command = "nowords";
		}

		switch (state) {
		case 1:
			type = "add";
			break;
		case 2:
			type = "del";
			break;
		case 3:
			type = "get";
			break;
		case 4:
			type = "search";
			break;
		default:
			break;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		params.put("adminUid", tmpuid);
		params.put("command", command);
		params.put("type", type);
		params.put("dellUid", wordname);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// tmpuid is both the signed adminUid and uploadWithMode's id.
		uploadWithMode(url, params, tmpuid, tmptoken, finishedCallback);
	}

	/**
	 * Identical map to the two methods above; what changes is the id handed to uploadWithMode.
	 */
	public void manageWordFilterReply(String url, int cpi, String useruid, String tmpuid, String tmptoken, int wordstype, int state, String wordname, HttpBusinessCallback finishedCallback) {

		String command = "blacklist";
		String type = "search";
		if (wordstype == 1) {
			command = "blacklist";
		} else {
			command = "nowords";
		}

		switch (state) {
		case 1:
			type = "add";
			break;
		case 2:
			type = "del";
			break;
		case 3:
			type = "get";
			break;
		case 4:
			type = "search";
			break;
		default:
			break;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		params.put("adminUid", tmpuid);
		params.put("command", command);
		params.put("type", type);
		params.put("dellUid", wordname);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// wordname, also sent as dellUid, fills uploadWithMode's id slot here.
		uploadWithMode(url, params, wordname, tmptoken, finishedCallback);
	}

	public void executeCommand(String url, int cpi, String tmpid, String useruid, String tmpuid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpid);
		// The int cpi is sent under buid, and tmpuid is sent under command.
		params.put("buid", String.valueOf(cpi));
		params.put("command", tmpuid);
		// useruid is sent under token, and the same value is later given to uploadWithMode as the
		// token.
		params.put("token", useruid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpid, useruid, finishedCallback);
	}

	public void pollMessage(String url, int cpi, long tmpid, String useruid, String tmpuid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruid);
		// cpi goes out as inx and the long tmpid as seq. String.valueOf keeps the full long range,
		// so 9000000000 becomes "9000000000" without truncation.
		params.put("inx", String.valueOf(cpi));
		params.put("seq", String.valueOf(tmpid));
		// tmpuid fills the token key, and uploadWithMode gets it in its token slot too.
		params.put("token", tmpuid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, useruid, tmpuid, finishedCallback);
	}

	public void getHomeInfo(String url, String tmpcity, String tmpid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// tmpcity fills uid and tmpid fills token, and the same pair is handed to uploadWithMode.
		params.put("uid", tmpcity);
		params.put("token", tmpid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpcity, tmpid, finishedCallback);
	}

	public void reportUser(String url, String tmpuid, String tmptoken, int ruid, String reason,
			HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpuid);
		// ruid arrives as an int and is sent as its decimal text, for example 1024 becomes "1024".
		params.put("ruid", String.valueOf(ruid));
		params.put("reason", reason);
		// is_anchor is the literal "true" on every report; no argument controls it.
		params.put("is_anchor", "true");
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpuid, tmptoken, finishedCallback);
	}

	public void submitFeedback(String url, String tmpid, String tmptoken, String cellphone, String useruid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", tmpid);
		// cellphone is sent as contact and useruid as the feedback content; tmpid is the uid.
		params.put("contact", cellphone);
		params.put("content", useruid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpid, tmptoken, finishedCallback);
	}

	/**
	 * birth (a date text) is turned into epoch milliseconds, then formatted as yyyy-MM-dd for
	 * "age".
	 */
	public void updateProfile(String url, String userid, String token, String nickname, String birth, String desc, String sex, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userid);
		params.put("nickname", nickname);

		// If Utility.toNumericString returns an empty string, age is still put, as an empty value,
		// so the key is present and signed either way.
		if (Utility.toNumericString(birth).isEmpty()) {
			params.put("age", "");
		} else {
			// Long.valueOf throws NumberFormatException when the text does not parse as a long,
			// for example a value above Long.MAX_VALUE. That exception leaves this method before
			// any request is built or sent.
			params.put("age", Utility.formatDate("yyyy-MM-dd", Long.valueOf(Utility.toNumericString(birth)).longValue()));
		}

		// The profile description goes under sign, a key separate from the _sign signature added
		// below.
		params.put("sign", desc);
		params.put("sex", sex);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, userid, token, finishedCallback);
	}

	public void requestAsync(final String url, final String logdesc, final String loguid, final String uuid, final String token, final HttpBusinessCallback finishedCallback) {

		// The map is final so the anonymous Runnable can capture it. It is filled and signed on
		// the caller's thread before the worker thread starts.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Each call starts one new, unpooled Thread, and this method returns without waiting for
		// it, so request runs concurrently with the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// logdesc and loguid are handed to request alongside the map but are not among the
				// signed fields.
				request(url, uuid, token, params, logdesc, loguid, finishedCallback);
			}

		}).start();
	}

	public void sendGift(String url, String giftidstr, String uid, String token, String cpi, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// giftidstr is sent under rid, and cpi is already a String here, so it goes in without
		// conversion.
		params.put("rid", giftidstr);
		params.put("cpi", cpi);
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getRoomState(String url, String rid, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// rid identifies the room and is signed along with uid and token.
		params.put("rid", rid);
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);

	}

	public void getRoomPreview(String url, String rid, String uid, int cryptState, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", rid);
		params.put("uid", uid);
		params.put("token", token);
		// cryptState is sent as pre, its decimal text.
		params.put("pre", String.valueOf(cryptState));
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);

	}

	/**
	 * The argument order is url, then token, then uid, the reverse of most methods here, so
	 * callers must not swap them.
	 */
	public void getAccountInfo(String url, String userToken, String uid, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", userToken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, userToken, finishedCallback);
	}

	public void getFriendRelation(String url, String useruid, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// useruid is sent as muid and uid as uid.
		params.put("muid", useruid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// The id slot gets useruid, the muid value, rather than uid.
		uploadWithMode(url, params, useruid, token, finishedCallback);
	}

	public void grabRedEnvelope(String url, String auid, boolean isAnchor, String uid, String token, String grabId,
			String num, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("auid", auid);
		params.put("grabid", grabId);
		params.put("num", num);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		// String.valueOf on a boolean yields true or false, so isliver is always one of those two
		// strings.
		params.put("isliver", String.valueOf(isAnchor));
		params.put("token", token);

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getDailyTask(String url, String tmptoken, String uuid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Sent through requestWithMode rather than uploadWithMode.
		requestWithMode(url, params, uuid, tmptoken, finishedCallback);
	}

	public void updateProfileField(String url, String auid, String field, String contents, String uuid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		// auid, field and contents are passed through as given, so the field name to change comes
		// from the caller.
		params.put("auid", auid);
		params.put("field", field);
		params.put("contents", contents);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uuid, token, finishedCallback);
	}

	public void logout(String url, String uuid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Same uid/token/tune/app map as many other calls; only the url makes this a logout.
		uploadWithMode(url, params, uuid, token, finishedCallback);
	}

	public void checkFollowCross(String url, String suuid, String tmpuid, String tmptoken, int cryptState, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("muid", suuid);
		params.put("suid", tmpuid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		// cross is added after tune and app but before signing, so it is covered by _sign.
		params.put("cross", String.valueOf(cryptState));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Uses post, and gives it tmpuid, the suid value, as its id.
		post(url, params, tmpuid, tmptoken, finishedCallback);
	}

	public void bindSubscriber(String url, String muid, String suuid, String tmpuid, String tmptoken, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("muid", muid);
		params.put("suid", suuid);
		// user names which side the request is made for: suid here, muid in bindMaster.
		params.put("user", "suid");
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// post receives tmpuid as its id, a value that is not itself in the map.
		post(url, params, tmpuid, tmptoken, finishedCallback);
	}

	public void bindMaster(String url, String muid, String suuid, String token, HttpBusinessCallback mcallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("muid", muid);
		params.put("suid", suuid);
		params.put("user", "muid");
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// post gets suuid as its id, the same value sent as suid.
		post(url, params, suuid, token, mcallback);
	}

	public void getPositionInfo(String url, String posi, String useruid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// posi is sent as given next to uid.
		params.put("posi", posi);
		params.put("uid", useruid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, useruid, token, finishedCallback);
	}

	/**
	 * Builds the same map and call as getUserStatistics; only url separates them.
	 */
	public void getUserCard(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);

	}

	public void getTopicInfo(String url, String tid, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// tid is added to the usual uid/token/tune/app fields.
		params.put("tid", tid);
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);

	}

	/**
	 * Same map and call as getUserCard.
	 */
	public void getUserStatistics(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);

	}

	public void registerDevice(String url, String aid, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// os is the fixed "1" here, whereas checkAppUpdate sends "android".
		params.put("os", "1");
		params.put("aid", aid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// token is not put in this map; it reaches uploadWithMode only as an argument.
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void withdrawCash(String url, String uid, String aliaccountName, String cellphone, String token, String aliaccount, String money, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("aliaccount", aliaccount);
		// money is a String passed as given; this method does no number parsing or range check.
		params.put("aliaccount_name", aliaccountName);
		params.put("cellphone", cellphone);
		params.put("money", money);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getCpiDetail(String url, String uid, String token, int cpi, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		// cpi is sent as its decimal text next to the usual fields.
		params.put("cpi", String.valueOf(cpi));
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getUserIntegral(String url, String uuid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Same uid/token/tune/app map as many other calls here.
		uploadWithMode(url, params, uuid, token, finishedCallback);
	}

	public void exchangeShell(String url, String useruuid, String token, String uuid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", useruuid);
		params.put("token", token);
		// The argument named uuid is sent as shell, while useruuid is the uid.
		params.put("shell", uuid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, useruuid, token, finishedCallback);

	}

	public void verifyCode(String url, String uuid, String token, String mode, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		// The argument named mode is sent as code.
		params.put("code", mode);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uuid, token, finishedCallback);
	}

	public void manageRoomAdmin(String url, String uuid, String token, int mode, String address, int cryptState,
			HttpBusinessCallback finishedCallback) {

		String type = "search";
		// Maps mode 1 to 4 onto add, del, get and search. Any other mode keeps the initial search,
		// the same mapping as the word-filter methods.
		switch (mode) {
		case 1: {
			type = "add";
		}
			break;
		case 2: {
			type = "del";
		}
			break;
		case 3: {
			type = "get";
		}
			break;
		case 4: {
			type = "search";
		}
			break;
		default:
			break;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("type", type);
		// address is sent under adminUid.
		params.put("adminUid", address);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		// cryptState is sent under cpi, and it is put before signing, so it is covered.
		params.put("cpi", String.valueOf(cryptState));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uuid, token, finishedCallback);
	}

	public void getLiveRank(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));


		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Sent with post rather than uploadWithMode.
		post(url, params, uid, token, finishedCallback);

	}

	public void createRoom(String url, String uid,String token,String nickName, String userPhoto,String coverTitle, String mtypestring,String chatroomid, String agoraid, double latitude, double longitude,
			String loc, int cpi,String password, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("username", nickName);
		params.put("avatar", userPhoto);
		params.put("title", coverTitle);


		// mtypestring goes under cover, while coverTitle goes under title.
		params.put("cover", mtypestring);

		params.put("chatRoomId", chatroomid);
		params.put("avRoomId", agoraid);
		// String.valueOf on a double gives Java's shortest round-trip text, so 30.5 becomes "30.5"
		// and 120.0 becomes "120.0".
		params.put("longitude",String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("address", loc);
		// cpi is sent as iscryptshow here, not under cpi.
		params.put("iscryptshow", String.valueOf(cpi));
		// password is sent as given under room_password.
		params.put("room_password", password);

		// No tune key is put in this map, only app.
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		post(url, params, uid, token, finishedCallback);

	}

	/**
	 * token is not in the signed map; it reaches post only as an argument.
	 */
	public void getRoomConfig(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));


		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		post(url, params, uid, token, finishedCallback);
	}

	/**
	 * Builds the same map and post call as reportLiveStats; the counts and timeSpan are strings
	 * sent as given.
	 */
	public void reportRoomStats(String url, String watchCount, String admireCount, String timeSpan, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("watchCount", watchCount);
		params.put("admireCount", admireCount);
		params.put("timeSpan", timeSpan);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		post(url, params, uid, token, finishedCallback);
	}

	/**
	 * Same map and call as reportRoomStats.
	 */
	public void reportLiveStats(String url, String watchCount, String admireCount, String timeSpan, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("watchCount", watchCount);
		params.put("admireCount", admireCount);
		params.put("timeSpan", timeSpan);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		post(url, params, uid, token, finishedCallback);
	}


	/**
	 * token is not in the signed map here and is passed only to uploadWithMode.
	 */
	public void reportHomeEvent(String url, String posi, String type, String nfv, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("posi", posi);
		params.put("type", type);
		params.put("nfv", nfv);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}


	/**
	 * tmpuid, not uid, fills uploadWithMode's id slot, and tmpuid is not in the map.
	 */
	public void reportEvent(String url, String uid,String posi, String type, String nfv, String tmpuid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("posi", posi);
		params.put("type", type);
		params.put("nfv", nfv);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpuid, token, finishedCallback);
	}


	public void queryRoomHistory(String url, String delluid, String type, String uid,String crid, String timespan, String tmpuid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		// delluid, crid and timespan are passed through as given, and tmpuid is kept out of the
		// map.
		params.put("delluid", delluid);
		params.put("uid", uid);
		params.put("crid", crid);
		params.put("type", type);
		params.put("timespan", timespan);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, tmpuid, token, finishedCallback);

	}

	/**
	 * Neither token nor chatroomid is in the signed map.
	 */
	public void blockUser(String url, String adminUid, String uid, String endTS, String chatroomid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("adminUid", adminUid);
		params.put("uid", uid);
		params.put("endTS", endTS);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// chatroomid fills uploadWithMode's id slot.
		uploadWithMode(url, params, chatroomid, token, finishedCallback);
	}

	public void removeBlock(String url, String uid,String adminuid,String chatroomid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();

		// The uid argument is sent as delluid and adminuid as uid, then chatroomid takes the id
		// slot.
		params.put("delluid", uid);
		params.put("uid", adminuid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, chatroomid, token, finishedCallback);

	}

	/**
	 * Sent through requestWithMode, with token given only as an argument.
	 */
	public void getUserNotice(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		requestWithMode(url, params, uid, token, finishedCallback);
	}

	public void getUserProfileById(String url, String user_id,String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// user_id, not uid, is handed to uploadWithMode as its id.
		uploadWithMode(url, params, user_id, token, finishedCallback);
	}
	public void shareRoom(String url, String uid, String roomid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// roomid is sent under sharer and also fills uploadWithMode's id slot.
		params.put("sharer", roomid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, roomid, token, finishedCallback);
	}

	public void getCpiRank(String url, String cpi, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// cpi arrives as a String here and is signed as given; the request goes through
		// requestWithMode.
		params.put("cpi", cpi);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		requestWithMode(url, params, uid, token, finishedCallback);
	}

	public void getRoomStatus(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// Uses requestWithMode, with the same map as many upload-based calls.
		requestWithMode(url, params, uid, token, finishedCallback);
	}

	/**
	 * Takes no url; the request always goes to AppConfig.enterExceptionUrl.
	 */
	public void inviteToRoom(String auid, String rid, String uid, String token, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("auid", auid);
		params.put("token", token);
		params.put("rid", rid);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(AppConfig.enterExceptionUrl, params, uid, token, finishedCallback);
	}
	
	public void getAudience(String url, String uid, String tmptoken, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", tmptoken);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// Same uid/token/tune/app map as many other calls here.
		uploadWithMode(url, params, uid, tmptoken, finishedCallback);

	}

	public void getAnnouncement(String url, String uid, String token, String crid, HttpBusinessCallback finishedCallback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// crid goes in uploadWithMode's token slot, while token itself travels only inside the
		// map.
		uploadWithMode(url, params, uid, crid, finishedCallback);

	}

	public void getMicrophone(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// Same map and call shape as getAudience and getUserPrivilege.
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	/**
	 * The token is signed into the map, but get receives no separate id or token.
	 */
	public void getFollowedList(String url, String uid, String token, HttpBusinessCallback finishedCallback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		get(url, params, finishedCallback);

	}

	public void getUserPrivilege(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Same uid/token/tune/app map as many others; only url differs.
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getPridDetail(String url, String uid, String prid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// prid is added to the usual fields.
		params.put("prid", prid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getHomeFeed(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// Same map and call as getTaskList and getSigninStatus.
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void verifyRoomPassword(String url, String password, String rid, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// The room password is sent as given under password, next to rid.
		params.put("password", password);
		params.put("rid", rid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getTaskList(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getGiftList(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// Same map and call as getBannerList.
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getBannerList(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getCategoryList(String url, String uid, String cate ,int inx, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("cate",cate);
		params.put("inx",String.valueOf(inx));
		// v is the fixed "2", and inx is the int index as text.
		params.put("v",String.valueOf(2));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	public void getRedPacket(String url, String targetUid, String uuid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// targetUid fills uploadWithMode's id slot but is not in the map, which carries uuid as
		// uid.
		uploadWithMode(url, params, targetUid, token, finishedCallback);
	}

	public void getSigninStatus(String url, String uid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// Same uid/token/tune/app map as many other calls.
		uploadWithMode(url, params, uid, token, finishedCallback);
	}

	/**
	 * Takes no url; the request goes to AppConfig.zhimaAuthUrl.
	 */
	public void bindBankCard(String name, String card, String cbk,
							 String uuid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("name", name);
		params.put("card", card);
		params.put("cbk", cbk);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		uploadWithMode(AppConfig.zhimaAuthUrl, params, uuid, token, finishedCallback);
	}

	/**
	 * Takes no url; the request goes to AppConfig.zhimaAuthStatusUrl, and biz_no is sent as bizNo.
	 */
	public void getBizStatus(String biz_no,String uuid, String token, HttpBusinessCallback finishedCallback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		params.put("token", token);
		params.put("bizNo", biz_no);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		uploadWithMode(AppConfig.zhimaAuthStatusUrl, params, uuid, token, finishedCallback);
	}

	public void performAction(String url, String duuid, int rankType, String action, String uid,HttpBusinessCallback finishedCallback){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid",duuid);
		// rankType is sent under auid, and the argument named uid is sent under token.
		params.put("auid",String.valueOf(rankType));
		params.put("action",action);
		params.put("token",uid);
		params.put("tune",AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		// The argument named uid fills uploadWithMode's token slot, matching the token key above.
		uploadWithMode(url, params, duuid, uid, finishedCallback);
	}

    public void queryRecords(String url, String uid, String begin, String end, String auid, String sor, int up, int cpi, String token, HttpBusinessCallback callback) {
	    HashMap<String, String> params=new HashMap<String, String>();
	    params.put("uid", uid);
	    params.put("begin", begin);
	    params.put("end", end);
	    params.put("auid", auid);
	    params.put("sor", sor);
	    // up and cpi are ints sent as decimal text, and sor, begin and end are passed as given.
	    params.put("up", String.valueOf(up));
	    params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
	    String _sign = Md5.sign(params);
	    params.put("_sign", _sign);
	    uploadWithMode(url, params, uid, token, callback);
    }

    public void queryDailyRecords(String url, String uid, String timespan, int cpi, String sor, int up, String token, HttpBusinessCallback callback) {
	    HashMap<String, String> params=new HashMap<String, String>();
	    params.put("uid", uid);
	    // timespan is sent under date.
	    params.put("date", timespan);
	    params.put("sor", sor);
	    params.put("up", String.valueOf(up));
	    params.put("cpi", String.valueOf(cpi));
	    params.put("token", token);
	    params.put("tune", AppConfig.appName);
	    params.put("app", String.valueOf(AppConfig.retryLimit));
	    String _sign = Md5.sign(params);
	    params.put("_sign", _sign);
	    uploadWithMode(url, params, uid, token, callback);
    }

	public void queryRecordsSorted(String url, String uid, int cpi, String sor, int up, String token, HttpBusinessCallback callback) {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sor", sor);
		params.put("up", String.valueOf(up));
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		// Like queryDailyRecords, but without a date field.
		uploadWithMode(url,params,uid, token, callback);
	}

	/**
	 * Builds the same map and call as getAnchorDaily and getAnchorWeekly, so the url alone decides
	 * the period.
	 */
	public void getAnchorRecord(String url, String uid, String auid, String date, int cpi, String token, HttpBusinessCallback callback){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", uid);
		params.put("auid", auid);
		params.put("date", date);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, callback);
	}

	/**
	 * Same map and call as getAnchorRecord.
	 */
	public void getAnchorDaily(String url, String uid, String auid, String date, int cpi, String token, HttpBusinessCallback callback){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", uid);
		params.put("auid", auid);
		params.put("date", date);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, callback);
	}

	/**
	 * Same map and call as getAnchorRecord.
	 */
	public void getAnchorWeekly(String url, String uid, String auid, String date, int cpi, String token, HttpBusinessCallback callback){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", uid);
		params.put("auid", auid);
		params.put("date", date);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);

		uploadWithMode(url, params, uid, token, callback);
	}

	 public void getAnchorInfo(String url,String uid,String anchor_id,String token,HttpBusinessCallback callback){
		 HashMap<String,String> params = new HashMap<String,String>();
		 params.put("uid",uid);
		 // anchor_id is passed through as given next to uid.
		 params.put("anchor_id",anchor_id);
		 params.put("token",token);
		 params.put("tune", AppConfig.appName);
		 params.put("app", String.valueOf(AppConfig.retryLimit));

		 String _sign = Md5.sign(params);
		 params.put("_sign", _sign);

		 uploadWithMode(url,params,uid,token,callback);

	 }

	 /**
	  * Builds the same map and call as getUserRankInfo; only url separates them.
	  */
	 public void getUserLevel(String url,String uid,String token,int cpi,HttpBusinessCallback callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));
		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		uploadWithMode(url, params, uid, token, callback);
	}

	/**
	 * Same map and call as getUserLevel.
	 */
	public void getUserRankInfo(String url, String uid, String token,int cpi, HttpBusinessCallback callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("cpi", String.valueOf(cpi));
		params.put("token", token);
		params.put("tune", AppConfig.appName);
		params.put("app", String.valueOf(AppConfig.retryLimit));

		String _sign = Md5.sign(params);
		params.put("_sign", _sign);
		uploadWithMode(url, params, uid, token, callback);
	}
}
