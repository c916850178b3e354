/*
 * Picks and runs one of three packet-body codecs. createCompression maps a METHOD to a fresh,
 * stateless ICompression, and callers then compress outgoing bodies and decompress incoming ones
 * with the same method. The ZIP and SNAPPY codecs turn null input into null and log corrupt or
 * truncated input before returning null. NONE returns its argument unchanged.
 */
package com.tencent.wns.util.compress;

import com.tencent.wns.debug.WnsLog;

import org.iq80.snappy.Snappy;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Gives the compression for a packet: NONE passes data through, ZIP is zlib deflate, SNAPPY is
 * raw Snappy.
 */
public class CompressionFactory {

	private static final String TAG = "CompressionFactory";

	public enum METHOD {
		NONE, SNAPPY, ZIP
	}

	/**
	 * A null method gives null, not a codec; NONE reaches the default branch.
	 */
	public static ICompression createCompression(METHOD method) {
		if (method == null) {
			return null;
		}
		switch (method) {
		case ZIP:
			return new ZipCompression();
		case SNAPPY:
			return new SnappyCompression();
		default:
			return new NoneCompression();
		}
	}

	static class NoneCompression implements ICompression {

		@Override
		public byte[] compress(byte[] data) {
			return data;
		}

		@Override
		public byte[] decompress(byte[] data) {
			return data;
		}
	}

	static class ZipCompression implements ICompression {

		@Override
		public byte[] compress(byte[] data) {
			if (data == null) {
				return null;
			}
			// deflater.end() in the finally frees the Deflater's native memory even when deflate
			// throws.
			Deflater deflater = new Deflater();
			try {
				deflater.setInput(data);
				deflater.finish();
				// The buffer size is only a first guess that grows as needed: 100 input bytes
				// start it at 66 bytes, and 216 bytes when decompressing.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 2 + 16);
				byte[] buf = new byte[4096];
				while (!deflater.finished()) {
					int n = deflater.deflate(buf);
					bos.write(buf, 0, n);
				}
				return bos.toByteArray();
			} finally {
				deflater.end();
			}
		}

		@Override
		public byte[] decompress(byte[] data) {
			if (data == null) {
				return null;
			}
			Inflater inflater = new Inflater();
			try {
				inflater.setInput(data);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 2 + 16);
				byte[] buf = new byte[4096];
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					// Without this exit, a truncated or dictionary-protected stream would make
					// inflate return 0 forever, and the loop would never end.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						WnsLog.e(TAG, "zip data truncated, len = " + data.length);
						return null;
					}
					bos.write(buf, 0, n);
				}
				return bos.toByteArray();
			} catch (DataFormatException e) {
				WnsLog.e(TAG, "zip decompress failed", e);
				return null;
			} finally {
				inflater.end();
			}
		}
	}

	static class SnappyCompression implements ICompression {

		@Override
		public byte[] compress(byte[] data) {
			if (data == null) {
				return null;
			}
			return Snappy.compress(data);
		}

		@Override
		public byte[] decompress(byte[] data) {
			if (data == null) {
				return null;
			}
			try {
				return Snappy.uncompress(data, 0, data.length);
			} catch (Exception e) {
				WnsLog.e(TAG, "snappy decompress failed", e);
				return null;
			}
		}
	}
}
