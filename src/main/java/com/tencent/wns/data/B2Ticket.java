/*
 * Carries the session ticket and its key as a pair of byte arrays, set only by the constructors
 * and never changed afterwards, since there are no setters. The Parcel constructor reads them in
 * the order writeToParcel writes them, b2 then b2Gt.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The WNS session ticket: B2 is sent with each request, and B2Gt is the key the packets are
 * encrypted with (Parser builds a WNSCryptor from it). Returned through the binder
 * (IWnsService.getB2Ticket), so it is Parcelable.
 */
public class B2Ticket implements Parcelable {

    private byte[] b2;
    private byte[] b2Gt;

    public B2Ticket(byte[] b2, byte[] b2Gt) {
        this.b2 = b2;
        this.b2Gt = b2Gt;
    }

    protected B2Ticket(Parcel in) {
        b2 = in.createByteArray();
        b2Gt = in.createByteArray();
    }

    public byte[] getB2() {
        return b2;
    }

    public byte[] getB2Gt() {
        return b2Gt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(b2);
        dest.writeByteArray(b2Gt);
    }

    public static final Parcelable.Creator<B2Ticket> CREATOR = new Parcelable.Creator<B2Ticket>() {
        @Override
        public B2Ticket createFromParcel(Parcel in) {
            return new B2Ticket(in);
        }

        @Override
        public B2Ticket[] newArray(int size) {
            return new B2Ticket[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the byte lengths, with 0 for a null array; a 16-byte b2 and a null key print
        // as "B2Ticket[b2=16B, gt=0B]".
        return "B2Ticket[b2=" + (b2 == null ? 0 : b2.length) + "B, gt=" + (b2Gt == null ? 0 : b2Gt.length) + "B]";
    }
}
