// Stand-in for the JCE helpers (com.qq.taf.jce): field equality used by the structs' equals.
package com.qq.taf.jce;

import java.util.Arrays;

/** {@code a(x, y)} tells whether two field values are equal; objects null-safe, arrays by content. */
public final class JceUtil {

    private JceUtil() {
    }

    public static boolean a(boolean x, boolean y) {
        return x == y;
    }

    public static boolean a(byte x, byte y) {
        return x == y;
    }

    public static boolean a(short x, short y) {
        return x == y;
    }

    public static boolean a(int x, int y) {
        return x == y;
    }

    public static boolean a(long x, long y) {
        return x == y;
    }

    public static boolean a(byte[] x, byte[] y) {
        return Arrays.equals(x, y);
    }

    public static boolean a(Object x, Object y) {
        if (x == null || y == null) {
            return x == y;
        }
        if (x.getClass().isArray() && y.getClass().isArray()) {
            return Arrays.deepEquals(new Object[] {x}, new Object[] {y});
        }
        return x.equals(y);
    }
}
