/*
 * Token type code 192, one below the Weixin access token's 193.
 */
package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

public interface ENUM_TOKEN_TYPE_REFRESHTOKEN_WEIXIN {
	/**
	 * 微信RefreshToken
	 */
	public static final int value = 192;
}
