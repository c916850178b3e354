// Stand-in for the QQ sign-in SDK's util: its log level and the per-app public key quick-login A1 is encrypted with.
package oicq.wlogin_sdk.tools;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class util
{
	/** 0 silent; above 0 the SDK logs to logcat. */
	public static int LOG_LEVEL = 0;

	private static final Map<String, KeyPair> cpKeys = new HashMap<String, KeyPair>();

	/**
	 * X.509 public key of the given app's key (version keyVersion). This stand-in makes the RSA-1024
	 * pair the first time it is asked for and keeps it for the process.
	 */
	public static byte[] get_cp_pubkey(Context context, long appId, long keyVersion)
	{
		String id = appId + "#" + keyVersion;
		synchronized(cpKeys)
		{
			KeyPair pair = cpKeys.get(id);
			if(pair == null)
			{
				try
				{
					KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
					generator.initialize(1024);
					pair = generator.generateKeyPair();
				}
				catch(NoSuchAlgorithmException e)
				{
					return null;
				}
				cpKeys.put(id, pair);
			}
			return pair.getPublic().getEncoded();
		}
	}
}
