/*
 * Lists the anchors bound to the current user in a paged XRecyclerView and lets the user remove
 * one after confirming in a dialog. loadAnchors fetches a page and hands the raw response to
 * doHandler as message 1. doHandler parses it, resets or extends anchorList depending on
 * isLoadingMore, stores the next page number, and shows the background image when the list is
 * empty. Removal goes through removeAnchor, whose outcome arrives as message 2 (remove the row at
 * clickedPosition) or message 3 (failure toast). Refresh and load-more requests start one second
 * after the gesture.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.BoundAnchorAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.BoundAnchorModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.CommDialog;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定主播
 */

public class BoundAnchorFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    @InjectView(R.id.rv_bound_anchor)
    XRecyclerView recyclerView;
    @InjectView(R.id.iv_bound_anchor_bg)
    ImageView ivBoundBG;

    private BoundAnchorAdapter adapter;
    private List<BoundAnchorModel> anchorList;
    private CommDialog dialog;
    /**
     * List index of the row being removed, that is, the adapter position minus one. Message 2
     * removes whichever index was stored last.
     */
    private int clickedPosition;
    /**
     * Page to request on the next load-more, taken from the response's npi. A value of -1 stops
     * further requests in onLoadMore.
     */
    private int nextPage = 1;
    /**
     * false after the first load and after a pull refresh, true during load-more. It chooses
     * between clearing the list with refreshComplete and appending with loadMoreComplete.
     */
    private boolean isLoadingMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bound_anchor, container, false);
        ButterKnife.inject(this, rootView);
        initRecyclerView();
        // Starts at page 1 with isLoadingMore false, so the first response goes through the
        // refresh branch.
        loadAnchors(1);
        return rootView;
    }

    //获取列表
    private void loadAnchors(int nextPage) {
        // Besides uid, page and token, the request sends an empty string and 1 as further fixed
        // arguments.
        HttpAction.getInstance().queryRecordsSorted(AppConfig.agentAnchorUrl, App.currentUser.uid, nextPage, "", 1, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null)
                    handler.obtainMessage(1, response).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                super.onFailure(errorMap);
                // The indicator is stopped through handler.post, picking the pull or load-more one
                // from isLoadingMore, and the list is left as it was.
                if (handler != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadingMore)
                            recyclerView.refreshComplete();
                        else
                            recyclerView.loadMoreComplete();
                    }
                });
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 1:
                try {
                    // Parsing with a TypeToken gives data the element type BoundAnchorModel. The
                    // NullPointerException catch covers a null msg.obj or a null data list.
                    CommonListResult listResult = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<BoundAnchorModel>>() {
                    }.getType());
                    if (listResult != null && HttpFunction.isSuccessCode(listResult.code)) {
                        // A refresh response clears the list before appending, so a refreshed page
                        // replaces the old rows, while a load-more response keeps them.
                        if (!isLoadingMore) {
                            anchorList.clear();
                            adapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                        // For example, npi 3 makes the next load-more request page 3.
                        nextPage = listResult.npi;
                        anchorList.addAll(listResult.data);
                        // An empty list after appending shows the placeholder image and a no-data
                        // toast, and any rows hide the image.
                        if (anchorList.size() == 0) {
                            Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                            ivBoundBG.setVisibility(View.VISIBLE);
                        } else {
                            ivBoundBG.setVisibility(View.GONE);
                        }
                    }
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
                break;
            case 2:
                ToastUtils.showToast(getContext(), "移除成功");
                // clickedPosition was set in onConfirm before the request, so this removes the row
                // the user confirmed.
                anchorList.remove(clickedPosition);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (anchorList.size() == 0) {
                    ToastUtils.showToast(getContext(), "暂无数据");
                    ivBoundBG.setVisibility(View.VISIBLE);
                } else {
                    ivBoundBG.setVisibility(View.GONE);
                }
                break;
            case 3:
                ToastUtils.showToast(getContext(), "移除失败，请稍后再试");
        }
    }

    private void initRecyclerView() {
        anchorList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        adapter = new BoundAnchorAdapter(getContext(), R.layout.gift_deduct_item, anchorList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // A new dialog is created for every click, and the removal only starts from
                // onConfirm.
                dialog = new CommDialog();
                dialog.show(getActivity(), "提示", "是否将该主播移除家族", false, R.color.color_ff7800, "确认", "取消", new CommDialog.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Position minus one skips the refresh header.
                        clickedPosition = position - 1;
                        removeAnchor(anchorList.get(position - 1).getUid());
                    }
                });
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    //移除主播
    private void removeAnchor(String uid) {
        // Sends the current user's uid and token with the anchor's uid to the delete URL.
        HttpAction.getInstance().getAnchorInfo(AppConfig.deleteAnchorUrl, App.currentUser.uid, uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // optString returns the code as text, so both a numeric 200 and the string
                        // "200" count as success, and any other code posts message 3. A body that
                        // is not JSON posts nothing.
                        if (object.optString("code").equals("200"))
                            handler.obtainMessage(2).sendToTarget();
                        else
                            handler.obtainMessage(3).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                super.onFailure(errorMap);
                // A network failure posts the same message 3 as a rejected request.
                handler.obtainMessage(3).sendToTarget();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        if (adapter != null)
            adapter = null;
        // Nulling the list makes the delayed refresh and load-more runnables return early after
        // destruction.
        if (anchorList != null) {
            anchorList.clear();
            anchorList = null;
        }
        if (handler != null)
            handler.removeMessages(261);
    }

    //下拉刷新触发的回调
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anchorList == null) return;
                isLoadingMore = false;
                // The list is cleared before the request so the old rows disappear at once, and
                // the refresh branch of doHandler clears it again before appending.
                anchorList.clear();
                adapter.notifyDataSetChanged();
                nextPage = 1;
                loadAnchors(nextPage);
            }
        }, 1000);
    }

    //上拉加载触发的回调
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anchorList == null) return;
                isLoadingMore = true;
                // No request is made once nextPage is -1, and the footer indicator is stopped
                // right away in either case.
                if (nextPage != -1)
                    loadAnchors(nextPage);
                recyclerView.loadMoreComplete();
            }
        }, 1000);
    }
}
