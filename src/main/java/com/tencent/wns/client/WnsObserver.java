package com.tencent.wns.client;

import android.os.Message;

import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsTracer;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * {@link WnsObserver} is a convenient implementation of
 * {@link Observer}. Overriding callback events is similar to
 * {@link android.view.View.OnClickListener}
 *
 */
public abstract class WnsObserver implements Const.Event, Observer
{
    /**
     * Dispatches service event Messages to typed callbacks by message.what. Anything else sent to
     * update() is logged and ignored.
     */
    final static String TAG = "WnsObserver";

    @Override
    public void update(Observable observable, Object data)
    {
        // Only android.os.Message payloads are handled. Other observers on the same Observable may
        // deliver other types.
        if (data == null || (data instanceof Message) == false) {
            WnsTracer.autoTrace(4, TAG, "recv notify  data invalid " + data, null);
            return;
        }

        Message message = (Message)data;
        if (message.peekData() != null)
            message.peekData().setClassLoader(getClass().getClassLoader());

        switch (message.what) {
        case 1: // config updated
            // A missing bundle gives a null map, so implementations must accept null.
            onConfigUpdate((Map<String, Map<String, Object>>) (message.peekData() != null ? message.peekData().getSerializable("event.extra") : null));
            break;

        case 8: // heartbeat
            // Default values for a missing bundle: longs become 0, and strings become null. The
            // exception is login failure, where the message becomes "".
            onWnsHeartbeat(message.arg1, message.peekData() != null ? message.peekData().getLong("event.extra") : 0);
            break;

        case 11: // version expired
            // Both strings are null when the bundle is absent.
            onExpVersionLimit(message.arg1, message.peekData() == null ? null : message.peekData().getString("event.extra"), message.peekData() != null ? message.peekData().getString("event.extra2") : null);
            break;

        case 5: // authorization failed
            onAuthFailed(message.peekData() != null ? message.peekData().getString("event.extra") : null, message.arg1);
            break;

        case 4: // suicide time
            onSuicideTime(message.arg1);
            break;

        case 6: // server state update
            onServerStateUpdate(message.arg1, message.arg2);
            break;
        case 7: // server login failed
            // extra holds the error code and extra2 the message. arg1 carries the account state.
            onServerLoginFailed(message.peekData() == null ?
                    0 : message.peekData().getLong("event.extra"),
                    message.arg1,
                    message.peekData() == null ? "" : message.peekData().getString("event.extra2"));
            break;

        case 13: // server login succeeded
            onServerLoginSucc(message.peekData() != null ? message.peekData().getLong("event.extra") : 0, message.arg1);
            break;

        case 9: // internal error
            onInternalError(message.arg1, message.peekData() != null ? message.peekData().getString("event.extra") : null);
            break;

        case 14: // online state update
            onlineStateUpdate();
            break;

        case 10: // service connected
            onServiceConnected(message.peekData() != null ? message.peekData().getLong("event.extra") : 0);
            break;

        default:
            // Unlisted event codes, such as 2, 3 and 12, reach onOtherEvent with the raw Message.
            onOtherEvent(message);
            break;
        }
    }

    /**
     * Configuration updating event.
     *
     * @param dataMap Map of configuration which needs to be updated.
     */
    public abstract void onConfigUpdate(Map<String, Map<String, Object>> dataMap);

    /**
     * Version too old, upgrading indicator.
     *
     * @param diff Version difference indicator
     * @param wording First page upgrade recommendation word
     * @param ext The extra data
     */
    public abstract void onExpVersionLimit(int diff, String wording, String ext);

    /**
     * Authentication failure notification.
     *
     * @param wording First page prompt words
     * @param ret The result code
     */
    public abstract void onAuthFailed(String wording, int ret);

    /**
     * WnsService remind exit timer event.
     *
     * @param minutes Minutes to exit timing
     */
    public abstract void onSuicideTime(int minutes);

    /**
     * Server-side state change events.
     *
     * @param serverConnected Is server connected
     * @param subType The connection subtype
     */
    public abstract void onServerStateUpdate(int serverConnected, int subType);

    /**
     * Server login failed
     *
     * @param errCode The error code
     * @param accountState The account state
     * @param szMsg Prompt message
     */
    public abstract void onServerLoginFailed(long errCode, int accountState, String szMsg);

    /**
     * 成功登陆服务器回调。
     * @param lUin
     * @param errCode 
     */
    public abstract void onServerLoginSucc(long lUin, int errCode);
    
    /**
     * Server internal error notification
     *
     * @param errorCode The error code
     * @param errorMsg Error message
     */
    public abstract void onInternalError(int errorCode, String errorMsg);

    /**
     * extra1 comes from arg1, and extra2 is the bundle's "event.extra" long, or 0 if there is
     * none.
     */
    public abstract void onWnsHeartbeat(int extra1, long extra2);

    public abstract void onOtherEvent(Message msg);
    
    /**
     * 在线状态变化回调
     */
    public abstract void onlineStateUpdate();

    /**
     * The value is the bundle's "event.extra" long, or 0 when no bundle was sent.
     */
    public abstract void onServiceConnected(long cancelMSecs);
}
