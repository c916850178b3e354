/*
 * Builds and shows a full-width hot-rank dialog from a HotrankModel as soon as it is constructed.
 * It fills in the charm values of the neighbouring ranks and the current room's rank and four
 * stats. It may run a per-second countdown until the current rocket expires. The send button asks
 * for confirmation through a CommDialog before calling the caller's callback. The countdown timer
 * is shared state: the tick callback and the dismiss listener both null it out, so it never
 * outlives the dialog.
 */
package com.calrovel.live.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.HotrankModel;
import com.calrovel.live.utils.TimerUtil;

public class DialogHotRank {

	ImageView iconView;
	TextView nextCharmView;
	TextView hotCharmView;
	TextView lastCharmView;
	TextView hotRankView;
	TextView tipsView;
	TextView timeView;

	TextView hlzView;
	TextView hlzDetailView;
	TextView rqzView;
	TextView rqzDetailView;
	TextView mxzView;
	TextView mxzDetailView;
	TextView hrzView;
	TextView hrzDetailView;

	Button sendButton;

	/**
	 * 定时器
	 */
	private TimerUtil countdownTimer= null;

	@SuppressLint("SetTextI18n")
	public DialogHotRank(final Activity activity, HotrankModel model, boolean isManager, final CallBack callBack) {

		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.NormalDialog).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		// The listener is attached before show(), so every dismissal path cancels the countdown.
		// That includes tapping outside and both CommDialog buttons, and it stops ticks from
		// writing to a closed dialog's views.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 取消定时任务
				if(countdownTimer != null){
					countdownTimer.cancel();
					countdownTimer = null;
				}
			}
		});
		if (!activity.isFinishing()) {
			dialog.show();
		}

		Window window;
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display width. The attributes are applied before
		// setContentView.
		lp.width = display.getWidth();
		window = dialog.getWindow();
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_hotrank);

		nextCharmView = (TextView) window.findViewById(R.id.nextCharm);
		hotCharmView = (TextView) window.findViewById(R.id.hotCharm);
		lastCharmView = (TextView) window.findViewById(R.id.lastCharm);

		hlzView = (TextView) window.findViewById(R.id.strHlz);
		rqzView = (TextView) window.findViewById(R.id.strRqz);
		mxzView = (TextView) window.findViewById(R.id.strMxz);
		hrzView = (TextView) window.findViewById(R.id.strRhz);

		hotRankView = (TextView) window.findViewById(R.id.hotRank);

		hlzDetailView = (TextView) window.findViewById(R.id.strHlz_zz);
		rqzDetailView = (TextView) window.findViewById(R.id.strRqz_zz);
		mxzDetailView = (TextView) window.findViewById(R.id.strMxz_zz);
		hrzDetailView = (TextView) window.findViewById(R.id.strRhz_zz);

		iconView = (ImageView) window.findViewById(R.id.imageView3);

		tipsView = (TextView) window.findViewById(R.id.hotTips);
		timeView = (TextView) window.findViewById(R.id.hotTime);

		sendButton = (Button) window.findViewById(R.id.btnSend);

		// A charm value of "0" marks that there is no neighbour in that direction, so fixed text
		// is shown instead of the number.
		if (model.getLast().getCharm_val().equals("0")){
			lastCharmView.setText("无敌真寂寞");
		}else {
			lastCharmView.setText(model.getLast().getCharm_val());
		}
		if (model.getNext().getCharm_val().equals("0")){
			nextCharmView.setText("已经到底了");
		}else {
			nextCharmView.setText(model.getNext().getCharm_val());
		}

		// Puts a rocket icon on the right of the neighbour's value when its flag is set. The
		// bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
		// draws nothing without them.
		if (model.getNext().isExpire_time()){
			//下一个对应的图标
			Drawable img= activity.getResources().getDrawable(R.drawable.hotrocket);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			nextCharmView.setCompoundDrawables(null,null,img,null);
		}
		if (model.getLast().isExpire_time()){
			//上一个对应的图标
			Drawable img= activity.getResources().getDrawable(R.drawable.hotrocket);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			lastCharmView.setCompoundDrawables(null,null,img,null);
		}

		// An empty expire_time means no countdown and leaves the layout's default tip and time
		// text. Otherwise it must parse as a long, or Long.valueOf throws.
		if (!model.getCurrent().getExpire_time().isEmpty()){
			tipsView.setText("小火箭置顶倒计时");
			long dateMi = Long.valueOf(model.getCurrent().getExpire_time());

			long startTime = System.currentTimeMillis()/1000L;
			long endTime = (dateMi - startTime);
			// expire_time is in epoch seconds, so the remaining seconds are turned into
			// milliseconds. Example: an expiry 90 s from now gives 90000 ms, shown as "89S", "88S"
			// and so on, one tick per 1000 ms.
			long timeS = endTime * 1000L;

			countdownTimer = new TimerUtil(timeS, 1000, new TimerUtil.TimerListener2() {
				@Override
				public void onFinish3() {
					// Cancelling and nulling here means a later dismissal finds no timer to
					// cancel.
					countdownTimer.cancel();
					countdownTimer = null;
					if (tipsView != null){
						tipsView.setText("小火箭能够帮主播冲上排行榜，带ta去飞吧!");
					}
				}

				@Override
				public void onTick2(long millisUntilFinished) {
					timeView.setText((millisUntilFinished / 1000) + "S");
				}
			});
			countdownTimer.start();
		}

		// Manager-only breakdown lines. When isManager is false they keep the visibility set in
		// the layout.
		if (isManager){
			hlzDetailView.setVisibility(View.VISIBLE);
			rqzDetailView.setVisibility(View.VISIBLE);
			mxzDetailView.setVisibility(View.VISIBLE);
			hrzDetailView.setVisibility(View.VISIBLE);
		}

		hotRankView.setText("热"+model.getCurrent().getInx());

		hotCharmView.setText(model.getCurrent().getCharm_val());

		// Each stat string holds two comma-separated parts: the part after the comma is the
		// headline value and the part before it is the breakdown. Example: an hlz of "120,35"
		// shows 35 as the value and 120 as the pearls detail. A string without a comma throws
		// ArrayIndexOutOfBoundsException.
		hlzView.setText("活力值：" + model.getCurrent().getHlz().split(",")[1]);
		hlzDetailView.setText("【本场收取珍珠：" + model.getCurrent().getHlz().split(",")[0]+"】");
		rqzView.setText("人气值：" + model.getCurrent().getRqz().split(",")[1]+"点");
		rqzDetailView.setText("【今日观众总数：" + model.getCurrent().getRqz().split(",")[0]+"】");
		mxzView.setText("明星值：" + model.getCurrent().getMxz().split(",")[1]+"点");
		mxzDetailView.setText("【今日粉丝增长：" + model.getCurrent().getMxz().split(",")[0]+"】");
		hrzView.setText("火热值：" + model.getCurrent().getHrz().split(",")[1]+"点");
		hrzDetailView.setText("【今日被分享次数：" + model.getCurrent().getHrz().split(",")[0]+"】");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommDialog().show(activity, "要送出火箭吗？", "给主播送一枚小火箭，价值10000金币，带TA飞上热门榜", false, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
					@Override
					public void onCancel() {
						// Cancelling the confirmation also closes the rank dialog.
						dialog.dismiss();
					}

					@Override
					public void onConfirm() {
						// The callback may be null, in which case confirming only closes the
						// dialog.
						if (callBack != null){
							callBack.onConfirm();
						}
						dialog.dismiss();
					}
				});
			}
		});

	}

	public interface CallBack {
		void onConfirm();
	}

}
