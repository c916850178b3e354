package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface KEY_EXTRA_APP_DOWNLOAD {
	/**
	 * Extra map key string "app_dl_url", exposed through value.
	 */
	public static final String value = "app_dl_url";
}
