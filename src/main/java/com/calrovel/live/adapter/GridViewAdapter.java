/*
 * Splits a shared gift list into pages for a GridView, and each page's adapter shows the slice
 * starting at pageIndex * pageSize. setSelectedGift stores a selection that the next getView of
 * that cell draws. That bind highlights the cell, scales its image and reports the gift and a
 * quantity to the listener. For multi-click gifts, selecting the same gift again steps clickCount
 * through App.historyList, wrapping at its end, and the current entry is what the listener
 * receives.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.model.GiftModel;

import java.util.List;

/**
 * GridView适配器
 */
public class GridViewAdapter extends BaseAdapter {

    /**
     * One animation object is shared by all cells, so starting it on the selected cell and
     * cancelling it on the others keeps only one cell animating.
     */
    private Animation scaleAnimation;
    private Context context;
    private LayoutInflater inflater;
    private int pageIndex;
    private int pageSize;
    private List<GiftModel> gifts;
    private OnClickItemListener listener;
    /**
     * An absolute index into gifts, not a position within the page.
     */
    private int selectedIndex;
    /**
     * Overwritten on every getView call; it only holds the index of the cell being bound.
     */
    private int currentIndex;
    private boolean selected;

    /**
     * Index into App.historyList, kept below its size by the wrap in setSelectedGift.
     */
    private int clickCount = 0;
    /**
     * Compared with the newly selected gift's id to tell a repeat selection from a switch to
     * another gift.
     */
    private String lastGiftId = "";

    /**
     * Without a listener, the selection is still drawn but not reported.
     */
    public GridViewAdapter(Context context, List<GiftModel> gifts, int pageIndex, int pageSize) {
        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.context = context;
        scaleAnimation = AnimationUtils.loadAnimation(this.context, R.anim.gift_select_scale_anim);

    }

    public GridViewAdapter(Context context, List<GiftModel> gifts, int pageIndex, int pageSize, OnClickItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.listener = listener;

        this.context = context;
        scaleAnimation = AnimationUtils.loadAnimation(this.context, R.anim.gift_select_scale_anim);
    }

    @Override
    public int getCount() {

        int itemCount;
        // Full pages show pageSize cells and the last page shows the remainder. For example, with
        // 19 gifts and pageSize 8, pages 0 and 1 give 8 and page 2 gives 19 - 16 = 3. An exact
        // fit, such as 16 gifts on page 1, takes the else branch and still gives 8.
        if (gifts.size() > (pageIndex + 1) * pageSize) {
            itemCount = pageSize;
        } else {
            itemCount = gifts.size() - pageIndex * pageSize;
        }
        return itemCount;

    }

    @Override
    public Object getItem(int i) {
        // i is the position within the page, and the page offset maps it into the whole list.
        return gifts.get(pageIndex * pageSize + i);
    }

    @Override
    public long getItemId(int i) {
        return pageIndex * pageSize + i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Views are looked up once per inflated cell and cached in its tag for reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.item_gridview, viewGroup, false);
            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.strName);
            holder.priceView = view.findViewById(R.id.strPic);
            holder.countView = view.findViewById(R.id.strNum);
            holder.giftView = view.findViewById(R.id.giftView);
            holder.nobilityView = view.findViewById(R.id.iv_nobility_icon);
            holder.rootView = view.findViewById(R.id.rootGiftView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        currentIndex = this.pageIndex * this.pageSize + i;
        final GiftModel giftModel = gifts.get(currentIndex);

        // multi_click must be non-null; any value other than "0" takes the multi-click path.
        if (!giftModel.getMulti_click().equals("0")) { // multi_click 不为 0

            if (selectedIndex == currentIndex && selected) { // 选中 item

                holder.countView.setVisibility(View.GONE);

                if (listener != null) {
                    // Fires on every bind of the selected cell, not only on the tap, so redrawing
                    // the grid reports the selection again. App.historyList must hold an entry at
                    // clickCount.
                    listener.onGiftSelected(App.historyList.get(clickCount), giftModel);
                    listener.onNumberSelected(App.historyList.get(clickCount), 0);
                }
                holder.rootView.setBackgroundResource(R.drawable.giftview_bg);

            } else {
                holder.countView.setVisibility(View.GONE);

                holder.rootView.setBackgroundResource(R.drawable.giftview_tre);
            }

            // The badge shows when the price exceeds the first entry of App.tagList, and both
            // values must parse as integers.
            if (Integer.valueOf(giftModel.getPrice()) > Integer.parseInt(App.tagList.get(0))) { // 爵位
                holder.nobilityView.setVisibility(View.VISIBLE);
            } else {
                holder.nobilityView.setVisibility(View.GONE);
            }
        } else {  // multi_click 为 0
            if (selectedIndex == currentIndex && selected) {
                if (listener != null) {
                    // Single-click gifts always report "1" with a count of 1, whereas multi-click
                    // gifts report a count of 0.
                    listener.onGiftSelected("1", giftModel);
                    listener.onNumberSelected("1", 1);
                }
                holder.rootView.setBackgroundResource(R.drawable.giftview_bg);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.giftview_tre);
            }

            holder.nobilityView.setVisibility(View.GONE);
        }

        if (selectedIndex == currentIndex && selected) {

            // Cancelled first so the shared animation restarts from its beginning on the selected
            // cell.
            if (scaleAnimation.hasStarted()) {
                scaleAnimation.cancel();
            }
            holder.giftView.startAnimation(scaleAnimation);
            scaleAnimation.start();
        } else {
            holder.giftView.clearAnimation();
            scaleAnimation.cancel();
        }

        holder.nameView.setText(giftModel.getName());
        holder.priceView.setText(giftModel.getPrice());
        // Gift id "1000" uses a bundled drawable. All other gifts load from getImg, with a
        // thumbnail at a tenth of the size shown first.
        if (giftModel.getId().equals("1000")) {
            holder.giftView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pangxie));
        } else {
            Glide.with(context)
                    .load(giftModel.getImg())
                    .dontAnimate()
                    .placeholder(R.drawable.defult)
                    .thumbnail(0.1f)
                    .into(holder.giftView);
        }

        return view;
    }

    /**
     * 设置选中
     */
    public void setSelectedGift(int pageIndex, int giftIndex, boolean selected) {
        // giftIndex must be an absolute index into gifts, the same scale getView uses for
        // currentIndex.
        GiftModel giftModel = gifts.get(giftIndex);
        // Repeat selections of the same gift advance clickCount. For example, with 3 history
        // entries, four selections give 0, 1, 2 and then 0 after the wrap below.
        if (giftModel.getId().equals(lastGiftId)) {
            clickCount++;
        } else {
            clickCount = 0;
            lastGiftId = giftModel.getId();
        }
        if (clickCount == App.historyList.size()) {
            clickCount = 0;
        }
        // Only stores state, so the caller must refresh the grid for getView to draw the new
        // selection.
        this.selectedIndex = giftIndex;
        this.selected = selected;
    }

    class ViewHolder {
        private TextView nameView;
        private TextView countView;
        private TextView priceView;
        private ImageView giftView;
        private ImageView nobilityView;
        private RelativeLayout rootView;
    }

    /**
     * pId carries the history entry or "1", and count is 0 for multi-click gifts and 1 otherwise.
     */
    public interface OnClickItemListener {
        void onGiftSelected(String pId, GiftModel giftModel);

        void onNumberSelected(String pId, int count);
    }
}
