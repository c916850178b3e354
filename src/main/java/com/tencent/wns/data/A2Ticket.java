/*
 * Holds one account's login signatures as byte arrays plus a map of per-domain keys, and moves
 * them between processes as a Parcelable. writeToParcel and the Parcel constructor use the same
 * fixed order: seven byte arrays, then one Bundle. The two must therefore change together. The
 * per-domain map travels as a Bundle keyed by domain. A null map is sent as a null Bundle and
 * comes back null, while an empty map comes back as an empty HashMap. Accessors hand out and take
 * the arrays and the map as they are, without copying.
 */
package com.tencent.wns.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The WT login signatures of one account: A2, skey, the ST signature and its key, the open id and
 * key, the web key and the per-domain pskeys. It is returned through the binder
 * (IWnsService.getA2Ticket), so it is Parcelable.
 */
public class A2Ticket implements Parcelable {

    /**
     * Each field may be null. writeByteArray and createByteArray carry null through, so an absent
     * signature stays absent on the other side.
     */
    private byte[] a2;
    private byte[] skey;
    private byte[] stSig;
    private byte[] stKey;
    private byte[] openid;
    private byte[] openkey;
    private byte[] webKey;
    private Map<String, byte[]> pSkey;

    public A2Ticket() {
    }

    protected A2Ticket(Parcel in) {
        a2 = in.createByteArray();
        skey = in.createByteArray();
        stSig = in.createByteArray();
        stKey = in.createByteArray();
        openid = in.createByteArray();
        openkey = in.createByteArray();
        webKey = in.createByteArray();
        // The class's own loader is passed so the Bundle can be unparceled in the receiving
        // process. b is null only when writeToParcel wrote a null Bundle, which happens when pSkey
        // was null, and pSkey is then left null.
        Bundle b = in.readBundle(getClass().getClassLoader());
        if (b != null) {
            pSkey = new HashMap<String, byte[]>();
            for (String domain : b.keySet()) {
                pSkey.put(domain, b.getByteArray(domain));
            }
        }
    }

    public byte[] getA2() {
        return a2;
    }

    public void setA2(byte[] a2) {
        this.a2 = a2;
    }

    public byte[] getSkey() {
        return skey;
    }

    public void setSkey(byte[] skey) {
        this.skey = skey;
    }

    public byte[] getStSig() {
        return stSig;
    }

    public void setStSig(byte[] stSig) {
        this.stSig = stSig;
    }

    public byte[] getStKey() {
        return stKey;
    }

    public void setStKey(byte[] stKey) {
        this.stKey = stKey;
    }

    public byte[] getOpenid() {
        return openid;
    }

    public void setOpenid(byte[] openid) {
        this.openid = openid;
    }

    public byte[] getOpenkey() {
        return openkey;
    }

    public void setOpenkey(byte[] openkey) {
        this.openkey = openkey;
    }

    public byte[] getWebKey() {
        return webKey;
    }

    public void setWebKey(byte[] webKey) {
        this.webKey = webKey;
    }

    public Map<String, byte[]> getpSkey() {
        return pSkey;
    }

    public void setpSkey(Map<String, byte[]> pSkey) {
        this.pSkey = pSkey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(a2);
        dest.writeByteArray(skey);
        dest.writeByteArray(stSig);
        dest.writeByteArray(stKey);
        dest.writeByteArray(openid);
        dest.writeByteArray(openkey);
        dest.writeByteArray(webKey);
        // Stays null when pSkey is null, so the reader can tell no map from an empty one.
        Bundle b = null;
        if (pSkey != null) {
            b = new Bundle();
            for (Map.Entry<String, byte[]> e : pSkey.entrySet()) {
                b.putByteArray(e.getKey(), e.getValue());
            }
        }
        dest.writeBundle(b);
    }

    public static final Parcelable.Creator<A2Ticket> CREATOR = new Parcelable.Creator<A2Ticket>() {
        @Override
        public A2Ticket createFromParcel(Parcel in) {
            return new A2Ticket(in);
        }

        @Override
        public A2Ticket[] newArray(int size) {
            return new A2Ticket[size];
        }
    };

    @Override
    public String toString() {
        // Only presence is logged, never the signatures themselves.
        return "A2Ticket[a2=" + (a2 != null) + ", skey=" + (skey != null) + ", st=" + (stSig != null)
                + ", openid=" + (openid != null) + ", webKey=" + (webKey != null)
                + ", pskey=" + (pSkey == null ? 0 : pSkey.size()) + "]";
    }
}
