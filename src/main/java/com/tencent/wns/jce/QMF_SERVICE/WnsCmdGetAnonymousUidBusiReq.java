package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Carries a public_clientkey byte array, an extra byte array and a keyfail byte as a JceStruct
 * numbered 0, 1 and 2. Both arrays start null and writeTo leaves out whichever is null. readFrom
 * lazily builds two static one-byte arrays, and every instance shares them once built.
 */
public final class WnsCmdGetAnonymousUidBusiReq
  extends JceStruct
{
  /**
   * Static, so the array is created by the first readFrom on any instance and reused by all later
   * ones.
   */
  static byte[] cache_extra;
  static byte[] cache_public_clientkey;
  public byte[] extra = null;
  public byte keyfail = 0;
  public byte[] public_clientkey = null;
  
  public WnsCmdGetAnonymousUidBusiReq() {}
  
  public WnsCmdGetAnonymousUidBusiReq(byte[] public_clientkey, byte[] extra, byte keyfail)
  {
    this.public_clientkey = public_clientkey;
    this.extra = extra;
    this.keyfail = keyfail;
  }
  
  public void readFrom(JceInputStream stream)
  {
    // The array is built only while still null: a single zero byte passed in place of the current
    // key.
    if (cache_public_clientkey == null)
    {
      cache_public_clientkey = new byte[1];
      cache_public_clientkey[0] = 0;
    }
    this.public_clientkey = ((byte[])stream.a(cache_public_clientkey, 0, false));
    if (cache_extra == null)
    {
      cache_extra = new byte[1];
      cache_extra[0] = 0;
    }
    // extra follows the same lazy pattern as the key, with its own static array.
    this.extra = ((byte[])stream.a(cache_extra, 1, false));
    this.keyfail = stream.a(this.keyfail, 2, false);
  }
  
  public void writeTo(JceOutputStream stream)
  {
    if (this.public_clientkey != null) {
      stream.a(this.public_clientkey, 0);
    }
    if (this.extra != null) {
      stream.a(this.extra, 1);
    }
    // keyfail is always passed, even when both arrays were skipped.
    stream.b(this.keyfail, 2);
  }
}
