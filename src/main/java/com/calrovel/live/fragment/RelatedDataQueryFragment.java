/*
 * Shows one paged list of anchor statistics, chosen by the "type" argument: "1" daily live
 * duration, "2" fan growth, "3" WeChat visitors, "4" share counts. The type picks the adapter, the
 * header labels, the request and the handler case. The query button, pull-to-refresh and load-more
 * all call requestData. requestData posts the raw JSON to handler with what equal to the type
 * number, and doHandler parses it and either replaces or appends to the matching list. queryTime
 * (from the date picker), anchorId, pageIndex (from the response's npi) and loadingMore are shared
 * across these paths and decide what the next request asks for and how its rows are merged.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.FamilyAnchorFanupAdapter;
import com.calrovel.live.adapter.FamilyAnchorLiveAdapter;
import com.calrovel.live.adapter.FamilyAnchorNewaccessAdapter;
import com.calrovel.live.adapter.FamilyAnchorShareAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.FamilyAnchorFanupModel;
import com.calrovel.live.model.FamilyAnchorLiveModel;
import com.calrovel.live.model.FamilyAnchorNewaccessModel;
import com.calrovel.live.model.FamilyAnchorShareModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * LoadingListener supplies onRefresh and onLoadMore for the XRecyclerView, and OnDateSetListener
 * receives the picked query date. onClick overrides the BaseFragment handler and calls it first.
 */
