/*
 * Holds a retry flag, a retry counter and a package id, and converts them to and from the Jce
 * tagged format. All three fields are primitives, so writeTo always emits tags 0, 1 and 2, and
 * readFrom reads them back in the same order. QmfUpstream carries one as its retryinfo field and
 * reads it through a static template.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Retry state of a business request. Tags are Flag 0, RetryCount 1 and PkgId 2, the id shared by
 * every retry of one package.
 */
public final class RetryInfo extends JceStruct
        implements Cloneable {
    /**
     * These are short fields, so an int counter must be narrowed to the range -32768 to 32767
     * before it is stored here.
     */
    public short Flag = 0;
    public short RetryCount = 0;
    public long PkgId = 0;

    public RetryInfo() {
    }

    public RetryInfo(short Flag, short RetryCount, long PkgId) {
        this.Flag = Flag;
        this.RetryCount = RetryCount;
        this.PkgId = PkgId;
    }

    public String className() {
        return "QMF_PROTOCAL.RetryInfo";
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
        displayer.a(this.Flag, "Flag");
        displayer.a(this.RetryCount, "RetryCount");
        displayer.a(this.PkgId, "PkgId");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.Flag, true);
        displayer.a(this.RetryCount, true);
        displayer.a(this.PkgId, false);
    }

    /**
     * Compares the three fields with JceUtil.a in declaration order and stops at the first
     * mismatch.
     */
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        RetryInfo o = (RetryInfo) other;
        return JceUtil.a(this.Flag, o.Flag)
                && JceUtil.a(this.RetryCount, o.RetryCount)
                && JceUtil.a(this.PkgId, o.PkgId);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo";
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
     * Reads tags 0 to 2 in writeTo's order, giving each call the field's current value along with
     * the tag.
     */
    public void readFrom(JceInputStream stream) {
        this.Flag = stream.a(this.Flag, 0, false);
        this.RetryCount = stream.a(this.RetryCount, 1, false);
        this.PkgId = stream.a(this.PkgId, 2, false);
    }

    /**
     * No null checks are needed because none of these fields is a reference, and a zero counter is
     * still sent.
     */
    public void writeTo(JceOutputStream stream) {
        stream.a(this.Flag, 0);
        stream.a(this.RetryCount, 1);
        stream.a(this.PkgId, 2);
    }
}
