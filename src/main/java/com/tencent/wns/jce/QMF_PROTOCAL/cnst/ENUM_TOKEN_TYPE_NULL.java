/*
 * Token type code 0, the lowest of the token type constants.
 */
package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_TYPE_NULL {
	/**
	 * 该Token为空
	 */
	public static final int value = 0;
}
