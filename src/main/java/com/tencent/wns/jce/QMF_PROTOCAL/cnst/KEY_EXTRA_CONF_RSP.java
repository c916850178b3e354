package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_CONF_RSP {
	/**
	 * Extra map key string "conf_info_rsp", alongside its length key.
	 */
	public static final String value = "conf_info_rsp";
}
