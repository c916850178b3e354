/*
 * Shows one page of a shared item list. page and pageSize pick a window of items, and every
 * position the adapter receives is turned into the global index page * pageSize + position. A
 * single global selectedPosition marks the highlighted item across pages. Each row shows the
 * item's name, a formatted count and its image.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.model.PackbackPropModel;

import java.util.List;

public class PackbackPropAdapter extends BaseAdapter{

    private LayoutInflater inflater;
	private List<PackbackPropModel> items;

	private int page;
	private int pageSize;
	private Context context;

    /**
     * page and pageSize are fixed here, so one adapter instance serves exactly one window of the
     * list.
     */
    public  PackbackPropAdapter(Context context, List<PackbackPropModel> items, int page, int pageSize) {
        inflater = LayoutInflater.from(context);
		this.items = items;
		this.page = page;
		this.pageSize = pageSize;
		this.context = context;
    }

    /**
     * Global index of the highlighted item, or -1 for none. Setting it does not refresh rows; each
     * row picks it up on its next getView.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
		// Full pages return pageSize and the last page returns the remainder. For example, with 20
		// items and pageSize 8, pages 0 and 1 give 8 and page 2 gives 20 - 16 = 4. page * pageSize
		// must not exceed items.size(), or the result goes negative.
		return (items.size() > (page + 1) * pageSize) ? pageSize : (items.size() - page * pageSize);
    }

    @Override
    public Object getItem(int position) {
		return items.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Views are inflated once and their children are cached in a ViewHolder tag, which is
        // reused whenever the list recycles convertView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_packback_prop, parent,false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_prop_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_prop_count);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_prop_img);
			holder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_prop_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		int curPosition = position + page * pageSize;
		PackbackPropModel model = items.get(curPosition);
		holder.nameText.setText(model.getProp());
		holder.countText.setText(String.format(context.getString(R.string.packback_num), model.getNum()));

		// A null image sets the default drawable directly instead of starting a load.
		if (model.getImg() != null) {
			Glide.with(context).load(model.getImg()).dontAnimate().placeholder(R.drawable.defult).thumbnail(0.1f).into(holder.imageView);
        } else {
			holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.defult));
        }
        // The check compares against the global index, so a selection on one page never highlights
        // the same slot on another page.
        if (selectedPosition != -1 && selectedPosition == curPosition) {
            holder.rootView.setBackgroundResource(R.drawable.giftview_bg);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.giftview_tre);
        }
        return convertView;
    }

    class ViewHolder {
		private TextView nameText;
		private TextView countText;
		private ImageView imageView;
		private RelativeLayout rootView;
    }
}
