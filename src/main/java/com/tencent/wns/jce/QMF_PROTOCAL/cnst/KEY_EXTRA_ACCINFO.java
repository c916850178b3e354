package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_ACCINFO {
	/**
	 * Extra map key string "accinfo", exposed through value.
	 */
	public static final String value = "accinfo";
}
