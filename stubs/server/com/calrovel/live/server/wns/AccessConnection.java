// Replacement of the WNS access server (own code): one client connection, its packets in and out.
package com.calrovel.live.server.wns;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.NoneCryptor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Reads the client's packets on its own thread, opens each with the key its header names, lets the
 * server answer the QmfUpstream and writes the QmfDownstream back under the same key.
 */
final class AccessConnection implements Runnable {

	/** Replies whose body is bigger than this go zip-compressed. */
	private static final int COMPRESS_OVER = 4096;

	/** The key of a packet: its cipher, the uin the key belongs to (0 for none) and its B2 ticket. */
	static final class Key {
		final Cryptor cryptor;
		final long owner;
		final byte[] b2;

		Key(Cryptor cryptor, long owner, byte[] b2) {
			this.cryptor = cryptor;
			this.owner = owner;
			this.b2 = b2;
		}
	}

	private final AccessServer server;
	private final Socket socket;
	private final OutputStream out;

	AccessConnection(AccessServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	String remoteAddress() {
		return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				WnsFrames.UpPacket packet = WnsFrames.read(in);
				handle(packet);
			}
		} catch (IOException e) {
			// client gone or sent garbage: the connection ends
		} finally {
			close();
		}
	}

	private void handle(WnsFrames.UpPacket p) throws IOException {
		if ((p.flag & WnsFrames.FLAG_PING) != 0) {
			// a ping (the speed test's probe) is answered in kind, the client's IPv4 where the uin goes
			long ip = ByteBuffer.wrap(socket.getInetAddress().getAddress()).getInt() & 0xFFFFFFFFL;
			byte[] packet = WnsFrames.write((byte) 0, WnsFrames.FLAG_PING, ip << 32, null, p.seq, new byte[0]);
			synchronized (out) {
				out.write(packet);
				out.flush();
			}
			return;
		}
		QmfDownstream down = new QmfDownstream();
		down.Seq = p.seq;
		down.Uin = p.uin;
		Key key = server.resolveKey(p);
		if (key == null) {
			reply(p, down, new Key(new NoneCryptor(), 0, null), 1903, "ticket unknown or expired");
			return;
		}
		byte[] plain = key.cryptor.decrypt(p.body);
		QmfUpstream up = plain == null ? null : WupTool.decodeWup(QmfUpstream.class, plain);
		if (up == null) {
			reply(p, down, new Key(new NoneCryptor(), 0, null), 1903, "packet cannot be opened");
			return;
		}
		if (down.Seq == 0) {
			down.Seq = up.Seq;
		}
		down.ServiceCmd = up.ServiceCmd;
		byte[] busi = up.BusiBuff == null ? new byte[0] : up.BusiBuff;
		if (up.busiControl != null && up.busiControl.a == 1 && busi.length > 0) {
			busi = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(busi);
			if (busi == null) {
				reply(p, down, key, 1, "business data cannot be decompressed");
				return;
			}
		}
		try {
			server.answer(this, p, key, up, busi, down);
			reply(p, down, key, 0, "");
		} catch (AccessServer.WnsError e) {
			reply(p, down, key, e.code, e.getMessage());
		} catch (Exception e) {
			reply(p, down, key, 1, String.valueOf(e.getMessage()));
		}
	}

	private void reply(WnsFrames.UpPacket p, QmfDownstream down, Key key, int wnsCode, String msg) throws IOException {
		if (wnsCode != 0) {
			down.WnsCode = wnsCode;
			down.WnsErrorMsg = msg;
			down.BusiBuff = null;
		}
		send(down, key, 0);
	}

	/** Encodes, compresses when big, encrypts under key and writes one packet. */
	void send(QmfDownstream down, Key key, int extraFlag) throws IOException {
		byte[] body = WupTool.encodeWup(down);
		int flag = extraFlag;
		if (body.length > COMPRESS_OVER) {
			byte[] zipped = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).compress(body);
			if (zipped != null) {
				body = zipped;
				flag |= WnsFrames.FLAG_COMPRESSED | WnsFrames.FLAG_ZIP;
			}
		}
		byte[] cipher = key.cryptor.encrypt(body);
		byte[] packet = WnsFrames.write(key.cryptor.getType(), flag, down.Uin, key.b2, down.Seq, cipher);
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
	}

	void close() {
		server.connectionClosed(this);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
