/*
 * Shows a one-to-one private chat with the single peer from the model given to newInstance, and
 * lets the user send text and follow, blacklist or report that peer. Work passes through the base
 * class handler: initViews posts code 1 to load stored history, HTTP callbacks post codes 3, 261,
 * 272 and 273, and the send button posts 2, which doHandler then applies. The messages list is
 * shared with the adapter and grows from history, local sends and incoming IM messages, each
 * followed by notifyDataSetChanged. On every one of these paths, text that parses as a JSON object
 * is never shown. The fragment registers itself as the IM manager's listener when its view is
 * built, and clears that listener and any pending handler codes in onDestroy.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.adapter.PrivateChatAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CommDialog;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 独立私信界面的fragment
 */
public class FullScreenChatFragment extends BaseFragment implements PopupMenu.OnDismissListener, View.OnClickListener, XRecyclerView.LoadingListener, TCLinkMicMgr.TCLinkMicListener {

    /**
     * The conversation being shown. It is read from the arguments in onCreate and supplies the
     * peer for every IM and HTTP call, so it must be set before onCreateView runs.
     */
    private PrivateChatListModel chatModel;
    private TCLinkMicMgr linkMicMgr;
    private PopupWindow popupWindow;
    /**
     * These flags drive the popup labels in initPopupViews. followed comes from the profile query
     * (code 3) or a successful follow (261); blacklisted is set only by a successful add (273).
     */
    private boolean followed, blacklisted;
    private UinfoModel userInfo;
    /**
     * Vertical offset passed to showAtLocation, measured from the bottom edge because the popup
     * uses Gravity.BOTTOM.
     */
    private int popupOffsetY;
    /**
     * Backing list that the adapter reads directly, so each change needs notifyDataSetChanged
     * before it shows. It is set to null in onDestroy.
     */
    private List<PrivateChatListModel> messages = new ArrayList<>();
    private PrivateChatAdapter adapter;
    /**
     * While this is false, each send first goes through addFriend and only posts code 2 once that
     * call succeeds.
     */
    private boolean friendVerified = false;

    private TextView titleView, moreView;
    private TextView followView, blacklistView, reportView, cancelView;
    private ImageView backView, sendView;
    private XRecyclerView chatList;
    private EditText inputEdit;

