/*
 * Receives JPush broadcasts and acts on the intent action. A custom message is shown, then the app
 * clears its cache, exits and reopens at LoginActivity. A received notification has its extra JSON
 * turned into a LiveModel and reposted as a notification that opens ChatRoomActivity. Other
 * actions are only logged. onReceive stores context and message in fields that
 * handleNotificationExtras reads.
 */
package com.calrovel.live.jpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.activity.LoginActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.NotificationUtil;
import com.calrovel.live.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive so handleNotificationExtras can use it without taking a parameter.
     */
    private Context context;
    /**
     * Holds the text last taken from a push: the custom message body, or the notification title
     * read in handleNotificationExtras.
     */
    private String message = null;

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        // logExtras is called only for its per-key debug logging; it returns no text, so this line
        // logs the action alone.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + logExtras(bundle));
        // Branches are checked in order against the action; any action not listed falls to the
        // final branch and is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // A custom message clears the cache, exits and restarts the app at the login screen
            this.message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // The message is posted as a notification and shown as a toast before the app shuts
            // down, so the user still sees it.
            NotificationUtil.showSimpleNotification(this.context, 3, this.context.getString(R.string.app_name), this.message, this.message);
            Intent intent2 = new Intent(context, LoginActivity.class);
            ToastUtils.show(context, this.message);
            intent2.setFlags(268435456);
            // The login screen is launched through an AlarmManager alarm set 200 ms ahead rather
            // than started directly, so it opens after the cache wipe and exitApp below have run.
            PendingIntent activity = PendingIntent.getActivity(context, 0, intent2, 0);
            ((AlarmManager) context.getSystemService("alarm")).set(1, System.currentTimeMillis() + 200, activity);
            CacheDataManager.getInstance().deleteAll();
            App.getInstance().exitApp();
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The returned string is ignored; the method is called for its model building and
            // notification posting.
            handleNotificationExtras(bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean booleanExtra = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + booleanExtra);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Walks every bundle key and logs its value, reading the notification id as int, the
     * connection flag as boolean and other keys as strings; the extra JSON is logged field by
     * field, and a parse failure logs an error instead of throwing.
     */
    private static String logExtras(Bundle bundle) {
        Iterator it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String next = it.next().toString();
            if (next.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                DebugLogs.log("\nkey:" + next + ", value:" + bundle.getInt(next));
            } else if (next.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                DebugLogs.log("\nkey:" + next + ", value:" + bundle.getBoolean(next));
            } else if (next.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i("JPush", "This message has no Extra data");
                } else {
                    try {
                        JSONObject jSONObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                        Iterator keys = jSONObject.keys();
                        while (keys.hasNext()) {
                            String obj = keys.next().toString();
                            // Each line pairs the bundle key with one JSON field, so an extra of
                            // {"title":"a"} logs the extra key followed by [title - a].
                            DebugLogs.log("\nkey:" + next + ", value: [" + obj + " - " + jSONObject.optString(obj) + "]");
                        }
                    } catch (JSONException e) {
                        Log.e("JPush", "Get message extra JSON error!");
                    }
                }
            } else {
                DebugLogs.log("\nkey:" + next + ", value:" + bundle.getString(next));
            }
        }
        return "";
    }

    /**
     * Builds a LiveModel from the notification's extra JSON, collects it into a list of at most
     * one item and posts a notification that opens ChatRoomActivity with the model under
     * chatRoomMsg and the list under roomList.
     */
    private String handleNotificationExtras(Bundle bundle) {
        LiveModel liveModel = new LiveModel();
        ArrayList arrayList = new ArrayList();
        Iterator it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String next = it.next().toString();
            if (next.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                DebugLogs.log("\nkey:" + next + ", value:" + bundle.getInt(next));
            } else if (next.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                DebugLogs.log("\nkey:" + next + ", value:" + bundle.getBoolean(next));
            } else if (next.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i("JPush", "This message has no Extra data");
                    // Skips the title check and the notification call below for this key only; the
                    // loop goes on with the remaining keys.
                    continue;
                }
                try {
                    JSONObject jSONObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    liveModel.setTitle(jSONObject.optString("title"));
                    liveModel.setXanchor(jSONObject.optString("xanchor"));
                    liveModel.setAdmireCount(jSONObject.optInt("admireCount"));
                    liveModel.setCover(jSONObject.optString("cover"));
                    liveModel.setAvRoomId(jSONObject.optString("avRoomId"));
                    liveModel.setChatRoomId(jSONObject.optString("chatRoomId"));
                    liveModel.setWatchCount(jSONObject.optInt("watchCount"));
                    liveModel.setVip_level(jSONObject.optString("vip_level"));
                    liveModel.setLevel(jSONObject.optInt("level"));
                    liveModel.setCreateTime(jSONObject.optString("createTime"));
                    liveModel.setTimeSpan(jSONObject.optInt("timeSpan"));
                    liveModel.setRoom_password(jSONObject.optString("room_password"));
                    liveModel.setPre(jSONObject.optString("pre"));
                    liveModel.setShow(false);
                    // host is itself parsed as JSON; if it is missing or not an object,
                    // JSONException jumps to the catch, and the fields already set stay on
                    // liveModel while it is never added to the list.
                    JSONObject jSONObject2 = new JSONObject(jSONObject.optString("host"));
                    LiveModel.HostBean hostBean = new LiveModel.HostBean();
                    hostBean.setUsername(jSONObject2.optString("username"));
                    hostBean.setUid(jSONObject2.optString("uid"));
                    hostBean.setAvatar(jSONObject2.optString("avatar"));
                    liveModel.setHost(hostBean);
                    ArrayList<String> arrayList2 = new ArrayList<>();
                    // steamurl must hold a JSON array; each element is stored as its string form,
                    // so ["u1","u2"] gives a two-item list.
                    JSONArray jSONArray = new JSONArray(jSONObject.optString("steamurl"));
                    for (int i = 0; i < jSONArray.length(); i++) {
                        arrayList2.add(jSONArray.get(i).toString());
                    }
                    liveModel.setSteamurl(arrayList2);
                    arrayList.add(liveModel);
                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }
            }
            // The title key is compared by its literal name; its value becomes message, which the
            // call below uses as the notification text.
            if (next.equals("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")) {
                this.message = bundle.getString(next);
            }
            NotificationUtil.showNotification(context, 4, context.getString(R.string.app_name), this.message, ChatRoomActivity.class, "chatRoomMsg", liveModel, "roomList", arrayList);
        }
        return "";
    }
}
