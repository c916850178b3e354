/*
 * Binds EditNameFargment's two EditText fields by id through ButterKnife's Finder; both ids must
 * exist in the layout, and reset nulls both fields.
 */
package com.calrovel.live.fragment;

import android.widget.EditText;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class EditNameFargment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, EditNameFargment target, Object source) {
        target.editText = (EditText) finder.findRequiredView(source, R.id.editText, "field 'editText'");
        target.editSign = (EditText) finder.findRequiredView(source, R.id.editSign, "field 'editSign'");
    }

    public static void reset(EditNameFargment target) {
        target.editText = null;
        target.editSign = null;
    }
}