    public static FullScreenChatFragment newInstance(PrivateChatListModel model) {
        FullScreenChatFragment fragment = new FullScreenChatFragment();
        Bundle args = new Bundle();
        // The model is stored under the "position" key, which onCreate reads back, and it must be
        // Serializable to fit in the Bundle.
        args.putSerializable("position", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments chatModel stays null, yet later code dereferences it, so create
            // the fragment through newInstance.
            chatModel = (PrivateChatListModel) bundle.getSerializable("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.full_screen_chat_fragment, container, false);
        initViews(ret);
        return ret;
    }

    /**
     * Binds the views, registers this fragment for IM events and attaches the adapter to the
     * shared messages list. It then starts two loads: the history through handler code 1, and the
     * peer's profile over HTTP, whose result arrives as code 3.
     */
    private void initViews(View view) {
        linkMicMgr = TCLinkMicMgr.getInstance();
        titleView = (TextView) view.findViewById(R.id.tv_full_chat_title);
        moreView = (TextView) view.findViewById(R.id.tv_full_chat_more);
        backView = (ImageView) view.findViewById(R.id.iv_back);
        sendView = (ImageView) view.findViewById(R.id.iv_message_send);
        chatList = (XRecyclerView) view.findViewById(R.id.rv_full_chat);
        inputEdit = (EditText) view.findViewById(R.id.et_private_msg);
        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        linkMicMgr.setLinkMicListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        chatList.setLayoutManager(manager);
        chatList.setLoadingListener(this);
        adapter = new PrivateChatAdapter(getContext(), R.layout.item_private_chat, messages);
        chatList.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String js = null;
                // position - 1 skips the list's leading header row, so adapter row 1 maps to
                // messages[0]. Rows sent by the current user open that user's own uid; every other
                // row opens the peer.
                if (messages.get(position - 1).peer.equals(App.currentUser.uid)) {
                    js = App.currentUser.uid;
                } else {
                    js = chatModel.peer;
                }
                Intent intent = new Intent(getContext(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userinfo", js);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Posting this instead of fetching here hands the history load to doHandler, which first
        // checks that titleView still exists.
        handler.obtainMessage(1, chatModel).sendToTarget();
        // 从网络获取对方用户的信息
        HttpAction.getInstance().getFriendRelation(AppConfig.userInfoUrl, App.currentUser.uid, chatModel.peer, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                CommonParseModel<UinfoModel> parseModel = (CommonParseModel<UinfoModel>) JsonUtil.getInstance().fromJson(json, new TypeToken<CommonParseModel<UinfoModel>>() {
                }.getType());
                // handler is checked because the response can arrive late. Failure codes and
                // bodies that do not parse are ignored, which leaves followed false.
                if (parseModel != null && HttpFunction.isSuccessCode(parseModel.code) && handler != null) {
                    handler.obtainMessage(3, parseModel.data).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for the toolbar, the send button and the popup rows, which
        // initPopupViews also wires here.
        switch (v.getId()) {
            case R.id.iv_back: {
                getActivity().finish();
                break;
            }
            case R.id.tv_full_chat_more: {
                showMorePopup(v);
                break;
            }
            case R.id.iv_message_send: {
                // Once friendVerified is true, the send goes straight to code 2; otherwise the
                // peer is added as a friend first.
                if (friendVerified) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    linkMicMgr.addFriend(chatModel.peer, new TIMValueCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            handleFriendResults((List<TIMFriendResult>) o);
                        }

                        // On failure nothing is sent, and the typed text stays in the input.
                        @Override
                        public void onError(int i, String s) {

                        }

                        /**
                         * 处理查询好友结果
                         * @param list 查询到的好友结果
                         */
                        public void handleFriendResults(List<TIMFriendResult> list) {
                            // The friend results are not inspected, so any successful reply leads
                            // to a send.
                            handler.obtainMessage(2).sendToTarget();
                        }

                    });
                }
                break;
            }
            case R.id.tv_follow: {      // 关注用户
                followUser();
                break;
            }
            case R.id.tv_add_blacklist: {   // 添加黑名单
                addToBlacklist();
                break;
            }
            case R.id.tv_jubao_user: {      // 举报用户
                reportUser();
                break;
            }
            case R.id.tv_cancel: {      // 取消
                // popupWindow is non-null here because the cancel row exists only inside it.
                popupWindow.dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 关注用户
     */
    private void followUser() {
        // A success code posts 261, which updates the popup label and the followed flag; failures
        // are silent.
        HttpAction.getInstance().setFollowAlias(AppConfig.followUrl, "follow", chatModel.peer, "", App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                CommonParseModel model = JsonUtil.getInstance().fromJson(json, CommonParseModel.class);
                if (model != null && HttpFunction.isSuccessCode(model.code) && handler != null) {
                    handler.obtainMessage(261).sendToTarget();
                }
            }
        });
    }

    /**
     * 添加到黑名单
     */
    private void addToBlacklist() {
        // peer must be a decimal int string, because Integer.valueOf throws NumberFormatException
        // otherwise, before any request is made. The "add" command selects the action on this
        // endpoint.
        HttpAction.getInstance().executeCommand(AppConfig.deleteBlacklistUrl, Integer.valueOf(chatModel.peer), App.currentUser.uid, App.currentUser.token, "add", new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                CommonParseModel<String> parseModel = (CommonParseModel<String>) JsonUtil.getInstance().fromJson(json, new TypeToken<CommonParseModel<String>>() {
                }.getType());
                if (parseModel != null && HttpFunction.isSuccessCode(parseModel.code) && handler != null) {
                    handler.obtainMessage(273).sendToTarget();
                }
            }
        });
    }

    /**
     * 举报当前用户
     */
    private void reportUser() {
        // Uses the same int parsing rule for peer as addToBlacklist. The reason text is fixed, and
        // on success code 272 shows a confirmation dialog.
        HttpAction.getInstance().reportUser(AppConfig.reportUrl, App.currentUser.uid, App.currentUser.token, Integer.valueOf(chatModel.peer), "举报", new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                CommonParseModel<String> parseModel = (CommonParseModel<String>) JsonUtil.getInstance().fromJson(json, new TypeToken<CommonParseModel<String>>() {
                }.getType());
                if (parseModel != null && HttpFunction.isSuccessCode(parseModel.code) && handler != null) {
                    handler.obtainMessage(272).sendToTarget();
                }
            }
        });
    }

