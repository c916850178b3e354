/*
 * Describes the host app to the service and crosses processes as a Parcelable. The business type
 * is sent as its enum ordinal, with -1 standing for null. Reading and writing therefore depend on
 * the order of the constants in Const.BusinessType.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host application as the WNS service sees it: its WNS app id, its QUA string and how its
 * accounts are logged off. WnsServiceHost hands it to the service in setClientInfo under
 * "ipc.client.info", so it travels as a Parcelable.
 */
public class Client implements Parcelable {

    private int appId;
    private String qua;
    private Const.BusinessType business;

    public Client() {
    }

    /**
     * Inverts writeToParcel field by field. An ordinal of -1 gives back a null business, and 1
     * gives BusinessType.values()[1], which is SIMPLE. An ordinal outside the enum would throw
     * ArrayIndexOutOfBoundsException.
     */
    public Client(Parcel in) {
        appId = in.readInt();
        qua = in.readString();
        int b = in.readInt();
        business = b < 0 ? null : Const.BusinessType.values()[b];
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getQUA() {
        return qua;
    }

    public void setQUA(String qua) {
        this.qua = qua;
    }

    public Const.BusinessType getBusiness() {
        return business;
    }

    public void setBusiness(Const.BusinessType business) {
        this.business = business;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(qua);
        dest.writeInt(business == null ? -1 : business.ordinal());
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            return new Client(in);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    @Override
    public String toString() {
        return "Client[appId=" + appId + ", qua=" + qua + ", business=" + business + "]";
    }
}
