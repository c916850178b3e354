/*
 * Holds a reply with an int type, a list of WnsIpInfo entries, two single-byte fields and a
 * string, exchanged with a JCE stream under field numbers 0 to 4 in declaration order. writeTo
 * passes the int to a and the two bytes to b, and it writes the list and the string only when they
 * are non-null. readFrom reads type with true as its last argument and every other field with
 * false. It uses a static one-element WnsIpInfo list, built on the first read, as the template for
 * redirect. display, displaySimple and equals all visit the five fields in the same order.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdHandShakeRsp extends JceStruct
        implements Cloneable {
    public int type = 0;
    public ArrayList<WnsIpInfo> redirect = null;
    public byte uprinciple = 0;
    public String clientinfo = "";
    public byte cross_opr = 0;

    public WnsCmdHandShakeRsp() {
    }

    public WnsCmdHandShakeRsp(int type, ArrayList<WnsIpInfo> redirect, byte uprinciple, String clientinfo, byte cross_opr) {
        this.type = type;
        this.redirect = redirect;
        this.uprinciple = uprinciple;
        this.clientinfo = clientinfo;
        this.cross_opr = cross_opr;
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdHandShakeRsp";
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
        displayer.a(this.redirect, "redirect");
        displayer.a(this.uprinciple, "uprinciple");
        displayer.a(this.clientinfo, "clientinfo");
        displayer.a(this.cross_opr, "cross_opr");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.type, true);
        // true is passed for every field except the last, cross_opr, which gets false.
        displayer.a(this.redirect, true);
        displayer.a(this.uprinciple, true);
        displayer.a(this.clientinfo, true);
        displayer.a(this.cross_opr, false);
    }

    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            WnsCmdHandShakeRsp rsp = (WnsCmdHandShakeRsp) other;
            // All five JceUtil.a checks must pass for true; other is expected to be this class,
            // and null yields false.
            if ((JceUtil.a(this.type, rsp.type)) && (JceUtil.a(this.redirect, rsp.redirect)) && (JceUtil.a(this.uprinciple, rsp.uprinciple)) && (JceUtil.a(this.clientinfo, rsp.clientinfo)) && (JceUtil.a(this.cross_opr, rsp.cross_opr))) {
                result = true;
            }
        }
        return result;
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp";
    }

    public String getClientinfo() {
        return this.clientinfo;
    }

    public byte getCross_opr() {
        return this.cross_opr;
    }

    public ArrayList<WnsIpInfo> getRedirect() {
        return this.redirect;
    }

    public int getType() {
        return this.type;
    }

    public byte getUprinciple() {
        return this.uprinciple;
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
        this.type = stream.a(this.type, 0, true);
        // The list is built once, on the first read by any instance, and every later read reuses
        // it.
        if (cache_redirect == null) {
            cache_redirect = new ArrayList();
            WnsIpInfo info = new WnsIpInfo();
            cache_redirect.add(info);
        }
        this.redirect = ((ArrayList) stream.a((Object) cache_redirect, 1, false));
        // The byte fields receive their current values as the first argument, so on a fresh object
        // both pass 0.
        this.uprinciple = stream.a(this.uprinciple, 2, false);
        this.clientinfo = stream.a(3, false);
        this.cross_opr = stream.a(this.cross_opr, 4, false);
    }

    public void setClientinfo(String clientinfo) {
        this.clientinfo = clientinfo;
    }

    public void setCross_opr(byte cross_opr) {
        this.cross_opr = cross_opr;
    }

    public void setRedirect(ArrayList<WnsIpInfo> redirect) {
        this.redirect = redirect;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUprinciple(byte uprinciple) {
        this.uprinciple = uprinciple;
    }

    public void writeTo(JceOutputStream stream) {
        stream.a(this.type, 0);
        if (this.redirect != null) {
            stream.a(this.redirect, 1);
        }
        // uprinciple and cross_opr go to b rather than a, and they are passed on every call, zero
        // included.
        stream.b(this.uprinciple, 2);
        if (this.clientinfo != null) {
            stream.a(this.clientinfo, 3);
        }
        stream.b(this.cross_opr, 4);
    }

    /**
     * Stays null until the first readFrom call fills it.
     */
    static ArrayList<WnsIpInfo> cache_redirect;
}
