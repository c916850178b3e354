/*
 * Holds a ticket type, its key bytes and a map of extra integer-coded values, and converts them to
 * and from the Jce tagged format. readFrom uses static templates, built on first use, for the byte
 * array and the map. writeTo always sends Type, and sends Key and ext_key only when they are
 * non-null. QmfUpstream carries one as its Token and reads it through its own shared template
 * instance.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Ticket sent in every upstream packet. Tags are Type 0, Key 1 and ext_key 2; ext_key maps the
 * TokenMapKey codes (1 openid, 2 login type) to their values. A null Key or ext_key is left out.
 */
public final class QmfTokenInfo extends JceStruct
        implements Cloneable {
    public int Type = 0;
    /**
     * Null by default, and ext_key is too, so a default ticket writes only tag 0.
     */
    public byte[] Key = null;
    public Map<Integer, String> ext_key = null;

    public QmfTokenInfo() {
    }

    public QmfTokenInfo(int Type, byte[] Key, Map<Integer, String> ext_key) {
        this.Type = Type;
        this.Key = Key;
        this.ext_key = ext_key;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfTokenInfo";
    }

    /**
     * Shallow copy: arrays, lists and nested structs are shared with the original.
     */
    public Object clone() {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return copy;
    }

    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.Type, "Type");
        displayer.a(this.Key, "Key");
        displayer.a(this.ext_key, "ext_key");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.Type, true);
        displayer.a(this.Key, true);
        displayer.a(this.ext_key, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        QmfTokenInfo o = (QmfTokenInfo) other;
        return JceUtil.a(this.Type, o.Type)
                && JceUtil.a(this.Key, o.Key)
                && JceUtil.a(this.ext_key, o.ext_key);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo";
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads tags 0 to 2 in the same order writeTo emits them.
     */
    public void readFrom(JceInputStream stream) {
        this.Type = stream.a(this.Type, 0, false);
        // Built on the first readFrom and kept for all later reads by any instance.
        if (cache_Key == null) {
            cache_Key = new byte[1];
            cache_Key[0] = 0;
        }
        this.Key = ((byte[]) stream.a(cache_Key, 1, false));
        // One entry serves as the key and value template, built on the first read.
        if (cache_ext_key == null) {
            cache_ext_key = new HashMap<Integer, String>();
            // The entry has an Integer key and a String value, matching the Map<Integer, String>
            // type the result is cast to below.
            cache_ext_key.put(Integer.valueOf(0), "");
        }
        this.ext_key = ((Map<Integer, String>) stream.a((Object) cache_ext_key, 2, false));
    }

    /**
     * Stores the reference without copying, so later changes to the caller's array show up in the
     * next writeTo.
     */
    public void setKey(byte[] Key) {
        this.Key = Key;
    }

    /**
     * Tag 0 is always written. Tags 1 and 2 appear only for non-null fields, and readFrom reads
     * all three tags in the same order.
     */
    public void writeTo(JceOutputStream stream) {
        stream.a(this.Type, 0);
        if (this.Key != null) {
            stream.a(this.Key, 1);
        }
        if (this.ext_key != null) {
            stream.a(this.ext_key, 2);
        }
    }

    static byte[] cache_Key;
    static Map<Integer, String> cache_ext_key;
}
