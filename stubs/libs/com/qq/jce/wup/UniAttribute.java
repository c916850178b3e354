// Stand-in for the WUP attribute map (com.qq.jce.wup): named values encoded together with the JCE codec.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map of named values. Each value is encoded when it is put, as a small JCE stream: tag 0 names
 * the struct class the value needs to be read back (a struct, or a list whose first element is a
 * struct; absent otherwise) and tag 1 holds the value. {@link #d()} writes the whole map as a JCE
 * stream whose tag 0 is a map from name to those encoded values; {@link #a(byte[])} reads it back,
 * and {@link #c(String)} decodes one value: numbers keep their box type, lists come back as
 * ArrayList, maps as HashMap, structs as their own class.
 */
public class UniAttribute extends OldUniAttribute {

    private static final String LIST_PREFIX = "list:";

    private HashMap<String, byte[]> values = new HashMap<String, byte[]>();

    public UniAttribute() {
    }

    /**
     * Puts a value: a boxed number, Boolean, String, byte[], JceStruct, or a list or map of these.
     * Anything else, or a null name or value, throws IllegalArgumentException.
     */
    public void a(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException("attribute name is null");
        }
        if (value == null) {
            throw new IllegalArgumentException("attribute " + name + " is null");
        }
        JceOutputStream out = new JceOutputStream();
        out.a(encodeName);
        String structClass = structClassOf(value);
        if (structClass != null) {
            out.a(structClass, 0);
        }
        out.a(value, 1);
        values.put(name, out.b());
    }

    /** Encodes every attribute put so far. */
    public byte[] d() {
        JceOutputStream out = new JceOutputStream();
        out.a(encodeName);
        out.a(values, 0);
        return out.b();
    }

    /**
     * Replaces the attributes with those decoded from data. Data that cannot be decoded (null,
     * truncated, not an attribute map, or naming an unknown struct class) leaves the map empty.
     */
    public void a(byte[] data) {
        values = new HashMap<String, byte[]>();
        if (data == null) {
            return;
        }
        HashMap<String, byte[]> sample = new HashMap<String, byte[]>();
        sample.put("", new byte[0]);
        try {
            JceInputStream in = new JceInputStream(data);
            in.a(encodeName);
            @SuppressWarnings("unchecked")
            Map<String, byte[]> read = (Map<String, byte[]>) in.a((Object) sample, 0, true);
            HashMap<String, byte[]> decoded = new HashMap<String, byte[]>(read);
            for (byte[] value : decoded.values()) {
                decode(value);
            }
            values = decoded;
        } catch (RuntimeException e) {
            values = new HashMap<String, byte[]>();
        }
    }

    /** Whether there are no attributes. */
    public boolean b() {
        return values.isEmpty();
    }

    /** The number of attributes. */
    public int c() {
        return values.size();
    }

    /** The attribute names. */
    public Set<String> a() {
        return values.keySet();
    }

    /** The value put or decoded under name, or null when there is none. */
    public Object c(String name) {
        byte[] encoded = values.get(name);
        return encoded == null ? null : decode(encoded);
    }

    private Object decode(byte[] encoded) {
        JceInputStream in = new JceInputStream(encoded);
        in.a(encodeName);
        String structClass = in.a(0, false);
        Object sample = null;
        if (structClass != null) {
            boolean list = structClass.startsWith(LIST_PREFIX);
            JceStruct struct = newStruct(list ? structClass.substring(LIST_PREFIX.length())
                    : structClass);
            if (list) {
                List<Object> template = new ArrayList<Object>();
                template.add(struct);
                sample = template;
            } else {
                sample = struct;
            }
        }
        return in.a(sample, 1, true);
    }

    private static String structClassOf(Object value) {
        if (value instanceof JceStruct) {
            return value.getClass().getName();
        }
        if (value instanceof Collection) {
            Iterator<?> it = ((Collection<?>) value).iterator();
            if (it.hasNext()) {
                Object first = it.next();
                if (first instanceof JceStruct) {
                    return LIST_PREFIX + first.getClass().getName();
                }
            }
        }
        return null;
    }

    private static JceStruct newStruct(String className) {
        try {
            return (JceStruct) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make struct " + className, e);
        }
    }
}
