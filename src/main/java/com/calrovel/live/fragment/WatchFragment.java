/*
 * Runs the screen a streamer sees before going live: it reads a location once, lets the user set a
 * title and cover photo, toggles beauty mode and camera, and opens a private room for high enough
 * VIP levels. Pressing start sends a create-room request. The parsed reply builds a LiveModel for
 * the host, and a push-URL request follows. Network replies come back as handler messages (1, 261,
 * 262, 288) handled in doHandler. Photo capture runs as a chain of activity results: camera 262 or
 * gallery 263, then crop 264, then upload. Each step shares imageUri and cover with the next. The
 * host must implement PushListener and call showStartPanel before any button works.
 */
package com.calrovel.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.DialogCallback;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.PushUrlModel;
import com.calrovel.live.model.StartLiveModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.GpsTracker;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.File;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * A fragment for publish .
 */
public class WatchFragment extends BaseFragment implements DialogCallback {

    /**Start panel*/
    RelativeLayout startPanel;
    ImageView btnBack;
    TextView titleView;
    TextView switchCameraText;
    TextView privateRoomText;
    TextView locationText;
    Button beautyButton;
    Button startLiveButton;
    View beautyView;
    EditText liveTitleEdit;
    LinearLayout barLayout;
    ImageView addPicView;
    /**
     * Set by showStartPanel. It is sent twice to createRoom and becomes both the AV room id and
     * the chat room id of the LiveModel.
     */
    private String roomId;

    private String liveTitle;

    /**
     * Stays null until an upload succeeds (message 262) or start is pressed. In that case it falls
     * back to the user's avatar.
     */
    private String cover = null;
    private boolean beautyEnabled = true;
    /**
     * True while the beauty overlay is shown. btn_use_beauty sets it and a tap on beautyView
     * clears it.
     */
    private boolean beautyOn=false;
    /**
     * Only mirrors whether switch was tapped an odd number of times. The camera change itself is
     * the listener's job.
     */
    private boolean cameraSwitched = false;

    private PictureObtain pictureObtain;
    private PushListener pushListener;

    /**
     * Filled from GpsTracker by message 1. latitude and longitude stay 0 when no tracker reading
     * was taken.
     */
    private String address= "";
    private GpsTracker gpsTracker;
    double latitude=0;
    double longitude=0;

    /**
     * Carries the image between activity results: it is set when a camera or gallery result
     * arrives and read again when crop result 264 returns.
     */
    private Uri imageUri;
    private CommDialog commDialog;

    private String pushUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is expected to implement PushListener. setPushListener can replace it
        // later.
        pushListener = (PushListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Location lookup starts as soon as views are bound. Click listeners are not wired until
        // showStartPanel.
        View view = inflater.inflate(R.layout.fragment_watch, container, false);
        btnBack = (ImageView) view.findViewById(R.id.btn_back);
        titleView = (TextView) view.findViewById(R.id.title);
        barLayout = (LinearLayout) view.findViewById(R.id.layout_bar);

        addPicView = (ImageView) view.findViewById(R.id.addPic);
        liveTitleEdit = (EditText) view.findViewById(R.id.liveTitle);
        startLiveButton = (Button) view.findViewById(R.id.startLive);
        startPanel = (RelativeLayout) view.findViewById(R.id.startPanel);


        switchCameraText = (TextView) view.findViewById(R.id.tv_switch_camera);
        beautyButton = (Button) view.findViewById(R.id.btn_use_beauty);
        beautyView = view.findViewById(R.id.view_beauty);
        privateRoomText = (TextView)view.findViewById(R.id.tv_private_room);
        locationText = (TextView) view.findViewById(R.id.tv_location);
        startLocation();
        return view;
    }

    public void setPushListener(PushListener listener){
        this.pushListener = listener;
    }

