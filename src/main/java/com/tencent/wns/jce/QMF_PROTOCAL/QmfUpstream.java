/*
 * Holds one client request packet and converts it to and from the Jce tagged format. It nests a
 * QmfTokenInfo, a QmfClientIpInfo, a RetryInfo and a QmfBusiControl, each read through a static
 * template instance built on the first readFrom, alongside plain byte arrays for BusiBuff and
 * Extra. writeTo sends the five primitive fields on every call and each reference only when it is
 * non-null, in the same tag order that readFrom uses. equals and the display methods walk all
 * sixteen fields in declaration order.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import QMF_PROTOCAL.QmfBusiControl;

/**
 * Upstream packet body. Tags follow the constructor order, Seq 0 through passData 15; null
 * references are left out. Extra holds the encoded UniAttribute map and BusiBuff the business bytes,
 * compressed when busiControl says so.
 */
public final class QmfUpstream extends JceStruct
        implements Cloneable {
    /**
     * Seq, Appid, Uin, Flag and sessionID are primitives, so they are written on every call, 0
     * included.
     */
    public int Seq = 0;
    public int Appid = 0;
    public long Uin = 0;
    /**
     * The five strings default to the empty string, so a default instance still writes tags 3 to
     * 5, 14 and 15. Setting one to null leaves its tag out.
     */
    public String Qua = "";
    public String ServiceCmd = "";
    public String DeviceInfo = "";
    /**
     * Token and IpInfo start null, so a default packet carries neither tag 6 nor tag 7.
     */
    public QmfTokenInfo Token = null;
    public QmfClientIpInfo IpInfo = null;
    public byte[] BusiBuff = null;
    public byte[] Extra = null;
    public int Flag = 0;
    public long sessionID = 0;
    /**
     * retryinfo is null until set, so a packet built with the no-argument constructor sends no tag
     * 12.
     */
    public RetryInfo retryinfo = null;
    /**
     * This type comes from the top-level QMF_PROTOCAL package, not from the com.tencent.wns.jce
     * package that the other nested structs share.
     */
    public QmfBusiControl busiControl = null;
    public String passKey = "";
    public String passData = "";

    public QmfUpstream() {
    }

    /**
     * Stores every argument as given, references included, so the packet shares the caller's
     * arrays and nested structs.
     */
    public QmfUpstream(int Seq, int Appid, long Uin, String Qua, String ServiceCmd, String DeviceInfo, QmfTokenInfo Token, QmfClientIpInfo IpInfo, byte[] BusiBuff, byte[] Extra, int Flag, long sessionID, RetryInfo retryinfo, QmfBusiControl busiControl, String passKey, String passData) {
        this.Seq = Seq;
        this.Appid = Appid;
        this.Uin = Uin;
        this.Qua = Qua;
        this.ServiceCmd = ServiceCmd;
        this.DeviceInfo = DeviceInfo;
        this.Token = Token;
        this.IpInfo = IpInfo;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.Flag = Flag;
        this.sessionID = sessionID;
        this.retryinfo = retryinfo;
        this.busiControl = busiControl;
        this.passKey = passKey;
        this.passData = passData;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfUpstream";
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
        displayer.a(this.Appid, "Appid");
        displayer.a(this.Uin, "Uin");
        displayer.a(this.Qua, "Qua");
        displayer.a(this.ServiceCmd, "ServiceCmd");
        displayer.a(this.DeviceInfo, "DeviceInfo");
        displayer.a(this.Token, "Token");
        displayer.a(this.IpInfo, "IpInfo");
        displayer.a(this.BusiBuff, "BusiBuff");
        displayer.a(this.Extra, "Extra");
        displayer.a(this.Flag, "Flag");
        displayer.a(this.sessionID, "sessionID");
        displayer.a(this.retryinfo, "retryinfo");
        displayer.a(this.busiControl, "busiControl");
        displayer.a(this.passKey, "passKey");
        displayer.a(this.passData, "passData");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.Seq, true);
        displayer.a(this.Appid, true);
        displayer.a(this.Uin, true);
        displayer.a(this.Qua, true);
        displayer.a(this.ServiceCmd, true);
        displayer.a(this.DeviceInfo, true);
        displayer.a(this.Token, true);
        displayer.a(this.IpInfo, true);
        displayer.a(this.BusiBuff, true);
        displayer.a(this.Extra, true);
        displayer.a(this.Flag, true);
        displayer.a(this.sessionID, true);
        displayer.a(this.retryinfo, true);
        displayer.a(this.busiControl, true);
        displayer.a(this.passKey, true);
        displayer.a(this.passData, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        QmfUpstream o = (QmfUpstream) other;
        return JceUtil.a(this.Seq, o.Seq)
                && JceUtil.a(this.Appid, o.Appid)
                && JceUtil.a(this.Uin, o.Uin)
                && JceUtil.a(this.Qua, o.Qua)
                && JceUtil.a(this.ServiceCmd, o.ServiceCmd)
                && JceUtil.a(this.DeviceInfo, o.DeviceInfo)
                && JceUtil.a(this.Token, o.Token)
                && JceUtil.a(this.IpInfo, o.IpInfo)
                && JceUtil.a(this.BusiBuff, o.BusiBuff)
                && JceUtil.a(this.Extra, o.Extra)
                && JceUtil.a(this.Flag, o.Flag)
                && JceUtil.a(this.sessionID, o.sessionID)
                && JceUtil.a(this.retryinfo, o.retryinfo)
                && JceUtil.a(this.busiControl, o.busiControl)
                && JceUtil.a(this.passKey, o.passKey)
                && JceUtil.a(this.passData, o.passData);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream";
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
     * Reads tags 0 to 15 in ascending order, the same order writeTo emits them.
     */
    public void readFrom(JceInputStream stream) {
        this.Seq = stream.a(this.Seq, 0, false);
        this.Appid = stream.a(this.Appid, 1, false);
        this.Uin = stream.a(this.Uin, 2, false);
        // String tags pass no current value, so Qua, ServiceCmd, DeviceInfo, passKey and passData
        // are each replaced by this call's result.
        this.Qua = stream.a(3, false);
        this.ServiceCmd = stream.a(4, false);
        this.DeviceInfo = stream.a(5, false);
        // Each nested struct template is created on first need and then reused by every instance.
        // The result of each read is cast to the template's type.
        if (cache_Token == null) {
            cache_Token = new QmfTokenInfo();
        }
        this.Token = ((QmfTokenInfo) stream.a(cache_Token, 6, false));
        if (cache_IpInfo == null) {
            cache_IpInfo = new QmfClientIpInfo();
        }
        this.IpInfo = ((QmfClientIpInfo) stream.a(cache_IpInfo, 7, false));
        if (cache_BusiBuff == null) {
            cache_BusiBuff = new byte[1];
            cache_BusiBuff[0] = 0;
        }
        this.BusiBuff = ((byte[]) stream.a(cache_BusiBuff, 8, false));
        // Extra gets its own one-byte template, even though its type is the same as BusiBuff's.
        if (cache_Extra == null) {
            cache_Extra = new byte[1];
            cache_Extra[0] = 0;
        }
        this.Extra = ((byte[]) stream.a(cache_Extra, 9, false));
        this.Flag = stream.a(this.Flag, 10, false);
        this.sessionID = stream.a(this.sessionID, 11, false);
        if (cache_retryinfo == null) {
            cache_retryinfo = new RetryInfo();
        }
        this.retryinfo = ((RetryInfo) stream.a(cache_retryinfo, 12, false));
        // Built with QmfBusiControl's no-argument constructor, like the other nested templates.
        if (cache_busiControl == null) {
            cache_busiControl = new QmfBusiControl();
        }
        this.busiControl = ((QmfBusiControl) stream.a(cache_busiControl, 13, false));
        this.passKey = stream.a(14, false);
        this.passData = stream.a(15, false);
    }

    /**
     * Each null check lets a partly filled packet go out. A missing reference just means its tag
     * is absent from the output.
     */
    public void writeTo(JceOutputStream stream) {
        stream.a(this.Seq, 0);
        stream.a(this.Appid, 1);
        stream.a(this.Uin, 2);
        if (this.Qua != null) {
            stream.a(this.Qua, 3);
        }
        if (this.ServiceCmd != null) {
            stream.a(this.ServiceCmd, 4);
        }
        if (this.DeviceInfo != null) {
            stream.a(this.DeviceInfo, 5);
        }
        if (this.Token != null) {
            stream.a(this.Token, 6);
        }
        if (this.IpInfo != null) {
            stream.a(this.IpInfo, 7);
        }
        if (this.BusiBuff != null) {
            stream.a(this.BusiBuff, 8);
        }
        if (this.Extra != null) {
            stream.a(this.Extra, 9);
        }
        // Flag and sessionID sit between the optional byte arrays and the optional nested structs,
        // so tags 10 and 11 are always present.
        stream.a(this.Flag, 10);
        stream.a(this.sessionID, 11);
        if (this.retryinfo != null) {
            stream.a(this.retryinfo, 12);
        }
        if (this.busiControl != null) {
            stream.a(this.busiControl, 13);
        }
        if (this.passKey != null) {
            stream.a(this.passKey, 14);
        }
        if (this.passData != null) {
            stream.a(this.passData, 15);
        }
    }

    /**
     * Static templates shared across all instances. Each is assigned only when readFrom first
     * finds it null, and this class never changes it afterwards.
     */
    static QmfTokenInfo cache_Token;
    static QmfClientIpInfo cache_IpInfo;
    static byte[] cache_BusiBuff;
    static byte[] cache_Extra;
    static RetryInfo cache_retryinfo;
    static QmfBusiControl cache_busiControl;
}
