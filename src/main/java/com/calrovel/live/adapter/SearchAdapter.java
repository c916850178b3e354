/*
 * Binds search-result users into RecyclerView rows, showing nickname, fans text, a circle-cropped
 * avatar, either a level badge or an iv_anchor_line image, and either a follow button or a next
 * marker. The choice of badge depends on whether the model has an avroom, and the follow controls
 * depend on the model's follow flag. Tapping follow sends a follow request through the shared
 * HttpAction. On success the flag is set in the model and the whole list is bound again. Tapping
 * the avatar passes the user's uid to the AdapterCallBack given at construction.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.SearchModel;
import com.calrovel.live.utils.UserMemberLevel;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SearchAdapter extends CommonAdapter<SearchModel> {
    private HttpAction httpAction;
    private Context context;
    private UserMemberLevel userMemberLevel;

    public SearchAdapter(Context context, int layoutId, List<SearchModel> datas, AdapterCallBack callBack) {
        super(context, layoutId, datas);
        // Built once per adapter and reused for every row's level bitmap, rather than created on
        // each bind.
        userMemberLevel= new UserMemberLevel(context);
        this.httpAction = HttpAction.getInstance();
        this.context = context;
        // The callback may be null; the avatar click checks it before calling, so a null callback
        // makes avatar taps do nothing.
        this.callBack = callBack;
    }

    private AdapterCallBack callBack;

    @Override
    protected void convert(final ViewHolder holder, final SearchModel model, int position) {
        holder.setText(R.id.nickname, model.getNickname());
        holder.setText(R.id.content, model.getFans());
        String url = model.getAvatar();
        // Holders are recycled, so any pending Glide load on this ImageView is cancelled first;
        // otherwise a slow image from an earlier row could land in this one.
        Glide.clear((View) holder.getView(R.id.headImg));
        // Loads a tenth-size thumbnail first, crops the image to a circle, and falls back to the
        // defult drawable when the avatar URL fails to load.
        Glide.with(holder.getView(R.id.headImg).getContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(holder.getView(R.id.headImg).getContext())})
                .error(R.drawable.defult)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存源资源和转换后的资源
                .into(((ImageView) holder.getView(R.id.headImg)));
        // A user without an avroom gets the level badge from getLevel and no anchor image; a user
        // with one gets the anchor image and no level badge.
        if (model.getAvroom()==null){
            holder.setVisible(R.id.iv_anchor_line,false);
            holder.setImageBitmap(R.id.icon_lv,userMemberLevel.getLevelBitmap(model.getLevel()));
        }else {
            holder.setVisible(R.id.icon_lv,false);
            holder.setVisible(R.id.iv_anchor_line,true);
            // A null or empty rid picks search_anchor_offline, and any other rid picks
            // search_anchor_online.
            if (model.getAvroom().getRid()==null||model.getAvroom().getRid().equals("")){
                holder.a(R.id.iv_anchor_line,R.drawable.search_anchor_offline);
            }else {
                holder.a(R.id.iv_anchor_line,R.drawable.search_anchor_online);
            }
        }
        // Both branches set both views, so a recycled holder never keeps the follow state of its
        // previous row.
        if (!model.isFollow()) {
            holder.setVisible(R.id.next, false);
            holder.setVisible(R.id.btnFollow, true);
        } else {
            holder.setVisible(R.id.next, true);
            holder.setVisible(R.id.btnFollow, false);
        }
        holder.setOnClickListener(R.id.btnFollow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the shown user's uid together with App.currentUser's uid and token, so
                // App.currentUser must be set before the button is tapped.
                httpAction.setFollowAlias(AppConfig.followUrl, "follow", model.getUid()
                        , "", App.currentUser.uid, App.currentUser.token,
                        new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String value) {
                                super.onSuccess(value);
                                // The callback may arrive off the main thread, so the change is
                                // posted to the view. The flag is kept in the model and the rows
                                // are bound again, so a recycled holder shows its own row.
                                holder.getView(R.id.next).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        model.setFollow(true);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            }
        });
        holder.setOnClickListener(R.id.headImg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid comes from the model captured at bind time, so the callback receives the
                // id of the row that was tapped.
                if (callBack != null) {
                    callBack.onResult(model.getUid());
                }
            }
        });
    }
}
