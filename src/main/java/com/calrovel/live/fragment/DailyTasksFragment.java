/*
 * Shows the user's daily tasks in a dialog and lets the user claim their rewards. On creation it
 * requests the task list, turns each watch and share entry into one DailyTasksCommonModel in the
 * shared tasks list, and posts to a Handler, which updates watch statuses from App.lastTime, sorts
 * the list and refreshes the adapter built over that same list. Claims come back from the adapter
 * through onTaskReceive, and the server's reply becomes Handler messages that mark the task, add
 * the coins to the cached balance or show a bind dialog. When the view is destroyed, the final
 * statuses decide App.isRunning and which listener call is made, and then the lists and the
 * Handler are released.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.adapter.DailyTasksAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.calrovel.live.model.DailyTasksModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.view.HGAlertDialog;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTasksFragment extends DialogFragment implements View.OnClickListener, DailyTasksAdapter.drawLinstener {
    @InjectView(R.id.listview1)
    XRecyclerView listview;

    @InjectView(R.id.dailyLayout)
    LinearLayout dailyLayout;

    @InjectView(R.id.btnClose)
    ImageView btnClose;

    /**
     * Scratch reference reused for each model built in loadTasks; afterwards it points at the last
     * model added.
     */
    private DailyTasksCommonModel currentTask;
    /**
     * Raw entries from the response, kept until onDestroyView; nulling them there makes a late
     * response skip building tasks.
     */
    private ArrayList<DailyTasksModel.WatchBean> watchBeans;
    private ArrayList<DailyTasksModel.ShareBean> shareBeans;
    private DailyTasksAdapter adapter;
    /**
     * The one list shared by the adapter, the Handler and onDestroyView: loadTasks appends to it,
     * and the Handler updates and reorders it.
     */
    private List<DailyTasksCommonModel> tasks;
    /**
     * Told from onDestroyView whether any task ended at status 1.
     */
    private RoomBottomMenuFragment.OnNewTaskListener newTaskListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before DialogFragment creates its dialog, which happens after
        // onCreate, so the translucent no-title style takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_daily_task, container, false);
        // Reset here so that onDestroyView sets it to true only when a task in this showing ends
        // at status 1.
        App.isRunning = false;
        // Must come before the listener and list setup below, since it fills listview, dailyLayout
        // and btnClose.
        ButterKnife.inject(this, view);
        watchBeans = new ArrayList<>();
        shareBeans = new ArrayList<>();
        tasks = new ArrayList<>();
        btnClose.setOnClickListener(this);
        // Starts the loading indicator and the request; the results reach the list and the adapter
        // later, through the Handler.
        loadTasks();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Paging and pull-to-refresh are off, so the list is filled only by the single loadTasks
        // call.
        listview.setLoadingMoreEnabled(false);
        listview.setPullRefreshEnabled(false);
        listview.setLayoutManager(mLayoutManager);
        // The adapter wraps the same tasks list object, so the Handler's changes show after
        // notifyDataSetChanged without a new adapter; passing this makes the fragment the
        // adapter's claim listener.
        adapter = new DailyTasksAdapter(getActivity(), R.layout.item_daily_task, tasks, DailyTasksFragment.this);
        listview.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                // Also hides the indicator started by loadTasks, in case the dialog is closed
                // before the request returns.
                LoadingDialog.dismissLoading();
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates the fragment; the network callbacks post here instead of changing tasks or the
     * adapter themselves. After onDestroyView sets it to null, the callbacks post nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted once the list is built. Only watch tasks not at status 2 whose inx is 30,
                // 60, 90, 120, 150 or 180 are checked; App.lastTime at or above inx * 60 sets
                // status 1 and a full ratio, e.g. inx 60 needs a lastTime of at least 3600. Tasks
                // with any other inx keep the server's status.
                case 261:
                    for (int i = 0; i < tasks.size(); i++) {
                        DailyTasksCommonModel temp = tasks.get(i);
                        if (temp.getStatus() != 2 && temp.getCate().equals("watch")) {
                            if (temp.getInx() == 30) {
                                if (App.lastTime >= ((long) temp.getInx() * 60)) {
                                    temp.setStatus(1);
                                    temp.setRatio(1);
                                }
                            }
                            if (temp.getInx() == 60) {
                                if (App.lastTime >= ((long) temp.getInx() * 60)) {
                                    temp.setStatus(1);
                                    temp.setRatio(1);
                                }
                            }
                            if (temp.getInx() == 90) {
                                if (App.lastTime >= ((long) temp.getInx() * 60)) {
                                    temp.setStatus(1);
                                    temp.setRatio(1);
                                }
                            }
                            if (temp.getInx() == 120) {
                                if (App.lastTime >= ((long) temp.getInx() * 60)) {
                                    temp.setStatus(1);
                                    temp.setRatio(1);
                                }
                            }
                            if (temp.getInx() == 150) {
                                if (App.lastTime >= ((long) temp.getInx() * 60)) {
                                    temp.setStatus(1);
                                    temp.setRatio(1);
                                }
                            }
                            if (temp.getInx() == 180) {
                                if (App.lastTime >= ((long) temp.getInx() * 60)) {
                                    temp.setStatus(1);
                                    temp.setRatio(1);
                                }
                            }
                        }
                    }
                    // Puts status 0 tasks last and orders the rest by ascending status;
                    // Collections.sort is stable, so equal statuses keep their order, e.g.
                    // statuses 0, 2, 1, 0 become 1, 2, 0, 0.
                    Collections.sort(tasks, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            DailyTasksCommonModel c1 = (DailyTasksCommonModel) lhs;
                            DailyTasksCommonModel c2 = (DailyTasksCommonModel) rhs;
                            if (c1.getStatus() == 0 && c2.getStatus() > 0) {
                                return 1;
                            } else if (c1.getStatus() > 0 && c2.getStatus() == 0) {
                                return -1;
                            } else if (c1.getStatus() > c2.getStatus()) {
                                return 1;
                            } else if (c1.getStatus() < c2.getStatus()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // Hides the indicator from loadTasks now that the list is ready.
                    LoadingDialog.dismissLoading();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                // Posted after a successful claim. Every task whose inx equals the claimed index
                // goes to status 2, whether it is a watch or a share task, and the list is not
                // re-sorted.
                case 1:
                    // msg.obj holds the int boxed by onTaskReceive.
                    int index = (int) msg.obj;
                    for (DailyTasksCommonModel task : tasks) {
                        if (task.getInx() == index) {
                            task.setStatus(2);
                        }
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                // Posted right after the index message, carrying the task's coin string. The
                // user's current coin string plus this value is written to the cache under the
                // current uid; if either string fails to parse, coin stays 0 and 0 is written.
                case 2:
                    String coins = (String) msg.obj;
                    String s = App.currentUser.coin;
                    long coin = 0;
                    try {
                        coin = Long.parseLong(s) + Long.parseLong(coins);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    CacheDataManager.getInstance().update("coin", String.valueOf(coin), String.valueOf(App.currentUser.uid));
                    break;
                // Posted for a "403" claim reply. The dialog's relogin action opens
                // FragmentTransparentActivtiy with FRAGMENTNAME set to BindWeiChatFragment, and
                // its exit action does nothing.
                case 11:
                    //绑定微信弹框
                    new HGAlertDialog(getActivity(), R.layout.dialog_bind_weichat, true, true, new HGAlertDialog.Callback() {
                        @Override
                        public void onRelogin() {
                            Intent intent1 = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                            intent1.putExtra("FRAGMENTNAME", "BindWeiChatFragment");
                            startActivity(intent1);
                        }

                        @Override
                        public void onExit() {
                        }
                    }).show();
                    break;
            }
        }
    };

    /**
     * Requests the task list with the current user's uid and token; the indicator shown here is
     * hidden by the Handler's list message or by the close button.
     */
    private void loadTasks() {
        LoadingDialog.showLoading(getActivity());
        HttpAction.getInstance().getHomeFeed(AppConfig.dailyTaskUrlV2, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                DebugLogs.log("---->" + result);
                if (result != null) {
                    // This first parse only checks the reply: a null parse or a code that
                    // HttpFunction rejects ends the callback without touching tasks.
                    CommonParseModel<DailyTasksModel> modelTest = (CommonParseModel<DailyTasksModel>) JsonUtil.getInstance().fromJson(result, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                    }.getType());
                    if (modelTest == null || !HttpFunction.isSuccessCode(modelTest.code)) {
                        return;
                    }
                    // A second parse of the same text supplies the data used below.
                    CommonParseModel<DailyTasksModel> model = (CommonParseModel<DailyTasksModel>) JsonUtil.getInstance().fromJson(result, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                    }.getType());
                    // These lists are null after onDestroyView, so a response that arrives then
                    // skips building tasks.
                    if (watchBeans != null) {
                        watchBeans.addAll(model.data.getWatch());
                        for (DailyTasksModel.WatchBean watch : watchBeans) {
                            currentTask = new DailyTasksCommonModel();
                            currentTask.setCoins(watch.getCoins());
                            currentTask.setDesctxt(watch.getDesctxt());
                            currentTask.setInx(watch.getInx());
                            currentTask.setStatus(watch.getStatus());
                            currentTask.setCate("watch");
                            // The ratio is watched time over inx * 60, e.g. have_watch_time 900
                            // with inx 30 gives 900 / 1800 = 0.5; the * 1.0 forces double
                            // division, so inx 0 gives Infinity or NaN rather than an exception.
                            currentTask.setRatio(watch.getHave_watch_time() * 1.0 / (watch.getInx() * 60));
                            tasks.add(currentTask);
                        }
                    }

                    if (shareBeans != null) {
                        shareBeans.addAll(model.data.getShare());
                        for (DailyTasksModel.ShareBean share : shareBeans) {
                            currentTask = new DailyTasksCommonModel();
                            currentTask.setCoins(share.getCoins());
                            currentTask.setDesctxt(share.getDesctxt());
                            currentTask.setInx(share.getInx());
                            currentTask.setStatus(share.getStatus());
                            currentTask.setCate("share");
                            // The ratio is the share count stored for this uid, minus one, over
                            // inx, e.g. a stored 3 with inx 5 gives 2 / 5 = 0.4.
                            currentTask.setRatio((SharedPreferencesTool.getInt2(getContext(), App.currentUser.uid, "share") - 1) * 1.0 / share.getInx());
                            tasks.add(currentTask);
                        }
                    }
                    if (handler != null) {
                        // The Handler reads the tasks field directly; it does not use the list
                        // passed as obj.
                        handler.obtainMessage(261, tasks).sendToTarget();
                    }
                }
            }
        });
    }

    //点击领取任务
    @Override
    public void onTaskReceive(final int index, final String tasktitle, final String coins) {
        // Called by the adapter when a task is claimed; without a current user or uid, nothing is
        // sent.
        if (App.currentUser == null || App.currentUser.uid == null)
            return;
        HttpAction.getInstance().getCategoryList(AppConfig.newFinishTaskUrl, App.currentUser.uid, tasktitle, index, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                if (msg != null) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        // optString returns "" for a missing key, so a reply without a code falls
                        // through to the last branch.
                        String code = object.optString("code");
                        String message = object.optString("message");
                        if (code.equals("200")) {
                            if (handler != null) {
                                // The index goes first and then the coins, and the Handler
                                // processes them in that order on its single looper.
                                handler.obtainMessage(1, index).sendToTarget();
                                handler.obtainMessage(2, coins).sendToTarget();
                            }
                        } else if (code.equals("403")) {
                            if (handler != null) {
                                handler.obtainMessage(11, message).sendToTarget();
                            }
                        } else {
                            if (handler != null) {
                                handler.obtainMessage(3, message).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setNewTaskListener(RoomBottomMenuFragment.OnNewTaskListener listener) {
        this.newTaskListener = listener;
    }

    /**
     * Must run before tasks is cleared below: each task left at status 1 sets App.isRunning and
     * calls onTaskActive once, so several such tasks give several calls, and onTaskInactive is
     * called only when no task is at status 1.
     */
    @Override
    public void onDestroyView() {
        for (DailyTasksCommonModel task : tasks) {
            if (task.getStatus() == 1) {
                App.isRunning = true;
                // newTaskListener is set through setNewTaskListener; when it is not set, these
                // calls are skipped.
                if (newTaskListener != null)
                    newTaskListener.onTaskActive();
            }
        }
        if (!App.isRunning) {
            App.isRunning = false;
            if (newTaskListener != null)
                newTaskListener.onTaskInactive();
        }
        super.onDestroyView();
        // Sets the injected views back to null, so no view field may be used after this point.
        ButterKnife.reset(this);
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        if (watchBeans != null) {
            watchBeans.clear();
            watchBeans = null;
        }
        if (shareBeans != null) {
            shareBeans.clear();
            shareBeans = null;
        }
        // Removing pending messages and nulling the handler make later network replies skip their
        // posts through the handler != null checks.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
