/*
 * Shows a one-to-one text chat with a single peer as a dialog over the chat room screen, using the
 * room activity's linkMicMgr for history, sending, friend adding and profile lookups. showChat
 * stores the peer and posts message 1 to the handler, which sets the title and fills the shared
 * messages list from up to 100 stored messages; Send posts message 2, which lists the typed text
 * locally and sends it. While the view exists the fragment is the link-mic listener, so incoming
 * one-to-one texts from the current peer are appended through onNewMessage. onDestroyView undoes
 * this: it notifies the dismiss listener, empties the list, hands the listener back and unbinds
 * the views.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.adapter.PrivateChatAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatFragment extends DialogFragment  implements View.OnClickListener,XRecyclerView.LoadingListener,TCLinkMicMgr.TCLinkMicListener{
    @InjectView(R.id.onClickOut)
    View onClickOut;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    @InjectView(R.id.editPrivateMsg)
    EditText editPrivateMsg;
    @InjectView(R.id.editLayout)
    LinearLayout editLayout;
    @InjectView(R.id.btnBack)
    ImageView btnBack;
    @InjectView(R.id.btnExit)
    ImageView btnExit;
    @InjectView(R.id.btnSend)
    ImageView btnSend;
    /**
     * Backing list shared with the adapter; history, sent and received items are all appended to
     * it, and the adapter learns of changes through notifyDataSetChanged.
     */
    private List<PrivateChatListModel> messages = new ArrayList<>();
    private PrivateChatAdapter adapter;
    /**
     * Decides in onClick whether Send goes straight to the handler or first adds the peer as a
     * friend.
     */
    private boolean chatReady = false;
    /**
     * Set by showChat; its peer is the target of sends and the only sender whose incoming texts
     * are listed, so showChat must run before Send or an incoming message.
     */
    private PrivateChatListModel currentChat;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window win = getDialog().getWindow();
        // Stretches the dialog to the full screen width in pixels while keeping the height the
        // window already has; the transparent background removes the default dialog frame.
        win.setLayout(dm.widthPixels, win.getAttributes().height);
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the translucent, title-less theme before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_view, container, false);
        // Every view field used below is valid only after this call.
        ButterKnife.inject(this, view);
        // Tapping the outside area, back or exit all just dismiss the dialog.
        onClickOut.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setLoadingListener(this);
        // The adapter is given the same list object, so later changes to messages show after
        // notifyDataSetChanged.
        adapter = new PrivateChatAdapter(getContext(),
                R.layout.item_private_chat, messages);
        recyclerview.setAdapter(adapter);
        //注册链麦回调
        ((ChatRoomActivity) getActivity()).linkMicMgr.setLinkMicListener(this);
        return view;
    }

    /**
     * Nothing is shown directly here: the chat goes to the handler as message 1, so the title and
     * history are loaded on the handler's thread and skipped if the view is already gone.
     */
    public void showChat(PrivateChatListModel chat) {
        if (handler != null) {
            currentChat = chat;
            Message msg = handler.obtainMessage(1, chat);
            msg.sendToTarget();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onClickOut:
                dismiss();
                break;
            case R.id.btnExit:
                dismiss();
                break;
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.btnSend:
                // When chatReady is false the peer is first added as a friend and the send only
                // follows a successful callback; on error nothing is sent and the typed text stays
                // in the box.
                if (chatReady) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    ((ChatRoomActivity) getActivity()).linkMicMgr.addFriend(currentChat.peer, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            onFriendResult(timFriendResults);
                        }

                        @Override
                        public void onError(int i, String s) {

                        }

                        // The result list is not inspected, so any successful callback triggers
                        // the send.
                        public void onFriendResult(List<TIMFriendResult> result) {
                            handler.obtainMessage(2).sendToTarget();
                        }
                    });
                }
                break;

        }

    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment, normally the main thread where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // title is null once ButterKnife.reset has run, so a message 1 still queued
                    // after onDestroyView does nothing.
                    if (title != null) {
                        PrivateChatListModel item = (PrivateChatListModel) msg.obj;
                        // Besides setting the title, this requests up to 100 stored messages of
                        // the peer's conversation with no anchor message; the callback arrives
                        // later and fills the list.
                        title.setText(item.userName);
                        ((ChatRoomActivity) getActivity()).linkMicMgr.getConversation(item.peer)
                                .getMessage(100, null, new TIMValueCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                @SuppressWarnings("unchecked")
                                List<TIMMessage> msglist = (List<TIMMessage>) o;
                                loadHistory(msglist);
                            }

                            @Override
                            public void onError(int i, String s) {

                            }

                            // Builds one item per stored message: items whose sender is the peer
                            // take the chosen chat's name and avatar, and every other sender is
                            // shown as the current user.
                            public void loadHistory(List<TIMMessage> timMessages) {
                                for (TIMMessage message : timMessages) {
                                    PrivateChatListModel model = new PrivateChatListModel();
                                    model.peer = message.getSender();
                                    if (model.peer.equals(item.peer)) {
                                        model.userName = item.userName;
                                        model.faceUrl = item.faceUrl;

                                    } else {
                                        model.userName = App.currentUser.nickname;
                                        model.faceUrl = App.currentUser.avatar;
                                    }
                                    // Each item records the conversation-wide unread count at load
                                    // time, not a per-message value.
                                    model.unreadMessageNum = message.getConversation().getUnreadMessageNum();
                                    model.time = message.timestamp();
                                    // Only the first element is read; a message whose first
                                    // element is not text is skipped entirely.
                                    if (message.getElement(0).getType() != TIMElemType.Text) {
                                        continue;
                                    }
                                    model.message = ((TIMTextElem) message.getElement(0)).getText();
                                    // Text that parses as a JSON object is dropped and only plain
                                    // text reaches the catch block and is listed, e.g. hello is
                                    // added while {"userAction":"x"} is not.
                                    try {
                                        JSONObject jsonObject = new JSONObject(model.message);
                                        String action = jsonObject.optString("userAction");
                                    } catch (JSONException e) {
                                        messages.add(model);
                                    }
                                }
                                // The adapter is null after onDestroyView, so a late callback
                                // still fills the list but touches no views.
                                if (adapter != null) {
                                    // Reversal acts on the whole shared list, not only the items
                                    // added above.
                                    Collections.reverse(messages);
                                    recyclerview.scrollToPosition(messages.size() + 1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
                break;
                // Message 2 arrives from Send either directly or after the friend add callback.
                case 2: {
                    sendTextMessage();
                }
                break;
            }
        }


    };

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        String context = editPrivateMsg.getText().toString();
        // Empty input sends nothing and shows a tip instead; whitespace-only text counts as
        // non-empty and is sent.
        if (!context.isEmpty()) {
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(context);
            TIMMessage message = new TIMMessage();
            message.addElement(textElem);
            ((ChatRoomActivity) getActivity()).linkMicMgr.sendMessage(currentChat.peer, message, new TIMValueCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // On success the conversation of the returned message is marked read.
                    setRead((TIMMessage) o);
                }

                @Override
                public void onError(int i, String s) {
                    // The local copy is already listed, so the failure is told.
                    ToastUtils.show(App.getInstance(), "消息发送失败");
                }

                public void setRead(TIMMessage msg) {
                    msg.getConversation().setReadMessage();
                }
            });
            // The local item is built and listed right away, without waiting for the send
            // callback, using the current user's uid, name and avatar.
            PrivateChatListModel model = new PrivateChatListModel();
            model.peer = App.currentUser.uid;
            model.userName = App.currentUser.nickname;
            model.faceUrl = App.currentUser.avatar;
            model.isRead = true;
            model.unreadMessageNum = 0L;
            // Converts milliseconds to whole seconds, e.g. 5999 ms becomes 5.
            model.time = System.currentTimeMillis() / 1000L;
            model.message = context;
            // Same rule as history: text that parses as JSON is still sent but not listed.
            try {
               JSONObject jsonObject = new JSONObject(model.message);
                String action=jsonObject.optString("userAction");
            } catch (JSONException e) {
                messages.add(model);
                if (adapter != null) {
                    recyclerview.scrollToPosition(messages.size() + 1);
                    adapter.notifyDataSetChanged();

                }
            }

            // The box is cleared and the keyboard hidden for every non-empty send, whether or not
            // the item was listed or the send later fails.
            editPrivateMsg.setText("");
            Utility.hideSoftInput(editPrivateMsg,getContext());
        } else {
            ToastUtils.show(getActivity(), getString(R.string.tips_context_isempty));
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads nothing more; it only ends the indicator, and the null check
        // covers calls after the view was unbound.
        if (recyclerview != null) {
            recyclerview.refreshComplete();
        }

    }

    @Override
    public void onLoadMore() {
        // Load-more likewise just ends the footer state.
        if (recyclerview != null) {
            recyclerview.loadMoreComplete();
        }
    }

    //接受单聊信息
    @Override
    public void onNewMessage(TIMMessage msg) {
        // Only one-to-one conversations are handled; other conversation types reaching this
        // listener are ignored.
        if (msg.getConversation().getType().equals(TIMConversationType.C2C)) {
            // Each text element is checked on its own, so one message can add several items.
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem ele = msg.getElement(i);
                TIMElemType type = ele.getType();
                String peer = msg.getSender();
                if (type != TIMElemType.Text) {
                    continue;
                }
                String message = ((TIMTextElem) ele).getText();
                // JSON payloads are skipped as in the history; plain text continues to the filter
                // below.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String userAction = jsonObject.optString("userAction");
                } catch (JSONException e) {
                    // Lists the text only when it comes from someone other than the logged-in user
                    // and from the peer of the open chat, so currentChat must already be set.
                    if (!peer.equals(TCLoginMgr.getInstance().getLoginInfo().identifier)
                            && type == TIMElemType.Text
                            && msg.getSender().equals(currentChat.peer)) {
                        PrivateChatListModel model = new PrivateChatListModel();
                        model.message = message;
                        model.isRead = msg.isRead();
                        model.time = msg.timestamp();
                        model.unreadMessageNum = msg.getConversation().getUnreadMessageNum();
                        //获取联系人资料
                        ((ChatRoomActivity) getActivity()).linkMicMgr.getUserProfile(msg.getConversation().getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                            @Override
                            public void onGetUserProfile(List<TIMUserProfile> timUserProfiles) {
                                // The item is filled and appended inside the profile callback, so
                                // it appears only once the lookup answers; for each returned
                                // profile the peer, avatar and name are copied in, the
                                // conversation is marked read and the list refreshed.
                                for (TIMUserProfile profile : timUserProfiles) {
                                    model.peer = profile.getIdentifier();
                                    model.faceUrl = profile.getFaceUrl();
                                    model.userName = profile.getNickName();
                                    msg.getConversation().setReadMessage();
                                    messages.add(model);
                                    if (adapter != null) {
                                        recyclerview.scrollToPosition(messages.size() + 1);
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        });

                    }
                }


            }

        }

    }

    /**
     * These link-mic events belong to the listener interface and have no effect in this dialog.
     */
    @Override
    public void onReceiveLinkMicRequest(String s, String s1, int i) {

    }

    @Override
    public void onReceiveLinkMicResponse(String s, int i, String s1) {

    }

    @Override
    public void onReceiveMemberPushUrl(String s, String s1) {

    }

    @Override
    public void onLinkMicMemberExit(String s) {

    }

    @Override
    public void onLinkMicStopped() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dismiss listener fires once here and is then cleared, so a second teardown does not
        // call it again.
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
        // Emptying the list and dropping the adapter makes later history or profile callbacks skip
        // their view updates.
        if (messages != null) {
            messages.clear();
            adapter = null;

        }
        // The room takes its link-mic listener back, unless it is closing itself.
        ChatRoomActivity room = (ChatRoomActivity) getActivity();
        room.linkMicMgr.setLinkMicListener(room.isFinishing() ? null : room);
        // Pending sends are dropped so sendTextMessage cannot run against unbound views; a pending
        // message 1 is left but stops at the title check.
        handler.removeMessages(2);

        // Nulls every view field, which the null checks on title and recyclerview rely on.
        ButterKnife.reset(this);
    }

    /**
     * Callback the host can set to learn when the dialog's view is torn down.
     */
    public interface DisMiessListener {
        void onDismiss();
    }

    /**
     * Only one listener is held; setting another replaces it, and it is cleared after firing.
     */
    public void setDismissListener(DisMiessListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private DisMiessListener dismissListener;

}
