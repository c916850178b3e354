package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_CONF_RSP_LEN {
	/**
	 * Extra map key string "conf_info_rsp_len", alongside conf_info_rsp itself.
	 */
	public static final String value = "conf_info_rsp_len";
}
