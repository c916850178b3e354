/*
 * Shows a menu of seven tappable rows and opens a matching screen for each inside
 * FragmentMgrActivity. onCreateView inflates the layout, has ButterKnife fill the seven row fields
 * through the generated injector, and then registers this fragment as the click listener for every
 * row. onClick maps the tapped row's id to a fragment name, passed as the FRAGMENTNAME extra. Four
 * rows share RelatedDataQueryFragment and differ only by a type extra. onDestroy releases the row
 * fields.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;

public class OfficialActingFragment extends BaseFragment implements View.OnClickListener{
    @InjectView(R.id.btn_bound_anchor)
    LinearLayout btnBoundAnchor;
    @InjectView(R.id.btn_invite_anchor)
    LinearLayout btnInviteAnchor;
    @InjectView(R.id.btn_gift_deduct)
    LinearLayout btnGiftDeduct;
    @InjectView(R.id.btn_anchor_attendance)LinearLayout btnAnchorAttendance;
    @InjectView(R.id.btn_fans_growth)LinearLayout btnFansGrowth;
    @InjectView(R.id.btn_wechat_visitor)LinearLayout btnWechatVisitor;
    @InjectView(R.id.btn_anchor_share)LinearLayout btnBnchorShare;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_official_acting, container, false);
        // This must come before bindClickListeners. Until injection runs, the row fields are null
        // and setOnClickListener would throw a NullPointerException.
        ButterKnife.inject(this, rootView);
        bindClickListeners();
        return rootView;
    }

    private void bindClickListeners() {
        btnBoundAnchor.setOnClickListener(this);
        btnInviteAnchor.setOnClickListener(this);
        btnGiftDeduct.setOnClickListener(this);
        btnAnchorAttendance.setOnClickListener(this);
        btnFansGrowth.setOnClickListener(this);
        btnWechatVisitor.setOnClickListener(this);
        btnBnchorShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {//如何新的接口要在上面定义按钮，然后在这里填充事件。
        // The parent's onClick runs first for every tap, before the row-specific launch below.
        super.onClick(v);
        Intent intent;
        // A view id not listed in these cases falls through, and no screen opens.
        switch (v.getId()) {
            case R.id.btn_bound_anchor:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "BoundAnchorFragment");
                startActivity(intent);
                break;
            case R.id.btn_invite_anchor:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "InviteAnchorFragment");
                startActivity(intent);
                break;
            case R.id.btn_gift_deduct:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "GiftDeductFragment");
                startActivity(intent);
                break;
            case R.id.btn_anchor_attendance:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                // The type is passed as a String, not an int, so the receiver must read it as a
                // string extra. Attendance sends "1", fans growth "2", the visitor row "3" and
                // anchor share "4".
                intent.putExtra("type", String.valueOf(1));
                startActivity(intent);
                break;
            case R.id.btn_fans_growth:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                intent.putExtra("type", String.valueOf(2));
                startActivity(intent);
                break;
            case R.id.btn_wechat_visitor:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                intent.putExtra("type", String.valueOf(3));
                startActivity(intent);
                break;
            // This case uses the id btn_anchor_share, which the injector binds to the field
            // btnBnchorShare.
            case R.id.btn_anchor_share:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                intent.putExtra("type", String.valueOf(4));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the row fields that inject set, so they must not be used after this point.
        ButterKnife.reset(this);
    }
}
