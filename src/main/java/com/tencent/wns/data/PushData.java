/*
 * Carries one push message as a Parcelable and packs arrays of them into an Intent. toIntent
 * writes the array under EXTRA_PUSH_DATA and marks the intent as a data push. fromIntent reads the
 * array back, returning an empty array rather than null when none is there. The Parcel constructor
 * reads the five fields in the order writeToParcel writes them.
 */
package com.tencent.wns.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push message on its way from the WNS process to the client's push service: the business
 * payload, the server's add time (which identifies the push), its flag bits, where it came from
 * (src) and when this process took it in (time).
 */
public class PushData implements Parcelable {

    /** Intent extra holding the PushData array written by {@link #toIntent}. */
    public static final String EXTRA_PUSH_DATA = "push.data";
    /** Intent extra telling pushes (absent or 0) from timers (3, see WnsNotify.sendTimer). */
    public static final String EXTRA_PUSH_TYPE = "push.type";
    public static final int PUSH_TYPE_DATA = 0;

    private byte[] data;
    private long addTime;
    private int flag;
    private byte src;
    private long time;

    public PushData() {
    }

    protected PushData(Parcel in) {
        data = in.createByteArray();
        addTime = in.readLong();
        flag = in.readInt();
        // src is a single byte on the wire, written with writeByte.
        src = in.readByte();
        time = in.readLong();
    }

    /**
     * A new push stamped with the current time.
     */
    public static PushData create() {
        // Only the local receive time is set. data, addTime, flag and src keep their defaults of
        // null and 0 until set.
        PushData pushData = new PushData();
        pushData.setTime(System.currentTimeMillis());
        return pushData;
    }

    /**
     * Writes the pushes into the intent the client's push service is started with.
     */
    public static void toIntent(Intent intent, PushData[] pushList) {
        intent.putExtra(EXTRA_PUSH_TYPE, PUSH_TYPE_DATA);
        // A null list is written as an empty array, so fromIntent on such an intent also yields an
        // empty array.
        intent.putExtra(EXTRA_PUSH_DATA, pushList == null ? new PushData[0] : pushList);
    }

    /**
     * Reads back what {@link #toIntent} wrote; an intent without pushes gives an empty array.
     */
    public static PushData[] fromIntent(Intent intent) {
        // Sets the loader used when the extras are unparceled, so the PushData CREATOR can be
        // resolved.
        intent.setExtrasClassLoader(PushData.class.getClassLoader());
        Parcelable[] parcelables = intent.getParcelableArrayExtra(EXTRA_PUSH_DATA);
        if (parcelables == null) {
            return new PushData[0];
        }
        // The extra comes back as Parcelable[], which cannot be cast to PushData[] as a whole.
        // Each element is therefore cast on its own, and an element that is not a PushData would
        // throw ClassCastException.
        PushData[] pushList = new PushData[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            pushList[i] = (PushData) parcelables[i];
        }
        return pushList;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public byte getSrc() {
        return src;
    }

    public void setSrc(byte src) {
        this.src = src;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeLong(addTime);
        dest.writeInt(flag);
        dest.writeByte(src);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<PushData> CREATOR = new Parcelable.Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };

    @Override
    public String toString() {
        return "PushData[addTime=" + addTime + ", flag=" + flag + ", src=" + src + ", time=" + time + ", size="
                + (data == null ? 0 : data.length) + "]";
    }
}
