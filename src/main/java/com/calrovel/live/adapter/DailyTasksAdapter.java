/*
 * Binds each daily task row: its description, a progress bar with percentage, and either a tips
 * text or a button chosen by the task status; tapping the button of a claimable task reports its
 * inx, cate and coins to the drawLinstener.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.math.BigDecimal;
import java.util.List;

public class DailyTasksAdapter extends CommonAdapter<DailyTasksCommonModel> {

    private drawLinstener listener;

    public DailyTasksAdapter(Context c, int layoutID, List<DailyTasksCommonModel> dates,drawLinstener listener) {
        super(c, layoutID, dates);

        this.listener = listener;
    }

    @Override
    protected void convert(final ViewHolder holder, final DailyTasksCommonModel s, final int position) {

        holder.setText(R.id.condition,s.getDesctxt());

        // The ratio goes through its decimal string, so rounding half up to two places works on
        // the printed value rather than the binary double; for example 0.456 becomes 0.46 and
        // shows 46%.
        BigDecimal b = new BigDecimal(new Double(s.getRatio()).toString());
        double p = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // status：0->进行中(任务进行中)，1->待领取(任务已完成，奖励未领取), 2->已完成/已领取(此状态为灰色，不可以点击领取按钮)
        if (s.getStatus() == 0 ){// 进行中
            holder.setVisible(R.id.strTips1,true);
            holder.setVisible(R.id.submitTask1,false);
            holder.setText(R.id.strTips1,"0/1");

            // A ratio at or below 0 shows 0%; the tips text reads 0/1 for every in-progress task
            // whatever its ratio.
            if (s.getRatio() >0 && s.getRatio() < 1){
                holder.setProgress(R.id.daily_task_progress,new Double(p*100).intValue());
                holder.setText(R.id.daily_task_progress_num,new Double(p*100).intValue()+"%");
            }else if (s.getRatio() <=0){
                holder.setProgress(R.id.daily_task_progress,0);
                holder.setText(R.id.daily_task_progress_num,"0%");
            }

        }else if (s.getStatus() == 1){ //待领取
            // Claimable tasks swap the tips text for a button with the dialog button background
            // and show a full bar.
            holder.setText(R.id.submitTask1,"领取");
            holder.setVisible(R.id.strTips1, false);
            holder.setVisible(R.id.submitTask1, true);
            holder.a(R.id.submitTask1, R.drawable.shape_dialog_item_btn);
            holder.setProgress(R.id.daily_task_progress,100);
            holder.setText(R.id.daily_task_progress_num,"100%");

            // Only claimable tasks get a click listener; the grey "claimed" state clears any
            // listener a recycled view already had.
            holder.setOnClickListener(R.id.submitTask1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onTaskReceive(s.getInx(),s.getCate(),s.getCoins());
                    }
                }
            });
        }else if (s.getStatus() == 2){//已领取

            // Claimed tasks keep the button visible with the grey background and a full bar.
            holder.setText(R.id.submitTask1,"已领取");
            holder.getView(R.id.submitTask1).setOnClickListener(null);
            holder.setVisible(R.id.strTips1, false);
            holder.setVisible(R.id.submitTask1, true);
            holder.a(R.id.submitTask1, R.drawable.btn_click_bg_gray);
            holder.setProgress(R.id.daily_task_progress,100);
            holder.setText(R.id.daily_task_progress_num,"100%");
        }
    }

    /**
     * Receives the inx, cate and coins of the tapped claimable task; the listener may be null, in
     * which case taps do nothing.
     */
    public interface drawLinstener{
        void onTaskReceive(int inx, String cate, String coins);
    }
}
