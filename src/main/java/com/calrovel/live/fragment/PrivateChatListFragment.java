/*
 * Lists the user's one-to-one conversations inside ChatRoomActivity, each row with its latest
 * message, unread count and peer profile. refreshList rebuilds the rows on every resume and
 * whenever a chat dialog opened from a row is dismissed, while onMessageReceived, registered with
 * the activity's chatRoomMgr, moves an existing row to the top as messages arrive. Tapping a row
 * opens a PrivateChatFragment dialog for that peer and marks the conversation read. Peer names and
 * avatars come from asynchronous profile lookups, so rows are added or replaced only when those
 * answer, and models is nulled in onDestroyView so late answers stop.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.adapter.PrivateChatListAdapter;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.utils.DebugLogs;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatListFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener, TCChatRoomMgr.C2CListener, PrivateChatFragment.DisMiessListener {

    @InjectView(R.id.btnBack)
    ImageView btnBack;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    @InjectView(R.id.goBack)
    View goBack;

    private PrivateChatListAdapter adapter;
    /**
     * Rows backing the adapter, index 0 at the top; created in initViews and nulled in
     * onDestroyView.
     */
    private List<PrivateChatListModel> models;
    /**
     * Told after closePage has removed this page.
     */
    private closePrivateChatList closeListener;

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made while the page was paused.
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_chat_view, container, false);
        ButterKnife.inject(this, view);
        initViews();
        return view;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // A fresh list for each view; initViews also registers with the host's chatRoomMgr, so the
        // host must be a ChatRoomActivity or the cast throws.
        models = new ArrayList<>();
        ((ChatRoomActivity) getActivity()).chatRoomMgr.setC2CListener(this);
        btnBack.setOnClickListener(this);
        goBack.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        adapter = new PrivateChatListAdapter(getContext(), R.layout.item_private_chat_list, models);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //点击后弹出私信聊天的界面
                FragmentManager fragmentManager = getFragmentManager();
                PrivateChatFragment privateChatFragment = new PrivateChatFragment();
                privateChatFragment.show(fragmentManager, "dialog");
                // The click position is one past the model index, so tapping the first row gives
                // position 1 and models.get(0); the dialog is shown, then given the row, and this
                // fragment becomes its dismiss listener so the list is rebuilt on close.
                privateChatFragment.showChat(models.get(position - 1));
                privateChatFragment.setDismissListener(PrivateChatListFragment.this);
                // The row is marked read locally, and after read receipts are enabled the SDK
                // conversation with that peer is marked read too.
                models.get(position - 1).isRead = true;
                // 设置已读
                TIMManager.getInstance().enableReadReceipt();
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, models.get(position - 1).peer).setReadMessage();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    /**
     * 实时监听未读消息
     *
     * @param msg
     */
    @Override
    public void onMessageReceived(final TIMMessage msg) {
        // Every incoming message builds a fresh unread row; a non-text first element gives empty
        // message text.
        final PrivateChatListModel chat = new PrivateChatListModel();
        chat.isRead = false;
        chat.unreadMessageNum = msg.getConversation().getUnreadMessageNum();
        chat.time = msg.timestamp();
        chat.message = msg.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) msg.getElement(0)).getText() : "";
        // 解析message
        try {
            // A JSON object whose userAction is above 100 is deleted with msg.remove, e.g. 101 is
            // removed while 100 is kept; either way a JSON message never reaches the list, and
            // only plain text goes on to the profile lookup in the catch branch.
            JSONObject json = new JSONObject(chat.message);
            int userAction = json.optInt("userAction");
            if (userAction > 100) {
                msg.remove();
            }
        } catch (JSONException e) {
            TCLinkMicMgr.getInstance().getUserProfile(msg.getConversation().getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                @Override
                public void onGetUserProfile(List<TIMUserProfile> result) {
                    for (TIMUserProfile userProfile : result) {
                        chat.peer = userProfile.getIdentifier();
                        chat.faceUrl = userProfile.getFaceUrl();
                        chat.userName = userProfile.getNickName();
                        if (models == null) {
                            return;
                        }
                        for (PrivateChatListModel chatModel : models) {
                            // Only a row already present for this peer is replaced: it is removed,
                            // the new row goes to index 0, and the break ends the loop right after
                            // the removal so iteration does not continue over the changed list. A
                            // message from a peer without a row adds nothing until the next
                            // refreshList.
                            if (chatModel.peer.equals(userProfile.getIdentifier())) {
                                models.remove(chatModel);
                                models.add(0, chat);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 消息列表数据刷新
     */
    public void refreshList() {
        // Empties the rows at once; each C2C conversation then gets a row filled from its last
        // message, but the row is added, and the list sorted by PrivateChatListModel's own
        // ordering, only when that peer's profile lookup answers.
        models.clear();
        List<TIMConversation> conversationList = TCLinkMicMgr.getInstance().getConversationList();
        for (final TIMConversation conversation : conversationList) {
            // Conversations are picked by the enum name C2C; every other type is left out.
            if (conversation.getType().name().equals("C2C")) {
                final PrivateChatListModel chat = new PrivateChatListModel();
                // getLastMsgs(1) is asked for one message, so the loop fills the row from the
                // latest message or leaves it unfilled when there is none.
                List<TIMMessage> message = conversation.getLastMsgs(1);
                for (TIMMessage msg : message) {
                    chat.time = msg.timestamp();
                    chat.unreadMessageNum = conversation.getUnreadMessageNum();
                    chat.message = msg.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) msg.getElement(0)).getText() : "";
                    try {
                        JSONObject json = new JSONObject(chat.message);
                        int userAction = json.optInt("userAction");
                        // A payload with userAction above 100 shows as an empty preview and marks
                        // the conversation read, so it does not count as unread; e.g. userAction
                        // 101 blanks the preview, 100 keeps the JSON text.
                        if (userAction > 100) {
                            chat.message = "";
                            conversation.setReadMessage();
                        }
                    } catch (JSONException e) {
                        // Plain text fails the parse and is kept as the preview.
                        DebugLogs.log("");
                    }
                }
                TCLinkMicMgr.getInstance().getUserProfile(conversation.getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                    @Override
                    public void onGetUserProfile(List<TIMUserProfile> result) {
                        for (TIMUserProfile userProfile : result) {
                            chat.peer = userProfile.getIdentifier();
                            chat.faceUrl = userProfile.getFaceUrl();
                            chat.userName = userProfile.getNickName();
                            // The null check drops answers that arrive after onDestroyView.
                            if (models != null) {
                                models.add(chat);
                            }
                        }
                        if (models != null) {
                            Collections.sort(models);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // Notifying inside the loop shows the cleared list right away, before any profile
            // lookup has answered.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // BaseFragment handles the click first; both back controls then close the page.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnBack:
                closePage();
                break;
            case R.id.goBack:
                closePage();
                break;
        }
    }

    /**
     * 返回按钮，关闭消息界面
     */
    private void closePage() {
        ((ChatRoomActivity) getActivity()).linkFragment.isPrivateChatShowing = false;
        // After telling the activity's linkFragment the page is hidden, this page is found by the
        // tag PrivateChatListFragment, so it must have been added under that tag; the close
        // listener runs once the commit is scheduled.
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("PrivateChatListFragment");
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        // 调用监听
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * 生命周期内对象的销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling models makes pending profile callbacks stop, and clearing the C2C listener stops
        // messages from reaching this view.
        if (models != null)
            models = null;
        ((ChatRoomActivity) getActivity()).chatRoomMgr.setC2CListener((TCChatRoomMgr.C2CListener) null);
        ButterKnife.reset(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and load-more just end their indicators; fresh data comes only from
        // refreshList.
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
     * 聊天界面dialog销毁时刷新主界面的数据
     */
    @Override
    public void onDismiss() {
        refreshList();   // dialog刷新回来的消息列表刷新
    }

    /**
     * Only one close listener is kept, and closePage is where it is called.
     */
    public void setCloseListener(closePrivateChatList closeListener) {
        this.closeListener = closeListener;
    }

    public interface closePrivateChatList {
        void onClose();
    }
}
