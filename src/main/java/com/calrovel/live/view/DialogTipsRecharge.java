/*
 * Shows a tips dialog with two actions: copying a fixed text to the clipboard, and launching
 * WeChat. show() builds the dialog only on its first call. The WeChat action checks through
 * ShareSDK that the client is installed, then starts WeChat's launcher activity and dismisses the
 * dialog.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.calrovel.live.R;
import com.calrovel.live.utils.ToastUtils;

public class DialogTipsRecharge {

	private AlertDialog dialog = null;
	private Activity activity;

	public DialogTipsRecharge(Activity activity){
		this.activity = activity;
	}

	public void show(){
		// Because the dialog is built only while the field is null, calls after the first do
		// nothing, even once the dialog has been dismissed.
		if(dialog == null){
			dialog = new AlertDialog.Builder(activity).create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);
			// The content is set after show() so the window's findViewById can find the two
			// buttons.
			window.setContentView(R.layout.dialog_tips_recharge);

			TextView btnCopy = (TextView) window.findViewById(R.id.btn_copy);
			LinearLayout btnJump = (LinearLayout) window.findViewById(R.id.btn_open_wechat);

			btnCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copyToClipboard();
				}
			});

			btnJump.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWechat();
					dialog.dismiss();
				}
			});

		}
	}

	private void openWechat(){
		Platform wxp = ShareSDK.getPlatform(Wechat.NAME);
		// ShareSDK's client check decides between a toast and the launch. No intent is started
		// when it reports WeChat missing.
		boolean isInstalled = wxp.isClientValid();
		if (!isInstalled) {
			ToastUtils.show(activity,"您还未安装微信客户端");
		}else {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// FLAG_ACTIVITY_NEW_TASK starts WeChat in its own task instead of on top of this app's
			// back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			activity.startActivityForResult(intent, 0);
		}
	}

	private void copyToClipboard(){
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the legacy android.text.ClipboardManager, which stores plain text through setText.
		cmb.setText("示例直播号");
		ToastUtils.show(activity,"复制成功，可以发给朋友们了。");
	}

}
