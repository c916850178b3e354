package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Extra map key string "wns_sdk_version", exposed through value.
 */
public interface KEY_EXTRA_SDK_VERSION {
	/**
	 * 当前SDK的版本号
	 */
	public static final String value = "wns_sdk_version";
}
