package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_TYPE_LSKEY {
	/**
	 * Token type code 4, read as ENUM_TOKEN_TYPE_LSKEY.value.
	 */
	public static final int value = 4;
}
