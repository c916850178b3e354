// Stand-in for the QQ sign-in SDK's WFastLoginInfo: what a quick login through another QQ app hands back (the account's A1).
package oicq.wlogin_sdk.request;

public class WFastLoginInfo
{
	public byte[] _outA1;

	public WFastLoginInfo(byte[] outA1)
	{
		_outA1 = outA1;
	}
}
