/*
 * Builds the heartbeat struct from the uin, ptime, mgrInfo and scene and names no reply class, so
 * the listener gets the raw QmfDownstream.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat;

/**
 * Keeps the account online on the access server (WnsCmdHeartBeat). ptime is the time (in seconds)
 * of the last push the account acknowledged, so the server can resend what came later.
 */
public class HeartBeatRequest extends JceRequest<WnsCmdHeartBeat> {

	private final byte scene;

	public HeartBeatRequest(long uin, int ptime, SdkConnMgrInfo mgrInfo, byte scene, OnDataSendListener callback) {
		// The uin goes in twice, as uidBytes and as decimal text, and the (byte) 0 field is always
		// 0 here.
		super(uin, "wns.heartbeat", new WnsCmdHeartBeat(uidBytes(uin), ptime, mgrInfo, String.valueOf(uin), (byte) 0, scene),
				null, callback);
		// Kept beside the struct so getScene can answer without decoding the body.
		this.scene = scene;
	}

	public byte getScene() {
		return scene;
	}
}
