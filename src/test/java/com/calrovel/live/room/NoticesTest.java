/*
 * Drives a viewer in room 20001 through each kind of server notice and checks that every one lands
 * in its own danmaku view. Gift notices go through the private gift helper, which blocks until the
 * HTTP callback stores the reply. Nobility purchase, fish-game, share-link, switch and kick
 * notices are triggered straight on the backend or over a plain URL connection. Each step waits on
 * a view's state rather than on the request, since the notices reach the room over its socket
 * after the request returns.
 */
package com.calrovel.live.room;

import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.calrovel.live.utils.SocketIOUtils;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakufishGroup;
import com.telmevik.web.handle.HttpBusinessCallback;

import org.junit.Test;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Site-wide notices in a room, each shown by its danmaku lane. */
public class NoticesTest extends RoomTestBase {
    /** 10002 sends one of a gift to 20001 through the app's HTTP layer; the server's reply. */
    private String gift(String giftId) throws Exception {
        // One-slot array so the anonymous callback can hand the reply back; it stays null until
        // onSuccess runs, and the wait below relies on that.
        String[] reply = new String[1];
        HttpAction.getInstance().grabRedEnvelope(AppConfig.buyGrabUrl, "20001", false, "10002", backend.user(10002).token, giftId, "1",
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        reply[0] = response;
                    }
                });
        // Only onSuccess fills the slot, so a request that fails leaves it null and the wait does
        // not pass.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void eachNoticeTypeShowsInItsLane() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        View view = chat.getView();
        // the server announces a big gift and a lucky gift's win
        gift("6");
        DanmakuBigGift big = view.findViewById(R.id.danmu_big_gift);
        waitFor(() -> big.entity != null && big.entity.getContents().getGrab().equals("城堡"));
        // Gift 3 can come back with "mutil":"0" in the reply. It is resent up to 50 times, 50 ms
        // apart, until a reply lacks that marker, so that a win notice reaches the lucky-gift
        // lane.
        for (int i = 0; i < 50 && gift("3").contains("\"mutil\":\"0\""); i++) {
            runFor(50);
        }
        DanmakuLuckGift luck = view.findViewById(R.id.danmu_luck_gift);
        waitFor(() -> luck.gift != null && luck.gift.getContents().getMutil() > 0);
        // The ticker keeps arrival order: index 0 must be the big gift and index 1 the lucky gift,
        // so the assertion checks order as well as names.
        List<GiftInfoMsgModel> ticker = field(chat, "giftInfoMsgs");
        assertEquals("城堡 幸运星", ticker.get(0).getGiftName() + " " + ticker.get(1).getGiftName());

        // 10002 renews 伯爵 from this room's nobility page: the server announces the arrival and the host's share
        fetch(backend.baseUrl() + "/recharge/appbuyvip?uid=10002&token=" + backend.user(10002).token + "&agentId=20001&vipLevel=3&months=1");
        DanmakuChannel danmu = view.findViewById(R.id.danmu);
        waitFor(() -> danmu.entity != null && danmu.entity.msg.equals("伯爵驾到"));
        // The host's coin label must show the share the server credited from this purchase.
        assertEquals("9.10万", ((TextView) view.findViewById(R.id.strMyCoins)).getText().toString());

        // the fish game's server (not rebuilt here) announces on the same channel
        DanmakufishGroup fish = view.findViewById(R.id.danmu_fishGroup);
        backend.fishGame(10002, false, "渔场开张");
        waitFor(() -> fish.danmakuEntity != null && fish.danmakuEntity.getMsg().equals("渔场开张"));
        backend.fishGame(10002, true, "宝藏出土");
        waitFor(() -> fish.danmakuEntity.getMsg().equals("宝藏出土"));

        // a visitor opens the room's share link in WeChat's browser
        URLConnection visit = new URL(AppConfig.shareUrl + "20001").openConnection();
        // The User-Agent names WeChat's browser, and the room is then expected to show a notice
        // naming WeChat as the visitor's origin; opening and closing the stream is enough to send
        // the request.
        visit.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9) MicroMessenger/7.0.3");
        visit.getInputStream().close();
        waitFor(() -> texts(view).contains("从微信进来了"));
        // an operator turns the grab socket off
        backend.setSwitch("grabsocket", false);
        waitFor(() -> !SocketIOUtils.getInstance().isConnected());
        // an operator signs the viewer out
        backend.kick(10001, "您的账号已在网页登录");
        // Kicking 10001, the logged-in viewer, must end with the room activity finishing.
        waitFor(room::isFinishing);
    }
}
