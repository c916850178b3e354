package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_CONF_REQ {
	/**
	 * Extra map key string "conf_info_req", the request counterpart of conf_info_rsp.
	 */
	public static final String value = "conf_info_req";
}
