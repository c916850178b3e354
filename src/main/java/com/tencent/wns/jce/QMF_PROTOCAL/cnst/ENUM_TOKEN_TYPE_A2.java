package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_TYPE_A2 {
	/**
	 * Token type code 64, read as ENUM_TOKEN_TYPE_A2.value.
	 */
	public static final int value = 64;
}
