/*
 * Shows the nobility levels as tabs over a pager and lets the user open a purchase page for the
 * level on screen. On each resume, loadNobility requests the user's level data. A success posts
 * message 261 to the fragment's handler, and doHandler then stores the level, the amount paid and
 * the level items, updates the buy url and cached vip level, and calls setupViews. setupViews
 * fills the status panel for the first item and wires the tabs and pager so that each page change
 * redraws the panel from items, vipLevelBean and nowMoney. selectedLevel follows the visible page
 * and is sent with the type argument when a buy button opens WebActivity, whose result is passed
 * on to the host activity.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.MyNobilityAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.NobModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.Utility;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 贵族控制页面
 */
public class NobilityControlFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.tablayout)
    TabLayout tabLayout;
    @InjectView(R.id.viewpager)
    ViewPager viewPager;
    @InjectView(R.id.ll_nobility_bg)
    RelativeLayout ivNobilityBg;

    @InjectView(R.id.tv_nobility_state)
    TextView tvNobilityState;

    @InjectView(R.id.tv_nobility_exrire_time)
    TextView tvNobExrire;

    @InjectView(R.id.tv_current_price)
    TextView tvNobilityPrice;

    @InjectView(R.id.btnBuyNob)
    Button btnBuyNob;
    @InjectView(R.id.rl_nobility_v)
    RelativeLayout rlNobV;

    @InjectView(R.id.rl_nobility_crown)
    RelativeLayout rlNobCrown;
    @InjectView(R.id.tv_nobility_state1)
    TextView tvNobilityState1;

    @InjectView(R.id.tv_nobility_exrire_time1)
    TextView tvNobExrire1;

    @InjectView(R.id.tv_grading_sum)
    TextView tvNobGradSum;

    @InjectView(R.id.tv_nob_give_coin)
    TextView tvNobGiveCoin;

    @InjectView(R.id.btnBuyNob1)
    Button btnBuyNob1;

    /**
     * Last parsed response; vipLevelBean, nowMoney and items are taken from it in doHandler.
     */
    private NobModel nobModel;
    /**
     * The user's current level, expiry and buy path. It is null until a response carrying one
     * arrives, and every status branch treats null as having no level.
     */
    private NobModel.ViplevelBean vipLevelBean;
    /**
     * Agent id from the arguments, passed as agentId to the buy page; stays empty when no
     * arguments are set.
     */
    private String type = "";
    private View rootView;
    /**
     * Level entries in page order: index p describes level p+1, so redraws read
     * items.get(position). Emptied and set to null in onDestroy.
     */
    private List<NobModel.ItemsBean> items = new ArrayList<>();
    private String nowMoney = "0"; //保级已充金额
    private int selectedLevel = 1;//当前选中的贵族等级，从1开始

    /**
     * The type string is stored with putSerializable and read back in onCreate with getString,
     * which works because a String is serializable.
     */
    public static NobilityControlFragment newInstance(String type) {
        NobilityControlFragment fragment = new NobilityControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取参数
        Bundle params = getArguments();
        if (params != null) {
            type = params.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound and click listeners attached here, but the panel and pager are filled
        // only in setupViews, once the level data requested in onResume arrives.
        rootView = inflater.inflate(R.layout.fragment_control_detail, container, false);
        ButterKnife.inject(this, rootView);
        bindListeners();
        return rootView;
    }

    /**
     * Draws the status panel for the first page and attaches the tab listener, the pager listeners
     * and the adapter. It needs items to hold at least one entry and vip_level to be a number
     * string. On the first page the buy button is disabled when the user is at level 1 (shown as
     * open) or at any higher level. For example, vip_level "3" shows 未开通 with a disabled button,
     * while null or "0" leaves it enabled.
     */
    private void setupViews(View rootView) {
        rlNobV.setVisibility(View.VISIBLE);
        rlNobCrown.setVisibility(View.GONE);
        tvNobGiveCoin.setText("赠" + Utility.formatNumber(items.get(0).getCoin()) + "金币");
        if (vipLevelBean != null && Integer.parseInt(vipLevelBean.getVip_level()) == 1) {
            tvNobilityPrice.setText(Html.fromHtml("<font color='#333333'>当前状态：</font><font color='#333333'>" + items.get(0).getBase_recharge() + "元</font><font color='#747474'>/31天</font>"));
            tvNobilityState.setText("已开通");
            tvNobilityState.setTextColor(Color.parseColor("#ff3f3f"));
            tvNobExrire.setText("到期时间:" + vipLevelBean.getExpire_time());
            btnBuyNob.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
            btnBuyNob.setEnabled(false);
        } else {
            tvNobilityPrice.setText(Html.fromHtml("<font color='#333333'>当前状态：</font><font color='#ff3b3b'>" + items.get(0).getBase_recharge() + "元</font><font color='#747474'>/31天</font>"));
            tvNobilityState.setText("未开通");
            tvNobilityState.setTextColor(Color.parseColor("#747474"));
            tvNobExrire.setText("到期时间:-年-月-日");
            if (vipLevelBean != null && Integer.parseInt(vipLevelBean.getVip_level()) > 0) {
                btnBuyNob.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                btnBuyNob.setEnabled(false);
            } else {
                btnBuyNob.setBackgroundResource(R.drawable.btn_click_nobility_bg);
                btnBuyNob.setEnabled(true);
            }
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tab 选中之后的改变各种状态的监听
        tabLayout.addOnTabSelectedListener(this);

        final MyNobilityAdapter adapter = new MyNobilityAdapter(getChildFragmentManager());

        // Keeps the tab indicator in step with swipes, while onTabSelected moves the pager when a
        // tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Page p stands for level p+1; this is the level the buy buttons send.
                selectedLevel = position + 1;
                tvNobGiveCoin.setText("赠" + Utility.formatNumber(items.get(position).getCoin()) + "金币");
                // Pages 0 and 1 use the rlNobV panel with a 31-day price; later pages use the
                // rlNobCrown panel with a keep-level amount.
                if (position >= 0 && position < 2) {
                    rlNobV.setVisibility(View.VISIBLE);
                    rlNobCrown.setVisibility(View.GONE);
                    // A page is shown as open only when the user's vip_level string equals that
                    // item's id.
                    if (vipLevelBean != null && items != null && vipLevelBean.getVip_level().equals(items.get(position).getId())) {
                        tvNobilityPrice.setText(Html.fromHtml("<font color='#333333'>当前状态：</font><font color='#333333'>" + items.get(position).getBase_recharge() + "元</font><font color='#747474'>/31天</font>"));
                        tvNobilityState.setText("已开通");
                        tvNobilityState.setTextColor(Color.parseColor("#ff3f3f"));
                        tvNobExrire.setText("到期时间:" + vipLevelBean.getExpire_time());
                        btnBuyNob.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                        btnBuyNob.setEnabled(false);
                    } else {
                        tvNobilityPrice.setText(Html.fromHtml("<font color='#333333'>当前状态：</font><font color='#ff3b3b'>" + items.get(position).getBase_recharge() + "元</font><font color='#747474'>/31天</font>"));
                        tvNobilityState.setText("未开通");
                        tvNobilityState.setTextColor(Color.parseColor("#747474"));
                        tvNobExrire.setText("到期时间:-年-月-日");
                        // On page p (level p+1) the button is disabled when vip_level > p. For
                        // example, with vip_level "2", page 0 gives 2 > 0 and is disabled, while
                        // page 2 gives 2 > 2, which is false, so the button stays enabled.
                        if (vipLevelBean != null && Integer.parseInt(vipLevelBean.getVip_level()) > position) {
                            btnBuyNob.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                            btnBuyNob.setEnabled(false);
                        } else {
                            btnBuyNob.setBackgroundResource(R.drawable.btn_click_nobility_bg);
                            btnBuyNob.setEnabled(true);
                        }
                    }
                } else {
                    rlNobV.setVisibility(View.GONE);
                    rlNobCrown.setVisibility(View.VISIBLE);
                    if (vipLevelBean != null && items != null && vipLevelBean.getVip_level().equals(items.get(position).getId())) {
                        tvNobilityState1.setText(Html.fromHtml("<font color='#747474'>" + items.get(position).getBase_recharge() + "元</font><font color='#ff3f3f'>/保级中</font>"));
                        tvNobExrire1.setText("保级时间:" + vipLevelBean.getExpire_time());
                        // Caps the shown paid amount at the target. nowMoney "800" with
                        // more_recharge "500" shows 500/500, while "300" shows 300/500. Both
                        // values must be integer strings.
                        if (Integer.valueOf(nowMoney) > Integer.valueOf(items.get(position).getMore_recharge())) {
                            tvNobGradSum.setText("保级金额:" + items.get(position).getMore_recharge() + "/" + items.get(position).getMore_recharge());
                        } else {
                            tvNobGradSum.setText("保级金额:" + nowMoney + "/" + items.get(position).getMore_recharge());
                        }
                        btnBuyNob1.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                        btnBuyNob1.setText("已开通");
                        btnBuyNob1.setEnabled(false);
                    } else {
                        tvNobilityState1.setText(Html.fromHtml("<font color='#ff3f3f'>" + items.get(position).getBase_recharge() + "元</font><font color='#747474'>/未开通</font>"));
                        tvNobExrire1.setText("保级时间:-年-月-日");
                        tvNobGradSum.setText("保级金额:0/" + items.get(position).getMore_recharge());
                        btnBuyNob1.setText("立即购买");
                        if (vipLevelBean != null && Integer.parseInt(vipLevelBean.getVip_level()) > position) {
                            btnBuyNob1.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                            btnBuyNob1.setEnabled(false);
                        } else {
                            btnBuyNob1.setBackgroundResource(R.drawable.btn_click_nobility_bg);
                            btnBuyNob1.setEnabled(true);
                        }
                    }
                }

                // Positions 0 to 5 each get their own background; any other position falls back to
                // the first one.
                switch (position) {
                    case 0:
                        ivNobilityBg.setBackgroundResource(R.drawable.hong_v_bg);
                        break;
                    case 1:
                        ivNobilityBg.setBackgroundResource(R.drawable.zi_v_bg);
                        break;
                    case 2:
                        ivNobilityBg.setBackgroundResource(R.drawable.yinguan_bg);
                        break;
                    case 3:
                        ivNobilityBg.setBackgroundResource(R.drawable.huangguan_bg);
                        break;
                    case 4:
                        ivNobilityBg.setBackgroundResource(R.drawable.zuanguan_bg);
                        break;
                    case 5:
                        ivNobilityBg.setBackgroundResource(R.drawable.zhizun_bg);
                        break;
                    default:
                        ivNobilityBg.setBackgroundResource(R.drawable.hong_v_bg);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs are built from the adapter's pages before the adapter is set on the pager, and
        // selectedLevel is reset to 1 to match the first page.
        tabLayout.setTabsFromPagerAdapter(adapter);
        selectedLevel = 1;
        viewPager.setAdapter(adapter);
    }

    private void bindListeners() {
        // The fragment itself handles all three clicks in onClick.
        btnBack.setOnClickListener(this);
        btnBuyNob.setOnClickListener(this);
        btnBuyNob1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            // Both buy buttons open the same page; the level sent comes from selectedLevel, not
            // from which button was pressed.
            case R.id.btnBuyNob:
            case R.id.btnBuyNob1:
                WebTransportModel buyNobT = new WebTransportModel();
                buyNobT.url = AppConfig.appBuyVipUrl;
                buyNobT.title = "购买贵族";
                buyNobT.agentId = type;
                buyNobT.vipLevel = String.valueOf(selectedLevel);
                // appBuyVipUrl is set in doHandler from the response, so no page opens while it is
                // still empty. Request code 2 is used for the activity result.
                if (!buyNobT.url.isEmpty()) {
                    Intent intent3 = new Intent(getActivity(), WebActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("msgBanner", buyNobT);
                    intent3.putExtras(data);
                    startActivityForResult(intent3, 2);
                }

                break;
        }
    }

    //加载贵族等级列表详情
    private void loadNobility() {
        // Without a signed-in user that has a uid, no request is made and the panel keeps its last
        // state.
        if (App.currentUser == null || App.currentUser.uid == null) {
            return;
        }

        HttpAction.getInstance().getBannerList(AppConfig.vipLevelUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Only a non-null parse with a success code reaches the handler, as message 261
                // carrying the NobModel; other responses change nothing here.
                CommonParseModel<NobModel> commonParseModel = (CommonParseModel<NobModel>) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<NobModel>>() {
                }.getType());

                if (commonParseModel != null && HttpFunction.isSuccessCode(commonParseModel.code)) {
                    //获取列表成功

                    handler.obtainMessage(261, commonParseModel.data).sendToTarget();

                }
            }


        });
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261: {

                // A response with no viplevel leaves the buy url and the cached level as they are.
                nobModel = (NobModel) msg.obj;
                // nowMoney keeps its earlier value when the response has none. items is refilled
                // in place, and the pager listener reads entries from it.
                vipLevelBean = nobModel.getViplevel();
                if(nobModel.getNowmoeny() != null){
                    nowMoney = nobModel.getNowmoeny();
                }
                if (items != null) {
                    items.clear();
                    items.addAll(nobModel.getItems());
                }
                // The buy url is the debug or current base, chosen by App.isLoaded, joined with
                // the path from the server.
                if (vipLevelBean != null) {
                AppConfig.appBuyVipUrl = (App.isLoaded ? AppConfig.debugBaseUrl : AppConfig.baseUrl) + vipLevelBean.getUrl();
                // The level is also written to App.currentUser and to the cached vip_level entry
                // for this uid.
                App.currentUser.vip_level = vipLevelBean.getVip_level();
                CacheDataManager.getInstance().update("vip_level", App.currentUser.vip_level, String.valueOf(App.currentUser.uid));
                }

                // setupViews runs after every successful load, redrawing the first page from the
                // new data.
                setupViews(rootView);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this screen re-requests the level and redraws
        // the panel.
        loadNobility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // items is emptied and nulled before ButterKnife.reset nulls the bound views.
        if(items != null){
            items.clear();
            items = null;
        }
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 is forwarded: its integral extra is passed to the host activity with
        // result code 1. The request code is not checked.
        if (resultCode == 2) {

            String integralPrize = data.getStringExtra("integral");
            Intent intent = new Intent();
            intent.putExtra("integral", integralPrize);
            getActivity().setResult(1, intent);

        }

    }

}
