// Stand-in for the daemon library's ForegroundDaemonService: a Service kept in the foreground with the subclass's notification, answering liveness pings on a loopback port.
package com.wns.daemon.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wns.daemon.util.DaemonLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * onCreate opens the ping port (127.0.0.1:getPort(), 0 = any free port; backlog getConnMax(); the accept loop wakes every
 * getConnIntervalMs() to see if it should end) on a thread named getDaemonName(). A ping is answered with the daemon
 * name and re-starts this service with an internal-start intent, so it stays started. onStartCommand puts the service
 * in the foreground with getNotifyTitle/Content/Icon. onDestroy closes the port and leaves the foreground.
 */
public abstract class ForegroundDaemonService extends Service {

	private static final String TAG = "ForegroundDaemonService";
	/** Extra set on the intents this class sends to itself. */
	public static final String EXTRA_INTERNAL_START = "com.wns.daemon.internal_start";
	private static final int NOTIFICATION_ID = 0x7A11;

	private volatile ServerSocket pingSocket;
	private volatile Thread pingThread;

	protected abstract String getNotifyTitle();

	protected abstract String getNotifyContent();

	protected abstract int getNotifyIcon();

	public abstract String getDaemonName();

	public abstract int getConnMax();

	public abstract int getConnIntervalMs();

	public abstract int getPort();

	/** True if the intent is one this service sent to itself. */
	protected boolean isInternalStart(Intent intent) {
		return intent != null && intent.getBooleanExtra(EXTRA_INTERNAL_START, false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			final ServerSocket socket = new ServerSocket(getPort(), getConnMax(), InetAddress.getByName("127.0.0.1"));
			socket.setSoTimeout(Math.max(1, getConnIntervalMs()));
			pingSocket = socket;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					servePings(socket);
				}
			}, getDaemonName());
			t.setDaemon(true);
			pingThread = t;
			t.start();
			DaemonLogger.i(TAG, getDaemonName() + " listening on 127.0.0.1:" + socket.getLocalPort());
		} catch (IOException e) {
			DaemonLogger.e(TAG, "cannot open ping port " + getPort(), e);
		}
	}

	private void servePings(ServerSocket socket) {
		while (pingSocket == socket && !socket.isClosed()) {
			Socket client;
			try {
				client = socket.accept();
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				break;
			}
			try {
				OutputStream out = client.getOutputStream();
				out.write((getDaemonName() + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
				DaemonLogger.w(TAG, "ping reply failed: " + e);
			} finally {
				try {
					client.close();
				} catch (IOException ignored) {
				}
			}
			try {
				startService(new Intent(this, getClass()).putExtra(EXTRA_INTERNAL_START, true));
			} catch (RuntimeException e) {
				DaemonLogger.e(TAG, "self start failed", e);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(NOTIFICATION_ID, buildNotification());
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	private Notification buildNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(getDaemonName(), getDaemonName(),
					NotificationManager.IMPORTANCE_MIN));
			builder = new Notification.Builder(this, getDaemonName());
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setContentTitle(getNotifyTitle()).setContentText(getNotifyContent())
				.setSmallIcon(getNotifyIcon()).setOngoing(true).build();
	}

	@Override
	public void onDestroy() {
		ServerSocket s = pingSocket;
		pingSocket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		Thread t = pingThread;
		pingThread = null;
		if (t != null) {
			t.interrupt();
		}
		stopForeground(true);
		super.onDestroy();
	}
}
