/*
 * Shows one ranking list fetched from the server, chosen by the position and fragmentData
 * arguments, and opens a user page or a family member list when a row is tapped. Each resume calls
 * loadRankData, whose network callback posts the raw response to doHandler through the handler.
 * doHandler parses it and replaces rankList in place before refreshing the adapter.
 * Pull-to-refresh and load-more are turned off, so the list changes only through that reload.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.adapter.RankingListAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

public class RankingDetailsFragment extends BaseFragment implements  XRecyclerView.LoadingListener {
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    /**
     * Ranking kind from the arguments; "family" turns on rankFlag and the family click path. It is
     * read without a null check, so the fragment needs to be created through newInstance.
     */
    private String position;
    private RankingListAdapter adapter;
    private ArrayList<RankingListModel> rankList;
    private String fragmentData;
    private String rankFlag = "";
    /**
     * fragmentData is stored with putSerializable but read back with getString, which works
     * because the value is a String.
     */
    public static RankingDetailsFragment newInstance(String position,String fragmentData) {
        RankingDetailsFragment fragment = new RankingDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentData", fragmentData);
        bundle.putString("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
            position  = bundle.getString("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRankData();
    }

    private void initView() {
        rankList = new ArrayList<>();
        // rankFlag stays empty for every kind except family, where it becomes "1" and is sent with
        // the request.
        if (position.equals("family")){
            rankFlag = "1";
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingMoreEnabled(false);
        adapter = new RankingListAdapter(getContext(),R.layout.item_ranking_details,rankList, position);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The inner position parameter shadows the field, hence the qualified
                // RankingDetailsFragment.this.position. The clicked position is one ahead of the
                // data index, so position 1 uses rankList.get(0).
                if(!RankingDetailsFragment.this.position.equals("family")){
                    Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo",rankList.get(position-1).getUid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    intent.putExtra("FRAGMENTNAME", "FamilyAnchorListFragment");
                    // For a family row the row's uid goes on as fragmentData and this fragment's
                    // own fragmentData goes on as fragmentType.
                    intent.putExtra("fragmentData", rankList.get(position-1).getUid());
                    intent.putExtra("fragmentType", fragmentData);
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
            // Code 261 is the one loadRankData posts along with the raw response body.
            case 261:
                CommonListResult<RankingListModel> listResult = JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<RankingListModel>>() {
                        }.getType());
                //处理数据
                if (listResult != null) {
                    // On a failed code or an unparsable body the old rows stay, though the adapter
                    // is still told to refresh.
                    if (HttpFunction.isSuccessCode(listResult.code)) {
                        rankList.clear();
                        rankList.addAll(listResult.data);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
    private void loadRankData() {
        //用户信息为空时不加载
        if (App.currentUser == null || App.currentUser.uid == null) {
            return;
        }
        // Only onSuccess is overridden, so a failed request changes nothing on screen.
        HttpAction.getInstance().reportHomeEvent(AppConfig.chartUrl, position, fragmentData, rankFlag,
                App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Posting through handler moves the work to doHandler instead of touching rankList
                // inside the network callback; with a null handler the reply is dropped.
                if (handler != null) {
                    handler.obtainMessage(261, result).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Waits one second, then empties the list and stops the indicator without fetching
        // anything.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rankList.clear();
                if (recyclerview != null) {
                    recyclerview.refreshComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Left empty because load-more is switched off in initView.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Nulling rankList lets the list go with the view; the next onCreateView builds a new one
        // in initView.
        if (rankList != null) {
            this.rankList = null;
        }
    }
}
