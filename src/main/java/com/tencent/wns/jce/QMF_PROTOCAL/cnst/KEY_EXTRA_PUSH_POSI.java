package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_PUSH_POSI {
	/**
	 * Extra map key string "position", exposed through value.
	 */
	public static final String value = "position";
}
