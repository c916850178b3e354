/*
 * Keeps the times of the last count allowed actions in a ring buffer and compares the oldest of
 * them with the clock.
 */
package com.calrovel.live.activity.base;

/**
 * Rate limit: after init(count, seconds), check() lets at most count actions through in any window
 * of that many seconds and refuses the rest.
 */
public class TCFrequeControl {

    private long[] times;
    private int next;
    private long windowMs;

    public void init(int count, int seconds) {
        times = new long[count];
        next = 0;
        windowMs = seconds * 1000L;
    }

    /**
     * True when one more action fits in the window; the action is then counted.
     */
    public boolean check() {
        // Before init, or after init with a count of 0, every action passes.
        if (times == null || times.length == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        // times[next] is the oldest of the last count actions.
        if (times[next] != 0 && now - times[next] < windowMs) {
            return false;
        }
        times[next] = now;
        next = (next + 1) % times.length;
        return true;
    }
}
