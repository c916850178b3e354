package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Token type code 80, distinct from ENUM_TOKEN_TYPE_A2's 64.
 */
public interface ENUM_TOKEN_TYPE_TINYID_A2 {
	/**
	 * 用于校验TinyId的A2
	 */
	public static final int value = 80;
}
