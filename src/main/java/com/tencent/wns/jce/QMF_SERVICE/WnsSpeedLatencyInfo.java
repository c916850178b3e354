/*
 * Carries the four millisecond timings of one speed test as a Jce struct so they can cross the
 * wire. writeTo and readFrom use tags 0 to 3 in field order, and the same order drives the full
 * and the compact display. Equality compares all four values, while the hash does not depend on
 * them.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Timings of one speed test in ms: conect 0 (connect), accepy 1 (first byte back), upstream 2 (send)
 * and downstram 3 (whole reply). The names keep the protocol's spelling.
 */
public final class WnsSpeedLatencyInfo extends JceStruct
        implements Cloneable {
    public long conect = 0;
    public long accepy = 0;
    public long upstream = 0;
    public long downstram = 0;

    public WnsSpeedLatencyInfo() {
    }

    public WnsSpeedLatencyInfo(long conect, long accepy, long upstream, long downstram) {
        this.conect = conect;
        this.accepy = accepy;
        this.upstream = upstream;
        this.downstram = downstram;
    }

    /**
     * The protocol-side name without the Java package; fullClassName gives the package-qualified
     * one.
     */
    public String className() {
        return "QMF_SERVICE.WnsSpeedLatencyInfo";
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
        displayer.a(this.conect, "conect");
        displayer.a(this.accepy, "accepy");
        displayer.a(this.upstream, "upstream");
        displayer.a(this.downstram, "downstram");
    }

    /**
     * Prints the same values in the same order as display, but no field names are passed; only the
     * last call passes false.
     */
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.conect, true);
        displayer.a(this.accepy, true);
        displayer.a(this.upstream, true);
        displayer.a(this.downstram, false);
    }

    /**
     * Two structs match when all four timings match; null never matches.
     */
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        WnsSpeedLatencyInfo o = (WnsSpeedLatencyInfo) other;
        return JceUtil.a(this.conect, o.conect)
                && JceUtil.a(this.accepy, o.accepy)
                && JceUtil.a(this.upstream, o.upstream)
                && JceUtil.a(this.downstram, o.downstram);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsSpeedLatencyInfo";
    }

    public long getConect() {
        return this.conect;
    }

    public long getUpstream() {
        return this.upstream;
    }

    public long getDownstram() {
        return this.downstram;
    }

    /**
     * Always returns 0 and prints a stack trace on each call, so equal structs share a hash as
     * equals requires, and every instance gets that same value.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * These tag numbers must stay the same as in writeTo and in the peer's definition of the
     * struct, or values land in the wrong fields.
     */
    public void readFrom(JceInputStream stream) {
        this.conect = stream.a(this.conect, 0, false);
        this.accepy = stream.a(this.accepy, 1, false);
        this.upstream = stream.a(this.upstream, 2, false);
        this.downstram = stream.a(this.downstram, 3, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.a(this.conect, 0);
        stream.a(this.accepy, 1);
        stream.a(this.upstream, 2);
        stream.a(this.downstram, 3);
    }
}
