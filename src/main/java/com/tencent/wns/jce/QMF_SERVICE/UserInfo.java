package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Holds a user profile, six strings (nickname, sex, country, province, city, logo) plus the byte
 * isClosed, as a JceStruct. writeTo and readFrom number them 0 through 6 in that order. display,
 * displaySimple and equals follow the same order. The strings start as empty strings, but the
 * constructor and setters accept null. writeTo leaves out any null string, while isClosed is
 * always passed.
 */
public final class UserInfo
  extends JceStruct
  implements Cloneable
{
  public String city = "";
  public String country = "";
  public byte isClosed = 0;
  public String logo = "";
  public String nickname = "";
  public String province = "";
  public String sex = "";
  
  public UserInfo() {}
  
  /**
   * The parameter order nickname, sex, country, province, city, logo, isClosed matches the
   * numbering 0 to 6, not the order the fields are declared in.
   */
  public UserInfo(String nickname, String sex, String country, String province, String city, String logo, byte isClosed)
  {
    this.nickname = nickname;
    this.sex = sex;
    this.country = country;
    this.province = province;
    this.city = city;
    this.logo = logo;
    this.isClosed = isClosed;
  }
  
  public void display(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.a(this.nickname, "nickname");
    displayer.a(this.sex, "sex");
    displayer.a(this.country, "country");
    displayer.a(this.province, "province");
    displayer.a(this.city, "city");
    displayer.a(this.logo, "logo");
    displayer.a(this.isClosed, "isClosed");
  }
  
  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.a(this.nickname, true);
    displayer.a(this.sex, true);
    displayer.a(this.country, true);
    displayer.a(this.province, true);
    displayer.a(this.city, true);
    displayer.a(this.logo, true);
    // Only the final field, isClosed, gets false; the six strings before it get true.
    displayer.a(this.isClosed, false);
  }
  
  /**
   * A null argument gives false. Any other argument is cast to UserInfo without a type check. The
   * result is true only when JceUtil.a returns true for all seven field pairs, checked in
   * numbering order and stopping at the first false.
   */
  public boolean equals(Object other)
  {
    boolean equal = false;
    if (other != null)
    {
      UserInfo info = (UserInfo)other;
      if ((JceUtil.a(this.nickname, info.nickname)) && (JceUtil.a(this.sex, info.sex)) && (JceUtil.a(this.country, info.country)) && (JceUtil.a(this.province, info.province)) && (JceUtil.a(this.city, info.city)) && (JceUtil.a(this.logo, info.logo)) && (JceUtil.a(this.isClosed, info.isClosed))) {
        equal = true;
      }
    }
    return equal;
  }
  
  /**
   * Returns super.clone()'s result. If it throws CloneNotSupportedException, the assert fires only
   * with assertions enabled; otherwise null is returned.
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
    return "QMF_SERVICE.UserInfo";
  }
  
  public String fullClassName()
  {
    return "com.tencent.wns.jce.QMF_SERVICE.UserInfo";
  }
  
  public String getCity()
  {
    return this.city;
  }
  
  public String getCountry()
  {
    return this.country;
  }
  
  public byte getIsClosed()
  {
    return this.isClosed;
  }
  
  public String getLogo()
  {
    return this.logo;
  }
  
  public String getNickname()
  {
    return this.nickname;
  }
  
  public String getProvince()
  {
    return this.province;
  }
  
  public String getSex()
  {
    return this.sex;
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
    // The strings at 0 to 5 are fetched by number alone and overwrite the fields. isClosed at 6
    // also passes its current value, like the byte fields in the other structs.
    this.nickname = stream.a(0, false);
    this.sex = stream.a(1, false);
    this.country = stream.a(2, false);
    this.province = stream.a(3, false);
    this.city = stream.a(4, false);
    this.logo = stream.a(5, false);
    this.isClosed = stream.a(this.isClosed, 6, false);
  }
  
  public void setCity(String city)
  {
    this.city = city;
  }
  
  public void setCountry(String country)
  {
    this.country = country;
  }
  
  public void setIsClosed(byte isClosed)
  {
    this.isClosed = isClosed;
  }
  
  public void setLogo(String logo)
  {
    this.logo = logo;
  }
  
  public void setNickname(String nickname)
  {
    this.nickname = nickname;
  }
  
  public void setProvince(String province)
  {
    this.province = province;
  }
  
  public void setSex(String sex)
  {
    this.sex = sex;
  }
  
  /**
   * Each string is checked for null on its own. For example, a null nickname with sex "m" makes no
   * call for 0 but still makes the call for 1.
   */
  public void writeTo(JceOutputStream stream)
  {
    if (this.nickname != null) {
      stream.a(this.nickname, 0);
    }
    if (this.sex != null) {
      stream.a(this.sex, 1);
    }
    if (this.country != null) {
      stream.a(this.country, 2);
    }
    if (this.province != null) {
      stream.a(this.province, 3);
    }
    if (this.city != null) {
      stream.a(this.city, 4);
    }
    if (this.logo != null) {
      stream.a(this.logo, 5);
    }
    // isClosed is a primitive byte, so it needs no null check and is always passed with number 6.
    stream.b(this.isClosed, 6);
  }
}
