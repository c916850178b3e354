/*
 * Holds a server reply packet and converts it to and from the Jce tagged format. readFrom fills
 * the fields in tag order and builds one-time static templates for the byte array and the
 * string-to-bytes map. writeTo mirrors readFrom but leaves out any null reference, so an absent
 * string, payload or Extra simply produces no tag. The numeric codes, Seq and Uin are always
 * written. equals, display and displaySimple visit all nine fields in the same order.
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
 * Downstream packet body. Tags are Seq 0, BizCode 1, WnsCode 2, WnsErrorMsg 3, BusiBuff 4, Extra 5,
 * ServiceCmd 6, Uin 7 and uid 8. Extra maps the KEY_EXTRA_* names to their raw values.
 */
public final class QmfDownstream extends JceStruct
        implements Cloneable {
    public int Seq = 0;
    public int BizCode = 0;
    public int WnsCode = 0;
    /**
     * Strings default to the empty string rather than null, so a default instance still writes
     * tags 3, 6 and 8. Only an explicit null skips them.
     */
    public String WnsErrorMsg = "";
    /**
     * The payload and Extra start null, so writeTo leaves them out until they are set.
     */
    public byte[] BusiBuff = null;
    public Map<String, byte[]> Extra = null;
    public String ServiceCmd = "";
    public long Uin = 0;
    public String uid = "";

    public QmfDownstream() {
    }

    public QmfDownstream(int Seq, int BizCode, int WnsCode, String WnsErrorMsg, byte[] BusiBuff, Map<String, byte[]> Extra, String ServiceCmd, long Uin, String uid) {
        this.Seq = Seq;
        this.BizCode = BizCode;
        this.WnsCode = WnsCode;
        this.WnsErrorMsg = WnsErrorMsg;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.ServiceCmd = ServiceCmd;
        this.Uin = Uin;
        this.uid = uid;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfDownstream";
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
        displayer.a(this.Seq, "Seq");
        displayer.a(this.BizCode, "BizCode");
        displayer.a(this.WnsCode, "WnsCode");
        displayer.a(this.WnsErrorMsg, "WnsErrorMsg");
        displayer.a(this.BusiBuff, "BusiBuff");
        displayer.a(this.Extra, "Extra");
        displayer.a(this.ServiceCmd, "ServiceCmd");
        displayer.a(this.Uin, "Uin");
        displayer.a(this.uid, "uid");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.Seq, true);
        displayer.a(this.BizCode, true);
        displayer.a(this.WnsCode, true);
        displayer.a(this.WnsErrorMsg, true);
        displayer.a(this.BusiBuff, true);
        displayer.a(this.Extra, true);
        displayer.a(this.ServiceCmd, true);
        displayer.a(this.Uin, true);
        displayer.a(this.uid, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        QmfDownstream o = (QmfDownstream) other;
        return JceUtil.a(this.Seq, o.Seq)
                && JceUtil.a(this.BizCode, o.BizCode)
                && JceUtil.a(this.WnsCode, o.WnsCode)
                && JceUtil.a(this.WnsErrorMsg, o.WnsErrorMsg)
                && JceUtil.a(this.BusiBuff, o.BusiBuff)
                && JceUtil.a(this.Extra, o.Extra)
                && JceUtil.a(this.ServiceCmd, o.ServiceCmd)
                && JceUtil.a(this.Uin, o.Uin)
                && JceUtil.a(this.uid, o.uid);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream";
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        this.Seq = stream.a(this.Seq, 0, false);
        this.BizCode = stream.a(this.BizCode, 1, false);
        this.WnsCode = stream.a(this.WnsCode, 2, false);
        // String tags pass only the tag and the flag, not the current value, so the field is
        // replaced by whatever this call returns.
        this.WnsErrorMsg = stream.a(3, false);
        if (cache_BusiBuff == null) {
            cache_BusiBuff = new byte[1];
            cache_BusiBuff[0] = 0;
        }
        this.BusiBuff = ((byte[]) stream.a(cache_BusiBuff, 4, false));
        // One entry serves as the key and value template, built on the first read.
        if (cache_Extra == null) {
            cache_Extra = new HashMap<String, byte[]>();
            // The entry has a String key and a byte array value, the same types as the Extra field
            // the result is cast to.
            cache_Extra.put("", new byte[] {0});
        }
        // The cast is unchecked, and the returned object is used directly as a Map<String,
        // byte[]>.
        this.Extra = ((Map<String, byte[]>) stream.a((Object) cache_Extra, 5, false));
        this.ServiceCmd = stream.a(6, false);
        this.Uin = stream.a(this.Uin, 7, false);
        this.uid = stream.a(8, false);
    }

    /**
     * Tags must match readFrom one for one. A new field needs a new tag, written here and read
     * there.
     */
    public void writeTo(JceOutputStream stream) {
        stream.a(this.Seq, 0);
        stream.a(this.BizCode, 1);
        stream.a(this.WnsCode, 2);
        if (this.WnsErrorMsg != null) {
            stream.a(this.WnsErrorMsg, 3);
        }
        if (this.BusiBuff != null) {
            stream.a(this.BusiBuff, 4);
        }
        if (this.Extra != null) {
            stream.a(this.Extra, 5);
        }
        if (this.ServiceCmd != null) {
            stream.a(this.ServiceCmd, 6);
        }
        // Uin is a primitive long, so it is written even when 0.
        stream.a(this.Uin, 7);
        if (this.uid != null) {
            stream.a(this.uid, 8);
        }
    }

    /**
     * Static templates shared by all instances. Each is assigned once, the first time readFrom
     * finds it null.
     */
    static byte[] cache_BusiBuff;
    static Map<String, byte[]> cache_Extra;
}
