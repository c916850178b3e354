// Stand-in for the QQ sign-in SDK's RSACrypt: RSA (PKCS#1 v1.5) encryption under an X.509-encoded public key.
package oicq.wlogin_sdk.tools;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACrypt
{
	/** The SDK takes the app's Context; encrypting needs nothing from it. */
	public RSACrypt(Context context)
	{
	}

	/**
	 * Encrypts data block by block (key size - 11 bytes each) and returns the blocks joined, or null
	 * when the key or the cipher fails.
	 */
	public byte[] EncryptData(byte[] publicKey, byte[] data)
	{
		try
		{
			RSAPublicKey key = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(int off = 0; off < data.length; off += block)
				out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));

			return out.toByteArray();
		}
		catch(Exception e)
		{
			if(util.LOG_LEVEL > 0)
				Log.w("wlogin_sdk", "EncryptData failed", e);
			return null;
		}
	}
}
