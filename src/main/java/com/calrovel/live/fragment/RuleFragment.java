/*
 * Shows the rule screen from fragment_rule. Its title bar is pushed below the status bar on API 21
 * and above, and its back button finishes the host activity. Views are bound in onCreateView and
 * released in onDestroyView.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;

public class RuleFragment extends BaseFragment {
    private View rootView;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rule, container, false);
        ButterKnife.inject(this, rootView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // On API 21 and above the title bar gets a top margin of App.statusBarHeight, the same
            // offset RoomFragment applies.
            params.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(params);
        }

        // The click reaches this fragment's onClick, which first calls BaseFragment's handler.
        btnBack.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_back:
                // Finishing the activity closes the whole screen hosting this fragment, not just
                // this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views when the view is destroyed. The next onCreateView binds them
        // again.
        ButterKnife.reset(this);
    }
}
