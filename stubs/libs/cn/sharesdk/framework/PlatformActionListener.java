/*
 * Plain stand-in (not a rebuild) for ShareSDK's PlatformActionListener: told how a sign-in or a
 * share on a platform ended. The int is the action (Platform.ACTION_AUTHORIZING, ACTION_SHARE).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
