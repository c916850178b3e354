/*
 * Carries the profile and login facts of one account across processes and serves as a map key.
 * Identity rests on nameAccount alone: equals and hashCode use only that field. So two instances
 * with different uins or nicknames but the same name account are equal, and two with null name
 * accounts are equal too. The Parcel constructor reads the ten fields in exactly the order
 * writeToParcel writes them.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is known about one logged-in account. Two instances are the same account when their name
 * accounts match, which is what lets WnsServiceHost.getA2TicketList key a map by it.
 */
public class AccountInfo implements Parcelable {

    /**
     * The only field equals and hashCode look at. Changing it while the instance is a key in a
     * HashMap or HashSet leaves it in the wrong bucket, and lookups then miss it.
     */
    private String nameAccount;
    private String uid;
    private long uin;
    private int loginType;
    private int localLoginType;
    private int age;
    private int gender;
    private int faceId;
    private long loginTime;
    private String nickName;

    public AccountInfo() {
    }

    /**
     * Reads strings, longs and ints in the exact sequence of writeToParcel. A field added to one
     * side without the other shifts every later value.
     */
    protected AccountInfo(Parcel in) {
        nameAccount = in.readString();
        uid = in.readString();
        uin = in.readLong();
        loginType = in.readInt();
        localLoginType = in.readInt();
        age = in.readInt();
        gender = in.readInt();
        faceId = in.readInt();
        loginTime = in.readLong();
        nickName = in.readString();
    }

    public String getNameAccount() {
        return nameAccount;
    }

    public void setNameAccount(String nameAccount) {
        this.nameAccount = nameAccount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLocalLoginType() {
        return localLoginType;
    }

    public void setLocalLoginType(int localLoginType) {
        this.localLoginType = localLoginType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof AccountInfo)) {
            return false;
        }
        String other = ((AccountInfo) o).nameAccount;
        // Null-safe comparison: a null name account matches only another null one.
        return nameAccount == null ? other == null : nameAccount.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null name account, matching equals, so equal accounts always share a hash
        // code.
        return nameAccount == null ? 0 : nameAccount.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameAccount);
        dest.writeString(uid);
        dest.writeLong(uin);
        dest.writeInt(loginType);
        dest.writeInt(localLoginType);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeInt(faceId);
        dest.writeLong(loginTime);
        dest.writeString(nickName);
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public String toString() {
        // Unlike the ticket classes, prints the field values themselves. It leaves out age, gender
        // and faceId.
        return "AccountInfo[nameAccount=" + nameAccount + ", uin=" + uin + ", uid=" + uid + ", loginType=" + loginType
                + ", localLoginType=" + localLoginType + ", nick=" + nickName + ", loginTime=" + loginTime + "]";
    }
}
