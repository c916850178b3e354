/*
 * Builds the request for the "wns.getanonymousuid" command from the caller's public client key and
 * extra bytes. It passes the reply type and listener to JceRequest, leaving all further handling
 * to that class.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiRsp;

/**
 * Asks for an anonymous uid and its B2 ticket (WnsCmdGetAnonymousUidBusiReq ->
 * WnsCmdGetAnonymousUidBusiRsp, whose secret_key holds B2 and GT key). Also used to open the secret
 * channel before an OAuth sign-in.
 */
public class AnonymousUidRequest extends JceRequest<WnsCmdGetAnonymousUidBusiRsp> {

	public AnonymousUidRequest(long uin, byte[] publicClientKey, byte[] extra, OnDataSendListener callback) {
		super(uin, "wns.getanonymousuid", new WnsCmdGetAnonymousUidBusiReq(publicClientKey, extra, (byte) 0),
				WnsCmdGetAnonymousUidBusiRsp.class, callback);
	}
}