    private void startLocation() {
        // The tracker is read once when message 1 is handled. Start therefore uses whatever
        // address and coordinates existed at that moment.
        gpsTracker = new GpsTracker(getContext());
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * Callbacks to the host that owns the camera and push pipeline. After a successful start,
     * onLiveStarted and then onPushUrl arrive in that order. onPhotoRequested and onPreviewReady
     * bracket a camera capture.
     */
    public interface PushListener{
        void onPushUrl(String pushUrl);
        void onLiveStarted(LiveModel liveModel);
        void onPreviewReady();
        void onPhotoRequested();
        void onBack();
        void onSwitchCamera();
        void onBeautyOn();
        void onBeautyOff();
    }

    public void showStartPanel(String roomId){
        // This must run before any button works. It stores the room id, routes every click to
        // onClick, and creates the picture helper and dialog that onCancel, onConfirm and message
        // 261 depend on.
        this.roomId = roomId;
        startPanel.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        addPicView.setOnClickListener(this);
        startLiveButton.setOnClickListener(this);
        switchCameraText.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        beautyView.setOnClickListener(this);
        privateRoomText.setOnClickListener(this);
        pictureObtain = new PictureObtain();
        commDialog = new CommDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_back:
                if (pushListener != null){
                    pushListener.onBack();
                }
                break;
            case R.id.addPic:
                // This fragment is the chooser's DialogCallback: its cancel path (onCancel) takes
                // a photo and its confirm path (onConfirm) picks from the gallery.
                DialogchangHeadImage dialogchangHeadImage = new DialogchangHeadImage();
                dialogchangHeadImage.showCameraDialog(getActivity(), this);
                break;
            case R.id.view_beauty:
                // Tapping the beauty overlay leaves beauty mode and brings the start panel back.
                beautyOn = false;
                if (pushListener != null){
                    pushListener.onBeautyOff();
                }
                startPanel.setVisibility(View.VISIBLE);
                beautyView.setVisibility(View.GONE);
                break;
            case R.id.tv_private_room:
                // vip_level is a string. Only a non-empty value that parses to 3 or more opens the
                // password dialog. For example, "3" opens it, while "2", null or "" show the
                // refusal toast.
                if (App.currentUser.vip_level!=null&&!App.currentUser.vip_level.isEmpty()){
                    if (Integer.parseInt(App.currentUser.vip_level)>= 3){
                        PasswordFragmentDialog dialog = new PasswordFragmentDialog();
                        dialog.show(getFragmentManager(), "dialog");
                    }else {
                        ToastUtils.show(getActivity(),"银冠以下贵族无法开启私密直播间");
                    }
                }else {
                    ToastUtils.show(getActivity(),"银冠以下贵族无法开启私密直播间");
                }
                break;
            case R.id.tv_switch_camera:
                cameraSwitched = !cameraSwitched;
                if(pushListener != null) {
                    pushListener.onSwitchCamera();
                }
                break;
            case R.id.btn_use_beauty:
                // The first press enters beauty mode and swaps the start panel for the overlay. A
                // press while already on only turns beauty off and does not restore the panel.
                if (!beautyOn){
                    beautyOn = true;
                    if (pushListener != null){
                        pushListener.onBeautyOn();
                    }
                    startPanel.setVisibility(View.GONE);
                    beautyView.setVisibility(View.VISIBLE);
                }else {
                    beautyOn = false;
                    if (pushListener != null){
                        pushListener.onBeautyOff();
                    }
                }
                break;
            case R.id.startLive:
                // Without an uploaded cover the avatar is used, so cover is non-null when the
                // request is built.
                if (cover == null){
                    cover = App.currentUser.avatar;
                }
                // The loading dialog stays up until message 261 or onFailure dismisses it.
                LoadingDialog.showLoading(getActivity());
                liveTitle = liveTitleEdit.getText().toString().trim();
                // roomId fills two parameters. Coordinates are 0 and address is empty if no
                // location was read. App.lastError goes in the slot whose value later becomes the
                // LiveModel's room password.
                HttpAction.getInstance().createRoom(AppConfig.startLiveUrl
                        ,App.currentUser.uid
                        ,App.currentUser.token
                        ,App.currentUser.nickname
                        ,App.currentUser.avatar
                        ,liveTitle
                        ,cover
                        ,roomId
                        ,roomId
                        ,latitude
                        ,longitude
                        ,address
                        ,1
                        ,App.lastError
                        ,new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (response != null && handler != null){
                            // The raw body is handed to the handler as message 261, so parsing and
                            // view changes happen in doHandler.
                            handler.obtainMessage(261,response).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> request) {
                        super.onFailure(request);
                        if (handler != null){
                            // The dismiss and toast touch views, so they are posted through the
                            // handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                    ToastUtils.show(getActivity(),"开播失败");
                                }
                            });
                        }
                    }

