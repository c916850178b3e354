/*
 * Shows a seven-day sign-in dialog that marks the days already signed, pulses the next day's tile,
 * and on a button press sends one sign-in request and then plays a success animation showing that
 * day's coin reward. The caller passes the signed-day count and the seven reward strings through
 * setSignData before the view is built. onCreateView then binds the views, fills the tiles and
 * draws the starting state through updateDayState. The request callback parses the response and
 * posts a message code to revLiveInfoHandler, which updates the tiles, shows the result and writes
 * the new coin total to CacheDataManager. The isRequesting flag, shared by onClick, the handler
 * and the failure callback, blocks a second request while one is pending, and onDestroyView drops
 * queued messages and cancels the animations the dialog holds.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.HGAlertDialog;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DailyAttendanceNewFragmentDialog extends DialogFragment implements View.OnClickListener {

    private LinearLayout signInfoLayout;            //签到里面的信息布局
    /**
     * Shows the signed-day count; initViews fills it only when at least seven rewards were
     * supplied.
     */
    private TextView signDayNumText;
    /**
     * The seven day tiles, in day order; updateDayState gives the first N of them the signed
     * background.
     */
    private FrameLayout attendanceLayout1;
    private FrameLayout attendanceLayout2;
    private FrameLayout attendanceLayout3;
    private FrameLayout attendanceLayout4;
    private FrameLayout attendanceLayout5;
    private FrameLayout attendanceLayout6;
    private FrameLayout attendanceLayout7;

    /**
     * Reward labels for days 1 to 7, filled from dayRewards indexes 0 to 6.
     */
    private TextView attendanceNum1;
    private TextView attendanceNum2;
    private TextView attendanceNum3;
    private TextView attendanceNum4;
    private TextView attendanceNum5;
    private TextView attendanceNum6;
    private TextView attendanceNum7;

    /**
     * Pulse views for days 1 to 6. Day 7 has no pulse view, so the pulse never moves onto the last
     * tile.
     */
    private ImageView attendanceBgAnim1;
    private ImageView attendanceBgAnim2;
    private ImageView attendanceBgAnim3;
    private ImageView attendanceBgAnim4;
    private ImageView attendanceBgAnim5;
    private ImageView attendanceBgAnim6;
    /**
     * Second view of each pulse pair; startBgAnimation runs bgAnimation2 on it while the first
     * view runs bgAnimation1.
     */
    private ImageView attendanceBgAnim1Alt;
    private ImageView attendanceBgAnim2Alt;
    private ImageView attendanceBgAnim3Alt;
    private ImageView attendanceBgAnim4Alt;
    private ImageView attendanceBgAnim5Alt;
    private ImageView attendanceBgAnim6Alt;

    private TextView attendanceButton;
    private ImageView closeButton;

    /**
     * Overlays for days 1 to 7 that updateDayState makes visible once a day counts as signed.
     */
    private ImageView attendanceBg1;
    private ImageView attendanceBg2;
    private ImageView attendanceBg3;
    private ImageView attendanceBg4;
    private ImageView attendanceBg5;
    private ImageView attendanceBg6;
    private ImageView attendanceBg7;

    //签到成功的布局内容。
    private ImageView signSuccessAnim1;
    /**
     * Views of the success panel that playSignSuccessAnimation reveals after the sign-in panel
     * shrinks away.
     */
    private ImageView signSuccessAnim2;
    private TextView signSuccessInfo;
    private ImageView signSuccessConfirm;
    private LinearLayout signSuccessLayout;

    /**
     * The two pulse animations are shared by whichever tile pair is pulsing, so only one pair
     * animates at a time.
     */
    private Animation bgAnimation1;
    private Animation bgAnimation2;


    /**
     * Index i holds the reward for day i + 1. setSignData replaces this list with the caller's
     * list, and that list may be null.
     */
    private List<String> dayRewards = new ArrayList<>();    //各天签到奖励
    /**
     * Number of days already signed, as passed to setSignData; a successful sign-in does not
     * change it.
     */
    private int signedDayCount;
    /**
     * Set by onClick once a request is sent; cleared by message 11 and by the failure callback.
     */
    private boolean isRequesting = false;

    /**
     * Created without an explicit Looper, so it runs its callback on the thread that builds the
     * fragment; the network callbacks reach the UI only through this handler.
     */
    private Handler revLiveInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries the raw response body, which is parsed again here to recheck
                // its code.
                case 1: { //签到成功，请求成功
                    CommonModel liveModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonModel>() {
                    }.getType());
                    if (liveModel != null) {
                        if (HttpFunction.isSuccessCode(liveModel.code)) {
                            //改变界面状态
                            updateDayState(signedDayCount + 1, false);


                            // The new day index is signedDayCount + 1, but the reward index is
                            // signedDayCount. For example, with a count of 2, tiles 1 to 3 are
                            // marked and dayRewards.get(2), the third day's reward, is shown and
                            // added.
                            if (dayRewards != null) {
                                // After a full week (count 7), updateDayState(8) above matches no
                                // case, and the reward wraps to day 1 at index 0.
                                if (signedDayCount >= 7) {
                                    signedDayCount = 0;
                                }

                                playSignSuccessAnimation(dayRewards.get(signedDayCount));

                                // New coin total = current balance + reward, both parsed as long;
                                // for example, "120" and "30" give 150.
                                String temp = App.currentUser.coin;
                                long finalCoin = 0;
                                try {
                                    long coin = Long.parseLong(temp);
                                    long add = Long.parseLong(dayRewards.get(signedDayCount));
                                    finalCoin = coin + add;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // Only the cached "coin" value for this uid is written here.
                                CacheDataManager.getInstance().update("coin", String.valueOf(finalCoin), String.valueOf(App.currentUser.uid));

                            }

                        } else
                            Toast.makeText(getContext(), liveModel.message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 11://提示用户绑定微信号

                    // Offers the bind dialog. Only its onRelogin callback acts, by opening
                    // FragmentTransparentActivtiy with the fragment name in the FRAGMENTNAME
                    // extra; onExit does nothing.
                    new HGAlertDialog(getActivity(), R.layout.dialog_bind_weichat, true, true, new HGAlertDialog.Callback() {
                        @Override
                        public void onExit() {
                        }

                        @Override
                        public void onRelogin() {
                            Intent i = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                            i.putExtra("FRAGMENTNAME", "BindWeiChatFragment");
                            startActivity(i);
                        }
                    }).show();
                    // Only this branch and a failed request re-enable the sign-in button. After a
                    // success or an error of type 22, isRequesting stays true for the life of the
                    // fragment.
                    isRequesting = false;
                    break;
                // Message 22 carries the server's message text, which is shown as a toast.
                case 22://其他错误，直接提示
                    ToastUtils.show(getContext(), msg.obj.toString());
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; a plain Handler does
            // nothing there.
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the dialog is created, so it is called in onCreate rather than in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_new_daily_attendance_fragment, container, false);

        // Must come first, because initViews and setOnClickListener read the fields it assigns.
        bindViews(v);

        initViews();

        setOnClickListener();


        return v;
    }


    private void initViews() {
        // With fewer than seven rewards, or a null list, the labels and the day-count text keep
        // their layout values; the animations and tile state are still set up.
        if (dayRewards != null && dayRewards.size() >= 7) {
            attendanceNum1.setText(dayRewards.get(0));
            attendanceNum2.setText(dayRewards.get(1));
            attendanceNum3.setText(dayRewards.get(2));
            attendanceNum4.setText(dayRewards.get(3));
            attendanceNum5.setText(dayRewards.get(4));
            attendanceNum6.setText(dayRewards.get(5));
            attendanceNum7.setText(dayRewards.get(6));

            signDayNumText.setText("您已签到" + signedDayCount + "天");
        }

        // Both animations are loaded once here and reused for every tile pair by startBgAnimation.
        bgAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_bg_anim1);
        bgAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_bg_anim2);

        // A linear interpolator keeps the animation at a constant rate instead of the default
        // ease-in and ease-out.
        LinearInterpolator lin = new LinearInterpolator();
        bgAnimation1.setInterpolator(lin);
        bgAnimation2.setInterpolator(lin);

        //初始化签到状态界面
        updateDayState(signedDayCount, true);
    }

    /**
     * s is the number of signed days. Cases 1 to 7 mark tiles 1 to s and hide their pulse views.
     * When isAnimation is true, the pulse stops on tile s and starts on tile s + 1. For example, s
     * = 3 marks tiles 1 to 3, clears pair 3 and starts pair 4. Values outside 0 to 7 match no case
     * and change nothing.
     */
    private void updateDayState(int s, boolean isAnimation) {
        switch (s) {
            // With nothing signed, the only change is the pulse on day 1, and only when animating.
            case 0: //未签到
                if (isAnimation) {
                    startBgAnimation(attendanceBgAnim1, attendanceBgAnim1Alt);
                }
                break;
            // The success path calls this with isAnimation false: the earlier pulse pair is hidden
            // by GONE only, and no pulse starts on the next tile.
            case 1: //第一天签到
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceBgAnim1.setVisibility(View.GONE);
                attendanceBgAnim1Alt.setVisibility(View.GONE);

                if (isAnimation) {
                    clearBgAnimation(attendanceBgAnim1, attendanceBgAnim1Alt);

                    startBgAnimation(attendanceBgAnim2, attendanceBgAnim2Alt);
                }
                break;
            case 2:
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum2.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg2.setVisibility(View.VISIBLE);

                attendanceBgAnim1.setVisibility(View.GONE);
                attendanceBgAnim1Alt.setVisibility(View.GONE);
                attendanceBgAnim2.setVisibility(View.GONE);
                attendanceBgAnim2Alt.setVisibility(View.GONE);

                if (isAnimation) {
                    clearBgAnimation(attendanceBgAnim2, attendanceBgAnim2Alt);
                    startBgAnimation(attendanceBgAnim3, attendanceBgAnim3Alt);
                }
                break;
            case 3:
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum2.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg2.setVisibility(View.VISIBLE);

                attendanceLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum3.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg3.setVisibility(View.VISIBLE);

                attendanceBgAnim1.setVisibility(View.GONE);
                attendanceBgAnim1Alt.setVisibility(View.GONE);
                attendanceBgAnim2.setVisibility(View.GONE);
                attendanceBgAnim2Alt.setVisibility(View.GONE);
                attendanceBgAnim3.setVisibility(View.GONE);
                attendanceBgAnim3Alt.setVisibility(View.GONE);

                if (isAnimation) {
                    clearBgAnimation(attendanceBgAnim3, attendanceBgAnim3Alt);

                    startBgAnimation(attendanceBgAnim4, attendanceBgAnim4Alt);
                }
                break;
            case 4:
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum2.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg2.setVisibility(View.VISIBLE);

                attendanceLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum3.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg3.setVisibility(View.VISIBLE);

                attendanceLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum4.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg4.setVisibility(View.VISIBLE);

                attendanceBgAnim1.setVisibility(View.GONE);
                attendanceBgAnim1Alt.setVisibility(View.GONE);
                attendanceBgAnim2.setVisibility(View.GONE);
                attendanceBgAnim2Alt.setVisibility(View.GONE);
                attendanceBgAnim3.setVisibility(View.GONE);
                attendanceBgAnim3Alt.setVisibility(View.GONE);
                attendanceBgAnim4.setVisibility(View.GONE);
                attendanceBgAnim4Alt.setVisibility(View.GONE);

                if (isAnimation) {
                    clearBgAnimation(attendanceBgAnim4, attendanceBgAnim4Alt);

                    startBgAnimation(attendanceBgAnim5, attendanceBgAnim5Alt);
                }
                break;
            case 5:
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum2.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg2.setVisibility(View.VISIBLE);

                attendanceLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum3.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg3.setVisibility(View.VISIBLE);

                attendanceLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum4.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg4.setVisibility(View.VISIBLE);

                attendanceLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum5.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg5.setVisibility(View.VISIBLE);

                attendanceBgAnim1.setVisibility(View.GONE);
                attendanceBgAnim1Alt.setVisibility(View.GONE);
                attendanceBgAnim2.setVisibility(View.GONE);
                attendanceBgAnim2Alt.setVisibility(View.GONE);
                attendanceBgAnim3.setVisibility(View.GONE);
                attendanceBgAnim3Alt.setVisibility(View.GONE);
                attendanceBgAnim4.setVisibility(View.GONE);
                attendanceBgAnim4Alt.setVisibility(View.GONE);
                attendanceBgAnim5.setVisibility(View.GONE);
                attendanceBgAnim5Alt.setVisibility(View.GONE);

                if (isAnimation) {
                    clearBgAnimation(attendanceBgAnim5, attendanceBgAnim5Alt);

                    startBgAnimation(attendanceBgAnim6, attendanceBgAnim6Alt);
                }
                break;
            // Day 6 has no day-7 pulse pair to start, so this case only stops the pulse on pair 6.
            case 6:
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum2.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg2.setVisibility(View.VISIBLE);

                attendanceLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum3.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg3.setVisibility(View.VISIBLE);

                attendanceLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum4.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg4.setVisibility(View.VISIBLE);

                attendanceLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum5.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg5.setVisibility(View.VISIBLE);

                attendanceLayout6.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum6.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg6.setVisibility(View.VISIBLE);

                attendanceBg5.setVisibility(View.VISIBLE);

                attendanceBgAnim1.setVisibility(View.GONE);
                attendanceBgAnim1Alt.setVisibility(View.GONE);
                attendanceBgAnim2.setVisibility(View.GONE);
                attendanceBgAnim2Alt.setVisibility(View.GONE);
                attendanceBgAnim3.setVisibility(View.GONE);
                attendanceBgAnim3Alt.setVisibility(View.GONE);
                attendanceBgAnim4.setVisibility(View.GONE);
                attendanceBgAnim4Alt.setVisibility(View.GONE);
                attendanceBgAnim5.setVisibility(View.GONE);
                attendanceBgAnim5Alt.setVisibility(View.GONE);
                attendanceBgAnim6.setVisibility(View.GONE);
                attendanceBgAnim6Alt.setVisibility(View.GONE);

                if (isAnimation) {
                    clearBgAnimation(attendanceBgAnim6, attendanceBgAnim6Alt);
                }
                break;
            // Day 7 touches no pulse views, because cases 1 to 6 have already hidden every pair.
            case 7:
                attendanceLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum1.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg1.setVisibility(View.VISIBLE);

                attendanceLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum2.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg2.setVisibility(View.VISIBLE);

                attendanceLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum3.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg3.setVisibility(View.VISIBLE);

                attendanceLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum4.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg4.setVisibility(View.VISIBLE);

                attendanceLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum5.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg5.setVisibility(View.VISIBLE);

                attendanceLayout6.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum6.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg6.setVisibility(View.VISIBLE);

                attendanceLayout7.setBackgroundResource(R.drawable.attendance_shape_corner1);
                attendanceNum7.setTextColor(Color.parseColor("#ffffff"));
                attendanceBg7.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Gives the two views of a pair different animations. Starting the shared instances on a new
     * pair moves the pulse there.
     */
    private void startBgAnimation(ImageView iv, ImageView iv2) {
        iv.startAnimation(bgAnimation1);
        iv2.startAnimation(bgAnimation2);
    }

    /**
     * Stops both views of a pair; their visibility is left to the caller.
     */
    private void clearBgAnimation(ImageView iv, ImageView iv2) {
        iv.clearAnimation();
        iv2.clearAnimation();
    }

    /**
     * Looks up every view by id from the inflated layout. Each cast must match the view type
     * declared in the layout, or it throws ClassCastException.
     */
    private void bindViews(View v) {
        signInfoLayout = (LinearLayout) v.findViewById(R.id.ll_sign_info);
        signDayNumText = (TextView) v.findViewById(R.id.tv_sign_day_num);
        attendanceLayout1 = (FrameLayout) v.findViewById(R.id.ll_attendance1);
        attendanceLayout2 = (FrameLayout) v.findViewById(R.id.ll_attendance2);
        attendanceLayout3 = (FrameLayout) v.findViewById(R.id.ll_attendance3);
        attendanceLayout4 = (FrameLayout) v.findViewById(R.id.ll_attendance4);
        attendanceLayout5 = (FrameLayout) v.findViewById(R.id.ll_attendance5);
        attendanceLayout6 = (FrameLayout) v.findViewById(R.id.ll_attendance6);
        attendanceLayout7 = (FrameLayout) v.findViewById(R.id.ll_attendance7);

        attendanceNum1 = (TextView) v.findViewById(R.id.tv_attendance_num1);
        attendanceNum2 = (TextView) v.findViewById(R.id.tv_attendance_num2);
        attendanceNum3 = (TextView) v.findViewById(R.id.tv_attendance_num3);
        attendanceNum4 = (TextView) v.findViewById(R.id.tv_attendance_num4);
        attendanceNum5 = (TextView) v.findViewById(R.id.tv_attendance_num5);
        attendanceNum6 = (TextView) v.findViewById(R.id.tv_attendance_num6);
        attendanceNum7 = (TextView) v.findViewById(R.id.tv_attendance_num7);

        // The ids ending in _2 belong to the Alt view of each pulse pair.
        attendanceBgAnim1 = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim1);
        attendanceBgAnim2 = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim2);
        attendanceBgAnim3 = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim3);
        attendanceBgAnim4 = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim4);
        attendanceBgAnim5 = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim5);
        attendanceBgAnim6 = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim6);
        attendanceBgAnim1Alt = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim1_2);
        attendanceBgAnim2Alt = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim2_2);
        attendanceBgAnim3Alt = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim3_2);
        attendanceBgAnim4Alt = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim4_2);
        attendanceBgAnim5Alt = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim5_2);
        attendanceBgAnim6Alt = (ImageView) v.findViewById(R.id.iv_attendance_bg_anim6_2);

        attendanceButton = (TextView) v.findViewById(R.id.btn_attendance);
        closeButton = (ImageView) v.findViewById(R.id.btn_close_attendance);

        attendanceBg1 = (ImageView) v.findViewById(R.id.iv_attendance_bg1);
        attendanceBg2 = (ImageView) v.findViewById(R.id.iv_attendance_bg2);
        attendanceBg3 = (ImageView) v.findViewById(R.id.iv_attendance_bg3);
        attendanceBg4 = (ImageView) v.findViewById(R.id.iv_attendance_bg4);
        attendanceBg5 = (ImageView) v.findViewById(R.id.iv_attendance_bg5);
        attendanceBg6 = (ImageView) v.findViewById(R.id.iv_attendance_bg6);
        attendanceBg7 = (ImageView) v.findViewById(R.id.iv_attendance_bg7);

        //签到成功界面的各个控件。
        signSuccessAnim1 = (ImageView) v.findViewById(R.id.iv_sign_succ_anim1);
        signSuccessAnim2 = (ImageView) v.findViewById(R.id.iv_sign_succ_anim2);
        signSuccessInfo = (TextView) v.findViewById(R.id.tv_sign_succ_info);
        signSuccessConfirm = (ImageView) v.findViewById(R.id.tv_sign_succ_comfirm);
        signSuccessLayout = (LinearLayout) v.findViewById(R.id.ll_sign_succ);
    }

    /**
     * The day tiles are registered here, but onClick handles only the sign-in, close and confirm
     * ids and ignores tile clicks in its default case.
     */
    private void setOnClickListener() {
        attendanceLayout1.setOnClickListener(this);
        attendanceLayout2.setOnClickListener(this);
        attendanceLayout3.setOnClickListener(this);
        attendanceLayout4.setOnClickListener(this);
        attendanceLayout5.setOnClickListener(this);
        attendanceLayout6.setOnClickListener(this);
        attendanceLayout7.setOnClickListener(this);

        attendanceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        signSuccessConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_attendance:
                // The guard allows one request at a time. Repeated taps while a request is pending
                // are ignored.
                if (!isRequesting) {
                    requestSignIn();
                    // Always sets the flag to true here, because the guard has just checked that
                    // it was false. The failure callback clears it through a post, so the reset
                    // runs after this line even if the callback fires at once.
                    isRequesting = !isRequesting;
                }
                break;
            // Both the close button and the success confirm button just dismiss the dialog.
            case R.id.btn_close_attendance:
                dismiss();
                break;
            case R.id.tv_sign_succ_comfirm:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * This posts to newUserSignUrl with the current uid and token. The result is routed by code: a
     * success code goes to message 1, "403" goes to message 11, and anything else goes to message
     * 22. A null or unparsable body counts as a failure: onFailure tells the user and lets the
     * button send again.
     */
    private void requestSignIn() {
        HttpAction.getInstance().getGiftList(AppConfig.newUserSignUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String obj) {
                super.onSuccess(obj);
                // A null body or one that does not parse goes through this class's own onFailure,
                // so the user sees the same error toast and the button works again.
                if (obj == null) {
                    onFailure(null);
                    return;
                }
                CommonModel info = JsonUtil.getInstance().fromJson(obj, new TypeToken<CommonModel>() {
                }.getType());
                if (info == null) {
                    onFailure(null);
                    return;
                }
                if (HttpFunction.isSuccessCode(info.code))//签到成功
                {
                    // The success message sends the unparsed body, which message 1 parses again;
                    // the other two send only info.message.
                    if (revLiveInfoHandler != null)
                        revLiveInfoHandler.obtainMessage(1, obj).sendToTarget();
                } else if ("403".equals(info.code)) {
                    if (revLiveInfoHandler != null)
                        revLiveInfoHandler.obtainMessage(11, info.message).sendToTarget();
                } else {
                    if (revLiveInfoHandler != null)
                        revLiveInfoHandler.obtainMessage(22, info.message).sendToTarget();
                }

            }

            @Override
            public void onFailure(Map<String, ?> obj) {
                // The flag is reset inside a post, so it runs on the handler's thread with the
                // other UI updates.
                super.onFailure(obj);
                if (revLiveInfoHandler != null)
                    revLiveInfoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRequesting = false;
                            ToastUtils.show(getContext(), "无法连接服务器!请检查网络.");
                        }
                    });
            }
        });
    }

    /**
     * Kept in fields so that onDestroyView can cancel them if the dialog closes mid-animation.
     */
    private ScaleAnimation hideAnimation;
    private ScaleAnimation showSuccessAnimation;

    /**
     * Runs in two 500 ms phases. The sign-in panel shrinks to nothing about its centre; then the
     * success panel is shown with the reward text and grows back from nothing.
     */
    private void playSignSuccessAnimation(final String signCoins) {
        hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The info panel is hidden only when the shrink ends, so it never disappears
                // before the animation finishes.
                signInfoLayout.setVisibility(View.GONE);

                signSuccessLayout.setVisibility(View.VISIBLE);

                signSuccessInfo.setText("签到成功,获得" + signCoins + "金币,明天记得来哦");

                showSuccessAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                showSuccessAnimation.setDuration(500);
                signSuccessLayout.startAnimation(showSuccessAnimation);

                // A fresh instance is loaded so that the tiles' shared bgAnimation1 is not
                // affected. Its duration is set to 5000 ms, replacing the value from the resource.
                successBgAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_bg_anim1);
                LinearInterpolator lin = new LinearInterpolator();
                successBgAnimation.setInterpolator(lin);
                successBgAnimation.setDuration(5000);
                signSuccessAnim2.startAnimation(successBgAnimation);

                // The resource must be an animation list: getDrawable is cast to AnimationDrawable
                // and started by hand, since an AnimationDrawable does not play by itself.
                signSuccessAnim1.setImageResource(R.drawable.sign_success_anim);
                successDrawable = (AnimationDrawable) signSuccessAnim1.getDrawable();
                successDrawable.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the shrink is the only step taken at call time; everything else waits for
        // onAnimationEnd.
        signInfoLayout.startAnimation(hideAnimation);
    }

    /**
     * Created only when the success panel appears, so it stays null unless a sign-in succeeded.
     */
    private Animation successBgAnimation;

    /**
     * Held so that onDestroyView can stop the frame animation.
     */
    private AnimationDrawable successDrawable;

    /**
     * Must be called before the view is created, since initViews reads both values. The list
     * reference is stored, not copied, so later changes by the caller show up here. signCts is
     * expected to be 0 to 7.
     */
    public void setSignData(int signCts, List<String> dayRewards) {
        this.signedDayCount = signCts;
        this.dayRewards = dayRewards;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears ButterKnife bindings for this fragment; the views here are found by findViewById
        // in bindViews.
        ButterKnife.reset(this);

        // Drops queued sign-in messages and the failure post, so none of them touch views after
        // the view is destroyed.
        if (revLiveInfoHandler != null) {
            revLiveInfoHandler.removeCallbacksAndMessages(null);
        }

        // Each animation is cancelled and its field nulled, which the null checks here rely on if
        // this runs again.
        if (bgAnimation1 != null) {
            bgAnimation1.cancel();
            bgAnimation1 = null;
        }

        if (bgAnimation2 != null) {
            bgAnimation2.cancel();
            bgAnimation2 = null;
        }

        if (successBgAnimation != null) {
            successBgAnimation.cancel();
            successBgAnimation = null;
        }

        if (hideAnimation != null) {
            hideAnimation.cancel();
            hideAnimation = null;
        }

        if (showSuccessAnimation != null) {
            showSuccessAnimation.cancel();
            showSuccessAnimation = null;
        }

        // Stops the success frame animation if it was started.
        if (successDrawable != null) {
            successDrawable.stop();
            successDrawable = null;
        }
    }
}
