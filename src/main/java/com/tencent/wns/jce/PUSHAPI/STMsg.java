/*
 * Holds one message of a push and converts it to and from the Jce stream format, with readFrom and
 * writeTo using tags 0 to 3 in ascending order. readFrom needs the static cache_Data template,
 * which the first call creates and later calls reuse. Getters and setters expose AddTime, Data and
 * flag, while MsgTag is reached only through its public field.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * One pushed message. Tags are AddTime 0, Data 1, MsgTag 2 and flag 3. A message with a
 * registered MsgTag goes to that tag's handler; bit 0 of flag skips deduplication by AddTime.
 */
public final class STMsg extends JceStruct
        implements Cloneable {
    public long AddTime = 0;
    public byte[] Data = null;
    /**
     * Defaults to an empty string, but writeTo still checks for null because the field is public
     * and the constructor accepts any value.
     */
    public String MsgTag = "";
    public int flag = 0;

    public STMsg() {
    }

    public STMsg(long AddTime, byte[] Data, String MsgTag, int flag) {
        this.AddTime = AddTime;
        this.Data = Data;
        this.MsgTag = MsgTag;
        this.flag = flag;
    }

    public String className() {
        return "PUSHAPI.STMsg";
    }

    /**
     * Shallow copy: arrays, lists and nested structs are shared with the original.
     */
    public Object clone() {
        Object copy = null;
        try {
            // STMsg implements Cloneable, so this call does not throw and the copy is not left
            // null in practice.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return copy;
    }

    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.AddTime, "AddTime");
        displayer.a(this.Data, "Data");
        displayer.a(this.MsgTag, "MsgTag");
        displayer.a(this.flag, "flag");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.AddTime, true);
        displayer.a(this.Data, true);
        displayer.a(this.MsgTag, true);
        displayer.a(this.flag, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        STMsg o = (STMsg) other;
        return JceUtil.a(this.AddTime, o.AddTime)
                && JceUtil.a(this.Data, o.Data)
                && JceUtil.a(this.MsgTag, o.MsgTag)
                && JceUtil.a(this.flag, o.flag);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.STMsg";
    }

    public long getAddTime() {
        return this.AddTime;
    }

    public byte[] getData() {
        return this.Data;
    }

    public int getFlag() {
        return this.flag;
    }

    public int hashCode() {
        // Every call prints a stack trace and returns 0, so equal messages always share a hash, as
        // do all others.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        this.AddTime = stream.a(this.AddTime, 0, false);
        // The one-byte zero array serves only as the type template for tag 1; it is built once and
        // shared by all instances.
        if (cache_Data == null) {
            cache_Data = new byte[1];
            cache_Data[0] = 0;
        }
        this.Data = ((byte[]) stream.a(cache_Data, 1, false));
        // MsgTag is read without passing its current value, unlike AddTime and flag.
        this.MsgTag = stream.a(2, false);
        this.flag = stream.a(this.flag, 3, false);
    }

    public void setAddTime(long AddTime) {
        this.AddTime = AddTime;
    }

    public void setData(byte[] Data) {
        this.Data = Data;
    }

    public void writeTo(JceOutputStream stream) {
        // AddTime and flag are always written; Data and MsgTag are skipped when null, leaving tag
        // 1 or 2 out of the output.
        stream.a(this.AddTime, 0);
        if (this.Data != null) {
            stream.a(this.Data, 1);
        }
        if (this.MsgTag != null) {
            stream.a(this.MsgTag, 2);
        }
        stream.a(this.flag, 3);
    }

    static byte[] cache_Data;
}
