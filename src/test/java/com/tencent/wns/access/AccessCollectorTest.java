/*
 * A record collected on the app side travels in the next service-side report. The test switches
 * the shared AccessCollector between sides within one run and reads what the access server
 * received.
 */
package com.tencent.wns.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.AccessServerTestBase;

import org.junit.After;
import org.junit.Test;

/**
 * A record collected in the app process is kept until the WNS process reports; then both go to
 * the access server in one "wns.report".
 */
public class AccessCollectorTest extends AccessServerTestBase {

	@After
	public void tearDown() {
		// AccessCollector is a process-wide singleton, so the side is set back for later tests.
		AccessCollector.getInstance().setServiceSide(false);
	}

	@Test
	public void appRecordsTravelWithTheServiceReport() throws Exception {
		AccessCollector collector = AccessCollector.getInstance();
		// App process: no session, the record waits in the shared file.
		collector.setServiceSide(false);
		Statistic st = collector.create();
		// Going by the assertion below, these four values show up in the report as uin, cmd, code
		// and tmcost, in that order.
		st.setValue(9, 30001L);
		st.setValue(10, "wns.bind.fail");
		st.setValue(12, 3L);
		st.setValue(11, 604);
		collector.collect(st);
		collector.forceDeliver();
		collector.flush();
		assertEquals(0, collector.getQueueSize());

		// WNS process.
		collector.setServiceSide(true);
		collector.reportForce("wns.push.fail", 30001L, 612, 0);
		// Waits up to 200 × 50 ms, 10 s, for the first report.
		for (int i = 0; i < 200 && server.getReports().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// Exactly one report arrived, so the app-side record did not go out on its own.
		assertEquals(1, server.getReports().size());
		String report = server.getReports().get(0);
		assertTrue(report, report.contains("uin=30001&cmd=wns.bind.fail&code=604&tmcost=3"));
		assertTrue(report, report.contains("uin=30001&cmd=wns.push.fail&code=612&tmcost=0"));
	}
}
