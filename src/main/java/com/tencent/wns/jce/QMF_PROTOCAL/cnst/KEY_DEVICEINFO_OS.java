package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_DEVICEINFO_OS {
	/**
	 * Device info map key string "os", exposed through value.
	 */
	public static final String value = "os";
}
