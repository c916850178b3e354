/*
 * Shows one of two member-status pages, chosen by the position argument: a VIP page with a header
 * and a TitleAdapter list, or an honor page with a header, recharge and rule buttons and a
 * TitleAdapter2 list. onCreateView inflates the layout, injects recyclerview, builds the header
 * and adapter, then starts loadData. A successful reply is parsed and posted as message 261 to the
 * fragment's handler. doHandler then refills the shared list fields, notifies whichever adapter
 * exists and fills the header from the reply and App.currentUser. onDestroyView unbinds the view
 * and drops both lists.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.adapter.TitleAdapter;
import com.calrovel.live.adapter.TitleAdapter2;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.ViphonorModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.DialogTipsRecharge;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 功能介绍：VIP/荣耀界面
 */

@SuppressLint("SetTextI18n")
public class TitleFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    /**
     * Page selector read from the arguments: 1 picks the VIP page, and every other value,
     * including the default 0, picks the honor page.
     */
    private int position;
    private View rootView;

    /**
     * Header views are found in initRecyclerView. nextExpText, staticExpText, rechargeButton and
     * ruleButton are set only on the honor page, and membersButton only on the VIP page.
     */
    private ImageView headImg, iconTitle, iconTitle2;
    private TextView sitTitle, strTime, nextExpText,staticExpText;
    private Button membersButton, rechargeButton, ruleButton;

    //VIP集合
    private List<ViphonorModel.ViphonorBean.VipBean> vipList;
    /**
     * Only one of titleAdapter and titleAdapter2 is ever created, so the other stays null and
     * doHandler skips its notify.
     */
    private TitleAdapter titleAdapter;

    //荣耀
    private List<ViphonorModel.ViphonorBean.HonorBean> honorList;
    private TitleAdapter2 titleAdapter2;

    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;


    /**
     * Stores the page number under "position" in the fragment arguments, which are kept when the
     * fragment is re-created and are read back in onCreate.
     */
    public static TitleFragment newInstance(int page) {
        TitleFragment fragment = new TitleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, position keeps 0, which selects the honor page.
        if (args != null) {
            position = args.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Injection must come before initRecyclerView, which uses recyclerview right away.
        ButterKnife.inject(this, rootView);
        initRecyclerView();
        loadData();
        return rootView;
    }

    /**
     * Both lists are created here before the adapters receive them, so the adapters and doHandler
     * share the same list objects. Refilling them in place is what lets notifyDataSetChanged show
     * the new rows.
     */
    private void initRecyclerView() {
        honorList = new ArrayList<>();
        vipList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        // Paging and pull-to-refresh are off, so the loading callbacks onRefresh() and
        // onLoadMore() fire only if these are switched back on.
        recyclerview.setLoadingMoreEnabled(false);
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingListener(this);
        View header;

        // Example: newInstance(1) inflates the VIP header with the members button and
        // TitleAdapter, while newInstance(0) or newInstance(2) take the else branch with the honor
        // header and TitleAdapter2.
        if (position == 1) {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.top_headview_members, (ViewGroup) rootView.findViewById(android.R.id.content), false);
            headImg = (ImageView) header.findViewById(R.id.headImg);
            sitTitle = (TextView) header.findViewById(R.id.sitTitle);
            strTime = (TextView) header.findViewById(R.id.strTime);
            membersButton = (Button) header.findViewById(R.id.btnMembers);
            iconTitle = (ImageView) header.findViewById(R.id.icon_title);
            iconTitle2 = (ImageView) header.findViewById(R.id.icon_title2);
            titleAdapter = new TitleAdapter(getActivity(),R.layout.item_title,vipList);
            membersButton.setOnClickListener(this);
            recyclerview.setAdapter(titleAdapter);
        } else {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.top_headview_members_2, (ViewGroup) rootView.findViewById(android.R.id.content), false);
            headImg = (ImageView) header.findViewById(R.id.headImg);
            sitTitle = (TextView) header.findViewById(R.id.sitTitle);
            strTime = (TextView) header.findViewById(R.id.strTime);
            nextExpText = (TextView) header.findViewById(R.id.strNextExp);
            staticExpText = (TextView) header.findViewById(R.id.staticExp);
            rechargeButton = (Button) header.findViewById(R.id.btnRecharge);
            ruleButton = (Button) header.findViewById(R.id.btnRule);
            iconTitle = (ImageView) header.findViewById(R.id.icon_title);
            iconTitle2 = (ImageView) header.findViewById(R.id.icon_title2);
            titleAdapter2 = new TitleAdapter2(getActivity(),R.layout.item_title2,honorList);
            recyclerview.setAdapter(titleAdapter2);
            rechargeButton.setOnClickListener(this);
            // The rule button opens the transparent host activity naming RuleFragment, while the
            // recharge button is handled in onClick.
            ruleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent _intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    _intent.putExtra("FRAGMENTNAME", "RuleFragment");
                    startActivity(_intent);
                }
            });
        }
        recyclerview.addHeaderView(header);

    }


    /**
     * 获取VIP和荣耀数据
     */
    private void loadData() {
        try {
            // App.currentUser may be null before login; the NullPointerException catch below keeps
            // the page open in that case with no data loaded.
            HttpAction.getInstance().getHomeInfo(AppConfig.vipHonorUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    // Gson parses the reply into CommonParseModel<ViphonorModel> through a
                    // TypeToken, so the generic data type is known at parse time.
                    CommonParseModel<ViphonorModel> model = (CommonParseModel<ViphonorModel>) JsonUtil.getInstance().fromJson(t, new TypeToken<CommonParseModel<ViphonorModel>>() {
                    }.getType());

                    // Only a non-null model with a success code is passed on; any other reply is
                    // dropped silently and the lists stay as they were.
                    if (model != null && HttpFunction.isSuccessCode(model.code)) {
                        // Views are not touched here. model.data goes as message 261 to the
                        // handler and is applied in doHandler, and a null handler drops it.
                        if (handler != null) {
                            Message msg = handler.obtainMessage(261, model.data);
                            msg.sendToTarget();
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnRecharge:
                //充值
                Intent _intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                _intent.putExtra("FRAGMENTNAME", "TipsRecharge");
                startActivity(_intent);
                break;
            case R.id.btnMembers:
                //VIP充值
                DialogTipsRecharge dialogTipsRecharge = new DialogTipsRecharge(getActivity());
                dialogTipsRecharge.show();
                break;
        }


    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // A null anywhere on this path ends the update here with only a stack trace,
                // leaving earlier steps applied. Examples are a missing vip or honor object, no
                // logged-in user, or a header view that this page does not have.
                try {

                    ViphonorModel viphonorModel = (ViphonorModel) msg.obj;
                    // The list null checks skip the refill once onDestroyView has dropped the
                    // lists, for example when a reply arrives after the view is gone.
                    if (vipList != null) {
                        vipList.clear();
                        vipList.addAll(viphonorModel.getViphonor().getVip());
                        if (titleAdapter != null) {
                            titleAdapter.notifyDataSetChanged();
                        }
                    }

                    if (honorList != null) {
                        honorList.clear();
                        honorList.addAll(viphonorModel.getViphonor().getHonor());
                        if (titleAdapter2 != null) {
                            titleAdapter2.notifyDataSetChanged();
                        }
                    }

                    //头像
                    Glide.with(headImg.getContext()).load(App.currentUser.avatar).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                            .bitmapTransform(new Transformation[]{new CropCircleTransformation(headImg.getContext())}).thumbnail(0.1f).into(headImg);

                    // The icons come from App.currentUser, not from the reply. The VIP level
                    // drives iconTitle2, and the uid, parsed as a long, drives iconTitle.
                    UserMemberLevel memberLevel = new UserMemberLevel(getContext());
                    memberLevel.setVipLevelIcon(iconTitle2, String.valueOf(App.currentUser.vip_level));
                    memberLevel.setTitleIcon(iconTitle, Long.valueOf(App.currentUser.uid));

                    // The VIP page reads viphonorModel.getVip() and the honor page reads
                    // getHonor(). In each, a null level shows the no-title text and a null expire
                    // time shows the plain expiry label.
                    if (position == 1) {

                        if (viphonorModel.getVip().getVip_level() == null) {
                            sitTitle.setText(R.string.my_title_no);
                        } else {
                            sitTitle.setText(getString(R.string.my_title_state) + memberLevel.getVipLevelName(viphonorModel.getVip().getVip_level()));
                        }
                        if (viphonorModel.getVip().getExpire_time() == null) {
                            strTime.setText(R.string.my_title_exp_time);
                        } else {
                            // The expire time is a numeric string, turned into a Long and
                            // formatted with a year-month-day pattern written in Chinese.
                            strTime.setText(getString(R.string.my_title_exp_time_state) + Utility.formatDate("yyyy年MM月dd日", Long.valueOf(viphonorModel.getVip().getExpire_time())));
                        }
                    } else {
                        if (viphonorModel.getHonor().getVip_level() == null) {
                            sitTitle.setText(R.string.my_title_no);
                        } else {
                            sitTitle.setText(getString(R.string.my_title_state) + memberLevel.getVipLevelName(viphonorModel.getHonor().getVip_level()));
                        }
                        if (viphonorModel.getHonor().getExpire_time() == null) {
                            strTime.setText(R.string.my_title_exp_time);
                        } else {
                            strTime.setText(getString(R.string.my_title_exp_time_state) + Utility.formatDate("yyyy年MM月dd日", Long.valueOf(viphonorModel.getHonor().getExpire_time())));
                        }

                        // The resource string takes the white colour value as its format argument.
                        // After HTML parsing only the plain text is kept, and the reply's next
                        // value is appended; text2 does the same with keep.
                        String text1 = Html.fromHtml(String.format(getString(R.string.str_next_exp),
                                ContextCompat.getColor(getActivity(), R.color.white))).toString() + viphonorModel.getNext();
                        String text2 = Html.fromHtml(String.format(getString(R.string.str_relegation_status),
                                ContextCompat.getColor(getActivity(), R.color.white))).toString() + viphonorModel.getKeep();

                        nextExpText.setText(text1);
                        staticExpText.setText(text2);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife.reset clears recyclerview, which onRefresh and onLoadMore check for.
        // Dropping the lists makes a late message 261 skip the list refill.
        ButterKnife.reset(this);
        if (honorList != null)
            honorList = null;
        if (vipList != null)
            vipList = null;
    }

    @Override
    public void onRefresh() {
        if (recyclerview != null) {
            recyclerview.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        if (recyclerview != null) {
            recyclerview.loadMoreComplete();
        }
    }
}
