/*
 * Checks how WtHelper merges tasks with one id. A first task blocks on a latch so that two
 * identical WtLoginTasks and two identical WtRegTasks all queue behind it. The latch is then
 * released, and the test waits for all four listeners. The login pair must receive one and the
 * same result object, and so must the reg pair. A second part then sends a refused login twice in
 * a row and expects each one to be answered on its own.
 */
package com.tencent.wns.wtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.base.Global;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WtHelper's tasks (job 19): tasks with one id that are pending together share one run, whose
 * result reaches every listener (a WtLoginTask pair and a WtRegTask pair); a task refused at once
 * leaves the pending tasks, so the same task runs again later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WtTasksTest {

	@Test
	public void tasksOfOneIdShareOneRun() throws Exception {
		Global.init(RuntimeEnvironment.getApplication(), null);
		WtloginHelper.setAccount("43001", 43001L);
		// The blocking task waits at most 10 seconds, so a failing test cannot hold the task
		// thread forever.
		final CountDownLatch gate = new CountDownLatch(1);
		// Holds the task thread so the tasks below are all pending together.
		WtHelper.getInstance().execute(new WtBaseTask() {
			@Override
			public void run() {
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				// finish runs even after a timeout or interrupt, so the blocking task always
				// reports a result.
				finish(new WtBaseResult());
			}
		});

		// Slots 0 and 1 take the login results and slots 2 and 3 the reg results, indexed by n.
		// The latch counts all four listener calls.
		final WtBaseResult[] results = new WtBaseResult[4];
		final CountDownLatch done = new CountDownLatch(4);
		for (int i = 0; i < 2; i++) {
			final int n = i;
			// Both passes build tasks with identical arguments, which gives the two login tasks
			// one id, and likewise the two reg tasks below.
			WtLoginTask login = new WtLoginTask("43001", 102, null, 549000910L, 549000910L, 1000001L, null);
			login.setListener(new WtLoginListener() {
				@Override
				public void onWtLoginComplete(WtLoginTask task, WtLoginResult result) {
					results[n] = result;
					done.countDown();
				}
			});
			WtHelper.getInstance().execute(login);
			WtRegTask reg = new WtRegTask(null, 1000001L, 230, 0, null, null, null, 0, 0, 0, null, null, null);
			reg.setListener(new WtRegListener() {
				@Override
				public void onWtRegisterComplete(WtRegTask task, WtRegResult result) {
					results[2 + n] = result;
					done.countDown();
				}
			});
			WtHelper.getInstance().execute(reg);
		}
		// The gate opens only after all four tasks are queued, so none of them can start before
		// the others are pending.
		gate.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(0, results[0].getErrCode());
		assertNotNull(((WtLoginResult) results[0]).getA2Ticket().getA2());
		// assertSame rather than assertEquals: one shared run hands the very same object to both
		// listeners.
		assertSame(results[0], results[1]);
		assertSame(results[2], results[3]);

		// A refused sign-in does not stay pending: the same task runs again and is answered.
		for (int i = 0; i < 2; i++) {
			final WtBaseResult[] refused = new WtBaseResult[1];
			final CountDownLatch answered = new CountDownLatch(1);
			WtLoginTask task = new WtLoginTask("43002", 102, null, 549000910L, 549000910L, 1000001L, null);
			task.setListener(new WtLoginListener() {
				@Override
				public void onWtLoginComplete(WtLoginTask t, WtLoginResult result) {
					refused[0] = result;
					answered.countDown();
				}
			});
			WtHelper.getInstance().execute(task);
			assertTrue(answered.await(10, TimeUnit.SECONDS));
			assertEquals(WtloginHelper.E_NO_ACCOUNT, refused[0].getErrCode());
		}
	}
}
