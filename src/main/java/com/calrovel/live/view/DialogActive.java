/*
 * Shows a centred promotion dialog as soon as it is constructed, with a background image loaded
 * from the model. It records the moment it was shown in shared preferences. Its detail button
 * closes the dialog and, when the model has a URL, opens WebActivity with a WebTransportModel. The
 * close button only dismisses.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.model.ActiveModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.utils.SPreferencesTool;
import com.calrovel.live.utils.Utility;

public class DialogActive {

	public DialogActive(final Activity activity,final ActiveModel activeModel) {
		AlertDialog dialog = new AlertDialog.Builder(activity, R.style.NormalDialog).create();
        Window window;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // A dialog must not be shown over a finishing activity. Even when it is skipped, the
        // window is still configured and the listeners attached below.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        window = dialog.getWindow();
        WindowManager.LayoutParams lp1 = window.getAttributes();
        window.setAttributes(lp1);
        window.setGravity(Gravity.CENTER);
        // The content view is set after show(). findViewById on the window only finds the layout's
        // views after this call.
        window.setContentView(R.layout.dialog_active);
        
        // Anonymous listeners need a final reference, so the dialog is copied here.
        final AlertDialog dialog_fnl=dialog;

        ImageView active_bg_iv = (ImageView) window.findViewById(R.id.active_bg);
        Button btnDetail = (Button) window.findViewById(R.id.btnDetail);
        ImageView btnClose = (ImageView) window.findViewById(R.id.btnClose);

        Glide.with(active_bg_iv.getContext())
                .load(activeModel.getImg())
                .into(active_bg_iv);

        // 记录本次显示的时间
		String times=Utility.formatDate(String.valueOf(System.currentTimeMillis()));
		// Stored under "showDialog" as a formatted time string. Reading code elsewhere can compare
		// it to decide when to show the dialog again.
		SPreferencesTool.getInstance().put(activity,"showDialog",times);

		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before checking the URL, so an empty URL still closes the dialog
				// without navigating.
				dialog_fnl.dismiss();
				WebTransportModel bannerModel = new WebTransportModel();
				bannerModel.url=activeModel.getUrl();
				bannerModel.title = activeModel.getTitle();
				if (!bannerModel.url.isEmpty()){
					Intent intent = new Intent(activity, WebActivity.class);
					Bundle bundle = new Bundle();
					// WebActivity reads the model from the "msgBanner" extra, so this key and the
					// Serializable model type must stay in step with it.
					bundle.putSerializable("msgBanner",bannerModel);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_fnl.dismiss();
            }
        });

	}

}
