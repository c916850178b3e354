/*
 * Shows a banner carousel from the banners passed in the arguments. Tapping a banner with a
 * non-empty link opens it in WebActivity, along with the passed user string. The view pager is
 * bound by ButterKnife, given an ImagePagerAdapter and started in onCreateView, and it is unbound
 * in onDestroyView.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.ImagePagerAdapter;
import com.calrovel.live.model.BannerModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.view.CarouselViewPager;

import java.util.ArrayList;

/**
 * 功能介绍：ViewPage处理
 */

public class ViewpageFragment extends BaseFragment {

    @InjectView(R.id.id_viewpager)
    CarouselViewPager idViewpager;
    /**
     * Starts as an empty list so the adapter still gets a list when no arguments are set. An
     * argument bundle without "fragmentData" replaces it with null.
     */
    private ArrayList<BannerModel> banners = new ArrayList<>();
    private String userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lunbo, container, false);
        ButterKnife.inject(this, view);
        Bundle bundle = getArguments();

        if (bundle != null) {
            banners = bundle.getParcelableArrayList("fragmentData");
            userInfo = bundle.getString("userinfo");
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(getContext(), idViewpager, banners, new ImagePagerAdapter.setOnClickListener() {
            @Override
            public void onBannerClick(BannerModel bannerModel) {
                WebTransportModel wtm = new WebTransportModel();
                wtm.url = bannerModel.getHref();
                wtm.title = bannerModel.getTitle();

                // The "userinfo" argument travels as agentId inside the serialized
                // WebTransportModel, stored under key msgBanner.
                wtm.agentId = userInfo;
                // Banners with an empty href do nothing when tapped.
                if (!wtm.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", wtm);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        });
        // An offscreen limit of 3 keeps up to three pages on each side of the current one alive.
        // startScroll comes last, after the adapter and all settings are in place.
        idViewpager.setOffscreenPageLimit(3);
        idViewpager.setAdapter(adapter);
        idViewpager.setTimeOut(3);
        idViewpager.setPageTransformer(true, null);
        idViewpager.setHasData(true);
        idViewpager.startScroll();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
