/*
 * Holds three byte settings, ip_principle, apn_type and is_bgd, as a JceStruct that writeTo and
 * readFrom exchange with JCE streams. Both methods pass the fields with the numbers 0, 1 and 2 in
 * one fixed order. display, displaySimple and equals walk the fields in that same order. Every
 * field starts at 0 until the constructor, a setter or readFrom replaces it.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SdkConnMgrInfo
  extends JceStruct
  implements Cloneable
{
  public byte apn_type = 0;
  public byte ip_principle = 0;
  public byte is_bgd = 0;
  
  public SdkConnMgrInfo() {}
  
  /**
   * The parameter order is ip_principle, apn_type, is_bgd, which follows the numbering 0 to 2 and
   * not the order the fields are declared in.
   */
  public SdkConnMgrInfo(byte ip_principle, byte apn_type, byte is_bgd)
  {
    this.ip_principle = ip_principle;
    this.apn_type = apn_type;
    this.is_bgd = is_bgd;
  }
  
  public void display(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.a(this.ip_principle, "ip_principle");
    displayer.a(this.apn_type, "apn_type");
    displayer.a(this.is_bgd, "is_bgd");
  }
  
  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.a(this.ip_principle, true);
    displayer.a(this.apn_type, true);
    // The last field gets false where the two before it get true.
    displayer.a(this.is_bgd, false);
  }
  
  /**
   * A null argument gives false. Any other argument is cast to SdkConnMgrInfo without a type
   * check, so it must be one. The result is true only when JceUtil.a returns true for all three
   * field pairs.
   */
  public boolean equals(Object other)
  {
    boolean equal = false;
    if (other != null)
    {
      SdkConnMgrInfo info = (SdkConnMgrInfo)other;
      if ((JceUtil.a(this.ip_principle, info.ip_principle)) && (JceUtil.a(this.apn_type, info.apn_type)) && (JceUtil.a(this.is_bgd, info.is_bgd))) {
        equal = true;
      }
    }
    return equal;
  }
  
  /**
   * Returns whatever super.clone() produces. If that throws CloneNotSupportedException, the assert
   * fires only when assertions are enabled; otherwise null is returned.
   */
  public Object clone()
  {
    Object copy = null;
    try
    {
      copy = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      assert false;
    }
    return copy;
  }
  
  public String className()
  {
    return "QMF_SERVICE.SdkConnMgrInfo";
  }
  
  public String fullClassName()
  {
    return "com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo";
  }
  
  public byte getApn_type()
  {
    return this.apn_type;
  }
  
  public byte getIp_principle()
  {
    return this.ip_principle;
  }
  
  public byte getIs_bgd()
  {
    return this.is_bgd;
  }
  
  public int hashCode()
  {
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }
  
  public void readFrom(JceInputStream stream)
  {
    // Each call is given the field's current value together with its number. The numbers 0, 1 and
    // 2 must stay identical to those in writeTo.
    this.ip_principle = stream.a(this.ip_principle, 0, false);
    this.apn_type = stream.a(this.apn_type, 1, false);
    this.is_bgd = stream.a(this.is_bgd, 2, false);
  }
  
  public void setApn_type(byte apn_type)
  {
    this.apn_type = apn_type;
  }
  
  public void setIp_principle(byte ip_principle)
  {
    this.ip_principle = ip_principle;
  }
  
  public void setIs_bgd(byte is_bgd)
  {
    this.is_bgd = is_bgd;
  }
  
  public void writeTo(JceOutputStream stream)
  {
    // Bytes are always passed, with no null check, using the same numbers 0 to 2 as readFrom.
    // Renumbering one side without the other breaks the pairing.
    stream.b(this.ip_principle, 0);
    stream.b(this.apn_type, 1);
    stream.b(this.is_bgd, 2);
  }
}
