/*
 * Routes the volume keys of a live-room activity to the media stream.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.media.AudioManager;

/**
 * 直播间声音：让音量键调节媒体音量（直播声音走媒体流）
 */
public class roomSoundState {
    private static roomSoundState instance;

    /**
     * Lazily created and synchronized; the instance keeps no state.
     */
    public static synchronized roomSoundState getInstance() {
        if (instance == null) {
            instance = new roomSoundState();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Applies to this one activity only, so each room activity must call it.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
