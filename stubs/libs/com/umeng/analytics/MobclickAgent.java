// Plain stand-in for the Umeng analytics SDK (an analytics service): the served AAR's classes fail bytecode
// verification under Robolectric. It records the page and event counts in this process and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    private static final Map<String, Integer> events = new HashMap<>();
    private static EScenarioType scenarioType;
    private static int resumed;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = events.get(eventId);
        events.put(eventId, count == null ? 1 : count + 1);
    }

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        resumed--;
    }
}
