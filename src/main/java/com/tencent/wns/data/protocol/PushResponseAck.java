/*
 * Sends a PushRspData body under "wns.pushrsp" with no reply class, so on success the listener
 * gets the QmfDownstream. The nested struct writes and reads its two fields by tag.
 */
package com.tencent.wns.data.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Acknowledges a push ("wns.pushrsp"): the push time and mark the server sent with it, so the
 * server drops what was delivered.
 */
public class PushResponseAck extends JceRequest<JceStruct> {

	public PushResponseAck(long uin, PushRspData data, OnDataSendListener callback) {
		super(uin, "wns.pushrsp", data, null, callback);
		// 10 s instead of the 30 s default.
		timeOut = 10 * 1000;
	}

	/** Body of the ack: ptime tag 0, Mark tag 1. */
	public static class PushRspData extends JceStruct {

		public long ptime = 0L;
		public byte[] Mark = null;

		public PushRspData() {
		}

		public PushRspData(long ptime, byte[] mark) {
			this.ptime = ptime;
			this.Mark = mark;
		}

		@Override
		public void writeTo(JceOutputStream out) {
			out.a(ptime, 0);
			// Tag 1 is left out when Mark is null, and readFrom then fills an empty array, so a
			// null Mark reads back with length 0.
			if (Mark != null) {
				out.a(Mark, 1);
			}
		}

		@Override
		public void readFrom(JceInputStream in) {
			ptime = in.a(ptime, 0, true);
			Mark = in.a(new byte[0], 1, false);
		}
	}
}