                    @Override
                    public void dispatch(Object... responseContainer) {
                        super.dispatch(responseContainer);

                    }
                });
                break;
        }

    }

    @Override
    public void onCancel() {
        // The host is told first, then the camera intent starts with request code 262.
        // onActivityResult later answers with onPreviewReady.
        if (pushListener != null) {
            pushListener.onPhotoRequested();
        }
        pictureObtain.takePhoto(this,getActivity(), 262);
    }

    @Override
    public void onConfirm() {
        // Gallery path, with request code 263. Both paths end in crop request 264.
        pictureObtain.pickImage(this,263);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDismiss() {

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Message codes: 1 is location, 261 the start-room reply, 262 the cover-upload reply, 288
        // the push-URL reply. Message 262 is separate from request code 262 in onActivityResult.
        switch (msg.what) {
            case 1:
                if (gpsTracker != null){
                    address = gpsTracker.getAddress();
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                }
                // Both a null and an empty address show the placeholder text.
                if (address== null || address.equals("")){
                    locationText.setText("未知");
                }else {
                    locationText.setText(address);
                }
                break;
            case 261:
                CommonParseModel<StartLiveModel> startLiveModelCommonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonParseModel<StartLiveModel>>(){}.getType());
                // Success means errorCode is exactly "0". Anything else, including a missing code,
                // opens the error dialog with the server's errorInfo.
                if (startLiveModelCommonParseModel.errorCode != null && startLiveModelCommonParseModel.errorCode.equals("0")){
                    // Counts start at 0. Title, cover and room id are the values this fragment
                    // sent; anchor, vip level and stream URL come from the response data.
                    LiveModel myLiveModel = new LiveModel();
                    myLiveModel.setTitle(liveTitle);
                    myLiveModel.setXanchor(startLiveModelCommonParseModel.data.getXanchor());
                    myLiveModel.setAdmireCount(0);
                    myLiveModel.setCover(cover);
                    myLiveModel.setAvRoomId(roomId);
                    myLiveModel.setChatRoomId(roomId);
                    myLiveModel.setWatchCount(0L);
                    myLiveModel.setVip_level(startLiveModelCommonParseModel.data.getVip_level());
                    myLiveModel.setLevel(App.currentUser.level);
                    myLiveModel.setShow(false);
                    myLiveModel.setRoom_password(App.lastError);
                    myLiveModel.setPre("0");
                    myLiveModel.setSteamurl(startLiveModelCommonParseModel.data.getSteamurl());
                    LiveModel.HostBean hostBean = new LiveModel.HostBean();
                    hostBean.setUsername(App.currentUser.nickname);
                    hostBean.setUid(App.currentUser.uid);
                    hostBean.setAvatar(App.currentUser.avatar);
                    myLiveModel.setHost(hostBean);
                    if (pushListener != null){
                        pushListener.onLiveStarted(myLiveModel);
                        // The start panel hides only when a listener exists to take over.
                        startPanel.setVisibility(View.GONE);
                    }
                    LoadingDialog.dismissLoading();
                    // The push URL is requested only after a successful start, so onPushUrl always
                    // follows onLiveStarted.
                    requestPushUrl();
                }else {
                    LoadingDialog.dismissLoading();
                    if (commDialog != null){
                        // Confirming the error dialog sends the host back via onBack. Cancelling
                        // leaves the start panel open for another try.
                        commDialog.show(getActivity(), "开播提示", startLiveModelCommonParseModel.errorInfo, true, R.color.color_ff7800,"确认","取消", new CommDialog.Callback() {
                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onPositive() {
                                if (pushListener != null){
                                    pushListener.onBack();
                                }

                            }
                        });
                    }

                }
                break;
            case 262:
                CommonParseModel<String> commonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonParseModel<String>>(){}.getType());
                if (commonParseModel != null && HttpFunction.isSuccessCode(commonParseModel.code)){
                    // On a success code the upload's message field becomes the cover, replacing
                    // the avatar fallback used at start.
                    cover = commonParseModel.message;
                }
                break;
            case 288:
                CommonParseModel<PushUrlModel> commonParseModel1 = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonParseModel<PushUrlModel>>(){}.getType());
                // Only a success code forwards the push URL. Otherwise the host receives nothing.
                if (HttpFunction.isSuccessCode(commonParseModel1.code)){
                    pushUrl = commonParseModel1.data.pushUrl;
                    if (pushListener != null){
                        pushListener.onPushUrl(pushUrl);
                    }
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pushListener != null ) {
            // For a camera request the host gets onPreviewReady 200 ms later even when the user
            // cancelled. This pairs with the onPhotoRequested sent in onCancel.
            if (requestCode == 262) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushListener.onPreviewReady();
                    }
                }, 200);
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 262:
                    // The camera wrote to the helper's own URI, so the image is read from there
                    // rather than from data.
                    imageUri = pictureObtain.getCameraUri(getContext());
                    pictureObtain.refreshGallery(getActivity(),imageUri);
                    pictureObtain.cropImage(this, imageUri, 264, 800, 800);

                    break;
                case 263:
                    if (data != null) {
                        // A fresh crop target is stored in imageUri so result 264 can find the
                        // cropped file.
                        imageUri = pictureObtain.createCropUri();
                        pictureObtain.cropImage(this, data.getData(), imageUri, 264, 800, 800);
                    }
                    break;
                case 264:
                    // imageUri still holds the crop output set by the 262 or 263 branch.
                    String picPath = pictureObtain.getRealPath(getActivity(),imageUri);
                    File file = new File(picPath);

                    if (file.exists()) {
                        try {
                            Bitmap photoPic = pictureObtain.decodeBitmap(picPath);
                            final String changHeadString = pictureObtain.saveBitmap(photoPic);
                            // The preview shows the crop at once with 15 px rounded corners. cover
                            // itself changes only when message 262 reports a successful upload.
                            Glide.with(addPicView.getContext()).load(imageUri).bitmapTransform(
                                    new RoundedCornersTransformation(addPicView.getContext(),15,0, RoundedCornersTransformation.CornerType.ALL)).into(addPicView);
                            // The saved bitmap path is uploaded as "cover", and the reply becomes
                            // message 262.
                            HttpAction.getInstance().requestAsync(AppConfig.uploadImageUrl, "cover", changHeadString
                                    , App.currentUser.uid
                                    , App.currentUser.token, new HttpBusinessCallback() {

                                        @Override
                                        public void onSuccess(String response) {
                                            super.onSuccess(response);
                                            if (response != null && handler != null) {
                                                handler.obtainMessage(262, response).sendToTarget();
                                            }

                                        }
                                    });

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                    break;

                default:
                    break;

            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Fetches the push address for the current user. Its reply arrives as message 288, which
     * passes the URL to the host.
     */
    private void requestPushUrl(){
        HttpAction.getInstance().getRoomConfig(AppConfig.myPushUrl
                , App.currentUser.uid
                , App.currentUser.token
                , new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (response != null && handler != null){
                            handler.obtainMessage(288,response).sendToTarget();
                        }
                    }
                });
    }
}
