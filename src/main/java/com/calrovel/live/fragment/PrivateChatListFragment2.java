/*
 * Shows the user's one-to-one chat conversations as a list inside NewRoomActivity and opens a chat
 * dialog when a row is tapped. loadConversations rebuilds conversationList from the cached
 * conversations and fills in names and avatars as profile lookups return. onMessageReceived moves
 * an already listed peer to the top when a new plain-text message arrives. The list is reloaded on
 * every resume and whenever the opened chat dialog is dismissed. conversationList is shared by the
 * adapter and all asynchronous callbacks, and is nulled in onDestroyView.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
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
import com.calrovel.live.activity.NewRoomActivity;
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

public class PrivateChatListFragment2 extends BaseFragment implements View.OnClickListener,
        XRecyclerView.LoadingListener, TCChatRoomMgr.C2CListener, PrivateChatFragment2.DisMiessListener {
    @InjectView(R.id.btnBack)
    ImageView btnBack;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    @InjectView(R.id.goBack)
    View goBack;
    /**
     * Created in initView and passed to the adapter; every change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<PrivateChatListModel> conversationList;
    private PrivateChatListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so unread counts and last messages include anything received
        // while the fragment was not shown.
        loadConversations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_chat_view, container, false);
        // Fields must be bound before initView, which dereferences btnBack, goBack and
        // recyclerview.
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        conversationList = new ArrayList<PrivateChatListModel>();
        // The cast requires the host to be NewRoomActivity; any other host throws
        // ClassCastException here. Registering as the C2C listener routes incoming one-to-one
        // messages to onMessageReceived.
        NewRoomActivity newRoomActivity = (NewRoomActivity) getActivity();
        newRoomActivity.getChatRoomMgr().setC2CListener(this);
        btnBack.setOnClickListener(this);
        goBack.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        adapter = new PrivateChatListAdapter(getContext(), R.layout.item_private_chat_list, conversationList);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //点击打开私聊界面
                FragmentManager fm = getFragmentManager();
                PrivateChatFragment2 privateChatFragment = new PrivateChatFragment2();
                privateChatFragment.show(fm, "dialog");
                // The click position is one ahead of the data index, so tapping position 1 opens
                // conversationList.get(0); the dialog is shown first and then given the
                // conversation to display.
                privateChatFragment.showChat(conversationList.get(position - 1));
                // Dismissal calls back onDismiss, which reloads the whole list.
                privateChatFragment.setDismissListener(PrivateChatListFragment2.this);
                conversationList.get(position - 1).isRead = true;
                // Marks the peer's conversation read on the messaging side too, so
                // getUnreadMessageNum reports the drop on the next reload.
                TIMManager.getInstance().enableReadReceipt();
                TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, conversationList.get(position - 1).peer);
                conversation.setReadMessage();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    //收到新消息更新消息列表
    @Override
    public void onMessageReceived(TIMMessage msg) {
        // Only builds a model; it reaches the list solely by replacing an existing entry for the
        // same peer, so a message from a peer not already listed is not added here.
        final PrivateChatListModel model = new PrivateChatListModel();
        model.isRead = false;
        model.unreadMessageNum = msg.getConversation().getUnreadMessageNum();
        model.time = msg.timestamp();
        // Only a text first element yields text; any other element type gives an empty string,
        // which fails JSON parsing and so takes the profile branch.
        model.message = msg.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) msg.getElement(0)).getText() : "";
        try {
            // Text that parses as a JSON object never updates the list, and with a userAction
            // above 100 the message is also removed with msg.remove(). Plain text such as hi
            // throws JSONException and takes the profile path below.
            JSONObject object = new JSONObject(model.message);
            if (object.optInt("userAction") > 100) {
                msg.remove();
            }
        } catch (JSONException e) {
            //获取用户资料
            TCLinkMicMgr.getInstance().getUserProfile(msg.getConversation().getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                @Override
                public void onGetUserProfile(List<TIMUserProfile> list) {
                    if (conversationList == null) {
                        return;
                    }
                    for (TIMUserProfile profile : list) {
                        model.peer = profile.getIdentifier();
                        model.faceUrl = profile.getFaceUrl();
                        model.userName = profile.getNickName();
                        //遍历消息列表，对是否同一个人去重
                        for (PrivateChatListModel chatListModel : conversationList) {
                            // The break right after remove and add ends the for-each before it
                            // advances, so the change does not trip its iterator; the new model
                            // goes to index 0 so the latest sender is at the top.
                            if (chatListModel.peer.equals(profile.getIdentifier())) {
                                conversationList.remove(chatListModel);
                                conversationList.add(0, model);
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

    //加载缓存消息
    public void loadConversations() {
        // Clears first so a reload replaces rather than appends; entries return one by one as
        // profile callbacks arrive, so the list can be briefly empty or partial.
        conversationList.clear();
        List<TIMConversation> list = TCLinkMicMgr.getInstance().getConversationList();
        for (TIMConversation conversation : list) {
            // Compares the enum constant's name, so only one-to-one conversations are listed and
            // every other type is skipped.
            if (conversation.getType().name().equals("C2C")) {
                final PrivateChatListModel model = new PrivateChatListModel();
                // Takes at most the last cached message; with none, the model keeps whatever
                // defaults it has for time, count and message.
                List<TIMMessage> msg = conversation.getLastMsgs(1);
                for (TIMMessage message : msg) {
                    model.time = message.timestamp();
                    model.unreadMessageNum = conversation.getUnreadMessageNum();
                    model.message = message.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) message.getElement(0)).getText() : "";
                    try {
                        JSONObject object = new JSONObject(model.message);
                        // optInt gives 0 when userAction is absent, so only JSON with a userAction
                        // above 100 is blanked and marked read; {"userAction":101} shows an empty
                        // preview while {"userAction":5} shows its raw JSON text.
                        if (object.optInt("userAction") > 100) {
                            model.message = "";
                            conversation.setReadMessage();
                        }
                    } catch (JSONException e) {
                        DebugLogs.debug("");
                    }
                }
                TCLinkMicMgr.getInstance().getUserProfile(conversation.getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                    @Override
                    public void onGetUserProfile(List<TIMUserProfile> list) {
                        if (conversationList == null) {
                            return;
                        }
                        for (TIMUserProfile profile : list) {
                            model.peer = profile.getIdentifier();
                            model.faceUrl = profile.getFaceUrl();
                            model.userName = profile.getNickName();
                            // The model is added only when the lookup returns a profile, once for
                            // each profile in the result; an empty result leaves that conversation
                            // out.
                            conversationList.add(model);
                        }
                        // Re-sorts after every arrival because lookups can return in any order;
                        // the order comes from the model's natural ordering.
                        Collections.sort(conversationList);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // Runs for every conversation, C2C or not, so the cleared list is shown even before
            // any profile arrives.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back icon and the goBack view both close the fragment the same way.
        switch (v.getId()) {
            case R.id.btnBack:
                closeFragment();
                break;
            case R.id.goBack:
                closeFragment();
                break;
        }
    }

    /**
     * 关闭fragment
     */
    private void closeFragment(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        // commitAllowingStateLoss lets the removal go through even after the activity saved its
        // state, where commit would throw; the removal can then be lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (conversationList != null) {
            // Nulled here; callbacks that arrive after the view is destroyed check for this and
            // do nothing.
            this.conversationList = null;
        }
        ButterKnife.reset(this);
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded here; pulling only stops the refresh indicator at once, and
        // onLoadMore does the same for loading more.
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

    @Override
    public void onDismiss() {
        // Reloads after the chat dialog closes so the opened conversation shows as read with its
        // latest message.
        loadConversations();
    }
}
