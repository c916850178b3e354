package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_CLOG {
	/**
	 * Extra map key string "clog", exposed through value.
	 */
	public static final String value = "clog";
}
