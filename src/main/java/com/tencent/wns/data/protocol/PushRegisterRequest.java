/*
 * Builds the push-registration struct from the on/off switch, push flag, scene and two vendor push
 * ids, and decodes the reply into WnsCmdPushRegisterRsp.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;

/**
 * Registers this connection for the account's pushes (WnsCmdPushRegisterReq). The fields keep the
 * arguments, so the servant can tell whether its push settings changed while the request was in
 * flight.
 */
public class PushRegisterRequest extends JceRequest<WnsCmdPushRegisterRsp> {

	public final boolean onoff;
	public final int pushFlag;
	public final short scene;
	public final String xiaomiId;
	public final String huaweiId;

	public PushRegisterRequest(long uin, boolean onoff, int pushFlag, short scene, String xiaomiId, String huaweiId,
			OnDataSendListener callback) {
		// Fields the caller cannot set go in as fixed values: an empty byte array, false, two zero
		// shorts and two empty strings.
		super(uin, "wns.pushregister", new WnsCmdPushRegisterReq(uidBytes(uin), new byte[0], onoff, false, (short) 0,
				(short) 0, String.valueOf(uin), pushFlag, "", scene, "", xiaomiId == null ? "" : xiaomiId,
				huaweiId == null ? "" : huaweiId), WnsCmdPushRegisterRsp.class, callback);
		this.onoff = onoff;
		this.pushFlag = pushFlag;
		this.scene = scene;
		// Nulls become "" both here and in the struct, so each field always equals what was sent.
		// For example, a null huaweiId is sent and kept as "".
		this.xiaomiId = xiaomiId == null ? "" : xiaomiId;
		this.huaweiId = huaweiId == null ? "" : huaweiId;
	}
}
