/*
 * Presenter for the live room screen: it sends the room's network requests (entry state, coin
 * balance, member list, prop prices, ranking, banners, follow, props, gifts, end-of-live stats)
 * and hands the parsed results to ChatRoomView. Most methods first require App.currentUser and its
 * uid, then pass uid and token to an HttpAction method with an HttpBusinessCallback. That
 * callback's onSuccess parses the JSON with JsonUtil, checks the response code and posts the view
 * call through activity.runOnUiThread. Member lists and gifts take one of two routes: the
 * SocketIOUtils singleton when it reports a connection, otherwise HTTP, and a boolean passed along
 * records which route delivered the data.
 */
package com.calrovel.live.presenter;

import android.widget.Chronometer;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.BannerModel;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.EntenModel;
import com.calrovel.live.model.GiftModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.RankModel;
import com.calrovel.live.model.UsepropConfigModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.SocketIOUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.viewfeatures.ChatRoomView;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts no threads of its own; it reacts to HttpAction and SocketIOUtils callbacks and moves each
 * view update onto the UI thread, often skipping it once the activity is finishing.
 */
public class ChatRoomPresenter implements Observer {

    /**
     * Serves as the UI-thread poster, the isFinishing guard, the source of the isLive flag in
     * joinRoom and the context for toasts.
     */
    private NewRoomActivity activity;

    /**
     * Registered with SocketIOUtils in joinRoom; each pushed member list goes through
     * handleMemberList with refresh true, so the view gets a one-day interval instead of the
     * server's polling frequency.
     */
    SocketIOUtils.RefreshMemberListener memberListener = new SocketIOUtils.RefreshMemberListener() {
        @Override
        public void onRefresh(final String s) {
            DebugLogs.log("获取房间观众列表Socket"+s);
            handleMemberList(s,true);
        }
    };

    /**
     * Every call to the view in this class is made from inside a runOnUiThread runnable.
     */
    private ChatRoomView view;

    public ChatRoomPresenter(NewRoomActivity activity, ChatRoomView view) {
        this.view = view;
        this.activity=activity;
    }

