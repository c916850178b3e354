/*
 * Base of every request. The constructor stamps uin, version and a sequence number into its
 * UpStream. Subclasses supply body, cipher and reply handling, and executeRequest turns them into
 * packet bytes. The session later calls onResponse or onError, which route to requestSuccess or
 * requestFailed. Tickets used for the cipher are cached in a2ticket and b2ticket so the header
 * carries the same ticket, and responseUin starts as the request uin.
 */
package com.tencent.wns.data.protocol;

import android.os.Build;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.NoneCryptor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the WNS access server. It owns the UpStream that carries it, picks its cipher
 * (getCryptor), gives its body (getBusiData) and handles the reply (requestSuccess / requestFailed).
 * The session numbers every request with a process-wide sequence number and matches the reply by
 * it.
 */
public abstract class Request {

	private static final String TAG = "Request";

	/** Default time a request waits for its reply, in ms. */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	private static final AtomicInteger SEQ = new AtomicInteger(0);

	/**
	 * Each request owns one UpStream. executeRequest writes the cipher type, ticket, flag and
	 * encrypted body into it, so a second call rebuilds the packet with the same sequence number.
	 */
	protected UpStream stream = new UpStream();
	/**
	 * Null unless a subclass sets them; getTokenInfo and headerTicket then fall back to TicketDB
	 * for the uin.
	 */
	protected A2Ticket a2ticket = null;
	protected B2Ticket b2ticket = null;
	protected OnDataSendListener mCallback = null;
	/**
	 * Copied into the header by executeRequest; nothing shown here changes it from 0.
	 */
	protected int flag = 0;
	protected int timeOut = DEFAULT_TIMEOUT;
	/** Set by the session for a reply that is one part of a TLV sequence with more parts to come. */
	protected boolean mHasTlv = false;
	/**
	 * Null means executeRequest sends a RetryInfo of zeros.
	 */
	protected RetryInfo retryinfo = null;

	private final long uin;
	/**
	 * Starts as uin. onResponse replaces it with a non-zero uin from the reply, and notifyFailed
	 * and JceRequest.onReply report it to the listener.
	 */
	private long responseUin;
	private boolean needCompress = false;
	/**
	 * Negative means unset, so getTokenType decides from the stored A2 ticket.
	 */
	private int tokenType = -1;
	private long sendTime = 0;
	private byte priority = 0;

	public Request(long uin) {
		this.uin = uin;
		this.responseUin = uin;
		stream.setUin(uin);
		stream.setVersion((char) 3);
		// The number is taken at construction, not at send, so a request built earlier holds a
		// lower number even if it is sent later.
		stream.setSeqNo(nextSeqNo());
	}

	/** Sequence numbers start at 1; 0 is left for packets the server starts (pushes). */
	private static int nextSeqNo() {
		int seq = SEQ.incrementAndGet();
		// Overflow example: past Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE, is
		// reset to 1 and incremented, so numbering restarts at 2. If another thread moved the
		// counter first, the compare fails and the next increment is used as is.
		if (seq <= 0) {
			SEQ.compareAndSet(seq, 1);
			seq = SEQ.incrementAndGet();
		}
		return seq;
	}

	public static int getAppID() {
		return Stream.getAppID();
	}

	public static String getQUA() {
		return Stream.getQUA();
	}

	public String getCommand() {
		return stream.getCommand();
	}

	public void setCommand(String cmd) {
		stream.setCommand(cmd);
	}

	public int getSeqNo() {
		return stream.getSeqNo();
	}

	public long getUIN() {
		return uin;
	}

	public long getResponseUin() {
		return responseUin;
	}

	public void setResponseUin(long responseUin) {
		this.responseUin = responseUin;
	}

