/*
 * Sends a random body of the requested size under "wns.echo" without encryption. On success it
 * reports the whole downstream packet to the listener; on failure it passes the error to
 * notifyFailed.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.NoneCryptor;

import java.util.Random;

/**
 * "wns.echo": a body of the given size that the server sends back unchanged. Used to time an
 * access server (ScoreTest) over a connection of its own, so it needs no key.
 */
public class EchoRequest extends Request {

	private final byte[] echoData;

	public EchoRequest(long uin, int size) {
		super(uin);
		setCommand("wns.echo");
		// A negative size is clamped to 0, giving an empty body instead of a
		// NegativeArraySizeException.
		echoData = new byte[Math.max(size, 0)];
		new Random().nextBytes(echoData);
	}

	@Override
	protected Cryptor getCryptor() {
		return new NoneCryptor();
	}

	@Override
	byte[] getBusiData() {
		return echoData;
	}

	@Override
	void requestSuccess(QmfDownstream retdata) {
		if (mCallback != null) {
			mCallback.onDataSendSuccess(getResponseUin(), 0, retdata, false);
		}
	}

	@Override
	void requestFailed(int error, String reason) {
		notifyFailed(error, reason);
	}
}
