/*
 * Holds a request of three fields, an int type, a String code and a byte array extra, and
 * exchanges them with a JCE stream under field numbers 0, 1 and 2 in that order. writeTo always
 * passes type on but skips code or extra when either is null. readFrom reads the same numbers
 * back, using a static one-byte template for extra. display, displaySimple and equals walk the
 * fields in the same order.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdGetUidByBusiIdReq extends JceStruct
        implements Cloneable {
    public int type = 0;
    public String code = "";
    public byte[] extra = null;

    public WnsCmdGetUidByBusiIdReq() {
    }

    public WnsCmdGetUidByBusiIdReq(int type, String code, byte[] extra) {
        this.type = type;
        this.code = code;
        this.extra = extra;
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdGetUidByBusiIdReq";
    }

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
        displayer.a(this.type, "type");
        displayer.a(this.code, "code");
        displayer.a(this.extra, "extra");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        // true is passed for every field except the last, extra, which gets false.
        displayer.a(this.type, true);
        displayer.a(this.code, true);
        displayer.a(this.extra, false);
    }

    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            WnsCmdGetUidByBusiIdReq req = (WnsCmdGetUidByBusiIdReq) other;
            // All three JceUtil.a checks must pass for a true result; other is expected to be this
            // class, and null yields false.
            if ((JceUtil.a(this.type, req.type)) && (JceUtil.a(this.code, req.code)) && (JceUtil.a(this.extra, req.extra))) {
                result = true;
            }
        }
        return result;
    }

    public String fullClassName() {
        return "QMF_SERVICE.WnsCmdGetUidByBusiIdReq";
    }

    public String getCode() {
        return this.code;
    }

    public byte[] getExtra() {
        return this.extra;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Returns 0 for every instance after printing the stack trace of a locally thrown exception,
     * which keeps it consistent with equals.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        // Every field is read with false as the last argument, and the type read receives the
        // current type value as its first argument.
        this.type = stream.a(this.type, 0, false);
        this.code = stream.a(1, false);
        // cache_extra is created once, holding a single zero byte, and every instance shares it
        // after that.
        if (cache_extra == null) {
            cache_extra = new byte[1];
            cache_extra[0] = 0;
        }
        this.extra = ((byte[]) stream.a(cache_extra, 2, false));
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void writeTo(JceOutputStream stream) {
        // type is a primitive with no null case, so it is passed to the stream on every call.
        stream.a(this.type, 0);
        if (this.code != null) {
            stream.a(this.code, 1);
        }
        if (this.extra != null) {
            stream.a(this.extra, 2);
        }
    }

    static byte[] cache_extra;
}
