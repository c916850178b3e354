/*
 * Decides through a swappable strategy whether a heartbeat may go out for a scene, then posts it
 * to the front of the caller's handler queue. Outside the foreground a wake lock is taken first,
 * and its sequence number travels with the queued task, which releases it after sending. On the
 * handler thread the task ensures login, sends the heartbeat for the account through the session
 * manager, and restarts the alarm when the strategy asks.
 */
package com.tencent.wns.heartbeat;

import android.os.Handler;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsAlarm;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.session.SessionManager;

/**
 * 心跳的管理类 采用了策略模式
 * </br>
 */
public class HeartbeatManager {

	public static final String TAG = "HeartbeatManager";
	/**
	 * Starts with the default strategy, so sendHeartbeat works without setStrategy; setting null
	 * makes sendHeartbeat throw.
	 */
	private HeartbeatStrategy strategy = StrategyFactory.getDefaultHeartbeatStrategy();

	private static HeartbeatManager instance = new HeartbeatManager();

	public static HeartbeatManager getInstance() {
		return instance;
	}

	/**
	 * 设置策略，使用者可以自定义策略,实现自己的心跳策略
	 * @param s 心跳发送的策略，参见{@link HeartbeatStrategy }
	 */
	public void setStrategy(HeartbeatStrategy s) {
		this.strategy = s;
	}

	/**
	 * 发送心跳
	 * @param scene 触发这次心跳发送的场景 
	 * @param wnsHandler 执行心跳的Handler
	 * @param bizServant wns服务对象
	 * @return true已投递心跳，false策略不允许发送
	 */
	public boolean sendHeartbeat(byte scene, Handler wnsHandler, AbstractBizServant bizServant) {
		boolean ret = false;
		if (strategy == null) {
			throw new IllegalStateException("must set strategy  first");
		}
		if (strategy.canSendHB(scene)) {
			ret = sendHB(scene, wnsHandler, bizServant);			
		} else {
			WnsLog.i(TAG, "cant't send heartbeat scene=" + scene + ", strategy=" + strategy);
		}

		return ret;
	}

	private boolean sendHB(byte scene, Handler wnsHandler, AbstractBizServant bizServant) {
		boolean ret = true;
		
		// Stays -1 in the foreground, and that value still reaches release in run.
		int wakelockSeq = -1;
		
		if (!WnsGlobal.isForeground()) {
			wakelockSeq = WakeLockManager.getInstance().acquire(Global.getApplicationContext());
			
		}
		
		Heartbeat heartbeat = new Heartbeat(scene, bizServant, wakelockSeq);
		// Front of the queue, so the heartbeat runs ahead of work already waiting on the handler.
		wnsHandler.postAtFrontOfQueue(heartbeat);

		return ret;

	}

	public class Heartbeat implements Runnable {

		byte scene = 3;
		AbstractBizServant bizServant;
		int wakelockSeq;

		public Heartbeat(byte scene, AbstractBizServant bizServant, int wakelockSeq) {
			this.scene = scene;
			this.bizServant = bizServant;
			this.wakelockSeq = wakelockSeq;
		}

		@Override
		public void run() {
			bizServant.ensureB2Login();
			long acctUin = bizServant.getAccountUin();
			SessionManager.Instance().sendHeartBeat(acctUin, scene);
			// Reads the manager's strategy at run time, so a strategy set after posting, not the
			// one that allowed sending, decides the reset.
			if (strategy.enableResetHBPeriod(scene)) {
				resetHBPeriod();
			}
			
			WakeLockManager.getInstance().release(wakelockSeq);
		}

	}

	private void resetHBPeriod() {
		WnsLog.w(TAG, "reset heartbeat period");
		WnsAlarm.start();
	}
}
