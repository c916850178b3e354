/*
 * Binds the ten views of EditInfoFragment by resource id and clears them again. inject looks up
 * each id in the given source through ButterKnife's Finder and casts it to the field's type. The
 * description string names the field and appears in the error raised when a required view is
 * missing. reset nulls exactly the same ten fields, so it has to stay in step with inject whenever
 * a binding is added or removed.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class EditInfoFragment$$ViewInjector {
    /**
     * Every lookup is required, so the inflated layout must contain all ten ids, and each cast
     * assumes the view under that id has the matching class.
     */
    public static void inject(ButterKnife.Finder finder, final EditInfoFragment target, Object source) {
        target.headImage = (ImageView) finder.findRequiredView(source, R.id.headImage, "field 'headImage'");
        target.layoutHead = (LinearLayout) finder.findRequiredView(source, R.id.layout_head, "field 'layoutHead'");
        target.nickname = (TextView) finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
        target.layoutNickname = (LinearLayout) finder.findRequiredView(source, R.id.layout_nickname, "field 'layoutNickname'");
        target.six = (TextView) finder.findRequiredView(source, R.id.six, "field 'six'");
        target.layoutSix = (LinearLayout) finder.findRequiredView(source, R.id.layout_six, "field 'layoutSix'");
        target.birthday = (TextView) finder.findRequiredView(source, R.id.birthday, "field 'birthday'");
        target.layoutBirthday = (LinearLayout) finder.findRequiredView(source, R.id.layout_birthday, "field 'layoutBirthday'");
        target.signContent = (TextView) finder.findRequiredView(source, R.id.signContent, "field 'signContent'");
        target.layoutSign = (LinearLayout) finder.findRequiredView(source, R.id.layout_sign, "field 'layoutSign'");
    }

    /**
     * Called through ButterKnife.reset, after which the fragment no longer holds any of these
     * views.
     */
    public static void reset(EditInfoFragment target) {
        target.headImage = null;
        target.layoutHead = null;
        target.nickname = null;
        target.layoutNickname = null;
        target.six = null;
        target.layoutSix = null;
        target.birthday = null;
        target.layoutBirthday = null;
        target.signContent = null;
        target.layoutSign = null;
    }
}
