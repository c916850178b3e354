/*
 * Carries a caller's business payload to the server as a request and reports the outcome to an
 * OnDataSendListener. The constructor stores the payload, command, timeout, retry info and
 * compression choice, and sets two flag bits when TLV is requested. getBusiData hands the raw
 * payload to the base Request, and getCryptor picks the encryption from the encType code.
 * requestSuccess and requestFailed forward the response or the error code to the callback.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class TransferRequest extends Request {
	/**
	 * Both masks are OR-ed into flag when the constructor's tlv argument is true.
	 */
	private static final int TLV_MASK = 0x0010;
	private static final int TLV_NEW_MASK = 0x80000;

	private static final String TAG = "TransferRequest";
    byte[] transferData = null;
    int encType = 0;

    public TransferRequest(long UIN, byte[] data, String cmd,
                           boolean tlv, boolean isNeedCompress, int encryptType, int timeout, RetryInfo retryInfo,
                           OnDataSendListener callback)
    {
        super(UIN);
        this.setNeedCompress(isNeedCompress);
        this.setCommand(cmd);
        this.setCallback(callback);
        encType = encryptType;
        timeOut = timeout;
        transferData = data;
        this.retryinfo= retryInfo;
        // OR keeps any bits already in flag and adds the two TLV bits.
        if (tlv)
        	this.flag = flag | TLV_MASK | TLV_NEW_MASK;
    }

    @Override
    void requestSuccess(QmfDownstream retdata)
    {
    	// Exceptions thrown by the listener are caught and logged here, so they never reach
    	// whoever called requestSuccess.
    	try {
    		if(mCallback != null)
			{
    			// The second argument is always 0 on success.
    			mCallback.onDataSendSuccess(getResponseUin(), 0, retdata, mHasTlv);
			}
    	} catch (Exception e) {
    		WnsLog.e(TAG, "Transfer request exception", e);
    	}
    }

    @Override
    void requestFailed(int error, String reason)
    {
    	WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo())
                + String.format("[C:%s] ", getCommand())
                + "requestFailed errCode = " + error + com.tencent.wns.data.Error.getErrorMessage(error));

        // Without a callback the failure is only logged, and the error remapping below is skipped.
        if(mCallback != null)
        {
            // short ("$"-prefixed) command rejected while short commands are disabled
            if (error == 2103 && getCommand().startsWith("$") && !WnsCmdMap.instance().enableShortCommand())
            {
                error = 563;
                WnsLog.e(TAG, "The server not support short command, pls uses long command!");
            }

            // These four server codes are reported to the listener as 606 when the token type is
            // 193; the log line describes this case as an expired access token.
            if ( (error == 1920 || error == 1952 || error == 1950 || error == 1922 )&& getTokenType() == 193) {
                WnsLog.e(TAG, "wechat access token expired, wns error no = " + error + ", reset errorno = 606");
                error = 606;
            }

            mCallback.onDataSendFailed(getResponseUin(), error, reason);
        }
    }

	@Override
	byte[] getBusiData() {
		return transferData;
	}

    @Override
    protected Cryptor getCryptor()
    {
        Cryptor cryptor = null;
    	// Codes 0 and any unknown value use NoneCryptor, and 2 uses EmptyCryptor. Codes 1 and 3
    	// use a stored key and fall back to EmptyCryptor when either the ticket or its key is
    	// null.
    	switch(encType)
    	{
    		// no encryption
    		case 0:
    			cryptor = new NoneCryptor();
    			break;

    		// encryption with the B2 ticket key
    		case 1:
    			// The lookup keys on stream's uin, while case 3 uses getUIN(). b2ticket is a
    			// field, so the ticket found stays on the request.
    			b2ticket = TicketDB.getLocalB2Ticket(stream.getUin());
    			if (b2ticket != null)
	    		{
	    			if (b2ticket.getB2Gt() != null)
		    		{
	    				// Cryptor id 1 goes with the B2 key here, and id 3 with the A2 key in case
	    				// 3.
	    				cryptor = new WNSCryptor((byte) 1,
		    						b2ticket.getB2Gt());
		    		}
	    			else
		    		{
	    				cryptor = new EmptyCryptor();
		    		}
	    		}
    			else
	    		{
    				cryptor = new EmptyCryptor();
	    		}
    			break;

    		case 2:
    			cryptor = new EmptyCryptor();
    			break;

    		// encryption with the A2 ticket key
    		case 3:
    			a2ticket = TicketDB.getLocalA2Ticket(getUIN());
    			if (a2ticket != null)
	    		{
	    			if (a2ticket.getStKey() != null)
		    		{
	    				cryptor = new WNSCryptor((byte) 3,
		    						a2ticket.getStKey());
		    		}
	    			else
		    		{
	    				cryptor = new EmptyCryptor();
		    		}
	    		}
    			else
	    		{
	    			cryptor = new EmptyCryptor();
	    		}
    			break;

    		// default no encryption
    		default:
    			cryptor = new NoneCryptor();
    	}

        return cryptor;
    }
}
