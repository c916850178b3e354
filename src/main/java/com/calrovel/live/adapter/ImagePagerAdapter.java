/*
 * Feeds a carousel pager with banner images. For each real index it builds an ImageView, loads the
 * banner image through Glide with a default drawable as placeholder and error, adds the view to
 * the container and returns it as the page object. A tap reports the banner at that index to the
 * optional listener.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.BannerModel;
import com.calrovel.live.view.CarouselViewPager;

import java.util.ArrayList;

public class ImagePagerAdapter extends CarouselPagerAdapter<CarouselViewPager> {
    private ArrayList<BannerModel> banners = new ArrayList<BannerModel>();
    private Context context;
    private setOnClickListener clickListener;

    /**
     * Callback that the adapter hands the tapped BannerModel to.
     */
    public interface setOnClickListener {
        void onBannerClick(BannerModel model);
    }

    public ImagePagerAdapter(Context context, CarouselViewPager viewPager, ArrayList<BannerModel> banners, setOnClickListener clickListener) {
        super(viewPager);
        this.banners = banners;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getRealCount() {
        // A null banner list counts as zero banners, so the pager shows no real pages.
        return (banners == null) ? 0 : banners.size();
    }

    @Override
    public Object createRealItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        Glide.with(context)
                 .load(banners.get(position).getImg())
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .error(R.drawable.defult)
                 .placeholder(R.drawable.defult)
                 .into(imageView);

        imageView.setLayoutParams(new LinearLayout.LayoutParams(72, 72));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, taps on a banner are ignored.
                if (clickListener != null){
                    clickListener.onBannerClick(banners.get(position));
                }
            }
        });
        return imageView;
    }
}
