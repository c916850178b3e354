package com.calrovel.live.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框的字数：超出时截到 maxLength 并提示 tip
 */
public class EditTextLimitTextWatcher implements TextWatcher {
    private final Context context;
    private final EditText editText;
    private final int maxLength;
    private final String tip;

    public EditTextLimitTextWatcher(Context context, EditText editText, int maxLength, String tip) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.tip = tip;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length counts UTF-16 chars, so an emoji counts as two. Example: with maxLength 10,
        // pasting 15 chars keeps the first 10.
        if (s.length() > maxLength) {
            // 截断会再次回调本方法，那时长度已不超
            s.delete(maxLength, s.length());
            // Puts the cursor at the end of the cut text; without this it could point past the new
            // end.
            editText.setSelection(s.length());
            ToastUtils.show(context, tip);
        }
    }
}
