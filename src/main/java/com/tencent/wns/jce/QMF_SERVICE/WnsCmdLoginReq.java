/*
 * Carries a login request made of two byte arrays, an int flag and a string sUID. writeTo passes
 * the fields in declaration order with the numbers 0 to 3, and readFrom asks for the same numbers,
 * so a new field needs an unused number in both methods. The byte arrays and sUID are skipped by
 * writeTo when null, while flag is always passed because an int cannot be null.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginReq extends JceStruct implements Cloneable{


	static byte[] cache_UID;

	public byte[] UID = null;

	/**
	 * Like cache_UID, this is built lazily as a one-byte array on the first readFrom and then
	 * shared by all instances.
	 */
	static byte[] cache_devicetoken;

	public byte[] devicetoken = null;

	public int flag = 0;

	public String sUID = "";

	public String className()
	{
		return "QMF_SERVICE.WnsCmdLoginReq";
	}

	public String fullClassName()
	{
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginReq";
	}

	public WnsCmdLoginReq()
	{
		
	}

	public WnsCmdLoginReq(byte[] UID, byte[] devicetoken, int flag, String sUID)
	{

		this.UID = UID;

		this.devicetoken = devicetoken;

		this.flag = flag;

		this.sUID = sUID;
	}

	public byte[] getUID() {
		return this.UID;
	}

	public void setUID(byte[] UID) {
		this.UID = UID;
	}

	public byte[] getDevicetoken() {
		return this.devicetoken;
	}

	public void setDevicetoken(byte[] devicetoken) {
		this.devicetoken = devicetoken;
	}

	public int getFlag() {
		return this.flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSUID() {
		return this.sUID;
	}

	public void setSUID(String sUID) {
		this.sUID = sUID;
	}

	public boolean equals(Object o) {
			if ( null == o ) return false;
			WnsCmdLoginReq other =  ( WnsCmdLoginReq )o;

			return JceUtil.a(UID, other.UID) 
			&&	JceUtil.a(devicetoken, other.devicetoken) 
			&&	JceUtil.a(flag, other.flag) 
			&&	JceUtil.a(sUID, other.sUID) 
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

    /**
     * If super.clone throws, the assert raises AssertionError when assertions are enabled; with
     * them disabled the method returns null.
     */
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
		if ( null != UID ) {
			oStream.a(UID, 0);
		}

		if ( null != devicetoken ) {
			oStream.a(devicetoken, 1);
		}

		// Passed unconditionally, even when flag still holds its default 0.
		oStream.a(flag, 2);

		if ( null != sUID ) {
			oStream.a(sUID, 3);
		}

	}

	public void readFrom(JceInputStream iStream) {
		if ( null == cache_UID ) {
			cache_UID = (byte[]) new byte[1];
			 ((byte[])cache_UID)[0] = 0;
		}

		UID = (byte[])iStream.a( cache_UID, 0, false);

		if ( null == cache_devicetoken ) {
			cache_devicetoken = (byte[]) new byte[1];
			 ((byte[])cache_devicetoken)[0] = 0;
		}

		devicetoken = (byte[])iStream.a( cache_devicetoken, 1, false);

		// The current flag goes in as the first argument and the call's result replaces it, so a
		// freshly built object passes 0 here.
		flag = iStream.a( flag, 2, false);

		sUID = iStream.a( 3, false);

	}

	public void display(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(UID, "UID");
		_ds.a(devicetoken, "devicetoken");
		_ds.a(flag, "flag");
		_ds.a(sUID, "sUID");
	}

	/**
	 * Each field but the last is given true and the last one, sUID, is given false. A field
	 * appended at the end must take over false, and sUID must then switch to true.
	 */
	public void displaySimple(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(UID, true);
		_ds.a(devicetoken, true);
		_ds.a(flag, true);
		_ds.a(sUID, false);
	}

}
