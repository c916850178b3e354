/*
 * Share dialog that sends a live room or an invite to Weibo, QQ, QZone, WeChat or WeChat Moments
 * through ShareSDK. Each constructor fills the shared title, text, image and link fields. `show`
 * builds the window once and wires every tile to `onClick`, which dismisses the dialog and
 * dispatches per platform. Only live-room shares attach `platformListener`. Its success path calls
 * `recordShare`, which reports the share to the server and bumps a per-user daily count, firing
 * `taskListener` for the first three shares of a day. `taskListener` is called directly there, so
 * it must be set through `setTaskListener` before a live share completes.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.ShareInvite;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

/**
 * 分享dialog
 */
public class ThirdShareDialog implements View.OnClickListener {
	private Activity context = null;
	private AlertDialog dialog = null;
	private RelativeLayout body = null;
	private LinearLayout sinaLayout, qzoneLyout, qqLayout, wechatLayout, memoryLayout;
	private TextView cancel;
	private String content,title,imageUrl,siteName,siteUrl,uid,shareUrl;
	private boolean isLiveShare = false;
	private RoomBottomMenuFragment.OnNewTaskListener taskListener;

	/**
	 * 直播分享
	 * @param activity
	 * @param model
	 */
	public ThirdShareDialog(Activity activity, LiveModel model){
		this.context = activity;
		Random random = new Random();
		// Picks one invite template at random and replaces every %s with the host's username.
		// `nextInt` throws if `App.inviteMessages` is empty.
		int getRan = random.nextInt(App.inviteMessages.size());
		content = App.inviteMessages.get(getRan).replace("%s",model.getHost().getUsername());
		title = model.getHost().getUsername() + "(" + model.getHost().getUid() + ")";;
		imageUrl = model.getHost().getAvatar();
		siteName = context.getString(R.string.app_name);
		siteUrl = AppConfig.baseUrl;
		uid = model.getHost().getUid();
		// The live link is the configured share URL with the host uid appended; the same uid is
		// what `recordShare` reports.
		shareUrl = AppConfig.shareUrl + uid;
		isLiveShare = true;
	}

	/**
	 * 邀请分享
	 * @param activity
	 */
	public ThirdShareDialog(Activity activity, ShareInvite shareInvite, String uid){
		this.context = activity;
		this.uid = uid;
		content = shareInvite.getContent();
		title = shareInvite.getTitle();
		imageUrl = shareInvite.getAvatar();
		siteName = context.getString(R.string.app_name);
		siteUrl = AppConfig.baseUrl;
		shareUrl = shareInvite.getLink();
		isLiveShare = false;
	}

