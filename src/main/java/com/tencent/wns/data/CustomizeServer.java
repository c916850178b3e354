/*
 * Describes a server override as a type tag, an address string, an operator and an opaque byte
 * buffer, and crosses processes as a Parcelable. The operator is never null: it starts as
 * Operator.Unknown and the setter maps null to Unknown. This lets writeToParcel call
 * operatorCode() without a check. The operator travels as its int code and is turned back with
 * Operator.fromCode, so those two must agree on every code.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wns.config.Operator;

/**
 * A server the client asks the service to use instead of the configured access servers. The type
 * says what it is ("wns.debug.ip" for WnsClient.setDebugIp/setPrivateServer, "wns.free.flow.*"
 * for an operator's free-flow proxy), the access address is "host:port" (or the JSON object that
 * setDebugIp(String, boolean) builds), and operator and bizBuf go into the free-flow proxy header.
 * It is sent to the service inside a Bundle ("ipc.server.info"), so it is Parcelable.
 */
public class CustomizeServer implements Parcelable {

    private String type;
    private String accAddress;
    /**
     * Defaults to Unknown so an instance built with the no-argument constructor can be parcelled
     * without ever setting an operator.
     */
    private Operator operator = Operator.Unknown;
    private byte[] bizBuf;

    public CustomizeServer() {
    }

    /**
     * Reads in the order of writeToParcel: type, address, operator code, buffer. A null bizBuf
     * survives as null.
     */
    protected CustomizeServer(Parcel in) {
        type = in.readString();
        accAddress = in.readString();
        operator = Operator.fromCode(in.readInt());
        bizBuf = in.createByteArray();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccAddress() {
        return accAddress;
    }

    public void setAccAddress(String accAddress) {
        this.accAddress = accAddress;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator == null ? Operator.Unknown : operator;
    }

    public byte[] getBizBuf() {
        return bizBuf;
    }

    public void setBizBuf(byte[] bizBuf) {
        this.bizBuf = bizBuf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(accAddress);
        dest.writeInt(operator.operatorCode());
        dest.writeByteArray(bizBuf);
    }

    public static final Parcelable.Creator<CustomizeServer> CREATOR = new Parcelable.Creator<CustomizeServer>() {
        @Override
        public CustomizeServer createFromParcel(Parcel in) {
            return new CustomizeServer(in);
        }

        @Override
        public CustomizeServer[] newArray(int size) {
            return new CustomizeServer[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the buffer length, 0 when it is null.
        return "CustomizeServer[type=" + type + ", address=" + accAddress + ", operator=" + operator + ", bizBuf="
                + (bizBuf == null ? 0 : bizBuf.length) + "B]";
    }
}
