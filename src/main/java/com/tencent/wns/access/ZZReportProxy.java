/*
 * Turns a named counter into one record with uin 0 and event "wns.zz." plus the name, then asks
 * the collector to send it at once.
 */
package com.tencent.wns.access;

/**
 * Simple scene counters ("wns.zz.&lt;name&gt;"), reported at once through the AccessCollector.
 */
public class ZZReportProxy {
	private static final ZZReportProxy instance = new ZZReportProxy();

	public static ZZReportProxy getInstance() {
		return instance;
	}

	private ZZReportProxy() {
	}

	/**
	 * @param scene goes out as the result code
	 * @param name  the counter, appended to "wns.zz."
	 * @param value goes out as the time cost field
	 */
	public void reportSimpleScene(int scene, String name, int value) {
		AccessCollector.getInstance().reportForce("wns.zz." + name, 0L, scene, value);
	}
}
