/*
 * Fills task rows with a name, two HTML lines for the shell received and the reward, and a confirm
 * button whose text, background and click behaviour follow the task's status. Status 1 makes the
 * button clickable. A click relabels the button to already_received and reports the task id and
 * row position to the Callback. Statuses 0 and 2 show fixed labels and clear any listener. A
 * status other than 0, 1 or 2 leaves the button as the recycled holder had it.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.TaskModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class TaskAdapter extends CommonAdapter<TaskModel> {
    private Callback callback;

    public TaskAdapter(Context context, int layoutId, List<TaskModel> datas, Callback callback) {
        super(context, layoutId, datas);
        this.callback = callback;
    }

    @Override
    protected void convert(final ViewHolder holder, final TaskModel task, final int position) {
        holder.setText(R.id.taskName, task.getTname());
        Spanned spanned = Html.fromHtml(String.format(mContext.getString(R.string.task_pearl_received), task.getShell()));
        ((TextView) holder.getView(R.id.strTips)).setText(spanned);
        ((TextView) holder.getView(R.id.strTips2)).setText(Html.fromHtml(String.format(mContext.getString(R.string.task_bouns_pearl), task.getReward())));
        //1为完成提领,2为完成领取，0为完成
        if (task.getStatus() == 0) {
            //完成不可点击
            ((TextView) holder.getView(R.id.btnConfirm)).setText(Html.fromHtml(mContext.getString(R.string.task_complete)));
            // Status 0 clears any click listener a recycled holder kept from a status-1 row.
            holder.getView(R.id.btnConfirm).setOnClickListener(null);
            holder.setBackgroundRes(R.id.btnConfirm, R.drawable.btn_task_confirm_bg);
        } else if (task.getStatus() == 1) {
            //任务完成可以点击
            ((TextView) holder.getView(R.id.btnConfirm)).setText(Html.fromHtml(mContext.getString(R.string.receive_rewards)));
            holder.setBackgroundRes(R.id.btnConfirm, R.drawable.login_item_bg);
            // The listener acts only when a callback was supplied. The relabel changes only the
            // view and not the task's status, so binding the row again shows receive_rewards until
            // the caller updates the data.
            holder.setOnClickListener(R.id.btnConfirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        ((TextView) holder.getView(R.id.btnConfirm)).setText(Html.fromHtml(mContext.getString(R.string.already_received)));
                        callback.onReceive(task.getTid(), position);
                    }
                }
            });
        } else if (task.getStatus() == 2) {
            //完成不可点击
            ((TextView) holder.getView(R.id.btnConfirm)).setText(Html.fromHtml(mContext.getString(R.string.already_received)));
            // Clearing the listener stops a recycled holder from keeping the click handler of an
            // earlier status-1 row.
            holder.getView(R.id.btnConfirm).setOnClickListener(null);
            holder.setBackgroundRes(R.id.btnConfirm, R.drawable.btn_task_confirm_bg);
        }
    }

    /**
     * location is the adapter position captured when the row was bound, so the caller can find the
     * row's task in its list.
     */
    public interface Callback {
        void onReceive(String tid,int location);
    }
}
