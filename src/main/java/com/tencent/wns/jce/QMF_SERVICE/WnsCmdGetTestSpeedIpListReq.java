package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Wraps a single byte, apn, as a JceStruct that readFrom and writeTo exchange with JCE streams
 * under number 0. display, displaySimple and equals each look only at apn.
 */
public final class WnsCmdGetTestSpeedIpListReq
  extends JceStruct
  implements Cloneable
{
  public byte apn = 0;
  
  public WnsCmdGetTestSpeedIpListReq() {}
  
  public WnsCmdGetTestSpeedIpListReq(byte apn)
  {
    this.apn = apn;
  }
  
  public void display(StringBuilder builder, int level)
  {
    new JceDisplayer(builder, level).a(this.apn, "apn");
  }
  
  public void displaySimple(StringBuilder builder, int level)
  {
    // false is passed because apn is the only, and therefore last, field.
    new JceDisplayer(builder, level).a(this.apn, false);
  }
  
  /**
   * A null argument gives false. Otherwise the argument is cast to WnsCmdGetTestSpeedIpListReq and
   * the result is JceUtil.a on the two apn bytes.
   */
  public boolean equals(Object other)
  {
    boolean equal;
    if (other == null) {
      equal = false;
    } else {
      equal = JceUtil.a(this.apn, ((WnsCmdGetTestSpeedIpListReq)other).apn);
    }
    return equal;
  }
  
  /**
   * Returns super.clone()'s result. If CloneNotSupportedException is thrown, the assert fires only
   * with assertions enabled and null is returned otherwise.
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
    return "QMF_SERVICE.WnsCmdGetTestSpeedIpListReq";
  }
  
  public String fullClassName()
  {
    return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListReq";
  }
  
  public byte getApn()
  {
    return this.apn;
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
    // The third argument here is true, where every other readFrom in these structs passes false.
    this.apn = stream.a(this.apn, 0, true);
  }
  
  public void setApn(byte apn)
  {
    this.apn = apn;
  }
  
  public void writeTo(JceOutputStream stream)
  {
    // apn is always passed under 0, the same number readFrom uses.
    stream.b(this.apn, 0);
  }
}
