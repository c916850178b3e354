/*
 * Shows and edits the current user's profile: avatar, nickname, the six field, birthday and sign.
 * initView binds the views, reloads App.currentUser from CacheDataManager and starts a server
 * fetch. Both that fetch and onResume post message 257, whose handler refills every view from the
 * cache. A new avatar goes through onActivityResult as capture or pick (262 or 263), then crop
 * (264), then upload, and ends in message 268 or 1. Nickname and sign are edited in another screen
 * opened through FragmentMgrActivity, while sexCode and birthdayText stay in fields until
 * submitProfile sends them with the cached nickname and sign.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.funaction.DialogCallback;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.uploadPicModle;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 编辑资料填写的页面 页面逻辑
 */
public class EditInfoFragment extends BaseFragment implements com.calrovel.live.funaction.DialogCallback,DatePickerDialog.OnDateSetListener {
    /**
     * These ten views are set by ButterKnife.inject in initView and nulled by ButterKnife.reset in
     * onDestroyView, so they can only be used between those two calls.
     */
    @InjectView(R.id.headImage)
    ImageView headImage;
    @InjectView(R.id.layout_head)
    LinearLayout layoutHead;
    @InjectView(R.id.nickname)
    TextView nickname;
    @InjectView(R.id.layout_nickname)
    LinearLayout layoutNickname;
    @InjectView(R.id.six)
    TextView six;
    @InjectView(R.id.layout_six)
    LinearLayout layoutSix;
    @InjectView(R.id.birthday)
    TextView birthday;
    @InjectView(R.id.layout_birthday)
    LinearLayout layoutBirthday;
    @InjectView(R.id.signContent)
    TextView signContent;
    @InjectView(R.id.layout_sign)
    LinearLayout layoutSign;
    /**
     * Sent unchanged to updateProfile and kept in step with the six label; any cached value other
     * than exactly 男 maps to 2.
     */
    private String sexCode = "1";   //男:1; 女:2;  默认是1
    /**
     * Set by saveBitmap after a crop; if decoding or saving throws, it keeps its earlier value,
     * null on the first attempt.
     */
    private String  avatarData = null;    //上传的头像图片数据
    private PictureObtain pictureObtain;
    /**
     * Has to outlive the capture or pick result, because case 264 reads it to find the cropped
     * file.
     */
    private Uri imageUri; // 拍照时这张图片的路径
    private DatePickerDialog datePicker;
    /**
     * Birthday text sent by submitProfile: seeded from the cached age on message 257 and replaced
     * by onDateSet.
     */
    private String birthdayText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_info, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Order matters: views must be injected before listeners are attached, and App.currentUser
     * must be loaded before fetchUserInfo reads its uid and token.
     */
    private void initView(View rootView) {
        //先初始化时间设置对话框
        Calendar calendar = Calendar.getInstance();

        // The picker opens on today's date, with the month zero-based as Calendar returns it,
        // which matches the month onDateSet receives.
        datePicker = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        pictureObtain = new PictureObtain();   //初始化图片获取方式
        ButterKnife.inject(this, rootView);
        App.currentUser  = CacheDataManager.getInstance().loadUser();
        // All five rows share this fragment's onClick, which dispatches on the view id.
        layoutHead.setOnClickListener(this);
        layoutNickname.setOnClickListener(this);
        layoutSix.setOnClickListener(this);
        layoutBirthday.setOnClickListener(this);
        layoutSign.setOnClickListener(this);
        fetchUserInfo();
        // Reads loginUser rather than App.currentUser to seed sexCode; the next 257 message sets
        // it again from the cached user.
        if(CacheDataManager.getInstance().loginUser.sex.equals("男")){
            sexCode = "1";
        }else{
            sexCode = "2";
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting 257 on each resume redraws from the cache, which also picks up nickname or sign
        // values saved by the other editing screen.
        handler.obtainMessage(257).sendToTarget();

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // Rebuilds every field from the cache, so a sex or birthday that was picked but not
            // submitted is replaced whenever this message arrives.
            case 257:   //加载用户资料
                App.currentUser = CacheDataManager.getInstance().loadUser();
                // Glide shows the default drawable while loading and on error, loads a tenth-size
                // thumbnail first and crops the image to a circle.
                Glide.with(headImage.getContext())
                        .load(App.currentUser.avatar)
                        .placeholder(R.drawable.defult_crop)
                        .error(R.drawable.defult_crop)
                        .bitmapTransform(new CropCircleTransformation(headImage.getContext()))
                        .thumbnail(0.1f)
                        .into(headImage);
                String sexTip = App.currentUser.sex;
                six.setText(sexTip);
                // Same mapping as in initView: only the exact text 男 gives code 1.
                if (sexTip.equals("男")) {
                    sexCode = "1";
                }  else{
                    sexCode = "2";
                }
                // The cached age is shown as the birthday and seeds birthdayText, so submitProfile
                // resends it unchanged unless a date is picked.
                birthday.setText(App.currentUser.age);
                birthdayText = App.currentUser.age;
                nickname.setText(App.currentUser.nickname);
                signContent.setText(App.currentUser.sign);
                break;
            case 268:   //头像上传完成
                // msg.obj is the avatar address from the upload response; it is drawn, and then
                // stored in the cache under the user's uid.
                App.currentUser.avatar = msg.obj.toString();
                Glide.with(headImage.getContext())
                        .load(App.currentUser.avatar)
                        .placeholder(R.drawable.defult_crop)
                        .error(R.drawable.defult_crop)
                        .bitmapTransform(new CropCircleTransformation(headImage.getContext()))
                        .thumbnail(0.1f)
                        .into(headImage);
                LoadingDialog.dismissLoading();
                CacheDataManager.getInstance().update("avatar",App.currentUser.avatar,App.currentUser.uid);
                break;

            case 1:   //头像上传失败
                // Sent by the upload's onFailure; it closes the loading dialog opened before the
                // upload.
                LoadingDialog.dismissLoading();
                ToastUtils.show(getActivity(), "头像上传失败!");
                break;


            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_head:
                // This fragment is the dialog's callback; its onCancel starts the camera and its
                // onConfirm opens the gallery.
                new DialogchangHeadImage().showCameraDialog(getActivity(), this);
                break;
            case R.id.layout_nickname:
                Intent intent = new Intent(getActivity(), FragmentMgrActivity.class);
                // The FRAGMENTNAME value is the only thing that differs from the sign row's
                // intent.
                intent.putExtra("FRAGMENTNAME", "EditNameFargment");
                startActivity(intent);
                break;
            case R.id.layout_six:
                // The same callback object is used; onShow sets the code to 2 and onDismiss sets
                // it to 1.
                new DialogchangHeadImage().showSexDialog(getActivity(), this);
                break;
            case R.id.layout_birthday:
                // Today is the latest date the picker offers.
                datePicker.setMaxDate(Calendar.getInstance());
                datePicker.show(getActivity().getFragmentManager(), "datepicker");
                break;
            case R.id.layout_sign:
                Intent intent1 = new Intent(getActivity(), FragmentMgrActivity.class);
                intent1.putExtra("FRAGMENTNAME", "EditNameFargment1");
                startActivity(intent1);
                break;
            default:
                break;
        }
    }


