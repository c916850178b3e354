/*
 * Turns level numbers into icons and names for users, nobles (vip) and ranking places. Icons are
 * read from assets by building a path from the level; names come from a fixed table; ranking
 * places map to drawable resources. Vip levels arrive as strings and are parsed leniently, so bad
 * input counts as level 0.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.calrovel.live.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户等级、贵族（vip）等级、排行名次的图标和名称。
 * 等级图标在 assets/level/&lt;等级&gt;.png，贵族图标在 assets/vip/vip_&lt;贵族等级&gt;.png。
 */
public class UserMemberLevel {
    /**
     * 贵族等级 1 到 6 的名称
     */
    private static final String[] VIP_NAMES = {"红V", "紫V", "银冠", "皇冠", "钻冠", "至尊"};

    /**
     * Used only to reach the assets.
     */
    private final Context context;

    public UserMemberLevel(Context context) {
        this.context = context;
    }

    /**
     * 用户等级图标
     */
    public Bitmap getLevelBitmap(int level) {
        // Example: level 12 loads "level/12.png"; a missing file yields null.
        return loadAsset("level/" + level + ".png");
    }

    /**
     * 贵族等级图标
     */
    public Bitmap getVipLevelBitmap(String vipLevel) {
        return loadAsset("vip/vip_" + vipLevel + ".png");
    }

    /**
     * 贵族等级的名称，例如 "3" 为 "银冠"；不在 1 到 6 之内为空串
     */
    public String getVipLevelName(String vipLevel) {
        int level = toInt(vipLevel);
        // Example: "3" parses to 3 and picks index 2, "银冠"; "0", "7" or "abc" give the empty
        // string.
        return level >= 1 && level <= VIP_NAMES.length ? VIP_NAMES[level - 1] : "";
    }

    /**
     * 贵族等级大于 0 即为贵族
     */
    public boolean isVip(String vipLevel) {
        // Null, blank or non-numeric input parses to 0 and so counts as not vip.
        return toInt(vipLevel) > 0;
    }

    /**
     * 贵族显示其等级图标，非贵族隐藏
     */
    public void setVipLevelIcon(ImageView view, String vipLevel) {
        if (isVip(vipLevel)) {
            // If the icon asset is missing the bitmap is null, which leaves the view empty but
            // visible.
            view.setImageBitmap(getVipLevelBitmap(vipLevel));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 靓号标识：ID 不足 7 位的用户显示（图片由布局给出），其他隐藏；与个人空间页的靓号规则相同
     */
    public void setTitleIcon(ImageView view, Object uid) {
        // Counts characters of the uid's text, e.g. 123456 (six) shows the badge, 1234567 hides
        // it.
        view.setVisibility(String.valueOf(uid).length() < 7 ? View.VISIBLE : View.GONE);
    }

    /**
     * 名次图标：1、2、3 名为金、银、铜，其他名次没有图标（0）
     */
    public int getRankIcon(int position) {
        // 0 is not a resource id; callers must check for it before using the result.
        switch (position) {
            case 1:
                return R.drawable.rank_gold;
            case 2:
                return R.drawable.rank_silver;
            case 3:
                return R.drawable.rank_copper;
            default:
                return 0;
        }
    }

    /**
     * 头像框：1、2、3 名为金、银、铜框，其他名次没有（0）
     */
    public int getRankBackground(int position) {
        switch (position) {
            case 1:
                return R.drawable.icon_gold_frame;
            case 2:
                return R.drawable.icon_silver_frame;
            case 3:
                return R.drawable.icon_copper_frame;
            default:
                return 0;
        }
    }

    private static int toInt(String value) {
        try {
            // Trims first, so " 3 " gives 3; null, "3.0" or text end in the catch and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 读取 assets 里的图片，没有该文件时为 null
     */
    private Bitmap loadAsset(String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // Returns null if the stream cannot be decoded.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // Closed in finally so the asset stream is released on success and on failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
