/*
 * Joins a live room's IM group and sends and receives its messages for the signed-in user.
 * joinGroup or enterRoom record the group in roomId and register messageListener. Every send
 * method builds a ChatLineModel or raw content, wraps it in a text or custom element and goes
 * through sendToRoom, which addresses roomId and reports to the room listener and an optional
 * callback. Incoming messages pass through dispatch, which routes them by conversation type to the
 * C2C, system or room listener. exitGroup, dismissGroup and clearRoom drop roomId, and release
 * stops delivery until a join or a non-null setter registers again.
 */
package com.calrovel.live.activity.mgr;

import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.funaction.GetGropInfoCallback;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.MsgModel;
import com.calrovel.live.utils.JsonUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A live room's IM group (group id = avRoomId) and the messages of the signed-in user.
 * <p>
 * A room message is a group message with a command number (cmd, e.g. 260 chat, 261 entered, 262
 * left, 257 gift) and a content string:
 * <ul>
 * <li>chat (sendTextMessage) is a TIMTextElem whose text is a ChatLineModel JSON; its userAction
 * is the cmd;</li>
 * <li>everything else is a TIMCustomElem whose desc is the cmd (decimal) and whose data is the
 * content in UTF-8: a ChatLineModel JSON, or for sendCustomMessage the content as given.</li>
 * </ul>
 * A ChatLineModel carries the sender's cached profile (userId, nickName, headPic, vipLevel) and in
 * msg a MsgModel JSON (level, vipLevel, normal_Msg, ...); sendRawGroupCustomMessage sends only
 * userAction and, in msg, the content itself.
 * Received group messages reach TCChatRoomListener.onReceiveMessage(cmd, content, sender,
 * groupId); the receivers drop those of other groups. Site-wide notices are text messages in the
 * System conversation; they reach SystemMessageListener and TCChatRoomListener.onSystemMessage.
 * One-to-one messages reach C2CListener.
 */
public class TCChatRoomMgr {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static TCChatRoomMgr instance;

    /**
     * Receives room events and also site-wide notices; while it is null those events are dropped,
     * not queued.
     */
    private TCChatRoomListener chatRoomListener;
    /**
     * Receives every one-to-one message unchanged.
     */
    private C2CListener c2cListener;
    /**
     * Receives only the text of System conversation notices.
     */
    private SystemMessageListener systemMessageListener;
    /** The room's group, which the send methods address. */
    private String roomId;

