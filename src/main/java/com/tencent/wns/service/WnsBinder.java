/*
 * Serves the client process's IPC calls inside the service process and keeps the table of account
 * servants keyed by uin. invoke picks a handler by command number; each handler starts the work
 * and answers later through the caller's IRemoteCallback, from a pool thread, a task listener or a
 * session callback. Table changes are saved to Option as one toString line per servant, and init
 * rebuilds the servants from those lines after a restart. As SessionListener it passes session
 * state, B2 login, push registration and heartbeat results on to the matching servant and to
 * WnsNotify events, and it runs the client's timers on its own handler thread.
 */
package com.tencent.wns.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.account.storage.AbsStorage;
import com.tencent.wns.account.storage.DBStorage;
import com.tencent.wns.auth.AuthHelper;
import com.tencent.wns.auth.QQAuthHelper;
import com.tencent.wns.auth.QQOAuthHelper;
import com.tencent.wns.auth.TinyQQAuthHelper;
import com.tencent.wns.auth.WeChatOAuthHelper;
import com.tencent.wns.auth.WnsAuthHelper;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.protocol.AnonymousUidRequest;
import com.tencent.wns.data.protocol.GetUidRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.BusinessPushListener;
import com.tencent.wns.data.push.LogUploadPush;
import com.tencent.wns.data.push.LogUploadPushListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetUidByBusiIdRsp;
import com.tencent.wns.service.upload.UploadCallback;
import com.tencent.wns.service.upload.WnsTraceUpload;
import com.tencent.wns.service.upload.WnsUploader;
import com.tencent.wns.session.SessionListener;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.wtlogin.WtHelper;
import com.tencent.wns.wtlogin.WtRegListener;
import com.tencent.wns.wtlogin.WtRegResult;
import com.tencent.wns.wtlogin.WtRegTask;
import com.tencent.wns.wtlogin.WtStatePassListener;
import com.tencent.wns.wtlogin.WtStatePassResult;
import com.tencent.wns.wtlogin.WtStatePassTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The binder WnsMain hands to WnsClient. It keeps one servant per logged-in account, runs the
 * commands the client sends through invoke() and answers them through the client's
 * IRemoteCallback, and passes what the session reports on to the servants.
 * <p>
 * Commands: 1 auth, 2 register, 3 state pass, 4 login, 5 transfer, 6 logout, 7 gid registration,
 * 8 log report, 9 anonymous transfer, 10 file upload.
 */
public class WnsBinder extends IWnsService.Stub implements SessionListener {
	private static final String TAG = "WnsBinder";

	/**
	 * The one binder of the process; init must run before setTimer, since the timer thread is made
	 * there.
	 */
	public static final WnsBinder Instance = new WnsBinder();

	/** Option key of the saved servants, one saved form per line. */
	static final String KEY_SERVANTS = "wns.binder.servants";

	/** No servant for the account the command names: it is not logged in. */
	public static final int ERR_NOT_LOGGED_IN = 1910;
	/** Bad arguments. */
	public static final int ERR_ARGS = 522;
	/** No B2 login result came back in time. */
	public static final int ERR_LOGIN_TIMEOUT = 514;
	/** The command is not known. */
	public static final int ERR_UNKNOWN_CMD = 511;
	/** The upload or log report did not reach the server. */
	public static final int ERR_UPLOAD = 562;

	private static final long LOGIN_WAIT = 60 * 1000L;

	private static final int MSG_TIMER_START = 1;
	private static final int MSG_TIMER_END = 2;

	/** uin -> servant, in login order. */
	private final LinkedHashMap<Long, AbstractBizServant> servants = new LinkedHashMap<Long, AbstractBizServant>();
	/**
	 * Holds -1 while no non-anonymous account is logged in; removeServant moves it to the newest
	 * remaining such account.
	 */
	private volatile long loginUin = -1L;
	/**
	 * Maps name account to login type and is kept in memory only. After a restart getLoginType
	 * gives -1 until the account authenticates again, though the ticket store keeps its own copy.
	 */
	private final ConcurrentHashMap<String, Integer> authRecords = new ConcurrentHashMap<String, Integer>();
	/**
	 * Maps uin to the last B2 login result from the session; login clears the entry first, so it
	 * reads only the result of its own attempt.
	 */
	private final ConcurrentHashMap<Long, Integer> b2Results = new ConcurrentHashMap<Long, Integer>();
	/**
	 * Filled by setExtraParams and setExtraParamsMemKV; getExtraDeviceInfos hands out a copy.
	 */
	private final ConcurrentHashMap<String, String> deviceInfos = new ConcurrentHashMap<String, String>();
	/**
	 * Replaced as a whole and never changed in place, so isGuestAccount reads it without a lock.
	 */
	private volatile String[] guestPostfixes = new String[0];
	private volatile int startSource = 0;
	/**
	 * The last state given to onSessionStateChanged; 0 before the first report.
	 */
	private volatile int serverState = 0;
	/**
	 * Lets only the first login of the process send the start report.
	 */
	private volatile boolean startReported = false;
	private volatile boolean initialized = false;

	/**
	 * Guards loginFinished and is the monitor that waitLoginFinish waits on.
	 */
	private final Object LOGIN_LOCK = new Object();
	/**
	 * False from the start of a login command until its pool thread has a result.
	 */
	private volatile boolean loginFinished = true;

	/** id -> timer; each timer is {start, end, allowInBackground (1/0)}. */
	private final LinkedHashMap<String, long[]> timers = new LinkedHashMap<String, long[]>();
	/**
	 * Made in init; its handler runs timerCallback for both start and end messages.
	 */
	private HandlerThreadEx timerThread;

