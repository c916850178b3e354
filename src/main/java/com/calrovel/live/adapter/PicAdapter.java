/*
 * Shows a pager of banner images from a list given at construction. Each page loads its banner
 * image and forwards clicks on it to the caller's callback. The page count is the list size read
 * in the constructor, so later changes to that list do not change how many pages appear.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.model.BannerModel;

import java.util.ArrayList;

public class PicAdapter extends android.support.v4.view.PagerAdapter {

    /**
     * May be null; clicks are then ignored.
     */
    private AdapterCallBack callback;
    public interface AdapterCallBack{
        void onItemClick();
    }

    private Context context;
    private int itemCount;

    private ArrayList<BannerModel> bannerList;
    private int currentPosition;
    /**
     * bannerList must be non-null, since its size is read immediately.
     */
    public PicAdapter(Context context, ArrayList<BannerModel> bannerList, AdapterCallBack back) {
        this.context = context;
        this.bannerList = bannerList;
        this.itemCount = bannerList.size();
        this.callback = back;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as the page's key.
        container.removeView((View) object);
    } // end of destroyItem()

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_recommend_page, container,false);
        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        TextView imageDesc = (TextView) rootView.findViewById(R.id.image_desc);
        currentPosition = position;
        // The title is set but then hidden, so only the image is visible.
        if (bannerList.size() > 0){
            Glide.with(context)
                    .load(bannerList.get(position).getImg())
                    .thumbnail(0.1f)
                    .into(image);
            imageDesc.setText(bannerList.get(position).getTitle());
            imageDesc.setVisibility(View.GONE);
        }
        final  ImageView childImageView = new ImageView(rootView.getContext());
        Glide.with(context)
                .load(bannerList.get(position).getImg())
                .thumbnail(0.1f)
                .into(childImageView);

        // The callback receives no position, so this call alone does not tell the caller which
        // banner was clicked.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null){
                    callback.onItemClick();
                }
            }
        });
        container.addView(rootView);
        return rootView;
    } // end of instantiateItem()
} // end of class
