/*
 * Room state carried both as Serializable and as Parcelable. writeToParcel and the Parcel
 * constructor must agree on the order: one string, one int, then four bytes. Only noWords has a
 * setter, so the mute flag is the one value code can change after the object is filled.
 */
package com.calrovel.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The viewer's state in a room, answered by /live/enterroom: points earned in the room, VIP
 * level, whether the host is followed, whether the host is the viewer's agent, the new-agent
 * mark, and whether the viewer is muted. Parcelable because NewChatLink hands it to
 * RoomBottomMenuFragment with putParcelable.
 */
public class EntenModel implements Parcelable, Serializable {

    /**
     * A string, so points are parsed before any arithmetic.
     */
    private String accumulate_points;
    private int vipLevel;
    private boolean followed;
    private boolean my_agent;
    private boolean newAgent;
    /**
     * Changed in place through setNoWords; a copy rebuilt from an earlier parcel keeps the old
     * value.
     */
    private boolean noWords;

    public EntenModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; each boolean is one byte.
     */
    protected EntenModel(Parcel in) {
        accumulate_points = in.readString();
        vipLevel = in.readInt();
        // A byte of 0 reads false and any other value true; writeToParcel only ever writes 0 or 1.
        followed = in.readByte() != 0;
        my_agent = in.readByte() != 0;
        newAgent = in.readByte() != 0;
        noWords = in.readByte() != 0;
    }

    public String getAccumulate_points() {
        return accumulate_points;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isMy_agent() {
        return my_agent;
    }

    public boolean isNewAgent() {
        return newAgent;
    }

    public boolean isNoWords() {
        return noWords;
    }

    public void setNoWords(boolean noWords) {
        this.noWords = noWords;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accumulate_points);
        dest.writeInt(vipLevel);
        // Booleans go out as bytes, 1 for true and 0 for false, in the order followed, my_agent,
        // newAgent, noWords. Changing this order without the constructor would swap the flags.
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeByte((byte) (my_agent ? 1 : 0));
        dest.writeByte((byte) (newAgent ? 1 : 0));
        dest.writeByte((byte) (noWords ? 1 : 0));
    }

    /**
     * Parcelable requires this public static CREATOR; createFromParcel goes through the protected
     * Parcel constructor.
     */
    public static final Creator<EntenModel> CREATOR = new Creator<EntenModel>() {
        @Override
        public EntenModel createFromParcel(Parcel in) {
            return new EntenModel(in);
        }

        @Override
        public EntenModel[] newArray(int size) {
            return new EntenModel[size];
        }
    };
}