    /**
     * 展示更多的弹窗
     *
     * @param anchorView 依赖的控件
     */
    private void showMorePopup(View anchorView) {
        // The guard stops a second tap from stacking another popup. After the popup is dismissed,
        // the next tap builds a fresh window and layout.
        if (null != popupWindow && popupWindow.isShowing())
            return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_popupwindow, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with focusable and outsideTouchable, lets a touch
        // outside or the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        //设定显示的位置
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, popupOffsetY);
        // Views are bound after showing, on the same inflated layout, so the labels match the
        // current followed and blacklisted flags every time.
        initPopupViews(view);
    }

    /**
     * 初始化popupView的控件
     */
    private void initPopupViews(View view) {
        followView = (TextView) view.findViewById(R.id.tv_follow);
        blacklistView = (TextView) view.findViewById(R.id.tv_add_blacklist);
        reportView = (TextView) view.findViewById(R.id.tv_jubao_user);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        if (followed) {
            followView.setText(R.string.str_followed);
        } else {
            followView.setText(R.string.str_follow);
        }
        if (blacklisted) {
            blacklistView.setText(R.string.str_added_blacklist);
        } else {
            blacklistView.setText(R.string.str_add_blacklist);
        }
        followView.setOnClickListener(this);
        blacklistView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * 设置窗口的透明效果
     */
    public void setWindowAlpha(float alpha) {
        // An alpha of 1.0 is fully opaque; onDismiss uses this method to undo dimming.
        WindowManager.LayoutParams lp = getActivity()
                .getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Handles the codes this class posts: 1 loads history, 2 sends, 3 is the profile, 261 is
        // follow, 272 is report and 273 is blacklist. Any other code is ignored.
        switch (msg.what) {
            case 1: {   // 加载历史聊天记录
                // A null titleView means no view exists, so the fetch is skipped.
                if (titleView != null) {
                    final PrivateChatListModel chat = (PrivateChatListModel) msg.obj;
                    titleView.setText(chat.userName);
                    // Requests at most 100 messages, with no anchor message passed as the second
                    // argument.
                    linkMicMgr.getConversation(chat.peer).getMessage(100, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onSuccess(List<TIMMessage> timMessages) {
                            handleMessages(timMessages);
                        }

                        // A failed fetch leaves the list empty and shows no notice.
                        @Override
                        public void onError(int i, String s) {

                        }

                        /**
                         * 处理生成的消息列表
                         * @param timMessages 查询到的消息列表
                         */
                        public void handleMessages(List<TIMMessage> timMessages) {

                            /*解析消息*/
                            for (TIMMessage message : timMessages) {
                                PrivateChatListModel chatListModel = new PrivateChatListModel();
                                chatListModel.peer = message.getSender();
                                // Name and avatar come from the peer's model when the peer sent
                                // the message, and from the current user otherwise. peer keeps the
                                // sender id, which the item click reads.
                                if (chatListModel.peer.equals(chat.peer)) {
                                    chatListModel.userName = chat.userName;
                                    chatListModel.faceUrl = chat.faceUrl;
                                } else {
                                    chatListModel.userName = App.currentUser.nickname;
                                    chatListModel.faceUrl = App.currentUser.avatar;
                                }
                                chatListModel.unreadMessageNum = message.getConversation().getUnreadMessageNum();
                                chatListModel.time = message.timestamp();
                                // Only the first element is checked, so a message whose first
                                // element is not text is skipped even if later elements are text.
                                if (message.getElement(0).getType() != TIMElemType.Text) {
                                    continue;
                                }
                                chatListModel.message = ((TIMTextElem) message.getElement(0)).getText();
                                // Text that parses as a JSON object is dropped. Only text that
                                // throws JSONException is added, and the parsed action value is
                                // not used.
                                try {
                                    JSONObject json = new JSONObject(chatListModel.message);
                                    String action = json.optString("userAction");
                                } catch (JSONException e) {
                                    messages.add(chatListModel);
                                }
                            }
                            if (adapter != null) {
                                // Reversing flips the whole list, including rows added earlier by
                                // sends or new messages; a fetched order of [c, b, a] becomes [a,
                                // b, c].
                                Collections.reverse(messages);
                                // size + 1 counts the header row: with 3 messages on rows 1 to 3
                                // it targets row 4, which brings the end of the list into view.
                                chatList.scrollToPosition(messages.size() + 1);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
            }
            case 2: {   // 发送聊天信息
                sendMessage();
                break;
            }
            case 3: {   // 查询用户资料的结果
                // Only followed is taken from the profile; blacklisted keeps its local value.
                userInfo = (UinfoModel) msg.obj;
                followed = userInfo.isMyconcern();
                break;
            }
            case 261: { // 用户关注成功
                // followView exists at this point because follow can only be reached from the
                // popup that bound it.
                followView.setText(R.string.str_followed);
                followed = true;
                break;
            }
            case 272: { // 举报成功
                // Both dialog callbacks are empty, so neither button triggers anything beyond the
                // dialog's own behaviour.
                new CommDialog().showDialog(getActivity(), getString(R.string.dialog_title_tips), getString(R.string.dialog_report_success), false, R.color.color_ff9600,
                        getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel), new CommDialog.Callback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            }
            case 273: { // 添加黑名单成功
                blacklistView.setText(R.string.str_added_blacklist);
                blacklisted = true;
                break;
            }
            default:
                break;
        }
    }

    /***
     * 发送私信
     */
    private void sendMessage() {
        String msg = inputEdit.getText().toString();
        // Empty input shows a toast and sends nothing. Whitespace-only text is not empty, so it is
        // sent.
        if (!msg.isEmpty()) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(msg);
            TIMMessage message = new TIMMessage();
            // Each send carries exactly one text element, which is the form that history loading
            // and onNewMessage read.
            message.addElement(elem);
            // The local row below is added right away, without waiting for this callback, so it
            // appears even if the send later fails; onError then says so.
            linkMicMgr.sendMessage(chatModel.peer, message, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    handleSentMessage(timMessage);
                }

                @Override
                public void onError(int i, String s) {
                    // The row below is already shown, so the failure is told.
                    ToastUtils.show(App.getInstance(), "消息发送失败");
                }

                /**
                 * 处理发送成功的消息
                 * @param message 发送成功的消息
                 */
                public void handleSentMessage(TIMMessage message) {
                    // Marks the conversation read once the IM reports that the send succeeded.
                    message.getConversation().setReadMessage();
                }
            });
            PrivateChatListModel chatListModel = new PrivateChatListModel();
            // Setting peer to the current uid makes the row count as the user's own, both for
            // display and for the item click.
            chatListModel.peer = App.currentUser.uid;
            chatListModel.userName = App.currentUser.nickname;
            chatListModel.faceUrl = App.currentUser.avatar;
            chatListModel.isRead = true;
            chatListModel.unreadMessageNum = 0L;
            // In seconds, as the IM's message timestamps.
            chatListModel.time = System.currentTimeMillis() / 1000;
            chatListModel.message = msg;
            // Applies the same JSON filter as history: text that parses as a JSON object is still
            // sent, but gets no local row and no refresh.
            try {
                JSONObject json = new JSONObject(chatListModel.message);
                String action = json.optString("userAction");
            } catch (JSONException e) {
                messages.add(chatListModel);
                if (adapter != null) {
                    chatList.scrollToPosition(messages.size() + 1);
                    adapter.notifyDataSetChanged();
                }
            }
            // The input is cleared and the keyboard hidden whether or not a row was added.
            inputEdit.setText("");
            /*隐藏软键盘*/
            Utility.hideSoftInput(inputEdit, getContext());
        } else {
            ToastUtils.show(getActivity(), getString(R.string.tips_context_isempty));
        }
    }

    @Override
    public void onRefresh() {
        // No paging is implemented. Both pull gestures only end their indicators, so the list does
        // not stay in a loading state.
        if (chatList != null) {
            chatList.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        if (chatList != null) {
            chatList.loadMoreComplete();
        }
    }

    @Override
    public void onNewMessage(TIMMessage message) {
        // Only one-to-one conversation messages are handled; group messages are ignored.
        if (message.getConversation().getType() == TIMConversationType.C2C) {
            for (int i = 0; i < message.getElementCount(); ++i) {
                TIMElem elem = message.getElement(i);
                TIMElemType elemType = elem.getType();
                // 只有文本消息才能转换为TIMTextElem
                if (elemType != TIMElemType.Text) {
                    continue;
                }
                String from = message.getSender();
                String msg = ((TIMTextElem) elem).getText();
                // JSON text is dropped here, as on the other paths.
                try {
                    JSONObject json = new JSONObject(msg);
                    String action = json.optString("userAction");
                } catch (JSONException e) {
                    // Accepts only text from this screen's peer that did not come from the
                    // logged-in identity, so messages from other chats and echoes of the user's
                    // own sends are not added.
                    if (!from.equals(TCLoginMgr.getInstance().getLoginInfo().identifier) && elemType == TIMElemType.Text
                            && message.getSender().equals(chatModel.peer)) {
                        final PrivateChatListModel chatListModel = new PrivateChatListModel();
                        chatListModel.message = msg;
                        chatListModel.isRead = message.isRead();
                        chatListModel.time = message.timestamp();
                        chatListModel.unreadMessageNum = message.getConversation().getUnreadMessageNum();
                        // The row is appended only when the profile lookup returns, so its name
                        // and avatar come from the IM profile rather than from chatModel. Rows
                        // therefore appear in the order these callbacks arrive.
                        linkMicMgr.getUserProfile(message.getConversation().getPeer(), new TCLinkMicMgr.getUserProfileListener() {
                            @Override
                            public void onGetUserProfile(List<TIMUserProfile> list) {
                                // Each profile in the list appends this same row object and marks
                                // the conversation read; an empty list adds nothing.
                                for (TIMUserProfile userProfile : list) {
                                    chatListModel.peer = userProfile.getIdentifier();
                                    chatListModel.faceUrl = userProfile.getFaceUrl();
                                    chatListModel.userName = userProfile.getNickName();
                                    message.getConversation().setReadMessage();
                                    messages.add(chatListModel);
                                    if (adapter != null) {
                                        chatList.scrollToPosition(messages.size() + 1);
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
     * This screen ignores co-hosting events. These empty callbacks are here only because the
     * listener interface requires them.
     */
    @Override
    public void onReceiveLinkMicRequest(String imgUrl, String userName, int level) {

    }

    @Override
    public void onReceiveLinkMicResponse(String uid, int
            thumbUp, String totalUserNum) {

    }

    @Override
    public void onReceiveMemberPushUrl(String avatar, String context) {

    }

    @Override
    public void onLinkMicMemberExit(String groudId) {

    }

    @Override
    public void onLinkMicStopped() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the list, dropping queued handler codes and unregistering the listener stop
        // later posts and IM events from reaching this fragment after it is destroyed.
        if (messages != null) {
            messages = null;
        }
        handler.removeCallbacksAndMessages(null);
        linkMicMgr.setLinkMicListener(null);
        ButterKnife.reset(this);
    }


    /**
     * Restores full window opacity when a popup menu closes.
     */
    @Override
    public void onDismiss(PopupMenu menu) {
        /*恢复背景不透明*/
        setWindowAlpha(1.0f);
    }
}
