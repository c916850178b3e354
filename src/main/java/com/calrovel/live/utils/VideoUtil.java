/*
 * Gives static access to the application Context.
 */
package com.calrovel.live.utils;

import android.content.Context;

import com.calrovel.live.application.App;

public class VideoUtil {

    /**
     * 应用的 Context
     */
    public static Context getContext() {
        // The application context outlives any page, so holding it does not keep an activity
        // alive.
        return App.getInstance();
    }
}
