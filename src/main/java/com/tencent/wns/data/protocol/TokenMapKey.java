/*
 * Enumerates token map keys, each tagged with a fixed integer code.
 */
package com.tencent.wns.data.protocol;

public enum TokenMapKey {
	
	TOKEN_MAP_OPENID_KEY(1),
	TOKEN_MAP_LOGIN_TYPE_KEY(2);
	
	int value;
	TokenMapKey(int value) {
		this.value = value;
	}
	
	int value() {
		return value;
	}
}
