/*
 * Contract shared by NoneCompression, ZipCompression and SnappyCompression, so callers can switch
 * method without other changes.
 */
package com.tencent.wns.util.compress;

/**
 * One compression method for packet bodies; both calls return null when the data cannot be
 * processed.
 */
public interface ICompression {

	byte[] compress(byte[] data);

	byte[] decompress(byte[] data);
}
