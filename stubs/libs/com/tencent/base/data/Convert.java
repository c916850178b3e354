// Stand-in for the Tencent base library's Convert: big-endian byte/number/IPv4 conversions.
package com.tencent.base.data;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public final class Convert {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Convert() {
	}

	/** Four bytes, most significant first, as "a.b.c.d"; null if not four bytes. */
	public static String IPv4ToStr(byte[] ip) {
		if (ip == null || ip.length != 4) {
			return null;
		}
		return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
	}

	/** "a.b.c.d" as four bytes; null if not a dotted IPv4 address. */
	public static byte[] strToIPv4(String ip) {
		if (ip == null) {
			return null;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return null;
		}
		byte[] out = new byte[4];
		try {
			for (int i = 0; i < 4; i++) {
				int v = Integer.parseInt(parts[i]);
				if (v < 0 || v > 255) {
					return null;
				}
				out[i] = (byte) v;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return out;
	}

	/** An address held as an int (first octet in the high byte) as "a.b.c.d". */
	public static String intToIPv4_Reverse(int ip) {
		return IPv4ToStr(intToBytes(ip));
	}

	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static byte[] longToBytes(long v) {
		byte[] out = new byte[8];
		for (int i = 7; i >= 0; i--) {
			out[i] = (byte) v;
			v >>>= 8;
		}
		return out;
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) (v >>> 8), (byte) v };
	}

	public static int bytesToInt(byte[] b) {
		return bytesToInt(b, 0);
	}

	/** Four bytes from offset; 0 if the array is too short. */
	public static int bytesToInt(byte[] b, int offset) {
		if (b == null || offset < 0 || b.length < offset + 4) {
			return 0;
		}
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
				| (b[offset + 3] & 0xFF);
	}

	public static long bytesToLong(byte[] b) {
		if (b == null || b.length < 8) {
			return 0;
		}
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}

	public static short bytesToShort(byte[] b) {
		if (b == null || b.length < 2) {
			return 0;
		}
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	public static int bytesToUshort(byte[] b) {
		return bytesToShort(b) & 0xFFFF;
	}

	/** UTF-8 text; "" for null. */
	public static String bytesToStr(byte[] b) {
		if (b == null) {
			return "";
		}
		return new String(b, Charset.forName("UTF-8"));
	}

	/** The first len bytes, each taken as a US-ASCII character. */
	public static String bytesToASCIIString(byte[] b, int len) {
		if (b == null) {
			return "";
		}
		return new String(b, 0, Math.min(len, b.length), Charset.forName("US-ASCII"));
	}

	public static String bytesToHexStr(byte[] b) {
		if (b == null) {
			return null;
		}
		char[] out = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			out[2 * i] = HEX[(b[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[b[i] & 0x0F];
		}
		return new String(out);
	}

	/** True if both arrays hold the same bytes. */
	public static boolean compare(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/** Reads up to len bytes; the array is as long as what was read. */
	public static byte[] readByte(ByteArrayInputStream in, int len) {
		byte[] buf = new byte[len];
		int n = readBytes(in, buf, 0, len);
		if (n == len) {
			return buf;
		}
		byte[] out = new byte[Math.max(n, 0)];
		System.arraycopy(buf, 0, out, 0, out.length);
		return out;
	}

	/** Reads up to len bytes into buf at off; returns how many were read. */
	public static int readBytes(ByteArrayInputStream in, byte[] buf, int off, int len) {
		int n = in.read(buf, off, len);
		return n < 0 ? 0 : n;
	}
}
