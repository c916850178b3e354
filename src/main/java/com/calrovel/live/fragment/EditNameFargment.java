/*
 * Edits one profile field, chosen by the position argument: 1 for nickname and 2 for sign.
 * onCreate reads that argument into fieldType, onCreateView shows the matching EditText, and
 * submit checks and sends only that field to the profile-update URL, leaving the others empty. The
 * shared callback posts the raw response as message 261. On success, doHandler writes the accepted
 * value to App.currentUser and the cache and then finishes the activity.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DelHtml;
import com.calrovel.live.utils.EditTextLimitTextWatcher;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNameFargment extends BaseFragment  {
    @InjectView(R.id.editText)
    EditText editText;
    @InjectView(R.id.editSign)
    EditText editSign;
    /**
     * Stays 0 when no argument is given; with 0, neither editor is set up and submit sends
     * nothing.
     */
    private  int fieldType=0;
    private String content;

    /**
     * Stores param under position, which onCreate reads back into fieldType.
     */
    public static EditNameFargment newInstance(int param) {
        EditNameFargment fragment = new EditNameFargment();
        Bundle args = new Bundle();
        args.putInt("position", param);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            fieldType = params.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_name, container, false);
        ButterKnife.inject(this, rootView);
        switch (fieldType){
            case 1:
                // Limits the nickname input using 16 and the length tip, then prefills it with the
                // current nickname.
                EditTextLimitTextWatcher editTextLimitTextWatcher = new EditTextLimitTextWatcher(getContext(), editText, 16, getContext().getString(R.string.tips_nickname_islenght));
                editText.addTextChangedListener(editTextLimitTextWatcher);
                editText.setText(App.currentUser.nickname);
                editSign.setVisibility(View.GONE);
                break;
            case 2:
                // Unlike the nickname, the sign editor is not prefilled.
                editText.setVisibility(View.GONE);
                editSign.setVisibility(View.VISIBLE);

                break;
        }

        return rootView;
    }



    /**
     * content is kept in a field so that doHandler stores exactly the value that was sent once the
     * server accepts it.
     */
    public void submit(){
        switch (fieldType){
            case 1:
                // Tags are stripped first, so every check and the request use the stripped text.
                content = DelHtml.delHtmlTags(editText.getText().toString());
                if(content.indexOf("\ufee9")>=0){
                    ToastUtils.show(getActivity(), getString(R.string.tips_illegal_string));
                    return;
                }
                // A name made only of spaces counts as empty, but a non-empty name is sent
                // untrimmed.
                if(content.trim().isEmpty()){
                    ToastUtils.show(getActivity(), getString(R.string.tips_nickname_isempty) );
                    return;
                }
                // find matches a single character, so any one of these ASCII or full-width marks
                // anywhere in the name rejects it.
                String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？√]"; //这里面写要过滤的字符

                Pattern pattern = Pattern.compile(regex);
                Matcher m = pattern.matcher(content);
                if (m.find()) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_illegal_string));
                    return;
                }
                // Only the nickname slot is filled; birthday, sign and sex go out as empty
                // strings.
                HttpAction.getInstance().updateProfile(AppConfig.updateUserInfoUrl, App.currentUser.uid, App.currentUser.token, content,"","","", callback);
                break;
            case 2:
                // The sign is sent without tag stripping or other checks, and it may be empty.
                content = editSign.getText().toString();
                HttpAction.getInstance().updateProfile(AppConfig.updateUserInfoUrl, App.currentUser.uid, App.currentUser.token,"","",content,"",  callback);
                break;
        }

    }
    /**
     * Moves the raw response onto the handler as message 261, so parsing and UI work happen in
     * doHandler.
     */
    private HttpBusinessCallback callback = new HttpBusinessCallback() {
        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            if(handler!=null){handler.obtainMessage(261, s).sendToTarget(); }

        }
    };


    /**
     * 提交个人信息修改结果
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
            switch (msg.what){
                case 261:   //提交结果返回
                    CommonParseModel model = JsonUtil.getInstance().fromJson(msg.obj.toString(),CommonParseModel.class);
                    if(model!=null){
                        // A non-success code shows the server message, and a null parse does
                        // nothing.
                        if(HttpFunction.isSuccessCode(model.code)){
                            switch (fieldType){
                                case 1:
                                    if(content!=null){
                                        App.currentUser.nickname = content;
                                        CacheDataManager.getInstance().update("nickname",content,App.currentUser.uid);
                                    }
                                    break;
                                case 2:
                                    if(content!=null){
                                        App.currentUser.sign = content;
                                        CacheDataManager.getInstance().update("sign",content,App.currentUser.uid);
                                    }
                                    break;
                            }
                            // The activity closes only on success, so a rejected value leaves the
                            // editor open.
                            getActivity().finish();
                        }else {
                            try {
                                // Any exception thrown while showing the toast is swallowed.
                                ToastUtils.show(getActivity(), model.message );
                            }catch (Exception e){}

                        }

                    }
                    break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls both bound editors once the view is destroyed.
        ButterKnife.reset(this);
    }
}
