/*
 * Shows one non-paged list of anchors for a family ranking and opens a profile screen when a row
 * is tapped. newInstance packs the family data and type into arguments, onCreate reads them back,
 * and onCreateView styles the status bar, builds the list and sends the ranking request. The reply
 * is posted to the handler as what 261. doHandler then refills anchorList in place, so the
 * adapter, which holds that same list, shows the new rows. Pull-to-refresh and load-more are both
 * switched off.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.adapter.FamilyAnchorListAdapter;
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

public class FamilyAnchorListFragment extends BaseFragment implements XRecyclerView.LoadingListener{

    private String fragmentData;
    private String fragmentType;
    /**
     * listType and rankType are fixed values sent with fragmentData and fragmentType in the
     * request, and this code never changes them.
     */
    private String listType = "family";  //家族
    private String rankType = "2";
    /**
     * Shared by reference with the adapter, so while the adapter is in use it is cleared and
     * refilled rather than reassigned.
     */
    private ArrayList<RankingListModel> anchorList;
    @InjectView(R.id.xr_family_anchor_list)
    XRecyclerView recyclerview;
    @InjectView(R.id.iv_family_anchor_list_back)
    ImageView ivBack;
    private FamilyAnchorListAdapter adapter;
    public static FamilyAnchorListFragment newInstance(String fragmentData, String fragmentType) {
        FamilyAnchorListFragment fragment = new FamilyAnchorListFragment();
        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back with getString, which works because the stored
        // values are Strings.
        bundle.putSerializable("fragmentData", fragmentData);
        bundle.putSerializable("fragmentType", fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, both fields stay null and are passed on as null to the ranking
        // request.
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
            fragmentType = bundle.getString("fragmentType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // From Lollipop on, content is laid out behind a black status bar; on KitKat only the
        // translucent-status flag is set, and older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        View view = inflater.inflate(R.layout.fragment_family_anchor_list, container, false);
        ButterKnife.inject(this,view);
        initRecyclerView();
        initClickListeners();
        loadAnchorList();
        return view;
    }

    private void initClickListeners() {
        ivBack.setOnClickListener(this);
    }

    private void initRecyclerView() {
        anchorList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        // With both disabled, gestures on this list do not trigger onRefresh or onLoadMore.
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingMoreEnabled(false);

        adapter = new FamilyAnchorListAdapter(getContext(),R.layout.item_family_anchor_list,anchorList);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                // Tapped positions are one ahead of anchorList, so position 1 reads index 0; only
                // the uid is passed on, under the key userinfo.
                bundle.putSerializable("userinfo",anchorList.get(position-1).getUid());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private void loadAnchorList() {
        // If there is no user, or the user lacks a token or uid, no request is made and the list
        // stays empty.
        if(App.currentUser!=null && App.currentUser.token!=null && App.currentUser.uid!=null){
            HttpAction.getInstance().reportEvent(AppConfig.chartUrl, fragmentData, listType, fragmentType, rankType, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback(){
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // A null result is not posted, since msg.obj.toString() in doHandler
                    // would then throw.
                    if (handler != null && result != null) {
                        handler.obtainMessage(261, result).sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what){
            case 261:
                CommonListResult<RankingListModel> common = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonListResult<RankingListModel>>() {}.getType());
                // On a failed parse or an error code, the old rows are kept, but the adapter is
                // still notified.
                if(common != null && anchorList != null && HttpFunction.isSuccessCode(common.code)){
                    anchorList.clear();
                    // A success reply must carry a non-null data list, because addAll throws on
                    // null.
                    anchorList.addAll(common.data);
                }
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_family_anchor_list_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Dropping the list means a late refresh callback would dereference null.
        if(anchorList != null){
            // Once this is null, the check in doHandler skips the refill of a late reply.
            anchorList = null;
        }
    }

    @Override
    public void onRefresh() {
        // After one second, on a Handler bound to the calling thread's looper, the list is emptied
        // and the refresh indicator stops; no new data is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                anchorList.clear();
                if(recyclerview != null){
                    recyclerview.refreshComplete();
                }
                adapter.notifyDataSetChanged();

            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }
}
