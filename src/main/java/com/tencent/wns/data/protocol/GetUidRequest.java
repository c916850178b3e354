/*
 * Sends type, code and extra under "wns.getuid". JceRequest encodes the struct, picks the cipher
 * and decodes the reply before the listener sees it.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetUidByBusiIdReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetUidByBusiIdRsp;

/**
 * Trades a sign-in code of an outside account (type 0 WeChat code, 1 QQ open id/token) for the
 * WNS uid of that account (WnsCmdGetUidByBusiIdReq -> WnsCmdGetUidByBusiIdRsp). Sent over the
 * secret channel: encrypted with the channel's B2 GT key stored under uin.
 */
public class GetUidRequest extends JceRequest<WnsCmdGetUidByBusiIdRsp> {

	public GetUidRequest(long uin, int type, String code, byte[] extra, OnDataSendListener callback) {
		// Keeps the default timeout and JceRequest's cipher choice. An empty or undecodable reply
		// body fails with ERR_DECODE.
		super(uin, "wns.getuid", new WnsCmdGetUidByBusiIdReq(type, code, extra), WnsCmdGetUidByBusiIdRsp.class, callback);
	}
}
