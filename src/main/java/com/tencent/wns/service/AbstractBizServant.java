/*
 * Keeps one signed-in account's session working for the service: it queues network transfers,
 * renews expired tickets and tokens, registers for push, sends heartbeats and delivers incoming
 * pushes to the main process. Most work is posted to the single bizInvoker handler thread, so
 * state read and written there, such as renewalTokenState and the push-registration runnables, is
 * touched by one thread at a time. Push registration moves pushRegState through NotDone, Doing,
 * Success and Failed; heartbeats are only sent once it reaches Success. Incoming pushes can be
 * merged with a local cache in TicketDB before they go out through WnsNotify. Lifetime and
 * start-source statistics accumulate in Option storage and are reported through AccessCollector.
 */
package com.tencent.wns.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.tencent.base.Global;
import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.access.ZZReportProxy;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.PushData;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PushRegisterRequest;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.export.EmptyService;
import com.tencent.wns.heartbeat.HeartbeatManager;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.PushUtil;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.jce.QMF_SERVICE.TokenInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTokenRsp;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.session.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for the per-login-type servants that instanceFactory creates; subclasses supply
 * updateTicket and isVKeyAvaliable and may override isAnonymous and allowRegPush.
 */
public abstract class AbstractBizServant {

	/**
	 * Progress of the access-token renewal request; Doing makes later renewal requests skip while
	 * one is in flight.
	 */
	private enum RenewalToken {
		NotDone, Doing, Success, Failed,
	}

	/**
	 * Push-registration progress; heartbeat() only sends a heartbeat while this is Success.
	 */
	private enum PushRegState {
		NotDone, Doing, Success, Failed,
	}

	protected WnsBinder parent;
	protected String nameAccount;
	protected boolean guest;
	protected volatile boolean pushEnabled;
	protected volatile int pushFlag;
	protected volatile String xiaomiId = "";
	protected volatile String huaweiId = "";
	protected long accountUin;
	/**
	 * True when the servant was rebuilt from a saved string; login() then re-registers push with
	 * scene 3 for a non-guest.
	 */
	protected volatile boolean recovered;
	/**
	 * Set by onB2LoginResult so ensureB2Login can skip waiting when the result arrived before it
	 * reached the wait.
	 */
	protected volatile boolean b2LoginFinished;
	protected volatile PushRegState pushRegState = PushRegState.NotDone;

	/**
	 * Set when a forced scene-1 registration arrives while one is Doing; onPushRegisterResult then
	 * registers again instead of trusting the old result.
	 */
	private volatile boolean pushArgChanged;
	/**
	 * Index into PUSH_REG_DELAY, raised on each registerPushExec and reset to 0 only by a forced
	 * registerPush.
	 */
	private volatile int pushRegisterCount = 0;

	/**
	 * Monitor that ensureB2Login waits on and onB2LoginResult notifies.
	 */
	protected final Object SERVER_LOGIN_LOCK = new Object();
	/**
	 * Runnables queued by checkTicketExpired, guarded by synchronizing on the list itself.
	 */
	protected final List<Runnable> afterUpdateCallbacks = new ArrayList<Runnable>();
	protected volatile boolean updateTicketFinished;
	protected String TAG = "Biz.X";
	private volatile RenewalToken renewalTokenState = RenewalToken.NotDone;

	protected static final int MSG_UPDATE_TICKETS = 1024;
	protected static final int MSG_LIFETIME_UPDATE = 1025;
	protected static final int MSG_START_REPORT = 1026;
	/**
	 * Not an error code from the server; passing it to checkTicketExpired starts a ticket update
	 * the same way the expiry codes do.
	 */
	protected static final int CODE_LOGIN_CHECK = -1234567;

	/**
	 * 512 KiB; transfer replies with a larger BusiBuff only produce a warning log and are still
	 * delivered.
	 */
	public static final long MAX_RSP_BUSIBUFF_SIZE = 524288L;

