/*
 * Queues statistics records as form-encoded lines and sends them in batches. collect adds a line
 * under the queue lock. flush copies and empties the queue once it holds BATCH_SIZE lines or the
 * force flag is set, then hands the copy to deliver. In the app process deliver appends the lines
 * to a locked pending file. In the service process it reads and empties that file, puts those
 * lines first, adds a header and sends everything through SessionManager. A refused or failed send
 * puts the lines back at the head of the queue, capped at MAX_QUEUE.
 */
package com.tencent.wns.access;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects statistics records and reports them to the access server in batches.
 * <p>
 * In the WNS process (once WnsMain is created, {@link #setServiceSide(boolean)}) a batch goes out
 * as one "wns.report" request through SessionManager. In the app process there is no session, so
 * records are appended to a file in the app's files directory; the WNS process takes them from
 * there with its next batch.
 * <p>
 * A batch is sent by {@link #flush()} once {@link #BATCH_SIZE} records are queued, or at once after
 * {@link #forceDeliver()}.
 */
public class AccessCollector {
	private static final String TAG = "AccessCollector";

	public static final String REPORT_COMMAND = "wns.report";
	public static final int BATCH_SIZE = 10;
	/**
	 * Records beyond this are dropped, oldest first, while the server cannot be reached.
	 */
	public static final int MAX_QUEUE = 200;
	static final String PENDING_FILE = "wns_access.pending";
	private static final int REPORT_TIMEOUT = 30 * 1000;

	/**
	 * Created eagerly, so every caller in a process shares this one queue and its flags.
	 */
	private static final AccessCollector instance = new AccessCollector();

	/**
	 * Holds encoded lines, oldest at index 0, and is guarded by its own monitor; trimming
	 * therefore always removes index 0.
	 */
	private final List<String> queue = new ArrayList<String>();
	/**
	 * Set by forceDeliver and cleared by every flush, whether or not that flush sent anything.
	 */
	private volatile boolean force = false;
	private volatile boolean serviceSide = false;
	private volatile Client client;
	private volatile int runMode = 0;

	public static AccessCollector getInstance() {
		return instance;
	}

	private AccessCollector() {
	}

	public Statistic create() {
		return new Statistic();
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Client getClient() {
		return client;
	}

	/**
	 * The run mode the service reports to the client (event 12); it goes out with every batch.
	 */
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	public int getRunMode() {
		return runMode;
	}

	/**
	 * True in the WNS process: batches are sent through the session.
	 */
	public void setServiceSide(boolean serviceSide) {
		this.serviceSide = serviceSide;
	}

	public void collect(Statistic statistic) {
		if (statistic == null) {
			return;
		}
		synchronized (queue) {
			// The record is encoded here, so later setValue calls on the same Statistic do not
			// change what is queued.
			queue.add(statistic.toLine());
			// Example: with 200 lines queued, one more makes 201 and the loop drops the line at
			// index 0, the oldest.
			while (queue.size() > MAX_QUEUE) {
				queue.remove(0);
			}
		}
	}

	/**
	 * The next flush sends whatever is queued, however little.
	 */
	public void forceDeliver() {
		force = true;
	}

	public void flush() {
		List<String> batch = null;
		synchronized (queue) {
			// Sends once at least 10 lines wait, or any number when forced; an empty queue sends
			// nothing even when forced.
			if (!queue.isEmpty() && (force || queue.size() >= BATCH_SIZE)) {
				// Copying and clearing under the lock lets records collected during the send start
				// a fresh queue, and deliver runs outside the lock, so a slow send never blocks
				// collect.
				batch = new ArrayList<String>(queue);
				queue.clear();
			}
			// Cleared even when nothing went out, so a forceDeliver on an empty queue does not
			// carry over to a later flush.
			force = false;
		}
		if (batch != null) {
			deliver(batch);
		}
	}

	/**
	 * One record: event, uin, result code and time cost (or count). force sends it at once.
	 */
	public void report(String event, long uin, int code, int timeCost, boolean force) {
		Statistic st = create();
		st.setValue(Statistic.KEY_COMMAND, event);
		st.setValue(Statistic.KEY_UIN, uin);
		st.setValue(Statistic.KEY_RESULT_CODE, code);
		st.setValue(Statistic.KEY_TIME_COST, timeCost);
		collect(st);
		if (force) {
			forceDeliver();
		}
		// Runs on every report, so the record that makes the queue reach 10 triggers the send on
		// the caller's thread.
		flush();
	}

	public void reportForce(String event, long uin, int code, int timeCost) {
		report(event, uin, code, timeCost, true);
	}

	/**
	 * The records waiting in this process.
	 */
	public int getQueueSize() {
		synchronized (queue) {
			return queue.size();
		}
	}

	private void deliver(List<String> batch) {
		// Without a session the lines go to the shared file instead of the network.
		if (!serviceSide) {
			appendPending(batch);
			return;
		}
		// Lines the app process left go in front so the batch stays oldest-first; this can make a
		// batch larger than BATCH_SIZE.
		batch.addAll(0, takePending());
		// The callbacks may run later on another thread; they requeue this same list, which by
		// then includes the lines taken from the file.
		final List<String> sent = batch;
		long uin = reportUin(batch);
		byte[] data = encode(batch);
		WnsLog.i(TAG, "report " + batch.size() + " records of " + uin);
		try {
			boolean started = SessionManager.Instance().sendData(uin, data, REPORT_COMMAND, false, true, 0, REPORT_TIMEOUT,
					new RetryInfo((short) 0, (short) 0, 0L), (byte) 0, new OnDataSendListener() {
						@Override
						public void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext) {
							WnsLog.i(TAG, "report done, " + sent.size() + " records");
						}

						@Override
						public void onDataSendFailed(long uin, int wnsCode, String wnsMessage) {
							WnsLog.w(TAG, "report failed " + wnsCode + " " + wnsMessage + ", records kept");
							// Failed lines go back ahead of newer ones and leave again with the
							// next flush that meets the batch rule.
							requeue(sent);
						}

						@Override
						public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
						}
					});
			// A false return means the request never started, so no callback will requeue these
			// lines; it is done here.
			if (!started) {
				requeue(sent);
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "report failed", e);
			requeue(sent);
		}
	}

	private void requeue(List<String> batch) {
		synchronized (queue) {
			// Inserting at index 0 keeps oldest-first order; if the total passes MAX_QUEUE, the
			// oldest of these requeued lines are the first dropped.
			queue.addAll(0, batch);
			while (queue.size() > MAX_QUEUE) {
				queue.remove(0);
			}
		}
	}

	/**
	 * The uin the batch is sent as: the logged-in account, else the first record's uin.
	 */
	private long reportUin(List<String> batch) {
		// A logged-in account always wins over the uins written in the records.
		AbstractBizServant servant = WnsBinder.Instance.getLoginUser();
		if (servant != null) {
			return servant.getAccountUin();
		}
		for (String line : batch) {
			// Records are '&'-joined name=value pairs as Statistic.toLine writes them; the first
			// record whose uin parses as a long decides.
			for (String pair : line.split("&")) {
				if (pair.startsWith("uin=")) {
					try {
						return Long.parseLong(pair.substring(4));
					} catch (NumberFormatException e) {
						// the next record may carry a numeric uin
					}
				}
			}
		}
		// With no login and no parsable uin the batch goes out under uin 0.
		return 0L;
	}

	/**
	 * UTF-8 text: a header line (appid, qua, runmode, time), then one record per line.
	 */
	private byte[] encode(List<String> batch) {
		StringBuilder sb = new StringBuilder();
		Client c = client;
		// Without a client the header still carries every field, with appid 0 and an empty qua.
		sb.append("appid=").append(c == null ? 0 : c.getAppId());
		sb.append("&qua=").append(c == null || c.getQUA() == null ? "" : c.getQUA());
		sb.append("&runmode=").append(runMode);
		sb.append("&time=").append(System.currentTimeMillis());
		for (String line : batch) {
			// Every record follows a newline, so the first line is always the header; two records
			// give "appid=..&time=..\nrecord1\nrecord2".
			sb.append('\n').append(line);
		}
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (IOException e) {
			// Falls back to the platform's default charset.
			return sb.toString().getBytes();
		}
	}

	private static File pendingFile() {
		Context context = Global.getContext();
		// Null until the global context is set; callers treat that as having no file.
		return context == null ? null : new File(context.getFilesDir(), PENDING_FILE);
	}

	/**
	 * synchronized covers threads of this process; the FileLock below covers the other process
	 * working on the same file.
	 */
	private synchronized void appendPending(List<String> batch) {
		File file = pendingFile();
		if (file == null) {
			// With no file the lines stay in memory rather than being dropped.
			requeue(batch);
			return;
		}
		RandomAccessFile raf = null;
		FileLock lock = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			lock = raf.getChannel().lock();
			// Writes after the current end, so earlier kept lines are not overwritten.
			raf.seek(raf.length());
			StringBuilder sb = new StringBuilder();
			for (String line : batch) {
				sb.append(line).append('\n');
			}
			raf.write(sb.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			WnsLog.e(TAG, "keep records failed", e);
		} finally {
			release(raf, lock);
		}
	}

	private synchronized List<String> takePending() {
		List<String> lines = new ArrayList<String>();
		File file = pendingFile();
		if (file == null || !file.exists()) {
			return lines;
		}
		RandomAccessFile raf = null;
		FileLock lock = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			lock = raf.getChannel().lock();
			byte[] buf = new byte[(int) raf.length()];
			raf.readFully(buf);
			// Read and truncate happen under one lock, so no append from the app process can fall
			// between them and be lost or read twice.
			raf.setLength(0);
			for (String line : new String(buf, "UTF-8").split("\n")) {
				// The newline after the last line leaves an empty piece at the end; it is skipped
				// here.
				if (line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			// An I/O error in the read or truncate returns the list as it is, usually empty.
			WnsLog.e(TAG, "read kept records failed", e);
		} finally {
			release(raf, lock);
		}
		return lines;
	}

	/**
	 * Releases the lock before closing; each step swallows its own IOException so the close still
	 * runs.
	 */
	private static void release(RandomAccessFile raf, FileLock lock) {
		try {
			if (lock != null) {
				lock.release();
			}
		} catch (IOException e) {
			// closing the file below releases it too
		}
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
