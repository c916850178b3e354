package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Device info map key string "model", exposed through value.
 */
public interface KEY_DEVICEINFO_MODEL {
	/**
	 * Android的型号;iPhone的型号
	 */
	public static final String value = "model";
}
