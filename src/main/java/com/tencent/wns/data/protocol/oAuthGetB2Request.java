/*
 * Sends a request under the command wns.getb2, encrypting with the locally stored B2 key when one
 * is present and falling back to EmptyCryptor otherwise.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class oAuthGetB2Request extends B2Request{

    private static final String TAG = "oAuthGetB2Request";
    byte[] UID = null;
    
    public oAuthGetB2Request(long uin)
    {
        super(uin);
        this.setCommand("wns.getb2");
        
        WnsLog.i(TAG, "oAuthGetB2Request init");
        
    }
    
    @Override
    protected Cryptor getCryptor()
    {
    	Cryptor cryptor = null;
    	// The ticket found is kept in the b2ticket field, and the lookup keys on stream's uin.
    	b2ticket = TicketDB.getLocalB2Ticket(stream.getUin());

		if (b2ticket == null)
		{
			cryptor = new EmptyCryptor();
		}
		else
		{
			// An empty key array also falls back to EmptyCryptor here, not only a null one as in
			// TransferRequest's case 1.
			if (b2ticket.getB2Gt() != null && b2ticket.getB2Gt().length > 0)
			{
				cryptor = new WNSCryptor((byte) 1, b2ticket.getB2Gt());
			}
			else
			{
				cryptor = new EmptyCryptor();
			}
    	}

    	return cryptor;
    }
}
