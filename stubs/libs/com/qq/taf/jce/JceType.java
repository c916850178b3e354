// Stand-in for the JCE codec (com.qq.taf.jce): the wire type codes shared by the output and input streams.
package com.qq.taf.jce;

/**
 * Wire layout, one field after another: a head, then the value. The head is an unsigned varint
 * holding (tag << 4 | type). Integers (short, int, long) are zigzag varints, so small values take
 * one byte; byte and boolean take one byte; float and double are big-endian IEEE bits; String and
 * byte[] are a varint length and the bytes; a list is a varint count and its elements, each written
 * as a field with tag 0; a map is a varint count and its entries, key with tag 0 and value with tag
 * 1; a struct is STRUCT, its fields, then a head of type END.
 */
final class JceType {

    /**
     * The library's JCE uses other type codes, one-byte heads and fixed-width big-endian numbers,
     * so its bytes do not decode here.
     */
    static final int END = 0;
    static final int BOOL = 1;
    static final int BYTE = 2;
    static final int SHORT = 3;
    static final int INT = 4;
    static final int LONG = 5;
    static final int FLOAT = 6;
    static final int DOUBLE = 7;
    static final int STRING = 8;
    static final int BYTES = 9;
    static final int LIST = 10;
    static final int MAP = 11;
    static final int STRUCT = 12;

    private static final String[] NAMES = {"end", "boolean", "byte", "short", "int", "long",
            "float", "double", "String", "byte[]", "list", "map", "struct"};

    static String name(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "type " + type;
    }

    private JceType() {
    }
}
