/*
 * Shows a paged guardian ranking in an XRecyclerView and writes the response's total into a coins
 * label owned by the host activity. Every load goes through requestRanking, which posts the raw
 * response to handler as message 261; doHandler's 261 case parses it and either replaces rankList
 * or appends to it, choosing by isLoadingMore. Refresh, becoming visible again and reload reset
 * page to 1 and isLoadingMore to false, while load-more increments page and sets isLoadingMore, so
 * both fields must be set before each request. Tapping a row opens FollewOrFansActivity with that
 * row's uid, or its ouid when uid is null.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.adapter.GuardianRankAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.GuardianModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.Utility;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

/**
 * 守护排行榜
 */
public class GuardianRankingFragment extends BaseLazyFragment implements XRecyclerView.LoadingListener {
    /**
     * Page number sent with the next request; page 1 is the one whose response replaces the list
     * instead of extending it.
     */
    private int page = 1;
    /**
     * Read by doHandler to choose between clearing rankList and appending to it, so it must be set
     * together with page before each request.
     */
    private boolean isLoadingMore = false;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    private GuardianRankAdapter adapter;
    /**
     * Backs the adapter; onDestroyView empties and nulls it and initViews re-creates it, so it is
     * only usable while the view exists.
     */
    private ArrayList<GuardianModel> rankList = new ArrayList<GuardianModel>();
    /**
     * Looked up in the activity's view tree rather than this fragment's layout, so the host
     * activity's layout must contain R.id.strCoins.
     */
    private TextView coinsText;
    /**
     * Passed to the ranking request through String.valueOf, so a null value is sent as the text
     * "null".
     */
    private String fragmentData;
    private String fragmentType;

    /**
     * Stores both strings in the argument bundle so they survive re-creation; onCreate reads them
     * back with getString under the same keys.
     */
    public static GuardianRankingFragment newInstance(String data, String fragmentType) {
        GuardianRankingFragment fragment = new GuardianRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentData", data);
        bundle.putSerializable("fragmentType", fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            this.fragmentData = bundle.getString("fragmentData");
            this.fragmentType = bundle.getString("fragmentType");
        }
    }

    @Override
    public void onVisibleAgain() {
        super.onVisibleAgain();
        isLoadingMore = false;
        page = 1;
        // Restarts from the first page, so a fragment coming back on screen shows fresh data in
        // place of any pages loaded earlier.
        requestRanking(page, String.valueOf(fragmentData), fragmentType);
    }


    @Override
    public void onReload() {
        super.onReload();
        isLoadingMore = false;
        page = 1;
        requestRanking(page, String.valueOf(fragmentData), fragmentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.inject(this, view);
        initViews();
        return view;
    }


    private void initViews() {
        coinsText = (TextView) getActivity().findViewById(R.id.strCoins);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerview.setLayoutManager(manager);
        recyclerview.setLoadingListener(this);
        // onDestroyView sets rankList to null, so a view created again for the same fragment needs
        // a fresh list before the adapter wraps it.
        if (rankList == null) {
            rankList = new ArrayList<GuardianModel>();
        }
        adapter = new GuardianRankAdapter(getContext(), R.layout.item_guardian_ranking, rankList);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (rankList != null || rankList.size() > 0) {
                    Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                    Bundle bundle = new Bundle();
                    // Adapter positions are one ahead of list indexes here: tapping position 1
                    // reads rankList.get(0).
                    if (rankList.get(position - 1).getUid() != null) {
                        bundle.putSerializable("userinfo", rankList.get(position - 1).getUid());
                    } else {
                        bundle.putSerializable("userinfo", rankList.get(position - 1).getOuid());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:// 守护榜
                // The response is parsed into a typed list result; only a non-null result with a
                // success code while the fragment is still attached changes the list.
                CommonListResult<GuardianModel> result = (CommonListResult<GuardianModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<GuardianModel>>() {
                }.getType());
                if (result != null && HttpFunction.isSuccessCode(result.code) && isAdded()) {
                    if (!isLoadingMore) {
                        rankList.clear();
                        // A first-page response ends the pull-to-refresh indicator; a later page
                        // ends the load-more footer instead.
                        recyclerview.refreshComplete();
                    } else {
                        recyclerview.loadMoreComplete();
                    }
                    rankList.addAll(result.data);
                    if (!TextUtils.isEmpty(result.total)) {
                        String strTotal = "";
                        // The total is cut at the decimal point before parsing: "1234.56" becomes
                        // "1234", parses to 1234, which is not negative, so "1234" is formatted
                        // into coinsText; "-5" leaves the label unchanged.
                        if (result.total.contains(".")) {
                            strTotal = result.total.substring(0, result.total.indexOf("."));
                        } else {
                            strTotal = result.total;
                        }
                        long longTotal = Long.parseLong(strTotal);
                        if (longTotal >= 0) {
                            coinsText.setText(Utility.formatNumber(strTotal));
                        }
                    }
                }
                // Runs even when parsing or the success check failed, so the adapter is refreshed
                // with whatever the list currently holds.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void requestRanking(int page, String fragmentData, String type) {
        // With no logged-in user nothing is requested and the current list stays as it is.
        if (App.currentUser == null || App.currentUser.uid == null) {
            return;
        }
        HttpAction.getInstance().getMediaInfo(AppConfig.guardListUrl, type, page, fragmentData,
                App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String resultStr) {
                        super.onSuccess(resultStr);
                        if (handler != null) {
                            // The result reaches the list only through handler and doHandler's 261
                            // case; if handler is null the response is dropped.
                            handler.obtainMessage(261, resultStr).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The refresh is deferred by one second on a Handler bound to the calling thread's looper;
        // refreshComplete and notifyDataSetChanged run right after the request is sent, and
        // doHandler updates the list again once the answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = false;
                page = 1;
                requestRanking(page, String.valueOf(fragmentData), fragmentType);
                if (recyclerview != null) {
                    recyclerview.refreshComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1 * 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // page is incremented before the request, so the first load-more after a refresh
                // asks for page 2.
                page++;
                requestRanking(page, String.valueOf(fragmentData), fragmentType);
                if (recyclerview != null) {
                    recyclerview.loadMoreComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1 * 1000);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the injected recyclerview and empties and drops rankList; a later onCreateView
        // rebuilds both.
        ButterKnife.reset(this);
        if (rankList != null) {
            rankList.clear();
            rankList = null;
        }

    }
}
