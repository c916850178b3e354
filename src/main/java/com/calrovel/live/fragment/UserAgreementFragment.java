/*
 * Shows the user agreement page. Its back image is routed to this fragment's onClick, which
 * finishes the whole hosting activity rather than only removing the fragment.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovel.live.R;

public class UserAgreementFragment extends BaseFragment {
    private ImageView backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_agreement,container,false);
        backButton = (ImageView) view.findViewById(R.id.iv_user_agreement_back);
        backButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_user_agreement_back:

                getActivity().finish();
                break;
        }
    }
}
