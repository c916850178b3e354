// Plain stand-in for the Bugly crash-report SDK (a reporting service): the served AAR's classes fail bytecode
// verification under Robolectric. It keeps the scene tag and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static int userSceneTag;

    public static void setUserSceneTag(Context context, int tagId) {
        userSceneTag = tagId;
    }
}
