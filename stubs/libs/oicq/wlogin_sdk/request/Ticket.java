// Stand-in for the QQ sign-in SDK's Ticket: one signature of a sign-in (type bit, signature, its key, per-domain keys).
package oicq.wlogin_sdk.request;

import java.util.Map;

public class Ticket
{
	/** The sig-map bit this ticket answers (64 A2, 128 st, 4096 skey, 16384 openid/openkey, 32 web key, 1048576 pskey). */
	public int _type;
	public byte[] _sig;
	public byte[] _sig_key;
	/** Domain -> pskey, for type 1048576 only. */
	public Map<String, byte[]> _pskey_map;

	public Ticket(int type, byte[] sig, byte[] sigKey, Map<String, byte[]> pskeyMap)
	{
		_type = type;
		_sig = sig;
		_sig_key = sigKey;
		_pskey_map = pskeyMap;
	}
}
