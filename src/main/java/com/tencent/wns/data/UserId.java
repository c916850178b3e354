/*
 * Holds an id string and a uin that never change after construction; only the uin has a getter,
 * and the id appears only in toString.
 */
package com.tencent.wns.data;

/**
 * The identity an OAuth login is known by: the provider's id (open id or code) and the uin WNS
 * derived from it.
 */
public class UserId {

    private final String id;
    private final long uin;

    public UserId(String id, long uin) {
        this.id = id;
        this.uin = uin;
    }

    public long getUin() {
        return uin;
    }

    @Override
    public String toString() {
        return "UserId[id=" + id + ", uin=" + uin + "]";
    }
}
