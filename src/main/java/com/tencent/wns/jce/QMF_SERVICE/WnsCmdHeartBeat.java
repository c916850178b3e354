/*
 * Holds a six-field message: a byte array UID, an int ptime, a nested SdkConnMgrInfo, a string
 * sUID and two single-byte values, exchanged with a JCE stream under field numbers 0 to 5 in
 * declaration order. On every call writeTo passes ptime to a and the two bytes to b, and it writes
 * UID, mgr_info and sUID only when they are non-null. readFrom reads all six fields with false as
 * the last argument. It uses two static templates, a one-byte array and an SdkConnMgrInfo, each
 * created on the first read. display, displaySimple and equals visit the fields in that same
 * order.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdHeartBeat extends JceStruct
        implements Cloneable {
    public byte[] UID = null;
    public int ptime = 0;
    public SdkConnMgrInfo mgr_info = null;
    public String sUID = "";
    public byte is_fake_hb = 0;
    public byte sense = 0;

    public WnsCmdHeartBeat() {
    }

    public WnsCmdHeartBeat(byte[] uid, int ptime, SdkConnMgrInfo mgr_info, String sUID, byte is_fake_hb, byte sense) {
        this.UID = uid;
        this.ptime = ptime;
        this.mgr_info = mgr_info;
        this.sUID = sUID;
        this.is_fake_hb = is_fake_hb;
        this.sense = sense;
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdHeartBeat";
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
        displayer.a(this.UID, "UID");
        displayer.a(this.ptime, "ptime");
        displayer.a(this.mgr_info, "mgr_info");
        displayer.a(this.sUID, "sUID");
        displayer.a(this.is_fake_hb, "is_fake_hb");
        displayer.a(this.sense, "sense");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        // true is passed for every field except the last, sense, which gets false.
        displayer.a(this.UID, true);
        displayer.a(this.ptime, true);
        displayer.a(this.mgr_info, true);
        displayer.a(this.sUID, true);
        displayer.a(this.is_fake_hb, true);
        displayer.a(this.sense, false);
    }

    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            WnsCmdHeartBeat beat = (WnsCmdHeartBeat) other;
            // All six JceUtil.a checks must pass for true; other is expected to be a
            // WnsCmdHeartBeat, and null yields false.
            if ((JceUtil.a(this.UID, beat.UID)) && (JceUtil.a(this.ptime, beat.ptime)) && (JceUtil.a(this.mgr_info, beat.mgr_info)) && (JceUtil.a(this.sUID, beat.sUID)) && (JceUtil.a(this.is_fake_hb, beat.is_fake_hb)) && (JceUtil.a(this.sense, beat.sense))) {
                result = true;
            }
        }
        return result;
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat";
    }

    public SdkConnMgrInfo getMgr_info() {
        return this.mgr_info;
    }

    public int getPtime() {
        return this.ptime;
    }

    public String getSUID() {
        return this.sUID;
    }

    public byte getSense() {
        return this.sense;
    }

    public byte[] getUID() {
        return this.UID;
    }

    public byte getIs_fake_hb() {
        return this.is_fake_hb;
    }

    /**
     * Returns 0 for every instance after printing a locally thrown exception's stack trace, so
     * equal objects share a hash code.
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
        // Created once with a single zero byte, then shared by all instances on later reads.
        if (cache_UID == null) {
            cache_UID = new byte[1];
            cache_UID[0] = 0;
        }
        this.UID = ((byte[]) stream.a(cache_UID, 0, false));
        this.ptime = stream.a(this.ptime, 1, false);
        // The nested template follows the same create-once pattern and is reused by every later
        // read.
        if (cache_mgr_info == null) {
            cache_mgr_info = new SdkConnMgrInfo();
        }
        this.mgr_info = ((SdkConnMgrInfo) stream.a(cache_mgr_info, 2, false));
        this.sUID = stream.a(3, false);
        this.is_fake_hb = stream.a(this.is_fake_hb, 4, false);
        this.sense = stream.a(this.sense, 5, false);
    }

    public void setIs_fake_hb(byte is_fake_hb) {
        this.is_fake_hb = is_fake_hb;
    }

    public void setMgr_info(SdkConnMgrInfo mgr_info) {
        this.mgr_info = mgr_info;
    }

    public void setPtime(int ptime) {
        this.ptime = ptime;
    }

    public void setSUID(String sUID) {
        this.sUID = sUID;
    }

    public void setSense(byte sense) {
        this.sense = sense;
    }

    public void setUID(byte[] uid) {
        this.UID = uid;
    }

    public void writeTo(JceOutputStream stream) {
        if (this.UID != null) {
            stream.a(this.UID, 0);
        }
        // ptime, is_fake_hb and sense are primitives with no null case, so none of them is ever
        // skipped.
        stream.a(this.ptime, 1);
        if (this.mgr_info != null) {
            stream.a(this.mgr_info, 2);
        }
        if (this.sUID != null) {
            stream.a(this.sUID, 3);
        }
        stream.b(this.is_fake_hb, 4);
        stream.b(this.sense, 5);
    }

    /**
     * Both templates stay null until the first readFrom call, and every instance shares them from
     * then on.
     */
    static byte[] cache_UID;
    static SdkConnMgrInfo cache_mgr_info;
}
