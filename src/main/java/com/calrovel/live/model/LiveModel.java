/*
 * Holds one record of string, numeric and list fields plus a nested location object and host
 * object, and lets it move between Android components either as a Parcelable or through Java
 * serialization. The Parcel constructor and writeToParcel work as a pair. A Parcel stores values
 * by position, with no field names, so both methods must read and write the same fields in the
 * same order and with the same types. The nested LbsBean and HostBean are written inside the
 * parent through their own writeToParcel and rebuilt through their own CREATOR objects. Both
 * nested types are static and Serializable, so the whole graph serializes without any hidden outer
 * reference.
 */
package com.calrovel.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The two transport routes do not carry the same fields. Java serialization copies every
 * non-transient field, including ad_href and type. The Parcel route copies only the fields from
 * rid to pre.
 */
public class LiveModel implements Parcelable,Serializable{

    /**
     * ad_href and type appear in neither writeToParcel nor the Parcel constructor, so an instance
     * rebuilt from a Parcel has both set to null.
     */
    private String ad_href;
    private String type;

    public String getAd_href() {
        return ad_href;
    }

    public void setAd_href(String ad_href) {
        this.ad_href = ad_href;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The fields from rid to pre are written and read in exactly this declaration order. A new
     * parcelled field must be added to writeToParcel and to the Parcel constructor at the same
     * position, or every later value is read from the wrong offset.
     */
    private String rid;
    /**
     * A Parcel has no direct boolean write here, so this flag travels as a single byte: 1 for true
     * and 0 for false.
     */
    private boolean isShow;
    private String createTime;
    private String title;
    private String cover;
    private LbsBean lbs;
    private HostBean host;
    private int admireCount;
    private String chatRoomId;
    private String avRoomId;
    private int timeSpan;
    /**
     * This is the only long field and uses writeLong and readLong. If its type changes, both calls
     * must change with it, or the following fields shift.
     */
    private long watchCount;
    private String xanchor;
    private int level;



    private String vip_level;
    private String npi;
    private String accumulatePoints;

    /**
     * Null survives the Parcel round trip as null, because writeStringList writes a count of -1
     * and createStringArrayList returns null for it. An empty list comes back as an empty
     * ArrayList, and any list comes back as an ArrayList whatever type was stored.
     */
    private List<String> steamurl;
    private String room_password;
    private String family;
    private String pre;


    /**
     * Leaves every field at its Java default: null for objects, false for the flag and 0 for the
     * numbers.
     */
    public LiveModel(){

    }

    /**
     * Reads are in the same sequence as writeToParcel; the CREATOR below calls this constructor.
     */
    protected LiveModel(Parcel in) {
        rid = in.readString();
        // Any nonzero byte reads as true, so 1 gives true and 0 gives false.
        isShow = in.readByte() != 0;
        createTime = in.readString();
        title = in.readString();
        cover = in.readString();
        // Passing the nested class's loader lets the Parcel find that class's CREATOR. A null
        // written by writeParcelable comes back as null here.
        lbs = in.readParcelable(LbsBean.class.getClassLoader());
        host = in.readParcelable(HostBean.class.getClassLoader());
        admireCount = in.readInt();
        chatRoomId = in.readString();
        avRoomId = in.readString();
        timeSpan = in.readInt();
        watchCount = in.readLong();
        xanchor = in.readString();
        level = in.readInt();
        vip_level = in.readString();
        npi = in.readString();
        accumulatePoints = in.readString();
        // Mirrors writeStringList in writeToParcel and returns a new ArrayList, or null when null
        // was written.
        steamurl = in.createStringArrayList();
        room_password = in.readString();
        family = in.readString();
        pre = in.readString();
    }




    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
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

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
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

    public long getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(long watchCount) {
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

    /**
     * Returns the stored list itself, so a caller that changes it changes this model.
     */
    public List<String> getSteamurl() {
        return steamurl;
    }

    public void setSteamurl(List<String> steamurl) {
        this.steamurl = steamurl;
    }

    public String getNpi() {
        return npi;
    }

    public void setNpi(String npi) {
        this.npi = npi;
    }

    public String getAccumulatePoints() {
        return accumulatePoints;
    }

    public void setAccumulatePoints(String accumulatePoints) {
        this.accumulatePoints = accumulatePoints;
    }



    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        // true is written as 1 and false as 0; the constructor treats any nonzero byte as true.
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeString(createTime);
        dest.writeString(title);
        dest.writeString(cover);
        // writeParcelable also records the class name, which lets readParcelable pick the right
        // CREATOR. A null lbs or host is written as null.
        dest.writeParcelable(lbs, flags);
        dest.writeParcelable(host, flags);
        dest.writeInt(admireCount);
        dest.writeString(chatRoomId);
        dest.writeString(avRoomId);
        dest.writeInt(timeSpan);
        dest.writeLong(watchCount);
        dest.writeString(xanchor);
        dest.writeInt(level);
        dest.writeString(vip_level);
        dest.writeString(npi);
        dest.writeString(accumulatePoints);
        // Must stay paired with createStringArrayList in the constructor; writeList would use a
        // different encoding.
        dest.writeStringList(steamurl);
        dest.writeString(room_password);
        dest.writeString(family);
        dest.writeString(pre);
    }



    @Override
    public String toString() {
        // The text lists the parcelled fields except rid. It does not include ad_href or type
        // either.
        return "LiveModel{" +
                "isShow=" + isShow +
                ", createTime='" + createTime + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", lbs=" + lbs +
                ", host=" + host +
                ", admireCount=" + admireCount +
                ", chatRoomId='" + chatRoomId + '\'' +
                ", avRoomId='" + avRoomId + '\'' +
                ", timeSpan=" + timeSpan +
                ", watchCount=" + watchCount +
                ", xanchor='" + xanchor + '\'' +
                ", level=" + level +
                ", vip_level='" + vip_level + '\'' +
                ", npi='" + npi + '\'' +
                ", accumulatePoints='" + accumulatePoints + '\'' +
                ", steamurl=" + steamurl +
                ", room_password='" + room_password + '\'' +
                ", family='" + family + '\'' +
                ", pre='" + pre + '\'' +

                '}';
    }

    /**
     * Android finds this through reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<LiveModel> CREATOR = new Creator<LiveModel>() {
        @Override
        public LiveModel createFromParcel(Parcel in) {
            return new LiveModel(in);
        }

        @Override
        public LiveModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null; Parcel fills the slots
            // when it reads typed arrays.
            return new LiveModel[size];
        }
    };

    /**
     * Keeps the coordinates as strings, not numbers, so callers must parse them before any
     * arithmetic. The three strings are parcelled in the order longitude, latitude, address.
     */
    public static class LbsBean implements Parcelable,Serializable {

        private String longitude;
        private String latitude;
        private String address;

        public LbsBean(){}

        /**
         * Reads in the same order that writeToParcel below writes.
         */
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
        public String toString() {
            return "LbsBean{" +
                    "longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor above.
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

    /**
     * Holds three strings, uid, avatar and username, parcelled in that order.
     */
    public static class HostBean implements Parcelable,Serializable {

        private String uid;
        private String avatar;
        private String username;

        public HostBean(){}

        /**
         * Reads in the same order that writeToParcel below writes.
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
        public String toString() {
            return "HostBean{" +
                    "uid='" + uid + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", username='" + username + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor above.
            dest.writeString(uid);
            dest.writeString(avatar);
            dest.writeString(username);
        }

        public static final Creator<HostBean> CREATOR = new Creator<HostBean>() {
            @Override
            public HostBean createFromParcel(Parcel in) {
                return new HostBean(in);
            }

            @Override
            public HostBean[] newArray(int size) {
                return new HostBean[size];
            }
        };
    }
}
