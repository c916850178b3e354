package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Holds an int type, a token byte array and a long expire_in as a JceStruct. writeTo and readFrom
 * pair them with the numbers 0, 1 and 2. The type defaults to -1, which differs from every
 * ENUM_TOKEN_TYPE_ value shown, 0 included.
 */
public final class TokenInfo
  extends JceStruct
{
  /**
   * A one-byte array holding 0, built once in the static block. readFrom passes it in place of the
   * token's current value.
   */
  static byte[] cache_token;
  public long expire_in = 0L;
  public int type = -1;
  public byte[] token = null;
  
  static
  {
    cache_token = new byte[1];
    cache_token[0] = 0;
  }
  
  public TokenInfo() {}
  
  public TokenInfo(int type, byte[] token, long expire_in)
  {
    this.type = type;
    this.token = token;
    this.expire_in = expire_in;
  }
  
  public void readFrom(JceInputStream stream)
  {
    this.type = stream.a(this.type, 0, false);
    // token is taken from the call's returned object cast to byte[], not from the current field.
    this.token = ((byte[])stream.a(cache_token, 1, false));
    this.expire_in = stream.a(this.expire_in, 2, false);
  }
  
  public void writeTo(JceOutputStream stream)
  {
    stream.a(this.type, 0);
    // A null token is left out entirely, while type and expire_in are always passed.
    if (this.token != null) {
      stream.a(this.token, 1);
    }
    stream.a(this.expire_in, 2);
  }
}
