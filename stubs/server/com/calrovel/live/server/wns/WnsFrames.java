// Replacement of the WNS access server (own code): reads the client's WNS packets and writes the server's.
package com.calrovel.live.server.wns;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The packet layout the client's UpStream writes and its Parser reads (big-endian):
 * <pre>
 * [optional agent header: 0x88, wns offset(4), total length(4), ... up to the offset]
 * "wns\0" length(4) version(1) enc(1) flag(4) appid(4) uin(8) ticketLen(2) ticket
 * [version 2: 4 zero bytes | version 3, 4: 4 zero bytes, seq(4)] body
 * </pre>
 * The server's packets have the same head with 4 zero bytes in place of the appid and the B2 ticket
 * (when the body is under a B2 key) in place of the ticket.
 */
final class WnsFrames {

	static final byte[] WNS = {'w', 'n', 's', 0};
	static final int AGENT_VERSION = 0x88;
	static final int MAX_PACKET = 8 * 1024 * 1024;

	/** Server packet flags the client's Parser reads. */
	static final int FLAG_COMPRESSED = 0x2;
	static final int FLAG_ZIP = 0x8;
	static final int FLAG_TLV = 0x10;
	static final int FLAG_PUSH_ACK = 0x80;
	static final int FLAG_PING = 0x100;

	static final class UpPacket {
		boolean agent;
		int version;
		byte enc;
		int flag;
		int appId;
		long uin;
		byte[] ticket;
		int seq;
		byte[] body;
	}

	private WnsFrames() {
	}

	/** Reads one client packet; EOFException at the end of the stream. */
	static UpPacket read(DataInputStream in) throws IOException {
		int first = in.read();
		if (first < 0) {
			throw new EOFException();
		}
		boolean agent = false;
		byte[] head = new byte[8];
		if (first == AGENT_VERSION) {
			byte[] agentHead = new byte[8];
			in.readFully(agentHead);
			int offset = ByteBuffer.wrap(agentHead).getInt(0);
			if (offset < 9 || offset > MAX_PACKET) {
				throw new IOException("bad agent offset " + offset);
			}
			skip(in, offset - 9);
			in.readFully(head);
			agent = true;
		} else {
			head[0] = (byte) first;
			in.readFully(head, 1, 7);
		}
		for (int i = 0; i < 4; i++) {
			if (head[i] != WNS[i]) {
				throw new IOException("not a WNS packet");
			}
		}
		int len = ByteBuffer.wrap(head).getInt(4);
		if (len < 28 || len > MAX_PACKET) {
			throw new IOException("bad packet length " + len);
		}
		byte[] packet = new byte[len];
		System.arraycopy(head, 0, packet, 0, 8);
		in.readFully(packet, 8, len - 8);

		ByteBuffer b = ByteBuffer.wrap(packet);
		UpPacket p = new UpPacket();
		p.agent = agent;
		b.position(8);
		p.version = b.get() & 0xFF;
		p.enc = b.get();
		p.flag = b.getInt();
		p.appId = b.getInt();
		p.uin = b.getLong();
		int ticketLen = b.getShort() & 0xFFFF;
		p.ticket = new byte[ticketLen];
		b.get(p.ticket);
		if (p.version == 2) {
			b.getInt();
		} else if (p.version == 3 || p.version == 4) {
			b.getInt();
			p.seq = b.getInt();
		}
		p.body = new byte[b.remaining()];
		b.get(p.body);
		return p;
	}

	private static void skip(DataInputStream in, int n) throws IOException {
		byte[] buf = new byte[Math.min(Math.max(n, 0), 4096)];
		while (n > 0) {
			int r = in.read(buf, 0, Math.min(n, buf.length));
			if (r < 0) {
				throw new EOFException();
			}
			n -= r;
		}
	}

	/** One server packet (version 3, so the client reads seq from the head). */
	static byte[] write(byte enc, int flag, long uin, byte[] b2, int seq, byte[] body) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(40 + body.length);
		ByteBuffer h = ByteBuffer.allocate(36 + (b2 == null ? 0 : b2.length));
		h.put(WNS);
		h.putInt(0);
		h.put((byte) 3);
		h.put(enc);
		h.putInt(flag);
		h.putInt(0);
		h.putLong(uin);
		h.putShort((short) (b2 == null ? 0 : b2.length));
		if (b2 != null) {
			h.put(b2);
		}
		h.putInt(0);
		h.putInt(seq);
		bos.write(h.array(), 0, h.position());
		bos.write(body, 0, body.length);
		byte[] packet = bos.toByteArray();
		ByteBuffer.wrap(packet).putInt(4, packet.length);
		return packet;
	}
}
