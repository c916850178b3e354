// Stand-in for the Tencent base library's HandlerThreadEx: a started HandlerThread with a Handler (on a callback) and a Messenger.
package com.tencent.base.os;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

public class HandlerThreadEx {

	private final HandlerThread thread;
	private final Handler handler;
	private final Messenger messenger;

	/**
	 * @param name     thread name
	 * @param daemon   whether the thread is a daemon thread (does not keep the JVM alive)
	 * @param priority Java thread priority (Thread.MIN_PRIORITY..Thread.MAX_PRIORITY); other values keep the default
	 * @param callback handles the messages sent to getHandler(); returning false leaves them to the Handler
	 */
	public HandlerThreadEx(String name, boolean daemon, int priority, Handler.Callback callback) {
		thread = new HandlerThread(name);
		thread.setDaemon(daemon);
		if (priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY) {
			thread.setPriority(priority);
		}
		thread.start();
		handler = new Handler(thread.getLooper(), callback);
		messenger = new Messenger(handler);
	}

	public Handler getHandler() {
		return handler;
	}

	public Thread getThread() {
		return thread;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	/** Ends the thread once the messages already due are handled. */
	public void stop() {
		thread.quitSafely();
	}
}
