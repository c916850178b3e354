package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Extra map key string "acc_wanip", paired with the port key.
 */
public interface KEY_EXTRA_ACCWANIP {
	/**
	 * WAN的IP
	 */
	public static final String value = "acc_wanip";
}
