/*
 * Declares the crash-count, notification and update-URL calls a safe-mode implementation provides,
 * plus eight int constants holding the distinct values 0 through 7.
 */
package com.tencent.safemode;

public interface ISafeMode {

    int CRASH_INC = 0;
    int AUTO_CLEAR_CRASH = 1;
    int AUTO_CLEAR_NOTIFY = 2;
    int ENTER_SAFEMODE = 3;
    int GET_UPDATE_URL = 4;
    int ONE_KEY_RECOVERY_NOTIFY = 5;
    int UPDATE_NOTIFY = 6;
    int CLEAR_TICKET = 7;

    int crashInc(long crashTime, long crashCount, SafeModeConst.CrashType type);

    void autoClearNotify(int crashCount);

    void oneKeyRecoveryNotify(int crashCount);

    void updateNotify();

    String getUpdateUrl();

    /**
     * Second crashInc overload, taking no crash time.
     */
    int crashInc(long crashCount, SafeModeConst.CrashType type);
}
