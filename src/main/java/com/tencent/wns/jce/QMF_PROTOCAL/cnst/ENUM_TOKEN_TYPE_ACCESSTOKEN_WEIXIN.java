package com.tencent.wns.jce.QMF_PROTOCAL.cnst;

/**
 * Token type code 193, one above ENUM_TOKEN_TYPE_REFRESHTOKEN_WEIXIN's 192.
 */
public interface ENUM_TOKEN_TYPE_ACCESSTOKEN_WEIXIN {
	/**
	 * 微信AccessToken
	 */
	public static final int value = 193;
}