public class RelatedDataQueryFragment extends BaseFragment implements XRecyclerView.LoadingListener, DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.rv_related_query)
    XRecyclerView recyclerView;
    @InjectView(R.id.et_relate_query_time)
    TextView etQueryTime;
    @InjectView(R.id.et_query_anchor_id)
    EditText etAnchorId;
    @InjectView(R.id.btn_start_query)
    TextView btnStartQuery;
    @InjectView(R.id.tv_query_type)
    TextView tvQueryType;
    @InjectView(R.id.tv_data_unit)
    TextView tvDataUnit;

    /**
     * Only the adapter and list that match fragmentType are used. The other adapters stay null,
     * and the other lists stay empty until onDestroy sets them to null.
     */
    private FamilyAnchorLiveAdapter liveAdapter;
    private FamilyAnchorShareAdapter shareAdapter;
    private FamilyAnchorNewaccessAdapter newaccessAdapter;
    private FamilyAnchorFanupAdapter fanupAdapter;

    private List<FamilyAnchorShareModel> shareList;
    private List<FamilyAnchorLiveModel> liveList;
    private List<FamilyAnchorFanupModel> fanupList;
    private List<FamilyAnchorNewaccessModel> newaccessList;

    /**
     * Sent with every request. initLists sets it to the current epoch milliseconds as a decimal
     * string, and onDateSet replaces it with Utility.dateToTimestamp of the picked date.
     */
    private String queryTime = "";
    /**
     * Read from the input field only when the query button is pressed, so a pull-to-refresh reuses
     * the last queried id rather than whatever is currently typed.
     */
    private String anchorId = "";
    private DatePickerDialog datePicker;
    /**
     * Unpadded year-month-day text built in onDateSet. monthOfYear is zero-based, so month index 0
     * becomes "1", and single-digit months and days stay one digit.
     */
    private String queryDate;

    /**
     * Page for the next load-more. onRefresh sets it to 1, each successful response overwrites it
     * with result.npi, and -1 stops further load-more requests.
     */
    private int pageIndex = 1;
    /**
     * Tells doHandler whether to append (true, set by onLoadMore) or to clear first (false, set by
     * the query button and onRefresh).
     */
    private boolean loadingMore = false;
    /**
     * Read in onCreate. Each switch over it matches only "1" to "4", so any other value creates no
     * adapter, sets no header text and sends no request.
     */
    private String fragmentType;

    /**
     * Puts the type into the arguments Bundle, which onCreate reads back, so the type is also
     * available when the fragment is recreated from its arguments.
     */
    public static RelatedDataQueryFragment newInstance(String type) {
        RelatedDataQueryFragment fragment = new RelatedDataQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Falls back to "" when the key is missing. If there are no arguments at all,
            // fragmentType stays null.
            fragmentType = arguments.getString("type", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_data_query, container, false);
        // Injection must come before initLists and initQueryHeader, because both use the bound
        // views. Both also switch on fragmentType, which onCreate has already set by this point in
        // the lifecycle.
        ButterKnife.inject(this, view);
        initLists();
        initQueryHeader(view);
        return view;
    }

    /**
     * Sets up the lists, the click listeners, a default queryTime, a date picker that opens on
     * today, and a vertical XRecyclerView with both pull-refresh and load-more enabled. It then
     * attaches the adapter for the current type.
     */
    private void initLists() {
        liveList = new ArrayList<>();
        shareList = new ArrayList<>();
        fanupList = new ArrayList<>();
        newaccessList = new ArrayList<>();

        // The anchor-id field is registered too, but onClick only acts on the time field and the
        // query button.
        etQueryTime.setOnClickListener(this);
        etAnchorId.setOnClickListener(this);
        btnStartQuery.setOnClickListener(this);
        queryTime = String.valueOf(System.currentTimeMillis());

        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the same convention the picker uses for its month
        // argument and returns in onDateSet.
        datePicker = DatePickerDialog.newInstance(this, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        // Each adapter is given the list object itself, so later clear and addAll calls on that
        // list appear after notifyDataSetChanged. All four use the gift_deduct_item row layout.
        switch (fragmentType) {
            case "1":
                liveAdapter = new FamilyAnchorLiveAdapter(getContext(), R.layout.gift_deduct_item, liveList);
                recyclerView.setAdapter(liveAdapter);
                break;
            case "2":
                fanupAdapter = new FamilyAnchorFanupAdapter(getContext(), R.layout.gift_deduct_item, fanupList);
                recyclerView.setAdapter(fanupAdapter);
                break;
            case "3":
                newaccessAdapter = new FamilyAnchorNewaccessAdapter(getContext(), R.layout.gift_deduct_item, newaccessList);
                recyclerView.setAdapter(newaccessAdapter);
                break;
            case "4":
                shareAdapter = new FamilyAnchorShareAdapter(getContext(), R.layout.gift_deduct_item, shareList);
                recyclerView.setAdapter(shareAdapter);
                break;
        }
    }

    /**
     * The date field starts as today's date in yyyy-MM-dd form, matching the default queryTime.
     * Only type "1" keeps the unit label, "(分钟)" (minutes); the other types hide it with GONE so
     * it takes no space.
     */
    private void initQueryHeader(View rootView) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        etQueryTime.setText(sdf.format(System.currentTimeMillis()));
        switch (fragmentType) {
            case "1":
                tvQueryType.setText("本日直播时长");
                tvDataUnit.setText("(分钟)");
                break;
            case "2":
                tvDataUnit.setVisibility(View.GONE);
                tvQueryType.setText("粉丝增长数");
                break;
            case "3":
                tvDataUnit.setVisibility(View.GONE);
                tvQueryType.setText("微信访客数");
                break;
            case "4":
                tvDataUnit.setVisibility(View.GONE);
                tvQueryType.setText("分享次数");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Opens the date picker. Picking a date only changes queryTime; the list is refreshed
            // by the next query.
            case R.id.et_relate_query_time:
                // Today is the latest date the picker offers.
                datePicker.setMaxDate(Calendar.getInstance());
                datePicker.show(getActivity().getFragmentManager(), "datepicker");
                break;
            case R.id.btn_start_query:
                // Shows the loading dialog, captures the trimmed anchor id and asks for page 1 in
                // replace mode. The old rows stay visible until the response clears them in
                // doHandler.
                LoadingDialog.showLoading(getActivity());
                anchorId = etAnchorId.getText().toString().trim();
                loadingMore = false;
                requestData(1);
                break;
        }
    }

    /**
     * Sends one request for the current type with the current user's uid and token, queryTime and
     * the given page. On success with a non-null body, it posts the JSON to handler with what
     * equal to the type number, so doHandler uses the parser for the same type. These callbacks
     * post only from onSuccess.
     */
    private void requestData(int page) {
        switch (fragmentType) {
            case "1":
                // Unlike the other three types, this call passes "" and 1 where the others pass
                // anchorId, so the anchor-id field does not affect the live-duration query.
                HttpAction.getInstance().queryDailyRecords(AppConfig.agentLiveUrl, App.currentUser.uid, queryTime, page, "", 1, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // A null body is dropped, and the handler field is checked before a
                        // message is taken from it.
                        if (null != result && null != handler) {
                            handler.obtainMessage(1, result).sendToTarget();
                        }
                    }
                });
                break;
            case "2":
                HttpAction.getInstance().getAnchorWeekly(AppConfig.newFansNumUrl, App.currentUser.uid, anchorId, queryTime, page, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (null != result && null != handler) {
                            handler.obtainMessage(2, result).sendToTarget();
                        }
                    }
                });
                break;
            case "3":
                HttpAction.getInstance().getAnchorDaily(AppConfig.newAccessNumUrl, App.currentUser.uid, anchorId, queryTime, page, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (null != result && null != handler) {
                            handler.obtainMessage(3, result).sendToTarget();
                        }
                    }
                });
                break;
            case "4":
                HttpAction.getInstance().getAnchorRecord(AppConfig.shareTimesUrl, App.currentUser.uid, anchorId, queryTime, page, App.currentUser.token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (null != result && null != handler) {
                            handler.obtainMessage(4, result).sendToTarget();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Each case does the same thing for its own model, list and adapter. On a success code, a
     * non-append response clears the list and ends the refresh animation, while an append response
     * ends the load-more footer. Then npi is stored and the rows are added. For example, a refresh
     * returning 20 rows with npi 2 leaves 20 rows and pageIndex 2. A load-more then appends the
     * next rows, and if that response carries npi -1, load-more stops.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 1:     //直播时长
                try {
                    // The anonymous TypeToken subclass keeps the generic type
                    // CommonListResult<FamilyAnchorLiveModel> so the JSON is parsed into that
                    // model.
                    CommonListResult<FamilyAnchorLiveModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorLiveModel>>() {
                    }.getType());
                    if (null != result) {
                        if (HttpAction.isSuccessCode(result.code)) {
                            if (!loadingMore) {
                                liveList.clear();
                                liveAdapter.notifyDataSetChanged();
                                // refreshComplete runs for query-button results too, not only for
                                // pull-to-refresh.
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                                liveAdapter.notifyDataSetChanged();
                            }
                            // npi is taken as the next page index; a value of -1 blocks further
                            // load-more calls in onLoadMore().
                            pageIndex = result.npi;
                            liveList.addAll(result.data);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Outside the try block, so the loading dialog is dismissed and the list redrawn
                // even when the code is not a success or parsing threw. The only condition is that
                // the adapter exists.
                if (null != liveAdapter) {
                    LoadingDialog.dismissLoading();
                    liveAdapter.notifyDataSetChanged();
                }
                break;
            case 2:     //粉丝增长数
                // Same flow as case 1, for the fan-growth list and adapter.
                try {
                    CommonListResult<FamilyAnchorFanupModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorFanupModel>>() {
                    }.getType());
                    if (null != result) {
                        if (HttpAction.isSuccessCode(result.code)) {
                            if (!loadingMore) {
                                fanupList.clear();
                                fanupAdapter.notifyDataSetChanged();
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                                fanupAdapter.notifyDataSetChanged();
                            }
                            pageIndex = result.npi;
                            fanupList.addAll(result.data);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (null != fanupAdapter) {
                    LoadingDialog.dismissLoading();
                    fanupAdapter.notifyDataSetChanged();
                }
                break;
            case 3:     //微信访客数
                // Same flow as case 1, for the WeChat-visitor list and adapter.
                try {
                    CommonListResult<FamilyAnchorNewaccessModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorNewaccessModel>>() {
                    }.getType());
                    if (null != result) {
                        if (HttpAction.isSuccessCode(result.code)) {
                            if (!loadingMore) {
                                newaccessList.clear();
                                newaccessAdapter.notifyDataSetChanged();
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                                newaccessAdapter.notifyDataSetChanged();
                            }
                            pageIndex = result.npi;
                            newaccessList.addAll(result.data);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (null != newaccessAdapter) {
                    LoadingDialog.dismissLoading();
                    newaccessAdapter.notifyDataSetChanged();
                }
                break;
            case 4:     //分享次数
                // Same flow as case 1, for the share-count list and adapter.
                try {
                    CommonListResult<FamilyAnchorShareModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorShareModel>>() {
                    }.getType());
                    if (null != result) {
                        if (HttpAction.isSuccessCode(result.code)) {
                            if (!loadingMore) {
                                shareList.clear();
                                shareAdapter.notifyDataSetChanged();
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                                shareAdapter.notifyDataSetChanged();
                            }
                            pageIndex = result.npi;
                            shareList.addAll(result.data);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (null != shareAdapter) {
                    LoadingDialog.dismissLoading();
                    shareAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Updates the shown date and queryTime but sends no request. The new date takes effect with
     * the next query, refresh or load-more.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        queryDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        etQueryTime.setText(queryDate);
        queryTime = Utility.dateToTimestamp(queryDate);
    }

    /**
     * After a 1000 ms delay on a Handler bound to the calling thread's looper, this switches to
     * replace mode, empties the current type's list at once, resets pageIndex to 1 and requests
     * page 1.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy's ButterKnife.reset sets recyclerView to null, so a refresh still
                // pending when the fragment is destroyed does nothing.
                if (null == recyclerView) {
                    return;
                }
                switch (fragmentType) {
                    case "1":
                        loadingMore = false;
                        liveList.clear();
                        liveAdapter.notifyDataSetChanged();
                        pageIndex = 1;
                        requestData(pageIndex);
                        break;
                    case "2":
                        loadingMore = false;
                        fanupList.clear();
                        fanupAdapter.notifyDataSetChanged();
                        pageIndex = 1;
                        requestData(pageIndex);
                        break;
                    case "3":
                        loadingMore = false;
                        newaccessList.clear();
                        newaccessAdapter.notifyDataSetChanged();
                        pageIndex = 1;
                        requestData(pageIndex);
                        break;
                    case "4":
                        loadingMore = false;
                        shareList.clear();
                        shareAdapter.notifyDataSetChanged();
                        pageIndex = 1;
                        requestData(pageIndex);
                        break;
                }
            }
        }, 1000);
    }

    /**
     * After a 1000 ms delay, switches to append mode and requests pageIndex unless it is -1. The
     * footer is closed right away whether or not a request was sent, and doHandler closes it again
     * when a response succeeds.
     */
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == recyclerView) {
                    return;
                }
                loadingMore = true;
                if (pageIndex != -1)
                    requestData(pageIndex);
                recyclerView.loadMoreComplete();
            }
        }, 1000);
    }

    /**
     * ButterKnife.reset sets the bound views to null, which makes any pending refresh or load-more
     * runnable return early. The four lists are then set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        if (null != liveList) {
            liveList = null;
        }
        if (null != fanupList) {
            fanupList = null;
        }
        if (null != newaccessList) {
            newaccessList = null;
        }
        if (null != shareList) {
            shareList = null;
        }
    }
}
