package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Extra map key string "acc_wanport", paired with the IP key.
 */
public interface KEY_EXTRA_ACCWANPORT {
	/**
	 * WAN的端口号
	 */
	public static final String value = "acc_wanport";
}