    /**
     * One listener object kept for the manager's life, so release removes the same instance that
     * listen added.
     */
    private final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            for (TIMMessage message : messages) {
                dispatch(message);
            }
            // Returning false lets the IM hand the same batch to its other message listeners as
            // well, such as the one TCLinkMicMgr registers.
            return false;
        }
    };

    /**
     * The shared manager used outside the rooms (system notices, group info).
     */
    public static synchronized TCChatRoomMgr getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new TCChatRoomMgr();
        }
        return instance;
    }

    /**
     * A non-null listener also registers messageListener, and the two setters below do the same;
     * passing null only silences these callbacks while messages keep reaching dispatch.
     */
    public void setChatRoomListener(TCChatRoomListener listener) {
        chatRoomListener = listener;
        if (listener != null) {
            listen();
        }
    }

    public void setC2CListener(C2CListener listener) {
        c2cListener = listener;
        if (listener != null) {
            listen();
        }
    }

    public void setSystemMessageListener(SystemMessageListener listener) {
        systemMessageListener = listener;
        if (listener != null) {
            listen();
        }
    }

    /**
     * The anchor opens the room: creates the group groupId (owned by the signed-in user, uid) or
     * takes up the one it already owns. Answers onCreateRoomResult(0 or error code, groupId).
     */
    public void joinGroup(final String groupId, String uid) {
        // roomId is set before the create call answers, so sends made while it is pending already
        // address this group; a failed create leaves roomId set.
        roomId = groupId;
        listen();
        TIMGroupManager.getInstance().createGroup(groupId, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                // Only the error code goes out, with groupId; desc is not passed on.
                if (chatRoomListener != null) {
                    chatRoomListener.onCreateRoomResult(code, groupId);
                }
            }

            @Override
            public void onSuccess(String id) {
                if (chatRoomListener != null) {
                    chatRoomListener.onCreateRoomResult(0, groupId);
                }
            }
        });
    }

    /**
     * Enters the room groupId as a member. Answers onJoinRoomResult(0, groupId, groupId), or
     * onJoinRoomResult(error code, error text, groupId).
     */
    public void enterRoom(final String groupId) {
        // As in joinGroup, roomId and the listener are in place before the answer, and a failed
        // join leaves roomId pointing at groupId.
        roomId = groupId;
        listen();
        TIMGroupManager.getInstance().applyJoinGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (chatRoomListener != null) {
                    chatRoomListener.onJoinRoomResult(code, desc, groupId);
                }
            }

            @Override
            public void onSuccess() {
                if (chatRoomListener != null) {
                    chatRoomListener.onJoinRoomResult(0, groupId, groupId);
                }
            }
        });
    }

    /**
     * Leaves the group groupId. The room stays addressed, so a "left" notice can still follow.
     */
    public void quitChatRoom(String groupId) {
        // No callback, so a failed quit goes unreported.
        TIMGroupManager.getInstance().quitGroup(groupId, null);
    }

    /**
     * Leaves the current room: its owner deletes the group, anyone else quits it.
     */
    public void exitGroup() {
        // Copied to a final local because the callbacks run later, after roomId has been cleared.
        final String groupId = roomId;
        if (groupId == null) {
            return;
        }
        // Cleared before the delete, so a second exitGroup returns at once and later sends no
        // longer address this group.
        roomId = null;
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Any delete error, whatever its code, falls back to quitting, and the quit's own
                // result is not reported.
                TIMGroupManager.getInstance().quitGroup(groupId, null);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * The anchor closes the room groupId; its members get onGroupDeleted.
     */
    public void dismissGroup(String groupId) {
        // roomId is cleared only when it names this group, so closing another group leaves the
        // current room addressed; the delete result is not reported.
        if (groupId != null && groupId.equals(roomId)) {
            roomId = null;
        }
        TIMGroupManager.getInstance().deleteGroup(groupId, null);
    }

    /**
     * Forgets the room groupId and its messages.
     */
    public void clearRoom(String groupId) {
        // Same guard as dismissGroup; the local conversation is deleted even when groupId is not
        // the current room.
        if (groupId != null && groupId.equals(roomId)) {
            roomId = null;
        }
        TIMManager.getInstance().deleteConversation(TIMConversationType.Group, groupId);
    }

    /**
     * Stops taking messages until a room is joined or a listener set again.
     */
    public void release() {
        // A later listen call, from joinGroup, enterRoom or a non-null setter, adds the same
        // instance back.
        TIMManager.getInstance().removeMessageListener(messageListener);
    }

    /**
     * Tells callBack, for each of the groups that has one, the user who is linked by audio (see
     * updateLinkMicUser).
     */
    public void getGroupInfo(List<String> groupIds, final GetGropInfoCallback callBack) {
        // On error callBack is never called.
        TIMGroupManager.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> infos) {
                for (TIMGroupDetailInfo info : infos) {
                    // Groups with a null or empty notification, as after
                    // updateLinkMicUser(groupId, ""), are skipped; callBack gets only the
                    // notification text, not the group id, once per remaining group in list order.
                    if (info.getGroupNotification() != null && !info.getGroupNotification().isEmpty()) {
                        callBack.onGroupInfo(info.getGroupNotification());
                    }
                }
            }
        });
    }

    /**
     * Records on the group the user now linked to the anchor ("" when none), kept as the group's
     * notification.
     */
    public void updateLinkMicUser(String groupId, String uid) {
        // The uid becomes the group notification text, with no callback; getGroupInfo reads it
        // back.
        TIMGroupManager.getInstance().modifyGroupNotification(groupId, uid, null);
    }

    /**
     * Room chat: a ChatLineModel whose MsgModel carries the whisper and @ fields. callBack gets the
     * sent message, or the IM's error.
     */
    public void sendTextMessage(int cmd, UserInfoDBModel user, String text, String whisperCmd, String whisperToId,
                                String sendToName, String atString, TIMValueCallBack<TIMMessage> callBack) {
        // The MsgModel level is the user's numeric level as text; the whisper and @ arguments go
        // only into the MsgModel, so the outer ChatLineModel carries none of them.
        MsgModel msgModel = new MsgModel(String.valueOf(user.level), user.vip_level, text, user, whisperCmd, whisperToId,
                sendToName, atString);
        TIMTextElem elem = new TIMTextElem();
        // A text element, unlike the other send methods: the receiver reads the cmd from the
        // JSON's userAction instead of from a desc.
        elem.setText(JsonUtil.getInstance().toJson(chatLine(cmd, user, msgModel)));
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // callBack hears the result after chatRoomListener.onSendMessageResult.
        sendToRoom(message, callBack);
    }

    /**
     * A room notice of the user, such as 261 "进入了直播间" or 262 "离开了".
     */
    public void sendActionMessage(int cmd, String text, UserInfoDBModel user) {
        MsgModel msgModel = new MsgModel(String.valueOf(user.level), user.vip_level, text, user);
        // Sent as a custom element whose desc is cmd and whose data is the ChatLineModel JSON.
        sendCustomMessage(cmd, JsonUtil.getInstance().toJson(chatLine(cmd, user, msgModel)));
    }

    /**
     * The user followed followUid (the anchor); the MsgModel names both.
     */
    public void sendFollowMessage(int cmd, String text, UserInfoDBModel user, String followUid) {
        MsgModel msgModel = new MsgModel(String.valueOf(user.level), user.vip_level, text, user);
        // The method MsgModel on the built model is then given the level, the user's uid,
        // followUid, the text and the VIP level, adding the follow fields to the same object
        // before it is serialized.
        msgModel.MsgModel(String.valueOf(user.level), user.uid, followUid, text, user.vip_level);
        sendCustomMessage(cmd, JsonUtil.getInstance().toJson(chatLine(cmd, user, msgModel)));
    }

    /**
     * A VIP's entrance; the MsgModel's vipLevel picks the entrance animation.
     */
    public void sendVipMessage(int cmd, String vipLevel, UserInfoDBModel user) {
        // vipLevel may differ from the user's own; it reaches only the MsgModel, while chatLine
        // still puts user.vip_level in the outer line. The text is empty.
        MsgModel msgModel = new MsgModel(String.valueOf(user.level), vipLevel, "", user);
        sendCustomMessage(cmd, JsonUtil.getInstance().toJson(chatLine(cmd, user, msgModel)));
    }

    /**
     * A room command sent as {"userAction": cmd, "msg": content}, content being a JSON text.
     */
    public void sendRawGroupCustomMessage(int cmd, String content) {
        // Only userAction and msg are set, so no sender fields travel in the JSON; receivers learn
        // the sender from the IM profile handed to onReceiveMessage.
        ChatLineModel line = new ChatLineModel();
        line.userAction = cmd;
        line.msg = content;
        sendCustomMessage(cmd, JsonUtil.getInstance().toJson(line));
    }

    /**
     * A room command with content sent as given (a gift or danmaku JSON, say).
     */
    public void sendCustomMessage(int cmd, String content) {
        TIMCustomElem elem = new TIMCustomElem();
        // dispatch parses desc with Integer.parseInt, so cmd must stay a decimal int for the
        // message to be delivered.
        elem.setDesc(String.valueOf(cmd));
        try {
            // Encoded as UTF-8 to match the decoding in dispatch.
            elem.setData(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // No per-call callback: the send outcome reaches only
        // chatRoomListener.onSendMessageResult.
        sendToRoom(message, null);
    }

    /**
     * Builds the line every profile-carrying message shares: sender fields from user, normal_Msg
     * copied from the MsgModel, and the whole MsgModel serialized into msg, so the JSON holds a
     * JSON string inside it. Example: cmd 261 gives userAction 261 with the user's uid, nickname,
     * avatar and VIP level.
     */
    private ChatLineModel chatLine(int cmd, UserInfoDBModel user, MsgModel msgModel) {
        ChatLineModel line = new ChatLineModel();
        line.userAction = cmd;
        line.userId = user.uid;
        line.nickName = user.nickname;
        line.headPic = user.avatar;
        line.vipLevel = user.vip_level;
        line.normal_Msg = msgModel.normal_Msg;
        line.msg = JsonUtil.getInstance().toJson(msgModel);
        return line;
    }

    private void sendToRoom(final TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        // The group is looked up from roomId at send time, so the message goes to whichever room
        // was set last, not the one set when the content was built.
        TIMConversation room = TIMManager.getInstance().getConversation(TIMConversationType.Group,
                roomId == null ? "" : roomId);
        room.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // On failure the listener gets the error code with the unsent message object, and
                // the callback gets the code and its text.
                if (chatRoomListener != null) {
                    chatRoomListener.onSendMessageResult(code, message);
                }
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                if (chatRoomListener != null) {
                    chatRoomListener.onSendMessageResult(0, sent);
                }
                if (callBack != null) {
                    callBack.onSuccess(sent);
                }
            }
        });
    }

    private void listen() {
        // Called by every join and by every non-null setter.
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    private void dispatch(TIMMessage message) {
        TIMConversation conversation = message.getConversation();
        // Routing is by conversation type: one-to-one messages go out untouched, System messages
        // are split into their text elements, and every other message is handled as a room
        // message.
        if (conversation.getType() == TIMConversationType.C2C) {
            if (c2cListener != null) {
                c2cListener.onMessageReceived(message);
            }
        } else if (conversation.getType() == TIMConversationType.System) {
            // Each text element of a system message is a separate notice, handed to both
            // listeners; non-text elements are skipped.
            for (int i = 0; i < message.getElementCount(); i++) {
                if (message.getElement(i).getType() == TIMElemType.Text) {
                    String notice = ((TIMTextElem) message.getElement(i)).getText();
                    if (systemMessageListener != null) {
                        systemMessageListener.onSystemMessage(notice);
                    }
                    if (chatRoomListener != null) {
                        chatRoomListener.onSystemMessage(notice);
                    }
                }
            }
        } else if (chatRoomListener != null && message.getElementCount() > 0) {
            // Only the first element is read; any later elements of a room message are ignored.
            TIMElem elem = message.getElement(0);
            try {
                if (elem.getType() == TIMElemType.GroupSystem) {
                    // Every GroupSystem element is passed on as onGroupDeleted for its group,
                    // whatever its subtype.
                    chatRoomListener.onGroupDeleted(((TIMGroupSystemElem) elem).getGroupId());
                } else if (elem.getType() == TIMElemType.Text) {
                    String content = ((TIMTextElem) elem).getText();
                    // The cmd is the JSON's userAction, or 0 when it is missing; text that is not
                    // a JSON object throws JSONException and is dropped. The groupId given is the
                    // conversation peer.
                    chatRoomListener.onReceiveMessage(new JSONObject(content).optInt("userAction"), content,
                            message.getSenderProfile(), conversation.getPeer());
                } else if (elem.getType() == TIMElemType.Custom) {
                    TIMCustomElem custom = (TIMCustomElem) elem;
                    // The cmd is the desc read as a decimal: desc "257" with gift JSON bytes gives
                    // onReceiveMessage(257, that JSON, sender, peer). A non-numeric desc throws
                    // NumberFormatException and the message is dropped.
                    chatRoomListener.onReceiveMessage(Integer.parseInt(custom.getDesc()), new String(custom.getData(), "UTF-8"),
                            message.getSenderProfile(), conversation.getPeer());
                }
            } catch (JSONException | NumberFormatException | UnsupportedEncodingException e) {
                // Not a room message (no command number); nothing to hand on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Events of the room this manager is in.
     */
    public interface TCChatRoomListener {

        /** Answer to joinGroup: 0 when the anchor's group is ready. */
        void onCreateRoomResult(int code, String groupId);

        /** Answer to enterRoom: 0 and groupId as msg, or an error code and its text. */
        void onJoinRoomResult(int code, String msg, String groupId);

        /**
         * 0 with the message the IM sent, or the error code with the message that failed; called
         * for every sendToRoom, before any per-call callback.
         */
        void onSendMessageResult(int code, TIMMessage message);

        /**
         * cmd comes from userAction or from the custom desc; content is the raw text or decoded
         * data, still JSON for the receiver to parse; groupId is the conversation peer.
         */
        void onReceiveMessage(int cmd, String content, TIMUserProfile sender, String groupId);

        /** A site-wide notice: "uid|weixin|nick" or Base64 of {"type":…, "msgBody":…}. */
        void onSystemMessage(String notice);

        /** The owner deleted the group: the live has ended. */
        void onGroupDeleted(String groupId);
    }

    /**
     * One-to-one messages.
     */
    public interface C2CListener {

        /**
         * The message as the IM delivered it, every element included.
         */
        void onMessageReceived(TIMMessage message);
    }

    /**
     * Site-wide notices, for the screens outside the rooms.
     */
    public interface SystemMessageListener {

        /**
         * Called once per text element of a System message, with the same text the room listener's
         * onSystemMessage gets.
         */
        void onSystemMessage(String msg);
    }
}
