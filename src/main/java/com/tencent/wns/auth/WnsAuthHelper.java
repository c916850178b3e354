/*
 * Signs a user in through a WtLoginTask. If quick-login data is present, the account name is
 * filled in from it. Input and network are then checked, and the task is started. Its listener
 * turns the result into an AuthResult bundle for the callback, records the account with WnsBinder,
 * uploads a failure log for a non-zero error and passes the login to reportWtLogin. Input and
 * network failures return -1 with result 522 or 519, and a started task returns 0. Any exception
 * while creating or starting the task is rethrown as an Error.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.wtlogin.WtHelper;
import com.tencent.wns.wtlogin.WtLoginListener;
import com.tencent.wns.wtlogin.WtLoginResult;
import com.tencent.wns.wtlogin.WtLoginTask;

public class WnsAuthHelper extends AuthHelper {
    public static final String TAG = "WnsAuthHelper";
    private static final AuthHelper instance = new WnsAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    @Override
    public int auth(RemoteData.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        // When quick-login data is supplied, the account taken from it replaces any name account
        // already in args, so the check below sees that value.
        if (args != null && args.getAuthData() != null) {
            String uin = WtHelper.getHelper().getUserAccountFromQuickLoginResultData(
                    args.getAuthData());
            WnsLog.d(TAG, "getUserAccountFromQuickLoginResultData, uin = " + uin);
            args.setNameAccount(uin);
        }

        WnsLog.d(TAG, "WnsAuthHelper auth.args=" + args);

        // A null or empty name account yields 522 through the callback, and -1 is returned.
        if (null == args || null == args.getNameAccount() || (args.getNameAccount()).length() < 1) {
            RemoteData.AuthResult result = new RemoteData.AuthResult();
            result.setResultCode(522);
            if (null != callback)
                callback.onRemoteCallback(result.toBundle());

            return -1;
        }

        if (!NetworkDash.isAvailable()) {
            RemoteData.AuthResult result = new RemoteData.AuthResult();
            result.setResultCode(519);
            if (callback != null)
                callback.onRemoteCallback(result.toBundle());
            return -1;
        }

        try {
            // The begin time is set before start so the listener can compute the elapsed time from
            // the task alone.
            final WtLoginTask task = new WtLoginTask(args.getNameAccount(), args.getAction(),
                    args.getData(), args.getSrcAppId(), args.getAppId(), args.getSubAppId(),
                    args.getAuthData());
            task.setBeginTime(System.currentTimeMillis());
            WnsLog.i(TAG, "BEGIN Auth => " + task);

            task.setListener(new WtLoginListener() {
                @Override
                public void onWtLoginComplete(final WtLoginTask iTask,
                        final WtLoginResult iTaskResult) {
                    long iBeginTime = iTask.getBeginTime();
                    long iEndTime = System.currentTimeMillis();
                    WnsLog.i(TAG, "END Auth => " + iTask.getTaskId() + " => " + iTaskResult
                            + ", timeCost = " + (iEndTime - iBeginTime));

                    // With no callback, no AuthResult is built, no auth record is added and no
                    // failure log is uploaded; only the report below still runs.
                    if (null != callback) {
                        try {
                            RemoteData.AuthResult response = new RemoteData.AuthResult();
                            AccountInfo accountInfo = null;
                            if (iTaskResult != null) {
                                accountInfo = iTaskResult.getAccountInfo();
                                response.setResultCode(iTaskResult.getErrCode());
                                response.setTicket(iTaskResult.getA2Ticket());
                                response.setAccountInfo(accountInfo);
                                response.setVerifyCode(iTaskResult.getVerifyCodeImage());
                                response.setErrorMessage(iTaskResult.getErrMsg());
                            } else {
                                // A null task result is reported as 525. The error-code check
                                // after the callback then treats it as a failure.
                                response.setResultCode(525);
                            }

                            // The auth record is added whenever the result has account info, even
                            // when the error code is non-zero.
                            if (accountInfo != null)
                                WnsBinder.Instance.addAuthRecord(accountInfo.getNameAccount(),
                                        accountInfo.getLocalLoginType());

                            PerfLog.w("auth callback from server now");
                            callback.onRemoteCallback(response.toBundle());

                            // auth failed
                            if (iTaskResult == null || iTaskResult.getErrCode() != 0) {
                                // When there is no account info, the failure log is uploaded under
                                // uin 10000.
                                uploadFailLog(accountInfo != null ? accountInfo.getUin() : 10000L);
                            }

                        } catch (RemoteException e) {
                        }
                    }
                    // Dereferences iTaskResult, so it is skipped for a null result.
                    if (iTaskResult != null)
                        reportWtLogin(iTask, iTaskResult, iBeginTime, iEndTime);
                }
            });

            // The login result comes later through the listener; 0 only means start returned.
            task.start();
            return 0;
        } catch (Exception e) {
            // Any exception from building or starting the task is wrapped in an Error, so callers
            // get an unchecked throwable instead of -1.
            throw new Error(e);
        }
    }

    /**
     * Builds and sends at most one access statistic for a finished login. Result 519 and actions
     * other than 102, 103, 105 and 112 produce none. Actions 102 and 103 put the task extra in
     * braces before the WtHelper JSON log.
     */
    private void reportWtLogin(final WtLoginTask iTask, final WtLoginResult iTaskResult,
            long iBeginTime, long iEndTime) {
        switch (iTaskResult.getErrCode()) {
            // Result code 519 produces no statistic.
            case 519:
                break;
            default: {
                String resource = null;
                String extra = null;
                switch (iTask.getAction()) {
                    case 105:
                    case 112:
                        resource = "wns.internal.login.wt";
                        extra = WtHelper.getInstance().getJsonLog();
                        break;
                    case 103:
                        resource = "wns.internal.login.wt.qq";
                        extra = "{" + iTask.getExtra() + "}, "
                                + WtHelper.getInstance().getJsonLog();
                        break;
                    case 102:
                        resource = "wns.internal.login.wt.refresh";
                        extra = "{" + iTask.getExtra() + "}, "
                                + WtHelper.getInstance().getJsonLog();
                        break;
                    // Any other action returns without reporting.
                    default:
                        return;
                }

                WnsLog.v(TAG, "WTLOGIN-DETAIL: " + extra);

                // Elapsed times from 1 ms to 3,600,000 ms (one hour) are kept, and anything else
                // is recorded as 1234567. For example, 850 ms stays 850, while 0 ms or a negative
                // value becomes 1234567.
                long timeCost = 1234567L;
                if (iEndTime - iBeginTime >= 1 && iEndTime - iBeginTime <= 1000 * 3600)
                    timeCost = iEndTime - iBeginTime;
                // Slots 9 to 12 and 17 carry the account, resource, error code, time cost and log
                // text; the other slots get fixed zeros or placeholders.
                Statistic statistic = AccessCollector.getInstance().create();
                statistic.setValue(9, iTask.getNameAccount());
                statistic.setValue(10, resource);
                statistic.setValue(12, timeCost);
                statistic.setValue(11, iTaskResult.getErrCode());
                statistic.setValue(17, extra);
                statistic.setValue(13, 0);
                statistic.setValue(14, 0);
                statistic.setValue(15, "N/A");
                statistic.setValue(16, "0");
                statistic.setValue(18, 0);
                // After each statistic is collected, forceDeliver and flush are called right away.
                AccessCollector.getInstance().collect(statistic);
                AccessCollector.getInstance().forceDeliver();
                AccessCollector.getInstance().flush();
                break;
            }
        }
    }
}
