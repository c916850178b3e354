/*
 * Shows a seven-day sign-in dialog with a coin reward per day and sends the sign-in request when
 * its button is tapped. onCreateView inflates the layout, then initViews binds every cell and
 * paints it from two shared fields, coinRewards and signedDays. initListeners then wires the
 * clicks. The sign-in button calls requestAttendance, whose callback passes the raw response to a
 * Handler. The Handler parses it, increments signedDays, repaints the cells, shows the reward
 * toast, sets the next-day text and writes the new coin total to the local cache; onDestroyView
 * clears any message still queued.
 */
package com.calrovel.live.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DailyAttendanceFragmentDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Message code the HTTP callback uses when posting a non-null response, so that handleMessage
     * can pick it out in its switch.
     */
    private static final int REQUEST_SUCCESS = 1;

    /**
     * Cell n belongs to day n, and the same holds for the numbered TextViews and background
     * ImageViews below; showDayStates relies on this to highlight days in order.
     */
    private FrameLayout dayLayout1, dayLayout2, dayLayout3, dayLayout4, dayLayout5, dayLayout6, dayLayout7;
    private TextView
            dayNumber1, dayNumber2, dayNumber3, dayNumber4, dayNumber5, dayNumber6, dayNumber7,
            dayCoin1, dayCoin2, dayCoin3, dayCoin4, dayCoin5, dayCoin6, dayCoin7,
            attendanceButton;
    private ImageView
            closeButton,
            dayBackground1, dayBackground2, dayBackground3,
            dayBackground4, dayBackground5, dayBackground6, dayBackground7;

    /**
     * Count of days already signed, which sets how many leading cells showDayStates highlights. It
     * is read when the view is built and incremented by one after each successful sign-in. Values
     * outside 1 to 7 leave every cell in its layout default.
     */
    private int signedDays;
    /**
     * Reward per day as a string, where index 0 is day 1. Entries are passed to Integer.parseInt
     * when the cached coin total is updated, so each must be an integer string. It starts empty,
     * and every use is guarded by a check for at least seven entries.
     */
    private List<String> coinRewards = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the translucent no-title
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        View view = inflater.inflate(R.layout.dialog_daily_attendance_fragment, container, false);
        // Must run before initListeners, which dereferences the fields this call assigns.
        initViews(view);
        initListeners();
        return view;
    }

    private void initViews(View view) {
        dayLayout1 = (FrameLayout) view.findViewById(R.id.ll_attendance1);
        dayLayout2 = (FrameLayout) view.findViewById(R.id.ll_attendance2);
        dayLayout3 = (FrameLayout) view.findViewById(R.id.ll_attendance3);
        dayLayout4 = (FrameLayout) view.findViewById(R.id.ll_attendance4);
        dayLayout5 = (FrameLayout) view.findViewById(R.id.ll_attendance5);
        dayLayout6 = (FrameLayout) view.findViewById(R.id.ll_attendance6);
        dayLayout7 = (FrameLayout) view.findViewById(R.id.ll_attendance7);

        dayNumber1 = (TextView) view.findViewById(R.id.tv_attendance_num1);
        dayNumber2 = (TextView) view.findViewById(R.id.tv_attendance_num2);
        dayNumber3 = (TextView) view.findViewById(R.id.tv_attendance_num3);
        dayNumber4 = (TextView) view.findViewById(R.id.tv_attendance_num4);
        dayNumber5 = (TextView) view.findViewById(R.id.tv_attendance_num5);
        dayNumber6 = (TextView) view.findViewById(R.id.tv_attendance_num6);
        dayNumber7 = (TextView) view.findViewById(R.id.tv_attendance_num7);

        dayCoin1 = (TextView) view.findViewById(R.id.tv_attendance_coin1);
        dayCoin2 = (TextView) view.findViewById(R.id.tv_attendance_coin2);
        dayCoin3 = (TextView) view.findViewById(R.id.tv_attendance_coin3);
        dayCoin4 = (TextView) view.findViewById(R.id.tv_attendance_coin4);
        dayCoin5 = (TextView) view.findViewById(R.id.tv_attendance_coin5);
        dayCoin6 = (TextView) view.findViewById(R.id.tv_attendance_coin6);
        dayCoin7 = (TextView) view.findViewById(R.id.tv_attendance_coin7);

        attendanceButton = (TextView) view.findViewById(R.id.btn_attendance);
        closeButton = (ImageView) view.findViewById(R.id.btn_close_attendance);
        dayBackground1 = (ImageView) view.findViewById(R.id.iv_attendance_bg1);
        dayBackground2 = (ImageView) view.findViewById(R.id.iv_attendance_bg2);
        dayBackground3 = (ImageView) view.findViewById(R.id.iv_attendance_bg3);
        dayBackground4 = (ImageView) view.findViewById(R.id.iv_attendance_bg4);
        dayBackground5 = (ImageView) view.findViewById(R.id.iv_attendance_bg5);
        dayBackground6 = (ImageView) view.findViewById(R.id.iv_attendance_bg6);
        dayBackground7 = (ImageView) view.findViewById(R.id.iv_attendance_bg7);

        // Fills the day cells only when all seven rewards are present; with fewer, the layout's
        // own texts stay. Only the dayNumber views receive the reward; the dayCoin views keep
        // their layout text.
        if (coinRewards != null && coinRewards.size() >= 7) {
            dayNumber1.setText(coinRewards.get(0));
            dayNumber2.setText(coinRewards.get(1));
            dayNumber3.setText(coinRewards.get(2));
            dayNumber4.setText(coinRewards.get(3));
            dayNumber5.setText(coinRewards.get(4));
            dayNumber6.setText(coinRewards.get(5));
            dayNumber7.setText(coinRewards.get(6));
        }

        // Paints the initial state from the field, so signedDays must hold its value before the
        // view is created for the first paint to be right.
        showDayStates(signedDays);
    }

    /**
     * Each case n highlights cells 1 to n together: corner background, white number and coin text,
     * and a visible background image. It only ever adds highlighting and never reverts a cell.
     * Repainting with a larger count after a smaller one therefore just restyles the earlier cells
     * the same way. For signedDays = 3, cells 1 to 3 are highlighted and cells 4 to 7 keep their
     * defaults; 0 or any value above 7 matches no case and changes nothing.
     */
    private void showDayStates(int signedDays) {
        switch (signedDays) {
            case 1:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);
                break;
            case 2:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);

                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber2.setTextColor(Color.parseColor("#ffffff"));
                dayCoin2.setTextColor(Color.parseColor("#ffffff"));
                dayBackground2.setVisibility(View.VISIBLE);
                break;
            case 3:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);

                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber2.setTextColor(Color.parseColor("#ffffff"));
                dayCoin2.setTextColor(Color.parseColor("#ffffff"));
                dayBackground2.setVisibility(View.VISIBLE);

                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber3.setTextColor(Color.parseColor("#ffffff"));
                dayCoin3.setTextColor(Color.parseColor("#ffffff"));
                dayBackground3.setVisibility(View.VISIBLE);
                break;
            case 4:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);

                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber2.setTextColor(Color.parseColor("#ffffff"));
                dayCoin2.setTextColor(Color.parseColor("#ffffff"));
                dayBackground2.setVisibility(View.VISIBLE);

                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber3.setTextColor(Color.parseColor("#ffffff"));
                dayCoin3.setTextColor(Color.parseColor("#ffffff"));
                dayBackground3.setVisibility(View.VISIBLE);

                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber4.setTextColor(Color.parseColor("#ffffff"));
                dayCoin4.setTextColor(Color.parseColor("#ffffff"));
                dayBackground4.setVisibility(View.VISIBLE);
                break;
            case 5:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);

                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber2.setTextColor(Color.parseColor("#ffffff"));
                dayCoin2.setTextColor(Color.parseColor("#ffffff"));
                dayBackground2.setVisibility(View.VISIBLE);

                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber3.setTextColor(Color.parseColor("#ffffff"));
                dayCoin3.setTextColor(Color.parseColor("#ffffff"));
                dayBackground3.setVisibility(View.VISIBLE);

                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber4.setTextColor(Color.parseColor("#ffffff"));
                dayCoin4.setTextColor(Color.parseColor("#ffffff"));
                dayBackground4.setVisibility(View.VISIBLE);

                dayLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber5.setTextColor(Color.parseColor("#ffffff"));
                dayCoin5.setTextColor(Color.parseColor("#ffffff"));
                dayBackground5.setVisibility(View.VISIBLE);
                break;
            case 6:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);

                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber2.setTextColor(Color.parseColor("#ffffff"));
                dayCoin2.setTextColor(Color.parseColor("#ffffff"));
                dayBackground2.setVisibility(View.VISIBLE);

                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber3.setTextColor(Color.parseColor("#ffffff"));
                dayCoin3.setTextColor(Color.parseColor("#ffffff"));
                dayBackground3.setVisibility(View.VISIBLE);

                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber4.setTextColor(Color.parseColor("#ffffff"));
                dayCoin4.setTextColor(Color.parseColor("#ffffff"));
                dayBackground4.setVisibility(View.VISIBLE);

                dayLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber5.setTextColor(Color.parseColor("#ffffff"));
                dayCoin5.setTextColor(Color.parseColor("#ffffff"));
                dayBackground5.setVisibility(View.VISIBLE);

                dayLayout6.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber6.setTextColor(Color.parseColor("#ffffff"));
                dayCoin6.setTextColor(Color.parseColor("#ffffff"));
                dayBackground6.setVisibility(View.VISIBLE);
                break;
            // Every one of the seven cells is highlighted once the full week is signed.
            case 7:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber1.setTextColor(Color.parseColor("#ffffff"));
                dayCoin1.setTextColor(Color.parseColor("#ffffff"));
                dayBackground1.setVisibility(View.VISIBLE);

                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber2.setTextColor(Color.parseColor("#ffffff"));
                dayCoin2.setTextColor(Color.parseColor("#ffffff"));
                dayBackground2.setVisibility(View.VISIBLE);

                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber3.setTextColor(Color.parseColor("#ffffff"));
                dayCoin3.setTextColor(Color.parseColor("#ffffff"));
                dayBackground3.setVisibility(View.VISIBLE);

                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber4.setTextColor(Color.parseColor("#ffffff"));
                dayCoin4.setTextColor(Color.parseColor("#ffffff"));
                dayBackground4.setVisibility(View.VISIBLE);

                dayLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber5.setTextColor(Color.parseColor("#ffffff"));
                dayCoin5.setTextColor(Color.parseColor("#ffffff"));
                dayBackground5.setVisibility(View.VISIBLE);

                dayLayout6.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber6.setTextColor(Color.parseColor("#ffffff"));
                dayCoin6.setTextColor(Color.parseColor("#ffffff"));
                dayBackground6.setVisibility(View.VISIBLE);

                dayLayout7.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumber7.setTextColor(Color.parseColor("#ffffff"));
                dayCoin7.setTextColor(Color.parseColor("#ffffff"));
                dayBackground7.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Assigned in initListeners, before any click can reach requestAttendance, which depends on it
     * being non-null.
     */
    private HttpAction httpAction;

    private void initListeners() {
        httpAction = HttpAction.getInstance();
        // The day cells share this listener, but onClick has cases only for the close and sign-in
        // ids, so a tap on a cell matches no case and has no effect.
        dayLayout1.setOnClickListener(this);
        dayLayout2.setOnClickListener(this);
        dayLayout3.setOnClickListener(this);
        dayLayout4.setOnClickListener(this);
        dayLayout5.setOnClickListener(this);
        dayLayout6.setOnClickListener(this);
        dayLayout7.setOnClickListener(this);
        attendanceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's resource id.
        switch (v.getId()) {
            case R.id.btn_close_attendance:
                // Dismissing destroys the view, and onDestroyView then drops any sign-in result
                // still waiting in the handler.
                dismiss();
                break;
            case R.id.btn_attendance:
                // Each tap sends a fresh request, and each successful response advances signedDays
                // by one.
                requestAttendance();
                break;
        }
    }

    /**
     * Sends the sign-in request to AppConfig.userSignUrl with the current user's uid and token. A
     * non-null success response is handed to the handler, so UI work happens on the handler's
     * thread rather than the callback's.
     */
    private void requestAttendance() {
        // App.currentUser must already be set when the button is pressed, since uid and token are
        // read from it without a check.
        httpAction.getGiftList(AppConfig.userSignUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A null body is dropped, so neither the UI nor signedDays changes.
                if (response != null)
                    handler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> errors) {
                // Failures go only to the base callback; the dialog shows nothing and its state
                // stays as it was.
                super.onFailure(errors);
            }
        });
    }

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that runs
     * this field initializer, which is the thread constructing the fragment. handleMessage runs on
     * that thread, which lets it touch the views whatever thread the HTTP callback used.
     */
    private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // Parses the response text into a CommonModel through JsonUtil, using a
                    // TypeToken to supply the target type.
                    CommonModel model = (CommonModel) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                            new TypeToken<CommonModel>() {
                            }.getType());
                    // getView() is null once the view has been destroyed. Returning here leaves
                    // the views untouched and signedDays unchanged for a late response.
                    if (model == null || getView() == null)
                        return;
                    // Only a code accepted by HttpFunction.isSuccessCode counts as a sign-in; any
                    // other code shows the server's message instead.
                    if (HttpFunction.isSuccessCode(model.code)) {
                        // The increment comes before the repaint and the lookups below, so those
                        // use the new count. For example, 2 becomes 3, the toast shows
                        // coinRewards.get(2), the day-3 reward, and the button shows
                        // coinRewards.get(3), the day-4 reward.
                        signedDays++;
                        showDayStates(signedDays);
                        if (coinRewards != null && coinRewards.size() >= 7) {
                            ToastUtils.showCustomToast(getContext(), R.drawable.popup_coin3
                                    , " +" + coinRewards.get(signedDays - 1) + "金币");
                            // After day 7 the next reward wraps to day 1, index 0. Index
                            // signedDays would be 7, which is past the end of a seven-entry list.
                            if (signedDays == 7) {
                                attendanceButton.setText("明日签到可获得" + coinRewards.get(0) + "金币");
                            } else {
                                attendanceButton.setText("明日签到可获得" + coinRewards.get(signedDays) + "金币");
                            }

                            // Switches the button to its alternate background once today's sign-in
                            // has succeeded.
                            attendanceButton.setBackgroundResource(R.drawable.attendance_btn_corner);
                            // The user's coin count is stored as a string, and parseInt throws
                            // NumberFormatException if it is not an integer. For example, coin
                            // "120" plus a day reward of "10" writes "130" under key "coin" for
                            // this uid. This handler updates only the cache, not
                            // App.currentUser.coin.
                            int localCoinNum = Integer.parseInt(App.currentUser.coin);
                            int allCoin = localCoinNum + Integer.parseInt(coinRewards.get(signedDays - 1));
                            CacheDataManager.getInstance().update("coin", String.valueOf(allCoin), String.valueOf(App.currentUser.uid));
                        }
                    } else {
                        // Shows the server's message for a rejected sign-in; signedDays and the
                        // cells stay as they were.
                        Toast.makeText(getContext(), model.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases ButterKnife bindings for this fragment as part of view teardown.
        ButterKnife.reset(this);
        if (handler != null) {
            // Passing null removes every pending message and callback, so a queued REQUEST_SUCCESS
            // cannot run against views that no longer exist. A response arriving afterwards is
            // still posted, but it stops at the getView() check.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
