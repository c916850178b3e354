/*
 * Exposes the integer 1 as this interface's only field, value.
 */
package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_MAP_OPENID_KEY {
	/**
	 * 获取OpenId的Key
	 */
	public static final int value = 1;
}
