/*
 * Carries one room-list entry across Android Parcels, with strings, counters, a list of stream URL
 * strings and two nested Parcelable beans for the host and the location. writeToParcel writes the
 * fields in a fixed sequence, and the Parcel constructor reads them back in that same sequence, so
 * the two must always change together. HostBean and LbsBean follow the same pattern, each with
 * three strings. The only constructor in each class takes a Parcel, so the CREATOR fields build
 * instances when a Parcel is unpacked.
 */
package com.calrovel.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RoomListParcelable implements Parcelable {
    private String createTime;
    private String title;
    private String cover;
    private HostBean host;
    private int admireCount;
    private String chatRoomId;
    private String avRoomId;
    private int timeSpan;
    private int watchCount;
    private String xanchor;
    private int level;
    private String vip_level;
    private List<String> steamurl;
    private LbsBean lbs;
    private String room_password;
    private String family;

    /**
     * Reads in exactly the order writeToParcel writes: createTime, title, cover, admireCount,
     * chatRoomId, avRoomId, timeSpan, watchCount, xanchor, level, vip_level, steamurl, host, lbs,
     * room_password, family. host and lbs come after steamurl here even though they are declared
     * earlier. A Parcel holds no field names, so moving, adding or dropping a read on only one
     * side shifts every later value into the wrong field.
     */
    protected RoomListParcelable(Parcel in) {
        createTime = in.readString();
        title = in.readString();
        cover = in.readString();
        admireCount = in.readInt();
        chatRoomId = in.readString();
        avRoomId = in.readString();
        timeSpan = in.readInt();
        watchCount = in.readInt();
        xanchor = in.readString();
        level = in.readInt();
        vip_level = in.readString();
        // Paired with writeStringList; a null list written on the other side comes back as null
        // rather than as an empty list.
        steamurl = in.createStringArrayList();
        // writeParcelable stores the class name before the contents, and readParcelable resolves
        // that name with this class loader; a null host or lbs comes back as null.
        host = in.readParcelable(HostBean.class.getClassLoader());
        lbs = in.readParcelable(LbsBean.class.getClassLoader());
        room_password = in.readString();
        family = in.readString();
    }

    public String getRoom_password() {
        return room_password;
    }

    public void setRoom_password(String room_password) {
        this.room_password = room_password;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public LbsBean getLbs() {
        return lbs;
    }

    public void setLbs(LbsBean lbs) {
        this.lbs = lbs;
    }

    public HostBean getHost() {
        return host;
    }

    public void setHost(HostBean host) {
        this.host = host;
    }

    public int getAdmireCount() {
        return admireCount;
    }

    public void setAdmireCount(int admireCount) {
        this.admireCount = admireCount;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getAvRoomId() {
        return avRoomId;
    }

    public void setAvRoomId(String avRoomId) {
        this.avRoomId = avRoomId;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public String getXanchor() {
        return xanchor;
    }

    public void setXanchor(String xanchor) {
        this.xanchor = xanchor;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public List<String> getSteamurl() {
        return steamurl;
    }

    public void setSteamurl(List<String> steamurl) {
        this.steamurl = steamurl;
    }

    /**
     * Host details carried inside a room entry; its three strings go through the Parcel in the
     * order uid, avatar, username.
     */
    public static class HostBean implements Parcelable {
        private String uid;
        private String avatar;
        private String username;

        /**
         * Must mirror the order in writeToParcel below; a swap here would, for example, put the
         * avatar value into uid.
         */
        protected HostBean(Parcel in) {
            uid = in.readString();
            avatar = in.readString();
            username = in.readString();
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors; the same holds for LbsBean and the
            // outer class.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(avatar);
            dest.writeString(username);
        }

        /**
         * The framework finds this through the public static final field named CREATOR, so
         * renaming it or making it non-static breaks unparcelling of HostBean.
         */
        public static final Creator<HostBean> CREATOR = new Creator<HostBean>() {
            @Override
            public HostBean createFromParcel(Parcel in) {
                return new HostBean(in);
            }

            @Override
            public HostBean[] newArray(int size) {
                // Returns an array of the requested size with every slot null; the framework fills
                // it in.
                return new HostBean[size];
            }
        };
    }

    /**
     * Location of the room, with longitude and latitude kept as strings rather than numbers,
     * written and read in the order longitude, latitude, address.
     */
    public static class LbsBean implements Parcelable {
        private String longitude;
        private String latitude;
        private String address;

        protected LbsBean(Parcel in) {
            longitude = in.readString();
            latitude = in.readString();
            address = in.readString();
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(longitude);
            dest.writeString(latitude);
            dest.writeString(address);
        }

        public static final Creator<LbsBean> CREATOR = new Creator<LbsBean>() {
            @Override
            public LbsBean createFromParcel(Parcel in) {
                return new LbsBean(in);
            }

            @Override
            public LbsBean[] newArray(int size) {
                return new LbsBean[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract that the Parcel constructor reads against; flags are passed
     * on unchanged to the nested host and lbs beans.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeInt(admireCount);
        dest.writeString(chatRoomId);
        dest.writeString(avRoomId);
        dest.writeInt(timeSpan);
        dest.writeInt(watchCount);
        dest.writeString(xanchor);
        dest.writeInt(level);
        dest.writeString(vip_level);
        dest.writeStringList(steamurl);
        dest.writeParcelable(host, flags);
        dest.writeParcelable(lbs, flags);
        dest.writeString(room_password);
        dest.writeString(family);
    }

    /**
     * Used when a RoomListParcelable is read from a Parcel, for example from Intent extras;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<RoomListParcelable> CREATOR = new Creator<RoomListParcelable>() {
        @Override
        public RoomListParcelable createFromParcel(Parcel in) {
            return new RoomListParcelable(in);
        }

        @Override
        public RoomListParcelable[] newArray(int size) {
            return new RoomListParcelable[size];
        }
    };
}
