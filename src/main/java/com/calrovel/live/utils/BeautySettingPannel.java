/*
 * Builds the beauty panel entirely in code: the constructor first loads saved values into one
 * shared BeautyParams, then adds two rows of choices and a stack of sliders that each take their
 * starting position from it. Every user change follows the same path: write the field in params,
 * store the value in the "beauty" preferences under its own key, then pass params and the changed
 * key to the listener. The listener therefore always receives the same mutable object with the
 * newest values.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrovel.live.R;

/**
 * The anchor's beauty panel: face style, colour filter and sliders for smoothing, whitening,
 * ruddiness, filter strength, eye, face, chin and nose shaping and exposure. Every change is kept in
 * the "beauty" preferences (read again when the next stream starts) and reported to the listener
 * with the key of the value that changed.
 */
public class BeautySettingPannel extends LinearLayout {

    /**
     * Keys handed to the listener with each change; onSlider also switches on them to pick the
     * field and preference to update.
     */
    public static final int KEY_EXPOSURE = 0;
    public static final int KEY_BEAUTY = 1;
    public static final int KEY_WHITENESS = 2;
    public static final int KEY_FACE_SLIM = 3;
    public static final int KEY_BIG_EYE = 4;
    public static final int KEY_FILTER = 5;
    public static final int KEY_FILTER_MIX = 6;
    public static final int KEY_BEAUTY_STYLE = 9;
    public static final int KEY_RUDDY = 10;
    public static final int KEY_NOSE_SCALE = 11;
    public static final int KEY_CHIN_SLIM = 12;
    public static final int KEY_FACE_V = 13;
    public static final int KEY_FACE_SHORT = 14;

    /**
     * Name of the preference file shared by loadParams, prefInt and save.
     */
    private static final String PREFS = "beauty";

    /**
     * Indexed by the saved mFilterBmp value; index 0 means no filter.
     */
    private static final int[] FILTER_NAMES = {
            R.string.beauty_filter_none, R.string.beauty_filter_langman, R.string.beauty_filter_qingxin,
            R.string.beauty_filter_weimei, R.string.beauty_filter_fennen, R.string.beauty_filter_huaijiu,
            R.string.beauty_filter_landiao, R.string.beauty_filter_qingliang, R.string.beauty_filter_rixi};
    /**
     * Parallel to FILTER_NAMES, so one index picks both label and image; the 0 at index 0 is never
     * decoded, because decodeFilter returns null for it.
     */
    private static final int[] FILTER_IMAGES = {
            0, R.drawable.filter_langman, R.drawable.filter_qingxin, R.drawable.filter_weimei,
            R.drawable.filter_fennen, R.drawable.filter_huaijiu, R.drawable.filter_landiao,
            R.drawable.filter_qingliang, R.drawable.filter_rixi};
    /**
     * Its index is what gets stored in beautyStyle and saved as mBeautyStyle.
     */
    private static final int[] STYLE_NAMES = {
            R.string.beauty_style_smooth, R.string.beauty_style_natural, R.string.beauty_style_hazy};

    /**
     * The current values. Levels run 0 to 9, filterMixLevel 0 to 10 (tenths of the filter's
     * strength) and exposure -1 to 1.
     */
    public static class BeautyParams {
        /**
         * Set from the slider in steps of 0.1 between -1 and 1.
         */
        public float exposure;
        public int beautyLevel;
        public int whitenessLevel;
        public int ruddyLevel;
        public int beautyStyle;
        public int faceSlimLevel;
        public int bigEyeLevel;
        public int faceVLevel;
        public int faceShortLevel;
        public int chinSlimLevel;
        public int noseScaleLevel;
        /**
         * Set only when a filter is picked in the panel; loadParams restores the saved index for
         * highlighting but decodes no bitmap, so this stays null after construction.
         */
        public Bitmap filterBitmap;
        public int filterMixLevel;
        public String motionTmplPath;
        public String greenScreenFile;
    }

    /**
     * Called on the UI thread, from a click or seek bar callback, after each change; the same
     * params instance comes every time, so copy a value if an earlier one is needed.
     */
    public interface IOnBeautyParamsChangeListener {
        void onBeautyParamsChange(BeautyParams params, int key);
    }

    /**
     * One instance for the panel's whole life, changed in place and handed to the listener.
     */
    private final BeautyParams params = new BeautyParams();
    /**
     * May stay null; notifyChange then skips the call, while values are still saved.
     */
    private IOnBeautyParamsChangeListener listener;

