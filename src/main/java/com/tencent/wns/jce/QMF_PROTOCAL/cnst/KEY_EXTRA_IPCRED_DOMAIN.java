package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_IPCRED_DOMAIN {
	/**
	 * Extra map key string "cmd_ipcred_domain", exposed through value.
	 */
	public static final String value = "cmd_ipcred_domain";
}
