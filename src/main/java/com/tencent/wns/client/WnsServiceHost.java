/*
 * Keeps an Android service component (WnsMain) bound from the app's main process and forwards
 * account, ticket, transfer, timer and push calls to it over its binder interface. Four handler
 * threads split the work. Service events arrive on the event thread and go to observers. Queued
 * requests run in order on the request thread, which blocks in remoteService() until the binder
 * arrives. Per-call timeouts and a watchdog run on the timeout thread, and results reach caller
 * callbacks on the biz thread. Each asynchronous call is a RemoteCode, which ends exactly once
 * with a result, a timeout or an error code. After a disconnect the host rebinds up to three
 * times.
 */
package com.tencent.wns.client;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.Global;
import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.Native;
import com.tencent.base.util.CaseInsensitiveHashMap;
import com.tencent.base.util.ExceptionUtil;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.config.Operator;
import com.tencent.wns.config.Settings;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.Option;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.Set;

public class WnsServiceHost extends Observable implements ServiceConnection {

    /**
     * Why the service is being started or stopped; toString returns the label so log lines print
     * it directly.
     */
    private enum Reason {
        UserCall("用户调用"), Restart("断开后重连"), Disconnect("服务主动断开"), ClientError("发生错误断开"), RemoteDead("服务挂了"), SystemFatal("服务启动失败");

        private String reason;

        private Reason(String reason) {
            this.reason = reason;
        }

        public String toString() {
            return reason;
        }
    }

    /**
     * In the shown start path the listener only ever receives Success or SystemError.
     */
    public static enum ServiceStartResult {
        Success, SystemError, NativeDownloadFailed, NativeUnzipFailed, NativeLoadFailed
    }

    private static final String BIND_FAIL_DIALOG_TITLE = "提示";
    private static final String BIND_FAIL_DIALOG_CONTENT = "异常情况导致应用无法正常启动，请尝试重启手机解决问题";

    /**
     * Bounds and step, in milliseconds, for the escalating bind wait in remoteService(); config
     * updates can override min and max through Option.
     */
    private static final long MAX_BIND_WAIT_TIME = 60000L;
    private static final long MIN_BIND_WAIT_TIME = 20000L;
    private static final long BIND_WAIT_TIME_INTERVAL = 20000L;
    /**
     * Caps the number of bind attempts in one remoteService() call, including attempts that end in
     * an exception.
     */
    private static final int  SERVICE_START_THRESHOLD = 100;

    public static interface OnServiceStartListener {
        void onServiceStarted(ServiceStartResult result);
    }

    public static final String TAG = "WnsClient";
    private Client client;
    private HandlerThreadEx eventCenter;
    private HandlerThreadEx requestCenter;
    private HandlerThreadEx timeoutMonitor;
    private HandlerThreadEx bizCenter;
    private HashSet<RemoteCode> remoteCodeSet;
    private volatile IWnsService remoteService;
    /**
     * Integer.MIN_VALUE is the sentinel for "setClientInfo has not returned a pid";
     * onServiceConnected treats it as a failed handshake.
     */
    private volatile int servicePid = Integer.MIN_VALUE;
    /**
     * True from a successful bindService until onServiceConnected or a stop clears it, so a second
     * startService does not bind twice.
     */
    private volatile boolean serviceConnecting = false;
    /**
     * Monitor that remoteService() waits on and onServiceConnected notifies, so bind waiters wake
     * as soon as the connection attempt ends.
     */
    private volatile Object SERVICE_LOCK = new Object();
    /**
     * Cleared by a user stop so that a later onServiceDisconnected does not schedule an automatic
     * restart; set again by every start.
     */
    private volatile boolean userStartService = true;
    /**
     * Forwarded to the service as an intent extra on every start.
     */
    private int onStartCommandReturn;
    protected CustomizeServer customizeServer;
    private String mPrivateServer = null;
    private String mPrivateServerType = "wns.debug.ip";

	/**
	 * 构造函数
	 */
	protected WnsServiceHost() {
    }

    /**
     * 构造函数
     */
    public WnsServiceHost(Client client) {
    	long start = System.currentTimeMillis();
        // Only logs with a captured stack when called outside the main process; construction
        // continues either way. An empty process name skips the check.
        if (!TextUtils.isEmpty(ProcessUtils.myProcessName(Global.getContext())) && !ProcessUtils.isMainProcess(Global.getContext())) {
            WnsClientLog.e(TAG, "", ExceptionUtil.here("call this from main proc!,curr proc name is " + ProcessUtils.myProcessName(Global.getContext())));
        }
        setClient(client);
        // The only max-priority thread; its Messenger is handed to the service on connect, so
        // service events are handled by eventCallback.
        eventCenter = new HandlerThreadEx("Tencent_Wns.Event.Notifier", true, Thread.MAX_PRIORITY, eventCallback);

        requestCenter = new HandlerThreadEx("Tencent_Wns.Service.Invoker", true, 0, requestCallback);
        timeoutMonitor = new HandlerThreadEx("Tencent_Wns.Timeout.Monitor", true, 0, timeoutCallback);
        bizCenter = new HandlerThreadEx("Tencent_Wns.Service.callback", true, 0, bizCallback);
        remoteCodeSet = new HashSet<RemoteCode>();
        // Registers the built-in observer so config pushed by the service is applied to settings
        // before other observers see it.
        addObserver(wnsClientObserver);
        PerfLog.w("WnsServiceHost init cost=" + (System.currentTimeMillis() - start));
    }

    private ArrayList<String> domainForPSkey = null;

    protected void setDomain(ArrayList<String> dmains) {
    	this.domainForPSkey = dmains;
    }

