/*
 * Runs a web-based fish game on top of a room. startFishGame loads the game page with the sender's
 * parameters. When that page finishes loading, the fragment shows a sender banner for 5.5 seconds,
 * switches the host page, and calls the page's GameInterface to start the animation. The page
 * reports back through the appInterface JavaScript bridge, which can reward coins, close the game,
 * open the rules page or offer a recharge. The bridge methods hop onto the WebView's thread.
 * state, params and fishData are shared between startFishGame, the page-finished callback and the
 * handler.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class WebViewFishFragment extends BaseFragment {

    private WebView webView;
    private ImageView fishHandler;
    private ImageView fishLeft;
    private TextView fishUid;
    private TextView fishContent;
    private String fishData;
    private RelativeLayout fishLayout;
    /**
     * -1 until a game is started. 0 means a game page was requested, which makes onPageFinished
     * start the animation and closeGame reset the page.
     */
    private int state = -1;
    /**
     * Keys read for the banner are suid, headImg and nickName.
     */
    private Map<String, String> params = new HashMap<>();
    private AppInterface appInterface;
    private CommDialog dialog;
    /**
     * Null when the host is any other activity, so every switchPage call is guarded.
     */
    private ChatRoomActivity chatRoomActivity;

    /**
     * Runs 5.5 s with 500 ms ticks that do nothing. When it finishes it hides the sender banner
     * shown in onPageFinished.
     */
    private CountDownTimer hideTimer = new CountDownTimer(5500, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            fishLayout.setVisibility(View.GONE);
            hideTimer.cancel();
        }
    };

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent format and soft-input mode apply to the whole host activity window, not
        // just this fragment.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_fish, container, false);
        initViews(view);
        return view;
    }

    @SuppressLint("AddJavascriptInterface")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews(View v) {
        // The bridge is built before setup and registered under the name appInterface, which page
        // scripts use to reach its methods.
        appInterface = new AppInterface(getContext());
        webView = (WebView) v.findViewById(R.id.webView);
        webView.setScrollContainer(false);
        webView.setScrollbarFadingEnabled(false);
        fishLayout = (RelativeLayout) v.findViewById(R.id.fishLayout);
        fishHandler = (ImageView) v.findViewById(R.id.fishHandler);
        fishLeft = (ImageView)v.findViewById(R.id.fishL);
        fishUid = (TextView) v.findViewById(R.id.fishUid);
        fishContent = (TextView)v.findViewById(R.id.fishContent);
        setupWebView();
        webView.addJavascriptInterface(appInterface, "appInterface");
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }


    //开始打云鱼
    public void startFishGame(Map<String, String> params) {
        // The map is captured in a final local for the runnable. All work runs inside webView.post
        // on the view's thread.
        final Map<String, String> fishParams = params;

        webView.post(new Runnable() {
            @Override
            public void run() {
                state = 0;
                WebViewFishFragment.this.params = fishParams;
                // the game also runs in NewRoomActivity, which has no watch page to switch to
                chatRoomActivity = getActivity() instanceof ChatRoomActivity ? (ChatRoomActivity) getActivity() : null;
                dialog = new CommDialog();
                // The params become JSON that is later passed as-is into
                // GameInterface.startAnimation.
                fishData = JsonUtil.getInstance().mapToJson(fishParams);
                // The time query makes each URL distinct, e.g. time=1000 then time=2000, so
                // together with LOAD_NO_CACHE the page is fetched fresh.
                String url = AppConfig.baseUrl + "/q101/fishgroup" + "?time=" + System.currentTimeMillis();
                webView.loadUrl(url);
                // Dismissing before showing keeps at most one loading dialog open. It closes on
                // page finish or on a 404 title.
                LoadingDialog.dismissLoading();
                LoadingDialog.showLoading(getActivity());
            }
        });
    }

    private void showRechargeDialog() {
        CommDialog dialog = new CommDialog();
        // Confirm opens WebActivity on the recharge URL, passing a WebTransportModel under the
        // msgBanner key. An empty URL opens nothing.
        dialog.show(getActivity(), getString(R.string.dialog_title_coins_insufficient), getString(R.string.dialog_coins_insufficient_recharge), false, R.color.color_ff9600
                , getString(R.string.dialog_confirm_gorecharge), getString(R.string.dialog_btn_cancel), new CommDialog.Callback() {
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive() {
                        WebTransportModel msgBannerModel = new WebTransportModel();
                        msgBannerModel.url = AppConfig.wxPayUrl;
                        msgBannerModel.title = getString(R.string.title_recharge);
                        if (!msgBannerModel.url.isEmpty()) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("msgBanner", msgBannerModel);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setupWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // JavaScript and DOM storage are needed by the game page. Pages from file URLs may not
        // read other files or origins, and loads skip the cache.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A transparent background lets the room behind show through wherever the page draws
        // nothing.
        webView.setBackgroundColor(0);
        webView.getSettings().setDomStorageEnabled(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Only a started game (state 0) reacts. The steps are: banner via message 1, hide
                // timer, host page switch, a reset so a previous round is cleared, startAnimation,
                // then the WebView is shown.
                switch (state) {
                    case 0:
                        handler.obtainMessage(1).sendToTarget();
                        hideTimer.start();
                        if (chatRoomActivity != null) {
                            chatRoomActivity.switchPage(true);
                        }
                        appInterface.reset();
                        appInterface.startAnimation(fishData);
                        LoadingDialog.dismissLoading();
                        WebViewFishFragment.this.webView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A title containing 404 counts as a failed load and ends the game.
                if (s.contains("404")) {
                    LoadingDialog.dismissLoading();
                    closeGame();
                }
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Message 1 fills and shows the sender banner from params. Message 2 only closes the
        // loading dialog.
        switch (msg.what) {
            case 1:
                String suid = params.get("suid");
                String headImg = params.get("headImg");
                String nickName = params.get("nickName");
                fishLayout.setVisibility(View.VISIBLE);
                // suid is read as a number. Values below 7, e.g. "3", also show fishLeft, while
                // "12" leaves fishLeft as the layout set it.
                if (Long.valueOf(suid) < 7) {
                    fishLeft.setVisibility(View.VISIBLE);
                }
                fishUid.setText(suid);
                // The nickname is HTML-escaped before insertion into the HTML format string, so a
                // name like <b>x</b> shows its tags as text.
                Spanned content = Html.fromHtml(String.format(getString(R.string.send_fish_package),
                        nickName == null ? null : TextUtils.htmlEncode(nickName)));
                fishContent.setText(content);
                // The head image is cropped to a circle, and the same placeholder is used while
                // loading and on error.
                Glide.with(fishHandler.getContext()).load(headImg).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop).bitmapTransform(new Transformation[]{
                        new CropCircleTransformation(fishHandler.getContext())}).thumbnail(0.1f).into(fishHandler);
                fishLayout.postInvalidate();
                break;
            case 2:
                LoadingDialog.dismissLoading();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler messages and the timer are dropped so neither touches views after they
        // are destroyed.
        handler.removeCallbacksAndMessages(null);
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // closeGame already checks webView for null.
            if (webView != null) {
                webView.removeAllViews();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rewardCoins(String coins) {
        // Adds the page-reported reward to the user's coin string. For example, coin "100" and
        // coins "25" give 125.
        int currentCoins = Integer.valueOf(App.currentUser.coin);
        int rewardCoins = Integer.valueOf(coins);
        long finalCoins = currentCoins + rewardCoins;
        appInterface.reset();
        webView.setVisibility(View.GONE);
        if (chatRoomActivity != null) {
            chatRoomActivity.switchPage(false);
        }
        // The new total is written both to App.currentUser and to the cache under the key coin for
        // this uid, so the two stay in step.
        App.currentUser.coin = String.valueOf(finalCoins);
        CacheDataManager.getInstance().update("coin", String.valueOf(finalCoins), App.currentUser.uid);

        // dialog is created in startFishGame, so the reward dialog needs a game to have been
        // started first.
        dialog.show(getActivity(), getString(R.string.dialog_fish_reward), getString(R.string.dialog_content_fish_reward) + coins + getString(R.string.coins), true,
                R.color.color_ff9600, getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel), new CommDialog.Callback() {
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive() {
                    }
                });

    }

    public void closeGame() {
        // Works with no game running: the page reset happens only when state is 0, and every other
        // step is null-checked.
        if (state == 0) {
            appInterface.reset();
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (chatRoomActivity != null) {
            chatRoomActivity.switchPage(false);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Bridge methods are invoked from the WebView's JavaScript thread, so each posts its work to
     * webView to run on the view's thread.
     */
    private class AppInterface {
        private Context context;

        private AppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        void startAnimation(final Object fishData) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // fishData is inlined as a JavaScript expression, so the JSON text arrives in
                    // the page as an object literal rather than a string.
                    webView.loadUrl("javascript:GameInterface.startAnimation(" + String.valueOf(fishData) + ")");
                }
            });
        }

        @JavascriptInterface
        void reset() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:GameInterface.reset()");
                }
            });
        }

        @JavascriptInterface
        public void onGameOver(final String coins) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    rewardCoins(coins);
                }
            });
        }

        @JavascriptInterface
        public void onTreasureOver() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    closeGame();
                }
            });
        }

        @JavascriptInterface
        public void onTakeRule() {//获奖规则
            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebTransportModel msgBannerModel = new WebTransportModel();
                    msgBannerModel.url = AppConfig.baseUrl + "/geocaching";
                    msgBannerModel.title = getString(R.string.title_game_rule);
                    if (!msgBannerModel.url.isEmpty()) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("msgBanner", msgBannerModel);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }

                }
            });

        }

        @JavascriptInterface
        public void onNoCoins() {//金币不足
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showRechargeDialog();
                }
            });
        }

        @JavascriptInterface
        public void showStart(final int status) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:showStart("+status+")");
                }
            });
        }

        @JavascriptInterface
        public void closeWebview() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    closeGame();
                }
            });
        }

    }


}
