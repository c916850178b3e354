package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Token type code 2, read as ENUM_TOKEN_TYPE_SVR.value.
 */
public interface ENUM_TOKEN_TYPE_SVR {
	/**
	 * 服务器分配的一种Token
	 */
	public static final int value = 2;
}
