/*
 * Runs real packet exchanges with an in-process AccessServer over a socket. packet() builds each
 * request as a client does (UpStream, then encryption, then the outer header fields), exchange()
 * writes it and reads one length-framed reply, and Parser decodes that reply. The steps must run
 * in order: the anonymous-uid call yields the uid, B2 ticket and key that the echo and getconfig
 * packets are encrypted under, and saving that ticket in TicketDB lets Parser decrypt the replies.
 * The seq field is shared by all packets, and tearDown clears the custom server, closes the socket
 * and stops the server.
 */
package com.tencent.wns.data.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovel.live.server.wns.AccessServer;
import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiRsp;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.Parser;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Packets built by UpStream (compressed, encrypted, behind the free-flow agent header)
 * are read by the access-server replacement, and Parser reads its replies (zipped, under a B2
 * key, with config sections for WupTool.unpackAttribute, a ping); a damaged reply parses to nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PacketRoundTripTest {

	private AccessServer server;
	private Socket socket;
	/**
	 * packet() pre-increments this, so the first packet carries 101, the echo 102, and so on.
	 */
	private int seq = 100;

	@After
	public void tearDown() throws IOException {
		// The custom server lives on the SessionManager singleton; clearing it keeps later tests
		// from building agent-header packets.
		SessionManager.Instance().setCustomServer(null);
		if (socket != null) {
			socket.close();
		}
		server.stop();
	}

	@Test
	public void serverReadsUpStreamPacketsAndParserReadsItsReplies() throws Exception {
		Global.init(RuntimeEnvironment.getApplication(), null);
		// start() returns the server itself, already listening when the socket below connects.
		server = new AccessServer().start();
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("HeartbeatTime", 180000L);
		settings.put("LogUploadUrl", "http://127.0.0.1/log");
		// The server keeps this section and returns it in the later wns.getconfig reply.
		server.setConfig("WNSSettting", settings);
		// A free-flow server: every packet goes behind the operator agent's header.
		CustomizeServer freeFlow = new CustomizeServer();
		freeFlow.setType("wns.free.flow.ip");
		freeFlow.setAccAddress(server.getAddress());
		freeFlow.setOperator(Operator.Unicom);
		freeFlow.setBizBuf("flow-order".getBytes());
		// With this wns.free.flow.ip server set, every packet built gets the operator agent's
		// header in front.
		SessionManager.Instance().setCustomServer(freeFlow);
		socket = new Socket("127.0.0.1", server.getPort());

		// Under the empty key the server opens an anonymous channel: a B2 ticket and its key.
		byte[] busi = WupTool.encodeWup(new WnsCmdGetAnonymousUidBusiReq(null, "device-1".getBytes(), (byte) 0));
		// The empty key: no ticket, flag 0 and an EmptyCryptor, since no B2 ticket exists yet.
		byte[] packet = packet(0, "wns.getanonymousuid", busi, false, new EmptyCryptor(), null, 0);
		// The first byte is the agent version, showing the free-flow header was put in front.
		assertEquals(Stream.OcAgentVersion, packet[0]);
		QmfDownstream down = new Parser(exchange(packet)).parse();
		assertEquals(0, down.WnsCode);
		WnsCmdGetAnonymousUidBusiRsp anonymous = WupTool.decodeWup(WnsCmdGetAnonymousUidBusiRsp.class, down.BusiBuff);
		assertArrayEquals("device-1".getBytes(), anonymous.extra);
		// The anonymous uid comes in the downstream's Uin, not in the business response.
		long uid = down.Uin;
		byte[] b2 = anonymous.secret_key.B2;
		byte[] gtKey = anonymous.secret_key.GTKEY_B2;
		// Parser finds the B2 key for the uid through this saved ticket, so every encrypted reply
		// below depends on this line.
		TicketDB.saveB2Ticket(uid, new B2Ticket(b2, gtKey), false);

		// Compressed business data under the B2 key; the echo comes back zipped under the same key.
		StringBuilder text = new StringBuilder();
		// 400 repeats of "room N entered;" make several kilobytes of repetitive text, which the
		// reply comes back compressed.
		for (int i = 0; i < 400; i++) {
			text.append("room ").append(i).append(" entered;");
		}
		busi = text.toString().getBytes();
		// Read before packet() pre-increments seq, so seq + 1 is the seq the echo packet will
		// carry.
		int echoSeq = seq + 1;
		byte[] reply = exchange(packet(uid, "wns.echo", busi, true, new WNSCryptor((byte) 1, gtKey), b2, 0));
		// The int at byte offset 10 of the reply holds flags; masking with 0xA keeps bits 2 and 8,
		// and 10 means both compressed and zip are set.
		assertEquals(2 | 8, ByteBuffer.wrap(reply).getInt(10) & 0xA); // compressed, zip
		Parser parser = new Parser(reply);
		down = parser.parse();
		assertEquals(0, down.WnsCode);
		assertEquals(echoSeq, down.Seq);
		// getUin reads the uin of the parsed reply, which is the anonymous uid assigned above.
		assertEquals(uid, parser.getUin());
		assertArrayEquals(busi, down.BusiBuff);

		// The config reply carries each section as a WUP attribute blob.
		down = new Parser(exchange(packet(uid, "wns.getconfig", new byte[0], false, new WNSCryptor((byte) 1, gtKey), b2, 0))).parse();
		byte[] section = down.Extra.get("WNSSettting");
		assertNotNull(section);
		assertEquals(180000L, WupTool.unpackAttribute("HeartbeatTime", section));
		assertEquals("http://127.0.0.1/log", WupTool.unpackAttribute("LogUploadUrl", section));
		// A key absent from the section gives null, not an exception.
		assertNull(WupTool.unpackAttribute("NoSuchSetting", section));

		// A ping (the flag of the speed test's probe) is answered in kind: nothing to read.
		Parser ping = new Parser(exchange(packet(uid, "wns.echo", new byte[1], false, new EmptyCryptor(), null, 0x100)));
		// A ping reply has no downstream, so parse returns null, and isPing tells it apart from a
		// reply that failed to parse.
		assertNull(ping.parse());
		assertTrue(ping.isPing());

		// One damaged byte in the body: nothing comes out of it.
		reply[reply.length - 5] ^= 0x5A;
		assertNull(new Parser(reply).parse());
	}

	/** What Request.executeRequest does: the QmfUpstream from UpStream, encrypted, behind the header. */
	private byte[] packet(long uin, String cmd, byte[] busi, boolean compress, Cryptor cryptor, byte[] ticket, int flag) {
		UpStream stream = new UpStream();
		stream.setUin(uin);
		stream.setVersion((char) 3);
		stream.setSeqNo(++seq);
		stream.setCommand(cmd);
		// createUpStream serializes the uin, version, seq and command set above, so those must
		// come first; the cryptor type, ticket and flag set after it only go into the outer packet
		// around the encrypted bytes.
		byte[] up = stream.createUpStream(busi, compress, new UniAttribute(), new RetryInfo((short) 0, (short) 0, 0L),
				"model=test", 0L, true, new QmfTokenInfo(0, new byte[0], null), "", "");
		// The cryptor type in the header tells the server how to decrypt the stream; the ticket is
		// null for the anonymous call.
		stream.setCryptor(cryptor.getType());
		stream.setTicket(ticket);
		stream.setFlag(flag);
		stream.setStream(cryptor.encrypt(up));
		return stream.toByteArray();
	}

	/** Sends one packet and reads the server's reply packet. */
	private byte[] exchange(byte[] packet) throws IOException {
		socket.getOutputStream().write(packet);
		socket.getOutputStream().flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Every reply starts with 8 bytes whose int at offset 4 is the whole packet's length, head
		// included; a length of 120 means 112 more bytes are read.
		byte[] head = new byte[8];
		in.readFully(head);
		byte[] reply = new byte[ByteBuffer.wrap(head).getInt(4)];
		// The head is copied back so Parser gets the complete packet from byte 0.
		System.arraycopy(head, 0, reply, 0, 8);
		in.readFully(reply, 8, reply.length - 8);
		return reply;
	}
}
