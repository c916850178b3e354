/*
 * Enumerates token kinds, each carrying a fixed integer code read through value().
 */
package com.tencent.wns.data.protocol;

public enum TokenType {
	A2(64),
	SID(128),
	REFRESHTOKEN_QQ(224),
	REFRESHTOKEN_WECHAT(192);
	
	int tokenType;
	TokenType(int value) {
		this.tokenType = value;
	}
	
	int value() {
		return tokenType;
	}
}
