/*
 * Callback surface that Request and JceRequest drive: success and failure reports for requests,
 * plus progress calls for multi-part replies.
 */
package com.tencent.wns.data.protocol;

/**
 * Result of one request sent through the session. uin is the uin the reply names (the request's
 * uin when there is no reply); data is the reply (for transfers the QmfDownstream, for the session's
 * own requests the decoded reply struct or ticket).
 */
public interface OnDataSendListener {

	/**
	 * JceRequest always passes wnsCode 0 here and forwards its mHasTlv flag as hasNext.
	 */
	void onDataSendSuccess(long uin, int wnsCode, Object data, boolean hasNext);

	/**
	 * Reached through Request.notifyFailed with the response uin, which stays the request's uin
	 * unless a reply named another.
	 */
	void onDataSendFailed(long uin, int wnsCode, String wnsMessage);

	/**
	 * One part of a reply that the server sends in several packets (TLV); hasNext tells whether
	 * more parts follow.
	 */
	void onDataSendProgress(long uin, boolean hasNext, byte[] data);
}
