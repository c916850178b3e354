/*
 * Carries a login response of three byte arrays, GTKEY_B2, B2 and UID, plus a string sUID. writeTo
 * passes them with the numbers 0 to 3 in declaration order, and readFrom reads the same numbers
 * back. readFrom fills each array through a static one-byte prototype that it builds lazily.
 * equals, display and displaySimple cover the four fields in that same order.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginRsp extends JceStruct implements Cloneable{


	/**
	 * Each static cache_ array is shared across instances and is created only when readFrom first
	 * finds it null.
	 */
	static byte[] cache_GTKEY_B2;

	public byte[] GTKEY_B2 = null;

	static byte[] cache_B2;

	public byte[] B2 = null;

	static byte[] cache_UID;

	public byte[] UID = null;

	public String sUID = "";

	public String className()
	{
		return "QMF_SERVICE.WnsCmdLoginRsp";
	}

	public String fullClassName()
	{
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp";
	}

	public WnsCmdLoginRsp()
	{
		
	}

	public WnsCmdLoginRsp(byte[] GTKEY_B2, byte[] B2, byte[] UID, String sUID)
	{

		this.GTKEY_B2 = GTKEY_B2;

		this.B2 = B2;

		this.UID = UID;

		this.sUID = sUID;
	}

	public byte[] getGTKEY_B2() {
		return this.GTKEY_B2;
	}

	public void setGTKEY_B2(byte[] GTKEY_B2) {
		this.GTKEY_B2 = GTKEY_B2;
	}

	public byte[] getB2() {
		return this.B2;
	}

	public void setB2(byte[] B2) {
		this.B2 = B2;
	}

	/* 用户uid */
	public byte[] getUID() {
		return this.UID;
	}

	public void setUID(byte[] UID) {
		this.UID = UID;
	}

	/* string类型用户id，或空 */
	public String getSUID() {
		return this.sUID;
	}

	public void setSUID(String sUID) {
		this.sUID = sUID;
	}

	/**
	 * The fields are compared in declaration order, and the && chain stops at the first call that
	 * returns false. An argument that is not a WnsCmdLoginRsp throws ClassCastException at the
	 * cast.
	 */
	public boolean equals(Object o) {
			if ( null == o ) return false;
			WnsCmdLoginRsp other =  ( WnsCmdLoginRsp )o;

			return JceUtil.a(GTKEY_B2, other.GTKEY_B2) 
			&&	JceUtil.a(B2, other.B2) 
			&&	JceUtil.a(UID, other.UID) 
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

    public Object clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (CloneNotSupportedException e) {
                    assert false;
                }
                return o;
    }
 
	/**
	 * A null array is simply not passed. sUID starts as "", so it is passed unless a caller sets
	 * it to null.
	 */
	public void writeTo(JceOutputStream oStream) {
		if ( null != GTKEY_B2 ) {
			oStream.a(GTKEY_B2, 0);
		}

		if ( null != B2 ) {
			oStream.a(B2, 1);
		}

		if ( null != UID ) {
			oStream.a(UID, 2);
		}

		if ( null != sUID ) {
			oStream.a(sUID, 3);
		}

	}

	/**
	 * Each prototype must exist before its matching read call, which is why each null check sits
	 * directly above that call.
	 */
	public void readFrom(JceInputStream iStream) {
		if ( null == cache_GTKEY_B2 ) {
			cache_GTKEY_B2 = (byte[]) new byte[1];
			 ((byte[])cache_GTKEY_B2)[0] = 0;
		}

		GTKEY_B2 = (byte[])iStream.a( cache_GTKEY_B2, 0, false);

		if ( null == cache_B2 ) {
			cache_B2 = (byte[]) new byte[1];
			 ((byte[])cache_B2)[0] = 0;
		}

		B2 = (byte[])iStream.a( cache_B2, 1, false);

		if ( null == cache_UID ) {
			cache_UID = (byte[]) new byte[1];
			 ((byte[])cache_UID)[0] = 0;
		}

		UID = (byte[])iStream.a( cache_UID, 2, false);

		// Unlike the arrays, sUID is read with no prototype argument, only its number 3 and false.
		sUID = iStream.a( 3, false);

	}

	public void display(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(GTKEY_B2, "GTKEY_B2");
		_ds.a(B2, "B2");
		_ds.a(UID, "UID");
		_ds.a(sUID, "sUID");
	}

	public void displaySimple(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(GTKEY_B2, true);
		_ds.a(B2, true);
		_ds.a(UID, true);
		_ds.a(sUID, false);
	}

}
