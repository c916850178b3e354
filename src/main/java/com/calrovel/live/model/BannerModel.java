/*
 * Carries one banner through both Java serialization and Android parcels. For parcels,
 * writeToParcel and the Parcel constructor must list the same three fields in the same order.
 */
package com.calrovel.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Banner of the home page or of a room (/q100/lunbo, /q100/roomLunbo): picture, link and title.
 * Parcelable because the room banner list is handed to ViewpageFragment with
 * putParcelableArrayList.
 */
public class BannerModel implements Parcelable, Serializable {

    private String img;
    private String href;
    private String title;

    /**
     * Builds a banner without a Parcel; its fields stay null until set from outside.
     */
    public BannerModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BannerModel(Parcel in) {
        img = in.readString();
        href = in.readString();
        title = in.readString();
    }

    public String getImg() {
        return img;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order img, href, title must match the Parcel constructor; swapping two lines would
        // silently put each string in the wrong field.
        dest.writeString(img);
        dest.writeString(href);
        dest.writeString(title);
    }

    /**
     * Parcelable requires this public static CREATOR; newArray lets typed banner arrays be rebuilt
     * from a parcel.
     */
    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
