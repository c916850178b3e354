/*
 * Holds a list of WnsSpeedTestIpInfo entries as a JCE struct and moves it to and from JCE streams.
 * readFrom and writeTo both use field number 0 for the list, and writeTo leaves the list out when
 * it is null. readFrom passes a one-element static template list, which is built on the first read
 * and then shared by every instance. display and displaySimple hand the list to a JceDisplayer,
 * and equals compares only the list.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdGetTestSpeedIpListRsp extends JceStruct
        implements Cloneable {
    public ArrayList<WnsSpeedTestIpInfo> test_ip_info = null;

    public WnsCmdGetTestSpeedIpListRsp() {
    }

    public WnsCmdGetTestSpeedIpListRsp(ArrayList<WnsSpeedTestIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp";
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
        new JceDisplayer(builder, level).a(this.test_ip_info, "test_ip_info");
    }

    public void displaySimple(StringBuilder builder, int level) {
        new JceDisplayer(builder, level).a(this.test_ip_info, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // other is expected to be a WnsCmdGetTestSpeedIpListRsp, and a null other returns false.
        return JceUtil.a(this.test_ip_info, ((WnsCmdGetTestSpeedIpListRsp) other).test_ip_info);
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp";
    }

    public ArrayList<WnsSpeedTestIpInfo> getTest_ip_info() {
        return this.test_ip_info;
    }

    public int hashCode() {
        // Returns 0 for every instance after printing the stack trace of a locally thrown
        // exception, so equal objects always share a hash code.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        // The template is built once, on the first read by any instance, and later reads reuse it.
        if (cache_test_ip_info == null) {
            cache_test_ip_info = new ArrayList();
            WnsSpeedTestIpInfo info = new WnsSpeedTestIpInfo();
            cache_test_ip_info.add(info);
        }
        this.test_ip_info = ((ArrayList) stream.a((Object) cache_test_ip_info, 0, false));
    }

    public void setTest_ip_info(ArrayList<WnsSpeedTestIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    public void writeTo(JceOutputStream stream) {
        // A null list is not passed to the stream at all.
        if (this.test_ip_info != null) {
            stream.a(this.test_ip_info, 0);
        }
    }

    static ArrayList<WnsSpeedTestIpInfo> cache_test_ip_info;
}
