/*
 * Declares the storage contract for account data with no implementation: user info records, B2 and
 * A2 tickets, and push data. Callers work through a concrete subclass. User and ticket operations
 * are keyed by a String, and push operations by a long uin.
 */
package com.tencent.wns.account.storage;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.PushData;

import java.util.HashMap;
import java.util.List;

public abstract class AbsStorage {

    public abstract void destroy();

    public abstract boolean dropTable(String table);

    public abstract boolean updateUserInfo(AccountInfo accountInfo);

    public abstract boolean deleteUserInfo(String str);

    public abstract AccountInfo getUserInfo(String str);

    public abstract List<AccountInfo> getUserInfoList();

    /**
     * B2 ticket operations take an int next to the String key, while the A2 ticket operations
     * below use the String alone.
     */
    public abstract boolean updateB2Ticket(String str, B2Ticket b2Ticket, int i);

    public abstract boolean deleteB2Ticket(String str, int i);

    public abstract B2Ticket getB2Ticket(String str, int i);

    public abstract boolean updateA2Ticket(String str, A2Ticket a2Ticket);

    public abstract boolean deleteA2Ticket(String str);

    public abstract A2Ticket getA2Ticket(String str);

    /**
     * Returns A2 tickets as a HashMap keyed by String, whereas user info comes back as a List.
     */
    public abstract HashMap<String, A2Ticket> getA2TicketList();

    public abstract long addPushData(long uin, PushData pushData, byte src);

    public abstract PushData[] getPushDataByTime(long time, long limit);

    public abstract PushData[] getAllPushData(long uin);

    public abstract int delExpiredPush(long uin, long time);

    public abstract int delOldPushDataByTime(long time, long limitNum);
}
