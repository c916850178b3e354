package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_BIGPIPLE {
	/**
	 * Extra map key string "bigpiple", exposed through value.
	 */
	public static final String value = "bigpiple";
}
