/*
 * Carries a push registration response of a byte-array UID and a string sUID, moved to and from
 * Jce streams by writeTo and readFrom. Its numbering starts at 1, with UID as 1 and sUID as 2, and
 * both methods use that same pair, so they must stay in step.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdPushRegisterRsp extends JceStruct implements Cloneable{


	static byte[] cache_UID;

	public byte[] UID = null;

	public String sUID = "";

	public String className()
	{
		return "QMF_SERVICE.WnsCmdPushRegisterRsp";
	}

	public String fullClassName()
	{
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp";
	}

	public WnsCmdPushRegisterRsp()
	{
		
	}

	public WnsCmdPushRegisterRsp(byte[] UID, String sUID)
	{

		this.UID = UID;

		this.sUID = sUID;
	}

	public byte[] getUID() {
		return this.UID;
	}

	public void setUID(byte[] UID) {
		this.UID = UID;
	}

	public String getSUID() {
		return this.sUID;
	}

	public void setSUID(String sUID) {
		this.sUID = sUID;
	}

	/**
	 * A null argument yields false; any argument that is not a WnsCmdPushRegisterRsp throws
	 * ClassCastException at the cast.
	 */
	public boolean equals(Object o) {
			if ( null == o ) return false;
			WnsCmdPushRegisterRsp other =  ( WnsCmdPushRegisterRsp )o;

			return JceUtil.a(UID, other.UID) 
			&&	JceUtil.a(sUID, other.sUID) 
			;
	}

    /**
     * Every call prints a stack trace and returns 0, whatever the fields hold.
     */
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
	 * UID goes with the number 1, not 0; readFrom asks for 1 as well, and the two must match.
	 */
	public void writeTo(JceOutputStream oStream) {
		if ( null != UID ) {
			oStream.a(UID, 1);
		}

		if ( null != sUID ) {
			oStream.a(sUID, 2);
		}

	}

	/**
	 * The one-byte static prototype is created once, on the first call, and is shared by all
	 * instances after that.
	 */
	public void readFrom(JceInputStream iStream) {
		if ( null == cache_UID ) {
			cache_UID = (byte[]) new byte[1];
			 ((byte[])cache_UID)[0] = 0;
		}

		UID = (byte[])iStream.a( cache_UID, 1, false);

		sUID = iStream.a( 2, false);

	}

	public void display(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(UID, "UID");
		_ds.a(sUID, "sUID");
	}

	public void displaySimple(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(UID, true);
		_ds.a(sUID, false);
	}

}
