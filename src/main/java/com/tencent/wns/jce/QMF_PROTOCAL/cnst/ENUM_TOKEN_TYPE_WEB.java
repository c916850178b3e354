package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Token type code 1, the same number as ENUM_TOKEN_MAP_OPENID_KEY.value.
 */
public interface ENUM_TOKEN_TYPE_WEB {
	/**
	 * WEBToken
	 */
	public static final int value = 1;
}