    /**
     * Lets onServiceEvent consume a message first; anything it leaves is broadcast. setChanged is
     * required because Observable.notifyObservers does nothing unless the changed flag is set.
     */
    private Handler.Callback eventCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!onServiceEvent(msg)) {
                setChanged();
                // 到此处为止的消息会进行默认处理
                notifyObservers(msg);
            }

            return false;
        }
    };

	WnsObserver wnsClientObserver = new WnsObserver() {

		@Override
		public void onSuicideTime(int cputime) {

		}

		@Override
		public void onOtherEvent(Message msg) {

		}

		@Override
		public void onConfigUpdate(Map<String, Map<String, Object>> config) {
            // Keys are made case-insensitive before Settings reads them.
            config = CaseInsensitiveHashMap.transform(config);
            settings.onConfigUpdate(config);

            // Stores the bind-wait bounds in Option so the next remoteService() wait uses them;
            // the defaults are 20000 and 60000 ms.
            Option.putLong("BindWaitTimeMin", settings.getLong("BindWaitTimeMin", MIN_BIND_WAIT_TIME));
            Option.putLong("BindWaitTimeMax", settings.getLong("BindWaitTimeMax", MAX_BIND_WAIT_TIME));
            Option.commit();
		}

		@Override
		public void onServiceConnected(long uin) {

		}

		@Override
		public void onServerStateUpdate(int state, int errCode) {

		}

		@Override
		public void onServerLoginSucc(long uin, int loginType) {

		}

		@Override
		public void onServerLoginFailed(long uin, int loginType, String tips) {

		}

		@Override
		public void onlineStateUpdate() {

		}

		@Override
		public void onInternalError(int errorCode, String message) {

		}

		@Override
		public void onExpVersionLimit(int expTime, String tips, String url) {

		}

		@Override
		public void onAuthFailed(String account, int reason) {

		}

		@Override
		public void onWnsHeartbeat(int hbInterval, long wnsHeartbeatNo) {

		}
	};

    /**
     * Hook for subclasses: return true to stop a message from reaching observers. Here only what
     * == 12 is consumed; it passes arg1 to the access collector as the run mode.
     */
    protected boolean onServiceEvent(Message msg) {
        boolean handled = false;
        switch (msg.what) {
        case 12:
            AccessCollector.getInstance().setRunMode(msg.arg1);
            handled = true;
            break;
        }

        return handled;
    }

    /**
     * Starts the service with startService before binding; Android keeps a started service running
     * after unbind until stopService. Failures are only logged, and binding proceeds anyway.
     */
    private void initService() {
        try {
            Intent service = new Intent();
            service.putExtra("start_source", 0);
            service.putExtra("onStartCommandReturn", onStartCommandReturn);
            service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            WnsClientLog.i(TAG, "Service Prepared as <" + Global.startService(service) + "> with flag = " + service.getFlags());
        } catch (Exception e) {
            WnsClientLog.e(TAG, "initService failed", e);
        }
    }

    public boolean startService() throws Native.NativeException {
        return startService(false, null);
    }

    public boolean startService(OnServiceStartListener listener) {
        return startService(true, listener);
    }

    /**
     * Any exception from the bind path is caught and reported as false / SystemError, so the
     * listener is always called when one is given.
     */
    private boolean startService(boolean needCallback, OnServiceStartListener listener) {
        long start = System.currentTimeMillis();
        boolean success = false;
        ServiceStartResult error = ServiceStartResult.SystemError;
        try {
            success = startService(Reason.UserCall);
        } catch (Exception e) {
            WnsClientLog.e(TAG, "startService(Reason.Restart) exception  :", e);
        }

        if (listener != null) {
            if (success) {
                error = ServiceStartResult.Success;
            }
            listener.onServiceStarted(error);
        }
        PerfLog.w("startService  cost=" + (System.currentTimeMillis() - start));
        return success;
    }

    public void stopService() {
        stopService(true);
    }

    public void stopService(boolean killAfterStop) {
        stopService(true, killAfterStop);
    }

    /**
     * With suicide, a logout (command 6) is sent only if a ping succeeds, and its failure is
     * ignored. userStartService is cleared before stopping so a disconnect does not trigger a
     * restart.
     */
    public void stopService(boolean suicide, boolean killAfterStop) {
        WnsClientLog.d(TAG, "Stop Service By User [ Logout = " + suicide + ", Kill = " + killAfterStop + " ]");
        if (suicide) {
            RemoteData.LogoutArgs logoutArgs = new RemoteData.LogoutArgs(-1L, null, true, true);
            if (isServiceAlive()) {
                try {
                    remoteService.invoke(6, logoutArgs.toBundle(), null);
                } catch (RemoteException e) {
                } // 通不通知都无所谓了
            }
        }
        userStartService = false;
        stopService(Reason.UserCall);

        if (killAfterStop) {
            killService();
        }
    }

    /**
     * Synchronized on this, like onServiceConnected and the stop paths. While a bind is pending it
     * returns true without binding again, so remoteService() keeps waiting on the existing
     * attempt.
     */
    private boolean startService(Reason reason) {
        synchronized (this) {
            boolean success = true;
            WnsClientLog.w(TAG, "Service START for " + reason);
            if (serviceConnecting) {
                WnsClientLog.w(TAG, "I'm Connecting now, Take it Easy, Man?");
            } else {
                userStartService = true;

                initService();
                Intent service = new Intent();
                service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));

                // bindService is tried twice, 100 ms apart, before the start is treated as fatal.
                success = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
                if (!success) {
                    WnsClientLog.i(TAG, "bindService() first time failed!!");
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                    success = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
                    if (!success) {
                        WnsClientLog.i(TAG, "bindService() second time failed too!!");
                        // After two failures the host tears down and returns false. About 200 ms
                        // later it runs onServiceConnected with a null binder on the main looper;
                        // that takes the failure branch and notifies SERVICE_LOCK waiters.
                        stopService(Reason.SystemFatal);
                        /**
                         * 如果撞错，要延迟通知到界面
                         */
                        new Handler(Global.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WnsClientLog.i(TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                                onServiceConnected(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"), null);
                            }
                        }, 200);
                        return false;
                    }
                }
                WnsClientLog.i(TAG, "bindService() success!!");
                if (success) {
                    serviceConnecting = true;
                }
            }
            return success;
        }
    }

    /**
     * Stops the alarm first, then kills the process at the last recorded pid, which may still be
     * the Integer.MIN_VALUE sentinel.
     */
    public void killService() {
        WnsClientLog.e(TAG, "Service[" + servicePid + "] will be Terminated");
        WnsAlarm.stop();
        android.os.Process.killProcess(servicePid);
    }

    /**
     * Reports -1 while no binder is held, even if a pid from an earlier connection is still
     * stored.
     */
    public int getServicePid() {
        if (remoteService != null) {
            return servicePid;
        }
        return -1;
    }

    /**
     * Handshake: ping the new binder, then send client info, the event Messenger and the process
     * name, and record the pid returned. On success it pushes the custom server, the background
     * flag and all cached extra key-values. Any failure unbinds, and SERVICE_LOCK is notified
     * whatever the outcome.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	synchronized (this) {
			try {
				WnsClientLog.e(TAG, "onServiceConnected, service=" + service);
				if (serviceConnecting) {
					serviceConnecting = false;
				}
				remoteService = IWnsService.Stub.asInterface(service);
				// A null binder or a failed ping unbinds and clears remoteService, so the
				// following isServiceAvailable check skips setClientInfo.
				if (!(remoteService != null ? remoteService.ping() : false)) {
					WnsClientLog.w(TAG, "ping failed");
					stopService(Reason.ClientError);
				}

				Bundle set = new Bundle();
				set.putParcelable("ipc.client.info", getClient());
				set.putParcelable("ipc.client.notifier", eventCenter.getMessenger());

				set.putString("ipc.client.proc_name", ProcessUtils.myProcessName(Global.getContext()));

				if (isServiceAvailable()) {
					servicePid = remoteService.setClientInfo(set);
				}
				if (servicePid == Integer.MIN_VALUE) {
					WnsClientLog.w(TAG, "setClientInfo failed");
					stopService(Reason.ClientError);
				} else {
					if (isServiceAlive()) {
						setCustomizeServer();
					}
					// A null isBackground means it was never set, so nothing is sent; otherwise
					// "true" or "false" goes out under "idle.timespan".
					if (isBackground != null) {
						WnsClientLog.i(TAG, "Set background => " + isBackground);
						setExtraParams("idle.timespan", String.valueOf(isBackground));
					}

					// Replays every value stored through setExtraParamsMem, so a freshly started
					// service gets the values set before it.
					setExtraKV();
				}
			} catch (Exception e) {
				WnsClientLog.w(TAG, "", e);
				stopService(Reason.ClientError);
			}
			if (remoteService != null) {
				WnsClientLog.e(TAG, "onServiceConnected got a binder");
			}
			// Notifies outside any success check so remoteService() stops waiting on failure too,
			// instead of sleeping out its 20 s wait.
			synchronized (SERVICE_LOCK) {
				SERVICE_LOCK.notifyAll();
			}
		}
    }

    private void stopService(Reason reason) {
    	synchronized (this) {
			try {
				WnsClientLog.w(TAG, "Service STOP for " + reason);
				stopAndUnbindService();
			} catch (Exception e) {
				WnsClientLog.e(TAG, "", e);
			}
		}
    }

	/**
	 * Disconnects counted since the last RemoteCode.execute reset it to 0; automatic restart
	 * happens only while the count is below 3.
	 */
	private volatile int restartTimes = 0;

    /**
     * Each teardown step has its own try, so a failing unbind still lets both stopService calls
     * run. remoteService is nulled last, after which callers see no binder and go back to binding.
     */
    private void stopAndUnbindService() {
    	WnsClientLog.w(TAG, "stopAndUnbindService now");
    	serviceConnecting = false;
        try {
            Global.unbindService(this);
        } catch (Exception e) {
        	WnsClientLog.e(TAG, "", e);
        }

        try {
            Intent service = new Intent();
            service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            Global.stopService(service);
        } catch (Exception e) {
        	WnsClientLog.e(TAG, "", e);
        }
        
        // 停止掉黑色保活服务
        try {
            Intent service = new Intent();
            service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.export.EmptyService"));
            Global.stopService(service);
        } catch (Exception e) {
        	WnsClientLog.e(TAG, "", e);
        }

        remoteService = null;
    }

    /**
     * Only runs restart logic if the user has not stopped the service. Example: three disconnects
     * with no execute between them leave restartTimes at 3, so the third does not restart.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    	synchronized (this) {
			restartTimes++;
			stopService(Reason.Disconnect);
			// add retry start mechanism
			if (userStartService) {
				// Posted at the front of the timeout thread's queue so in-flight calls are failed
				// before any pending timeout runnables run.
				timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {

					@Override
					public void run() {
						// Calls whose invoke already returned will never get a reply from the dead
						// process, so they end now with 528. Calls not yet sent stay pending and
						// go out after rebinding.
						clearTimeoutMonitorExcept(528);
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
						}
						if (restartTimes < 3) {
							try {
								startService(Reason.Restart);
							} catch (Exception e) {
								WnsClientLog.e(TAG, "startService(Reason.Restart) exception  :", e);
							}
						}
					}
				});
			}
		}
    }

    /**
     * Only checks for a binder reference; use isServiceAlive for a round trip. Any ping exception
     * counts as dead.
     */
    public boolean isServiceAvailable() {
        return remoteService != null;
    }

    public boolean isServiceAlive() {
        boolean alive = false;
        try {
            alive = isServiceAvailable() && remoteService.ping();
        } catch (Exception e) {
            WnsClientLog.e(TAG, "Remote Service is Dead", e);
        }
        return alive;
    }

    /**
     * Static so all hosts share one throttle of at most one log mail per 7200000 ms (2 h).
     */
    private static long lastReportLogTime = 0L;

    private long bindWaitTimeMin = MIN_BIND_WAIT_TIME;

    private long bindWaitTimeMax =  MAX_BIND_WAIT_TIME;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks until a binder arrives or attempts run out; meant for the request thread. minWait
     * takes the bound held before Option is reread, so refreshed bounds apply from the next call.
     * With defaults and every 20 s wait timing out, it waits 20 s, then 40 s, then 60 s (120 s
     * total), unbinding between stages. Then it schedules cleanup and gives up.
     */
    public IWnsService remoteService() {
        if (remoteService == null) {
            long minWait = bindWaitTimeMin;
            int errorCode = 0;
            long start = System.currentTimeMillis();
            bindWaitTimeMin = Option.getLong("BindWaitTimeMin", MIN_BIND_WAIT_TIME);
            bindWaitTimeMax = Option.getLong("BindWaitTimeMax", MAX_BIND_WAIT_TIME);
            
            int retryLongWaitCount = 0;
            boolean success = false;
            long remainWait = minWait;
            
            // 等待时间耗尽后解绑重试并延长等待时间，超过上限则清理应用数据或提示重启
            while (remoteService == null && retryLongWaitCount < SERVICE_START_THRESHOLD) {
                try {
                    retryLongWaitCount++;
                    // The first attempt skips this block; later attempts spend one interval of the
                    // current stage's budget, and an empty budget either moves to a longer stage
                    // or gives up.
                    if (success) {
                        remainWait -= BIND_WAIT_TIME_INTERVAL;
                        if (remainWait <= 0) {
                            // Gives up only once the stage length has reached the max and the
                            // configured max is not below the min. Error code 604 goes with
                            // clearing app data (API 19+) and 605 with the restart dialog; both
                            // run 10 s later on the main thread.
                            if ((minWait >= bindWaitTimeMax) && (bindWaitTimeMax >= bindWaitTimeMin)) {
                                WnsClientLog.w(TAG, "post delay to clean app user data");
                                if (Build.VERSION.SDK_INT >= 19) {
									errorCode = 604;
								} else {
									errorCode = 605;
								}
                                mainHandler.postDelayed(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= 19) {
                                            WnsClientLog.w(TAG, "clean app user data to force stop app");
                                            ActivityManager activityManager = (ActivityManager) Global.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                                            activityManager.clearApplicationUserData();
                                        } else {
                                            WnsClientLog.w(TAG, "warn user to restart device");
                                            Global.getHostInterface().showDialog(BIND_FAIL_DIALOG_TITLE, BIND_FAIL_DIALOG_CONTENT);
                                        }
                                    }
                                }, 10000);
                                break;
                            } else {
                                WnsClientLog.w(TAG, "stop and unbind service ,wait time = " + minWait);
                                stopAndUnbindService();
                                minWait += BIND_WAIT_TIME_INTERVAL;
                                remainWait = minWait;
                            }
                        }
                    }

                    // Returns true at once while a bind is still pending, so later attempts in a
                    // stage keep waiting on the same bind.
                    success = startService(Reason.Restart);
                    if (success) {
                        synchronized (SERVICE_LOCK) {
                            try {
                                // The wait equals BIND_WAIT_TIME_INTERVAL, which is why each
                                // successful attempt subtracts exactly one interval from
                                // remainWait.
                                SERVICE_LOCK.wait(20000L);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e) {
                    WnsClientLog.e(TAG, "startService(Reason.Restart) exception  ", e);
                    // Exceptions back off 5 s, and the attempt still counts toward
                    // SERVICE_START_THRESHOLD.
                    SystemClock.sleep(5000);
                }
            }

            // The wns.bind.fail statistic is recorded on every slow path, success included;
            // errorCode stays 0 unless the give-up branch ran. cost is in whole seconds.
            long costTime = ((System.currentTimeMillis() - start) / 1000);
            Map<Long, String> accountMap = getLoginedAccounts();
            long uin = 10000L;
            if (accountMap != null) {
                // Keeps the last key in the map's iteration order; 10000 stands for "no logged-in
                // account".
                for (Map.Entry<Long, String> map : accountMap.entrySet()) {
                    uin = map.getKey();
                }
            }
            Statistic st = AccessCollector.getInstance().create();
            st.setValue(9, uin);
            st.setValue(10, "wns.bind.fail");
            st.setValue(12, costTime);

            // 服务启动失败
            if (remoteService == null) {
                Random random = new Random(System.currentTimeMillis());
                int randomKey = random.nextInt(100000);
                
                // Mails a log only on final failure, at most once per two hours and then only with
                // probability 1 in 100000 (nextInt(100000) == 0).
                if ((System.currentTimeMillis() - lastReportLogTime) >= 7200000) {
                    if (randomKey == 0) {
                        lastReportLogTime = System.currentTimeMillis();
                        String ext = getClient().getQUA() + "-" + android.os.Build.VERSION.SDK_INT + "-wns.bind.fail-" + (uin == 10000L ? 0L : uin) + "-" + errorCode + "-" + costTime;
                        Global.getHostInterface().mailLog(ext, "");
                    }
                }
            }

            st.setValue(11, errorCode);
            AccessCollector.getInstance().collect(st);
            WnsClientLog.i(TAG, "wns.bind.fail report to mm , errCode = " + errorCode + ",timecost=" + costTime + " s");
        }
        return remoteService;
    }

    /**
     * All ASYNC work runs in order on one thread, so a Code blocked in remoteService() delays
     * every request queued after it.
     */
    protected void ASYNC(Runnable runnable) {
        requestCenter.getHandler().post(runnable);
    }

    protected void ASYNC(Runnable runnable, long delay) {
        requestCenter.getHandler().postDelayed(runnable, delay);
    }

	/**
	 * The RemoteCode itself is both the runnable and the token, so its run() fires as the timeout;
	 * timeouts of 0 or 1 ms are not scheduled, but the call is still tracked for clearing.
	 */
	private void monitorRemoteCall(RemoteCode remoteCode) {
		if (remoteCode.getTimeout() > 1) {
            timeoutMonitor.getHandler().postAtTime(remoteCode, remoteCode, SystemClock.uptimeMillis() + remoteCode.getTimeout());
        }
		synchronized (remoteCodeSet) {
			remoteCodeSet.add(remoteCode);
		}
    }

    /**
     * Cancels the pending timeout and drops the call from tracking; reached through
     * setFinished(true).
     */
    private void finishRemoteCall(RemoteCode remoteCode) {
    	synchronized (remoteCodeSet) {
    		timeoutMonitor.getHandler().removeCallbacks(remoteCode, remoteCode);
    		remoteCodeSet.remove(remoteCode);
		}
    }

    /**
     * Snapshots and empties the set under the lock, then fails each call outside it so callbacks
     * never run while holding the set's monitor.
     */
    private void clearTimeoutMonitor(int errorCode) {
    	Set<RemoteCode> set = null;
    	synchronized (remoteCodeSet) {
    		set = new HashSet<RemoteCode>(remoteCodeSet);
    		remoteCodeSet.clear();
		}
    	if (set != null) {
			for (RemoteCode rc : set) {
				timeoutMonitor.getHandler().removeCallbacks(rc, rc);
				rc.errorCode = errorCode;
				rc.run();
			}
		}
    }

	/**
	 * Like clearTimeoutMonitor but only for calls whose invoke has returned; calls still queued or
	 * mid-invoke keep their timeouts.
	 */
	private void clearTimeoutMonitorExcept(int errorCode) {
		Set<RemoteCode> set = null;
		synchronized (remoteCodeSet) {
			set = new HashSet<RemoteCode>();
			Iterator<RemoteCode> iterator = remoteCodeSet.iterator();
			while (iterator.hasNext()) {
				RemoteCode remoteCode = iterator.next();
				if (remoteCode.isWaitingRemote()) {
					set.add(remoteCode);
					iterator.remove();
				}
			}
		}
		if (set != null) {
			for (RemoteCode rc : set) {
				timeoutMonitor.getHandler().removeCallbacks(rc, rc);
				rc.errorCode = errorCode;
				rc.run();
			}
		}
	}

	public void auth(RemoteData.AuthArgs args, RemoteCallback.AuthCallback callback) {
		// The domain list from setDomain is attached only to auth, not to oauth, although both
		// send command 1.
		if (domainForPSkey != null) {
			args.setDomain(domainForPSkey);
		}
		new RemoteCode(1, args, callback).execute();
	}

    public void oauth(RemoteData.AuthArgs args, RemoteCallback.OAuthLocalCallback callback) {
        new RemoteCode(1, args, callback).execute();
    }

    public void register(RemoteData.RegArgs args, RemoteCallback.RegCallback callback) {
        new RemoteCode(2, args, callback).execute();
    }

    public void statePass(RemoteData.StatePassArgs args, RemoteCallback.StatePassCallback callback) {
        new RemoteCode(3, args, callback).execute();
    }

    public void login(RemoteData.LoginArgs args, RemoteCallback.LoginCallback callback) {
        new RemoteCode(4, args, callback).execute();
    }

    public void transfer(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        // The transfer's own timeout plus 90000 ms of margin, e.g. a 30000 ms request gets a local
        // timeout of 120000 ms.
        new RemoteCode(5, args, callback, args.getTimeout() + 90000L).execute();
    }
    
    public void transferAnonymous(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        new RemoteCode(9, args, callback, args.getTimeout() + 90000L).execute();
    }

    public void regGid(RemoteData.RegGidArgs args, RemoteCallback.RegGidCallback callback) {
        new RemoteCode(7, args, callback).execute();
    }

    public void reportLog(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {
        new RemoteCode(8, args, callback).execute();
    }

    public void uploadFile(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {
        new RemoteCode(10, args, callback).execute();
    }
    
    public void logout(final RemoteData.LogoutArgs suicide, RemoteCallback.LogoutCallback callback) {
        WnsClientLog.w(TAG, "Clear All Pendin' Request For LOGOUT");
        // Every call pending now ends with 583 before the logout is queued; the logout's own
        // RemoteCode is created afterwards and is not affected.
        clearTimeoutMonitor(583);
        // 20 s when the server must be told, 15 s otherwise.
        long timeout = suicide.isTellServer() ? 20000L : 15000L;
        new RemoteCode(6, suicide, callback, timeout).execute();
    }

    /**
     * Like the other synchronous getters, it never binds or waits; with no binder or on a remote
     * error it returns null.
     */
    public Map<Long, String> getLoginedAccounts() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getLoginedAccounts();
            } catch (RemoteException e) {
            } catch (ClassCastException e) {
            	WnsClientLog.e(TAG, "Cannot use the Map", e);
            }
        }
        return null;
    }

    public A2Ticket getA2Ticket(String nameAccount) {
        A2Ticket a2Ticket = null;
        if (isServiceAvailable()) {
            try {
                a2Ticket = remoteService.getA2Ticket(nameAccount);
                // The live value, null included, is written to the cache before returning, so the
                // fallback below reflects the latest answer from the service.
                AccountDB.cacheA2Ticket(nameAccount, a2Ticket);
                if (a2Ticket == null) {
                    WnsClientLog.i(TAG, "getA2 from wns is null");
                }
                return a2Ticket;
            } catch (RemoteException e) {
            }
        }
        WnsClientLog.i(TAG, "getA2 from db cache");
        a2Ticket = AccountDB.getCachedA2Ticket(nameAccount);
        return a2Ticket;
    }

    /**
     * Asks the service only for accounts stored locally. With a binder but no stored accounts it
     * returns null rather than the cache; remote or cast failures fall back to the cached list.
     */
    public HashMap<AccountInfo, A2Ticket> getA2TicketList() {
        if (isServiceAvailable()) {
            String[] accoutList = null;
            List<AccountInfo> tempAccoutList = AccountDB.getAccountList();
            int size = 0;
            if (tempAccoutList != null) {
            	size = tempAccoutList.size();
            }
            if (size < 1) {
                return null;
            }
            accoutList = new String[size];
            for (int i = 0; i < size; i++) {
                accoutList[i] = tempAccoutList.get(i).getNameAccount();
            }
            try {
                return (HashMap<AccountInfo, A2Ticket>) remoteService.getA2TicketList(accoutList);
            } catch (RemoteException e) {
            } catch (ClassCastException e) {
            }
        }
        return AccountDB.getCachedA2TicketList();
    }

	public B2Ticket getB2Ticket(long uin, int smsAuth) {
		// -1 is rejected; smsAuth only selects the cache entry, since the remote call uses uin
		// alone.
		if(smsAuth == -1){
			throw new IllegalArgumentException("please use proper loginType , see Const.LoginType for more info");
		}
		B2Ticket b2Ticket = null;
		if (isServiceAvailable()) {
			try {
				b2Ticket = remoteService.getB2Ticket(uin);
				if (b2Ticket == null) {
					WnsClientLog.i(TAG, "getB2 from wns is null");
				}
				return b2Ticket;
			} catch (RemoteException e) {
			}
		}
		WnsClientLog.i(TAG, "getB2 from db cache ");
		b2Ticket = AccountDB.getCachedB2Ticket(uin, smsAuth);
		return b2Ticket;
	}
	
	@Deprecated
	public B2Ticket getB2Ticket(long uin) {
		return getB2Ticket(uin, 0);
	}

	/**
	 * A non-numeric uid is logged and yields null.
	 */
	public B2Ticket getB2Ticket(String uid, int smsAuth) {
		B2Ticket b2Ticket = null;
		try {
			b2Ticket = getB2Ticket(Long.parseLong(uid), smsAuth);
		} catch (NumberFormatException e) {
			WnsClientLog.e(TAG, "getB2Ticket with invalid uid", e);
		}
		return b2Ticket;
	}

    /**
     * Fire-and-forget on the request thread; it waits for a bind if needed and is silently dropped
     * if none arrives.
     */
    public void setPushState(final long uin, final boolean logout, final int loginType) {
		ASYNC(new Code() {
			@Override
			public void code() throws RemoteException {
				IWnsService remote = remoteService();
				if (remote != null) {
					remote.setPushState(uin, logout, loginType);
				}
			}
		});
	}

    /**
     * Sends the cached server even when it is null; called from onServiceConnected so a server
     * cached earlier reaches each new service instance.
     */
    public void setCustomizeServer() {
        Bundle args = new Bundle();
        args.putParcelable("ipc.server.info", customizeServer);
        if (customizeServer != null) {
            WnsClientLog.i(TAG, "Set customizeServer =>" + customizeServer);
        }
        setExtraInfos("ipc.server.info", args);
    }

    public void setExtraInfos(final String key, final Bundle value) {
        long start = System.currentTimeMillis();
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService remote = remoteService();
                if (remote != null) {
                    remote.setExtraInfos(key, value);
                }
            }
        });
        
        PerfLog.w("setExtraInfos cost=" + (System.currentTimeMillis() - start));
    }

	public void setExtraParams(final String key, final String value) {
		long start = System.currentTimeMillis();
		ASYNC(new Code() {
			@Override
			public void code() throws RemoteException {
				IWnsService remote = remoteService();
				if (remote != null) {
					remote.setExtraParams(key, value);
				}
			}
		});
		PerfLog.w("setExtraParams cost=" + (System.currentTimeMillis() - start));
	}

    /**
     * Remembers every value set through setExtraParamsMem so setExtraKV can resend them after each
     * reconnect; a later put for the same key replaces the earlier value.
     */
    private Map<String, String> extraKV = new HashMap<String, String>();

	public void setExtraParamsMem(final String valueKey, final String val) {
		extraKV.put(valueKey, val);
		ASYNC(new Code() {
			@Override
			public void code() throws RemoteException {

				IWnsService remote = remoteService();

				if (remote != null) {
				    remote.setExtraParamsMemKV("extra.deviceinfos", valueKey, val);
				}
			}

		});
	}
    /**
     * Re-putting an existing key is not a structural change to the HashMap, so this loop does not
     * throw ConcurrentModificationException even though setExtraParamsMem writes to extraKV.
     */
    private void setExtraKV() {
    	for (Map.Entry<String, String> m : extraKV.entrySet()) {
    		setExtraParamsMem(m.getKey(), m.getValue());
    	}
    }

	public void setGuestMode(final long uin, final boolean uiBackground) {
		ASYNC(new Code() {

			@Override
			public void code() throws RemoteException {
				WnsClientLog.i(TAG, "setGuestMode: uin=" + uin + "  ,  guestMode: " + uiBackground);

				IWnsService remote = remoteService();
				if (remote != null) {
					remote.setGuestMode(uin, uiBackground);
				}
			}
		});
	}

    /**
     * Returns 0 when there is no binder or the call fails, so 0 cannot be told apart from a real
     * state of 0.
     */
    public int getServerState() {
        int ret = 0;
        if (isServiceAvailable()) {
            try {
                ret = remoteService.getServerState();
            } catch (RemoteException e) {
            }
        }
        return ret;
    }

    public Map<String, Map<String, Object>> getConfigMap() {
        Map<String, Map<String, Object>> ret = null;
        if (isServiceAvailable()) {
            try {
                ret = remoteService.getConfig();
            } catch (RemoteException e) {
            }
        }
        return ret;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Base for queued work: a DeadObjectException unbinds (nulling remoteService) and reruns the
     * same code on this thread, so its remoteService() call rebinds. Other RemoteExceptions are
     * logged and the work is dropped.
     */
    protected abstract class Code implements Runnable {
        @Override
        public void run() {
            try {
                code();
            } catch (DeadObjectException e) {
                stopService(Reason.RemoteDead);
                
                run();
            } catch (RemoteException e) {
            	WnsClientLog.e(TAG, "Remote Code Exception : ", e);
            }
        }

        public abstract void code() throws RemoteException;
    }

    /**
     * One asynchronous request. It is the binder callback the service replies to, the runnable the
     * timeout thread fires, and the unit the clear methods fail. Its monitor guards finished, so
     * exactly one of result, timeout or clear ends it.
     */
    protected class RemoteCode extends IRemoteCallback.Stub implements Runnable {
        private RemoteData args;
        private RemoteCallback.LocalCallback callback;
        private int cmd;
        /**
         * Default local timeout, 150000 ms, used when no timeout is given.
         */
        private long timeout = 150000L;
        protected volatile boolean finished = false;
		protected volatile boolean isWaitingRemote = false;
        /**
         * Reported to onTimeout; 528 unless a clear method overwrites it first.
         */
        public int errorCode = 528;

        public RemoteCode(int CMD, RemoteData args, RemoteCallback.LocalCallback callback, long timeout) {
            setCmd(CMD);
            setArgs(args);
            setCallback(callback);
            setTimeout(timeout);
            setFinished(false);
        }

        public RemoteCode(int CMD, RemoteData args, RemoteCallback.LocalCallback callback) {
            this(CMD, args, callback, 150000L);
        }

        public void execute() {
        	// Any new call re-enables automatic restart by resetting the disconnect counter.
        	restartTimes = 0;
            // Calls without a callback are neither timed nor tracked, so clears and timeouts
            // ignore them.
            if (callback != null) {
                monitorRemoteCall(this);
            }
            ASYNC(new Code() {
                @Override
                public void code() throws RemoteException {
                    // Skips calls that already timed out or were cleared while queued.
                    if (!isFinished()) {
                        IWnsService remote = remoteService();
                        if (remote != null) {
                            // The waiting flag turns true only after invoke returns, so a
                            // disconnect clear fails only calls the service actually accepted.
                            setWaitingRemote(false);
                            remote.invoke(cmd, getArgs().toBundle(), RemoteCode.this);
                            setWaitingRemote(true);
                        } else {
                            timeoutMonitor.getHandler().removeCallbacks(this, this);
                            // No binder after waiting: run() marks the call finished, which
                            // cancels its scheduled timeout, and reports onTimeout with the
                            // current errorCode.
                            RemoteCode.this.run();
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoteCallback(final Bundle data) throws RemoteException {
            // 此处为外部执行代码段
            bizCenter.getHandler().post(new Runnable() {
                public void run() {
                    // Stamps the start time that the watchdog compares against; it is reset to 0
                    // when the callback returns, which disarms any late watchdog check.
                    asyncDealGuard = System.currentTimeMillis();
                    WnsClientLog.d(TAG, "bizcallback begin, guard = " + asyncDealGuard + ", args = " + String.valueOf(args));
                    BizCallbackMonitor bizCallbackMonitor = new BizCallbackMonitor(asyncDealGuard);
                    bizCallbackMonitor.startMonitor();
                    try {
                        RemoteCallback.LocalCallback callback = RemoteCode.this.callback;
                        // Results that arrive after a timeout or a final result are ignored. A
                        // callback that returns false keeps the call open for further results.
                        // The lock is held until the call is marked finished, so a timeout or a
                        // logout's clear (run() takes the same lock) cannot fail it meanwhile.
                        synchronized (RemoteCode.this) {
                            if (callback != null && !isFinished()) {
                                boolean finish = callback.onRemoteCallback(RemoteCode.this.args, data);
                                if (finish) {
                                    setFinished(finish);
                                }
                            }
                        }
                    } catch (Exception e) {
                        WnsClientLog.e("Binder", "Remote Exception Protection : ", e);
                    }
                    bizCallbackMonitor.cancelMonitor();
                    WnsClientLog.d(TAG, "bizcallback end, guard = " + asyncDealGuard + ",cost(ms) = " + (System.currentTimeMillis() - asyncDealGuard));
                    asyncDealGuard = 0;
                }
            });
        }

        @Override
        public synchronized void run() {
            // 此处为移除所有远程调用后未给出结果时的回调
            RemoteCallback.LocalCallback callback = this.callback;
            if (callback != null && !isFinished()) {
                setFinished(true);
                callback.onTimeout(RemoteCode.this.args, errorCode);
            }
        }

        public final RemoteData getArgs() {
            return args;
        }

        public final void setArgs(RemoteData args) {
            this.args = args;
        }

        public final RemoteCallback.LocalCallback getCallback() {
            return callback;
        }

        public final void setCallback(RemoteCallback.LocalCallback callback) {
            this.callback = callback;
        }

        public final int getCmd() {
            return cmd;
        }

        public final void setCmd(int cMD) {
            cmd = cMD;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public long getTimeout() {
            return timeout;
        }

        private boolean isFinished() {
    		synchronized (this) {
    			return this.finished;
    		}
    	}

    	/**
    	 * The first check is outside the lock, so only a real change reaches finishRemoteCall;
    	 * once finished, the call leaves the timeout queue and the tracked set.
    	 */
    	private void setFinished(boolean finished) {
    		if (this.finished != finished) {
    			synchronized (this) {
    				this.finished = finished;
    			}
    			if (finished) {
    				finishRemoteCall(this);
				}
    		}
    	}

		public boolean isWaitingRemote() {
			return isWaitingRemote;
		}

		public void setWaitingRemote(boolean isWaitingRemote) {
			this.isWaitingRemote = isWaitingRemote;
		}
    }

    /**
     * serviceName is stored as the type and serviceType as the access address. The server is only
     * cached here and reaches the service on the next connect or setCustomizeServer call.
     */
    public void cacheCustomServer(String serverName, String serverType, Operator operator, byte[] config) {
        customizeServer = new CustomizeServer();
        customizeServer.setType(serverName);
        customizeServer.setAccAddress(serverType);
        customizeServer.setOperator(operator);
        customizeServer.setBizBuf(config);
    }

    public void setPrivateServer(String serverName, String serverType)
    {
        // A private server has an unknown operator and no business buffer.
        cacheCustomServer(serverName, serverType, Operator.Unknown, null);
    }

    /**
     * Queued like other requests; the service's return value is only logged.
     */
    public void setTimer(final String id, final long start, final long end, final boolean allowInBackground) {
        ASYNC(new Code() {

            @Override
            public void code() throws RemoteException {
                IWnsService remote = remoteService();
                if (remote != null) {
                    WnsClientLog.i(TAG, "set wns Timer=" + remote.setTimer(id, start, end, allowInBackground) + ", id=" + id + ",start=" + start + ",end=" + end + ",now=" + System.currentTimeMillis()); 
                }
            }
        });
    }

    public void removeTimer(final String id) {
        ASYNC(new Code() {

            @Override
            public void code() throws RemoteException {
                IWnsService remote = remoteService();
                if (remote != null) {
                    WnsClientLog.i(TAG, "remove wns Timer=" + remote.removeTimer(id) + ",id=" + id);
                }
            }
        });
    }

    /**
     * Synchronous and non-binding; false when there is no binder or the call fails.
     */
    public boolean checkTimer(String id) {
        boolean ret = false;
        if (isServiceAvailable()) {
            try {
                ret = remoteService.checkTimer(id);
            } catch (RemoteException e) {
            }
        }
        return ret;
    }
    
	/**
	 * Synchronous; false when there is no binder or the remote call throws, which is logged.
	 */
	public boolean setXiaoMiId(long uin ,String xiaomiId){
		boolean ret = false;
        if (isServiceAvailable()) {
            try {
                ret = remoteService.setXiaoMiId(uin, xiaomiId);
            } catch (RemoteException e) {
                WnsClientLog.e(TAG, "", e);
            }
        }
        return ret;
	}
	
	public boolean setHuaweiId(long uin ,String huaweiId) {
		boolean ret = false;
        if (isServiceAvailable()) {
            try {
                ret = remoteService.setHuaweiId(uin, huaweiId);
            } catch (RemoteException e) {
                WnsClientLog.e(TAG, "", e);
            }
        }
        return ret;
	}

    /**
     * Reads "net.type" from the service's "wns.net.info" map; returns 0 when there is no binder,
     * the call fails or the map is null.
     */
    public int getNetModeType(){
        if(isServiceAvailable()){
            
            try {
                Map map =  remoteService.getServiceInfos("wns.net.info");
                if(map != null){
                    return (Integer) map.get("net.type");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
	
	/**
	 * Synchronous and not queued: without a binder the ack is dropped with a log line rather than
	 * waiting for a bind.
	 */
	public void ackPush(long uin, long pushId){
		if (isServiceAvailable()) {
            try {
                remoteService.ackPush(uin, pushId);
            } catch (RemoteException e) {
                WnsClientLog.e(TAG, "", e);
            }
        } else {
            WnsClientLog.i(TAG, "service not available, client ack push failed");
        }
	}

    /**
     * Tri-state: null means never set, so onServiceConnected sends nothing for it.
     */
    protected Boolean isBackground = null;
    /**
     * Filled from config updates by the built-in observer; remoteService() reads the bind-wait
     * bounds from Option, not from here.
     */
    private Settings settings = new Settings();

	/**
	 * Watchdog for slow callbacks: posted on the timeout thread 10 s after a biz callback starts.
	 * If that same callback is still running, it reports the biz thread's current stack under
	 * wns.callback.monitor and forces delivery.
	 */
	protected class BizCallbackMonitor implements Runnable {

		public static final int TIMEOUT = 10 * 1000; // 10秒

		private long dealGuard = 0;
		/**
		 * Never changed here, so reports always carry 10000.
		 */
		private long uin = 10000L;

		public BizCallbackMonitor(long asyncGuard) {
			this.dealGuard = asyncGuard;
		}

		@Override
		public void run() {
			// A finished callback resets the guard to 0 or a later callback replaces it with its
			// own start time, so only the callback still running after 10 s is reported.
			if (dealGuard == asyncDealGuard) {
				RuntimeException exception = new RuntimeException("business callback timeout, please check!");
				try {
					// The exception takes the biz thread's stack rather than this thread's, so the
					// report shows where the callback is stuck.
					exception.setStackTrace(bizCenter.getThread().getStackTrace());
					WnsClientLog.e("BizCallbackMonitor", "bizCenter thread blocking, asyncDealGuard = " + dealGuard, exception);

					String stacktrace = Log.getStackTraceString(exception);
					Statistic st = AccessCollector.getInstance().create();
					st.setValue(9, uin);
					st.setValue(10, "wns.callback.monitor");
					st.setValue(12, System.currentTimeMillis() - dealGuard);
					st.setValue(11, 0);
					st.setValue(17, stacktrace);
					AccessCollector.getInstance().collect(st);
                    AccessCollector.getInstance().forceDeliver();
                    AccessCollector.getInstance().flush();
				} catch (Throwable e) {

					// Catches Throwable so a reporting failure cannot crash the timeout thread.
					WnsClientLog.e(TAG, "BizCallbackMonitor", e);
				}
			}
		}

		public void startMonitor() {
			timeoutMonitor.getHandler().postDelayed(this, TIMEOUT);
		}

		public void cancelMonitor() {
			timeoutMonitor.getHandler().removeCallbacks(this, this);
		}

		/**
		 * 停止监控
		 */
		public void stopMonitor() {
			cancelMonitor();
		}
	}

	/**
	 * Work is posted as Runnables, so these callbacks decline every Message and leave it to the
	 * Handler's default handling.
	 */
	private Handler.Callback bizCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	};

	/**
	 * Start time of the biz callback now running, or 0 when idle; volatile because the biz thread
	 * writes it and the timeout thread reads it.
	 */
	private volatile long asyncDealGuard = 0L;

	private Handler.Callback timeoutCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	};

	private Handler.Callback requestCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			return false;
		}
	};

}