    /**
     * Requests room entry info for the given id from enterRoomUrl; with no user or uid it returns
     * without a request. The view is updated only on a success code while the activity is still
     * running, so failures leave the screen unchanged.
     */
    public void fetchEntenInfo(final String id) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }

        final String url = AppConfig.enterRoomUrl;
        HttpAction.getInstance().getRoomState(url, id,
                App.currentUser.uid, App.currentUser.token,new HttpBusinessCallback(){

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        // The anonymous TypeToken subclass keeps the generic type, so JsonUtil can
                        // build the data field as an EntenModel instead of a plain map.
                        final CommonParseModel<EntenModel> model = JsonUtil.getInstance().fromJson(s,new TypeToken<CommonParseModel<EntenModel>>(){}.getType());
                        if (model != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (model != null && HttpFunction.isSuccessCode(model
                                            .code)) {

                                        if (!activity.isFinishing()) {
                                            view.showEnten(model.data);
                                        }

                                    }
                                }
                            });
                        }

                    }
                });

    }

    /**
     * Fetches the remaining coin balance from myCoinRemainUrl, stores it in App.currentUser and
     * the cache, then shows it through showTip.
     */
    public void refreshCoinBalance() {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }
        final String url = AppConfig.myCoinRemainUrl;
        HttpAction.getInstance().getMicrophone(url,App.currentUser.uid, App.currentUser.token,new HttpBusinessCallback(){

                    @Override
                    public void onSuccess(String success) {

                        super.onSuccess(success);

                        try {
                            // Parsed by hand with org.json; optString returns an empty string for
                            // a missing "data" key, and new JSONObject("") throws JSONException,
                            // so such a body ends in the catch with nothing updated.
                            JSONObject object = new JSONObject(
                                    success);
                            String code=object.optString("code");
                            String data=object.optString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            // A missing coin_ramin key yields an empty string, which is still
                            // stored and shown when the code is a success.
                            final String coin=jsonObject.optString("coin_ramin");
                            // The user object and the cache are written here on the callback's
                            // thread; only the showTip call is posted to the UI thread.
                            if(HttpFunction.isSuccessCode(code)&&!activity.isFinishing()){
                                App.currentUser.coin=coin+"";
                                // Saved under the "coin" key for the current uid so the cached
                                // user stays in step with App.currentUser.coin.
                                CacheDataManager.getInstance().update
                                        ("coin",coin+"",App.currentUser.uid+"");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //设置我的金币余额
                                        view.showTip(coin);
                                    }
                                });

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }



                    }
                });

    }

    /**
     * With a connected socket, the host (activity.isLive) creates the room and a viewer joins it,
     * and member lists then arrive as pushes. Otherwise one HTTP request to roomMemberUrl fetches
     * the list; the user check guards only that HTTP path.
     */
    public void joinRoom(final String roomId) {
        if(SocketIOUtils.getInstance().isConnected()){
            // Registered before the create or join call, so a member push that follows that call
            // already finds the listener.
            SocketIOUtils.getInstance().setRefreshMemberListener(memberListener);
            if(activity.isLive){
                SocketIOUtils.getInstance().createRoom(roomId);
            }
            else {
                SocketIOUtils.getInstance().joinRoom(roomId);
            }
        }
        else {
            if (App.currentUser == null|| App.currentUser.uid == null) {
                return;
            }
            final String url = AppConfig.roomMemberUrl;
            HttpAction.getInstance().sendGift(url,roomId,
                    App.currentUser.uid, App.currentUser.token, "1",new HttpBusinessCallback(){

                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            handleMemberList(s,false);
                        }
                    });
        }
    }


    /**
     * Parses a CommonListResult of MamberModel and passes its data, count and a refresh interval
     * in milliseconds to showMembers. An unparsable body or a non-success code makes no view call,
     * so the shown list stays as it was.
     */
    private void handleMemberList(final String s,final boolean refresh) {
        final CommonListResult<MamberModel> result = JsonUtil.getInstance().fromJson(s,new
                TypeToken<CommonListResult<MamberModel>>
                        (){}.getType());
        if (result != null && HttpFunction.isSuccessCode(result.code)) {
            if(!activity.isFinishing()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long interval;
                        // socket pushes need no polling, so use one day
                        if(refresh){
                            // 86400000 ms is 24 × 60 × 60 × 1000, one day.
                            interval=86400000L;
                        }
                        else {
                            // frequence is in seconds: a value of 15 gives 15 × 1000 = 15000 ms
                            // between polls.
                            interval=result.frequence * 1000;
                            if(interval==0){
                                // A zero frequence would mean no delay, so it falls back to 20000
                                // ms, a 20-second poll.
                                interval=20000L;
                            }
                        }

                         view.showMembers(result.data,result.count,interval);
                    }
                });

            }

        }
    }

    /**
     * Loads the prop price configuration from allPriceUrl and passes it to showUseprop on a
     * success code while the activity is running.
     */
    public void loadUsepropConfig() {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }
        HttpAction.getInstance().getUserPrivilege(AppConfig.allPriceUrl, App.currentUser.uid,
                App.currentUser.token, new HttpBusinessCallback() {

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            // Parsing sits inside a catch of Exception, so a malformed body only
                            // prints a stack trace and the view is not called.
                            final CommonParseModel<UsepropConfigModel> model = JsonUtil.getInstance().fromJson(s,new
                                    TypeToken<CommonParseModel<UsepropConfigModel>>(){}.getType());
                            if (model != null && HttpAction.isSuccessCode(model.code)) {
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showUseprop(model.data);
                                        }
                                    });
                                }

                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Sends the request to outRoomUrl for the room with a fixed 0 argument; both callbacks only
     * delegate to HttpBusinessCallback, so the outcome has no effect on the view.
     */
    public void checkRoomState(final String roomId) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }
        HttpAction.getInstance().getRoomPreview(AppConfig.outRoomUrl, roomId, App.currentUser.uid, 0, App
                .currentUser.token, new HttpBusinessCallback() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }

            @Override
            public void onFailure(Map<String, ?> headers) {
                super.onFailure(headers);
            }
        });
    }

    /**
     * Sends the "follow" alias for the target uid with an empty field value.
     */
    public void followUser(String uid) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }
        final String url = AppConfig.followUrl;
        String alias = "follow";
        String fieldValue = "";
        HttpAction.getInstance().setFollowAlias(url, alias, uid,
                fieldValue, App.currentUser.uid,
                App.currentUser.token, new HttpBusinessCallback() {

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        // Parsed as the raw CommonParseModel class, since only the code is read.
                        final CommonParseModel model = JsonUtil.getInstance().fromJson(s,CommonParseModel.class);
                        if(model!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The code is passed whether or not it signals success, so the
                                    // view decides which notice to show.
                                    view.showNotice(model.code);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Loads the ranking for the given id from showRankingUrl and shows it only on a success code
     * while the activity is running.
     */
    public void loadRankList(String id) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }

        final String url = AppConfig.showRankingUrl;
        HttpAction.getInstance().getUserProfileById(url, App.currentUser.uid,
                id, App.currentUser.token,new HttpBusinessCallback(){

                    @Override
                    public void onSuccess(final String success) {
                        super.onSuccess(success);
                        // A null body returns before parsing.
                        if (success == null) {
                            return;
                        }
                        final CommonParseModel<RankModel> model = JsonUtil.getInstance().fromJson(success,new TypeToken<CommonParseModel<RankModel>>(){}.getType());
                        if (model != null && HttpAction.isSuccessCode(model.code)) {
                            if (!activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.showRank(model.data);
                                    }
                                });

                            }
                        }

                    }

                });
    }

    /**
     * Loads the room's banners from roomBannerUrl, passing AppConfig.retryLimit to the HttpAction
     * call.
     */
    public void loadBannerList(String roomId) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }

        final String url = AppConfig.roomBannerUrl;
        HttpAction.getInstance().enterRoomAsAuth(url,roomId, App.currentUser.uid,
                App.currentUser.token, AppConfig.retryLimit,new HttpBusinessCallback(){

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        if (s == null) {
                            return;
                        }
                        final CommonListResult<BannerModel> result = JsonUtil.getInstance().fromJson(s, new TypeToken<CommonListResult<BannerModel>>(){}.getType());

                        if (result == null) {
                            return;
                        }

                        if (HttpFunction.isSuccessCode(result.code)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // showBanners takes an ArrayList, so the list from JsonUtil
                                    // must be built as an ArrayList for this cast to hold.
                                    view.showBanners((ArrayList<BannerModel>) result.data);
                                }
                            });

                        }
                    }
                });
    }


    /**
     * Uses prop propId in roomId on user touid through useePropUrl. The success decision is made
     * on the UI thread: success passes propId, roomId and the returned config to
     * showUsepropMessage, and any other code shows the server's message as a toast.
     */
    public void sendProp(final String propId, final String roomId,
            final String touid) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }

        HttpAction.getInstance().updateProfileField(AppConfig.useePropUrl, touid, propId, roomId,
                App.currentUser.uid, App.currentUser.token,new HttpBusinessCallback(){

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        final CommonParseModel<UsepropConfigModel> model = JsonUtil.getInstance().fromJson(s,new TypeToken<CommonParseModel<UsepropConfigModel>>(){}.getType());
                        if(model!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (HttpFunction.isSuccessCode(model.code)) {
                                        view.showUsepropMessage(propId,roomId,model.data);
                                    }
                                    else {
                                        ToastUtils.show(activity,model.message);
                                    }
                                }
                            });

                        }


                    }


                });
    }

    /**
     * Observer callback with an empty body; a notification from any Observable has no effect.
     */
    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Buys gift for the receiver, by socket through buyGrab when connected, otherwise by HTTP to
     * buyGrabUrl. Only the socket route sends roomId, and only the HTTP route sends isSecret with
     * the user's uid and token. The HTTP route reads App.currentUser without the null check used
     * elsewhere, so a logged-in user is a precondition; gift must not be null on either route.
     */
    public void sendGift(String roomId, String number, boolean isSecret, final GiftModel gift, final String
            recieverid) {
        if(SocketIOUtils.getInstance().isConnected()){
            SocketIOUtils.getInstance().buyGrab(number, roomId, gift.getId(), recieverid,
                    new SocketIOUtils.GiftListener() {
                        @Override
                        public void onGift(String s) {
                            showGiftResult(s,recieverid,gift,true);
                        }
                    });

        }
        else{
            final String url = AppConfig.buyGrabUrl;
            HttpAction.getInstance().grabRedEnvelope(url,number
                    , isSecret, App.currentUser.uid,
                    App.currentUser.token, gift.getId()
                    , recieverid,
                    new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            showGiftResult(s,recieverid,gift,false);
                        }
                    });
        }
    }

    /**
     * Forwards the raw response string unparsed; isKai is true for a socket result and false for
     * an HTTP one. A null string or a finishing activity drops the result.
     */
    private void showGiftResult(final String s,final String recieverid, final GiftModel gift,final boolean
            isKai) {
        if(s!=null&&!activity.isFinishing()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showGift(s,recieverid,gift,isKai);
                }
            });
        }
    }

    /**
     * Reports the end of a live show for room rid: a fixed "0" value and the elapsed time read
     * from the chronometer go to endLiveUrl. The view gets rid, the returned EndLiveModel data and
     * the same chronometer.
     */
    public void endLive(final long rid, final Chronometer mTimer) {
        if (App.currentUser == null|| App.currentUser.uid == null) {
            return;
        }
        final String url = AppConfig.endLiveUrl;
        HttpAction.getInstance().reportRoomStats(url,String.valueOf(rid), String.valueOf
                (0),
                Utility.getChronometerTime(mTimer), App.currentUser.uid, App.currentUser
                        .token, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);

                        final CommonParseModel<EndLiveModel>model = JsonUtil.getInstance().fromJson(s,new TypeToken<CommonParseModel<EndLiveModel>>(){}.getType());
                        // No response code is checked, so any body that parses reaches showEndLive
                        // while the activity is running.
                        if(s!=null&&model!=null&&!activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.showEndLive(rid,model.data,mTimer);
                                }
                            });
                        }

                    }
                });

    }
}
