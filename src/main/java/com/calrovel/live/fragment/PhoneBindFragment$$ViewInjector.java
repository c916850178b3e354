/*
 * Binds the twelve views that PhoneBindFragment marks with @InjectView to its package-visible
 * fields, and later clears them. inject looks up each view by resource id through the Finder and
 * casts it to the field's type. reset sets every one of those fields back to null.
 */
package com.calrovel.live.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class PhoneBindFragment$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, whose description string names the field so that
     * a missing id can be reported. Each result is cast to the field's declared widget type, so an
     * id that points to a different kind of view fails at the cast. Reached through
     * ButterKnife.inject from the fragment's onCreateView, so the fields are only usable after
     * that call.
     */
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.PhoneBindFragment target, Object source) {
        Object view;
        view = finder.findRequiredView(source, R.id.str, "field 'str'");
        target.str = (TextView) view;
        view = finder.findRequiredView(source, R.id.strPhone, "field 'strPhone'");
        target.strPhone = (TextView) view;
        view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.btnBack = (ImageView) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
        target.layoutBar = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.IsBind, "field 'IsBind'");
        target.IsBind = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.userId, "field 'userId'");
        target.userId = (EditText) view;
        view = finder.findRequiredView(source, R.id.code, "field 'code'");
        target.code = (EditText) view;
        view = finder.findRequiredView(source, R.id.strCode, "field 'strCode'");
        target.strCode = (TextView) view;
        view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
        target.btnLogin = (Button) view;
        view = finder.findRequiredView(source, R.id.layoutBind, "field 'layoutBind'");
        target.layoutBind = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.btnUnBind, "field 'btnUnBind'");
        target.btnUnBind = (Button) view;
    }

    /**
     * Nulls the same twelve fields, so the fragment keeps no reference to views after its view is
     * gone. Reached through ButterKnife.reset in onDestroyView.
     */
    public static void reset(com.calrovel.live.fragment.PhoneBindFragment target) {
        target.str = null;
        target.strPhone = null;
        target.btnBack = null;
        target.title = null;
        target.layoutBar = null;
        target.IsBind = null;
        target.userId = null;
        target.code = null;
        target.strCode = null;
        target.btnLogin = null;
        target.layoutBind = null;
        target.btnUnBind = null;
    }
}
