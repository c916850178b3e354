package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_BIN_A2_KEY {
	/**
	 * Extra map key string "bin_a2_key", exposed through value.
	 */
	public static final String value = "bin_a2_key";
}
