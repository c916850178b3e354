/*
 * Binds the nine views that RegisterFragment uses from its inflated layout through ButterKnife,
 * and clears those same nine fields again when the view is torn down.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class RegisterFragment$$ViewInjector {
    /**
     * Each required lookup fails with the quoted field name in its error if that id is absent from
     * source. A missing view therefore stops inject before the later fields are set. Each cast
     * assumes the layout's view type matches the field type.
     */
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.RegisterFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.userId, "field 'userId'");
        target.userId = (EditText) view;
        view = finder.findRequiredView(source, R.id.code, "field 'code'");
        target.code = (EditText) view;
        view = finder.findRequiredView(source, R.id.layout_code, "field 'layoutCode'");
        target.layoutCode = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.passWord, "field 'passWord'");
        target.passWord = (EditText) view;
        view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
        target.btnLogin = (Button) view;
        view = finder.findRequiredView(source, R.id.strCode, "field 'strCode'");
        target.strCode = (TextView) view;
        view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.btnBack = (ImageView) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
        target.layoutBar = (RelativeLayout) view;
    }

    /**
     * Nulling all nine fields drops the fragment's view references; RegisterFragment reaches this
     * through ButterKnife.reset in onDestroyView.
     */
    public static void reset(com.calrovel.live.fragment.RegisterFragment target) {
        target.userId = null;
        target.code = null;
        target.layoutCode = null;
        target.passWord = null;
        target.btnLogin = null;
        target.strCode = null;
        target.btnBack = null;
        target.title = null;
        target.layoutBar = null;
    }
}
