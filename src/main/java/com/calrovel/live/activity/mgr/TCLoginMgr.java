/*
 * Signs the app's user in and out of the IM and reports the outcome to one callback. login first
 * installs a status listener, so a later forced offline is turned into a local kick broadcast. It
 * then calls the IM login and, on success, copies the cached user's nickname and avatar onto the
 * IM self profile. getLoginInfo reads whoever the IM reports as signed in.
 */
package com.calrovel.live.activity.mgr;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calrovel.live.activity.BaseLacalBroadActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMUserStatusListener;

/**
 * IM sign-in of the app's user: identifier = uid, userSig = the sig the server issued. When the
 * same uid signs in elsewhere, the open screens get the kick broadcast.
 */
public class TCLoginMgr {

    private static TCLoginMgr instance;

    private TCLoginCallback loginCallback;

    /**
     * LocalBroadcastManager keeps the kick broadcast inside this process; the App check skips it
     * before the application object exists.
     */
    private final TIMUserStatusListener userStatusListener = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            if (App.getInstance() != null) {
                LocalBroadcastManager.getInstance(App.getInstance())
                        .sendBroadcast(new Intent(BaseLacalBroadActivity.ACTION_KICK));
            }
        }
    };

    public static synchronized TCLoginMgr getInstance() {
        if (instance == null) {
            instance = new TCLoginMgr();
        }
        return instance;
    }

    /**
     * The callback told of the next login's outcome; null for none.
     */
    public void setLoginCallback(TCLoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * Signs in to the IM. On success, after the callback (which saves a fresh login's user), the IM
     * profile takes the saved user's nickname and avatar when that user is the one signing in.
     */
    public void login(final String uid, String sig) {
        // Installed before login, so a forced offline during this session is caught.
        TIMManager.getInstance().setUserStatusListener(userStatusListener);
        TIMManager.getInstance().login(uid, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (loginCallback != null) {
                    loginCallback.onLoginFailed(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                // Runs before the profile copy, so a callback that saves a fresh user lets that
                // user's fields be copied below.
                if (loginCallback != null) {
                    loginCallback.onLoginSuccess();
                }
                UserInfoDBModel user = CacheDataManager.getInstance().loadUser();
                TIMUserProfile profile = TIMManager.getInstance().getSelfProfile();
                // The copy is skipped when no user is cached, when the cached user has another
                // uid, or when there is no self profile.
                if (user != null && uid.equals(user.uid) && profile != null) {
                    profile.setNickName(user.nickname);
                    profile.setFaceUrl(user.avatar);
                }
            }
        });
    }

    public void logout() {
        // No callback, so the outcome is not reported.
        TIMManager.getInstance().logout(null);
    }

    /**
     * Who is signed in; identifier is null while nobody is.
     */
    public LoginInfo getLoginInfo() {
        // A new snapshot on each call; it does not follow later logins.
        return new LoginInfo(TIMManager.getInstance().getLoginUser());
    }

    public static class LoginInfo {

        public final String identifier;

        LoginInfo(String identifier) {
            this.identifier = identifier;
        }
    }

    public interface TCLoginCallback {

        void onLoginSuccess();

        /** code: the IM error code; msg: its text. */
        void onLoginFailed(int code, String msg);
    }
}
