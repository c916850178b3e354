/*
 * Sends and receives link-mic signals and the app's private messages over one-to-one IM
 * conversations. Each send helper fills sendSignal's JSON fields with its own userAction and
 * sender uid, and sendSignal posts the result as a text message to the peer. A single IM listener,
 * registered when getInstance first builds the manager, passes every C2C message to dispatch.
 * dispatch turns a recognised signal into its listener callback and then hands the message on as
 * onNewMessage. The only state is the listener field, which is read again for each message.
 */
package com.calrovel.live.activity.mgr;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Link-mic signalling and the private chats, both over one-to-one IM messages.
 * <p>
 * A link-mic signal is a C2C text message holding a JSON object whose userAction (above 100, so
 * the chat screens leave it out) says what it is: {"userAction", "userId" (the sender's uid),
 * "nickName", "type" (0 video, 1 audio), "result" (response: 1 accepted, 2 refused), "param"
 * (response: the anchor's uid when accepted, {"reason": …} when refused; join: the play URL)}.
 * Every one-to-one message, signal or chat, also reaches TCLinkMicListener.onNewMessage.
 */
public class TCLinkMicMgr {

    /**
     * Each value is a signal's userAction; dispatch switches on these same constants, so a new
     * signal needs both a constant and a case there.
     */
    public static final int LINKMIC_REQUEST = 10001;
    public static final int LINKMIC_RESPONSE = 10002;
    public static final int LINKMIC_MEMBER_JOIN = 10003;
    public static final int LINKMIC_MEMBER_EXIT = 10004;
    public static final int LINKMIC_KICK = 10005;

    private static TCLinkMicMgr instance;

    private TCLinkMicListener linkMicListener;

    /**
     * The IM listener is added here and never removed, so the manager receives from its first
     * getInstance call for the rest of the process; group and system messages are skipped before
     * dispatch.
     */
    private TCLinkMicMgr() {
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> messages) {
                for (TIMMessage message : messages) {
                    if (message.getConversation().getType() == TIMConversationType.C2C) {
                        dispatch(message);
                    }
                }
                // false leaves the batch to the IM's other listeners as well, such as
                // TCChatRoomMgr's.
                return false;
            }
        });
    }

    public static synchronized TCLinkMicMgr getInstance() {
        // The only way to build the manager, since the constructor is private; the class lock
        // keeps a second IM listener from being added.
        if (instance == null) {
            instance = new TCLinkMicMgr();
        }
        return instance;
    }

    /**
     * The one listener of link-mic events and one-to-one messages; null for none.
     */
    public void setLinkMicListener(TCLinkMicListener listener) {
        // Replaces any previous listener; dispatch reads the field once per message.
        linkMicListener = listener;
    }

    /**
     * A viewer asks the anchor hostUid to link; type 0 video, 1 audio.
     */
    public void sendLinkMicRequest(String hostUid, int type) {
        TIMUserProfile self = TIMManager.getInstance().getSelfProfile();
        // The sender id is the signed-in user; with no self profile the nickname is sent as an
        // empty string. result is 0 and param is null.
        sendSignal(hostUid, LINKMIC_REQUEST, TIMManager.getInstance().getLoginUser(),
                self == null ? "" : self.getNickName(), type, 0, null);
    }

    /**
     * The anchor answers uid: result 1 accepts (param: the anchor's uid), 2 refuses (param:
     * {"reason": …}).
     */
    public void sendLinkMicResponse(String uid, int result, String param, int type) {
        sendSignal(uid, LINKMIC_RESPONSE, TIMManager.getInstance().getLoginUser(), null, type, result, param);
    }

    /**
     * The linked viewer uid tells the anchor hostUid that its stream playUrl is up.
     */
    public void notifyLinkMicJoined(String hostUid, String uid, String playUrl) {
        // The userId sent is the uid argument, not the signed-in user, and the type is always 0.
        sendSignal(hostUid, LINKMIC_MEMBER_JOIN, uid, null, 0, 0, playUrl);
    }

    /**
     * The linked viewer uid tells the anchor hostUid that it stopped.
     */
    public void sendStopLinkMic(String hostUid, String uid, int type) {
        sendSignal(hostUid, LINKMIC_MEMBER_EXIT, uid, null, type, 0, null);
    }

    /**
     * The anchor ends the link of uid.
     */
    public void kickOutLinkMic(String uid, int type) {
        // The receiver's onLinkMicStopped takes no arguments, so neither the sender nor the type
        // is passed on.
        sendSignal(uid, LINKMIC_KICK, TIMManager.getInstance().getLoginUser(), null, type, 0, null);
    }

    public TIMConversation getConversation(String peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }

    /**
     * All of the IM's conversations, group and system ones included, not only one-to-one chats.
     */
    public List<TIMConversation> getConversationList() {
        return TIMManager.getInstance().getConversationList();
    }

    public void getUserProfile(String peer, final getUserProfileListener listener) {
        // Asks for one profile. On error the listener is never called; on success it gets the IM's
        // list as is.
        TIMManager.getInstance().getUsersProfile(Collections.singletonList(peer), new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                listener.onGetUserProfile(profiles);
            }
        });
    }

    /**
     * Anyone may message anyone here, so this only confirms peer as a friend.
     */
    public void addFriend(String peer, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        // Answers at once, on the calling thread and before returning; nothing is sent to the IM.
        callBack.onSuccess(Collections.singletonList(new TIMFriendResult(peer)));
    }

    public void sendMessage(String peer, TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        // Goes through the same C2C conversation the signals use, so the peer's dispatch also
        // checks it for a signal.
        getConversation(peer).sendMessage(message, callBack);
    }

    private void sendSignal(String peer, int cmd, String userId, String nickName, int type, int result, String param) {
        JSONObject signal = new JSONObject();
        try {
            // Example: sendLinkMicRequest("h1", 1) signed in as "u9" with nickname "n1" builds
            // {"userAction":10001,"userId":"u9","nickName":"n1","type":1,"result":0}. A null
            // nickName or param removes that key, so the receiver's optString returns an empty
            // string.
            signal.put("userAction", cmd);
            signal.put("userId", userId);
            signal.put("nickName", nickName);
            signal.put("type", type);
            signal.put("result", result);
            signal.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(signal.toString());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // No callback: a failed signal is not reported to either side.
        getConversation(peer).sendMessage(message, null);
    }

    private void dispatch(TIMMessage message) {
        // Read once into a local, so a listener swapped or cleared by another thread mid-dispatch
        // cannot be half used; with none set the message is dropped whole, onNewMessage included.
        TCLinkMicListener listener = linkMicListener;
        if (listener == null) {
            return;
        }
        // Only a first element of text type can be a signal; other messages go straight to
        // onNewMessage.
        if (message.getElementCount() > 0 && message.getElement(0).getType() == TIMElemType.Text) {
            try {
                JSONObject signal = new JSONObject(((TIMTextElem) message.getElement(0)).getText());
                String userId = signal.optString("userId");
                String param = signal.optString("param");
                // A JSON object without userAction gives 0 and falls into default, so it is
                // handled as plain chat.
                switch (signal.optInt("userAction")) {
                    case LINKMIC_REQUEST:
                        listener.onReceiveLinkMicRequest(userId, signal.optString("nickName"), signal.optInt("type"));
                        break;
                    case LINKMIC_RESPONSE:
                        int result = signal.optInt("result");
                        // A refusal's param is a JSON object and is reduced to its reason: result
                        // 2 with {"reason":"busy"} gives "busy". An acceptance's param, the
                        // anchor's uid, passes as is. Malformed JSON after a "{" throws, and this
                        // callback is skipped.
                        if (result != 1 && param.startsWith("{")) {
                            param = new JSONObject(param).optString("reason");
                        }
                        listener.onReceiveLinkMicResponse(userId, result, param);
                        break;
                    case LINKMIC_MEMBER_JOIN:
                        listener.onReceiveMemberPushUrl(userId, param);
                        break;
                    case LINKMIC_MEMBER_EXIT:
                        listener.onLinkMicMemberExit(userId);
                        break;
                    case LINKMIC_KICK:
                        listener.onLinkMicStopped();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Plain chat text, not a signal.
            }
        }
        // Runs for every message that gets this far, signals included: after any signal callback,
        // and also after a parse failure.
        listener.onNewMessage(message);
    }

    /**
     * Link-mic events and one-to-one messages, delivered on the main thread.
     */
    public interface TCLinkMicListener {

        /**
         * Every one-to-one message, signal or not, after its signal callback if it has one.
         */
        void onNewMessage(TIMMessage msg);

        /** Anchor side: userId (nickName) asks to link; type 0 video, 1 audio. */
        void onReceiveLinkMicRequest(String userId, String nickName, int type);

        /** Viewer side: result 1 accepted (reason: the anchor's uid), 2 refused (reason: why). */
        void onReceiveLinkMicResponse(String userId, int result, String reason);

        /** Anchor side: the linked userId pushes its stream at playUrl. */
        void onReceiveMemberPushUrl(String userId, String playUrl);

        /** Anchor side: the linked userId stopped. */
        void onLinkMicMemberExit(String userId);

        /** Viewer side: the anchor ended the link. */
        void onLinkMicStopped();
    }

    /**
     * Receives the profiles from getUserProfile, and only on success.
     */
    public interface getUserProfileListener {

        void onGetUserProfile(List<TIMUserProfile> profiles);
    }
}
