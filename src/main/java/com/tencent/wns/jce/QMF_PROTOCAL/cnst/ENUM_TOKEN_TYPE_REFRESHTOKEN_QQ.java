package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_TYPE_REFRESHTOKEN_QQ {
	/**
	 * Token type code 224, read as ENUM_TOKEN_TYPE_REFRESHTOKEN_QQ.value.
	 */
	public static final int value = 224;
}
