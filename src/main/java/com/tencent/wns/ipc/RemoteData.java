/*
 * Every class follows one pattern. The Bundle constructor calls super(bundle) first and then reads
 * its own keys from prepare(bundle), and toBundle starts from super.toBundle() and adds its own
 * keys, so a Bundle holds the keys of the whole class chain in one flat namespace. Argument
 * classes mostly sit under AccountArgs with its name account, and result classes mostly under
 * Result with its result code; ReportLogArgs, TransferArgs and TransferResult extend RemoteData
 * directly. The static helpers carry byte-array lists and maps, which Bundle has no direct methods
 * for, and report byte sizes for toString.
 */
package com.tencent.wns.ipc;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments and results of the calls the client makes through IWnsService.invoke. Each one
 * travels as a Bundle: {@link #toBundle()} writes every field under its own name, and the
 * constructor taking a Bundle reads back exactly those fields (a missing field keeps its Java
 * default). The service decodes the arguments with that constructor and answers through
 * IRemoteCallback with the Bundle of a result class, which RemoteCallback decodes the same way.
 */
public abstract class RemoteData {

	/**
	 * Each subclass must write exactly the keys its Bundle constructor reads, using the same
	 * put/get type. A Bundle getter returns the default when a key holds another type, so a
	 * mismatch silently reads as 0 or null.
	 */
	public abstract Bundle toBundle();

	/**
	 * Lets the Bundle unparcel this package's Parcelables (tickets, account info, intents); a null
	 * Bundle reads as an empty one.
	 */
	static Bundle prepare(Bundle bundle) {
		if (bundle == null) {
			return new Bundle();
		}
		// A Bundle that arrived over binder unparcels its entries lazily on first access, so the
		// loader must be set before any get. Without it, Parcelables of app classes such as
		// A2Ticket or AccountInfo may fail to load.
		bundle.setClassLoader(RemoteData.class.getClassLoader());
		return bundle;
	}

	static String length(byte[] bytes) {
		// Only sizes reach the logs: a 16-byte array prints as "16B", and null prints as "null".
		return bytes == null ? "null" : bytes.length + "B";
	}

	/**
	 * The arrays go into a nested Bundle, so {a, b} becomes {"count": 2, "0": a, "1": b}. A null
	 * outer array writes nothing, which readByteArrays turns back into null; an empty one writes
	 * count 0 and reads back as an empty array.
	 */
	static void writeByteArrays(Bundle bundle, String key, byte[][] arrays) {
		if (arrays == null) {
			return;
		}
		Bundle items = new Bundle();
		items.putInt("count", arrays.length);
		for (int i = 0; i < arrays.length; i++) {
			// A null element is stored as a null value and reads back as null at the same index.
			items.putByteArray(String.valueOf(i), arrays[i]);
		}
		bundle.putBundle(key, items);
	}

	static byte[][] readByteArrays(Bundle bundle, String key) {
		Bundle items = bundle.getBundle(key);
		if (items == null) {
			return null;
		}
		// The size comes from "count"; a nested Bundle without that key gives getInt's default 0,
		// and so an empty array whatever index keys it holds.
		byte[][] arrays = new byte[items.getInt("count")][];
		for (int i = 0; i < arrays.length; i++) {
			arrays[i] = items.getByteArray(String.valueOf(i));
		}
		return arrays;
	}

	/**
	 * Each entry becomes a byte[] under its own key in a nested Bundle. A null map writes nothing
	 * and reads back as null; an empty map writes an empty nested Bundle and reads back as an
	 * empty map.
	 */
	static void writeByteArrayMap(Bundle bundle, String key, Map<String, byte[]> map) {
		if (map == null) {
			return;
		}
		Bundle items = new Bundle();
		for (Map.Entry<String, byte[]> entry : map.entrySet()) {
			items.putByteArray(entry.getKey(), entry.getValue());
		}
		bundle.putBundle(key, items);
	}

	static Map<String, byte[]> readByteArrayMap(Bundle bundle, String key) {
		Bundle items = bundle.getBundle(key);
		if (items == null) {
			return null;
		}
		// The result is always a HashMap, whatever Map type was written, and its iteration order
		// does not follow the original map.
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		for (String name : items.keySet()) {
			map.put(name, items.getByteArray(name));
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	static HashMap<String, String> readStringMap(Bundle bundle, String key) {
		Serializable value = bundle.getSerializable(key);
		// Only a HashMap instance is accepted; a missing key or any other type gives null. The
		// cast is unchecked, so the entries are not verified to be Strings here.
		return value instanceof HashMap ? (HashMap<String, String>) value : null;
	}

	/**
	 * Arguments of a call about one account, named by its name account (uin, uid or open id).
	 */
	static abstract class AccountArgs extends RemoteData {
		/**
		 * Written under "nameAccount" by every AccountArgs subclass through super.toBundle(), so
		 * no subclass may reuse that key for another field.
		 */
		private String nameAccount;

		/**
		 * Leaves nameAccount null until setNameAccount runs.
		 */
		AccountArgs() {
		}

		AccountArgs(Bundle bundle) {
			nameAccount = prepare(bundle).getString("nameAccount");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putString("nameAccount", nameAccount);
			return bundle;
		}

		public String getNameAccount() {
			return nameAccount;
		}

		public void setNameAccount(String nameAccount) {
			this.nameAccount = nameAccount;
		}
	}

	/**
	 * Arguments of cmd 1 (auth / oauth): who signs in, how (action, login type) and the provider data.
	 */
	public static class AuthArgs extends AccountArgs {
		private int action;
		/**
		 * The provider data is kept as a whole Intent and travels as a Parcelable.
		 */
		private Intent authData;
		private long srcAppId;
		private long appId;
		private long subAppId;
		private int loginType;
		private byte[] data;
		private String code;
		private String openId;
		private String token;
		private long expireTime;
		private byte[] busiBuff;
		private ArrayList<String> domain;

		public AuthArgs() {
		}

		public AuthArgs(String nameAccount, int action, Intent authData, long srcAppId, long appId, long subAppId) {
			// Delegates with loginType 0. code, openId, token, expireTime, busiBuff and domain
			// stay at their defaults until their setters run; data has no setter and is only
			// filled by the Bundle constructor.
			this(nameAccount, action, authData, srcAppId, appId, subAppId, 0);
		}

		public AuthArgs(String nameAccount, int action, Intent authData, long srcAppId, long appId, long subAppId,
				int loginType) {
			setNameAccount(nameAccount);
			this.action = action;
			this.authData = authData;
			this.srcAppId = srcAppId;
			this.appId = appId;
			this.subAppId = subAppId;
			this.loginType = loginType;
		}

		public AuthArgs(Bundle bundle) {
			super(bundle);
			// The Bundle prepared inside super(bundle) is not handed back, so it is prepared again
			// here; with a null input, each call yields its own empty Bundle.
			bundle = prepare(bundle);
			action = bundle.getInt("action");
			authData = (Intent) bundle.getParcelable("authData");
			srcAppId = bundle.getLong("srcAppId");
			appId = bundle.getLong("appId");
			subAppId = bundle.getLong("subAppId");
			loginType = bundle.getInt("loginType");
			data = bundle.getByteArray("data");
			code = bundle.getString("code");
			openId = bundle.getString("openId");
			token = bundle.getString("token");
			expireTime = bundle.getLong("expireTime");
			busiBuff = bundle.getByteArray("busiBuff");
			// Absent key yields null, so domain round-trips as null when it was never set.
			domain = bundle.getStringArrayList("domain");
		}

		@Override
		public Bundle toBundle() {
			// Starting from super.toBundle() keeps nameAccount in the same Bundle; put order does
			// not matter, only matching key names and types.
			Bundle bundle = super.toBundle();
			bundle.putInt("action", action);
			bundle.putParcelable("authData", authData);
			bundle.putLong("srcAppId", srcAppId);
			bundle.putLong("appId", appId);
			bundle.putLong("subAppId", subAppId);
			bundle.putInt("loginType", loginType);
			bundle.putByteArray("data", data);
			bundle.putString("code", code);
			bundle.putString("openId", openId);
			bundle.putString("token", token);
			bundle.putLong("expireTime", expireTime);
			bundle.putByteArray("busiBuff", busiBuff);
			bundle.putStringArrayList("domain", domain);
			return bundle;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public Intent getAuthData() {
			return authData;
		}

		public long getSrcAppId() {
			return srcAppId;
		}

		public long getAppId() {
			return appId;
		}

		public long getSubAppId() {
			return subAppId;
		}

		public int getLoginType() {
			return loginType;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		public byte[] getData() {
			return data;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public long getExpireTime() {
			return expireTime;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}

		public byte[] getBusiBuff() {
			return busiBuff;
		}

		public void setBusiBuff(byte[] busiBuff) {
			this.busiBuff = busiBuff;
		}

		public void setDomain(ArrayList<String> domain) {
			this.domain = domain;
		}

		@Override
		public String toString() {
			// code and token print only as true or false for whether they are set, and data and
			// busiBuff only as their size; openId and authData print in full.
			return "AuthArgs[nameAccount=" + getNameAccount() + ", action=" + action + ", authData=" + authData + ", srcAppId=" + srcAppId + ", appId=" + appId + ", subAppId=" + subAppId + ", loginType=" + loginType + ", data=" + length(data) + ", code=" + (code != null) + ", openId=" + openId + ", token=" + (token != null) + ", expireTime=" + expireTime + ", busiBuff=" + length(busiBuff) + ", domain=" + domain + "]";
		}
	}

	/**
	 * Arguments of cmd 4 (login of an authorised account).
	 */
	public static class LoginArgs extends AccountArgs {
		private String uid;
		private boolean guest;
		private boolean pushEnabled;
		private int pushFlag;
		private int loginType;
		/**
		 * needAcc has a setter but no getter here; it still crosses in the Bundle and appears in
		 * toString.
		 */
		private boolean needAcc;

		public LoginArgs() {
		}

		public LoginArgs(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			uid = bundle.getString("uid");
			guest = bundle.getBoolean("guest");
			pushEnabled = bundle.getBoolean("pushEnabled");
			pushFlag = bundle.getInt("pushFlag");
			loginType = bundle.getInt("loginType");
			needAcc = bundle.getBoolean("needAcc");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putString("uid", uid);
			bundle.putBoolean("guest", guest);
			bundle.putBoolean("pushEnabled", pushEnabled);
			bundle.putInt("pushFlag", pushFlag);
			bundle.putInt("loginType", loginType);
			bundle.putBoolean("needAcc", needAcc);
			return bundle;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public boolean isGuest() {
			return guest;
		}

		public void setGuest(boolean guest) {
			this.guest = guest;
		}

		public boolean isPushEnabled() {
			return pushEnabled;
		}

		public void setPushEnabled(boolean pushEnabled) {
			this.pushEnabled = pushEnabled;
		}

		public int getPushFlag() {
			return pushFlag;
		}

		public void setPushFlag(int pushFlag) {
			this.pushFlag = pushFlag;
		}

		public int getLoginType() {
			return loginType;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		public void setNeedAcc(boolean needAcc) {
			this.needAcc = needAcc;
		}

		@Override
		public String toString() {
			return "LoginArgs[nameAccount=" + getNameAccount() + ", uid=" + uid + ", guest=" + guest + ", pushEnabled=" + pushEnabled + ", pushFlag=" + pushFlag + ", loginType=" + loginType + ", needAcc=" + needAcc + "]";
		}
	}

	/**
	 * Arguments of cmd 6. A uin of -1 and a null name account mean none given; exceptMode logs out every account but the given one.
	 */
	public static class LogoutArgs extends AccountArgs {
		private long uin;
		private boolean tellServer;
		private boolean exceptMode;

		public LogoutArgs() {
		}

		public LogoutArgs(long uin, String nameAccount, boolean tellServer, boolean exceptMode) {
			this.uin = uin;
			// The name account goes through setNameAccount because the field is private to
			// AccountArgs.
			setNameAccount(nameAccount);
			this.tellServer = tellServer;
			this.exceptMode = exceptMode;
		}

		public LogoutArgs(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			// A Bundle without "uin" reads 0, not -1, so the "none given" value survives only when
			// it was written explicitly.
			uin = bundle.getLong("uin");
			tellServer = bundle.getBoolean("tellServer");
			exceptMode = bundle.getBoolean("exceptMode");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putLong("uin", uin);
			bundle.putBoolean("tellServer", tellServer);
			bundle.putBoolean("exceptMode", exceptMode);
			return bundle;
		}

		public long getUin() {
			return uin;
		}

		public void setUin(long uin) {
			this.uin = uin;
		}

		public boolean isTellServer() {
			return tellServer;
		}

		public void setTellServer(boolean tellServer) {
			this.tellServer = tellServer;
		}

		public boolean isExceptMode() {
			return exceptMode;
		}

		public void setExceptMode(boolean exceptMode) {
			this.exceptMode = exceptMode;
		}

		@Override
		public String toString() {
			return "LogoutArgs[uin=" + uin + ", nameAccount=" + getNameAccount() + ", tellServer=" + tellServer + ", exceptMode=" + exceptMode + "]";
		}
	}

	/**
	 * Arguments of cmd 2 (phone registration; the action selects the step 200..250).
	 */
	public static class RegArgs extends AccountArgs {
		private int action;
		private int type;
		private long appId;
		private String mobile;
		private String appName;
		private String appVersion;
		private int country;
		private int language;
		private int sigPicType;
		private String checkMsg;
		private String cgiMsg;
		private String password;

		public RegArgs() {
		}

		public RegArgs(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			action = bundle.getInt("action");
			type = bundle.getInt("type");
			appId = bundle.getLong("appId");
			mobile = bundle.getString("mobile");
			appName = bundle.getString("appName");
			appVersion = bundle.getString("appVersion");
			country = bundle.getInt("country");
			language = bundle.getInt("language");
			sigPicType = bundle.getInt("sigPicType");
			checkMsg = bundle.getString("checkMsg");
			cgiMsg = bundle.getString("cgiMsg");
			// Decoded like every other field, so a missing "password" leaves it null.
			password = bundle.getString("password");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putInt("action", action);
			bundle.putInt("type", type);
			bundle.putLong("appId", appId);
			bundle.putString("mobile", mobile);
			bundle.putString("appName", appName);
			bundle.putString("appVersion", appVersion);
			bundle.putInt("country", country);
			bundle.putInt("language", language);
			bundle.putInt("sigPicType", sigPicType);
			bundle.putString("checkMsg", checkMsg);
			bundle.putString("cgiMsg", cgiMsg);
			bundle.putString("password", password);
			return bundle;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getAppId() {
			return appId;
		}

		public void setAppId(long appId) {
			this.appId = appId;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public int getCountry() {
			return country;
		}

		public void setCountry(int country) {
			this.country = country;
		}

		public int getLanguage() {
			return language;
		}

		public void setLanguage(int language) {
			this.language = language;
		}

		public int getSigPicType() {
			return sigPicType;
		}

		public void setSigPicType(int sigPicType) {
			this.sigPicType = sigPicType;
		}

		public String getCheckMsg() {
			return checkMsg;
		}

		public void setCheckMsg(String checkMsg) {
			this.checkMsg = checkMsg;
		}

		public String getCgiMsg() {
			return cgiMsg;
		}

		public void setCgiMsg(String cgiMsg) {
			this.cgiMsg = cgiMsg;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		@Override
		public String toString() {
			// password prints only as whether it is set; mobile and the message fields print in
			// full.
			return "RegArgs[action=" + action + ", type=" + type + ", appId=" + appId + ", nameAccount=" + getNameAccount() + ", mobile=" + mobile + ", appName=" + appName + ", appVersion=" + appVersion + ", country=" + country + ", language=" + language + ", sigPicType=" + sigPicType + ", checkMsg=" + checkMsg + ", cgiMsg=" + cgiMsg + ", password=" + (password != null) + "]";
		}
	}

	/**
	 * Arguments of cmd 7 (registration of an OAuth account with the business).
	 */
	public static class RegGidArgs extends AccountArgs {
		/**
		 * action has a setter but no getter here; it still crosses in the Bundle and appears in
		 * toString.
		 */
		private int action;
		private int loginType;
		private String command;
		private byte[] busiData;

		public RegGidArgs() {
		}

		public RegGidArgs(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			action = bundle.getInt("action");
			loginType = bundle.getInt("loginType");
			command = bundle.getString("command");
			busiData = bundle.getByteArray("busiData");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putInt("action", action);
			bundle.putInt("loginType", loginType);
			bundle.putString("command", command);
			bundle.putByteArray("busiData", busiData);
			return bundle;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public int getLoginType() {
			return loginType;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public byte[] getBusiData() {
			return busiData;
		}

		public void setBusiData(byte[] busiData) {
			this.busiData = busiData;
		}

		@Override
		public String toString() {
			// busiData prints as its size, e.g. "busiData=24B".
			return "RegGidArgs[action=" + action + ", loginType=" + loginType + ", nameAccount=" + getNameAccount() + ", command=" + command + ", busiData=" + length(busiData) + "]";
		}
	}

	/**
	 * Arguments of cmd 8 (log report) and cmd 10 (file upload: category holds the file path, info the note).
	 */
	public static class ReportLogArgs extends RemoteData {
		/**
		 * Without AccountArgs there is no nameAccount; the account is named by accountUin and uid
		 * instead.
		 */
		private long accountUin;
		private String uid;
		private String title;
		private String content;
		private String category;
		private String info;
		private long startTime;
		private long endTime;
		/**
		 * Sent as a Serializable, so it must be a HashMap; readStringMap turns any other type into
		 * null.
		 */
		private HashMap<String, String> externMap;

		public ReportLogArgs() {
		}

		public ReportLogArgs(Bundle bundle) {
			// With no super(bundle) step, this is the only prepare call, and every field is read
			// here.
			bundle = prepare(bundle);
			accountUin = bundle.getLong("accountUin");
			uid = bundle.getString("uid");
			title = bundle.getString("title");
			content = bundle.getString("content");
			category = bundle.getString("category");
			info = bundle.getString("info");
			startTime = bundle.getLong("startTime");
			endTime = bundle.getLong("endTime");
			externMap = readStringMap(bundle, "externMap");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putLong("accountUin", accountUin);
			bundle.putString("uid", uid);
			bundle.putString("title", title);
			bundle.putString("content", content);
			bundle.putString("category", category);
			bundle.putString("info", info);
			bundle.putLong("startTime", startTime);
			bundle.putLong("endTime", endTime);
			bundle.putSerializable("externMap", externMap);
			return bundle;
		}

		public long getAccountUin() {
			return accountUin;
		}

		public void setAccountUin(long accountUin) {
			this.accountUin = accountUin;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public void setExternMap(HashMap<String, String> externMap) {
			this.externMap = externMap;
		}

		@Override
		public String toString() {
			return "ReportLogArgs[accountUin=" + accountUin + ", uid=" + uid + ", title=" + title + ", content=" + content + ", category=" + category + ", info=" + info + ", startTime=" + startTime + ", endTime=" + endTime + ", externMap=" + externMap + "]";
		}
	}

	/**
	 * Arguments of cmd 3 (device lock: action 300 verify, 301 close).
	 */
	public static class StatePassArgs extends AccountArgs {
		private int action;
		/**
		 * An int here, unlike the long appId of AuthArgs and RegArgs, so it goes through
		 * putInt/getInt; changing only one side to long would make the other read 0.
		 */
		private int appId;
		private boolean close;
		private String code;
		private int version;

		public StatePassArgs() {
		}

		public StatePassArgs(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			action = bundle.getInt("action");
			appId = bundle.getInt("appId");
			close = bundle.getBoolean("close");
			code = bundle.getString("code");
			version = bundle.getInt("version");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putInt("action", action);
			bundle.putInt("appId", appId);
			bundle.putBoolean("close", close);
			bundle.putString("code", code);
			bundle.putInt("version", version);
			return bundle;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public int getAppId() {
			return appId;
		}

		public void setAppId(int appId) {
			this.appId = appId;
		}

		public boolean isClose() {
			return close;
		}

		public void setClose(boolean close) {
			this.close = close;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		@Override
		public String toString() {
			// code prints only as whether it is set.
			return "StatePassArgs[action=" + action + ", appId=" + appId + ", nameAccount=" + getNameAccount() + ", close=" + close + ", code=" + (code != null) + ", version=" + version + "]";
		}
	}

	/**
	 * Arguments of cmd 5 / 9: one business request sent through the WNS session.
	 */
	public static class TransferArgs extends RemoteData {
		private long accountUin;
		private String command;
		private byte[] busiData;
		private int timeout;
		private boolean needCompress;
		private boolean tlvFlag;
		private int retryFlag;
		private int retryCount;
		private long retryPkgId;
		/**
		 * Travels through putByte/getByte; a missing key reads as 0.
		 */
		private byte priority;

		/**
		 * needCompress, tlvFlag, retryFlag, retryCount, retryPkgId and priority have no setters,
		 * so only an instance built from a Bundle carries values other than their defaults.
		 */
		public TransferArgs() {
		}

		public TransferArgs(Bundle bundle) {
			bundle = prepare(bundle);
			accountUin = bundle.getLong("accountUin");
			command = bundle.getString("command");
			busiData = bundle.getByteArray("busiData");
			timeout = bundle.getInt("timeout");
			needCompress = bundle.getBoolean("needCompress");
			tlvFlag = bundle.getBoolean("tlvFlag");
			retryFlag = bundle.getInt("retryFlag");
			retryCount = bundle.getInt("retryCount");
			retryPkgId = bundle.getLong("retryPkgId");
			priority = bundle.getByte("priority");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putLong("accountUin", accountUin);
			bundle.putString("command", command);
			bundle.putByteArray("busiData", busiData);
			bundle.putInt("timeout", timeout);
			bundle.putBoolean("needCompress", needCompress);
			bundle.putBoolean("tlvFlag", tlvFlag);
			bundle.putInt("retryFlag", retryFlag);
			bundle.putInt("retryCount", retryCount);
			bundle.putLong("retryPkgId", retryPkgId);
			bundle.putByte("priority", priority);
			return bundle;
		}

		public long getAccountUin() {
			return accountUin;
		}

		public void setAccountUin(long accountUin) {
			this.accountUin = accountUin;
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public byte[] getBusiData() {
			return busiData;
		}

		public void setBusiData(byte[] busiData) {
			this.busiData = busiData;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public boolean isNeedCompress() {
			return needCompress;
		}

		public boolean isTlvFlag() {
			return tlvFlag;
		}

		public int getRetryFlag() {
			return retryFlag;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public long getRetryPkgId() {
			return retryPkgId;
		}

		public byte getPriority() {
			return priority;
		}

		@Override
		public String toString() {
			// busiData prints only as its size.
			return "TransferArgs[accountUin=" + accountUin + ", command=" + command + ", busiData=" + length(busiData) + ", timeout=" + timeout + ", needCompress=" + needCompress + ", tlvFlag=" + tlvFlag + ", retryFlag=" + retryFlag + ", retryCount=" + retryCount + ", retryPkgId=" + retryPkgId + ", priority=" + priority + "]";
		}
	}

	/**
	 * A result with the service's result code (for a call that timed out or was cancelled, the error code).
	 */
	static abstract class Result extends RemoteData {
		/**
		 * "resultCode" is the key LocalCallback.onTimeout writes. A timed-out or cancelled call
		 * therefore decodes into a Result subclass whose code is the error code and whose other
		 * fields are defaults.
		 */
		private int resultCode;

		Result() {
		}

		Result(Bundle bundle) {
			// Read through prepare, so a null Bundle yields resultCode 0.
			resultCode = prepare(bundle).getInt("resultCode");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", resultCode);
			return bundle;
		}

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		@Override
		public String toString() {
			// LogoutResult and ReportLogResult add no fields and print through this, e.g.
			// "LogoutResult[resultCode=0]".
			return getClass().getSimpleName() + "[resultCode=" + resultCode + "]";
		}
	}

	/**
	 * A result that carries the service's error message with its result code.
	 */
	public static abstract class ErrorResult extends Result {
		private String errorMessage;

		ErrorResult() {
		}

		ErrorResult(Bundle bundle) {
			super(bundle);
			// prepare runs again on the same Bundle; setting the same class loader twice changes
			// nothing, and a null input again yields an empty Bundle.
			errorMessage = prepare(bundle).getString("errorMessage");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putString("errorMessage", errorMessage);
			return bundle;
		}

		String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}

	/**
	 * A result naming the account the service signed in or registered (uin, uid) with the business's answer.
	 */
	static abstract class UidResult extends ErrorResult {
		/**
		 * Shared by OAuthResult and RegGidResult, which both read uin, uid and bizBuffer under
		 * these keys.
		 */
		private long uin;
		private String uid;
		private byte[] bizBuffer;

		UidResult() {
		}

		UidResult(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			uin = bundle.getLong("uin");
			uid = bundle.getString("uid");
			bizBuffer = bundle.getByteArray("bizBuffer");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putLong("uin", uin);
			bundle.putString("uid", uid);
			bundle.putByteArray("bizBuffer", bizBuffer);
			return bundle;
		}

		public long getUin() {
			return uin;
		}

		public void setUin(long uin) {
			this.uin = uin;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setBizBuffer(byte[] bizBuffer) {
			this.bizBuffer = bizBuffer;
		}

		@Override
		public String toString() {
			// The subclass hook is appended just before the closing bracket. For example, an
			// OAuthResult with bizCode 5 and loginType 2 ends its text with ", bizCode=5,
			// loginType=2]".
			return getClass().getSimpleName() + "[resultCode=" + getResultCode() + ", errorMessage=" + getErrorMessage() + ", uin=" + uin + ", uid=" + uid + ", bizBuffer=" + length(bizBuffer) + more() + "]";
		}

		/** The fields a subclass adds, for toString. */
		String more() {
			return "";
		}
	}

	/**
	 * Result of cmd 1 for WT logins.
	 */
	public static class AuthResult extends ErrorResult {
		/**
		 * ticket and accountInfo travel as Parcelables, so they can only be read back after
		 * prepare has set this package's class loader.
		 */
		private A2Ticket ticket;
		private AccountInfo accountInfo;
		private byte[] verifyCode;

		public AuthResult() {
		}

		public AuthResult(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			ticket = (A2Ticket) bundle.getParcelable("ticket");
			accountInfo = (AccountInfo) bundle.getParcelable("accountInfo");
			verifyCode = bundle.getByteArray("verifyCode");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putParcelable("ticket", ticket);
			bundle.putParcelable("accountInfo", accountInfo);
			bundle.putByteArray("verifyCode", verifyCode);
			return bundle;
		}

		public A2Ticket getTicket() {
			return ticket;
		}

		public void setTicket(A2Ticket ticket) {
			this.ticket = ticket;
		}

		public AccountInfo getAccountInfo() {
			return accountInfo;
		}

		public void setAccountInfo(AccountInfo accountInfo) {
			this.accountInfo = accountInfo;
		}

		public void setVerifyCode(byte[] verifyCode) {
			this.verifyCode = verifyCode;
		}

		@Override
		public String toString() {
			// ticket and accountInfo print through their own toString; verifyCode prints only as
			// its size.
			return "AuthResult[resultCode=" + getResultCode() + ", errorMessage=" + getErrorMessage() + ", ticket=" + ticket + ", accountInfo=" + accountInfo + ", verifyCode=" + length(verifyCode) + "]";
		}
	}

	/**
	 * Result of cmd 1 for OAuth logins (QQ open platform, WeChat, TinyQQ).
	 */
	public static class OAuthResult extends UidResult {
		/**
		 * bizCode has a setter but no getter here; it crosses in the Bundle and appears through
		 * more().
		 */
		private int bizCode;
		private int loginType;

		public OAuthResult() {
		}

		public OAuthResult(Bundle bundle) {
			super(bundle);
			// By this point Result, ErrorResult and UidResult have each read their keys from the
			// same Bundle; only the two ints below remain.
			bundle = prepare(bundle);
			bizCode = bundle.getInt("bizCode");
			loginType = bundle.getInt("loginType");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putInt("bizCode", bizCode);
			bundle.putInt("loginType", loginType);
			return bundle;
		}

		public void setBizCode(int bizCode) {
			this.bizCode = bizCode;
		}

		public int getLoginType() {
			return loginType;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		@Override
		String more() {
			return ", bizCode=" + bizCode + ", loginType=" + loginType;
		}
	}

	/**
	 * Result of cmd 4.
	 */
	public static class LoginResult extends ErrorResult {
		/**
		 * Carries a uin but, unlike UidResult, no uid; the account details come as an AccountInfo
		 * Parcelable.
		 */
		private long uin;
		private AccountInfo accountInfo;

		public LoginResult() {
		}

		public LoginResult(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			uin = bundle.getLong("uin");
			accountInfo = (AccountInfo) bundle.getParcelable("accountInfo");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putLong("uin", uin);
			bundle.putParcelable("accountInfo", accountInfo);
			return bundle;
		}

		public long getUin() {
			return uin;
		}

		public void setUin(long uin) {
			this.uin = uin;
		}

		public void setAccountInfo(AccountInfo accountInfo) {
			this.accountInfo = accountInfo;
		}

		@Override
		public String toString() {
			return "LoginResult[resultCode=" + getResultCode() + ", errorMessage=" + getErrorMessage() + ", uin=" + uin + ", accountInfo=" + accountInfo + "]";
		}
	}

	/**
	 * Result of cmd 6.
	 */
	public static class LogoutResult extends Result {
		public LogoutResult() {
		}

		/**
		 * Adds no fields, so only the result code crosses.
		 */
		public LogoutResult(Bundle bundle) {
			super(bundle);
		}
	}

	/**
	 * Result of cmd 2, taken from the WT registration result.
	 */
	public static class RegResult extends Result {
		/**
		 * Apart from uin and mobile, these fields have setters but no getters; they cross in the
		 * Bundle and appear in toString.
		 */
		private int action;
		private int type;
		private long uin;
		private String mobile;
		private String msg;
		private String url;
		private int nextChkTime;
		private int totalTime;
		private byte[] pic;
		private byte[] superSig;
		private int hasError;

		public RegResult() {
		}

		public RegResult(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			action = bundle.getInt("action");
			type = bundle.getInt("type");
			uin = bundle.getLong("uin");
			mobile = bundle.getString("mobile");
			msg = bundle.getString("msg");
			url = bundle.getString("url");
			nextChkTime = bundle.getInt("nextChkTime");
			totalTime = bundle.getInt("totalTime");
			pic = bundle.getByteArray("pic");
			superSig = bundle.getByteArray("superSig");
			hasError = bundle.getInt("hasError");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putInt("action", action);
			bundle.putInt("type", type);
			bundle.putLong("uin", uin);
			bundle.putString("mobile", mobile);
			bundle.putString("msg", msg);
			bundle.putString("url", url);
			bundle.putInt("nextChkTime", nextChkTime);
			bundle.putInt("totalTime", totalTime);
			bundle.putByteArray("pic", pic);
			bundle.putByteArray("superSig", superSig);
			bundle.putInt("hasError", hasError);
			return bundle;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getUin() {
			return uin;
		}

		public void setUin(long uin) {
			this.uin = uin;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setNextChkTime(int nextChkTime) {
			this.nextChkTime = nextChkTime;
		}

		public void setTotalTime(int totalTime) {
			this.totalTime = totalTime;
		}

		public void setPic(byte[] pic) {
			this.pic = pic;
		}

		public void setSuperSig(byte[] superSig) {
			this.superSig = superSig;
		}

		public void setHasError(int hasError) {
			this.hasError = hasError;
		}

		@Override
		public String toString() {
			// pic and superSig print only as their sizes.
			return "RegResult[resultCode=" + getResultCode() + ", action=" + action + ", type=" + type + ", uin=" + uin + ", mobile=" + mobile + ", msg=" + msg + ", url=" + url + ", nextChkTime=" + nextChkTime + ", totalTime=" + totalTime + ", pic=" + length(pic) + ", superSig=" + length(superSig) + ", hasError=" + hasError + "]";
		}
	}

	/**
	 * Result of cmd 7.
	 */
	public static class RegGidResult extends UidResult {
		public RegGidResult() {
		}

		public RegGidResult(Bundle bundle) {
			// All fields come from UidResult and its parents.
			super(bundle);
		}
	}

	/**
	 * Result of cmd 8 / 10.
	 */
	public static class ReportLogResult extends Result {
		public ReportLogResult() {
		}

		/**
		 * Adds no fields, so only the result code crosses.
		 */
		public ReportLogResult(Bundle bundle) {
			super(bundle);
		}
	}

	/**
	 * Result of cmd 3, taken from the WT device-lock result.
	 */
	public static class StatePassResult extends Result {
		private int action;
		private byte[] appName;
		/**
		 * The only field here that needs the nested-Bundle helpers for byte-array lists.
		 */
		private byte[][] data;
		private byte[] errMsg;
		private long time;
		private String userAccount;

		public StatePassResult() {
		}

		public StatePassResult(Bundle bundle) {
			super(bundle);
			bundle = prepare(bundle);
			action = bundle.getInt("action");
			appName = bundle.getByteArray("appName");
			data = readByteArrays(bundle, "data");
			errMsg = bundle.getByteArray("errMsg");
			time = bundle.getLong("time");
			userAccount = bundle.getString("userAccount");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putInt("action", action);
			bundle.putByteArray("appName", appName);
			writeByteArrays(bundle, "data", data);
			bundle.putByteArray("errMsg", errMsg);
			bundle.putLong("time", time);
			bundle.putString("userAccount", userAccount);
			return bundle;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public void setAppName(byte[] appName) {
			this.appName = appName;
		}

		public byte[][] getData() {
			return data;
		}

		public void setData(byte[][] data) {
			this.data = data;
		}

		public void setErrMsg(byte[] errMsg) {
			this.errMsg = errMsg;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}

		@Override
		public String toString() {
			// data prints as its count, e.g. "data=3" for three arrays; null prints 0, the same as
			// an empty list.
			return "StatePassResult[resultCode=" + getResultCode() + ", action=" + action + ", appName=" + length(appName) + ", data=" + (data == null ? 0 : data.length) + ", errMsg=" + length(errMsg) + ", time=" + time + ", userAccount=" + userAccount + "]";
		}
	}

	/**
	 * Result of cmd 5 / 9. hasNext marks a partial answer more will follow; value holds the downstream extras.
	 */
	public static class TransferResult extends RemoteData {
		/**
		 * Stands in for resultCode under its own key. TransferResult does not extend Result, so a
		 * Bundle holding only "resultCode" leaves this 0.
		 */
		private int wnsCode;
		private int bizCode;
		private String bizMsg;
		private byte[] bizBuffer;
		/**
		 * TransferCallback keeps the call open while this is true.
		 */
		private boolean hasNext;
		private boolean tlv;
		/**
		 * Crosses through writeByteArrayMap/readByteArrayMap, so after the trip it is a HashMap
		 * even if another Map type was set.
		 */
		private Map<String, byte[]> value;

		public TransferResult() {
		}

		public TransferResult(Bundle bundle) {
			// With no super(bundle) step, every field is read here from the prepared Bundle.
			bundle = prepare(bundle);
			wnsCode = bundle.getInt("wnsCode");
			bizCode = bundle.getInt("bizCode");
			bizMsg = bundle.getString("bizMsg");
			bizBuffer = bundle.getByteArray("bizBuffer");
			hasNext = bundle.getBoolean("hasNext");
			tlv = bundle.getBoolean("tlv");
			value = readByteArrayMap(bundle, "value");
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putInt("wnsCode", wnsCode);
			bundle.putInt("bizCode", bizCode);
			bundle.putString("bizMsg", bizMsg);
			bundle.putByteArray("bizBuffer", bizBuffer);
			bundle.putBoolean("hasNext", hasNext);
			bundle.putBoolean("tlv", tlv);
			writeByteArrayMap(bundle, "value", value);
			return bundle;
		}

		public int getWnsCode() {
			return wnsCode;
		}

		public void setWnsCode(int wnsCode) {
			this.wnsCode = wnsCode;
		}

		public void setBizCode(int bizCode) {
			this.bizCode = bizCode;
		}

		public String getBizMsg() {
			return bizMsg;
		}

		public void setBizMsg(String bizMsg) {
			this.bizMsg = bizMsg;
		}

		public byte[] getBizBuffer() {
			return bizBuffer;
		}

		public void setBizBuffer(byte[] bizBuffer) {
			this.bizBuffer = bizBuffer;
		}

		public boolean hasNext() {
			return hasNext;
		}

		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}

		public void setTlv(boolean tlv) {
			this.tlv = tlv;
		}

		public void setValue(Map<String, byte[]> value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// value prints only its key set, never the bytes, and bizBuffer only its size.
			return "TransferResult[wnsCode=" + wnsCode + ", bizCode=" + bizCode + ", bizMsg=" + bizMsg + ", bizBuffer=" + length(bizBuffer) + ", hasNext=" + hasNext + ", tlv=" + tlv + ", value=" + (value == null ? null : value.keySet()) + "]";
		}
	}

}
