package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_BUSICOMPCONTROL {
	/**
	 * Extra map key string "busiCompCtl", exposed through value.
	 */
	public static final String value = "busiCompCtl";
}
