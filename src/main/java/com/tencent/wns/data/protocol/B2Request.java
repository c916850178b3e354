/*
 * Sends "wns.login" for a uin and turns the reply into a B2Ticket. getCryptor picks the key from
 * the locally stored A2 ticket, and falls back to EmptyCryptor when that ticket, its ST key or its
 * A2 is missing. onReply rejects a reply that lacks either B2 or its GT key, then takes the uin
 * from the reply's sUID when it parses. It passes the ticket to the listener, if one is set.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

/**
 * Asks the server for a B2 ticket (WnsCmdLoginReq -> WnsCmdLoginRsp). By default it proves the
 * account with its A2 ticket: the packet is encrypted with the A2 session key and carries the A2
 * ticket in its header. The listener gets the new B2Ticket (B2 and its GT key) as data and decides
 * where to keep it.
 */
public class B2Request extends JceRequest<WnsCmdLoginRsp> {

	public B2Request(long uin) {
		super(uin, "wns.login", new WnsCmdLoginReq(uidBytes(uin), new byte[0], 0, String.valueOf(uin)),
				WnsCmdLoginRsp.class, null);
	}

	@Override
	protected Cryptor getCryptor() {
		// Re-read from TicketDB on every call and kept in a2ticket, so a ticket stored since the
		// last request is picked up.
		a2ticket = TicketDB.getLocalA2Ticket(getUIN());
		if (a2ticket != null && a2ticket.getStKey() != null && a2ticket.getA2() != null) {
			return new WNSCryptor((byte) 3, a2ticket.getStKey());
		}
		return new EmptyCryptor();
	}

	@Override
	protected void onReply(QmfDownstream retdata, WnsCmdLoginRsp rsp) {
		if (rsp.B2 == null || rsp.B2.length == 0 || rsp.GTKEY_B2 == null || rsp.GTKEY_B2.length == 0) {
			requestFailed(ERR_DECODE, "no B2 in reply of " + getCommand());
			return;
		}
		if (rsp.sUID != null && rsp.sUID.length() > 0) {
			try {
				// For example, sUID "10001" sets the response uin to 10001, while "abc" throws
				// NumberFormatException and the header uin stays.
				setResponseUin(Long.parseLong(rsp.sUID));
			} catch (NumberFormatException e) {
				// keeps the uin of the packet header
			}
		}
		B2Ticket ticket = new B2Ticket(rsp.B2, rsp.GTKEY_B2);
		if (mCallback != null) {
			mCallback.onDataSendSuccess(getResponseUin(), 0, ticket, false);
		}
	}
}
