/*
 * Starts ShareSDK authorization for a named platform, refusing any platform other than Facebook
 * whose client is not valid, and forwards the result to an optional ShareCallBack.
 */
package com.calrovel.live.funaction;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.ToastUtils;

import java.util.HashMap;

public class ShareUtils {

    public boolean authorizePlatform(final Context context, String plat, final ShareCallBack shareCallBack) {
        Platform platform = ShareSDK.getPlatform(plat);
        boolean isValid = platform.isClientValid();
        // Facebook is authorized without requiring the installed client
        if (!plat.equals(Facebook.NAME)) {
            // An invalid client ends the call with false before any listener is set; only QQ,
            // Wechat and SinaWeibo get a toast, and other platforms return without one.
            if (!isValid) {
                if (plat.equals(QQ.NAME)) {
                    ToastUtils.show(context, "您还未安装QQ客户端");
                } else if (plat.equals(Wechat.NAME)) {
                    ToastUtils.show(context, "您还未安装微信客户端");
                } else if (plat.equals(SinaWeibo.NAME)) {
                    ToastUtils.show(context, "您还未安装新浪客户端");
                }
                return false;
            }
            // Drops any account ShareSDK holds for this platform before authorize runs; Facebook
            // skips this step.
            platform.removeAccount(true);
        }
        // Each callback checks shareCallBack for null, so passing null still authorizes but
        // reports nothing; errors are also printed.
        platform.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                if (shareCallBack != null) {
                    shareCallBack.onError2(platform, i, throwable);
                }
            }

            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (shareCallBack != null) {
                    DebugLogs.log(platform.getDb().exportData());
                    shareCallBack.onComplete2(platform, i, hashMap);
                }
            }

            public void onCancel(Platform platform, int i) {
                if (shareCallBack != null) {
                    shareCallBack.onCancel2(platform, i);
                }
            }
        });
        platform.authorize();
        // The return is the client check from before, not the outcome of authorization, which
        // arrives later through the listener; for Facebook it may be false even though authorize
        // was called.
        return isValid;
    }

    public interface ShareCallBack {
        void onCancel2(Platform platform, int i);

        void onComplete2(Platform platform, int i, HashMap<String, Object> hashMap);

        void onError2(Platform platform, int i, Throwable th);
    }
}
