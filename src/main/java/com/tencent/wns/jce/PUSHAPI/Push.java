/*
 * Holds one push packet and moves it to and from the Jce stream format: readFrom fills ptime,
 * vecMsg and Mark from tags 0, 1 and 2, and writeTo writes them back in the same tag order.
 * Reading relies on two static templates, cache_vecMsg and cache_Mark, which the first readFrom
 * builds and every instance then shares.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * A push packet: the server time ptime 0, the messages vecMsg 1 and the Mark 2 that the ack
 * sends back.
 */
public final class Push extends JceStruct
        implements Cloneable {
    public long ptime = 0;
    public ArrayList<STMsg> vecMsg = null;
    public byte[] Mark = null;

    public Push() {
    }

    public Push(long ptime, ArrayList<STMsg> vecMsg, byte[] Mark) {
        this.ptime = ptime;
        this.vecMsg = vecMsg;
        this.Mark = Mark;
    }

    public String className() {
        return "PUSHAPI.Push";
    }

    /**
     * Shallow copy: arrays, lists and nested structs are shared with the original.
     */
    public Object clone() {
        Object copy = null;
        try {
            // Push implements Cloneable, so super.clone does not throw here and the null result is
            // not reached in practice.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return copy;
    }

    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.ptime, "ptime");
        displayer.a(this.vecMsg, "vecMsg");
        displayer.a(this.Mark, "Mark");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.ptime, true);
        displayer.a(this.vecMsg, true);
        displayer.a(this.Mark, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        Push o = (Push) other;
        return JceUtil.a(this.ptime, o.ptime)
                && JceUtil.a(this.vecMsg, o.vecMsg)
                && JceUtil.a(this.Mark, o.Mark);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.Push";
    }

    public int hashCode() {
        // Every call prints a stack trace and returns 0, so all instances share one hash value.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        this.ptime = stream.a(this.ptime, 0, false);
        // One STMsg serves as the element template, built on the first read.
        if (cache_vecMsg == null) {
            cache_vecMsg = new ArrayList<STMsg>();
            cache_vecMsg.add(new STMsg());
        }
        this.vecMsg = ((ArrayList<STMsg>) stream.a((Object) cache_vecMsg, 1, false));
        // A one-byte array holding zero serves only as the type template for tag 2; its content
        // never becomes the result.
        if (cache_Mark == null) {
            cache_Mark = new byte[1];
            cache_Mark[0] = 0;
        }
        this.Mark = ((byte[]) stream.a(cache_Mark, 2, false));
    }

    public void writeTo(JceOutputStream stream) {
        // ptime is always written; vecMsg and Mark are left out when null, so their tags are then
        // absent from the output.
        stream.a(this.ptime, 0);
        if (this.vecMsg != null) {
            stream.a(this.vecMsg, 1);
        }
        if (this.Mark != null) {
            stream.a(this.Mark, 2);
        }
    }

    /**
     * Static and shared by all Push instances; the first readFrom sets it, and nothing here clears
     * it.
     */
    static ArrayList<STMsg> cache_vecMsg;
    static byte[] cache_Mark;
}
