/*
 * Binds FeedbackFragment's two EditText fields by resource id from the inflated source, and reset
 * sets both back to null. editText holds the link and editSign the feedback text.
 */
package com.calrovel.live.fragment;

import android.widget.EditText;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class FeedbackFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final FeedbackFragment target, Object source) {
		target.editText = (EditText) finder.findRequiredView(source, R.id.editText, "field 'editText'");
		target.editSign = (EditText) finder.findRequiredView(source, R.id.editSign, "field 'editSign'");
	}

	public static void reset(FeedbackFragment target) {
		target.editText = null;
		target.editSign = null;
	}
}
