/*
 * Carries two lists, speed4test of WnsIpInfo and test_ip_info of WnsReportTestIpInfo, between
 * objects and Jce streams with the numbers 0 and 1. readFrom passes a sample list holding one
 * default element of the right type for each field. It builds those static lists on its first call
 * and reuses them after that. writeTo skips a null list, and equals, display and displaySimple
 * visit the two lists in the same order.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdSpeed4TestReq extends JceStruct implements Cloneable{


	/**
	 * Static and shared by all instances; it is null before readFrom first runs and holds exactly
	 * one default WnsIpInfo after that.
	 */
	static ArrayList<WnsIpInfo> cache_speed4test;

	public ArrayList<WnsIpInfo> speed4test = null;

	static ArrayList<WnsReportTestIpInfo> cache_test_ip_info;

	public ArrayList<WnsReportTestIpInfo> test_ip_info = null;

	public String className()
	{
		return "QMF_SERVICE.WnsCmdSpeed4TestReq";
	}

	public String fullClassName()
	{
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdSpeed4TestReq";
	}

	public WnsCmdSpeed4TestReq()
	{
		
	}

	public WnsCmdSpeed4TestReq(ArrayList<WnsIpInfo> speed4test, ArrayList<WnsReportTestIpInfo> test_ip_info)
	{

		this.speed4test = speed4test;

		this.test_ip_info = test_ip_info;
	}

	public ArrayList<WnsIpInfo> getSpeed4test() {
		return this.speed4test;
	}

	public void setSpeed4test(ArrayList<WnsIpInfo> speed4test) {
		this.speed4test = speed4test;
	}

	public ArrayList<WnsReportTestIpInfo> getTest_ip_info() {
		return this.test_ip_info;
	}

	public void setTest_ip_info(ArrayList<WnsReportTestIpInfo> test_ip_info) {
		this.test_ip_info = test_ip_info;
	}

	public boolean equals(Object o) {
			if ( null == o ) return false;
			WnsCmdSpeed4TestReq other =  ( WnsCmdSpeed4TestReq )o;

			return JceUtil.a(speed4test, other.speed4test) 
			&&	JceUtil.a(test_ip_info, other.test_ip_info) 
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
	 * A null list is not passed at all, but an empty list is non-null and is still passed.
	 */
	public void writeTo(JceOutputStream oStream) {
		if ( null != speed4test ) {
			oStream.a(speed4test, 0);
		}

		if ( null != test_ip_info ) {
			oStream.a(test_ip_info, 1);
		}

	}

	public void readFrom(JceInputStream iStream) {
		// The list gets one freshly built WnsIpInfo holding its default values, and it is built
		// only on the first call.
		if ( null == cache_speed4test ) {
			cache_speed4test = new ArrayList<WnsIpInfo>();
		WnsIpInfo _tmp_cache_speed4test = new WnsIpInfo();
					cache_speed4test.add(_tmp_cache_speed4test);
		}

		// The cast to ArrayList<WnsIpInfo> is unchecked, so the element types are not verified at
		// runtime here.
		speed4test = (ArrayList<WnsIpInfo>)iStream.a( (Object) cache_speed4test, 0, false);

		if ( null == cache_test_ip_info ) {
			cache_test_ip_info = new ArrayList<WnsReportTestIpInfo>();
		WnsReportTestIpInfo _tmp_cache_test_ip_info = new WnsReportTestIpInfo();
					cache_test_ip_info.add(_tmp_cache_test_ip_info);
		}

		test_ip_info = (ArrayList<WnsReportTestIpInfo>)iStream.a( (Object) cache_test_ip_info, 1, false);

	}

	public void display(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(speed4test, "speed4test");
		_ds.a(test_ip_info, "test_ip_info");
	}

	/**
	 * speed4test is given true and the last field, test_ip_info, is given false, the same pattern
	 * the other display methods follow.
	 */
	public void displaySimple(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.a(speed4test, true);
		_ds.a(test_ip_info, false);
	}

}
