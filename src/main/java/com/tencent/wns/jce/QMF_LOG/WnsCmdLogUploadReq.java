/*
 * Holds the two millisecond bounds of a log upload request and moves them between the object and
 * the Jce tagged stream. writeTo sends starttime and then endtime, and readFrom assigns them back
 * from the same tags. display, displaySimple and equals walk the same two fields in the same
 * order.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Server request to upload the client log covering starttime 0 to endtime 1 (ms).
 */
public final class WnsCmdLogUploadReq extends JceStruct
        implements Cloneable {
    /**
     * Both bounds default to 0, and the no-argument constructor leaves them that way until
     * readFrom or a caller fills them.
     */
    public long starttime = 0;
    public long endtime = 0;

    public WnsCmdLogUploadReq() {
    }

    public WnsCmdLogUploadReq(long starttime, long endtime) {
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public String className() {
        return "QMF_LOG.WnsCmdLogUploadReq";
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
        displayer.a(this.starttime, "starttime");
        displayer.a(this.endtime, "endtime");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.starttime, true);
        displayer.a(this.endtime, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        WnsCmdLogUploadReq o = (WnsCmdLogUploadReq) other;
        return JceUtil.a(this.starttime, o.starttime)
                && JceUtil.a(this.endtime, o.endtime);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq";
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
     * Tags 0 and 1 must match writeTo exactly, or start and end are exchanged when the other side
     * reads them.
     */
    public void readFrom(JceInputStream stream) {
        this.starttime = stream.a(this.starttime, 0, false);
        this.endtime = stream.a(this.endtime, 1, false);
    }

    /**
     * Both fields are primitive longs, so they are written on every call, even when 0.
     */
    public void writeTo(JceOutputStream stream) {
        stream.a(this.starttime, 0);
        stream.a(this.endtime, 1);
    }
}
