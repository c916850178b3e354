/*
 * Nobility detail page. newInstance stores an int type in the arguments, and onCreateView inflates
 * fragment_nobility_detail, binds views through ButterKnife, reads type back and calls init before
 * returning the view.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.calrovel.live.R;

/**
 * 贵族详情页面
 */
public class NobilityDetailFragment extends BaseFragment {


    private int type;

    public static NobilityDetailFragment newInstance(int type) {
        NobilityDetailFragment fragment = new NobilityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nobility_detail, container, false);
        ButterKnife.inject(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // type stays 0 when no arguments are set.
            type = bundle.getInt("type");
        }
        init();
        return view;
    }

    private void init() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                break;
        }
    }

}
