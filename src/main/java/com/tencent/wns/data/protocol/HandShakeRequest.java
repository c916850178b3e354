/*
 * Builds the handshake struct from type and mgrInfo and overrides two of JceRequest's defaults: a
 * shorter wait and no encryption.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.NoneCryptor;

/**
 * First packet on a new connection (WnsCmdHandShakeReq -> WnsCmdHandShakeRsp). It needs no key, so
 * it goes in the clear.
 */
public class HandShakeRequest extends JceRequest<WnsCmdHandShakeRsp> {

	public HandShakeRequest(long uin, int type, SdkConnMgrInfo mgrInfo, OnDataSendListener callback) {
		super(uin, "wns.handshake", new WnsCmdHandShakeReq(type, mgrInfo), WnsCmdHandShakeRsp.class, callback);
		// Set after super() because the field starts at DEFAULT_TIMEOUT; 15 s replaces the 30 s
		// default.
		timeOut = 15 * 1000;
	}

	@Override
	protected Cryptor getCryptor() {
		// Overriding JceRequest.getCryptor also skips its ticket lookup, so b2ticket stays null
		// for this request.
		return new NoneCryptor();
	}
}
