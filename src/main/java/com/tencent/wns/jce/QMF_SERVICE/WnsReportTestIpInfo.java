/*
 * Records the outcome of testing one server address and converts it to and from the Jce tagged
 * format. Callers fill it through the setters for ip, port, domain, apn, retCmd and signal.
 * latencyInfo and clientip have no setter and are set through the constructor or the public
 * fields. writeTo always emits the numeric tags and skips null strings and a null latencyInfo.
 * readFrom reads all eight tags in the same order, using a static WnsSpeedLatencyInfo template for
 * the nested struct.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Result of testing one address. Tags are ip 0, port 1, domain 2, apn 3, retCmd 4 (the HSCode
 * result), latencyInfo 5, clientip 6 (as echoed by the server) and signal 7.
 */
public final class WnsReportTestIpInfo extends JceStruct
        implements Cloneable {
    /**
     * The address is held as a 32-bit int and the port as a short, so a port above 32767, such as
     * 40000, is stored as a negative value (-25536).
     */
    public int ip = 0;
    public short port = 0;
    public String domain = "";
    public byte apn = 0;
    public short retCmd = 0;
    /**
     * Null until set, and while null, writeTo leaves out tag 5.
     */
    public WnsSpeedLatencyInfo latencyInfo = null;
    public int clientip = 0;
    public String signal = "";

    public WnsReportTestIpInfo() {
    }

    public WnsReportTestIpInfo(int ip, short port, String domain, byte apn, short retCmd, WnsSpeedLatencyInfo latencyInfo, int clientip, String signal) {
        this.ip = ip;
        this.port = port;
        this.domain = domain;
        this.apn = apn;
        this.retCmd = retCmd;
        this.latencyInfo = latencyInfo;
        this.clientip = clientip;
        this.signal = signal;
    }

    public String className() {
        return "QMF_SERVICE.WnsReportTestIpInfo";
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
        displayer.a(this.ip, "ip");
        displayer.a(this.port, "port");
        displayer.a(this.domain, "domain");
        displayer.a(this.apn, "apn");
        displayer.a(this.retCmd, "retCmd");
        displayer.a(this.latencyInfo, "latencyInfo");
        displayer.a(this.clientip, "clientip");
        displayer.a(this.signal, "signal");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.ip, true);
        displayer.a(this.port, true);
        displayer.a(this.domain, true);
        displayer.a(this.apn, true);
        displayer.a(this.retCmd, true);
        displayer.a(this.latencyInfo, true);
        displayer.a(this.clientip, true);
        displayer.a(this.signal, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Compares the eight fields with JceUtil.a in declaration order and stops at the first
        // mismatch.
        WnsReportTestIpInfo o = (WnsReportTestIpInfo) other;
        return JceUtil.a(this.ip, o.ip)
                && JceUtil.a(this.port, o.port)
                && JceUtil.a(this.domain, o.domain)
                && JceUtil.a(this.apn, o.apn)
                && JceUtil.a(this.retCmd, o.retCmd)
                && JceUtil.a(this.latencyInfo, o.latencyInfo)
                && JceUtil.a(this.clientip, o.clientip)
                && JceUtil.a(this.signal, o.signal);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo";
    }

    /**
     * Returns the stored reference, not a copy, so changes made through it alter this report.
     */
    public WnsSpeedLatencyInfo getLatencyInfo() {
        return this.latencyInfo;
    }

    public short getRetCmd() {
        return this.retCmd;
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
     * Reads tags 0 to 7 in the order writeTo emits them. domain and signal pass no current value,
     * so they are replaced outright.
     */
    public void readFrom(JceInputStream stream) {
        this.ip = stream.a(this.ip, 0, false);
        this.port = stream.a(this.port, 1, false);
        this.domain = stream.a(2, false);
        this.apn = stream.a(this.apn, 3, false);
        this.retCmd = stream.a(this.retCmd, 4, false);
        // Built once with the no-argument constructor and shared by every instance afterwards.
        if (cache_latencyInfo == null) {
            cache_latencyInfo = new WnsSpeedLatencyInfo();
        }
        this.latencyInfo = ((WnsSpeedLatencyInfo) stream.a(cache_latencyInfo, 5, false));
        this.clientip = stream.a(this.clientip, 6, false);
        this.signal = stream.a(7, false);
    }

    /**
     * The setters store their argument as given; a null domain or signal drops that tag from
     * writeTo.
     */
    public void setApn(byte apn) {
        this.apn = apn;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public void setRetCmd(short retCmd) {
        this.retCmd = retCmd;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    /**
     * ip, port, apn, retCmd and clientip are primitives, so they are always written, even when 0.
     */
    public void writeTo(JceOutputStream stream) {
        stream.a(this.ip, 0);
        stream.a(this.port, 1);
        if (this.domain != null) {
            stream.a(this.domain, 2);
        }
        // apn is written with b while the other numeric fields use a. readFrom still reads it with
        // a at tag 3.
        stream.b(this.apn, 3);
        stream.a(this.retCmd, 4);
        if (this.latencyInfo != null) {
            stream.a(this.latencyInfo, 5);
        }
        stream.a(this.clientip, 6);
        if (this.signal != null) {
            stream.a(this.signal, 7);
        }
    }

    /**
     * Assigned only in readFrom's first-read branch.
     */
    static WnsSpeedLatencyInfo cache_latencyInfo;
}
