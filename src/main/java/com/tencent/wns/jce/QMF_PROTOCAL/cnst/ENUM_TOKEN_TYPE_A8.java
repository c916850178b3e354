package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_TYPE_A8 {
	/**
	 * Token type code 32, read as ENUM_TOKEN_TYPE_A8.value.
	 */
	public static final int value = 32;
}
