/*
 * Carries a list of TokenInfo entries as a JCE struct, read and written under field number 0, and
 * writeTo skips the list when it is null. The one-element static cache_tokens template is filled
 * by the static initializer when the class loads, so it exists before any readFrom call.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WnsCmdGetTokenRsp extends JceStruct {
    public ArrayList<TokenInfo> tokens = null;

    public WnsCmdGetTokenRsp() {
    }

    public WnsCmdGetTokenRsp(ArrayList<TokenInfo> tokens) {
        this.tokens = tokens;
    }

    public void readFrom(JceInputStream stream) {
        this.tokens = ((ArrayList) stream.a((Object) cache_tokens, 0, false));
    }

    public void writeTo(JceOutputStream stream) {
        if (this.tokens != null) {
            stream.a(this.tokens, 0);
        }
    }

    static ArrayList<TokenInfo> cache_tokens = new ArrayList();

    static {
        TokenInfo info = new TokenInfo();
        cache_tokens.add(info);
    }
}
