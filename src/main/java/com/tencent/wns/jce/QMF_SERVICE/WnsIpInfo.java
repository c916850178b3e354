/*
 * Carries one address record: an int ip, a short port, a byte apn and a string remark. writeTo
 * passes them with the numbers 0 to 3, and readFrom reads them back with the same numbers.
 * WnsCmdSpeed4TestReq holds a list of these, and its readFrom builds a default WnsIpInfo as the
 * list's sample element. equals, display and displaySimple walk the four fields in the same order.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsIpInfo extends JceStruct implements Cloneable{


	public int ip = 0;

	/**
	 * As a Java short this holds -32768 to 32767, so a value such as 40000 must be stored as 40000
	 * - 65536 = -25536.
	 */
	public short port = 0;

	public byte apn = 0;

	public String remark = "";

	public String className()
	{
		return "QMF_SERVICE.WnsIpInfo";
	}

	public String fullClassName()
	{
		return "com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo";
	}

	public WnsIpInfo()
	{
		
	}

	public WnsIpInfo(int ip, short port, byte apn, String remark)
	{

		this.ip = ip;

		this.port = port;

		this.apn = apn;

		this.remark = remark;
	}

	public int getIp() {
		return this.ip;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	public short getPort() {
		return this.port;
	}

	public void setPort(short port) {
		this.port = port;
	}

	public byte getApn() {
		return this.apn;
	}

	public void setApn(byte apn) {
		this.apn = apn;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean equals(Object o) {
			if ( null == o ) return false;
			WnsIpInfo other =  ( WnsIpInfo )o;

			return JceUtil.a(ip, other.ip) 
			&&	JceUtil.a(port, other.port) 
			&&	JceUtil.a(apn, other.apn) 
			&&	JceUtil.a(remark, other.remark) 
			;
	}

    public int hashCode() {
           try {
                    throw new Exception("Need define key first!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return 0;
    }

    public Object clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (CloneNotSupportedException e) {
                    assert false;
                }
                return o;
    }
 
	public void writeTo(JceOutputStream oStream) {
		oStream.a(ip, 0);

		oStream.a(port, 1);

		// apn goes through b rather than a, unlike every other field in this class.
		oStream.b(apn, 2);

		if ( null != remark ) {
			oStream.a(remark, 3);
		}

	}

	/**
	 * Each primitive field passes its current value in and takes the result back, so reading into
	 * a fresh object starts from ip 0, port 0 and apn 0.
	 */
	public void readFrom(JceInputStream iStream) {
		ip = iStream.a( ip, 0, false);

		port = iStream.a( port, 1, false);

		apn = iStream.a( apn, 2, false);

		remark = iStream.a( 3, false);

	}

	public void display(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(ip, "ip");
		_ds.a(port, "port");
		_ds.a(apn, "apn");
		_ds.a(remark, "remark");
	}

	public void displaySimple(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(ip, true);
		_ds.a(port, true);
		_ds.a(apn, true);
		_ds.a(remark, false);
	}

}
