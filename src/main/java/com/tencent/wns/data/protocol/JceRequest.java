/*
 * Carries one JCE struct as the request body and turns the reply body back into rspClass.
 * getBusiData encodes req, and getCryptor picks the key and caches the B2 ticket that
 * Request.headerTicket later puts in the header. requestSuccess decodes the reply before onReply
 * hands it on. Decode failures and transport errors both end in notifyFailed.
 */
package com.tencent.wns.data.protocol;

import com.qq.taf.jce.JceStruct;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

/**
 * A request of the session itself: its body is one WnsCmd* struct and its reply body decodes to
 * rspClass (null when the reply carries nothing). The decoded reply, or the QmfDownstream when
 * there is no reply class, goes to the listener. Encrypted with the account's B2 GT key when one
 * is stored, else with the empty key.
 */
public class JceRequest<T extends JceStruct> extends Request {

	/** The reply body could not be decoded as the expected struct. */
	public static final int ERR_DECODE = 540;

	protected JceStruct req;
	protected Class<T> rspClass;

	public JceRequest(long uin, String cmd, JceStruct req, Class<T> rspClass, OnDataSendListener callback) {
		super(uin);
		setCommand(cmd);
		setCallback(callback);
		this.req = req;
		this.rspClass = rspClass;
	}

	@Override
	byte[] getBusiData() {
		// A null req sends an empty body rather than failing.
		return req == null ? new byte[0] : WupTool.encodeWup(req);
	}

	@Override
	protected Cryptor getCryptor() {
		// Stored in b2ticket because Request.executeRequest calls getCryptor before headerTicket,
		// which reuses this ticket instead of reading TicketDB again.
		b2ticket = TicketDB.getLocalB2Ticket(stream.getUin());
		if (b2ticket != null && b2ticket.getB2() != null && b2ticket.getB2Gt() != null && b2ticket.getB2Gt().length > 0) {
			return new WNSCryptor((byte) 1, b2ticket.getB2Gt());
		}
		// Cleared so that a ticket kept from an earlier call is not put in the header of a packet
		// sent with the empty key.
		b2ticket = null;
		return new EmptyCryptor();
	}

	@Override
	void requestSuccess(QmfDownstream retdata) {
		T rsp = null;
		// Replies are checked only when a class is expected; with rspClass null, even a null or
		// empty retdata counts as success.
		if (rspClass != null) {
			if (retdata == null || retdata.BusiBuff == null || retdata.BusiBuff.length == 0) {
				requestFailed(ERR_DECODE, "empty reply of " + getCommand());
				return;
			}
			rsp = WupTool.decodeWup(rspClass, retdata.BusiBuff);
			if (rsp == null) {
				requestFailed(ERR_DECODE, "bad reply of " + getCommand());
				return;
			}
		}
		onReply(retdata, rsp);
	}

	/** Hands the reply to the listener; subclasses turn it into what their callers expect. */
	protected void onReply(QmfDownstream retdata, T rsp) {
		if (mCallback != null) {
			mCallback.onDataSendSuccess(getResponseUin(), 0, rsp != null ? rsp : retdata, mHasTlv);
		}
	}

	@Override
	void requestFailed(int error, String reason) {
		notifyFailed(error, reason);
	}

	/** UID field of the WnsCmd* structs: the uin as its decimal text. */
	protected static byte[] uidBytes(long uin) {
		// Example: uin 10001 gives the five bytes of "10001".
		return String.valueOf(uin).getBytes();
	}
}