	/**
	 * Handles the bizInvoker messages; it is declared before bizInvoker because field initializers
	 * run in order and the thread needs this callback at construction.
	 */
	protected Handler.Callback bizCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TICKETS:
				updateTicket(msg.arg1);
				break;
			case MSG_LIFETIME_UPDATE:
				addLifeTime();
				reportLifetimeIfNeed();
				break;
			case MSG_START_REPORT:
				reportStartSource();
				reportLifetime();
				break;
			}
			// Returning false lets the Handler's own handleMessage also see the message, as
			// Handler.Callback defines.
			return false;
		}
	};
	/**
	 * Once true, most entry points return early, so the servant stops doing work; set when
	 * checkTicketExpired sees 1915.
	 */
	protected volatile boolean _ASSERT;
	protected HandlerThreadEx bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);
	/**
	 * 日志开启时累计收到的推送数
	 */
	private static final String TEST_PUSH_COUNT = "push_count_new";
	/**
	 * Delays for successive registration attempts: the first goes at once, the second after 30 s,
	 * the third after 60 s, and -1 means give up.
	 */
	private static final long[] PUSH_REG_DELAY = { 0L, 30 * 1000L, 60 * 1000L, -1 };
	/**
	 * The single pending delayed registration; a newer one cancels it, so at most one waits on the
	 * handler.
	 */
	private Runnable lastPushRegRunable;
	private volatile short lastRegPushScene;
	/**
	 * Registration runnables posted but not yet run; removeAllPendingPushReg empties it, and a
	 * runnable that finds itself missing does nothing.
	 */
	private Set<Runnable> pushRegisterRun = Collections.synchronizedSet(new HashSet<Runnable>());
	/**
	 * Wall-clock time of the last cached-push resend; checkCachedPush keeps at least
	 * NOTIFY_CACHED_PUSH_INTERVAL between resends.
	 */
	private long lastNotifyCachedPushTIme = 0L;
	private static final long NOTIFY_CACHED_PUSH_INTERVAL = 30 * 60 * 1000L;// 30min
	protected static final int EARLY_RENEWAL_TOKEN_INTERVAL = 10 * 60 * 1000;// 10min
	/**
	 * Process-wide flag set after the first successful push registration; later successes send
	 * heartbeat scene 2 instead of 1.
	 */
	public static volatile boolean FIRST_KISS = false;

	/**
	 * A protection string counts as usable when it splits into at least five semicolon fields and
	 * the first is non-blank and not "null"; for example "u;false;true;0;1" passes while
	 * "null;false;true;0;1" does not.
	 */
	public static boolean isAvailableProtection(String protection) {
		boolean result = false;
		if (protection != null) {
			String[] params = protection.split(";");
			if (params != null && params.length >= 5 && params[0].trim().length() >= 1 && !"null".equalsIgnoreCase(params[0]))
				result = true;
		}
		return result;
	}

	/**
	 * The last semicolon field picks the subclass: 0 or 4 gives WnsBizServant, 1, 3, 7 or 8 gives
	 * OAuthBizServant, and 2 gives AnonymousBizServant. Any other value, an unparsable one, or a
	 * constructor exception logs and returns null.
	 */
	public static AbstractBizServant instanceFactory(WnsBinder parent, String str) {
		try {
			String[] params = str.split(";");
			// Integer.valueOf throws on a non-numeric field; the catch below turns that into a
			// null result.
			switch (Integer.valueOf(params[params.length - 1].trim())) {
			case 0:
			case 4:
				return new WnsBizServant(parent, params);
			case 1:
			case 3:
			case 7:
			case 8:
				return new OAuthBizServant(parent, params);
			case 2:
				return new AnonymousBizServant(parent, params);
			}
		} catch (Exception e) {
			WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
		}

		return null;
	}

	/**
	 * Same login-type mapping as above for a fresh login; the anonymous servant is created with
	 * push disabled.
	 */
	public static AbstractBizServant instanceFactory(WnsBinder parent, String nameAccount, boolean guest, int loginType) {
		try {
			switch (loginType) {
			case 0:
			case 4:
				return new WnsBizServant(parent, nameAccount, guest);
			case 1:
			case 3:
			case 7:
			case 8:
				return new OAuthBizServant(parent, nameAccount, guest);
			case 2:
				return new AnonymousBizServant(parent, false);
			}
		} catch (Exception e) {
			WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
		}

		return null;
	}

	/**
	 * Same mapping, passing the push settings through; the anonymous servant only gets
	 * pushEnabled.
	 */
	public static AbstractBizServant instanceFactory(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag, int loginType) {
		try {
			switch (loginType) {
			case 0:
			case 4:
				return new WnsBizServant(parent, nameAccount, guest, pushEnabled, pushFlag);
			case 1:
			case 3:
			case 7:
			case 8:
				return new OAuthBizServant(parent, nameAccount, guest, pushEnabled, pushFlag);
			case 2:
				return new AnonymousBizServant(parent, pushEnabled);
			}
		} catch (Exception e) {
			WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
		}

		return null;
	}

	/**
	 * Reads the fields in the order nameAccount, guest, pushEnabled, pushFlag, then optional
	 * xiaomiId and huaweiId. All four core fields are parsed before any is stored, so a bad
	 * pushFlag leaves the servant unchanged. Boolean.valueOf yields false for any text other than
	 * "true" in any case.
	 */
	public void fromSavedInstance(String[] params) {
		try {
			String nameAccount = params[0];
			boolean guest = Boolean.valueOf(params[1]);
			boolean pushEnabled = Boolean.valueOf(params[2]);
			int pushFlag = Integer.valueOf(params[3]);
			// xiaomiId comes from index 4 only when there are more than five fields, and huaweiId
			// from index 5 only when there are more than six.
			if (params.length > 5) {
				xiaomiId = params[4];
			}
			if (params.length > 6) {
				huaweiId = params[5];
			}

			// A literal "null" account keeps the push ids read above but skips the account and
			// push settings.
			if ("null".equals(nameAccount))
				WnsLog.e(TAG, "BizServant Recovery Failed : Account = " + nameAccount);
			else {
				setNameAccount(nameAccount);
				setGuest(guest);
				this.pushEnabled = pushEnabled;
				this.pushFlag = pushFlag;
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "BizServant Recovery Failed", e);
		}
	}

	/**
	 * login() runs from this constructor, before any subclass constructor body runs, so methods it
	 * calls see subclass fields still unset.
	 */
	private AbstractBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag, boolean recovered) {
		setParent(parent);
		setNameAccount(nameAccount);
		setGuest(guest);
		this.pushEnabled = pushEnabled;
		this.pushFlag = pushFlag;
		this.recovered = recovered;

		login();
	}

	/**
	 * Rebuilds state from split saved fields and marks it recovered, which makes login()
	 * re-register push.
	 */
	public AbstractBizServant(WnsBinder parent, String params[]) {
		setParent(parent);
		fromSavedInstance(params);
		recovered = true;
		WnsLog.e(TAG, "Account Protection : " + Arrays.toString(params));
		login();
	}

	public AbstractBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag) {
		this(parent, nameAccount, guest, pushEnabled, pushFlag, false);
	}

	public AbstractBizServant(WnsBinder parent, String nameAccount, boolean guest) {
		this(parent, nameAccount, true, false, 0, false);
	}

	/**
	 * A guest fetches settings instead of registering push; a recovered non-guest re-registers
	 * with scene 3; a fresh non-guest registers later through other events.
	 */
	public void login() {
		if (isGuest()) {
			updateConfig();
		} else if (recovered)
			registerPush(false, (short) 3);

		checkCachedPush();
		// for MTA only,no harm will be taken by the code below,in fact ,mta
		// just gives a default value if the parameter is invalid
		Global.getMta().setUin(accountUin);
	}

	protected abstract void updateTicket(int paramInt);

	/**
	 * Runs the whole transfer on the bizInvoker thread, where ensureB2Login may block for up to 60
	 * s before the send. Each reply reaches the caller as a TransferResult bundle: a full reply, a
	 * partial (progress) chunk with hasNext, or a failure.
	 */
	public void transfer(final RemoteData.TransferArgs args, final IRemoteCallback callback) {
		Handler biz = bizInvoker.getHandler();
		biz.post(new Runnable() {
			@Override
			public void run() {
				// Nothing is sent once the servant is stopped, and the callback is never called in
				// that case.
				if (!_ASSERT) {
					if (isAnonymous() == false)
						ensureB2Login();
					checkTokenExpiredAndUpdate(args.getAccountUin(), false);
					// The encryption type is fixed at 1, and the retry settings are narrowed to
					// shorts for RetryInfo.
					sendTransferData(args.getAccountUin(), args.getBusiData(), args.getCommand(), args.isTlvFlag(), args.isNeedCompress(), 0x01, args.getTimeout(), new RetryInfo((short) args.getRetryFlag(),
							(short) args.getRetryCount(), args.getRetryPkgId()), args.getPriority(), new OnDataSendListener() {

						@Override
						public void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext) {
							try {
								if (callback != null) {
									QmfDownstream qmfDown = (QmfDownstream) data;
									// A success with no QmfDownstream is reported to the caller as
									// a failure with code 539.
									if (qmfDown == null)
										onDataSendFailed(uin, 539, "Success But No Data !?");
									else {

										// 回包过大时只打警告日志，并告知系统环境要求和限制
										long busiBufSize = 0L;
										if (qmfDown.BusiBuff != null) {
											busiBufSize = qmfDown.BusiBuff.length;
										}

										// For example a 600,000-byte BusiBuff is over the
										// 524,288-byte limit and logs the warning, but the reply
										// is still delivered.
										if (busiBufSize > MAX_RSP_BUSIBUFF_SIZE) {
                                        	WnsLog.w(TAG, "警告:业务回包过大，BusiBuff size=" + busiBufSize + ""
                                        	        + ",uin=" + args.getAccountUin()
                                        	        + ",cmd=" + args.getCommand()
													+ ",sdk接受数据限制长度为512K字节。请联系你的后台同学，把回包减小（或分页）。"
													+ "详见文档：https://www.qcloud.com/document/product/276/3208 系统环境要求和限制");
										}

										RemoteData.TransferResult transferResult = new RemoteData.TransferResult();
										transferResult.setWnsCode(qmfDown.WnsCode);
										transferResult.setBizBuffer(qmfDown.BusiBuff);
										transferResult.setBizCode(qmfDown.BizCode);
										transferResult.setBizMsg(qmfDown.WnsErrorMsg);
										transferResult.setHasNext(hasNext);
										transferResult.setTlv(hasNext);
										transferResult.setValue(qmfDown.Extra);
										WnsLog.i(TAG, "END Transfer(S) => " + transferResult + ",uin=" + args.getAccountUin() + ",cmd=" + args.getCommand());
										callback.onRemoteCallback(transferResult.toBundle());
									}
								}
							} catch (RemoteException e) {
								WnsLog.e(TAG, "透传回调远端异常", e);
							}
						}

						@Override
						public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
							try {
								if (callback != null) {
									RemoteData.TransferResult transferResult = new RemoteData.TransferResult();
									transferResult.setWnsCode(0);
									transferResult.setBizBuffer(data);
									transferResult.setBizCode(0);
									transferResult.setBizMsg(null);
									transferResult.setHasNext(hasNext);
									transferResult.setTlv(true);
									WnsLog.i(TAG, "END Transfer(V) => " + transferResult);
									callback.onRemoteCallback(transferResult.toBundle());
								}
							} catch (RemoteException e) {
								WnsLog.e(TAG, "透传回调远端异常", e);
							}
						}

						@Override
						public void onDataSendFailed(long uin, int wnsCode, String wnsMessage) {
							try {
								if (callback != null) {
									RemoteData.TransferResult transferResult = new RemoteData.TransferResult();
									transferResult.setWnsCode(wnsCode);
									transferResult.setBizBuffer(null);
									transferResult.setBizCode(0);
									transferResult.setBizMsg(wnsMessage);
									transferResult.setHasNext(false);
									transferResult.setTlv(false);
									WnsLog.w(TAG, "END Transfer(F) => " + transferResult);
									callback.onRemoteCallback(transferResult.toBundle());
								}
							} catch (RemoteException e) {
								WnsLog.e(TAG, "透传回调远端异常", e);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Posted so that the B2 login, which can block, runs on the bizInvoker thread before the
	 * settings request for this uin.
	 */
	public void updateConfig() {
		WnsLog.i(TAG, "Guest Account need Configs");
		if (!_ASSERT) {
			Handler biz = bizInvoker.getHandler();
			biz.post(new Runnable() {
				@Override
				public void run() {
					ensureB2Login();
					SessionManager.Instance().updateSetting(getAccountUin());
				}
			});
		}
	}

	/**
	 * 注册推送
	 * 
	 * @param force
	 *            是否强制执行推送注册,如果是,则推送参数变化(状态和方式)或者状态为失败后均会重新注册
	 * @param scene
	 *            场景值,需要一并传给服务器.
	 *            <ul>
	 *            <li>1:推送开启/关闭/类型 变化的时候,需要重新通知后台</li>
	 *            <li>0或其他:预留,暂定义为未知</li>
	 *            </ul>
	 */
	public void registerPush(boolean force, final short scene) {
		// Guests and servants whose allowRegPush is false return at once. Otherwise a runnable is
		// queued that, on the bizInvoker thread, decides from pushRegState whether to register
		// now, re-register or only mark the arguments as changed.
		WnsLog.i(TAG, "BEGIN RegPush of " + getAccountUin() + " with (" + pushEnabled + ", " + pushFlag + ", " + scene + ")" + (force ? "FORCE" : "") + ",pushState=" + pushRegState);

		if (!_ASSERT) {
			if (isGuest()) {
				WnsLog.i(TAG, "END RegPush Success, For it's Guest Mode. Nothing Happened");
				return;
			}
			if (allowRegPush() == false) {
				WnsLog.i(TAG, "END RegPush Success, For it's Anonymous. Nothing Happened");
				return;
			}

			// Uses force from the enclosing call; Java allows this because force is never
			// reassigned.
			Runnable pushRegisterRunable = new Runnable() {

				@Override
				public void run() {
					WnsBinder.Instance.waitLoginFinish();
					// A runnable removed from pushRegisterRun by removeAllPendingPushReg is
					// skipped here even if already dequeued.
					if (pushRegisterRun.contains(this)) {
						WnsLog.i(TAG, "push register run");
						// 强制要执行推送注册时: 更新最后的注册方式
						if (force) {
							lastRegPushScene = scene;
							pushRegisterCount = 0;
						}

						// Success only re-registers when forced; NotDone and Failed always
						// register; Doing just remembers a forced scene-1 change for
						// onPushRegisterResult.
						switch (pushRegState) {
						case Success:
							if (force)
								registerPushExec(scene);
							break;
						case NotDone:
						case Failed:
							registerPushExec(scene);
							break;
						case Doing:
							/*
							 * force 时要检测是否为需要重新推送,若是则标记,
							 * 等注册结果返回后再处理
							 */
							if (force) {
								switch (scene) {
								case 1:
									pushArgChanged = true;
									break;
								}
							}
							break;
						}
						pushRegisterRun.remove(this);
					}
				}
			};
			// The runnable goes into the set before posting, so the contains check in run() finds
			// it.
			pushRegisterRun.add(pushRegisterRunable);
			bizInvoker.getHandler().post(pushRegisterRunable);

		}
	}

	private void registerPushExec(final short scene) {
		WnsLog.i(TAG, "exec RegPush of " + getAccountUin() + " with (pushEnable=" + pushEnabled + ", pushflag=" + pushFlag + ", scene=" + scene + ",xiaomiId=" + xiaomiId + ", huaweiId=" + huaweiId + ")");
		// 处理推送注册失败重试策略
		if (pushRegisterCount >= PUSH_REG_DELAY.length)
			pushRegisterCount = PUSH_REG_DELAY.length - 1;
		// The retry index is clamped to the last slot: counts 0, 1 and 2 give delays of 0, 30,000
		// and 60,000 ms, and 3 or more gives -1, so no attempt is posted until a forced call
		// resets it.
		long t = PUSH_REG_DELAY[pushRegisterCount];
		WnsLog.w(TAG, "PUSH REG TIME => " + pushRegisterCount + " & DELAY = " + t);
		pushRegisterCount++;
		if (t < 0) {
			WnsLog.w(TAG, "END RegPush Failed, For No retry Time");
		} else {
			// 最多只保留最后一个请求
			if (lastPushRegRunable != null)
				bizInvoker.getHandler().removeCallbacks(lastPushRegRunable);

			// Marks Doing and records the scene only when the delayed attempt actually runs, after
			// making sure a B2 ticket exists.
			lastPushRegRunable = new Runnable() {
				@Override
				public void run() {
					ensureB2Login();

					pushRegState = PushRegState.Doing;
					lastRegPushScene = scene;
					SessionManager.Instance().registerPush(getAccountUin(), isPushEnabled(), getPushFlag(), scene, xiaomiId, huaweiId);
				}
			};
			bizInvoker.getHandler().postDelayed(lastPushRegRunable, t);
		}
	}

	private void registerPush(boolean force) {
		registerPush(force, lastRegPushScene);
	}

	/**
	 * Returns true only when a heartbeat was handed to HeartbeatManager. Each non-guest call also
	 * queues a lifetime update, even when push is not registered.
	 */
	public boolean heartbeat(byte scene) {
		boolean bAct = false;

		if (!_ASSERT) {
			if (isGuest()) {
				WnsLog.v(TAG, "Guest Mode has No Heartbeat");
			} else {
				bizInvoker.getHandler().obtainMessage(MSG_LIFETIME_UPDATE).sendToTarget();
				if (pushRegState == PushRegState.Success) {
					HeartbeatManager.getInstance().sendHeartbeat(scene, bizInvoker.getHandler(), this);
					bAct = true;
				} else {
					WnsLog.e(TAG, "No Push Registered, No HeartBeat");
				}
			}
		}
		return bAct;
	}

	/**
	 * [CALLED BY BIZ] 业务主动下线
	 * 
	 * @param tellServer
	 *            是否通知服务器
	 */
	public void logout(boolean tellServer) {
		// The invoker thread is stopped before SessionManager is told, and both IM and SIMPLE log
		// off with the same call.
		bizInvoker.stop();
		Const.BusinessType businessType = WnsGlobal.getClient().getBusiness();
		WnsLog.i(TAG, "Logout of " + getAccountUin() + ", tellServer = " + tellServer + ", businessType=" + businessType);
		// A missing business type is treated as a setup error and throws before any log-off.
		if (businessType == null)
			throw new RuntimeException("must set businessType");

		switch (businessType) {
		case IM:
			SessionManager.Instance().simpleLogOff(getAccountUin(), tellServer, true);
			break;
		case SIMPLE:
			SessionManager.Instance().simpleLogOff(getAccountUin(), tellServer, true);
			break;
		default:
			WnsLog.e(TAG, "unknown business type");
			break;
		}
	}

	public void offline() {
		SessionManager.Instance().notifyServerOffline(getAccountUin(), false);
		WnsLog.i(TAG, "Let " + getAccountUin() + " => Offline");
	}

	public void ensureB2Login() {

		// Skipped when stopped, and for uins below 10000, which this code treats as not yet a real
		// account.
		if (_ASSERT || getAccountUin() < 10000L) {
			return;
		}

		if (!SessionManager.Instance().isOpened()) {
			WnsLog.i(TAG, "BEGIN OpenSession For It's not opened");
			SessionManager.Instance().open(getAccountUin());
		}
		// A valid B2 ticket means there is nothing to do; only a missing or expired one starts a
		// B2 login.
		boolean bB2 = TicketDB.checkB2Ticket(getNameAccount(), getAccountUin());
		if (!bB2) {
			WnsLog.w(TAG, "FOUND B2 Ticket of <" + accountUin + "> Expired / NotExsit");
			WnsLog.w(TAG, "BEGIN B2Login for <" + accountUin + "> ...");
		} else {
			return;
		}

		// Cleared before the request so a quick onB2LoginResult, which sets it true, can be
		// detected and the wait skipped.
		b2LoginFinished = false;
		SessionManager.Instance().b2Login(getAccountUin());
		if (!b2LoginFinished) {
			// Waits at most 60 s for onB2LoginResult's notifyAll; on timeout or interrupt the
			// caller simply carries on.
			synchronized (SERVER_LOGIN_LOCK) {
				try {
					SERVER_LOGIN_LOCK.wait(60 * 1000);
				} catch (InterruptedException e) {
				}
			}
		} else {
			WnsLog.w(TAG, "B2Login Lock Detected, Callback got before Call");
		}
	}

	/**
	 * The write is posted to the bizInvoker thread, the same thread that checks and sets Doing, so
	 * those steps do not race.
	 */
	public void updateRenewalTokenState(final RenewalToken state) {
		bizInvoker.getHandler().post(new Runnable() {

			@Override
			public void run() {
				renewalTokenState = state;
			}
		});
	}

	/**
	 * Wraps the caller's listener so that a 606 failure triggers a forced token refresh and a
	 * single resend within the time left. Any other failure, success or progress is passed
	 * straight to the listener when it is not null.
	 */
	public boolean sendTransferData(final long uin, final byte[] busiData, final String serviceCMD, final boolean isTlvAllowed, final boolean needCompress, final int encryptionType, final int timeOut,
			final RetryInfo retryInfo, final byte priority,
			final OnDataSendListener SendDataCallback) {
		long beginTime = System.currentTimeMillis();
		return SessionManager.Instance().sendData(uin, busiData, serviceCMD, isTlvAllowed, needCompress, encryptionType, timeOut, retryInfo, priority, new OnDataSendListener() {

			@Override
			public void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext) {
				if (SendDataCallback != null)
					SendDataCallback.onDataSendSuccess(uin, wnsCode, data, hasNext);

			}

			@Override
			public void onDataSendFailed(long uin, int wnsCode, String wnsMessage) {
				// Time left is timeOut minus elapsed time, at least 1000 ms: timeOut 20,000 with
				// 19,500 ms gone gives 500, raised to 1000.
				if (wnsCode == 606) {
					// 刷新 token 后用剩余时间重发
					long endTime = System.currentTimeMillis();
					// 剩余的超时时间
					long remain = timeOut - (endTime - beginTime);
					// 最小超时1秒
					if (remain <= 1000)
						remain = 1000;

					// The refresh is only posted here, so the resend below may start before the
					// new token is stored. The resend gives SendDataCallback directly, so a second
					// 606 reaches the caller without another retry.
					checkTokenExpiredAndUpdate(uin, true);
					SessionManager.Instance().sendData(uin, busiData, serviceCMD, isTlvAllowed, needCompress, encryptionType, (int) remain, retryInfo, priority,
							192, SendDataCallback);
				} else {
					if (SendDataCallback != null)
						SendDataCallback.onDataSendFailed(uin, wnsCode, wnsMessage);
				}

			}

			@Override
			public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
				if (SendDataCallback != null)
					SendDataCallback.onDataSendProgress(uin, hasNext, data);
			}
		});
	}

	protected abstract boolean isVKeyAvaliable(String type);

	/**
	 * Only acts when AuthManager reports login type 1 for this uin. Renewal runs when forced, when
	 * no token is stored, or when it expires within EARLY_RENEWAL_TOKEN_INTERVAL; for example a
	 * token expiring 5 minutes from now is renewed because now plus 10 minutes is past its
	 * expireTime.
	 */
	public void checkTokenExpiredAndUpdate(final long accountUin, boolean forceUpdate) {
		if (1 == AuthManager.getInstance().getLoginType(String.valueOf(accountUin))) {
			final String openId = AuthManager.getInstance().getNameAccount(accountUin);
			OAuthToken token = AuthManager.getInstance().getAccessToken(openId);
			long nowTime = System.currentTimeMillis();
			WnsLog.e(TAG, "expireTime = " + (token == null ? "null" : token.expireTime));
			// token为null或者 accessToken在10分钟后过期
			if (forceUpdate || token == null || ((nowTime + EARLY_RENEWAL_TOKEN_INTERVAL) > token.expireTime)) {
				WnsLog.d(TAG, "need to renewal access token . force = " + forceUpdate);
				// Posted so the Doing check and set happen on the bizInvoker thread; a second
				// request while one is Doing is dropped.
				bizInvoker.getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (renewalTokenState == RenewalToken.Doing) {
							WnsLog.d(TAG, "renewal token request is doing, so ignor.");
						} else {
							renewalTokenState = RenewalToken.Doing;
							SessionManager.Instance().getToken(accountUin, new OnDataSendListener() {

								@Override
								public void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext) {
									updateRenewalTokenState(RenewalToken.Success);
									if (data != null) {
										WnsCmdGetTokenRsp rsp = (WnsCmdGetTokenRsp) data;
										// Only the first token in the reply is read, and it is
										// stored only when its type is 193; expire_in is
										// multiplied by 1000 before being passed to OAuthToken.
										TokenInfo tokenInfo = rsp.tokens.get(0);
										if (tokenInfo != null && tokenInfo.type == 193) {
											AuthManager.getInstance().setAccessToken(openId, new OAuthToken(new String(tokenInfo.token), tokenInfo.expire_in * 1000L));
										}
									}

								}

								@Override
								public void onDataSendFailed(long uin, int wnsCode, String wnsMessage) {
									updateRenewalTokenState(RenewalToken.Failed);
								}

								@Override
								public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * 票据过期检查
	 * 
	 * @param ret
	 *            错误码
	 * @param runnable
	 *            ticket恢复后可能的回调
	 * @return 有过期或账号服务被停止返回true,否则返回false
	 */
	public boolean checkTicketExpired(int ret, Runnable runnable) {
		// Codes 1903, 1906, 1910 and CODE_LOGIN_CHECK queue the runnable and start one ticket
		// update. 1915 stops the servant and logs the account out through the parent. Any other
		// code returns false and leaves the runnable unused.
		switch (ret) {
		case 1903:
		case 1906:
		case 1910:
		case CODE_LOGIN_CHECK:
			WnsLog.e(TAG, "Ticket Expired Check of " + getAccountUin() + " => err = " + ret);
			// The runnable is always queued, even when no new update message is sent, so several
			// callers can wait on one update.
			synchronized (afterUpdateCallbacks) {
				afterUpdateCallbacks.add(runnable);

				if (!updateTicketFinished) {
					// An update message already pending is reused; a new one goes to the front of
					// the queue so it runs before other queued work.
					if (!bizInvoker.getHandler().hasMessages(MSG_UPDATE_TICKETS)) {
						Message msg = Message.obtain();
						msg.what = MSG_UPDATE_TICKETS;
						msg.arg1 = ret;
						bizInvoker.getHandler().sendMessageAtFrontOfQueue(msg);
					}
				}
			}

			return true;
		case 1915:
			WnsLog.e(TAG, "Error QUA FORBIDDEN, Account Service Stop");
			// Sets _ASSERT under the object lock, the same monitor setPushArgs and
			// onPushRegisterResult use.
			synchronized (this) {
				_ASSERT = true;
			}
			bizInvoker.getHandler().removeCallbacks(null, null);
			try {
				// The logout does not tell the server; a RemoteException from it is ignored.
				getParent().logout(new RemoteData.LogoutArgs(getAccountUin(), getNameAccount(), false, false), null);
			} catch (RemoteException e) {
			}
			return true;
		}

		return false;
	}

	public void onHeartBeatResult(int ret, final byte scene) {
		if (!_ASSERT) {
			// An expired ticket re-sends the same heartbeat scene after the ticket update. The
			// cached-push check runs on every result, limited by its own 30-minute interval.
			checkTicketExpired(ret, new Runnable() {

				@Override
				public void run() {
					heartbeat(scene);
				}
			});
			checkCachedPush();
		}
	}

	public void onSessionStateChanged(int oldState, int newState) {
		if (!_ASSERT) {
			// 会话建立后重新注册推送
			if (newState == 3 && oldState != 4) {
				// Re-registers on entering state 3 unless coming from state 4; a registered
				// servant uses scene 3, any other uses the last scene.
				if (pushRegState == PushRegState.Success)
				    registerPush(true, (short)3);
				else
				    registerPush(true);
			}
		}
	}

	public void onNewSession() {
		WnsLog.i(TAG, "heartbeat to update login state");
		heartbeat((byte) 7);
	}

	public void onEnterForeground() {
		WnsLog.i(TAG, "heartbeat to notify entering foreground");
		heartbeat((byte) 5);
	}

	public void onEnterBackground() {
		WnsLog.i(TAG, "heartbeat to notify entering background");
		heartbeat((byte) 6);
	}

	/**
	 * Wakes any ensureB2Login waiter before checking the code, so the waiter never sits out the
	 * full 60 s after a result. Returns true when stopped or when the code means the ticket
	 * expired or service stopped.
	 */
	public boolean onB2LoginResult(int ret) {
		boolean result = true;
		if (!_ASSERT) {
			WnsLog.i(TAG, "END B2Login of " + getAccountUin() + ", ret = " + ret);
			// Set before notifyAll so a caller that has not yet reached its wait sees the result.
			b2LoginFinished = true;
			synchronized (SERVER_LOGIN_LOCK) {
				SERVER_LOGIN_LOCK.notifyAll();
			}

			result = checkTicketExpired(ret, new Runnable() {

				@Override
				public void run() {
					ensureB2Login();
				}
			});
		}
		return result;
	}

	/**
	 * First checks whether the settings sent in the request still match the current ones. A
	 * mismatch, or a change flagged while Doing, discards the result and forces a new registration
	 * with the last scene.
	 */
	public void onPushRegisterResult(int ret, Request req) {
		if (!_ASSERT) {
			boolean changedPushSettings = false;

			synchronized (this) {
				PushRegisterRequest request = (PushRegisterRequest) req;

				// Any difference in uin, on/off, flag or either push id counts as changed
				// settings.
				if (request.getUIN() != getAccountUin() || request.onoff != isPushEnabled() || request.pushFlag != getPushFlag() || !xiaomiId.equals(request.xiaomiId)
						|| !huaweiId.equals(request.huaweiId)) {
					changedPushSettings = true;
				} else {
					pushRegState = PushRegState.NotDone;
				}
			}

			// pushArgChanged is cleared here so the flagged change causes exactly one
			// re-registration.
			if (changedPushSettings || pushArgChanged) {
				WnsLog.w(TAG, "push args changed ,register again");
				pushRegState = PushRegState.NotDone;
				pushArgChanged = false;
				registerPush(true, lastRegPushScene);
			} else {
				if (ret == 0) {
					pushRegState = PushRegState.Success;
					WnsLog.w(TAG, "END RegPush Success, So Heartbeat Once");
					// Reads the shared flag before setting it, so only the first success in the
					// process sends heartbeat scene 1 and later ones send scene 2.
					Boolean bKeepAlive = FIRST_KISS;
					synchronized (AbstractBizServant.class) {
						FIRST_KISS = true;
					}
					heartbeat(bKeepAlive ? (byte) 2 : (byte) 1);
				} else {
					if (pushRegState == PushRegState.Success) {
						WnsLog.w(TAG, "push.register failed back when push state is success");
						return;
					}
					pushRegState = PushRegState.Failed;

					// 这两种错误不重试
					if (ret == 1907 || ret == 3020) {
						return;
					}

					WnsLog.e(TAG, "END RegPush Failed with ret = " + ret);
					// An expired ticket retries registration after the ticket update. Any other
					// failure, except 1907 and 3020 handled above, retries at once through
					// registerPushExec, whose delay table spaces out or ends the retries.
					boolean expired = checkTicketExpired(ret, new Runnable() {
						@Override
						public void run() {
							registerPush(false);
						}
					});

					if (!expired){
						registerPush(false);		
					}
				}
			}
		}
	}

	private void onPushArgsChanged(boolean oldPushEnabled, int oldPushFlag, boolean newPushEnabled, int newPushFlag) {
		if (!_ASSERT) {
			WnsLog.w(TAG, "Push Args Changed, From " + oldPushEnabled + "," + oldPushFlag + " → " + newPushEnabled + "," + newPushFlag);
			registerPush(true, (short) 2);
		}
	}

	private void onGuestChanged(boolean oldGuest, boolean newGuest) {
		if (!_ASSERT) {
			WnsLog.w(TAG, "GuestMode Changed，From " + oldGuest + " → " + newGuest + " ...");
			if (!newGuest)
				registerPush(true, (short) 2);
		}
	}

	/**
	 * Resends stored pushes by delivering an empty list, at most once per 30 minutes; both
	 * callers, login and heartbeat results, go through this limit.
	 */
	private void checkCachedPush() {
		long curTime = System.currentTimeMillis();
		if (curTime - lastNotifyCachedPushTIme < NOTIFY_CACHED_PUSH_INTERVAL) {
			return;
		}
		lastNotifyCachedPushTIme = System.currentTimeMillis();
		// With no new pushes, onPushArrived only sends cached ones and does not fire the new-push
		// broadcast.
		onPushArrived(Collections.EMPTY_LIST, (byte) 1);
	}

	private void reportHasCachedPush(PushData[] cachedPushes) {
		int cachePushCount = 0;
		long curTime = System.currentTimeMillis();
		long nHundredEightySeconds = 5 * 60 * 1000;

		for (PushData data : cachedPushes) {
			// Counts cached pushes more than five minutes (300,000 ms) old; these are reported as
			// cached for monitoring.
			if (curTime - data.getTime() > nHundredEightySeconds) {
				cachePushCount++;
			}
		}
		// 缓存的推送定期上报(5分钟前), 用于大数监控, 查看掉推信息
		if (cachePushCount > 0) {
			AccessCollector.getInstance().report("wns.push.cache", accountUin, 0, cachePushCount, false);
		}
	}

	private void reportHasExpiredPush(int count) {
		WnsLog.i(TAG, "has " + count + "expired push");
		AccessCollector.getInstance().report("wns.push.cache.expire", accountUin, 0, count, false);
	}

	/**
	 * [CALLED BY WNS_CORE]收到推送回调
	 * 
	 * @param list
	 *            推送内容
	 * @param src
	 *            推送来源
	 * @return 是否成功发送
	 */
	public boolean onPushArrived(List<STMsg> list, byte src) {
		return onPushArrivedLogic(list, src);
	}

	public boolean onPushArrivedData(List<Pair<byte[], Long>> list, byte src) {
		// Converts each (data, addTime) pair into an STMsg; a null list becomes an empty one.
		List<STMsg> stMsgList = new ArrayList<STMsg>(list == null ? 0 : list.size());
		if (list != null) {
			for (Pair<byte[], Long> bytes : list) {
				STMsg msg = new STMsg();
				msg.setData(bytes.first);
				msg.setAddTime(bytes.second);
				stMsgList.add(msg);
			}
		}
		return onPushArrivedLogic(stMsgList, src);
	}

	/**
	 * Returns true only when at least one push, new or cached, was handed to WnsNotify. Stopped,
	 * push-disabled and guest servants drop pushes and report failure codes 614, 612 and 613 only
	 * when the list is not empty.
	 */
	public boolean onPushArrivedLogic(List<STMsg> list, byte src) {
		int pushCount = list == null ? 0 : list.size();
		WnsLog.i(TAG, "recv " + pushCount + " pushes from " + src);
		boolean result = false;
		if (_ASSERT) {
			WnsLog.i(TAG, "assert true");
			if (pushCount > 0) {
				// INFO : 推送失败位置
				AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 614, 0);
			}
		} else if (pushEnabled == false && isGuest() == false) {
			WnsLog.i(TAG, "push closed");
			if (pushCount > 0) {
				// INFO : 推送失败位置
				AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 612, 0);
			}
		} else if (isGuest()) {
			WnsLog.i(TAG, "guest mode donot send push to main proc");
			if (pushCount > 0) {
				AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 613, 0);
			}
		} else {
			List<PushData> dataArray = new ArrayList<PushData>();
			// Caching is off unless the server setting IsSdkCachePush is exactly 1.
			// SdkCachePushDuration gives the days to keep, default 7.
			boolean isSdkCachePush = ConfigManager.getInstance().getWnsSettingCfg("IsSdkCachePush", 0L) == 1L;
			long delDays = ConfigManager.getInstance().getWnsSettingCfg("SdkCachePushDuration", 7L);

			long curTime = System.currentTimeMillis();
			// With the default 7 days the cutoff is now minus 604,800,000 ms; older rows are
			// deleted and newer ones are read back.
			long delTime = curTime - delDays * 24L * 3600L * 1000L;
			PushData[] existPush = null;
			if (isSdkCachePush) {// 需要缓存push
				// 删除过期的push
				int expiredRows = TicketDB.getStorage().delExpiredPush(accountUin, delTime);
				if (expiredRows > 0) {
					WnsLog.i(TAG, "expiredRows=" + expiredRows);
					reportHasExpiredPush(expiredRows);
				}

				// 读出缓存期内的push
				existPush = TicketDB.getStorage().getPushDataByTime(accountUin, delTime);
			} else {
				WnsLog.i(TAG, "sdk cache push closed");
			}

			// 加入缓存的推送
			if (existPush != null && existPush.length > 0) {
				WnsLog.i(TAG, "adding cached push count=" + existPush.length);
				reportHasCachedPush(existPush);
				for (int i = 0; i < existPush.length; i++) {
					dataArray.add(existPush[i]);
				}
			}

			// 加入新来的
			for (int i = 0; i < pushCount; i++) {
				PushData data = PushData.create();
				data.setData(list.get(i).getData());
				data.setAddTime(list.get(i).getAddTime());
				data.setFlag(list.get(i).getFlag());
				data.setSrc(src);

				// 单包的推送才需要检查之前是否已经缓存过,广播推送直接加入
				boolean isNewData = true;

				// Broadcast pushes skip the duplicate check and are never stored below, so they
				// are always delivered and never cached.
				if (PushUtil.isBroadcastPush(data) == false // 不是广播推送
						&& existPush != null && existPush.length > 0) {
					// 已缓存过的推送不重复加入
					for (PushData cache : existPush) {
						// A new push is dropped as already cached when a stored one has the same
						// add time but a different source.
						if (cache != null && cache.getAddTime() == data.getAddTime() && cache.getSrc() != data.getSrc()) {
							isNewData = false;
							break;
						}
					}
				}

				if (isNewData == true) {
					dataArray.add(data);
				}

				// Only new, non-broadcast pushes are stored, so a push seen again is not written
				// twice.
				if (isSdkCachePush == true && PushUtil.isBroadcastPush(data) == false) {// 不是广播推送才存
					if (isNewData == true) {// 之前没有该push,则需要插入
						TicketDB.getStorage().addPushData(accountUin, data, src);
					} else {
						WnsLog.i(TAG, "push already exist in db ,addtime=" + data.getAddTime());
					}
				}
			}
			PushData[] pushDataArray = dataArray.toArray(new PushData[0]);
			if (pushDataArray.length < 1) {
				WnsLog.i(TAG, "there's no push to main proc");
				result = false;
			} else {
				WnsLog.i(TAG, "sending " + pushDataArray.length + " pushes to main proc");
				WnsNotify.sendPush(pushDataArray, accountUin);

				// 只有新的推送才发送此广播
				if (pushCount > 0) {
					// The running count under TEST_PUSH_COUNT is only kept while logcat output is
					// enabled.
					if (Global.isLogcatEnable()) {
						int acc = Option.getInt(TEST_PUSH_COUNT, 0);
						Option.putInt(TEST_PUSH_COUNT, acc + pushCount).commit();
					}
					WnsLog.i(TAG, "recv new push,sending broadcast " + Const.Push.BROADCASTER_WNS_RECV_PUSH);
					Intent intent = new Intent(Const.Push.BROADCASTER_WNS_RECV_PUSH);
					intent.putExtra("param_uin", accountUin);
					intent.putExtra("param_push_count", pushCount);
					LocalBroadcastManager.getInstance(Global.getContext()).sendBroadcast(intent);
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// Writes four fields in the order fromSavedInstance reads them, then -1 in the last field.
		return nameAccount + ";" + guest + ";" + pushEnabled + ";" + pushFlag + ";" + -1;
	}

	public WnsBinder getParent() {
		return parent;
	}

	public void setParent(WnsBinder parent) {
		this.parent = parent;
	}

	public String getNameAccount() {
		return nameAccount;
	}

	public void setNameAccount(String nameAccount) {
		this.nameAccount = nameAccount;
	}

	public boolean isGuest() {
		return guest;
	}

	/**
	 * Only a real change calls onGuestChanged, which forces push registration when leaving guest
	 * mode.
	 */
	public void setGuest(boolean guest) {
		boolean oldGuest = isGuest();
		this.guest = guest;
		if (oldGuest != guest)
			onGuestChanged(oldGuest, isGuest());
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public int getPushFlag() {
		return pushFlag;
	}

	/**
	 * Ignored for guests; otherwise a change in either value forces registration with scene 2,
	 * under the object lock.
	 */
	public void setPushArgs(boolean pushEnabled, int pushFlag) {
		synchronized (this) {
			if (isGuest()) {
				WnsLog.w(TAG, "Guest DON'T Support PushArgs Change From Now On :(");
			} else {
				boolean oldPushEnabled = this.pushEnabled;
				int oldPushFlag = this.pushFlag;

				this.pushEnabled = pushEnabled;
				this.pushFlag = pushFlag;

				// Setting the same values again causes no registration.
				if (oldPushEnabled != this.pushEnabled || oldPushFlag != this.pushFlag) {
					onPushArgsChanged(oldPushEnabled, oldPushFlag, this.pushEnabled, this.pushFlag);
				}
			}
		}
	}

	/**
	 * Each call forces registration with scene 2, even when the id is unchanged; setHuaweiId below
	 * does the same.
	 */
	public void setXiaomiId(String id) {
		xiaomiId = id;
		onPushArgsChanged(pushEnabled, pushFlag, pushEnabled, pushFlag);
	}

	public void setHuaweiId(String id) {
		huaweiId = id;
		onPushArgsChanged(pushEnabled, pushFlag, pushEnabled, pushFlag);
	}

	public long getAccountUin() {
		return accountUin;
	}

	/**
	 * Also renames TAG to include the uin and hands the crash-report user id to the thread pool.
	 */
	public void setAccountUin(final long accountUin) {
		this.accountUin = accountUin;
		TAG = "Biz." + getAccountUin();
		WnsThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Global.getHostInterface().setCrashReportUserID(String.valueOf(accountUin));
			}
		});
	}

	public boolean isRecovered() {
		return recovered;
	}

	public void setRecovered(boolean recovered) {
		this.recovered = recovered;
	}

	/**
	 * Base default; when false, transfer runs ensureB2Login before sending.
	 */
	public boolean isAnonymous() {
		return false;
	}

	/**
	 * Base default; when false, registerPush returns before queuing anything.
	 */
	protected boolean allowRegPush() {
		return true;
	}

	/**
	 * Clears the set before removing the callbacks, so a runnable that is already dequeued also
	 * finds itself missing and does nothing.
	 */
	public void removeAllPendingPushReg() {
		Set<Runnable> copy = new HashSet<Runnable>(pushRegisterRun);
		pushRegisterRun.clear();

		for (Runnable run : copy) {
			bizInvoker.getHandler().removeCallbacks(run);
		}
	}

	/**
	 * for wns's lifetime and start src report
	 */
	private long lastLifetime = SystemClock.elapsedRealtime();

	/**
	 * Adds whole seconds since the last update, then resets the mark; the fraction is dropped, so
	 * 90,700 ms adds 90 s and the 700 ms is not carried over.
	 */
	private void addLifeTime() {
		long nowTime = SystemClock.elapsedRealtime();
		int lifetime = Option.getInt("key_lifetime", 0);
		lifetime += (int) ((nowTime - lastLifetime) / 1000);
		Option.putInt("key_lifetime", lifetime);
		Option.apply();
		lastLifetime = SystemClock.elapsedRealtime();
	}

	/**
	 * Reports once the stored total reaches 86,400 s; reportLifetime then removes the total, so
	 * counting starts again.
	 */
	private void reportLifetimeIfNeed() {
		int lifetime = Option.getInt("key_lifetime", 0);
		if (lifetime >= 24 * 3600) {
			WnsLog.i(TAG, "lifetime bigger than 24 hours, report now ");
			reportLifetime();
		}
	}

	public void reportWhenStart() {
		bizInvoker.getHandler().obtainMessage(MSG_START_REPORT).sendToTarget();
	}

	/**
	 * Sends one start-source event with time 0 and flushes it at once.
	 */
	private void reportStartSource() {
		int startSource = WnsBinder.Instance.getStartSource();

		Statistic st = AccessCollector.getInstance().create();
		st.setValue(10, "wns.start.source");
		st.setValue(9, accountUin); // uin
		st.setValue(12, 0); // time
		st.setValue(11, startSource);
		AccessCollector.getInstance().collect(st);
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
		WnsLog.i(TAG, "start service  scene = " + startSource);

	}

	/**
	 * Reports the source saved at the previous start, or the current one when none was stored,
	 * then saves the current source for next time.
	 */
	private void reportLifetime() {
		int lifetime = Option.getInt("key_lifetime", 0);
		// The previous value is read before the new one is written, so the report describes the
		// run that built up this lifetime.
		int startSource = Option.getInt("start_source", WnsBinder.Instance.getStartSource());
		Option.putInt("start_source", WnsBinder.Instance.getStartSource());
		Option.apply();
		if (lifetime > 0) {
			String eventName = "wns.start.lifetime";
			int scene = 4;
			// When no daemon is started, a separate event name and scene 5 are used instead of
			// scene 4.
			if (EmptyService.shouldStartDaemon() == false) {
				eventName = "wns.start.lifetime.nodaemon";
				scene = 5;
			}
			Statistic st = AccessCollector.getInstance().create();
			st.setValue(10, eventName);
			st.setValue(9, accountUin); // uin
			st.setValue(12, lifetime); // time
			st.setValue(11, startSource);
			AccessCollector.getInstance().collect(st);
			AccessCollector.getInstance().forceDeliver();
			AccessCollector.getInstance().flush();
			// The total is cleared only after a report is sent, so a zero lifetime is never
			// reported and nothing is lost when there was nothing to send.
			Option.remove("key_lifetime");
			Option.apply();
			ZZReportProxy.getInstance().reportSimpleScene(scene, "lifetime", lifetime);
		}
		WnsLog.i(TAG, "wns lifetime = " + lifetime + "sec, start src = " + startSource);
	}
}
