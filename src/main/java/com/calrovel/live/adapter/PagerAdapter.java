/*
 * Pages through live rooms, inflating a fresh view per page that shows the room's cover image.
 * Image loading can be switched off. setLiveList replaces the list, disables loading and
 * refreshes, while enableImageLoading turns loading back on without refreshing. Pages built in
 * between show no cover.
 */
package com.calrovel.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.model.LiveModel;

import java.util.ArrayList;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {


    private ArrayList<LiveModel> liveList = new ArrayList<>();
    boolean loadImages = true;

    public PagerAdapter(ArrayList<LiveModel> liveList) {
        // A null argument keeps the current list, so liveList is never null.
        if (liveList != null) this.liveList = liveList;
    }

    public void setLiveList(ArrayList<LiveModel> liveList) {
        if (liveList != null) this.liveList = liveList;
        this.loadImages = false;
        notifyDataSetChanged();
    }

    public void enableImageLoading() {
        if (!this.loadImages) this.loadImages = true;
    }

    @Override
    public int getCount() {
        return liveList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_room_item, null );
        // The page's position becomes its view id, which is how destroyItem finds the view to
        // remove.
        view.setId(position);
        if (loadImages) {
            ImageView imageView = (ImageView) view.findViewById(R.id.anchor_img);
            // Clears any earlier Glide request on the view before starting the new one.
            Glide.clear(imageView);
            Glide.with(imageView.getContext())
                    .load(liveList.get(position).getCover())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.bg_room_change)
                    .into(imageView);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = container.findViewById(position);
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as changed, so notifyDataSetChanged rebuilds all pages from the
        // current list and the current loadImages flag.
        return POSITION_NONE;
    }


}
