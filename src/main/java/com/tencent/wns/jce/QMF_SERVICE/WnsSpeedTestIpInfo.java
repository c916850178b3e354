/*
 * Carries one speed-test target (ip, port, domain) as a Jce struct. writeTo, readFrom and both
 * display methods use tags 0, 1 and 2 in the same order. Equality compares all three fields, while
 * the hash does not depend on them.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * An address the server asks to be speed tested. Tags are ip 0, port 1 and domain 2; ip 0 means
 * test the domain.
 */
public final class WnsSpeedTestIpInfo extends JceStruct
        implements Cloneable {
    public int ip = 0;
    /**
     * A short holds ports up to 32767 as positive values; read it as port & 0xFFFF, e.g. a stored
     * -1 means port 65535 and 8080 stays 8080.
     */
    public short port = 0;
    /**
     * Starts as an empty string, not null, so a fresh struct writes all three tags.
     */
    public String domain = "";

    public WnsSpeedTestIpInfo() {
    }

    public WnsSpeedTestIpInfo(int ip, short port, String domain) {
        this.ip = ip;
        this.port = port;
        this.domain = domain;
    }

    public String className() {
        return "QMF_SERVICE.WnsSpeedTestIpInfo";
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
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.ip, true);
        displayer.a(this.port, true);
        displayer.a(this.domain, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        WnsSpeedTestIpInfo o = (WnsSpeedTestIpInfo) other;
        return JceUtil.a(this.ip, o.ip)
                && JceUtil.a(this.port, o.port)
                && JceUtil.a(this.domain, o.domain);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsSpeedTestIpInfo";
    }

    public int getIp() {
        return this.ip;
    }

    public short getPort() {
        return this.port;
    }

    public String getDomain() {
        return this.domain;
    }

    /**
     * Always returns 0 after printing a stack trace, which is consistent with equals but gives the
     * same hash for every instance.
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
     * Tag numbers must match writeTo and the peer's struct definition.
     */
    public void readFrom(JceInputStream stream) {
        this.ip = stream.a(this.ip, 0, false);
        this.port = stream.a(this.port, 1, false);
        this.domain = stream.a(2, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.a(this.ip, 0);
        stream.a(this.port, 1);
        // A null domain is left out, so the written struct then holds only tags 0 and 1.
        if (this.domain != null) {
            stream.a(this.domain, 2);
        }
    }
}
