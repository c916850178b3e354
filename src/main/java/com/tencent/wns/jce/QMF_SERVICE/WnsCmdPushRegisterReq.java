/*
 * Carries a push registration request of thirteen fields. writeTo passes them with the numbers 0
 * to 12 in declaration order, and readFrom reads the same numbers back. Unlike the other message
 * classes here, it has no equals, clone or display methods, and its byte-array prototypes are
 * built once when the class loads instead of lazily.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdPushRegisterReq extends JceStruct {


	static byte[] cache_UID = new byte[] {0};

	public byte[] UID = null;

	static byte[] cache_devicetoken = new byte[] {0};

	public byte[] devicetoken = null;

	/**
	 * Some defaults are not zero: onoff and dnd start true and onoff_flag starts at 1. A
	 * default-built request therefore passes those values, not false or 0.
	 */
	public boolean onoff = true;

	public boolean dnd = true;

	public short dnd_begin = 0;

	public short dnd_end = 0;

	public String sUID = "";

	public int onoff_flag = 1;

	public String Wp8Uri = "";

	public short scene = 0;

	public String push_template = "";

	public String mi_regid = "";

	public String huawei_token = "";

	public WnsCmdPushRegisterReq()
	{
		
	}

	public WnsCmdPushRegisterReq(byte[] UID, byte[] devicetoken, boolean onoff, boolean dnd, short dnd_begin, short dnd_end, String sUID, int onoff_flag, String Wp8Uri, short scene, String push_template, String mi_regid, String huawei_token)
	{

		this.UID = UID;

		this.devicetoken = devicetoken;

		this.onoff = onoff;

		this.dnd = dnd;

		this.dnd_begin = dnd_begin;

		this.dnd_end = dnd_end;

		this.sUID = sUID;

		this.onoff_flag = onoff_flag;

		this.Wp8Uri = Wp8Uri;

		this.scene = scene;

		this.push_template = push_template;

		this.mi_regid = mi_regid;

		this.huawei_token = huawei_token;
	}

	/**
	 * The booleans, the shorts and the int are passed unconditionally; only the byte arrays and
	 * strings are skipped when null.
	 */
	@Override
	public void writeTo(JceOutputStream oStream) {
		if ( null != UID ) {
			oStream.a(UID, 0);
		}

		if ( null != devicetoken ) {
			oStream.a(devicetoken, 1);
		}

		oStream.a(onoff, 2);

		oStream.a(dnd, 3);

		oStream.a(dnd_begin, 4);

		oStream.a(dnd_end, 5);

		if ( null != sUID ) {
			oStream.a(sUID, 6);
		}

		oStream.a(onoff_flag, 7);

		if ( null != Wp8Uri ) {
			oStream.a(Wp8Uri, 8);
		}

		oStream.a(scene, 9);

		if ( null != push_template ) {
			oStream.a(push_template, 10);
		}

		if ( null != mi_regid ) {
			oStream.a(mi_regid, 11);
		}

		if ( null != huawei_token ) {
			oStream.a(huawei_token, 12);
		}

	}

	@Override
	public void readFrom(JceInputStream iStream) {
		UID = (byte[])iStream.a( cache_UID, 0, false);

		devicetoken = (byte[])iStream.a( cache_devicetoken, 1, false);

		// Each primitive field's current value is handed in as the first argument. On a
		// default-built object that means true, true, 0, 0, 1 and 0 for onoff, dnd, dnd_begin,
		// dnd_end, onoff_flag and scene.
		onoff = iStream.a( onoff, 2, false);

		dnd = iStream.a( dnd, 3, false);

		dnd_begin = iStream.a( dnd_begin, 4, false);

		dnd_end = iStream.a( dnd_end, 5, false);

		sUID = iStream.a( 6, false);

		onoff_flag = iStream.a( onoff_flag, 7, false);

		Wp8Uri = iStream.a( 8, false);

		scene = iStream.a( scene, 9, false);

		push_template = iStream.a( 10, false);

		mi_regid = iStream.a( 11, false);

		huawei_token = iStream.a( 12, false);

	}

}