	public void show(){
		// The window is built and listeners wired only on the first call. Later calls do nothing,
		// even after the dialog has been dismissed.
		if (dialog == null){
			dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

			// The width and content view are applied after `show`, to the window of the
			// already-showing dialog.
			p.width = (d.getWidth()); // 宽度设置为屏幕宽度

			Window window = dialog.getWindow();
			window.setAttributes(p);
			window.setContentView(R.layout.dialog_share_item);

			body = (RelativeLayout) window.findViewById(R.id.ly_body);
			sinaLayout = (LinearLayout) window.findViewById(R.id.shareSina);
			qqLayout = (LinearLayout) window.findViewById(R.id.shareQq);
			qzoneLyout = (LinearLayout) window.findViewById(R.id.shareQzone);
			wechatLayout = (LinearLayout) window.findViewById(R.id.shareWeiChat);
			memoryLayout = (LinearLayout) window.findViewById(R.id.shareMemory);
			cancel = (TextView) window.findViewById(R.id.cancel);

			// Taps on the body and on cancel also go through `onClick`, which dismisses the
			// dialog. Their ids match no case, so nothing is shared.
			body.setOnClickListener(this);
			cancel.setOnClickListener(this);
			sinaLayout.setOnClickListener(this);
			qqLayout.setOnClickListener(this);
			qzoneLyout.setOnClickListener(this);
			wechatLayout.setOnClickListener(this);
			memoryLayout.setOnClickListener(this);
		}
	}


	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()){
		case R.id.shareSina:
			shareTo(SinaWeibo.NAME);
			break;
			
		case R.id.shareQq:
			shareTo(QQ.NAME);
			break;
			
		case R.id.shareQzone:
			shareTo(QZone.NAME);
			break;
			
		case R.id.shareWeiChat:
			// WeChat gets a webpage-type share with title, text, image and link set here rather
			// than through `shareTo`.
			ShareParams sp = new ShareParams();
			sp.setTitle(title);
			sp.setText(content);
			sp.setImageUrl(imageUrl);
			sp.setUrl(shareUrl);
			sp.setShareType(Platform.SHARE_WEBPAGE);

			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			// 执行图文分享
			if (isLiveShare){
				weixin.setPlatformActionListener(platformListener);
			}
			weixin.share(sp);
			break;
			
		case R.id.shareMemory:
			ShareParams sp1 = new ShareParams();
			sp1.setTitle(title);
			sp1.setText(content);
			sp1.setImageUrl(imageUrl);
			sp1.setUrl(shareUrl);
			sp1.setShareType(Platform.SHARE_WEBPAGE);

			Platform memoory = ShareSDK.getPlatform(WechatMoments.NAME);
			// 执行图文分享
			if (isLiveShare) {
				memoory.setPlatformActionListener(platformListener);
			}
			memoory.share(sp1);
			dialog.dismiss();
			break;
		}
	}

	public void shareTo(String plateName){
		ShareParams sp = null;
		// Parameters are built only for Weibo, QQ and QZone. Weibo's text is the content followed
		// directly by the link.
		if (plateName.equals(SinaWeibo.NAME)){
			// 微博
			sp = new ShareParams();
			sp.setText(content+shareUrl);
		}else if (plateName.equals(QQ.NAME)){
			// QQ
			sp = new ShareParams();
			sp.setText(content);
			
		}else if (plateName.equals(QZone.NAME)){
			// qqzone
			sp = new ShareParams();
			sp.setText(content);
			
		}
		if (sp != null){
			if (imageUrl != null){
				sp.setImageUrl(imageUrl);
			}
			sp.setTitle(title);
			sp.setTitleUrl(shareUrl);
			sp.setImageUrl(imageUrl);
			sp.setUrl(shareUrl);
			sp.setSite(siteName);
			sp.setSiteUrl(siteUrl);
		}
		Platform platform = ShareSDK.getPlatform(plateName);

		// Only live-room shares get the listener, so invite shares never reach `recordShare`.
		if (isLiveShare){
			platform.setPlatformActionListener(platformListener);
		}
		platform.share(sp); //执行分享
	}

	public PlatformActionListener platformListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			ToastUtils.show(context,"分享成功");
			recordShare();
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {

		}

		@Override
		public void onCancel(Platform platform, int i) {
			// A cancel from QQ or QZone is treated like completion: it shows the toast and records
			// the share. Cancels from other platforms and all errors are ignored.
			if (platform.getName().equals("QQ") || platform.getName().equals("QZone")){
				// QQ和QQ空间的取消回调也按分享成功处理
				ToastUtils.show(context,"分享成功");
				recordShare();
			}
		}
	};

	public void setTaskListener(RoomBottomMenuFragment.OnNewTaskListener openTask) {
		this.taskListener = openTask;
	}

	private void recordShare() {
		HttpAction.getInstance().shareRoom(AppConfig.shareCallbackUrl, uid, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				DebugLogs.debug("onShareCallBack----onSuccess----");
				SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
				// Both date and time are taken in GMT+08, so the counter's day boundary is
				// midnight in that zone.
				timeformat.setTimeZone(TimeZone.getTimeZone("GMT+08"));

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
				String times = simpleDateFormat.format(new Date());
				String nowTime = timeformat.format(new Date());
				// Today's date is compared with the date stored under "dataTime". This method
				// itself writes only the "share" count.
				String nowTimes = SharedPreferencesTool.getString2(context, App.currentUser.uid, "dataTime");
				int share = SharedPreferencesTool.getInt2(context, App.currentUser.uid, "share");
				// The count resets on a new day or when the callback runs at exactly 00:00:00. For
				// example, a same-day stored 2 becomes 3 and still fires the task, while 3 becomes
				// 4 and does not.
				if (!times.equals(nowTimes) || nowTime.equals("00:00:00")) {
					//不是同一天则重新计数
					share = 0;
				}
				share = share + 1;
				SharedPreferencesTool.put(context, App.currentUser.uid, "share", share);
				// Only counts 1 to 3, the first three recorded shares of a day, activate the task.
				if (share < 4) {
					taskListener.onTaskActive();
				}
			}
		});
	}
}
