/*
 * Binds and clears the view fields of IdentityAuthFragment: inject looks up each view by id in
 * source and casts it to the field's type, and reset sets the same seven fields back to null.
 */
package com.calrovel.live.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class IdentityAuthFragment$$ViewInjector {
    /**
     * Each lookup is required, so a layout lacking any of these ids fails here; the quoted field
     * name only labels that failure.
     */
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.IdentityAuthFragment target, Object source) {
        target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
        target.btnConfirm = (Button) finder.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm'");
        target.addPic = (ImageView) finder.findRequiredView(source, R.id.addPic, "field 'addPic'");
        target.relName = (EditText) finder.findRequiredView(source, R.id.relName, "field 'relName'");
        target.strCdCard = (EditText) finder.findRequiredView(source, R.id.strCdCard, "field 'strCdCard'");
        target.strPhone = (EditText) finder.findRequiredView(source, R.id.strPhone, "field 'strPhone'");
    }

    /**
     * Nulls exactly the fields that inject set.
     */
    public static void reset(com.calrovel.live.fragment.IdentityAuthFragment target) {
        target.btnBack = null;
        target.layoutBar = null;
        target.btnConfirm = null;
        target.addPic = null;
        target.relName = null;
        target.strCdCard = null;
        target.strPhone = null;
    }
}
