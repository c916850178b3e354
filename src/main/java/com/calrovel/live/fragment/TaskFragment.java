/*
 * Lists daily tasks, lets the user claim them, and shows a counter kept in App.startTime inside
 * the strCoins text. onCreateView binds the views and requests the task list; doHandler handles
 * that reply as code 274 by setting the counter from todayGain, redrawing the text and installing
 * a new TaskAdapter over the returned list. TaskAdapter calls onReceive for a claim, which shows a
 * loading dialog and sends the request. On success it marks the row's status as 2 and posts 261;
 * on failure it posts 284 with an error text. doHandler closes the dialog for both codes, and for
 * 261 it also refreshes the list and lowers the counter.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.adapter.TaskAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.TaskModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskFragment extends BaseFragment implements TaskAdapter.Callback{
    /**
     * Starts empty, is replaced by the list from each 274 reply, and is cleared and nulled in
     * onDestroyView; onReceive indexes into it by adapter position.
     */
    private List<TaskModel> tasks = new ArrayList<>();

    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;
    @InjectView(R.id.strCoins)
    TextView strCoins;
    @InjectView(R.id.listview)
    ListView listview;

    /**
     * Stays null until the first 274 reply, which is why the 261 branch checks it before
     * notifying.
     */
    private TaskAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container ,false);
        bindViews(view);
        loadTasks();
        return view;
    }

    private void bindViews(View view) {
        ButterKnife.inject(this, view);
        btnBack.setOnClickListener(this);
        // App.startTime is formatted into the tips text as it stands when the view is built; the
        // text is redrawn through refreshCoins when the count changes later.
        strCoins.setText(Html.fromHtml(String.format(getString(R.string.take_tips_pearl), App.startTime)));
        // From API 21 the bar is pushed down by App.statusBarHeight, used here as the top margin.
        if(Build.VERSION.SDK_INT >= 21){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(lp);
        }
    }

    /**
     * strCoins is null once ButterKnife.reset has run, so a reply that arrives late leaves the
     * text alone.
     */
    private void refreshCoins() {
        if(strCoins != null) {
            strCoins.setText(Html.fromHtml(String.format(getString(R.string.take_tips_pearl), App.startTime)));
        }
    }

    //加载数据
    private void loadTasks() {
        // The reply is passed to handler as code 274. This callback adds nothing on failure, so in
        // that case the list stays as it was.
        HttpAction.getInstance().getUserCard(AppConfig.dailyTaskUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback(){
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if(handler != null) {
                    handler.obtainMessage(274, json).sendToTarget();
                }
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 274:
                // Each reply builds a fresh adapter over the new tasks list, so the positions that
                // onReceive later gets index into that list.
                CommonListResult<TaskModel> data = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<TaskModel>>(){}.getType());
                if(data != null && HttpFunction.isSuccessCode(data.code)) {
                    // todayGain overwrites the counter, so the server's value replaces any local
                    // decrements made by earlier claims.
                    App.startTime = data.todayGain;
                    refreshCoins();
                    tasks = data.data;
                    adapter = new TaskAdapter(getContext(), R.layout.item_task, tasks, this);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 261: //领取成功
                // The row's status was already set to 2 in onReceive's callback, so notifying the
                // adapter is enough to redraw the claimed row.
                LoadingDialog.dismissLoading();
                ToastUtils.show(getContext(), getString(R.string.tips_aleady_received));
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The counter drops by one for each successful claim, and strCoins is updated
                // here.
                App.startTime -= 1;
                refreshCoins();
                break;
            case 284:
                // 284 carries the text to show, either the server's message or the fixed retry
                // text from onFailure.
                LoadingDialog.dismissLoading();
                ToastUtils.show(getContext(), msg.obj.toString());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
               getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Clearing and nulling tasks means a claim reply arriving after the view is gone skips
        // the tasks.get in onReceive.
        if(tasks != null) {
            tasks.clear();
            tasks = null;
        }
    }

    /*
    *
    * 领取某种任务信息
     */
    @Override
    public void onReceive(String taskId, final int position) {
        // position must still be a valid index into tasks when the reply arrives, and it is final
        // so the callback can use it. The dialog shown here is closed only by doHandler's 261 or
        // 284 branch.
        LoadingDialog.showLoading(getActivity());
        HttpAction.getInstance().getTopicInfo(AppConfig.completeDailyTaskUrl, taskId, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback(){
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // A reply that cannot be parsed is reported as a failed claim (284), which also
                // closes the loading dialog.
                CommonParseModel message = JsonUtil.getInstance().fromJson(json, new TypeToken<CommonParseModel<String>>(){}.getType());
                if(message != null) {
                    if(HttpFunction.isSuccessCode(message.code)) {
                       if(tasks != null) {
                           tasks.get(position).setStatus(2);
                       }
                        if(handler != null) {
                            handler.obtainMessage(261).sendToTarget();
                        }
                    } else {
                        if(handler != null) {
                            handler.obtainMessage(284, message.message).sendToTarget();
                        }
                    }
                } else {
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Map<String, ?> statusInfo) {
                super.onFailure(statusInfo);
                if(handler != null) {
                    handler.obtainMessage(284, "领取失败，请稍后重试").sendToTarget();
                }
            }
        });
    }
}
