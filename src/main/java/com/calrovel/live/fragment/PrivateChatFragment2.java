/*
 * Shows a one-to-one text chat with one peer as a full-width dialog: showChat picks the peer and
 * posts message 1 to an inner Handler, which loads that conversation's recent history into the
 * list. Pressing send posts message 2, which sends the typed text through TCLinkMicMgr and appends
 * a local copy; when linked is false a friend request must succeed first. Incoming C2C texts from
 * the chosen peer arrive through onNewMessage once onCreateView has registered the fragment as the
 * link-mic listener. Text that parses as a JSON object is sent or received but never listed, and
 * onDestroyView nulls the list so late callbacks stop.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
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

/**
 * 私信聊天界面
 */
public class PrivateChatFragment2 extends DialogFragment implements View.OnClickListener, XRecyclerView.LoadingListener, TCLinkMicMgr.TCLinkMicListener {

    /**
     * Set by ButterKnife.inject in onCreateView and back to null by ButterKnife.reset in
     * onDestroyView, which is why the handler checks title and editPrivateMsg before using them.
     */
    @InjectView(R.id.onClickOut)
    View onClickOut;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.btnBack)
    ImageView btnBack;
    @InjectView(R.id.btnExit)
    ImageView btnExit;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    @InjectView(R.id.editPrivateMsg)
    EditText editPrivateMsg;
    @InjectView(R.id.btnSend)
    ImageView btnSend;
    @InjectView(R.id.editLayout)
    LinearLayout editLayout;

    // 记录消息列表
    private List<PrivateChatListModel> messages = new ArrayList<>();
    /**
     * Created in onCreateView; the null checks before notifyDataSetChanged cover callbacks that
     * answer before the view exists.
     */
    private PrivateChatAdapter adapter;

    /**
     * While false, every press of send first asks TCLinkMicMgr to add currentModel.peer as a
     * friend and only sends once that request succeeds.
     */
    private boolean linked = false;
    /**
     * The peer of the open chat, set by showChat; sending and onNewMessage both dereference it, so
     * showChat must have run before the user presses send or a message arrives.
     */
    private PrivateChatListModel currentModel;
    /**
     * Told once from onDestroyView and then cleared, so it cannot fire twice.
     */
    private DisMiessListener dismissListener;

    /**
     * Stretches the dialog window to the full display width while keeping its current layout
     * height; the transparent background replaces the default dialog frame so only the layout's
     * own drawing shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_view, container, false);
        // Views must be bound before the listeners below are attached, since the fields are null
        // until this call.
        ButterKnife.inject(this, view);

        onClickOut.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        // Pull and load-more gestures arrive at onRefresh and onLoadMore, which only end the
        // indicator.
        recyclerview.setLoadingListener(this);
        adapter = new PrivateChatAdapter(getContext(), R.layout.item_private_chat, messages);
        recyclerview.setAdapter(adapter);

        // Registers this fragment to receive onNewMessage; onDestroyView unregisters it by passing
        // null.
        TCLinkMicMgr.getInstance().setLinkMicListener(this);
        return view;
    }

    /**
     * 数据传递
     *
     * @param model
     */
    public void showChat(PrivateChatListModel model) {
        // handler is assigned when the fragment is constructed, so this check passes; the history
        // load itself runs later on the handler's Looper and is skipped when title is still null,
        // that is, when the views have not been bound yet.
        if (handler != null) {
            currentModel = model;
            handler.obtainMessage(1, model).sendToTarget();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.onClickOut:
                dismiss();
                break;
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.btnExit:
                dismiss();
                break;
            case R.id.btnSend:
                // With linked true the send is queued at once; otherwise addFriend on the current
                // peer must succeed first, and on its error nothing is sent and the typed text
                // stays in the box.
                if (linked) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    TCLinkMicMgr.getInstance().addFriend(currentModel.peer, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int i, String s) {
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> result) {
                            notifyRefresh(result);
                        }

                        public void notifyRefresh(List<TIMFriendResult> result) {
                            handler.obtainMessage(2).sendToTarget();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs from handler message 2. Empty input only shows a toast; otherwise the text is sent to
     * currentModel.peer as a single text element and, without waiting for the result, a local row
     * built from App.currentUser is appended so the message shows at once.
     */
    private void sendMessage() {
        final String msg = editPrivateMsg.getText().toString();
        if (msg.isEmpty()) {
            ToastUtils.show(getActivity(), getString(R.string.tips_context_isempty));
        } else {
            //发送消息
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(msg);
            TIMMessage mMessage = new TIMMessage();
            mMessage.addElement(textElem);
            TCLinkMicMgr.getInstance().sendMessage(currentModel.peer, mMessage, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    // The local copy is already listed, so the failure is told.
                    ToastUtils.show(App.getInstance(), "消息发送失败");
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    // On success the whole conversation is marked read, so the peer's earlier
                    // messages stop counting as unread.
                    markRead(timMessage);
                }

                public void markRead(TIMMessage timMessage) {
                    timMessage.getConversation().setReadMessage();
                }
            });
            //添加至消息列表
            final PrivateChatListModel model = new PrivateChatListModel();
            model.peer = App.currentUser.uid;
            model.userName = App.currentUser.nickname;
            model.faceUrl = App.currentUser.avatar;
            model.isRead = true;
            model.unreadMessageNum = 0;
            model.time = System.currentTimeMillis() * 1000;
            model.message = msg;
            // 解析message，不是JSON的才是聊天文本
            try {
                // Only the parse matters: a string that is a JSON object has already been sent but
                // is not listed, and the catch branch, reached for plain text, is where the row is
                // added.
                new JSONObject(model.message).optString("userAction");
            } catch (JSONException e) {
                messages.add(model);
                if (adapter != null) {
                    // The target is size + 1, e.g. position 6 after the fifth message, past the
                    // last model index 4; the scroll is requested before the adapter is notified.
                    recyclerview.scrollToPosition(messages.size() + 1);
                    adapter.notifyDataSetChanged();
                }
            }
            // The box is cleared and the keyboard hidden whether or not the text was listed.
            editPrivateMsg.setText("");
            Utility.hideSoftInput(editPrivateMsg, getContext());
        }
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that constructs the fragment; what 1 carries the PrivateChatListModel to open, what 2
     * triggers a send.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (title != null) {
                        final PrivateChatListModel chat = (PrivateChatListModel) msg.obj;
                        title.setText(chat.userName);
                        // Asks for up to 100 stored messages of the peer's conversation; errors
                        // are ignored and leave the list as it was.
                        TCLinkMicMgr.getInstance().getConversation(chat.peer).getMessage(100, null, new TIMValueCallBack<List<TIMMessage>>() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(List<TIMMessage> timMessages) {
                                loadHistory(timMessages);
                            }

                            public void loadHistory(List<TIMMessage> timMessages) {
                                // onDestroyView sets messages to null, so a reply arriving after
                                // the view is gone is dropped here.
                                if (messages == null) {
                                    return;
                                }
                                for (TIMMessage message : timMessages) {
                                    // Only the first element is examined: a message counts as text
                                    // when it has at least one element and that element is text.
                                    if (message.getElementCount() == 0 || message.getElement(0).getType() != TIMElemType.Text) {
                                        continue;
                                    }
                                    PrivateChatListModel privateChatListModel = new PrivateChatListModel();
                                    privateChatListModel.peer = message.getSender();
                                    // Messages from the peer take the name and avatar from the
                                    // model passed to showChat; every other sender is shown as the
                                    // current user.
                                    if (privateChatListModel.peer.equals(chat.peer)) {
                                        privateChatListModel.userName = chat.userName;
                                        privateChatListModel.faceUrl = chat.faceUrl;
                                    } else {
                                        privateChatListModel.userName = App.currentUser.nickname;
                                        privateChatListModel.faceUrl = App.currentUser.avatar;
                                    }
                                    privateChatListModel.unreadMessageNum = message.getConversation().getUnreadMessageNum();
                                    privateChatListModel.time = message.timestamp();
                                    privateChatListModel.message = ((TIMTextElem) message.getElement(0)).getText();
                                    // 解析message，不是JSON的才是聊天文本
                                    try {
                                        new JSONObject(privateChatListModel.message).optString("userAction");
                                    } catch (JSONException e) {
                                        messages.add(privateChatListModel);
                                    }
                                }
                                if (adapter != null) {
                                    // Reverses the whole list, including any rows added before
                                    // this load, then scrolls to its end; if adapter is still null
                                    // the rows stay in the order the SDK returned them.
                                    Collections.reverse(messages);
                                    recyclerview.scrollToPosition(messages.size() + 1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    break;
                case 2:
                    // editPrivateMsg is null after ButterKnife.reset, so a send queued by a late
                    // addFriend reply does nothing.
                    if (editPrivateMsg != null) {
                        PrivateChatFragment2.this.sendMessage();
                    }
                    break;
            }
        }
    };

    /**
     * No paging: pull-to-refresh and load-more both end their indicator at once without fetching
     * anything.
     */
    @Override
    public void onRefresh() {
        if (recyclerview != null) {
            recyclerview.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        if (recyclerview != null) {
            recyclerview.loadMoreComplete();
        }
    }

    /**
     * 私信消息监听
     *
     * @param msg
     */
    @Override
    public void onNewMessage(final TIMMessage msg) {
        // Only C2C messages are handled, and each text element is considered on its own, so a
        // message with two text elements can produce two rows.
        if (msg.getConversation().getType().equals(TIMConversationType.C2C)) {
            int n = msg.getElementCount();
            for (int i = 0; i < n; i++) {
                TIMElem elem = msg.getElement(i);
                TIMElemType elemType = elem.getType();
                final String sender = msg.getSender();
                // 只处理文本消息
                if (elemType != TIMElemType.Text) {
                    continue;
                }
                final String messageText = ((TIMTextElem) elem).getText();
                // 解析message，不是JSON的才是聊天文本
                try {
                    new JSONObject(messageText).optString("userAction");
                } catch (JSONException e) {
                    // The user's own messages echoed back are ignored, as are texts from anyone
                    // other than currentModel.peer.
                    if (!sender.equals(TCLoginMgr.getInstance().getLoginInfo().identifier)) {
                        if (elemType == TIMElemType.Text && msg.getSender().equals(currentModel.peer)) {
                            final PrivateChatListModel chat = new PrivateChatListModel();
                            chat.message = messageText;
                            chat.isRead = msg.isRead();
                            chat.time = msg.timestamp();
                            chat.unreadMessageNum = msg.getConversation().getUnreadMessageNum();
                            // The row's name, avatar and peer come from a profile lookup on the
                            // conversation peer; for each returned profile the conversation is
                            // marked read and the row appended, so the row appears only once the
                            // lookup answers.
                            TCLinkMicMgr.getInstance().getUserProfile(msg.getConversation().getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                                @Override
                                public void onGetUserProfile(List<TIMUserProfile> result) {
                                    if (messages == null) {
                                        return;
                                    }
                                    for (TIMUserProfile userProfile : result) {
                                        chat.peer = userProfile.getIdentifier();
                                        chat.faceUrl = userProfile.getFaceUrl();
                                        chat.userName = userProfile.getNickName();
                                        msg.getConversation().setReadMessage();
                                        messages.add(chat);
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
    }

    /**
     * The link-mic callbacks other than onNewMessage are required by the interface and do nothing
     * here.
     */
    @Override
    public void onReceiveLinkMicRequest(String destUid, String accelerateURL, int state) {

    }

    @Override
    public void onReceiveLinkMicResponse(String destUid, int error, String errorMsg) {

    }

    @Override
    public void onReceiveMemberPushUrl(String uid, String url) {

    }

    @Override
    public void onLinkMicMemberExit(String uid) {

    }

    @Override
    public void onLinkMicStopped() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
        // Setting messages to null is the signal the pending history and profile callbacks check
        // before touching the list.
        if (messages != null) {
            messages = null;
        }
        // Only queued sends are removed; a pending message 1 still runs but stops at the title
        // null check, because reset below runs in this same call.
        handler.removeMessages(2);
        // Passing null stops new messages from reaching this torn-down dialog.
        TCLinkMicMgr.getInstance().setLinkMicListener(null);
        ButterKnife.reset(this);
    }

    /**
     * dialog销毁时监听
     */
    public interface DisMiessListener {
        void onDismiss();
    }

    /**
     * 监听实现传参
     */
    public void setDismissListener(DisMiessListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        dismissListener = listener;
    }
}