	private WnsBinder() {
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Called by WnsMain.onCreate: hooks the binder to the session, the pushes and the config, and
	 * brings back the servants the process had before it was killed.
	 */
	public synchronized void init() {
		// Once per process; a JVM that runs several WnsMain (tests) hooks the binder again each time.
		if (!initialized) {
			initialized = true;
			timerThread = new HandlerThreadEx("Wns.Binder.Timer", true, 0, timerCallback);
			// The observer is added only once, so each config update reaches the client as one
			// event.
			ConfigManager.getInstance().addObserver(configObserver);
		}
		// Session events reach this binder from here on.
		SessionManager.Instance().setSessionListener(this);
		BusinessPush.Instance().setListener(new BusinessPushListener() {
			@Override
			public boolean notifyListener(long uin, List<STMsg> notifyList, byte from) {
				// A push goes to the servant of its uin; when there is no such servant the call
				// returns false.
				AbstractBizServant servant = getBizServant(uin);
				if (servant == null) {
					WnsLog.w(TAG, "push for " + uin + " without servant");
					return false;
				}
				return servant.onPushArrived(notifyList, from);
			}
		});
		LogUploadPush.Instance().setListener(new LogUploadPushListener() {
			@Override
			public boolean notifyListener(long uin, WnsCmdLogUploadReq req) {
				WnsLog.i(TAG, "server asks for the log of " + uin + " from " + req.starttime + " to " + req.endtime);
				// The requested time range goes out with the configured upload addresses, and the
				// server's log control is then answered through the session.
				WnsTraceUpload.send(uin, getReportUrl(), getReportBackupUrl(), req.starttime, req.endtime, 0, 0L, null);
				SessionManager.Instance().rspLogCtrl(uin);
				return true;
			}
		});
		// Runs last, once every listener is set, so recovered servants get pushes and session
		// events straight away.
		recoverServants();
	}

	private final Observer configObserver = new Observer() {
		@Override
		@SuppressWarnings("unchecked")
		public void update(Observable observable, Object data) {
			// Event 1 carries the updated config (the observer's argument) as a Serializable map.
			Map<String, Map<String, Object>> config = data instanceof Map ? (Map<String, Map<String, Object>>) data
					: ConfigManager.getInstance().getConfig();
			// The config is copied into a HashMap, so the event carries a snapshot.
			WnsNotify.sendEvent(1, 0, config == null ? null : new HashMap<String, Map<String, Object>>(config));
		}
	};

	/**
	 * Servants saved by saveServants are rebuilt through instanceFactory, which logs them in as
	 * recovered accounts.
	 */
	private void recoverServants() {
		// Each line is one servant's toString, with the name account as its first ';' field.
		String saved = Option.getString(KEY_SERVANTS, "");
		if (TextUtils.isEmpty(saved)) {
			return;
		}
		for (String line : saved.split("\n")) {
			// Lines that fail the protection check, and accounts already in the table, are
			// skipped.
			if (!AbstractBizServant.isAvailableProtection(line) || findServant(line.split(";")[0]) != null) {
				continue;
			}
			AbstractBizServant servant = AbstractBizServant.instanceFactory(this, line);
			if (servant != null) {
				WnsLog.i(TAG, "servant recovered : " + servant.getAccountUin());
				synchronized (servants) {
					servants.put(servant.getAccountUin(), servant);
				}
				if (!servant.isAnonymous()) {
					// Lines come in table order, so the last non-anonymous one becomes the login
					// user.
					loginUin = servant.getAccountUin();
				}
			}
		}
		// Heartbeats start only when at least one servant came back.
		if (!getBizServants().isEmpty()) {
			WnsAlarm.start();
		}
	}

	/**
	 * Rewrites the whole saved value from the table, in table order; an empty table stores an
	 * empty string, which recoverServants skips.
	 */
	private void saveServants() {
		StringBuilder sb = new StringBuilder();
		for (AbstractBizServant servant : getBizServants()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(servant.toString());
		}
		Option.putString(KEY_SERVANTS, sb.toString());
		Option.commit();
	}

	// ------------------------------------------------------------------ statics used by others

	/**
	 * The servant of the last non-anonymous account that logged in, or null.
	 */
	public AbstractBizServant getLoginUser() {
		// With loginUin at -1 no servant is found.
		return getBizServant(loginUin);
	}

	public AbstractBizServant getBizServant(long uin) {
		synchronized (servants) {
			return servants.get(uin);
		}
	}

	public List<AbstractBizServant> getBizServants() {
		synchronized (servants) {
			// A copy taken under the lock, so callers can loop over it while commands add or
			// remove servants.
			return new ArrayList<AbstractBizServant>(servants.values());
		}
	}

	/**
	 * A linear search by name account over a copy of the table.
	 */
	private AbstractBizServant findServant(String nameAccount) {
		if (nameAccount == null) {
			return null;
		}
		for (AbstractBizServant servant : getBizServants()) {
			if (nameAccount.equals(servant.getNameAccount())) {
				return servant;
			}
		}
		return null;
	}

	public int getStartSource() {
		return startSource;
	}

	public void setStartSource(int startSource) {
		this.startSource = startSource;
	}

	/**
	 * Blocks until the login in progress (command 4) has its answer, at most 60 s.
	 */
	public void waitLoginFinish() {
		// Returns at once when no login is running. Otherwise a notify from setLoginFinished, the
		// timeout or an interrupt ends the wait, and the caller cannot tell which.
		synchronized (LOGIN_LOCK) {
			if (!loginFinished) {
				try {
					LOGIN_LOCK.wait(LOGIN_WAIT);
				} catch (InterruptedException e) {
					WnsLog.w(TAG, "waitLoginFinish interrupted");
				}
			}
		}
	}

	private void setLoginFinished(boolean finished) {
		synchronized (LOGIN_LOCK) {
			loginFinished = finished;
			if (finished) {
				// Only the move to finished wakes the waiters.
				LOGIN_LOCK.notifyAll();
			}
		}
	}

	/**
	 * Remembers how an account authenticated, so its later login and tickets use that login type.
	 */
	public void addAuthRecord(String nameAccount, int localLoginType) {
		// Also stores the type in the ticket store under the name account's uin; a null name
		// changes nothing.
		if (nameAccount == null) {
			return;
		}
		authRecords.put(nameAccount, localLoginType);
		TicketDB.setLoginType(TicketDB.uinOf(nameAccount), localLoginType);
		WnsLog.i(TAG, "auth record : " + nameAccount + " => " + localLoginType);
	}

	/**
	 * The login type recorded for the account, or -1.
	 */
	public int getLoginType(String nameAccount) {
		Integer type = nameAccount == null ? null : authRecords.get(nameAccount);
		return type == null ? -1 : type;
	}

	public Map<String, String> getExtraDeviceInfos() {
		return new HashMap<String, String>(deviceInfos);
	}

	// ------------------------------------------------------------------ IWnsService

	@Override
	public int invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException {
		// The Bundle holds the client's parcelables, so the class loader must be set before any
		// typed getter unpacks them.
		if (args != null) {
			args.setClassLoader(getClass().getClassLoader());
		}
		WnsLog.i(TAG, "invoke cmd = " + cmd);
		// Most handlers only start the work and return 0; the result reaches the client later
		// through the callback.
		switch (cmd) {
		case 1:
			return auth(new RemoteData.AuthArgs(args), callback);
		case 2:
			return register(new RemoteData.RegArgs(args), callback);
		case 3:
			return statePass(new RemoteData.StatePassArgs(args), callback);
		case 4:
			return login(new RemoteData.LoginArgs(args), callback);
		case 5:
			return transfer(new RemoteData.TransferArgs(args), callback, false);
		case 6:
			logout(new RemoteData.LogoutArgs(args), callback);
			return 0;
		case 7:
			return regGid(new RemoteData.RegGidArgs(args), callback);
		case 8:
			return reportLog(new RemoteData.ReportLogArgs(args), callback);
		case 9:
			// Command 9 is a transfer that may fall back to the anonymous servant; command 10
			// reuses the log-report arguments for a file upload.
			return transfer(new RemoteData.TransferArgs(args), callback, true);
		case 10:
			return uploadFile(new RemoteData.ReportLogArgs(args), callback);
		default:
			WnsLog.e(TAG, "unknown cmd " + cmd);
			return ERR_UNKNOWN_CMD;
		}
	}

	@Override
	public boolean ping() throws RemoteException {
		return true;
	}

	@Override
	public A2Ticket getA2Ticket(String nameAccount) throws RemoteException {
		if (nameAccount == null) {
			return null;
		}
		// A null name gives null; otherwise the lookup uses the uin derived from the name account.
		return TicketDB.getLocalA2Ticket(TicketDB.uinOf(nameAccount));
	}

	@Override
	public Map getA2TicketList(String[] nameAccounts) throws RemoteException {
		// Accounts without a local A2 ticket are left out. When there is no stored record, a
		// minimal AccountInfo with the name and the derived uin is made to serve as the key.
		HashMap<AccountInfo, A2Ticket> result = new HashMap<AccountInfo, A2Ticket>();
		if (nameAccounts == null) {
			return result;
		}
		for (String nameAccount : nameAccounts) {
			A2Ticket ticket = getA2Ticket(nameAccount);
			if (ticket == null) {
				continue;
			}
			AccountInfo info = TicketDB.getStorage().getUserInfo(nameAccount);
			if (info == null) {
				info = new AccountInfo();
				info.setNameAccount(nameAccount);
				info.setUin(TicketDB.uinOf(nameAccount));
			}
			result.put(info, ticket);
		}
		return result;
	}

	@Override
	public B2Ticket getB2Ticket(long uin) throws RemoteException {
		return TicketDB.getLocalB2Ticket(uin);
	}

	@Override
	public Map getConfig() throws RemoteException {
		return ConfigManager.getInstance().getConfig();
	}

	@Override
	public Map getLoginedAccounts() throws RemoteException {
		// Maps uin to name account for every servant, anonymous ones included.
		HashMap<Long, String> accounts = new HashMap<Long, String>();
		for (AbstractBizServant servant : getBizServants()) {
			accounts.put(servant.getAccountUin(), servant.getNameAccount());
		}
		return accounts;
	}

	@Override
	public int getServerState() throws RemoteException {
		return serverState;
	}

	@Override
	public Map getServiceInfos(String key) throws RemoteException {
		HashMap<String, Object> infos = new HashMap<String, Object>();
		// Only this key is known; any other key gives an empty map.
		if ("wns.net.info".equals(key)) {
			infos.put("net.type", NetworkDash.getType());
		}
		return infos;
	}

	@Override
	public int setClientInfo(Bundle info) throws RemoteException {
		if (info == null) {
			// No pid can have this value, so the client can tell that the call failed.
			return Integer.MIN_VALUE;
		}
		info.setClassLoader(getClass().getClassLoader());
		// The client and its messenger come as parcelables under fixed keys.
		Client client = info.getParcelable("ipc.client.info");
		Messenger messenger = info.getParcelable("ipc.client.notifier");
		WnsLog.i(TAG, "client info from " + info.getString("ipc.client.proc_name") + " : " + client);
		WnsGlobal.setClient(client);
		AccessCollector.getInstance().setClient(client);
		WnsNotify.setMessenger(messenger);
		// With the messenger in place, events 10 (startup time) and 12 (run mode) bring the new
		// client up to date.
		WnsNotify.sendEvent(10, 0, Long.valueOf(WnsGlobal.startupTimespan()));
		WnsNotify.sendEvent(12, AccessCollector.getInstance().getRunMode());
		return Process.myPid();
	}

	@Override
	public void setExtraInfos(String key, Bundle value) throws RemoteException {
		if ("ipc.server.info".equals(key)) {
			CustomizeServer server = null;
			if (value != null) {
				value.setClassLoader(getClass().getClassLoader());
				// The parcelable is stored under the same key string; a null Bundle sets a null
				// custom server.
				server = value.getParcelable(key);
			}
			WnsLog.i(TAG, "custom server => " + server);
			SessionManager.Instance().setCustomServer(server);
		} else {
			WnsLog.w(TAG, "unknown extra info " + key);
		}
	}

	@Override
	public void setExtraParams(String key, String value) throws RemoteException {
		WnsLog.i(TAG, "extra param " + key + " = " + value);
		if (key == null) {
			return;
		}
		if ("idle.timespan".equals(key)) {
			// The value is the app's background flag.
			boolean background = Boolean.parseBoolean(value);
			// True only when the state flips: foreground true with background true, or foreground
			// false with background false.
			boolean changed = WnsGlobal.isForeground() == background;
			WnsGlobal.setForeground(!background);
			if (changed) {
				// 1 means background and 0 foreground, for both the access collector and event 12.
				int runMode = background ? 1 : 0;
				AccessCollector.getInstance().setRunMode(runMode);
				WnsNotify.sendEvent(12, runMode);
				for (AbstractBizServant servant : getBizServants()) {
					if (background) {
						servant.onEnterBackground();
					} else {
						servant.onEnterForeground();
					}
				}
				if (!background) {
					// Only the return to foreground fires the timers that waited for it.
					fireWaitingTimers();
				}
			}
		} else if ("suicide.time.startup".equals(key)) {
			try {
				WnsSuicide.setTimespan(Long.parseLong(value));
			} catch (NumberFormatException e) {
				// A bad number is logged and the timespan stays as it was.
				WnsLog.e(TAG, "bad suicide timespan " + value);
			}
		} else if ("suicide.enabled".equals(key)) {
			WnsSuicide.setEnabled(Boolean.parseBoolean(value));
		} else if ("wns.free.flow.ip".equals(key)) {
			CustomizeServer server = new CustomizeServer();
			server.setType("wns.free.flow.ip");
			// A free-flow address goes to the session as a custom server of that type.
			server.setAccAddress(value);
			SessionManager.Instance().setCustomServer(server);
		} else if ("guest.postfix".equals(key)) {
			List<String> list = new ArrayList<String>();
			if (value != null) {
				// For example, "_guest;;_test" gives two postfixes, with the empty part dropped; a
				// null value clears the list.
				for (String postfix : value.split(";")) {
					if (postfix.length() > 0) {
						list.add(postfix);
					}
				}
			}
			guestPostfixes = list.toArray(new String[list.size()]);
		} else if ("wtlogin.clear.login".equals(key)) {
			clearLoginData(value);
		} else if ("extra.deviceinfos".equals(key)) {
			// "key=value"
			if (value != null) {
				int index = value.indexOf('=');
				if (index > 0) {
					// Only the first '=' splits, so "a=b=c" stores key a with value b=c; a value
					// with no '=', or with a leading one, stores nothing.
					deviceInfos.put(value.substring(0, index), value.substring(index + 1));
				}
			}
		} else {
			WnsLog.w(TAG, "unknown extra param " + key);
		}
	}

	@Override
	public void setExtraParamsMemKV(String key, String valueKey, String value) throws RemoteException {
		if ("extra.deviceinfos".equals(key) && valueKey != null) {
			// A null value deletes the key and any other value sets it; other outer keys are only
			// logged.
			if (value == null) {
				deviceInfos.remove(valueKey);
			} else {
				deviceInfos.put(valueKey, value);
			}
		} else {
			WnsLog.w(TAG, "unknown extra kv " + key);
		}
	}

	@Override
	public void setGuestMode(long uin, boolean guest) throws RemoteException {
		AbstractBizServant servant = getBizServant(uin);
		if (servant != null) {
			servant.setGuest(guest);
			// Saved at once, so the flag survives a process restart.
			saveServants();
		} else {
			WnsLog.w(TAG, "setGuestMode: no servant of " + uin);
		}
	}

	/**
	 * An account the app logged out of keeps its servant but gets no more pushes.
	 */
	@Override
	public void setPushState(long uin, boolean logout, int loginType) throws RemoteException {
		AbstractBizServant servant = getBizServant(uin);
		if (servant != null) {
			// Only the enable flag changes; the servant's push flag is kept.
			servant.setPushArgs(!logout, servant.getPushFlag());
			saveServants();
		} else {
			WnsLog.w(TAG, "setPushState: no servant of " + uin + ", loginType = " + loginType);
		}
	}

	@Override
	public boolean setXiaoMiId(long uin, String id) throws RemoteException {
		// Gives false when no servant has this uin, and true once the id is stored and saved.
		AbstractBizServant servant = getBizServant(uin);
		if (servant == null) {
			return false;
		}
		// A null id is stored as "", so the saved line never holds the text null.
		servant.setXiaomiId(id == null ? "" : id);
		saveServants();
		return true;
	}

	@Override
	public boolean setHuaweiId(long uin, String id) throws RemoteException {
		AbstractBizServant servant = getBizServant(uin);
		if (servant == null) {
			return false;
		}
		servant.setHuaweiId(id == null ? "" : id);
		saveServants();
		return true;
	}

	/**
	 * The app has handled the push with this id (its add time), so it leaves the push cache.
	 */
	@Override
	public void ackPush(long uin, long pushId) throws RemoteException {
		AbsStorage storage = TicketDB.getStorage();
		// Only the database storage keeps a push cache; with any other storage the ack does
		// nothing.
		if (storage instanceof DBStorage) {
			int rows = ((DBStorage) storage).delPushData(uin, pushId);
			WnsLog.i(TAG, "ack push " + pushId + " of " + uin + ", rows = " + rows);
		}
	}

	// ------------------------------------------------------------------ timers

	/**
	 * A timer fires at start (wall clock ms) with WnsNotify.sendTimer(id, false). While the app is
	 * in the background and the timer does not allow that, it waits for the foreground until end,
	 * when it fires as expired.
	 */
	@Override
	public boolean setTimer(String id, long start, long end, boolean allowInBackground) throws RemoteException {
		// A null id or an end before start is refused; start equal to end is allowed.
		if (id == null || end < start) {
			return false;
		}
		// The id is interned because Handler.removeMessages matches the message object by
		// identity, so posting and removing must use the same String instance.
		id = id.intern();
		synchronized (timers) {
			// Setting an id again drops the old timer and its pending messages; an id ending in
			// '*' also drops every timer with that prefix.
			removeTimerLocked(id);
			timers.put(id, new long[] { start, end, allowInBackground ? 1 : 0 });
		}
		long now = System.currentTimeMillis();
		Handler handler = timerThread.getHandler();
		// Delays are fixed now from the wall clock, and a time already past fires at once.
		// Example: start now+5,000 and end now+60,000 post messages due in 5 s and 60 s.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER_START, id), Math.max(0L, start - now));
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER_END, id), Math.max(0L, end - now));
		return true;
	}

	/**
	 * An id ending with '*' removes every timer whose id starts with the rest.
	 */
	@Override
	public boolean removeTimer(String id) throws RemoteException {
		if (id == null) {
			return false;
		}
		synchronized (timers) {
			return removeTimerLocked(id);
		}
	}

	@Override
	public boolean checkTimer(String id) throws RemoteException {
		if (id == null) {
			return false;
		}
		synchronized (timers) {
			if (id.endsWith("*")) {
				// For example, "sync.*" matches "sync.a", and a lone "*" matches any timer.
				String prefix = id.substring(0, id.length() - 1);
				for (String key : timers.keySet()) {
					if (key.startsWith(prefix)) {
						return true;
					}
				}
				return false;
			}
			return timers.containsKey(id);
		}
	}

	/**
	 * Must run under the timers lock; the key iterator lets entries be removed while looping.
	 */
	private boolean removeTimerLocked(String id) {
		boolean removed = false;
		if (id.endsWith("*")) {
			String prefix = id.substring(0, id.length() - 1);
			Iterator<String> it = timers.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key.startsWith(prefix)) {
					it.remove();
					removeTimerMessages(key);
					removed = true;
				}
			}
		} else if (timers.remove(id) != null) {
			removeTimerMessages(id);
			removed = true;
		}
		return removed;
	}

	private void removeTimerMessages(String id) {
		// Interning turns any equal id into the same instance the messages were posted with.
		id = id.intern();
		// Before init there is no thread and so nothing to remove.
		if (timerThread != null) {
			timerThread.getHandler().removeMessages(MSG_TIMER_START, id);
			timerThread.getHandler().removeMessages(MSG_TIMER_END, id);
		}
	}

	private final Handler.Callback timerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String id = (String) msg.obj;
			boolean fire = false;
			boolean expired = false;
			synchronized (timers) {
				long[] timer = timers.get(id);
				// A timer removed meanwhile has no entry, so a leftover message does nothing.
				if (timer == null) {
					return true;
				}
				if (msg.what == MSG_TIMER_START) {
					// A start message in the background for a foreground-only timer leaves the
					// timer waiting for fireWaitingTimers or its end message.
					if (timer[2] == 1 || WnsGlobal.isForeground()) {
						fire = true;
					}
				} else {
					fire = true;
					expired = true;
				}
				// Firing drops the timer and its other message, so each timer notifies once.
				if (fire) {
					timers.remove(id);
					removeTimerMessages(id);
				}
			}
			// The notification is sent after the lock is released, so the client call holds no
			// timer lock.
			if (fire) {
				WnsLog.i(TAG, "timer " + id + (expired ? " expired" : " arrived"));
				WnsNotify.sendTimer(id, expired);
			}
			return true;
		}
	};

	/**
	 * A background timer that could not fire waits for this: the foreground fires it.
	 */
	private void fireWaitingTimers() {
		// Fires every timer whose start is at or before now, collecting them under the lock and
		// notifying after it. Example: start 1,000 at now 2,000 fires, while start 3,000 keeps
		// waiting for its own message.
		List<String> due = new ArrayList<String>();
		long now = System.currentTimeMillis();
		synchronized (timers) {
			Iterator<Map.Entry<String, long[]>> it = timers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, long[]> entry = it.next();
				if (entry.getValue()[0] <= now) {
					it.remove();
					removeTimerMessages(entry.getKey());
					due.add(entry.getKey());
				}
			}
		}
		for (String id : due) {
			WnsNotify.sendTimer(id, false);
		}
	}

	// ------------------------------------------------------------------ commands

	private int auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {
		int loginType = args.getLoginType();
		AuthHelper helper;
		// Types 0 and 4 share one helper and type 2 goes to anonymous registration; any other type
		// answers ERR_ARGS and returns -1.
		switch (loginType) {
		case 0:
		case 4:
			helper = WnsAuthHelper.getInstance();
			break;
		case 1:
			helper = WeChatOAuthHelper.getInstance();
			break;
		case 3:
			helper = QQOAuthHelper.getInstance();
			break;
		case 7:
			helper = QQAuthHelper.getInstance();
			break;
		case 8:
			helper = TinyQQAuthHelper.getInstance();
			break;
		case 2:
			return registerAnonymous(args, callback);
		default:
			WnsLog.e(TAG, "auth with unknown loginType " + loginType);
			RemoteData.AuthResult result = new RemoteData.AuthResult();
			result.setResultCode(ERR_ARGS);
			if (callback != null) {
				callback.onRemoteCallback(result.toBundle());
			}
			return -1;
		}
		// The callback is wrapped so the service stores the result before the client sees it.
		return helper.auth(args, new AuthResultKeeper(loginType, callback));
	}

	/**
	 * Sees the auth answer on its way to the client and keeps what it brings: the A2 ticket and
	 * the account of a WT sign-in, the uin and login type of an OAuth one.
	 */
	private class AuthResultKeeper extends IRemoteCallback.Stub {
		private final int loginType;
		private final IRemoteCallback callback;

		AuthResultKeeper(int loginType, IRemoteCallback callback) {
			this.loginType = loginType;
			this.callback = callback;
		}

		@Override
		public void onRemoteCallback(Bundle data) throws RemoteException {
			// Storage failures are only logged; the client always gets the Bundle as it came.
			try {
				if (data != null) {
					data.setClassLoader(WnsBinder.class.getClassLoader());
				}
				// Types 0 and 4 come back as an AuthResult with an account and an A2 ticket; every
				// other type here is an OAuth result.
				if (loginType == 0 || loginType == 4) {
					RemoteData.AuthResult result = new RemoteData.AuthResult(data);
					AccountInfo info = result.getAccountInfo();
					if (result.getResultCode() == 0 && info != null) {
						// The login type goes both to the ticket store and to the record, and the
						// A2 ticket is saved only when one came.
						TicketDB.setLoginType(info.getUin(), loginType);
						info.setLocalLoginType(loginType);
						info.setLoginType(loginType);
						TicketDB.getStorage().updateUserInfo(info);
						if (result.getTicket() != null) {
							TicketDB.saveA2Ticket(info.getUin(), result.getTicket());
						}
					}
				} else {
					RemoteData.OAuthResult result = new RemoteData.OAuthResult(data);
					if (result.getResultCode() == 0 && result.getUin() != 0L) {
						// The uid is the name account when present, else the uin in decimal; e.g.
						// an empty uid and uin 123456 give "123456".
						String nameAccount = !TextUtils.isEmpty(result.getUid()) ? result.getUid() : String.valueOf(result.getUin());
						AccountInfo info = new AccountInfo();
						info.setNameAccount(nameAccount);
						info.setUid(result.getUid());
						info.setUin(result.getUin());
						info.setLoginType(loginType);
						info.setLocalLoginType(loginType);
						info.setLoginTime(System.currentTimeMillis());
						TicketDB.getStorage().updateUserInfo(info);
						TicketDB.setLoginType(result.getUin(), loginType);
						addAuthRecord(nameAccount, loginType);
					}
				}
			} catch (Exception e) {
				WnsLog.e(TAG, "keep auth result failed", e);
			}
			if (callback != null) {
				callback.onRemoteCallback(data);
			}
		}
	}

	/**
	 * Anonymous registration (login type 2, action 110): the server gives the device an anonymous
	 * id and its B2 ticket. The id's uin is stored as the uin of the anonymous account "999", so
	 * the anonymous servant logs in with it.
	 */
	private int registerAnonymous(final RemoteData.AuthArgs args, final IRemoteCallback callback) {
		// An empty name falls back to "999", and its uin is what the ticket store maps that name
		// to.
		final String nameAccount = TextUtils.isEmpty(args.getNameAccount()) ? AnonymousBizServant.ANONYMOUS_ACCOUNT : args.getNameAccount();
		final long uin = TicketDB.uinOf(nameAccount);
		AnonymousUidRequest request = new AnonymousUidRequest(uin, null, args.getBusiBuff(), new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long u, int wnsCode, Object data, boolean hasNext) {
				RemoteData.AuthResult result = new RemoteData.AuthResult();
				WnsCmdGetAnonymousUidBusiRsp rsp = (WnsCmdGetAnonymousUidBusiRsp) data;
				if (rsp == null || TextUtils.isEmpty(rsp.anonymousId)) {
					// A reply without an id answers ERR_ARGS with that message.
					answer(callback, result, ERR_ARGS, "no anonymous id");
					return;
				}
				// The B2 ticket is saved under the uin derived from the anonymous id, with login
				// type 2, while the record keeps the original name account.
				long anonymousUin = TicketDB.toUin(rsp.anonymousId);
				if (rsp.secret_key != null) {
					TicketDB.saveB2Ticket(anonymousUin, new B2Ticket(rsp.secret_key.B2, rsp.secret_key.GTKEY_B2), 2);
				}
				AccountInfo info = new AccountInfo();
				info.setNameAccount(nameAccount);
				info.setUid(rsp.anonymousId);
				info.setUin(anonymousUin);
				info.setLoginType(2);
				info.setLocalLoginType(2);
				info.setLoginTime(System.currentTimeMillis());
				TicketDB.getStorage().updateUserInfo(info);
				addAuthRecord(nameAccount, 2);
				WnsLog.i(TAG, "anonymous id " + rsp.anonymousId + " => " + anonymousUin);
				result.setResultCode(0);
				result.setAccountInfo(info);
				answer(callback, result.toBundle());
			}

			@Override
			public void onDataSendFailed(long u, int wnsCode, String wnsMessage) {
				// The session's code and message go to the client unchanged.
				answer(callback, new RemoteData.AuthResult(), wnsCode, wnsMessage);
			}

			@Override
			public void onDataSendProgress(long u, boolean hasNext, byte[] data) {
			}
		});
		// Returns 0 once sent; the answer comes through the listener.
		SessionManager.Instance().sendRequest(request);
		return 0;
	}

	private int register(final RemoteData.RegArgs args, final IRemoteCallback callback) {
		// All arguments go to the WT task, and its result is copied field by field into a
		// RegResult.
		WtRegTask task = new WtRegTask(args.getNameAccount(), args.getAppId(), args.getAction(), args.getType(), args.getMobile(),
				args.getAppName(), args.getAppVersion(), args.getCountry(), args.getLanguage(), args.getSigPicType(), args.getCheckMsg(),
				args.getCgiMsg(), args.getPassword());
		task.setListener(new WtRegListener() {
			@Override
			public void onWtRegisterComplete(WtRegTask task, WtRegResult r) {
				RemoteData.RegResult result = new RemoteData.RegResult();
				result.setResultCode(r.getErrCode());
				result.setAction(r.getAction());
				result.setType(r.getType());
				result.setUin(r.getUin());
				result.setMobile(r.getMobile());
				result.setMsg(r.getMsg());
				result.setUrl(r.getUrl());
				result.setNextChkTime(r.getNextChkTime());
				result.setTotalTime(r.getTotalTime());
				result.setPic(r.getPic());
				result.setSuperSig(r.getSuperSig());
				result.setHasError(r.getHasError());
				answer(callback, result.toBundle());
			}
		});
		WtHelper.getInstance().execute(task);
		// Returning 0 only means the task is queued; success or failure arrives through the
		// callback.
		return 0;
	}

	private int statePass(final RemoteData.StatePassArgs args, final IRemoteCallback callback) {
		// Same pattern as register: the WT result is copied into a StatePassResult for the client.
		WtStatePassTask task = new WtStatePassTask(args.getNameAccount(), args.getAppId(), args.getAction(), args.isClose(),
				args.getCode(), args.getVersion());
		task.setListener(new WtStatePassListener() {
			@Override
			public void onWtStatePassComplete(WtStatePassTask task, WtStatePassResult r) {
				RemoteData.StatePassResult result = new RemoteData.StatePassResult();
				result.setResultCode(r.getErrCode());
				result.setAction(r.getAction());
				result.setAppName(r.getAppName());
				result.setData(r.getData());
				result.setErrMsg(r.getErrMsg());
				result.setTime(r.getTime());
				result.setUserAccount(r.getUserAccount());
				answer(callback, result.toBundle());
			}
		});
		WtHelper.getInstance().execute(task);
		return 0;
	}

	private boolean isGuestAccount(String nameAccount) {
		// A suffix match against any configured postfix; with none set, no account is a guest.
		for (String postfix : guestPostfixes) {
			if (nameAccount.endsWith(postfix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes (or updates) the account's servant, then does its B2 login on a pool thread and
	 * answers with the result. Push registration of a new account starts once that login is done.
	 */
	private int login(final RemoteData.LoginArgs args, final IRemoteCallback callback) {
		final String nameAccount = args.getNameAccount();
		final int loginType = args.getLoginType();
		// The command is refused before any state changes.
		if (TextUtils.isEmpty(nameAccount)) {
			answer(callback, new RemoteData.LoginResult(), ERR_ARGS, null);
			return -1;
		}
		// An account is a guest either by the flag or by a configured postfix.
		boolean guest = args.isGuest() || isGuestAccount(nameAccount);
		// Marked unfinished first so that waitLoginFinish blocks until this login answers; every
		// path below sets it back.
		setLoginFinished(false);
		TicketDB.setLoginType(TicketDB.uinOf(nameAccount), loginType);

		AbstractBizServant servant = findServant(nameAccount);
		boolean created = false;
		// A servant is kept when kind and uin still fit; the uin changes when the anonymous account
		// has registered since.
		if (servant != null && servant.isAnonymous() == (loginType == 2) && servant.getAccountUin() == TicketDB.uinOf(nameAccount)) {
			// A fitting servant is reused and only takes the new guest and push settings.
			servant.setGuest(guest);
			servant.setPushArgs(args.isPushEnabled(), args.getPushFlag());
		} else {
			if (servant != null) {
				// The old servant leaves the table first, so loginUin moves on if it was the login
				// user.
				removeServant(servant);
			}
			servant = AbstractBizServant.instanceFactory(this, nameAccount, guest, args.isPushEnabled(), args.getPushFlag(), loginType);
			created = true;
		}
		// instanceFactory gives null for a login type it cannot serve.
		if (servant == null) {
			setLoginFinished(true);
			answer(callback, new RemoteData.LoginResult(), ERR_ARGS, "unknown loginType " + loginType);
			return -1;
		}

		// The servant's uin, not one from the arguments, keys the table and the answer.
		final long uin = servant.getAccountUin();
		synchronized (servants) {
			// A servant already under this uin is replaced.
			servants.put(uin, servant);
		}
		if (!servant.isAnonymous()) {
			loginUin = uin;
		}
		// Saved before the B2 login, so a restart mid-login brings the servant back; a failing new
		// servant is removed and saved again below.
		saveServants();

		AccountInfo info = TicketDB.getStorage().getUserInfo(nameAccount);
		// An existing record keeps its login types; only a new record takes this login's type.
		if (info == null) {
			info = new AccountInfo();
			info.setNameAccount(nameAccount);
			info.setUin(uin);
			info.setLoginType(loginType);
			info.setLocalLoginType(loginType);
		}
		// A uid from the arguments overwrites the stored one; an empty one keeps it.
		if (!TextUtils.isEmpty(args.getUid())) {
			info.setUid(args.getUid());
		}
		info.setLoginTime(System.currentTimeMillis());
		TicketDB.getStorage().updateUserInfo(info);
		final AccountInfo accountInfo = info;

		if (!startReported) {
			// Only the first login of the process sends the start report.
			startReported = true;
			servant.reportWhenStart();
		}
		// Guest accounts alone do not start heartbeats.
		if (!servant.isGuest()) {
			WnsAlarm.start();
		}

		final AbstractBizServant loginServant = servant;
		final boolean newServant = created;
		WnsThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Cleared so that only a result the session reports during this ensureB2Login
				// counts.
				b2Results.remove(uin);
				loginServant.ensureB2Login();
				int ret = 0;
				// Uins below 10000, such as 999 before anonymous registration, skip the check and
				// succeed. Otherwise a missing ticket takes the reported error, or
				// ERR_LOGIN_TIMEOUT when none or 0 came; e.g. no ticket with result 0 gives 514.
				if (uin >= 10000L && !TicketDB.checkB2Ticket(nameAccount, uin)) {
					Integer b2Ret = b2Results.get(uin);
					ret = (b2Ret == null || b2Ret == 0) ? ERR_LOGIN_TIMEOUT : b2Ret;
				}
				// Only a servant this login made is dropped on failure; a reused one stays.
				if (ret != 0 && newServant) {
					removeServant(loginServant);
					saveServants();
				}
				// Waiters are released before the client gets its answer.
				setLoginFinished(true);
				WnsLog.i(TAG, "END Login of " + nameAccount + "(" + uin + ") ret = " + ret);

				RemoteData.LoginResult result = new RemoteData.LoginResult();
				result.setResultCode(ret);
				result.setUin(uin);
				result.setAccountInfo(accountInfo);
				answer(callback, result.toBundle());

				// Push registration follows only a successful login of a new, non-guest servant.
				if (ret == 0 && newServant && !loginServant.isGuest()) {
					// Asked from the servant's own invoker, so that a registration the session
					// opening already started (onSessionStateChanged) has been sent when this one
					// runs and this one then does nothing.
					loginServant.bizInvoker.getHandler().post(new Runnable() {
						@Override
						public void run() {
							loginServant.registerPush(false, (short) 0);
						}
					});
				}
			}
		});
		return 0;
	}

	private int transfer(final RemoteData.TransferArgs args, final IRemoteCallback callback, boolean anonymous) {
		// Looked up by the uin in the arguments. For command 9 with no match, the first anonymous
		// servant is used, and one is made and saved when there is none.
		AbstractBizServant servant = getBizServant(args.getAccountUin());
		if (servant == null && anonymous) {
			for (AbstractBizServant s : getBizServants()) {
				if (s.isAnonymous()) {
					servant = s;
					break;
				}
			}
			if (servant == null) {
				// Made as account "999": not a guest, push off, flag 0, login type 2.
				servant = AbstractBizServant.instanceFactory(this, AnonymousBizServant.ANONYMOUS_ACCOUNT, false, false, 0, 2);
				if (servant != null) {
					synchronized (servants) {
						servants.put(servant.getAccountUin(), servant);
					}
					saveServants();
				}
			}
		}
		if (servant == null) {
			WnsLog.w(TAG, "transfer of " + args.getAccountUin() + " without login, cmd = " + args.getCommand());
			RemoteData.TransferResult result = new RemoteData.TransferResult();
			// The refusal comes in the transfer result's WNS code, not in a result code.
			result.setWnsCode(ERR_NOT_LOGGED_IN);
			result.setBizMsg("not logged in");
			answer(callback, result.toBundle());
			return -1;
		}
		servant.transfer(args, callback);
		return 0;
	}

	/**
	 * Logs out the accounts the arguments name (uin and/or name account), or with exceptMode all
	 * the others; with neither named and exceptMode, every account.
	 */
	public void logout(RemoteData.LogoutArgs args, IRemoteCallback callback) throws RemoteException {
		long uin = args.getUin();
		String nameAccount = args.getNameAccount();
		boolean exceptMode = args.isExceptMode();
		List<AbstractBizServant> targets = new ArrayList<AbstractBizServant>();
		for (AbstractBizServant servant : getBizServants()) {
			// A servant is named when it matches the uin (unless -1) or the name account. Example:
			// uin 5 alone logs out 5, and with exceptMode everyone but 5; uin -1 with a null name
			// and exceptMode logs out all.
			boolean named = (uin != -1L && servant.getAccountUin() == uin)
					|| (nameAccount != null && nameAccount.equals(servant.getNameAccount()));
			if (named != exceptMode) {
				targets.add(servant);
			}
		}
		WnsLog.i(TAG, "logout " + targets.size() + " accounts, uin = " + uin + ", account = " + nameAccount + ", except = " + exceptMode);
		for (AbstractBizServant servant : targets) {
			// Each servant leaves the table before its logout, so lookups no longer find it; a
			// logout that throws still lets its B2 ticket go.
			removeServant(servant);
			servant.removeAllPendingPushReg();
			try {
				servant.logout(args.isTellServer());
			} catch (RuntimeException e) {
				WnsLog.e(TAG, "logout of " + servant.getAccountUin() + " failed", e);
			}
			TicketDB.removeB2Ticket(servant.getAccountUin());
		}
		saveServants();
		// The heartbeat alarms stop when no servant is left.
		if (getBizServants().isEmpty()) {
			WnsAlarm.stop();
		}
		RemoteData.LogoutResult result = new RemoteData.LogoutResult();
		// The answer is 0 even when no account matched.
		result.setResultCode(0);
		answer(callback, result.toBundle());
	}

	private void removeServant(AbstractBizServant servant) {
		synchronized (servants) {
			servants.remove(servant.getAccountUin());
			// loginUin is reset only when this servant was the login user.
			if (loginUin == servant.getAccountUin()) {
				loginUin = -1L;
				// The newest remaining non-anonymous account becomes the login user.
				for (AbstractBizServant s : servants.values()) {
					if (!s.isAnonymous()) {
						loginUin = s.getAccountUin();
					}
				}
			}
		}
	}

	/**
	 * Removes every ticket and the stored account of uin (a name account).
	 */
	private void clearLoginData(String account) {
		if (account == null) {
			return;
		}
		// The tickets, the stored record and the auth record go, but a servant of this account
		// stays in the table.
		long uin = TicketDB.uinOf(account);
		TicketDB.removeA2Ticket(uin);
		TicketDB.removeB2Ticket(uin);
		TicketDB.getStorage().deleteUserInfo(account);
		authRecords.remove(account);
		WnsLog.i(TAG, "login data of " + account + " cleared");
	}

	/**
	 * Gets the WNS uid of an outside account (gid registration): WeChat (login type 1) asks with
	 * type 0, the QQ kinds with type 1.
	 */
	private int regGid(final RemoteData.RegGidArgs args, final IRemoteCallback callback) {
		final String code = args.getNameAccount();
		if (TextUtils.isEmpty(code)) {
			answer(callback, new RemoteData.RegGidResult(), ERR_ARGS, null);
			return -1;
		}
		int type = args.getLoginType() == 1 ? 0 : 1;
		final long uin = TicketDB.toUin(code);
		WnsLog.i(TAG, "BEGIN RegGid of " + code + ", type = " + type + ", source = " + args.getCommand());
		GetUidRequest request = new GetUidRequest(uin, type, code, args.getBusiData(), new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long u, int wnsCode, Object data, boolean hasNext) {
				RemoteData.RegGidResult result = new RemoteData.RegGidResult();
				WnsCmdGetUidByBusiIdRsp rsp = (WnsCmdGetUidByBusiIdRsp) data;
				// A success without a reply body still answers 0, with no uid.
				result.setResultCode(0);
				if (rsp != null) {
					result.setUid(rsp.uid);
					result.setUin(TicketDB.toUin(rsp.uid));
					result.setBizBuffer(rsp.extra);
				}
				answer(callback, result.toBundle());
			}

			@Override
			public void onDataSendFailed(long u, int wnsCode, String wnsMessage) {
				answer(callback, new RemoteData.RegGidResult(), wnsCode, wnsMessage);
			}

			@Override
			public void onDataSendProgress(long u, boolean hasNext, byte[] data) {
			}
		});
		// Returns 0 once sent; the answer comes through the listener.
		SessionManager.Instance().sendRequest(request);
		return 0;
	}

	/**
	 * The log upload address, from the WNS setting "LogUploadUrl" (backup "LogUploadUrlBak"); null
	 * when none is set.
	 */
	String getReportUrl() {
		return ConfigManager.getInstance().getSetting().getString("LogUploadUrl", null);
	}

	String getReportBackupUrl() {
		return ConfigManager.getInstance().getSetting().getString("LogUploadUrlBak", null);
	}

	private static long reportUin(RemoteData.ReportLogArgs args) {
		// A non-zero account uin wins; otherwise the uin derived from the uid is used.
		if (args.getAccountUin() != 0L) {
			return args.getAccountUin();
		}
		return TicketDB.toUin(args.getUid());
	}

	private int reportLog(final RemoteData.ReportLogArgs args, final IRemoteCallback callback) {
		long uin = reportUin(args);
		// Returns 0 once started; the client gets 0 or ERR_UPLOAD through the callback.
		WnsTraceUpload.send(uin, getReportUrl(), getReportBackupUrl(), args.getStartTime(), args.getEndTime(), 0, args.getTitle(),
				args.getContent(), 0, args.getCategory(), 0L, args.getInfo(), new UploadCallback() {
					@Override
					public void onComplete(boolean success) {
						RemoteData.ReportLogResult result = new RemoteData.ReportLogResult();
						result.setResultCode(success ? 0 : ERR_UPLOAD);
						answer(callback, result.toBundle());
					}
				});
		return 0;
	}

	/**
	 * The file path comes in the category field and the note to the developers in the info field.
	 */
	private int uploadFile(final RemoteData.ReportLogArgs args, final IRemoteCallback callback) {
		final long uin = reportUin(args);
		// The upload blocks, so it runs on a pool thread and answers from there.
		WnsThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean success = WnsUploader.uploadFile(uin, getReportUrl(), new File(args.getCategory()), args.getTitle(),
						args.getContent(), args.getInfo(), getReportBackupUrl(), 0L, null);
				RemoteData.ReportLogResult result = new RemoteData.ReportLogResult();
				result.setResultCode(success ? 0 : ERR_UPLOAD);
				answer(callback, result.toBundle());
			}
		});
		return 0;
	}

	/**
	 * Answers the call with the result holding this code and error message (null for none).
	 */
	private static void answer(IRemoteCallback callback, RemoteData.ErrorResult result, int code, String message) {
		result.setResultCode(code);
		result.setErrorMessage(message);
		answer(callback, result.toBundle());
	}

	private static void answer(IRemoteCallback callback, Bundle data) {
		// A null callback drops the answer, and a dead client is only logged, so no command fails
		// on the way back.
		if (callback == null) {
			return;
		}
		try {
			callback.onRemoteCallback(data);
		} catch (RemoteException e) {
			WnsLog.e(TAG, "client callback failed", e);
		}
	}

	// ------------------------------------------------------------------ SessionListener

	@Override
	public void onSessionStateChanged(int oldState, int newState) {
		WnsLog.i(TAG, "session state " + oldState + " -> " + newState);
		// Stored before the servants are told, so getServerState already gives the new state in
		// their callbacks.
		serverState = newState;
		for (AbstractBizServant servant : getBizServants()) {
			servant.onSessionStateChanged(oldState, newState);
		}
		// Event 6 carries the new state after every servant has been told.
		WnsNotify.sendEvent(6, newState);
	}

	@Override
	public void onB2LoginResult(long uin, int ret) {
		// Stored before the servant is told, so the login thread can read it once ensureB2Login
		// returns.
		b2Results.put(uin, ret);
		AbstractBizServant servant = getBizServant(uin);
		if (servant != null) {
			servant.onB2LoginResult(ret);
		}
		// Event 13: extra = uin, arg1 = error code 0. Event 7: extra = error code, extra2 = message.
		if (ret == 0) {
			WnsNotify.sendEvent(13, 0, Long.valueOf(uin));
		} else {
			WnsNotify.sendEvent(7, 0, Long.valueOf(ret), "B2 login of " + uin + " failed");
		}
	}

	@Override
	public void onPushRegisterResult(long uin, int ret, Request req) {
		AbstractBizServant servant = getBizServant(uin);
		if (servant != null) {
			// A result for a uin without a servant is dropped.
			servant.onPushRegisterResult(ret, req);
		}
	}

	@Override
	public void onHeartBeatResult(long uin, int ret, byte scene) {
		AbstractBizServant servant = getBizServant(uin);
		if (servant != null) {
			servant.onHeartBeatResult(ret, scene);
		}
		if (ret == 0) {
			// Only successful heartbeats count; event 8 carries the interval in seconds and the
			// running count, e.g. 180,000 ms gives 180.
			heartbeatCount++;
			WnsNotify.sendEvent(8, (int) (WnsAlarm.getInterval() / 1000), Long.valueOf(heartbeatCount));
		}
	}

	/**
	 * Counts the successful heartbeats of all accounts since the process started.
	 */
	private volatile long heartbeatCount = 0L;
}