	/**
	 * Token type sent in the QmfTokenInfo: the one set by the caller, else 64 (A2) when an A2
	 * ticket is stored for the uin, else 0.
	 */
	public int getTokenType() {
		if (tokenType >= 0) {
			return tokenType;
		}
		// Looked up on every call, so a ticket stored or removed after construction changes the
		// type sent.
		return TicketDB.getLocalA2Ticket(uin) != null ? TokenType.A2.value() : 0;
	}

	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}

	public void setCallback(OnDataSendListener callback) {
		this.mCallback = callback;
	}

	public OnDataSendListener getCallback() {
		return mCallback;
	}

	public void setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
	}

	public boolean isNeedCompress() {
		return needCompress;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public byte getPriority() {
		return priority;
	}

	/** Requests waiting for the session to open go out in order of priority, highest first. */
	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public boolean hasTlv() {
		return mHasTlv;
	}

	public void setHasTlv(boolean hasTlv) {
		this.mHasTlv = hasTlv;
	}

	/** Cipher of the body; requests without a ticket send in the clear. */
	protected Cryptor getCryptor() {
		return new NoneCryptor();
	}

	/** Body carried in QmfUpstream.BusiBuff. */
	abstract byte[] getBusiData();

	abstract void requestSuccess(QmfDownstream retdata);

	abstract void requestFailed(int error, String reason);

	/** Called by the session with a matched reply whose WnsCode is 0. */
	public void onResponse(QmfDownstream retdata) {
		// A reply uin of 0 leaves responseUin as it was.
		if (retdata != null && retdata.Uin != 0) {
			responseUin = retdata.Uin;
		}
		requestSuccess(retdata);
	}

	/** Called by the session with a failed reply, a timeout or a lost connection. */
	public void onError(int error, String reason) {
		requestFailed(error, reason);
	}

	/** Token sent with the request: A2 ticket bytes for token type 64, else just the type. */
	protected QmfTokenInfo getTokenInfo() {
		int type = getTokenType();
		// Types other than A2, and A2 without a stored ticket, send an empty key.
		byte[] key = new byte[0];
		if (type == TokenType.A2.value()) {
			A2Ticket a2 = a2ticket != null ? a2ticket : TicketDB.getLocalA2Ticket(uin);
			if (a2 != null && a2.getA2() != null) {
				key = a2.getA2();
			}
		}
		QmfTokenInfo tokenInfo = new QmfTokenInfo();
		tokenInfo.Type = type;
		tokenInfo.setKey(key);
		return tokenInfo;
	}

	/** Device description sent the first time a session talks about this device, with the host's extra device infos. */
	protected static String getDeviceInfo() {
		StringBuilder info = new StringBuilder("model=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE + "&sdk=" + Build.VERSION.SDK_INT);
		// Extras follow the fixed model, os and sdk fields in the map's iteration order.
		for (Map.Entry<String, String> extra : WnsBinder.Instance.getExtraDeviceInfos().entrySet()) {
			info.append('&').append(extra.getKey()).append('=').append(extra.getValue());
		}
		return info.toString();
	}

	/**
	 * Builds the whole packet: the QmfUpstream with this request's body, encrypted with
	 * getCryptor(), behind the WNS header (and the free-proxy header when the session needs it).
	 * The ticket in the header is the one the cipher key belongs to (B2 for enc 1, A2 for enc 3)
	 * so the server can find the key.
	 *
	 * @param sessionId       session id the server gave, 0 before it gave one
	 * @param isNewDeviceInfo whether QUA and device information go with the packet
	 * @return the packet, or null when it could not be built
	 */
	public byte[] executeRequest(int sessionId, boolean isNewDeviceInfo) {
		byte[] busi = getBusiData();
		if (busi == null) {
			busi = new byte[0];
		}
		// Must run before headerTicket, because JceRequest.getCryptor fills b2ticket and
		// headerTicket then reuses it.
		Cryptor cryptor = getCryptor();
		// A subclass that returns null sends unencrypted.
		if (cryptor == null) {
			cryptor = new NoneCryptor();
		}
		stream.setCryptor(cryptor.getType());
		stream.setTicket(headerTicket(cryptor.getType()));
		stream.setFlag(flag);

		UniAttribute wup = new UniAttribute();
		RetryInfo retry = retryinfo != null ? retryinfo : new RetryInfo((short) 0, (short) 0, 0L);
		// Compression is requested only when there is a body. The device info string is built on
		// every call, and isNewDeviceInfo is passed alongside it.
		byte[] up = stream.createUpStream(busi, needCompress && busi.length > 0, wup, retry, getDeviceInfo(), sessionId,
				isNewDeviceInfo, getTokenInfo(), "", "");
		// Both failure paths log the sequence number and return null without telling the listener,
		// so the caller must handle null.
		if (up == null) {
			WnsLog.e(TAG, "[S:" + getSeqNo() + "] createUpStream failed, cmd = " + getCommand());
			return null;
		}
		byte[] cipher = cryptor.encrypt(up);
		if (cipher == null) {
			WnsLog.e(TAG, "[S:" + getSeqNo() + "] encrypt failed, cmd = " + getCommand());
			return null;
		}
		// The encrypted upstream becomes the payload, and toByteArray adds the header around it.
		stream.setStream(cipher);
		return stream.toByteArray();
	}

	private byte[] headerTicket(byte enc) {
		// enc is the cryptor's type. Only types 1 and 3 carry a ticket; any other type sends a
		// null ticket.
		if (enc == 1) {
			// Uses the stream's uin, which the constructor set to the same uin.
			B2Ticket b2 = b2ticket != null ? b2ticket : TicketDB.getLocalB2Ticket(stream.getUin());
			return b2 != null ? b2.getB2() : null;
		}
		if (enc == 3) {
			A2Ticket a2 = a2ticket != null ? a2ticket : TicketDB.getLocalA2Ticket(uin);
			return a2 != null ? a2.getA2() : null;
		}
		return null;
	}

	/** Tells a failed request's listener; used by requests whose reply has no own handling. */
	protected void notifyFailed(int error, String reason) {
		// Logs even when no listener is set.
		WnsLog.e(TAG, "[S:" + getSeqNo() + "] [C:" + getCommand() + "] failed " + error + " " + reason);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), error, reason);
		}
	}
}
