/*
 * Plain stand-in (not a rebuild) for the JPush client's JPushInterface, the push message service.
 * There is no push server here and no network use: the broadcast action and extra names are the
 * service's (a test can broadcast such an intent to the app's receiver itself), and setAlias
 * sends nothing anywhere: it only reports success to its callback.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Sets the alias pushes are addressed to for this device; the callback, if any, is told at once (code 0, success). */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // Any alias, even null or empty, is reported as set with code 0. The JPush client checks
        // the alias and can report an error code instead.
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
