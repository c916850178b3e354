/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. IM groups kept in memory: an owner, the members, and a notification text. Group
 * messages go to the members (see TIMManager); deleting a group tells the members with a
 * TIMGroupSystemElem message in that group's conversation. The owner may silence a member for a
 * time, during which that member's group messages are refused.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager(TIMManager.getInstance());
    /** Groups by id; guarded by TIMManager.LOCK. */
    private static final Map<String, Group> groups = new HashMap<>();

    /** The session this manager acts for. */
    private final TIMManager manager;

    private TIMGroupManager(TIMManager manager) {
        this.manager = manager;
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * Acts for the session TIMManager.getInstanceById(id).
     */
    public static TIMGroupManager getInstanceById(String id) {
        return new TIMGroupManager(TIMManager.getInstanceById(id));
    }

    /**
     * Creates the group groupId with the signed-in user as owner and member, and answers the id.
     * A group the same user already owns is taken up again; one owned by another user is an error.
     */
    public void createGroup(String groupId, TIMValueCallBack<String> callBack) {
        String user = manager.getLoginUser();
        int code = 0;
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (user == null) {
                code = 6014;
            } else if (group == null) {
                group = new Group(user);
                groups.put(groupId, group);
            } else if (!group.owner.equals(user)) {
                code = 10025;
            }
            if (code == 0) {
                group.members.add(user);
            }
        }
        if (code == 0) {
            TIMManager.success(callBack, groupId);
        } else {
            TIMManager.error(callBack, code, code == 6014 ? "not logged in" : "group id " + groupId + " is in use");
        }
    }

    /**
     * Joins an existing group; joining a group one is already in succeeds.
     */
    public void applyJoinGroup(String groupId, TIMCallBack callBack) {
        String user = manager.getLoginUser();
        int code = 0;
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (user == null) {
                code = 6014;
            } else if (group == null) {
                code = 10010;
            } else {
                group.members.add(user);
            }
        }
        result(callBack, code, groupId);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        String user = manager.getLoginUser();
        int code = 0;
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (group == null) {
                code = 10010;
            } else if (user == null || !group.members.remove(user)) {
                code = 10007;
            }
        }
        result(callBack, code, groupId);
    }

    /**
     * Only the owner may delete a group; the other members get the deletion notice.
     */
    public void deleteGroup(String groupId, TIMCallBack callBack) {
        String user = manager.getLoginUser();
        int code = 0;
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (group == null) {
                code = 10010;
            } else if (!group.owner.equals(user)) {
                code = 10007;
            } else {
                groups.remove(groupId);
                TIMMessage notice = new TIMMessage();
                notice.addElement(new TIMGroupSystemElem(groupId));
                TIMConversation conversation = manager.getConversation(TIMConversationType.Group, groupId);
                notice.sent(user, conversation);
                TIMManager.deliver(new ArrayList<>(group.members), user, TIMConversationType.Group, groupId, notice);
            }
        }
        result(callBack, code, groupId);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        List<TIMGroupMemberInfo> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (group != null) {
                for (String member : group.members) {
                    result.add(new TIMGroupMemberInfo(member));
                }
            }
        }
        TIMManager.success(callBack, result);
    }

    /**
     * Sets the group's notification text; any signed-in user may.
     */
    public void modifyGroupNotification(String groupId, String notification, TIMCallBack callBack) {
        int code = 0;
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (group == null) {
                code = 10010;
            } else if (manager.getLoginUser() == null) {
                code = 6014;
            } else {
                group.notification = notification;
            }
        }
        result(callBack, code, groupId);
    }

    /**
     * The owner silences a member for timeSeconds (0 lifts it).
     */
    public void modifyGroupMemberInfoSetSilence(String groupId, String identifier, long timeSeconds, TIMCallBack callBack) {
        String user = manager.getLoginUser();
        int code = 0;
        synchronized (TIMManager.LOCK) {
            Group group = groups.get(groupId);
            if (group == null) {
                code = 10010;
            } else if (!group.owner.equals(user)) {
                code = 10007;
            } else {
                group.silencedUntil.put(identifier, System.currentTimeMillis() + timeSeconds * 1000);
            }
        }
        result(callBack, code, groupId);
    }

    /**
     * Whether the member is silenced in the group now. Called holding TIMManager.LOCK.
     */
    static boolean silenced(String groupId, String member) {
        Group group = groups.get(groupId);
        Long until = group == null ? null : group.silencedUntil.get(member);
        return until != null && until > System.currentTimeMillis();
    }

    /**
     * Details of those of the given groups that exist.
     */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> callBack) {
        List<TIMGroupDetailInfo> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            for (String groupId : groupIds) {
                Group group = groups.get(groupId);
                if (group != null) {
                    result.add(new TIMGroupDetailInfo(groupId, group.notification));
                }
            }
        }
        TIMManager.success(callBack, result);
    }

    /**
     * The members of the group, or null when it does not exist. Called holding TIMManager.LOCK.
     */
    static List<String> members(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? null : new ArrayList<>(group.members);
    }

    private static void result(TIMCallBack callBack, int code, String groupId) {
        if (code == 0) {
            TIMManager.success(callBack);
        } else if (code == 6014) {
            TIMManager.error(callBack, code, "not logged in");
        } else if (code == 10010) {
            TIMManager.error(callBack, code, "group " + groupId + " does not exist");
        } else {
            TIMManager.error(callBack, code, "not allowed in group " + groupId);
        }
    }

    private static class Group {
        final String owner;
        final Set<String> members = new LinkedHashSet<>();
        String notification = "";
        final Map<String, Long> silencedUntil = new HashMap<>();

        Group(String owner) {
            this.owner = owner;
        }
    }
}
