/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. All TIMManagers of this JVM share one in-memory store of users, profiles,
 * conversations and groups: a message sent by one signed-in user is kept in each receiver's
 * conversation and handed to the message listeners of every TIMManager signed in as that receiver.
 * getInstance() is the app's session; getInstanceById(id) gives further sessions, so that a second
 * user (a test acting as the host, say) can talk with the app in the same process. Callbacks and
 * new messages are delivered on the main thread when there is a main Looper, else at once.
 * Like the service, it refuses a group message from a silenced member (10017) and a text holding
 * one of the sensitive words set in its console (80001; setSensitiveWords).
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** Guards the shared store: conversations, their messages, profiles, groups and sign-ins. */
    static final Object LOCK = new Object();

    private static final TIMManager instance = new TIMManager();
    private static final Map<String, TIMManager> sessions = new HashMap<>();
    /** Each user's conversations, by "type/peer". */
    private static final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private static final Map<String, TIMUserProfile> profiles = new HashMap<>();
    /** The service's text filter, as its console sets it. */
    private static final Set<String> sensitiveWords = new HashSet<>();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMUserStatusListener userStatusListener;
    /** The signed-in user, or null. */
    private String identifier;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * A separate session, one per id, for a further user of this process.
     */
    public static TIMManager getInstanceById(String id) {
        synchronized (LOCK) {
            TIMManager session = sessions.get(id);
            if (session == null) {
                session = new TIMManager();
                sessions.put(id, session);
            }
            return session;
        }
    }

    /**
     * Signs in; any user id with a non-empty userSig is accepted. Another session signed in as the
     * same id is signed out and told so through its TIMUserStatusListener.
     */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        // Any non-empty userSig is accepted here; the real service checks the signature against
        // the app's key and refuses a bad or expired one.
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            error(callBack, 70003, "identifier or userSig is empty");
            return;
        }
        synchronized (LOCK) {
            for (final TIMManager other : allSessions()) {
                if (other != this && identifier.equals(other.identifier)) {
                    other.identifier = null;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (other.userStatusListener != null) {
                                other.userStatusListener.onForceOffline();
                            }
                        }
                    });
                }
            }
            this.identifier = identifier;
            profileOf(identifier);
        }
        success(callBack);
    }

    public void logout(TIMCallBack callBack) {
        synchronized (LOCK) {
            identifier = null;
        }
        success(callBack);
    }

    public String getLoginUser() {
        return identifier;
    }

    /**
     * The signed-in user's profile, or null while signed out.
     */
    public TIMUserProfile getSelfProfile() {
        String user = identifier;
        return user == null ? null : profileOf(user);
    }

    /**
     * The profiles of the given users; a user nobody has described yet has only its identifier.
     */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        List<TIMUserProfile> result = new ArrayList<>();
        for (String id : identifiers) {
            result.add(profileOf(id));
        }
        success(callBack, result);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    /**
     * The signed-in user's conversation with peer, made when it does not exist yet.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            if (identifier == null) {
                return new TIMConversation(null, type, peer);
            }
            return conversationOf(identifier, type, peer);
        }
    }

    /**
     * Drops the conversation and its messages; false when there was none.
     */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Map<String, TIMConversation> own = identifier == null ? null : conversations.get(identifier);
            return own != null && own.remove(type + "/" + peer) != null;
        }
    }

    /**
     * The signed-in user's conversations that hold messages, the most recent first.
     */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> result = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, TIMConversation> own = identifier == null ? null : conversations.get(identifier);
            if (own != null) {
                for (TIMConversation conversation : own.values()) {
                    if (!conversation.messages.isEmpty()) {
                        result.add(conversation);
                    }
                }
            }
            Collections.sort(result, new Comparator<TIMConversation>() {
                @Override
                public int compare(TIMConversation a, TIMConversation b) {
                    return Long.compare(b.lastTime(), a.lastTime());
                }
            });
        }
        return result;
    }

    /**
     * Nobody here waits for read receipts, so turning them on changes nothing.
     */
    public void enableReadReceipt() {
    }

    /**
     * There is no usage reporting to turn off.
     */
    public void disableAutoReport() {
    }

    /**
     * Sends message from the owner of conversation: to the peer (C2C), to the group's other
     * members (Group; the group must exist), or to everyone else signed in (System).
     */
    static void send(TIMConversation conversation, TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        String sender = conversation.owner;
        List<String> receivers;
        int refused = 0;
        synchronized (LOCK) {
            if (sender == null) {
                receivers = null;
            } else if (conversation.getType() == TIMConversationType.C2C) {
                receivers = Collections.singletonList(conversation.getPeer());
            } else if (conversation.getType() == TIMConversationType.Group) {
                receivers = TIMGroupManager.members(conversation.getPeer());
            } else {
                // Any signed-in user can broadcast into the System conversation here; in the real
                // service, System messages come only from the server side.
                receivers = new ArrayList<>();
                for (TIMManager session : allSessions()) {
                    if (session.identifier != null && !receivers.contains(session.identifier)) {
                        receivers.add(session.identifier);
                    }
                }
            }
            if (receivers != null) {
                refused = refusal(conversation, sender, message);
            }
            if (receivers != null && refused == 0) {
                message.sent(sender, conversation);
                conversation.messages.add(message);
                String peer = conversation.getType() == TIMConversationType.C2C ? sender
                        : conversation.getType() == TIMConversationType.Group ? conversation.getPeer() : "";
                deliver(receivers, sender, conversation.getType(), peer, message);
            }
        }
        if (sender == null) {
            error(callBack, 6014, "not logged in");
        } else if (receivers == null) {
            error(callBack, 10010, "group " + conversation.getPeer() + " does not exist");
        } else if (refused != 0) {
            error(callBack, refused, refused == 10017 ? "member is silenced" : "text contains sensitive words");
        } else {
            success(callBack, message);
        }
    }

    /**
     * Puts a copy of message into each receiver's (type, peer) conversation and hands it to the
     * sessions signed in as that receiver. The sender gets none. Called holding LOCK.
     */
    static void deliver(List<String> receivers, String sender, TIMConversationType type, String peer, TIMMessage message) {
        for (String receiver : receivers) {
            if (receiver.equals(sender)) {
                continue;
            }
            TIMConversation conversation = conversationOf(receiver, type, peer);
            final List<TIMMessage> copy = Collections.singletonList(message.copyFor(conversation));
            conversation.messages.add(copy.get(0));
            for (final TIMManager session : allSessions()) {
                if (receiver.equals(session.identifier)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (TIMMessageListener listener : session.messageListeners) {
                                if (listener.onNewMessages(copy)) {
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    static TIMUserProfile profileOf(String id) {
        synchronized (LOCK) {
            TIMUserProfile profile = profiles.get(id);
            if (profile == null) {
                profile = new TIMUserProfile(id);
                profiles.put(id, profile);
            }
            return profile;
        }
    }

    private static TIMConversation conversationOf(String user, TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(user);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(user, own);
        }
        TIMConversation conversation = own.get(type + "/" + peer);
        if (conversation == null) {
            conversation = new TIMConversation(user, type, peer);
            own.put(type + "/" + peer, conversation);
        }
        return conversation;
    }

    /**
     * Sets the words the service refuses in texts (none by default), as its console does.
     */
    public static void setSensitiveWords(String... words) {
        synchronized (LOCK) {
            sensitiveWords.clear();
            Collections.addAll(sensitiveWords, words);
        }
    }

    /**
     * 10017 for a group message of a silenced member, 80001 for a text holding a sensitive word,
     * else 0. Called holding LOCK.
     */
    private static int refusal(TIMConversation conversation, String sender, TIMMessage message) {
        if (conversation.getType() == TIMConversationType.Group && TIMGroupManager.silenced(conversation.getPeer(), sender)) {
            return 10017;
        }
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                for (String word : sensitiveWords) {
                    if (((TIMTextElem) message.getElement(i)).getText().contains(word)) {
                        return 80001;
                    }
                }
            }
        }
        return 0;
    }

    private static List<TIMManager> allSessions() {
        List<TIMManager> all = new ArrayList<>(sessions.values());
        all.add(instance);
        return all;
    }

    static void post(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }

    static void success(final TIMCallBack callBack) {
        if (callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess();
                }
            });
        }
    }

    static void error(final TIMCallBack callBack, final int code, final String desc) {
        if (callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(code, desc);
                }
            });
        }
    }

    static <T> void success(final TIMValueCallBack<T> callBack, final T value) {
        if (callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(value);
                }
            });
        }
    }

    static void error(final TIMValueCallBack<?> callBack, final int code, final String desc) {
        if (callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(code, desc);
                }
            });
        }
    }
}
