/*
 * Holds a request made of an int type and an optional nested SdkConnMgrInfo, exchanged with a JCE
 * stream under field numbers 0 and 1. writeTo always writes type and writes mgr_info only when it
 * is non-null. readFrom reads type with true as its last argument, unlike the false used for
 * mgr_info. It reads mgr_info against a static SdkConnMgrInfo template that is created on the
 * first read. display, displaySimple and equals visit type and then mgr_info.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdHandShakeReq extends JceStruct
        implements Cloneable {
    public int type = 0;
    public SdkConnMgrInfo mgr_info = null;

    public WnsCmdHandShakeReq() {
    }

    public WnsCmdHandShakeReq(int type, SdkConnMgrInfo mgr_info) {
        this.type = type;
        this.mgr_info = mgr_info;
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdHandShakeReq";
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
        displayer.a(this.mgr_info, "mgr_info");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.type, true);
        displayer.a(this.mgr_info, false);
    }

    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            WnsCmdHandShakeReq req = (WnsCmdHandShakeReq) other;
            // Both JceUtil.a checks must pass; other is expected to be this class, and null yields
            // false.
            if ((JceUtil.a(this.type, req.type)) && (JceUtil.a(this.mgr_info, req.mgr_info))) {
                result = true;
            }
        }
        return result;
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeReq";
    }

    public SdkConnMgrInfo getMgr_info() {
        return this.mgr_info;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Returns 0 for every instance after printing a locally thrown exception's stack trace, so
     * equal objects hash alike.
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
        // The template is created once, by whichever instance reads first, and shared by all later
        // reads.
        if (cache_mgr_info == null) {
            cache_mgr_info = new SdkConnMgrInfo();
        }
        this.mgr_info = ((SdkConnMgrInfo) stream.a(cache_mgr_info, 1, false));
    }

    public void setMgr_info(SdkConnMgrInfo mgr_info) {
        this.mgr_info = mgr_info;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void writeTo(JceOutputStream stream) {
        stream.a(this.type, 0);
        if (this.mgr_info != null) {
            stream.a(this.mgr_info, 1);
        }
    }

    static SdkConnMgrInfo cache_mgr_info;
}
