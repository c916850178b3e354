/*
 * Tests the room's gift panel against the fake backend: a paid gift to the host, a lucky gift from
 * the highest noble level, and three refusals that must leave the balance untouched. Tests change
 * the seeded gift list or user state before logging in, so the panel loads the changed prices.
 * Balances are read from the backend, where the test user holds 5000 coins unless setCoins changes
 * that.
 */
package com.calrovel.live.roomaction;

import android.content.Intent;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending gifts from the room's gift panel. */
public class GiftTest extends RoomActionTestBase {

    @Test
    public void giftToTheHostIsPaidAndReachesTheRoom() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        View panel = openGifts();
        assertTrue(texts(panel).contains("送给 小美"));
        pick(panel, 1, 2); // 么么哒 (10 coins); the second tap makes it ten
        panel.findViewById(R.id.btnSendGift).performClick();
        // Ten of a 10-coin gift cost 100 coins: 5000 − 100 = 4900.
        waitFor(() -> backend.coins(10001) == 4900);
        waitFor(() -> texts(panel).contains("4900金币") && texts(chat.getView()).contains("测试用户 送出了么么哒 10 个")
                && texts(panel.findViewById(R.id.ly_gift_view_s)).contains("测试用户|送出 么么哒")); // balance, gift line, banner
        // The host receives the gift as a JSON message starting with this prefix; it must name the
        // gift and carry a giftCount of 10.
        String gift = hostMessage("257 ");
        assertTrue(gift, gift.contains("\"name\":\"么么哒\"") && gift.contains("\"giftCount\":10"));
    }

    @Test
    public void theHighestNobleSendsALuckyGift() throws Exception {
        // The third gift is raised to 100 coins, and user 10001 gets VIP level 7 expiring one day
        // ahead; the user fields are changed under the backend state lock.
        backend.state().seed.getAsJsonArray("gifts").get(2).getAsJsonObject().addProperty("price", "100");
        synchronized (backend.state()) {
            backend.user(10001).vipLevel = 7;
            backend.user(10001).vipExpire = System.currentTimeMillis() + 86400000L;
        }
        loginAs("13800000001");
        enterRoom("20001");
        View panel = openGifts();
        waitFor(() -> texts(panel).contains("5000金币"));
        pick(panel, 2, 1);
        panel.findViewById(R.id.btnSendGift).performClick();
        // One lucky gift at 100 coins: 5000 − 100 = 4900, so this noble is let past the cap that
        // refuses a VIP 0 sender.
        waitFor(() -> backend.coins(10001) == 4900);
    }

    @Test
    public void refusedGiftsCostNothing() throws Exception {
        JsonObject lucky = backend.state().seed.getAsJsonArray("gifts").get(2).getAsJsonObject();
        lucky.addProperty("price", "100"); // a lucky gift above the VIP 0 cap (10)
        // With 300 coins the 520-coin ring cannot be paid, which brings up the recharge dialog.
        backend.setCoins(10001, 300);
        loginAs("13800000001");
        enterRoom("20001");
        View panel = openGifts();
        waitFor(() -> texts(panel).contains("300金币"));

        pick(panel, 2, 1);
        panel.findViewById(R.id.btnSendGift).performClick();
        assertTrue(ShadowToast.showedToast("贵族才能赠送此礼物"));

        pick(panel, 3, 1); // 钻戒, 520 coins
        panel.findViewById(R.id.btnSendGift).performClick();
        dialogWith("当前金币不足了呢,点击马上充值体验精彩!").findViewById(R.id.comm_confirm).performClick();
        // Confirming the dialog opens WebActivity on the pay URL from AppConfig, passed inside a
        // WebTransportModel.
        Intent recharge = started(room);
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(AppConfig.wxPayUrl, ((WebTransportModel) recharge.getSerializableExtra("msgBanner")).url);

        View card = openCard("10001"); // my own card in the online list
        // The card's gift button points the open panel at the user themself.
        card.findViewById(R.id.btnSend).performClick();
        runFor(300);
        assertTrue(texts(panel).contains("送给 测试用户"));
        panel.findViewById(R.id.btnSendGift).performClick();
        assertTrue(ShadowToast.showedToast("不能赠送礼物给自己"));
        runFor(500);
        // After all three refusals the balance is still the 300 coins set at the start.
        assertEquals(300, backend.coins(10001));
    }
}
