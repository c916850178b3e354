/*
 * Shows a paged list of followed users in a pull-to-refresh XRecyclerView and opens a full-screen
 * private chat when one is tapped. onCreateView, pull-to-refresh, load-more and onVisibleAgain all
 * fetch a page through requestConcerns. The HTTP callback passes the raw JSON to the fragment's
 * handler as message 296, and doHandler parses it. doHandler then replaces or extends concernList
 * and stores the next page number from the response. The fields pageNum and isLoadMore are shared
 * between the scroll callbacks and doHandler, and decide which page is asked for, whether a
 * response replaces or appends, and which loading indicator is closed.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.adapter.MessageFollowAdapter2;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.CpncernModel;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

public class MessageConcernFragment extends BaseLazyFragment implements XRecyclerView.LoadingListener {
    @InjectView(R.id.lv_message_concern)
    XRecyclerView rvMessageConcern;
    /**
     * The same list instance is handed to the adapter, so changing it and notifying the adapter
     * updates the rows; it is set to null in onDestroy, and every later path checks for null
     * before touching it.
     */
    private ArrayList<CpncernModel> concernList;//关注的用户

    /**
     * Read once when the fragment is constructed, so it keeps the uid of the user current at that
     * moment.
     */
    private String userId = App.currentUser.uid;//用户id

    private MessageFollowAdapter2 concernAdapter;
    /**
     * Page to request next: 1 for the first page, then the npi value from each successful
     * response, with -1 meaning no further pages for load-more.
     */
    private int pageNum = 1;

    /**
     * Set only in onRefresh and onLoadMore; loadConcerns leaves it as it was, and doHandler uses
     * it to choose between replacing and appending.
     */
    private boolean isLoadMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_concern, container, false);
        ButterKnife.inject(this, view);
        // initRecyclerView must run before loadConcerns because it creates concernList, and
        // doHandler drops any response while the list is null.
        initRecyclerView();
        pageNum = 1;
        loadConcerns();

        return view;
    }

    private void initRecyclerView() {
        concernList = new ArrayList<>();
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity());
        lManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessageConcern.setLayoutManager(lManager);
        rvMessageConcern.setLoadingListener(this);
        rvMessageConcern.setLayoutTransition(null);
        rvMessageConcern.setPullRefreshEnabled(true);
        rvMessageConcern.setLoadingMoreEnabled(true);

        // The adapter works on concernList itself, with private_chat_list_item_follow as the row
        // layout.
        concernAdapter = new MessageFollowAdapter2(getContext(), R.layout.private_chat_list_item_follow, concernList);
        rvMessageConcern.setAdapter(concernAdapter);
        concernAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // 列表带有下拉刷新头部，位置需减一
                CpncernModel model = concernList.get(position - 1);
                openChat(model);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    /**
     * 加载关注列表
     */
    private void loadConcerns() {
        // The token and URL are read fresh on every call, while the page comes from the shared
        // pageNum.
        String token = App.currentUser.token;
        String url = AppConfig.myConcernUrl;
        requestConcerns(userId, token, url, pageNum);
    }

    /**
     * 请求关注列表
     */
    private void requestConcerns(String memberID, String token, String url, int pageNum) {
        // String.valueOf turns a null memberID into the text "null" instead of throwing.
        String value = String.valueOf(memberID);
        // Only onSuccess is overridden here; any other outcome is left to HttpBusinessCallback's
        // own handling, and no message reaches doHandler for it.
        HttpAction.getInstance().joinRoom(url, value, App.currentUser.uid, token, pageNum, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // Posting with what 296 means that all parsing and list changes happen in
                // doHandler, not inside the network callback.
                if (handler != null)
                    handler.obtainMessage(296, json).sendToTarget();
            }
        });
    }

    /**
     * 进入私聊页面
     */
    private void openChat(CpncernModel model) {
        // Only uid, avatar and nickname are copied from the followed user into the chat model.
        PrivateChatListModel chatListModel = new PrivateChatListModel();
        chatListModel.peer = model.getUid();
        chatListModel.faceUrl = model.getAvatar();
        chatListModel.userName = model.getNickname();

        Intent intent = new Intent(getContext(), FragmentTransparentActivtiy.class);
        intent.putExtra("chatlist", chatListModel);
        // The chat model and the fragment name travel as Intent extras to
        // FragmentTransparentActivtiy.
        intent.putExtra("FRAGMENTNAME", "FullScreenChatFragment");
        startActivity(intent);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 296:
                // A response that arrives after onDestroy finds the list nulled and is ignored.
                if (concernList == null)
                    break;
                CommonListResult<CpncernModel> conncernModelCommonListResult = (CommonListResult<CpncernModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<CpncernModel>>() {
                }.getType());
                // A null result or a code that is not a success leaves the list and pageNum
                // untouched; the refresh or load-more indicator is still completed.
                if (null != conncernModelCommonListResult && HttpFunction.isSuccessCode(conncernModelCommonListResult.code)) {
                    // A refresh or first load clears the old rows, and notifies the adapter only
                    // when the list is idle and not in layout, because RecyclerView rejects
                    // data-change notices made during layout.
                    if (!isLoadMore) {
                        concernList.clear();
                        if (null != concernAdapter && rvMessageConcern.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !rvMessageConcern.isComputingLayout())
                            concernAdapter.notifyDataSetChanged();
                        rvMessageConcern.refreshComplete();
                    } else {
                        // A load-more response keeps the existing rows and closes the footer
                        // indicator before the new page is appended.
                        rvMessageConcern.loadMoreComplete();
                        if (null != concernAdapter && rvMessageConcern.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !rvMessageConcern.isComputingLayout())
                            concernAdapter.notifyDataSetChanged();
                    }
                    // The server supplies the next page: for example npi 3 makes the next
                    // load-more request page 3, and npi -1 makes onLoadMore stop without a
                    // request.
                    pageNum = conncernModelCommonListResult.npi;
                    concernList.addAll(conncernModelCommonListResult.data);
                    // This notification runs whatever the scroll state, so the appended rows are
                    // shown.
                    if (null != concernAdapter)
                        concernAdapter.notifyDataSetChanged();
                } else if (isLoadMore) {
                    rvMessageConcern.loadMoreComplete();
                } else {
                    rvMessageConcern.refreshComplete();
                }
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The request starts 1000 ms after the pull; a Handler made here posts the Runnable back
        // to the looper of the thread that called onRefresh.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (concernList == null)
                    return;
                isLoadMore = false;
                // The rows are cleared in the data at once but the adapter is not told until the
                // response arrives and doHandler notifies it.
                concernList.clear();
                pageNum = 1;
                requestConcerns(userId, App.currentUser.token, AppConfig.myConcernUrl, pageNum);
            }
        }, 1000);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (concernList == null)
                    return;
                isLoadMore = true;
                // When the last response gave -1, the footer is closed and no request is sent.
                if (pageNum == -1) {
                    rvMessageConcern.loadMoreComplete();
                    return;
                }
                requestConcerns(userId, App.currentUser.token, AppConfig.myConcernUrl, pageNum);
                // The indicator is closed when the response arrives.
            }

        }, 1000);
    }

    @Override
    public void onVisibleAgain() {
        super.onVisibleAgain();

        // Each time the fragment becomes visible again, it restarts from page 1 with an empty
        // list.
        pageNum = 1;
        // 清空列表
        if (concernList != null) {
            concernList.clear();
            if (null != concernAdapter && rvMessageConcern.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !rvMessageConcern.isComputingLayout())
                concernAdapter.notifyDataSetChanged();
        }

        // 重新获取数据
        loadConcerns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the list makes pending delayed Runnables and late handler messages return early.
        if (concernList != null)
            concernList = null;

        // Queued responses that are still waiting are discarded so none is parsed after destroy.
        handler.removeMessages(296);
        // Calls the injector's reset, which sets rvMessageConcern to null.
        ButterKnife.reset(this);
    }

}
