/*
 * Runs the identity check screen: the user enters a real name and ID card number, submitting sends
 * them to the server, and a successful reply carries an authURL and a business number, bizNo. The
 * screen opens that URL in Alipay or offers to install it, and on a later onResume queries the
 * status of bizNo, marking the user authenticated and finishing when the server reports success.
 * HTTP callbacks post messages to uiHandler, and doHandler dispatches on msg.what. A separate path
 * lets the user take or pick a photo, crop it to 800 by 800 and preview it in addPic.
 */
package com.calrovel.live.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.BaseActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.DialogCallback;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthFragment extends BaseActivity {
    @InjectView(R.id.btn_back)
    ImageView btnBack;

    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;

    @InjectView(R.id.btnConfirm)
    Button btnConfirm;
    @InjectView(R.id.addPic)
    ImageView addPic;
    @InjectView(R.id.relName)
    EditText relName;
    @InjectView(R.id.strCdCard)
    EditText strCdCard;
    @InjectView(R.id.strPhone)
    EditText strPhone;


    private PictureObtain pictureObtain;
    private Uri picUri;
    private String picPath = null;
    private boolean picSelected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*☆===========沉浸式状态栏兼容==============☆*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the layout extends under the status bar, which is tinted color_0e0e17.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_0e0e17));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the status bar is made translucent instead; older versions keep the
            // default window.
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // The content view must be set before ButterKnife.inject(this), which finds the views in
        // it; the listener calls below rely on the injected fields.
        setContentView(R.layout.fragment_identityauth);
        ButterKnife.inject(this);

        btnConfirm.setOnClickListener(this);
        addPic.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        pictureObtain=new PictureObtain();
        // Stays disabled until a text field changes.
        btnConfirm.setEnabled(false);

        bindTextWatcher(relName);
        bindTextWatcher(strCdCard);
        bindTextWatcher(strPhone);
    }
    /**
     * The button state follows whichever field changed last: any edit enables it, and leaving the
     * edited field empty disables it even if the other fields hold text. For example, typing a
     * name enables it, and clearing the phone field afterwards disables it again.
     */
    private void bindTextWatcher(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnConfirm.setBackgroundResource(R.drawable.apply_auth_bg_pre);
                btnConfirm.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    btnConfirm.setBackgroundResource(R.drawable.apply_auth_bg_pre);
                    btnConfirm.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnConfirm:
                submitAuth();
                break;
            case R.id.addPic:
                // The camera button reports onCancel and the album button onConfirm.
                new DialogchangHeadImage<>().showCameraDialog(this, new DialogCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onConfirm() {
                        // Request codes 262 and 263 come back in onActivityResult, which routes
                        // both into a crop with request 264.
                        pictureObtain.pickImage(IdentityAuthFragment.this, 263);
                    }

                    @Override
                    public void onCancel() {
                        pictureObtain.takePhoto(IdentityAuthFragment.this, 262);
                    }
                });
                break;
        }

    }

    /**
     * Only name and ID card are sent; the phone field is not read. Reads App.currentUser, which must
     * be non-null here.
     */
    private void submitAuth() {

        // No local validation is done; empty or malformed values go to the server, and its reply
        // decides the outcome.
        String realName = relName.getText().toString();
        String idCard = strCdCard.getText().toString();
        HttpAction.getInstance().bindBankCard(realName, idCard,
                Base64Utils.encode("demoapp://demo.example:8080/IdentityAuthFragment".getBytes()),
                App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            // Success goes to case 283, which reads authURL and bizNo; failure posts what 2, a
            // generic input-error toast. Nothing is posted when uiHandler is null.
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (uiHandler!=null){
                    uiHandler.obtainMessage(283,result).sendToTarget();;
                }
            }

            @Override
            public void onFailure(Map<String, ?> resultMap) {
                super.onFailure(resultMap);
                if (uiHandler!=null){
                    uiHandler.obtainMessage(2).sendToTarget();
                }
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Messages come from three places: 283 from submitAuth, 2 from its failure path, and 1
        // from the status query in onResume; case 261 handles a CommonModel reply.
        switch (msg.what) {
            case 261:
                CommonModel commonModel=  JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonModel>(){}.getType());
                LoadingDialog.dismissLoading();
                // Both a success code and code 422 mark auth in the cache and finish; 422 shows
                // the server message instead of the submitted-for-review text. Unlike case 1, this
                // branch leaves App.currentUser.auth unchanged.
                if(HttpFunction.isSuccessCode(commonModel.code)){
                    CacheDataManager.getInstance().update("auth",true, App.currentUser.uid);
                    ToastUtils.show(IdentityAuthFragment.this,"已提交审核！");
                    finish();
                }else if(commonModel.code.equals("422")){
                    CacheDataManager.getInstance().update("auth",true, App.currentUser.uid);
                    ToastUtils.show(IdentityAuthFragment.this,commonModel.message);
                    finish();
                }else{
                    // A server message containing Lack Of Param Or Invalid is replaced by a local
                    // prompt to recheck the input; other messages are shown as sent.
                    if(commonModel.message.contains("Lack Of Param Or Invalid")){
                        ToastUtils.show(this, "输入错误,请确认是否输入正确!!");
                    }else {
                        ToastUtils.show(this, commonModel.message);
                    }
                }
                break;
            case 2:
                ToastUtils.show(IdentityAuthFragment.this,"信息输入有误，请重新输入");
                break;
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (HttpFunction.isSuccessCode(jsonObject.optString("code"))) {
                        // Sets both the in-memory flag and the cached auth value before finishing.
                        App.currentUser.auth= true;
                        CacheDataManager.getInstance().update("auth",true, App.currentUser.uid);
                        ToastUtils.show(this, "认证成功");
                        finish();
                    } else {
                        ToastUtils.show(this, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged; no toast is shown and the screen
                    // stays open.
                    e.printStackTrace();
                }
                break;
            case 283:
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (HttpFunction.isSuccessCode(jsonObject.optString("code"))) {
                        String data = jsonObject.optString("data");
                        // data is read as a string and parsed again; if it is absent, optString
                        // returns an empty string, new JSONObject throws, and the catch below only
                        // logs.
                        JSONObject jsonObject2 = new JSONObject(data);
                        String authURL = jsonObject2.optString("authURL");
                        // Stored so that onResume, which runs when this activity comes back to the
                        // foreground, queries its status.
                        bizNo = jsonObject2.optString("bizNo");
                        startAlipayAuth(authURL);

                    } else {
                        ToastUtils.show(this, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Opens authURL inside Alipay through its alipays scheme when some app handles that scheme,
     * and otherwise asks whether to open the download page.
     */
    private void startAlipayAuth(String authURL) {
        // 检查是否安装了支付宝
        if (isAlipayInstalled()) {
            // 直接调起支付宝认证
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // authURL is URL-encoded so its own separators stay inside the url parameter; the
            // one-argument encode uses the platform default charset.
            String url = "alipays://platformapi/startapp?appId=20000067" +
                    "&url=" + java.net.URLEncoder.encode(authURL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            // The dialog is built and shown first because getButton returns the buttons only after
            // show() has created them, so the colours are set afterwards.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转支付宝下载页面
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // 设置按钮文字颜色
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.BLUE);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(Color.BLACK);
        }
    }

    private boolean isAlipayInstalled() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://"));
        // GET_RESOLVED_FILTER only adds filter details to each result; any non-empty list counts
        // as installed.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                android.content.pm.PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }
    private  String                       bizNo                  = "";  ////获取结果
    @Override
    public void onResume(){
        super.onResume();
        // Skipped until submitAuth's reply has set bizNo; each resume while it is set repeats the
        // query, whose reply goes to case 1. Only onSuccess is handled, so a failed query shows
        // nothing.
        if(!bizNo.isEmpty()){
            HttpAction.getInstance().getBizStatus(bizNo, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (uiHandler!=null){
                        uiHandler.obtainMessage(1,result).sendToTarget();
                    }
                }
            }) ;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving picUri and the preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera result is read from the URI PictureObtain reports, not from data,
                // then added to the gallery and cropped to 800 by 800 under request 264.
                case 262:
                    //拍照
                    picUri = pictureObtain.getCameraUri(IdentityAuthFragment.this);
                    pictureObtain.refreshGallery(IdentityAuthFragment.this, picUri);
                    pictureObtain.cropImage(IdentityAuthFragment.this, picUri, 264, 800, 800);
                    break;
                case 263:
                    //相册选择图片
                    if (data != null) {
                        // The picked image is the crop source and a fresh URI from createCropUri
                        // is the output, so picUri names the crop result in both paths.
                        picUri = pictureObtain.createCropUri();
                        pictureObtain.cropImage(IdentityAuthFragment.this, data.getData(), picUri, 264, 800, 800);
                    }
                    break;
                case 264:
                    // Uses picUri from case 262 or 263; a missing file is skipped silently.
                    String path = pictureObtain.getRealPath(IdentityAuthFragment.this, picUri);
                    if (new File(path).exists()) {
                        try {
                            Bitmap bitmap = pictureObtain.decodeBitmap(path);
                            picPath = pictureObtain.saveBitmap(bitmap);
                            // The preview loads picUri with 30-pixel rounded corners on all sides
                            // and zero margin; picPath holds the path returned by saveBitmap for
                            // the re-saved bitmap.
                            Glide.with(addPic.getContext()).load(picUri).bitmapTransform(new RoundedCornersTransformation(addPic.getContext(),30,0,RoundedCornersTransformation.CornerType.ALL)).diskCacheStrategy(DiskCacheStrategy.ALL).into(addPic);
                            // Set only after decoding, saving and starting the load all finish
                            // without throwing.
                            picSelected=true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    }
}