    public BeautySettingPannel(Context context) {
        this(context, null);
    }

    /**
     * Loads the saved values before adding any widget, because each widget reads its starting
     * position from params; rows appear top to bottom in the order they are added.
     */
    public BeautySettingPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // ARGB colour: black at alpha 0xCC, so the video stays faintly visible behind the panel.
        setBackgroundColor(0xCC000000);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        // Swallows taps so they do not reach the video under the panel.
        setClickable(true);
        loadParams();

        addChoices(STYLE_NAMES, params.beautyStyle, new OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                params.beautyStyle = index;
                save("mBeautyStyle", index);
                notifyChange(KEY_BEAUTY_STYLE);
            }
        });
        // Reads the saved index directly, because params keeps only the decoded bitmap and not the
        // filter's index.
        addChoices(FILTER_NAMES, prefInt("mFilterBmp", 0), new OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                params.filterBitmap = decodeFilter(index);
                save("mFilterBmp", index);
                notifyChange(KEY_FILTER);
            }
        });
        addSlider(R.string.beauty_level, 9, params.beautyLevel, KEY_BEAUTY);
        addSlider(R.string.beauty_whiteness, 9, params.whitenessLevel, KEY_WHITENESS);
        addSlider(R.string.beauty_ruddy, 9, params.ruddyLevel, KEY_RUDDY);
        // The only level slider that goes to 10; the other levels stop at 9 and exposure uses
        // 0..20.
        addSlider(R.string.beauty_filter_mix, 10, params.filterMixLevel, KEY_FILTER_MIX);
        addSlider(R.string.beauty_big_eye, 9, params.bigEyeLevel, KEY_BIG_EYE);
        addSlider(R.string.beauty_face_slim, 9, params.faceSlimLevel, KEY_FACE_SLIM);
        addSlider(R.string.beauty_face_v, 9, params.faceVLevel, KEY_FACE_V);
        addSlider(R.string.beauty_face_short, 9, params.faceShortLevel, KEY_FACE_SHORT);
        addSlider(R.string.beauty_chin_slim, 9, params.chinSlimLevel, KEY_CHIN_SLIM);
        addSlider(R.string.beauty_nose_scale, 9, params.noseScaleLevel, KEY_NOSE_SCALE);
        // Exposure -1..1 in tenths, shown on a 0..20 slider.
        addSlider(R.string.beauty_exposure, 20, Math.round(params.exposure * 10) + 10, KEY_EXPOSURE);
    }

    /**
     * Set this after construction; the listener is still null while the constructor runs, so no
     * callback fires for the loaded values and the listener must read them from the first params
     * it receives.
     */
    public void setBeautyParamsChangeListener(IOnBeautyParamsChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Fills params from preferences and uses a default wherever prefInt finds no stored value:
     * smoothing 5, whiteness 3, ruddiness 2, filter mix 5 and 0 for the style and all shaping
     * levels.
     */
    private void loadParams() {
        params.beautyLevel = prefInt("mBeautyLevel", 5);
        params.whitenessLevel = prefInt("mWhiteLevel", 3);
        params.ruddyLevel = prefInt("mRuddyLevel", 2);
        params.beautyStyle = prefInt("mBeautyStyle", 0);
        params.bigEyeLevel = prefInt("mBigEyeLevel", 0);
        params.faceSlimLevel = prefInt("mFaceSlimLevel", 0);
        params.faceVLevel = prefInt("mFaceVLevel", 0);
        params.faceShortLevel = prefInt("mFaceShortLevel", 0);
        params.chinSlimLevel = prefInt("mChinSlimLevel", 0);
        params.noseScaleLevel = prefInt("mNoseScaleLevel", 0);
        params.filterMixLevel = prefInt("mFilterMixLevel", 5);
        // Any value below -1 counts as unset and becomes 0; -1 itself and anything above it are
        // kept.
        float exposure = SharedPreferencesTool.getFloat2(getContext(), PREFS, "mExposure");
        params.exposure = exposure < -1 ? 0 : exposure;
    }

    /**
     * Takes -1 from getInt2 as no stored value; sliders only save 0 or more, so a real saved level
     * never collides with that marker.
     */
    private int prefInt(String key, int defaultValue) {
        int value = SharedPreferencesTool.getInt2(getContext(), PREFS, key);
        return value == -1 ? defaultValue : value;
    }

    /**
     * Takes Object so ints for levels and a Float for exposure go through the same call.
     */
    private void save(String key, Object value) {
        SharedPreferencesTool.put(getContext(), PREFS, key, value);
    }

    /**
     * Called only for a slider moved by the user: it maps the key to its params field and
     * preference key, stores the value and then notifies.
     */
    private void onSlider(int key, int value) {
        switch (key) {
            case KEY_BEAUTY:
                params.beautyLevel = value;
                save("mBeautyLevel", value);
                break;
            case KEY_WHITENESS:
                params.whitenessLevel = value;
                save("mWhiteLevel", value);
                break;
            case KEY_RUDDY:
                params.ruddyLevel = value;
                save("mRuddyLevel", value);
                break;
            case KEY_FILTER_MIX:
                params.filterMixLevel = value;
                save("mFilterMixLevel", value);
                break;
            case KEY_BIG_EYE:
                params.bigEyeLevel = value;
                save("mBigEyeLevel", value);
                break;
            case KEY_FACE_SLIM:
                params.faceSlimLevel = value;
                save("mFaceSlimLevel", value);
                break;
            case KEY_FACE_V:
                params.faceVLevel = value;
                save("mFaceVLevel", value);
                break;
            case KEY_FACE_SHORT:
                params.faceShortLevel = value;
                save("mFaceShortLevel", value);
                break;
            case KEY_CHIN_SLIM:
                params.chinSlimLevel = value;
                save("mChinSlimLevel", value);
                break;
            case KEY_NOSE_SCALE:
                params.noseScaleLevel = value;
                save("mNoseScaleLevel", value);
                break;
            case KEY_EXPOSURE:
                // Progress 0..20 becomes -1..1: progress 13 gives (13 - 10) / 10 = 0.3, and
                // progress 0 gives -1.
                params.exposure = (value - 10) / 10f;
                save("mExposure", params.exposure);
                break;
        }
        // Runs after the field is written, so the listener sees the new value in params.
        notifyChange(key);
    }

    private void notifyChange(int key) {
        if (listener != null) {
            listener.onBeautyParamsChange(params, key);
        }
    }

    /**
     * Returns null for index 0 (no filter) or any index out of range; otherwise it decodes a new
     * Bitmap from resources on every call, on the calling thread.
     */
    private Bitmap decodeFilter(int index) {
        if (index <= 0 || index >= FILTER_IMAGES.length) {
            return null;
        }
        return BitmapFactory.decodeResource(getResources(), FILTER_IMAGES[index]);
    }

    private interface OnChoiceListener {
        void onChoice(int index);
    }

    /**
     * A scrollable row of labels of which one is chosen (shown highlighted).
     */
    private void addChoices(int[] names, int selected, final OnChoiceListener choiceListener) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        // Shared by every click handler of this row, so a single click can recolour all of the
        // row's labels.
        final TextView[] views = new TextView[names.length];
        for (int i = 0; i < names.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setPadding(dp(10), dp(6), dp(10), dp(6));
            // Initial highlight comes from the saved index; an index outside 0..length-1 leaves
            // every label white.
            item.setTextColor(i == selected ? getResources().getColor(R.color.beauty_selected) : Color.WHITE);
            // Copied into a final local so each anonymous listener captures its own label's index,
            // since the loop variable itself cannot be captured.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the already chosen label still recolours and reports it; there is
                    // no check for an unchanged index.
                    for (int j = 0; j < views.length; j++) {
                        views[j].setTextColor(j == index ? getResources().getColor(R.color.beauty_selected) : Color.WHITE);
                    }
                    choiceListener.onChoice(index);
                }
            });
            views[i] = item;
            row.addView(item);
        }
        addView(scroll);
    }

    /**
     * A label and a 0..max slider reporting its value under key.
     */
    private void addSlider(int name, int max, int value, final int key) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setMinWidth(dp(64));
        row.addView(label);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        // Clamps only what is shown: a stored level of 12 on a 0..9 slider shows as 9, while
        // params still holds 12 until the user moves it.
        seekBar.setProgress(Math.max(0, Math.min(max, value)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are acted on; setProgress and other changes made in code
                // neither save nor notify.
                if (fromUser) {
                    onSlider(key, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Width 0 with weight 1 lets the bar take all the width left after the label.
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5
     * gives 17.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
