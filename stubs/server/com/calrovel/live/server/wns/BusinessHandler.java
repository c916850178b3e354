// Replacement of the WNS access server (own code): the business behind it, registered by the test that starts it.
package com.calrovel.live.server.wns;

/**
 * Answers the business commands (every command that is not the access server's own "wns.*").
 */
public interface BusinessHandler {

	/**
	 * @param cmd  the command the client sent (TransferArgs command)
	 * @param uid  the uin of the packet
	 * @param data the business bytes (already decompressed)
	 * @return the reply's business bytes
	 * @throws Exception to answer with an error (WnsCode 1, message of the exception)
	 */
	byte[] handle(String cmd, long uid, byte[] data) throws Exception;
}
