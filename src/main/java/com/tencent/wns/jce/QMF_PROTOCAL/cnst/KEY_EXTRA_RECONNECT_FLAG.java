package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_RECONNECT_FLAG {
	/**
	 * Extra map key string "reconnect", exposed through value.
	 */
	public static final String value = "reconnect";
}
