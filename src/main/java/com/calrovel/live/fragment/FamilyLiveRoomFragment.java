/*
 * Shows a family name above a collapsible list of that family's live rooms, and reports a switch
 * to another room to a listener. onCreate reads the current LiveModel from the arguments.
 * onCreateView binds the views and runs initView, which builds the list, may show and fetch it,
 * and schedules message 1 to hide it after five seconds. The fetch posts the response body as
 * message 261, and doHandler parses it and replaces the contents of liveList, the list handed to
 * the adapter. Clicks toggle the list through listExpanded, and hostUid tracks the selected host
 * and is sent with each fetch.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.FamilyLiveRoomAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.FamilyLiveModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.view.MarqueTextView;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FamilyLiveRoomFragment extends BaseFragment {
    @InjectView(R.id.rl_family_live_room)
    RelativeLayout rlFamilyLiveRoom;
    @InjectView(R.id.view_close_click)
    View viewCloseClick;
    @InjectView(R.id.tv_family_name)
    MarqueTextView tvFamilyName;
    @InjectView(R.id.rv_family_list)
    XRecyclerView recyclerview;
    private FamilyLiveRoomAdapter adapter;
    private List<LiveModel> liveList;
    private LiveModel liveModel;
    /**
     * Flipped by each header tap and by a close tap on a visible list; it does not change when
     * message 1 hides the list.
     */
    private boolean listExpanded = false;
    /**
     * Set on the first header tap and never cleared, so it survives view re-creation and then
     * stops initView from scheduling the auto-hide.
     */
    private boolean roomClicked = false;
    private boolean itemClicked = false;
    /**
     * Uid of the selected host; it starts as liveModel's host and changes on each item tap that
     * picks a different host.
     */
    private String hostUid;
    private FamilyLiveRoomFragmentListener listener;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_live_room, container, false);
        ButterKnife.inject(this, view);
        initView();
        setClickListeners();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a non-null LiveModel under "liveModel", since initView reads
        // its family and host uid directly.
        liveModel = (LiveModel) getArguments().getSerializable("liveModel");
    }

    private void initView() {
        tvFamilyName.setText(liveModel.getFamily());
        liveList = new ArrayList<>();
        hostUid = liveModel.getHost().getUid();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingMoreEnabled(false);
        // itemClicked is a boolean, so the adapter gets its value at this moment, which is false.
        // Later changes reach it only through setSelection.
        adapter = new FamilyLiveRoomAdapter(getContext(), R.layout.item_family_live_room, liveList, hostUid, itemClicked);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // This is set before the host check, so it becomes true even when the tapped room
                // is the current one.
                itemClicked = true;
                // positions are shifted by one because of the recycler view's header
                if (!hostUid.equals(liveList.get(position - 1).getHost().getUid())) {
                    // Tapping the current host's room does nothing more. A new host becomes
                    // hostUid, which later fetches then send.
                    hostUid = liveList.get(position - 1).getHost().getUid();
                    if (listener != null) {
                        // getSteamurl() needs at least two entries, because the second one is sent
                        // as the url. The list sent along is the fragment's own liveList, not a
                        // copy.
                        listener.onLiveSelected(liveList.get(position - 1).getSteamurl().get(1), liveList.get(position - 1), liveList);
                    }
                    // setSelection receives the raw adapter position, not position - 1.
                    adapter.setSelection(position, itemClicked);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The list is shown and fetched here only when it is GONE at this point; otherwise
        // initView leaves it alone and makes no request.
        if (recyclerview != null) {
            if (recyclerview.getVisibility() == View.GONE) {
                recyclerview.setVisibility(View.VISIBLE);
                viewCloseClick.setVisibility(View.VISIBLE);
                requestLiveList();
            }
        }
        // hide the list after a while unless the user has opened it
        if (!roomClicked) {
            // Message 1 reaches doHandler, which hides the list if it is still visible but leaves
            // listExpanded as it was.
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    private void setClickListeners() {
        rlFamilyLiveRoom.setOnClickListener(this);
        viewCloseClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.view_close_click:
                if (recyclerview.getVisibility() == View.VISIBLE) {
                    recyclerview.setVisibility(View.GONE);
                    viewCloseClick.setVisibility(View.GONE);
                    listExpanded = listExpanded ? false : true;
                }
                break;
            case R.id.rl_family_live_room:
                roomClicked = true;
                // The branch follows listExpanded, not the list's visibility, and the flag flips
                // after either branch. When false, the tap shows the list, fetches, and sets it
                // true; when true, it hides the list and sets it false.
                if (!listExpanded) {
                    recyclerview.setVisibility(View.VISIBLE);
                    viewCloseClick.setVisibility(View.VISIBLE);
                    requestLiveList();
                } else {
                    recyclerview.setVisibility(View.GONE);
                    viewCloseClick.setVisibility(View.GONE);
                }
                listExpanded = listExpanded ? false : true;
                break;
        }
    }

    private void requestLiveList() {
        // Sends the current user's uid and token with hostUid. A non-null body is passed on as a
        // raw string in message 261, and parsing waits for doHandler.
        HttpAction.getInstance().getRedPacket(AppConfig.familyLiverUrl, App.currentUser.uid, hostUid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String info) {
                super.onSuccess(info);
                if (info != null) {
                    if (handler != null) {
                        handler.obtainMessage(261, info).sendToTarget();
                    }
                }
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 1:
                // recyclerview is null after ButterKnife.reset in onDestroyView, so a message
                // arriving then does nothing.
                if (recyclerview != null) {
                    if (recyclerview.getVisibility() == View.VISIBLE) {
                        recyclerview.setVisibility(View.GONE);
                        viewCloseClick.setVisibility(View.GONE);
                    }
                }
                break;
            case 261:
                // The first parse is untyped and only reads code. The body is then parsed again
                // with the TypeToken so that data comes back as a FamilyLiveModel.
                CommonParseModel commonParseModelTemp = JsonUtil.getInstance().fromJson(msg.obj.toString(), CommonParseModel.class);
                if (commonParseModelTemp != null && HttpFunction.isSuccessCode(commonParseModelTemp.code)) {
                    Type listType = new TypeToken<CommonParseModel<FamilyLiveModel>>() {
                    }.getType();
                    CommonParseModel<FamilyLiveModel> commonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), listType);
                    // liveList is null after onDestroyView, so a late response is dropped here
                    // without touching the adapter.
                    if (liveList == null)
                        return;
                    // The contents are replaced in place rather than the list being reassigned,
                    // since the adapter and the listener were given this same list object.
                    liveList.clear();
                    liveList.addAll(commonParseModel.data.getLiveList());
                }
                // Also reached when the code is not a success; the list then stays unchanged and
                // is only redrawn.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        if (liveList != null) {
            liveList.clear();
            liveList = null;
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it. With none set, item taps still
     * change hostUid and the selection.
     */
    public void setListener(FamilyLiveRoomFragmentListener listener) {
        this.listener = listener;
    }

    public interface FamilyLiveRoomFragmentListener {
        void onLiveSelected(String url, LiveModel liveModel, List<LiveModel> allLiveModels);
    }

    /**
     * Redraws the current liveList without fetching, and does nothing before onCreateView has
     * built the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
