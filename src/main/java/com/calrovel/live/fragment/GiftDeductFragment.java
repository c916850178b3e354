/*
 * Shows a gift-deduction query screen: the user picks a start and end date with one shared date
 * picker, may type an anchor id, and queries a paged record list that fills a pull-to-refresh list
 * and an integral total. Query clicks, pull-refresh and load-more all go through requestList,
 * whose callback posts message 265 to the inherited handler. doHandler parses that message and
 * either replaces or appends rows, depending on loadingMore. The page cursor nextPage comes from
 * each successful response, and onDestroy drops the list and pending 265 messages.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.GiftDeductAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.GiftDeductModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class GiftDeductFragment extends BaseFragment implements XRecyclerView.LoadingListener, DatePickerDialog
        .OnDateSetListener {
    @InjectView(R.id.et_deduct_start_time)
    TextView etStartTime;
    @InjectView(R.id.et_deduct_end_time)
    TextView etEndTime;
    @InjectView(R.id.et_deduct_anchor_id)
    EditText etAnchorId;
    @InjectView(R.id.btn_gift_deduct)
    TextView btnQuery;
    @InjectView(R.id.rv_gift_deduct_list)
    XRecyclerView recyclerview;
    @InjectView(R.id.tv_gift_deduct_integral)
    TextView tvGiftIntegral;


    /**
     * One picker serves both date fields, and pickerTarget records which field the next onDateSet
     * result belongs to.
     */
    private DatePickerDialog datePicker;
    /**
     * startTime and endTime hold the converted values sent to the server and stay empty until a
     * date is picked, which the query button checks; the Text fields hold the displayed
     * year-month-day text.
     */
    private String startTime = "", endTime = "", startTimeText, endTimeText;
    /**
     * pickerTarget is 0 before any pick, 1 for start and 2 for end. nextPage is the page the next
     * load-more asks for; refresh resets it to 1, otherwise it comes from the response's npi, and
     * -1 stops further load-more requests.
     */
    private int pickerTarget = 0, nextPage = 1;
    /**
     * False means the next response replaces the rows, and true means it is appended to them.
     */
    private boolean loadingMore = false;
    private List<GiftDeductModel> dataList;
    private GiftDeductAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_deduct, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        dataList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        etStartTime.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from editing the date fields, so their text only comes
        // from the picker.
        etStartTime.setInputType(InputType.TYPE_NULL);
        etEndTime.setOnClickListener(this);
        etEndTime.setInputType(InputType.TYPE_NULL);
        etAnchorId.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);
        recyclerview.setLoadingListener(this);
        recyclerview.setPullRefreshEnabled(true);
        recyclerview.setLoadingMoreEnabled(true);
        // The adapter shares dataList, so the list is changed in place and then
        // notifyDataSetChanged is called, rather than the list being replaced.
        adapter = new GiftDeductAdapter(getContext(), R.layout.gift_deduct_item, dataList);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_deduct_start_time:
                pickerTarget = 1;
                // The cap is reapplied to the current moment on each show, so future dates stay
                // unselectable even if the fragment stays open across days.
                datePicker.setMaxDate(Calendar.getInstance());
                datePicker.show(getActivity().getFragmentManager(), "datepicker");
                break;
            case R.id.et_deduct_end_time:
                pickerTarget = 2;
                datePicker.setMaxDate(Calendar.getInstance());
                datePicker.show(getActivity().getFragmentManager(), "datepicker");
                break;
            case R.id.et_deduct_anchor_id:
                etAnchorId.setCursorVisible(true);
                break;
            case R.id.btn_gift_deduct:
                // Both dates must be picked before querying; a missing one shows a toast prompt
                // and sends nothing.
                if (startTime == null || startTime.equals("")) {
                    Toast.makeText(getContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (endTime == null || endTime.equals("")) {
                    Toast.makeText(getContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                LoadingDialog.showLoading(getActivity());
                // A new query always starts at page 1 and replaces the current rows.
                loadingMore = false;
                requestList(1);
                break;
        }
    }

    /**
     * The parameter shadows the nextPage field, so the field is only changed by doHandler and
     * onRefresh. The anchor id is trimmed and may be empty, and the uid and token come from
     * App.currentUser.
     */
    private void requestList(int nextPage) {
        HttpAction.getInstance().queryRecords(AppConfig.percentageDetailUrl, App
                .currentUser.uid, startTime, endTime, etAnchorId.getText().toString().trim(), "", 0, nextPage, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A null result goes on as empty, so the loading dialog is still closed.
                if (handler != null)
                    handler.obtainMessage(265, result == null ? "" : result).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> statusInfo) {
                // Failure posts an empty string so that doHandler still completes the indicator
                // and closes the loading dialog.
                super.onFailure(statusInfo);
                if (handler != null)
                    handler.obtainMessage(265, "").sendToTarget();
            }
        });

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 265:
                try {
                    // The TypeToken carries the generic element type so that the rows deserialize
                    // as GiftDeductModel.
                    CommonListResult<GiftDeductModel> result = (CommonListResult<GiftDeductModel>) JsonUtil
                            .getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<GiftDeductModel>>() {
                            }.getType());
                    // An unparsable or failed response leaves the list and nextPage unchanged and
                    // only completes the indicator. A NullPointerException, for example from a null
                    // data field, is caught below.
                    if (result != null && HttpAction.isSuccessCode(result.code)) {
                        // countGain is shown with a fixed suffix on every successful response,
                        // including load-more pages.
                        tvGiftIntegral.setText(result.countGain + "积分");
                        // A fresh query or refresh clears the old rows before the new page is
                        // added, while load-more appends after the existing rows; for example, a
                        // second page of 10 rows after 10 gives 20.
                        if (!loadingMore) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            recyclerview.refreshComplete();
                        } else {
                            recyclerview.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                        // npi becomes the page the next load-more requests, and -1 makes
                        // onLoadMore skip the request.
                        nextPage = result.npi;
                        dataList.addAll(result.data);
                    } else if (loadingMore) {
                        recyclerview.loadMoreComplete();
                    } else {
                        recyclerview.refreshComplete();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // This runs for success and failure alike, so the loading dialog opened by a query
                // click is closed once the reply is handled; it is skipped once onDestroy has
                // cleared the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    LoadingDialog.dismissLoading();
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        if (pickerTarget == 1) {
            // The picker's month is zero-based, hence the +1, and the text is not zero-padded, so
            // month index 8 with day 5 ends in "9-5".
            startTimeText = year + "-" + (month + 1) + "-" + day;
            etStartTime.setText(startTimeText);
            // Utility.dateToTimestamp turns the text into the value sent as startTime, and picking
            // the start again overwrites it.
            startTime = Utility.dateToTimestamp(startTimeText);
        } else if (pickerTarget == 2) {
            endTimeText = year + "-" + (month + 1) + "-" + day;
            etEndTime.setText(endTimeText);
            endTime = Utility.dateToTimestamp(endTimeText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter = null;
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        // Removing queued 265 messages keeps a reply that was posted before destruction from being
        // handled afterwards.
        if (handler != null) handler.removeMessages(265);
    }

    @Override
    public void onRefresh() {
        // The 1000 ms delay runs on a new Handler for the calling thread, and the null check skips
        // the reload once onDestroy has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataList == null) return;
                loadingMore = false;
                dataList.clear();
                adapter.notifyDataSetChanged();
                // The refresh restarts from page 1 and clears the rows at once, so the list stays
                // empty until the reply arrives.
                nextPage = 1;
                requestList(nextPage);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting loadingMore before the request makes the reply append rather than
                // replace.
                loadingMore = true;
                if (nextPage != -1)
                    requestList(nextPage);
                // The load-more indicator is completed right after sending, without waiting for
                // the reply; with nextPage at -1 nothing is sent and the indicator simply stops.
                recyclerview.loadMoreComplete();
            }
        }, 1000);
    }
}
