/*
 * Describes the client's own address and encodes it as a Jce struct. writeTo sends the three
 * numeric fields every time and the IPv6 bytes only when present. readFrom reads the same tags
 * back and uses a shared one-byte static array as the template for the byte field. A QmfUpstream
 * carries one of these as its IpInfo field.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Client address as the client sees it. Tags are IpType 0, ClientPort 1, ClientIpv4 2 and
 * ClientIpv6 3; a null ClientIpv6 is left out.
 */
public final class QmfClientIpInfo extends JceStruct
        implements Cloneable {
    public byte IpType = 0;
    public short ClientPort = 0;
    public int ClientIpv4 = 0;
    /**
     * Null by default, so a freshly built instance sends no tag 3 until an address array is set.
     */
    public byte[] ClientIpv6 = null;

    public QmfClientIpInfo() {
    }

    public QmfClientIpInfo(byte IpType, short ClientPort, int ClientIpv4, byte[] ClientIpv6) {
        this.IpType = IpType;
        this.ClientPort = ClientPort;
        this.ClientIpv4 = ClientIpv4;
        this.ClientIpv6 = ClientIpv6;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfClientIpInfo";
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
        displayer.a(this.IpType, "IpType");
        displayer.a(this.ClientPort, "ClientPort");
        displayer.a(this.ClientIpv4, "ClientIpv4");
        displayer.a(this.ClientIpv6, "ClientIpv6");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.IpType, true);
        displayer.a(this.ClientPort, true);
        displayer.a(this.ClientIpv4, true);
        displayer.a(this.ClientIpv6, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        QmfClientIpInfo o = (QmfClientIpInfo) other;
        return JceUtil.a(this.IpType, o.IpType)
                && JceUtil.a(this.ClientPort, o.ClientPort)
                && JceUtil.a(this.ClientIpv4, o.ClientIpv4)
                && JceUtil.a(this.ClientIpv6, o.ClientIpv6);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo";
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
     * Reads tags 0 to 3 in ascending order, the order writeTo emits them. The byte field is the
     * only one read through a static template instead of its own current value.
     */
    public void readFrom(JceInputStream stream) {
        this.IpType = stream.a(this.IpType, 0, false);
        this.ClientPort = stream.a(this.ClientPort, 1, false);
        this.ClientIpv4 = stream.a(this.ClientIpv4, 2, false);
        // The template is created on the first readFrom by any instance and stays in the static
        // field for all later reads.
        if (cache_ClientIpv6 == null) {
            cache_ClientIpv6 = new byte[1];
            cache_ClientIpv6[0] = 0;
        }
        this.ClientIpv6 = ((byte[]) stream.a(cache_ClientIpv6, 3, false));
    }

    public void writeTo(JceOutputStream stream) {
        // IpType is written with b, while readFrom reads it with a; if either side changes, keep
        // both on tag 0.
        stream.b(this.IpType, 0);
        stream.a(this.ClientPort, 1);
        stream.a(this.ClientIpv4, 2);
        if (this.ClientIpv6 != null) {
            stream.a(this.ClientIpv6, 3);
        }
    }

    /**
     * Shared by every instance and assigned only in readFrom's first-read branch.
     */
    static byte[] cache_ClientIpv6;
}
