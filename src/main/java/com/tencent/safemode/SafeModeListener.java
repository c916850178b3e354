/*
 * Callback interface taking a restriction bitmask, an exit request and a crash report string pair.
 */
package com.tencent.safemode;

public interface SafeModeListener {
    void notifyRestrict(int bitmask);

    void exit();

    void reportToMM(String ood, String crashReportJson);
}
