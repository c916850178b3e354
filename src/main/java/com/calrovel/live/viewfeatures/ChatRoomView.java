/*
 * Display contract for a live chat room. An implementer renders entrance events, rankings, prop
 * use and prop messages, gifts with an exit option, notices, banners and tips. It also shows the
 * member list with online count and limit, and the end-of-live data, which arrives with a response
 * time and a Chronometer. It declares no state or call order of its own.
 */
package com.calrovel.live.viewfeatures;

import android.widget.Chronometer;

import com.calrovel.live.model.BannerModel;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.EntenModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.RankModel;
import com.calrovel.live.model.UsepropConfigModel;

import java.util.ArrayList;
import java.util.List;

public interface ChatRoomView {

    void showEnten(EntenModel danmakuModel);

    void showRank(RankModel rankModel);

    void showUseprop(UsepropConfigModel usePropModel);

    void showGift(String gifUrl, String content, GiftModel model, boolean showExit);

    void showUsepropMessage(String propUrl, String content, UsepropConfigModel usePropModel);

    void showNotice(String s);

    void showBanners(ArrayList<BannerModel> bannerModels);

    void showMembers(List<MamberModel> mamberModels, long onlineCount, long limitNumber);

    void showEndLive(long responseTime, EndLiveModel endLiveModel, Chronometer chronometer);

    void showTip(String msg);
    
}
