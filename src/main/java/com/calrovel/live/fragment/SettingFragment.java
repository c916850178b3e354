/*
 * Handles the two settings rows. Feedback opens FeedbackFragment inside FragmentMgrActivity;
 * sign-out asks for confirmation, then clears the local session and restarts at the start screen.
 */
package com.calrovel.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.view.CommDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;

/**
 * The settings page (FragmentMgrActivity "SettingFragment", from Me and the own home page): opens
 * the feedback form and signs out.
 */
public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        rootView.findViewById(R.id.setting_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.setting_logout).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // BaseFragment.onClick does nothing, so this call has no effect of its own.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_feedback:
                Intent intent = new Intent(getActivity(), FragmentMgrActivity.class);
                // The fragment to host is named through the FRAGMENTNAME extra.
                intent.putExtra("FRAGMENTNAME", "FeedbackFragment");
                startActivity(intent);
                break;
            case R.id.setting_logout:
                new CommDialog().show(getActivity(), getString(R.string.dialog_title_tips),
                        getString(R.string.setting_logout_confirm), false, R.color.color_ff9600,
                        getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel),
                        new CommDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                // Sign-out runs only when the dialog's confirm button is pressed.
                                logout();
                            }
                        });
                break;
        }
    }

    /**
     * Tells the server, then signs out here whatever it answers: the IM session ends, the cached
     * user is wiped and the app starts over from the start screen.
     */
    private void logout() {
        if (App.currentUser != null) {
            // The uid and token are read here, before currentUser is cleared below. The empty
            // callback means the server's answer is ignored.
            HttpAction.getInstance().logout(AppConfig.logoutUrl, App.currentUser.uid, App.currentUser.token,
                    new HttpBusinessCallback());
        }
        App.currentUser = null;
        TCLoginMgr.getInstance().logout();
        // Once the table is cleared, CacheDataManager.loadUser() returns null.
        CacheDataManager.getInstance().deleteAll();
        // The start screen is launched before the existing activities are finished, so the app is
        // never left with no activity.
        startActivity(new Intent(getActivity(), StartActivity.class));
        // The loop runs over a copy, so changes to App.activities while activities finish cannot
        // disturb it.
        for (Activity activity : new ArrayList<>(App.activities)) {
            activity.finish();
        }
    }
}
