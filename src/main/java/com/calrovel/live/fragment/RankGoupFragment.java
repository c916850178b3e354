/*
 * Shows a dialog announcing that a rank went up, with the new rank and the points still needed to
 * pass the next entry. The caller sets the data through setRankData before showing; onCreateView
 * then draws it once, and onSaveInstanceState and onCreate carry it across recreation. Tapping the
 * close icon dismisses it.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;

public class RankGoupFragment extends DialogFragment implements View.OnClickListener {
    @InjectView(R.id.tv_charm_rankinfo)
    TextView tvCharmRankinfo;
    @InjectView(R.id.tv_charm_rank)
    TextView tvCharmRank;
    @InjectView(R.id.tv_charm_points)
    TextView tvCharmPoints;
    @InjectView(R.id.rl_rank)
    RelativeLayout rlRank;
    @InjectView(R.id.iv_close)
    ImageView ivClose;

    private int rank;
    private String points;
    private String rankType;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here matters because a recreated dialog gets no new setRankData call; without
        // it rankType would be null when the view is built.
        if (savedInstanceState != null) {
            rank = savedInstanceState.getInt("rank");
            points = savedInstanceState.getString("points");
            rankType = savedInstanceState.getString("rankType");
        }
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_rank_goup, container, false);
        ButterKnife.inject(this, view);
        ivClose.setOnClickListener(this);
        updateRankView();
        return view;
    }

    private void updateRankView(){
        // rankType must be non-null by now; "1" uses the anchor style with 积分, "2" the user style
        // with 金币, and any other value keeps the layout's default text. For rank 3, points "120"
        // and type "1", the rank reads 第3名 and the gap line reads 距离上一名还差120积分.
        if (rankType.equals("1")){
            rlRank.setBackgroundResource(R.drawable.anchor_charm_bg);
            tvCharmRankinfo.setText("主播排名上升到");
            tvCharmRank.setText("第"+ rank+"名");
            tvCharmRank.setBackgroundResource(R.drawable.anchor_charm_rank_bg);
            tvCharmPoints.setText("距离上一名还差"+points +"积分");
        }else if (rankType.equals("2")){
            rlRank.setBackgroundResource(R.drawable.anchor_charm_bg1);
            tvCharmRankinfo.setText("您的排名上升到");
            tvCharmRank.setText("第"+ rank+"名");
            tvCharmRank.setBackgroundResource(R.drawable.anchor_charm_rank_bg1);
            tvCharmPoints.setText("距离上一名还差"+points +"金币");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rank", rank);
        outState.putString("points", points);
        outState.putString("rankType", rankType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Must be called before the view is created, since updateRankView reads these values only in
     * onCreateView; later calls do not redraw.
     */
    public void setRankData(int rank,String points,String rankType) {
        this.rank = rank;
        this.points = points;
        this.rankType =rankType;
    }
}
