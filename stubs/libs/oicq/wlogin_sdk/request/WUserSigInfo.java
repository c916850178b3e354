// Stand-in for the QQ sign-in SDK's WUserSigInfo: the tickets one sign-in issued, and the domains to issue pskeys for.
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.List;

public class WUserSigInfo
{
	/** Domains whose pskey the caller asks for. */
	public List<String> _domains = new ArrayList<String>();
	/** Tickets issued, one per sig-map bit. */
	public List<Ticket> _tickets = new ArrayList<Ticket>();
}
