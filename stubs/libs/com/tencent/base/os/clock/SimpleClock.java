// Stand-in for the Tencent base library's SimpleClock: a Clock on a java.util.Timer daemon thread.
package com.tencent.base.os.clock;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleClock extends Clock {

	private Timer timer;

	public SimpleClock(long interval, OnClockListener listener) {
		super(interval, listener);
	}

	/** A started clock that ticks every interval ms. */
	public static SimpleClock set(long interval, OnClockListener listener) {
		SimpleClock clock = new SimpleClock(interval, listener);
		clock.start();
		return clock;
	}

	@Override
	public synchronized void start() {
		cancel();
		timer = new Timer("SimpleClock", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!arrive()) {
					cancel();
				}
			}
		}, getInterval(), getInterval());
	}

	@Override
	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
