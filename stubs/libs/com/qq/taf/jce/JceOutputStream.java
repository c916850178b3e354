// Stand-in for the JCE output stream (com.qq.taf.jce): writes tagged fields into a growing buffer.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

/**
 * Writes fields as described in {@link JceType}. Callers write the fields of a struct in rising
 * tag order; {@link #b()} returns what has been written so far.
 */
public class JceOutputStream {

    private ByteBuffer buf = ByteBuffer.allocate(128);
    private String encoding = "UTF-8";
    private OnIllegalArgumentException onError;

    public JceOutputStream() {
    }

    /** Sets the charset used for strings (default UTF-8). */
    public void a(String encoding) {
        this.encoding = encoding;
    }

    /** Sets the hook told when the buffer cannot grow. */
    public void a(OnIllegalArgumentException listener) {
        this.onError = listener;
    }

    /** The bytes written so far. */
    public byte[] b() {
        byte[] out = new byte[buf.position()];
        System.arraycopy(buf.array(), 0, out, 0, out.length);
        return out;
    }

    public void a(boolean v, int tag) {
        head(tag, JceType.BOOL);
        put((byte) (v ? 1 : 0));
    }

    public void b(byte v, int tag) {
        head(tag, JceType.BYTE);
        put(v);
    }

    public void a(short v, int tag) {
        head(tag, JceType.SHORT);
        zigzag(v);
    }

    public void a(int v, int tag) {
        head(tag, JceType.INT);
        zigzag(v);
    }

    public void a(long v, int tag) {
        head(tag, JceType.LONG);
        zigzag(v);
    }

    public void a(float v, int tag) {
        head(tag, JceType.FLOAT);
        reserve(4);
        buf.putFloat(v);
    }

    public void a(double v, int tag) {
        head(tag, JceType.DOUBLE);
        reserve(8);
        buf.putDouble(v);
    }

    public void a(String v, int tag) {
        byte[] bytes;
        try {
            bytes = v.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("unsupported encoding " + encoding, e);
        }
        head(tag, JceType.STRING);
        bytes(bytes);
    }

    public void a(byte[] v, int tag) {
        head(tag, JceType.BYTES);
        bytes(v);
    }

    public void a(JceStruct v, int tag) {
        head(tag, JceType.STRUCT);
        v.writeTo(this);
        head(0, JceType.END);
    }

    /** A list; each element may be any type this stream writes, including structs and lists. */
    public void a(Collection<?> v, int tag) {
        // A null list throws here on v.size(), but the library's stream writes null as an empty
        // list; the map writer below behaves the same way.
        head(tag, JceType.LIST);
        varint(v.size());
        for (Object element : v) {
            a(element, 0);
        }
    }

    public void a(Map<?, ?> v, int tag) {
        head(tag, JceType.MAP);
        varint(v.size());
        for (Map.Entry<?, ?> entry : v.entrySet()) {
            a(entry.getKey(), 0);
            a(entry.getValue(), 1);
        }
    }

    /** Writes a value of any supported type, chosen by its run-time class. */
    public void a(Object v, int tag) {
        if (v == null) {
            throw new IllegalArgumentException("null value at tag " + tag);
        } else if (v instanceof Boolean) {
            a(((Boolean) v).booleanValue(), tag);
        } else if (v instanceof Byte) {
            b(((Byte) v).byteValue(), tag);
        } else if (v instanceof Short) {
            a(((Short) v).shortValue(), tag);
        } else if (v instanceof Integer) {
            a(((Integer) v).intValue(), tag);
        } else if (v instanceof Long) {
            a(((Long) v).longValue(), tag);
        } else if (v instanceof Float) {
            a(((Float) v).floatValue(), tag);
        } else if (v instanceof Double) {
            a(((Double) v).doubleValue(), tag);
        } else if (v instanceof String) {
            a((String) v, tag);
        } else if (v instanceof byte[]) {
            a((byte[]) v, tag);
        } else if (v instanceof JceStruct) {
            a((JceStruct) v, tag);
        } else if (v instanceof Collection) {
            a((Collection<?>) v, tag);
        } else if (v instanceof Map) {
            a((Map<?, ?>) v, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + v.getClass().getName() + " at tag "
                    + tag);
        }
    }

    private void head(int tag, int type) {
        if (tag < 0) {
            throw new IllegalArgumentException("negative tag " + tag);
        }
        varint(((long) tag << 4) | type);
    }

    private void bytes(byte[] v) {
        varint(v.length);
        reserve(v.length);
        buf.put(v);
    }

    /**
     * Integers go out as zigzag varints, so -1 becomes 1 and 1 becomes 2; the library writes the
     * narrowest fixed big-endian width instead, and zero as a head alone.
     */
    private void zigzag(long v) {
        varint((v << 1) ^ (v >> 63));
    }

    private void varint(long v) {
        reserve(10);
        while ((v & ~0x7FL) != 0) {
            buf.put((byte) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        buf.put((byte) v);
    }

    private void put(byte v) {
        reserve(1);
        buf.put(v);
    }

    /** Grows the buffer so that n more bytes fit. */
    private void reserve(int n) {
        if (buf.remaining() >= n) {
            return;
        }
        int oldLen = buf.capacity();
        int newLen = (oldLen + n) * 2;
        ByteBuffer grown;
        try {
            grown = ByteBuffer.allocate(newLen);
        } catch (IllegalArgumentException e) {
            if (onError != null) {
                onError.onException(e, buf, oldLen, newLen);
            }
            throw e;
        }
        buf.flip();
        grown.put(buf);
        buf = grown;
    }
}