    /**
     * 获取用户资料
     */
    private void fetchUserInfo() {
        // With a success code the returned user is saved and 257 is posted to redraw from the
        // cache; other codes go to dispatch, and a null parse is ignored.
        HttpAction.getInstance().getUserStatus(AppConfig.getMultiInfoUrl,
                App.currentUser.uid,
                App.currentUser.token,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        CommonParseModel<LoginModel> model = (CommonParseModel<LoginModel>) JsonUtil.getInstance().fromJson(
                                s,
                                new TypeToken<CommonParseModel<LoginModel>>() {
                                }.getType());
                        if (model != null) {
                            if (HttpFunction.isSuccessCode(model.code)) {
                                new UserInfoDBModel().SaveUserInfo(model.data);
                                DebugLogs.log("----->"+ CacheDataManager.getInstance().loadUser(App.currentUser.uid));
                                // The null check covers a handler that is unset when the response
                                // arrives.
                                if(handler!=null){ handler.obtainMessage(257).sendToTarget();}
                            }else {
                                dispatch(new Object[]{model.code});
                            }
                        }
                    }
                });

    }


    /**
     * 将整个资料修改上传
     */
    public void submitProfile() {
        // Sends the nickname and sign as already cached, plus the pending birthdayText and
        // sexCode, in one request.
        HttpAction.getInstance().updateProfile(AppConfig.updateUserInfoUrl,
                App.currentUser.uid,
                App.currentUser.token,
                App.currentUser.nickname,
                birthdayText,
                App.currentUser.sign,
                sexCode,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        super.onSuccess(response);
                        // isAdded guards getActivity, which returns null once the fragment is
                        // detached.
                        if (isAdded()) {
                            // Parsing, cache writes and toasts run on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    DebugLogs.log("--------------->" + response);
                                    CommonParseModel model = JsonUtil.getInstance().fromJson(response,CommonParseModel.class);
                                    if(model!=null){
                                        if(HttpFunction.isSuccessCode(model.code)){
                                            // Turns the code back into the display text kept in
                                            // the cache, the reverse of the 257 mapping.
                                            if (sexCode.equals("1")) {
                                                CacheDataManager.getInstance().update("sex","男",App.currentUser.uid);  //男
                                            } else {
                                                CacheDataManager.getInstance().update("sex","女",App.currentUser.uid);   //女
                                            }
                                            CacheDataManager.getInstance().update("sign",App.currentUser.sign,App.currentUser.uid);
                                            CacheDataManager.getInstance().update("age",birthdayText,App.currentUser.uid);
                                            // Reloading after the three updates keeps
                                            // App.currentUser in line with the cache.
                                            App.currentUser  = CacheDataManager.getInstance().loadUser();
                                            ToastUtils.show(getActivity(), "保存成功");

                                        }else {
                                            // Any non-success code gets this same tip.
                                            ToastUtils.show(getActivity(), "资料无修改");
                                        }

                                    }
                                }
                            });
                        }
                    }
                });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo; //裁剪后的图片
        // Cancelled or failed results are ignored, so the crop and upload chain stops.
        if (resultCode == android.app.Activity.RESULT_OK) {

            // Request codes chain: 262 (camera) and 263 (gallery) both start a crop that returns
            // here as 264, and 264 uploads the result.
            switch (requestCode) {
                case 262:   //照相机
                    // The result Intent is not read here; the capture uri comes from pictureObtain
                    // and is also used as the crop output, at 800 by 800.
                    imageUri = pictureObtain.getCameraUri(getContext());
                    pictureObtain.refreshGallery(getActivity(), imageUri);
                    pictureObtain.cropImage(this, imageUri, 264, 800, 800);
                    break;
                case 263: //相册
                    if (data != null) {
                        // A fresh output uri is made for the crop, while the picked image's uri
                        // serves only as the crop input.
                        imageUri  = pictureObtain.createCropUri();
                        pictureObtain.cropImage(this, data.getData(), imageUri, 264, 800, 800);
                    }
                    break;

                case 264:   //裁剪完成
                    // imageUri holds the crop output for both routes; if that file is missing, the
                    // break skips the upload.
                    String realPath = pictureObtain.getRealPath(getActivity(), imageUri);
                    File file = new File(realPath);
                    if (file.exists()) {
                        try {
                            // The decoded crop is saved by saveBitmap, and the string it returns
                            // is uploaded as the avatar value.
                            photo = pictureObtain.decodeBitmap(realPath);
                            avatarData = pictureObtain.saveBitmap(photo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                    //上传图片
                    // The loading dialog is closed only by case 268, case 1 or the error branch of
                    // the upload.
                    LoadingDialog.showLoading(getActivity(),null);
                    // The avatar is sent to the same profile-update URL, under the field name
                    // avatar.
                    HttpAction.getInstance().requestAsync(AppConfig.updateUserInfoUrl, "avatar", avatarData, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            DebugLogs.log("头像上传地址"+response);
                            final CommonParseModel<uploadPicModle> result = (CommonParseModel<uploadPicModle>) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<uploadPicModle>>() {
                            }.getType());
                            if (result != null) {
                                if (HttpFunction.isSuccessCode(result.code)) {
                                    if(handler!=null){
                                    // The returned avatar address becomes msg.obj for case 268.
                                    handler.obtainMessage(268, result.data.getAvatar()).sendToTarget();
                                    }
                                } else {
                                    if (handler != null) {
                                        // A non-success code closes the dialog and shows the
                                        // server message through a posted Runnable instead of a
                                        // message id.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                LoadingDialog.dismissLoading();
                                                ToastUtils.show(getContext(), result.message);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Map<String, ?> headers) {
                            super.onFailure(headers);
                            if (handler != null) {
                                handler.obtainMessage(1).sendToTarget();

                            }
                        }
                    });

            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending 257 and 268 messages are removed before the reset, since handling them touches
        // views that reset sets to null.
        handler.removeMessages(257);
        handler.removeMessages(268);
        ButterKnife.reset(this);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // month arrives zero-based, so month 0 is written as 1, and there is no zero padding, so
        // day 5 is written as 5.
        birthdayText = year + "-" + (month + 1) + "-" + day;
        birthday.setText(birthdayText);

    }

    //头像的更改
    @Override
    public void onCancel() {
        // Request 262 comes back to onActivityResult as the camera case.
        pictureObtain.takePhoto(this, getActivity(), 262);
    }


    @Override
    public void onConfirm() {
        // Request 263 comes back to onActivityResult as the gallery case.
        pictureObtain.pickImage(this, 263);
    }


    //选中是女的时候
    @Override
    public void onShow() {
        // Only the local code and label change here; nothing is saved until submitProfile runs.
        sexCode = "2";
        six.setText("女");
    }

    @Override
    public void onDismiss() {
        // The counterpart of onShow: code 1 with the label 男, still saved only by submitProfile.
        sexCode = "1";
        six.setText("男");
    }


}
