// Stand-in for the JCE input stream (com.qq.taf.jce): reads tagged fields written by JceOutputStream.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads fields by tag (layout in {@link JceType}). Fields come in rising tag order, so a read of
 * tag N skips the fields with lower tags, whatever their type. When tag N is not there (a higher
 * tag, the end of the enclosing struct or the end of the data comes first) an optional read
 * returns the default it was given and a required one throws {@link JceDecodeException}
 * ("required field N missing").
 */
public class JceInputStream {

    private final ByteBuffer buf;
    private String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    /** Sets the charset used for strings (default UTF-8). */
    public void a(String encoding) {
        this.encoding = encoding;
    }

    public boolean a(boolean def, int tag, boolean req) {
        int type = find(tag, req);
        if (type < 0) {
            return def;
        }
        if (type == JceType.BOOL) {
            return buf.get() != 0;
        }
        return number(type, tag, "boolean") != 0;
    }

    public byte a(byte def, int tag, boolean req) {
        int type = find(tag, req);
        return type < 0 ? def : (byte) ranged(type, tag, Byte.MIN_VALUE, Byte.MAX_VALUE, "byte");
    }

    public short a(short def, int tag, boolean req) {
        int type = find(tag, req);
        return type < 0 ? def
                : (short) ranged(type, tag, Short.MIN_VALUE, Short.MAX_VALUE, "short");
    }

    public int a(int def, int tag, boolean req) {
        int type = find(tag, req);
        return type < 0 ? def
                : (int) ranged(type, tag, Integer.MIN_VALUE, Integer.MAX_VALUE, "int");
    }

    public long a(long def, int tag, boolean req) {
        int type = find(tag, req);
        return type < 0 ? def : number(type, tag, "long");
    }

    /** Reads a String; an absent optional one gives null. */
    public String a(int tag, boolean req) {
        int type = find(tag, req);
        if (type < 0) {
            return null;
        }
        expect(type, JceType.STRING, tag);
        return string();
    }

    /** Reads a byte[]; the sample is only a type marker, an absent optional field gives null. */
    public byte[] a(byte[] sample, int tag, boolean req) {
        int type = find(tag, req);
        if (type < 0) {
            return null;
        }
        expect(type, JceType.BYTES, tag);
        return bytes();
    }

    /**
     * Reads a struct into a new instance of the sample's class; an absent optional field gives
     * null.
     */
    public JceStruct a(JceStruct sample, int tag, boolean req) {
        int type = find(tag, req);
        if (type < 0) {
            return null;
        }
        expect(type, JceType.STRUCT, tag);
        return struct(sample, tag);
    }

    /**
     * Reads a value shaped like the sample: a list whose first element is the element template, a
     * map whose first entry is the key and value template, an array, a boxed number, a String, a
     * byte[] or a struct. A null sample (or an empty list or map) reads whatever type the data
     * holds, except structs, which need a sample. An absent optional field gives null.
     */
    public Object a(Object sample, int tag, boolean req) {
        int type = find(tag, req);
        if (type < 0) {
            return null;
        }
        return value(sample, type, tag);
    }

