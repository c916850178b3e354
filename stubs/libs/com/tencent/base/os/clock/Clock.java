// Stand-in for the Tencent base library's Clock: a repeating alarm that hands each tick to its OnClockListener.
package com.tencent.base.os.clock;

public abstract class Clock {

	private final long interval;
	private final OnClockListener listener;

	protected Clock(long interval, OnClockListener listener) {
		this.interval = interval;
		this.listener = listener;
	}

	public long getInterval() {
		return interval;
	}

	/** Starts the clock; the first tick comes after one interval. */
	public abstract void start();

	public abstract void cancel();

	/** Runs the listener for one tick; false means the clock is to stop. */
	protected boolean arrive() {
		return listener != null && listener.onClockArrived(this);
	}
}
