package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdGetAnonymousUidBusiRsp
  extends JceStruct
{
  static byte[] cache_extra;
  /**
   * A WnsCmdLoginRsp created by the first readFrom and reused by every instance after that.
   */
  static WnsCmdLoginRsp cache_secret_key;
  public String anonymousId = "";
  public byte[] extra = null;
  public WnsCmdLoginRsp secret_key = null;
  
  public WnsCmdGetAnonymousUidBusiRsp() {}
  
  public WnsCmdGetAnonymousUidBusiRsp(String anonymousId, WnsCmdLoginRsp secret_key, byte[] extra)
  {
    this.anonymousId = anonymousId;
    this.secret_key = secret_key;
    this.extra = extra;
  }
  
  public void readFrom(JceInputStream stream)
  {
    this.anonymousId = stream.a(0, false);
    // A fresh WnsCmdLoginRsp is created only while the static is still null. Its result is cast
    // back to WnsCmdLoginRsp for secret_key.
    if (cache_secret_key == null) {
      cache_secret_key = new WnsCmdLoginRsp();
    }
    this.secret_key = ((WnsCmdLoginRsp)stream.a(cache_secret_key, 1, false));
    if (cache_extra == null)
    {
      cache_extra = new byte[1];
      cache_extra[0] = 0;
    }
    this.extra = ((byte[])stream.a(cache_extra, 2, false));
  }
  
  public void writeTo(JceOutputStream stream)
  {
    // All three fields are object types, so each is null-checked. A default instance passes only
    // anonymousId "", since secret_key and extra start null.
    if (this.anonymousId != null) {
      stream.a(this.anonymousId, 0);
    }
    if (this.secret_key != null) {
      stream.a(this.secret_key, 1);
    }
    if (this.extra != null) {
      stream.a(this.extra, 2);
    }
  }
}