    private Object value(Object sample, int type, int tag) {
        if (sample == null) {
            return any(type, tag);
        }
        if (sample instanceof Boolean) {
            return type == JceType.BOOL ? Boolean.valueOf(buf.get() != 0)
                    : Boolean.valueOf(number(type, tag, "boolean") != 0);
        }
        if (sample instanceof Byte) {
            return Byte.valueOf((byte) ranged(type, tag, Byte.MIN_VALUE, Byte.MAX_VALUE, "byte"));
        }
        if (sample instanceof Short) {
            return Short.valueOf(
                    (short) ranged(type, tag, Short.MIN_VALUE, Short.MAX_VALUE, "short"));
        }
        if (sample instanceof Integer) {
            return Integer.valueOf(
                    (int) ranged(type, tag, Integer.MIN_VALUE, Integer.MAX_VALUE, "int"));
        }
        if (sample instanceof Long) {
            return Long.valueOf(number(type, tag, "long"));
        }
        if (sample instanceof Float || sample instanceof Double) {
            double d = type == JceType.FLOAT ? buf.getFloat()
                    : type == JceType.DOUBLE ? buf.getDouble() : number(type, tag, "double");
            return sample instanceof Float ? (Object) Float.valueOf((float) d) : Double.valueOf(d);
        }
        if (sample instanceof String) {
            expect(type, JceType.STRING, tag);
            return string();
        }
        if (sample instanceof byte[]) {
            expect(type, JceType.BYTES, tag);
            return bytes();
        }
        if (sample instanceof JceStruct) {
            expect(type, JceType.STRUCT, tag);
            return struct((JceStruct) sample, tag);
        }
        if (sample instanceof Collection) {
            expect(type, JceType.LIST, tag);
            Iterator<?> it = ((Collection<?>) sample).iterator();
            return list(it.hasNext() ? it.next() : null, tag);
        }
        if (sample instanceof Map) {
            expect(type, JceType.MAP, tag);
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) sample).entrySet().iterator();
            Map.Entry<?, ?> entry = it.hasNext() ? it.next() : null;
            return map(entry == null ? null : entry.getKey(), entry == null ? null : entry.getValue(),
                    tag);
        }
        if (sample.getClass().isArray()) {
            expect(type, JceType.LIST, tag);
            Class<?> component = sample.getClass().getComponentType();
            Object template = Array.getLength(sample) > 0 ? Array.get(sample, 0) : null;
            List<Object> items = list(template, tag);
            Object array = Array.newInstance(component, items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, items.get(i));
            }
            return array;
        }
        throw new JceDecodeException("cannot read tag " + tag + " as "
                + sample.getClass().getName());
    }

    /** Reads a value of the type on the wire; used when there is no sample. */
    private Object any(int type, int tag) {
        switch (type) {
            case JceType.BOOL:
                return Boolean.valueOf(buf.get() != 0);
            case JceType.BYTE:
                return Byte.valueOf(buf.get());
            case JceType.SHORT:
                return Short.valueOf((short) unzigzag());
            case JceType.INT:
                return Integer.valueOf((int) unzigzag());
            case JceType.LONG:
                return Long.valueOf(unzigzag());
            case JceType.FLOAT:
                return Float.valueOf(buf.getFloat());
            case JceType.DOUBLE:
                return Double.valueOf(buf.getDouble());
            case JceType.STRING:
                return string();
            case JceType.BYTES:
                return bytes();
            case JceType.LIST:
                return list(null, tag);
            case JceType.MAP:
                return map(null, null, tag);
            default:
                throw new JceDecodeException("struct at tag " + tag + " cannot be read without a"
                        + " sample");
        }
    }

    private List<Object> list(Object template, int tag) {
        int n = count(tag);
        ArrayList<Object> out = new ArrayList<Object>(Math.min(n, 1024));
        for (int i = 0; i < n; i++) {
            out.add(element(template, 0, tag));
        }
        return out;
    }

    private Map<Object, Object> map(Object keyTemplate, Object valueTemplate, int tag) {
        int n = count(tag);
        HashMap<Object, Object> out = new HashMap<Object, Object>();
        for (int i = 0; i < n; i++) {
            Object key = element(keyTemplate, 0, tag);
            out.put(key, element(valueTemplate, 1, tag));
        }
        return out;
    }

    /** Reads one list element or map half, which sits at the given inner tag. */
    private Object element(Object template, int innerTag, int tag) {
        if (!buf.hasRemaining()) {
            throw new JceDecodeException("data ends inside the container at tag " + tag);
        }
        long head = varint();
        int type = (int) (head & 0xF);
        if ((head >>> 4) != innerTag || type == JceType.END) {
            throw new JceDecodeException("bad element in the container at tag " + tag);
        }
        return value(template, type, tag);
    }

    private JceStruct struct(JceStruct sample, int tag) {
        JceStruct out;
        try {
            out = sample.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot make " + sample.getClass().getName() + " for tag "
                    + tag, e);
        }
        out.readFrom(this);
        // Skip the fields this struct did not read, then the end marker.
        while (true) {
            if (!buf.hasRemaining()) {
                throw new JceDecodeException("struct at tag " + tag + " has no end");
            }
            long head = varint();
            int type = (int) (head & 0xF);
            if (type == JceType.END) {
                return out;
            }
            skip(type);
        }
    }

    /**
     * Moves to tag and returns its type with the head consumed, or -1 when it is absent (the head
     * of the next field is left unread).
     */
    private int find(int tag, boolean req) {
        while (buf.hasRemaining()) {
            int start = buf.position();
            long head = varint();
            int type = (int) (head & 0xF);
            long at = head >>> 4;
            if (type == JceType.END || at > tag) {
                buf.position(start);
                break;
            }
            if (at == tag) {
                return type;
            }
            skip(type);
        }
        if (req) {
            throw new JceDecodeException("required field " + tag + " missing");
        }
        return -1;
    }

    /** Skips a value of the given type (its head already read). */
    private void skip(int type) {
        switch (type) {
            case JceType.BOOL:
            case JceType.BYTE:
                advance(1);
                break;
            case JceType.SHORT:
            case JceType.INT:
            case JceType.LONG:
                varint();
                break;
            case JceType.FLOAT:
                advance(4);
                break;
            case JceType.DOUBLE:
                advance(8);
                break;
            case JceType.STRING:
            case JceType.BYTES:
                advance(count(-1));
                break;
            case JceType.LIST:
            case JceType.MAP: {
                int n = count(-1) * (type == JceType.MAP ? 2 : 1);
                for (int i = 0; i < n; i++) {
                    skip((int) (varint() & 0xF));
                }
                break;
            }
            case JceType.STRUCT:
                while (true) {
                    int inner = (int) (varint() & 0xF);
                    if (inner == JceType.END) {
                        break;
                    }
                    skip(inner);
                }
                break;
            default:
                throw new JceDecodeException("unknown type " + type + " at " + buf.position());
        }
    }

    private long number(int type, int tag, String want) {
        switch (type) {
            case JceType.BOOL:
            case JceType.BYTE:
                return buf.get();
            case JceType.SHORT:
            case JceType.INT:
            case JceType.LONG:
                return unzigzag();
            default:
                throw new JceDecodeException("tag " + tag + " holds " + JceType.name(type)
                        + ", not " + want);
        }
    }

    private long ranged(int type, int tag, long min, long max, String want) {
        long v = number(type, tag, want);
        if (v < min || v > max) {
            throw new JceDecodeException("tag " + tag + " value " + v + " does not fit " + want);
        }
        return v;
    }

    private void expect(int type, int want, int tag) {
        if (type != want) {
            throw new JceDecodeException("tag " + tag + " holds " + JceType.name(type) + ", not "
                    + JceType.name(want));
        }
    }

    private String string() {
        byte[] b = bytes();
        try {
            return new String(b, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new JceDecodeException("unsupported encoding " + encoding, e);
        }
    }

    private byte[] bytes() {
        int n = count(-1);
        byte[] out = new byte[n];
        buf.get(out);
        return out;
    }

    private int count(int tag) {
        long n = varint();
        if (n < 0 || n > buf.remaining()) {
            throw new JceDecodeException("bad length " + n + (tag >= 0 ? " at tag " + tag : ""));
        }
        return (int) n;
    }

    private void advance(int n) {
        if (n > buf.remaining()) {
            throw new JceDecodeException("data ends too soon");
        }
        buf.position(buf.position() + n);
    }

    /**
     * Reads a zigzag varint; the library's stream reads fixed-width big-endian numbers instead,
     * where a head with no value means zero.
     */
    private long unzigzag() {
        long v = varint();
        return (v >>> 1) ^ -(v & 1);
    }

    private long varint() {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (!buf.hasRemaining()) {
                throw new JceDecodeException("data ends too soon");
            }
            byte b = buf.get();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
        throw new JceDecodeException("varint too long");
    }
}
