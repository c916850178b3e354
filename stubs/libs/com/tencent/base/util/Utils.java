// Stand-in for the Tencent base library's Utils: bit-flag helpers.
package com.tencent.base.util;

public final class Utils {

	private Utils() {
	}

	public static final class Bit {

		private Bit() {
		}

		/** True if every bit of mask is set in flags. */
		public static boolean has(int flags, int mask) {
			return (flags & mask) == mask;
		}

		/** flags with the bits of mask set. */
		public static int add(int flags, int mask) {
			return flags | mask;
		}
	}
}
