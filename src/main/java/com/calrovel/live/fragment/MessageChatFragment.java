/*
 * Shows the user's one-to-one chat list below two fixed header rows: one opens official notices
 * and one opens a chat with a customer-service peer. Each load first fetches peer ids from the
 * server into peerIds, then sends handler message 298. Handling that message rebuilds chatModels
 * from the IM conversation list, leaving out the first peer id, which the second header reaches
 * instead. Rows are added by asynchronous profile callbacks that refresh the adapter, and
 * onMessageReceived moves an existing peer's row to the top. A long press opens a popup to move,
 * mark read or delete a row, and list positions map to chatModels with an offset of three.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.adapter.MessageFollowAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.utils.DebugLogs;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a TCChatRoomMgr.C2CListener it gets incoming one-to-one messages in onMessageReceived, which
 * only updates rows that are already listed.
 */
public class MessageChatFragment extends BaseLazyFragment implements TCChatRoomMgr.C2CListener {
    /**
     * Set by ButterKnife.inject in onCreateView and cleared by ButterKnife.reset in onDestroy.
     */
    @InjectView(R.id.lv_message_chat)
    XRecyclerView rvMessageChat;

    /**
     * Chat rows in display order, passed to the adapter. Every change here is followed by
     * notifyDataSetChanged when a refresh is allowed, and the list is set to null in onDestroy.
     */
    private ArrayList<PrivateChatListModel> chatModels;
    /**
     * Peer ids from the server. Index 0 is the customer-service peer: startCustomerService opens
     * it, and loadConversations keeps it out of the rows.
     */
    private ArrayList<String> peerIds;
    private ArrayList<PrivateChatListModel> pendingChats;
    private MessageFollowAdapter adapter;
    /**
     * Sent with each server request and replaced by the response's "npi" value; optInt gives 0
     * when that key is absent.
     */
    private int nextPageIndex = 1;
    private View rootView;
    /**
     * The long-press menu. A new window is built for each long press that arrives while no menu is
     * showing.
     */
    private PopupWindow popupWindow;
    private TextView tvFollow, tvAddBlacklist, tvReport;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation must come before inject, because the lookups search rootView. initView must
        // run before requestChatList, because it allocates peerIds, which requestChatList clears
        // first.
        rootView = inflater.inflate(R.layout.fragment_message_chat, container, false);
        ButterKnife.inject(this, rootView);
        initView();
        requestChatList();
        return rootView;
    }

    private void initView() {
        chatModels = new ArrayList<PrivateChatListModel>();
        peerIds = new ArrayList<String>();
        pendingChats = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessageChat.setLayoutManager(layoutManager);
        rvMessageChat.setLayoutTransition(null);
        // With pull-to-refresh and load-more turned off, the list changes only through the code in
        // this class.
        rvMessageChat.setPullRefreshEnabled(false);
        rvMessageChat.setLoadingMoreEnabled(false);
        //通知
        View header = LayoutInflater.from(getContext()).inflate(R.layout.private_chat_list_item1,
                (ViewGroup) rootView.findViewById(android.R.id.content), false);
        // Header order matters: the notice row is added first and the customer-service row second,
        // and together with the row ahead of them they account for the offset of three used for
        // item positions.
        rvMessageChat.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), FragmentTransparentActivtiy.class);
                mIntent.putExtra("FRAGMENTNAME", "OfficialNoticeFragment");
                startActivity(mIntent);
            }
        });
        //官方助手
        View header1 = LayoutInflater.from(getContext()).inflate(R.layout.private_chat_list_item2,
                (ViewGroup) rootView.findViewById(android.R.id.content), false);
        rvMessageChat.addHeaderView(header1);
        header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCustomerService();
            }
        });

        adapter = new MessageFollowAdapter(getContext(), R.layout.private_chat_list_item,
                chatModels,peerIds);
        rvMessageChat.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // list positions are offset by the header rows
                final PrivateChatListModel model = chatModels.get(position - 3);
                // The row is marked read locally, and all messages of the C2C conversation with
                // model.peer are marked read in the IM SDK before the full-screen chat opens with
                // the model as the "chatlist" extra.
                model.isRead = true;
                TIMManager.getInstance().enableReadReceipt(); // 开启发送已读
                TIMConversation c2c = TIMManager.getInstance().getConversation(TIMConversationType.C2C, model.peer);
                //设置当前会话消息全部已读
                c2c.setReadMessage();
                if(adapter!=null)
                adapter.notifyDataSetChanged();

                Intent mIntent = new Intent(getContext(), FragmentTransparentActivtiy.class);
                mIntent.putExtra("chatlist", model);
                mIntent.putExtra("FRAGMENTNAME", "FullScreenChatFragment");

                startActivity(mIntent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                showPopupWindow(view, position);
                return true;
            }
        });
    }

    /**
     * Builds a chat row for the customer-service peer, with an empty face URL and the localized
     * customer-service name, and opens it the same way a list row is opened.
     */
    private void startCustomerService() {
        PrivateChatListModel model = new PrivateChatListModel();
        // Nothing is opened while the server list has not arrived yet or came back empty.
        if (peerIds.isEmpty()) return;
        model.peer = peerIds.get(0);
        model.faceUrl = "";
        model.userName = getString(R.string.customer_service);

        Intent mIntent = new Intent(getContext(), FragmentTransparentActivtiy.class);
        mIntent.putExtra("chatlist", model);
        mIntent.putExtra("FRAGMENTNAME", "FullScreenChatFragment");
        startActivity(mIntent);
    }

    /**
     * A long press while the menu is already showing does nothing. Otherwise a fresh window is
     * built and shown at the bottom of the screen.
     */
    private void showPopupWindow(View view, final int position) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.view_popupwindow1, null);
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The background drawable, together with the focusable and outside-touchable settings,
            // lets a touch outside the popup close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupWindow);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // The row position is captured here, so each menu action works on the row that was
            // long-pressed when the menu opened.
            initPopupViews(popupView, position);
        }
    }

    /**
     * Wires the three menu entries. Their ids differ from what they do: tv_follow1 moves the row
     * to the top, tv_add_blacklist1 marks it read, and tv_jubao_user1 deletes it.
     */
    private void initPopupViews(View view, final int position) {
        tvFollow = (TextView) view.findViewById(R.id.tv_follow1);
        tvAddBlacklist = (TextView) view.findViewById(R.id.tv_add_blacklist1);
        tvReport = (TextView) view.findViewById(R.id.tv_jubao_user1);

        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickChatToTop(position);
            }
        });
        tvAddBlacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markChatRead(position);
            }
        });
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChat(position);
            }
        });
    }

    /**
     * Inserting at index 0 shifts the old row up by one, so it is then removed at position - 2.
     * For example, at position 5 the model at index 2 is inserted at index 0, and its old copy,
     * now at index 3, is removed.
     */
    private void stickChatToTop(int position) {
        if (chatModels != null) {
            PrivateChatListModel model = chatModels.get(position - 3);
            chatModels.add(0, model);
            chatModels.remove(position - 2);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        // Dismissal sits outside the null check, so the menu closes even when the list is gone.
        popupWindow.dismiss();
    }

    /**
     * Changes only the row's read flag and turns on read receipts; unlike an item click, it does
     * not call setReadMessage on the conversation.
     */
    private void markChatRead(int position) {
        if (chatModels != null) {
            PrivateChatListModel model = chatModels.get(position - 3);
            model.isRead = true;
            TIMManager.getInstance().enableReadReceipt(); // 开启发送已读
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        popupWindow.dismiss();
    }

    /**
     * The conversation is deleted in the IM SDK by peer id before the row at the same index is
     * removed locally.
     */
    private void deleteChat(int position) {
        if (chatModels != null) {
            PrivateChatListModel model = chatModels.get(position - 3);
            TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, model.peer);
            chatModels.remove(position - 3);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        popupWindow.dismiss();
    }

    /**
     * First step of every load. The server's peer list arrives asynchronously, and only then is
     * the conversation list rebuilt, through message 298.
     */
    private void requestChatList() {
        // Clearing happens before the request, so until the response arrives peerIds is empty,
        // startCustomerService does nothing, and loadConversations adds no rows.
        peerIds.clear();
        HttpAction.getInstance().getUserRankInfo(AppConfig.serviceContactUrl, App.currentUser.uid,
                App.currentUser.token, nextPageIndex, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");//获取"code"值
                            // The page index is taken from the response even when the code is not
                            // a success code.
                            nextPageIndex = jsonObject.optInt("npi");
                            if (HttpFunction.isSuccessCode(code)) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                String peer;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A missing "data" array or a non-string element throws, and
                                    // the catch below handles it. Ids added before the failure
                                    // stay in peerIds.
                                    peer = (String) jsonArray.get(i);
                                    peerIds.add(peer);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The message is sent after the try block, so a failed parse or an error
                        // code still triggers a rebuild, which then shows no rows if peerIds is
                        // empty.
                        if (handler != null)
                            handler.obtainMessage(298, peerIds).sendToTarget();
                    }
                });
    }

    /**
     * Rebuilds the rows from the IM conversation list. The list is cleared at once, and rows come
     * back later through profile callbacks, so it may briefly appear empty.
     */
    public void loadConversations() {
        chatModels.clear();

        List<TIMConversation> list = TCLinkMicMgr.getInstance().getConversationList();
        for (TIMConversation conversation : list) {
            final PrivateChatListModel chatModel;
            // Only conversations whose type name is C2C become rows; other types are skipped.
            if (conversation.getType().name().equals("C2C")) {
                chatModel = new PrivateChatListModel();
                // If no last message comes back, the inner loop does not run and the row keeps its
                // default time, unread count and text.
                final List<TIMMessage> mlist = conversation.getLastMsgs(1L);
                for (TIMMessage message : mlist) {
                    chatModel.time = message.timestamp();
                    chatModel.unreadMessageNum = conversation.getUnreadMessageNum();
                    // Only the first element's text is read, so a message whose first element is
                    // not text is shown with empty text.
                    chatModel.message = message.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) message.getElement(0)).getText() : "";
                    try {
                        JSONObject jsonObject = new JSONObject(chatModel.message);
                        int userAction = jsonObject.optInt("userAction");
                        // Text that parses as a JSON object with userAction above 100 is shown as
                        // empty, and its conversation is marked read. JSON without userAction
                        // gives 0 and keeps its text, and text that is not JSON throws and also
                        // keeps it.
                        if (userAction > 100) {
                            chatModel.message = "";
                            conversation.setReadMessage();
                        }
                    } catch (JSONException e) {
                        DebugLogs.log("");
                    }
                }

                TCLinkMicMgr.getInstance().getUserProfile(conversation.getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                    @Override
                    public void onGetUserProfile(List<TIMUserProfile> list) {
                        for (TIMUserProfile userProfile : list) {
                            // A profile is added only when peerIds has entries and the profile is
                            // not peerIds.get(0). For example, with peerIds ["a", "b"], a
                            // conversation with "a" is left out and one with "b" becomes a row.
                            if (peerIds.size() > 0 && !userProfile.getIdentifier().equals(peerIds.get(0))) {
                                chatModel.peer = userProfile.getIdentifier();
                                chatModel.faceUrl = userProfile.getFaceUrl();
                                chatModel.userName = userProfile.getNickName();
                                chatModels.add(chatModel);
                            }
                        }

                        // Sorting needs PrivateChatListModel to be Comparable. It runs after every
                        // profile callback, so rows stay sorted as they arrive.
                        Collections.sort(chatModels); // 排序

                        // The adapter is refreshed only while the list is idle and not in layout,
                        // since notifying a RecyclerView during layout throws
                        // IllegalStateException. An update that lands while the list is scrolling
                        // is not shown until a later refresh.
                        if (adapter != null && rvMessageChat.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !rvMessageChat.isComputingLayout()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // Posted after all profile requests are queued. It shows the cleared list, or whatever
        // rows have already arrived, using the same idle-and-not-in-layout check.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && rvMessageChat.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !rvMessageChat.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 298:
                loadConversations();
                break;
        }
    }

    @Override
    public void onMessageReceived(final TIMMessage message) {
        final PrivateChatListModel chatModel = new PrivateChatListModel();
        chatModel.isRead = false;
        chatModel.unreadMessageNum = message.getConversation().getUnreadMessageNum();
        chatModel.time = message.timestamp();
        chatModel.message = message.getElement(0) instanceof TIMTextElem ? ((TIMTextElem) message.getElement(0)).getText() : "";
        try {
            JSONObject jsonObject = new JSONObject(chatModel.message);
            int userAction = jsonObject.optInt("userAction");
            if (userAction > 100) {
                message.remove();
            }
        } catch (JSONException e) {
            // The list is only updated when the text is not JSON, that is, for ordinary chat text
            // or a non-text message, which is shown with empty text.
            TCLinkMicMgr.getInstance().getUserProfile(message.getConversation().getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                @Override
                public void onGetUserProfile(List<TIMUserProfile> list) {
                    for (TIMUserProfile userProfile : list) {
                        chatModel.peer = userProfile.getIdentifier();
                        chatModel.faceUrl = userProfile.getFaceUrl();
                        chatModel.userName = userProfile.getNickName();
                        // Only a peer that already has a row is updated, by moving the new row to
                        // the top. A message from a peer with no row adds nothing.
                        for (PrivateChatListModel value : chatModels) {
                            if (value.peer.equals(userProfile.getIdentifier())) {
                                chatModels.remove(value);
                                chatModels.add(0, chatModel);
                                if (adapter != null && rvMessageChat.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                                        && !rvMessageChat.isComputingLayout()) {
                                    adapter.notifyDataSetChanged();
                                }
                                // The list was just changed inside a for-each loop over it, so
                                // iteration must stop here; continuing would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onVisibleAgain() {
        super.onVisibleAgain();
        requestChatList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatModels != null) {
            chatModels.clear();
            chatModels = null;
        }
        if (peerIds != null) {
            peerIds.clear();
            peerIds = null;
        }
        if (popupWindow != null) {
            popupWindow = null;
        }
        // A pending 298 would otherwise run loadConversations after chatModels has been set to
        // null, where chatModels.clear() would throw.
        handler.removeMessages(298);
        // Sets rvMessageChat back to null through MessageChatFragment$$ViewInjector.reset.
        ButterKnife.reset(this);
    }
}
