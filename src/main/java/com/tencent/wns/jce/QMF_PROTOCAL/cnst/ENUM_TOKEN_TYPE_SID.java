package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Token type code 128, read as ENUM_TOKEN_TYPE_SID.value.
 */
public interface ENUM_TOKEN_TYPE_SID {
	/**
	 * SIDToken
	 */
	public static final int value = 128;
}
