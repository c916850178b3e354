/*
 * Tests the fish mini-game web page inside a room. A backend round makes the app load the game
 * page. The test fires onPageFinished by hand so the app reacts to the load, then checks the round
 * banner the app shows. Calls the page would make on the app's JavaScript bridge are sent through
 * page(), which covers the no-coins path to the recharge page and the game-over reward.
 */
package com.calrovel.live.room;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud-fish mini-game page in a room. */
public class FishGameTest extends RoomTestBase {

    @Test
    public void theGameOpensPaysRewardsAndSendsPoorPlayersToRecharge() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        // the fish game's server starts a round in the room
        backend.fishRound(20001, 3);
        View fish = chat.getFragmentManager().findFragmentById(R.id.webViewfish).getView();
        WebView web = fish.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL is built on AppConfig.baseUrl and carries a time query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppConfig.baseUrl + "/q101/fishgroup?time="));
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("捕鱼游戏的替身页"));
        // Robolectric does not run the page itself, so onPageFinished is called by hand to trigger
        // what the app does once the page has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        runFor(100);
        assertTrue(texts(fish), texts(fish).contains("20001|小美 发了一个捕鱼红包"));
        assertEquals(View.VISIBLE, web.getVisibility());

        page(web, "onNoCoins");
        assertTrue(texts(dialog()).contains("您的金币不足，是否前往充值？"));
        dialog().findViewById(R.id.comm_confirm).performClick();
        Intent recharge = started(room);
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        // Confirming the recharge dialog opens the WeChat pay URL in a WebActivity.
        assertEquals(AppConfig.wxPayUrl, ((WebTransportModel) recharge.getSerializableExtra("msgBanner")).url);

        page(web, "onGameOver", "50");
        // A game-over reward of 50 on a balance of 5000 gives 5050, which is updated on the
        // logged-in user.
        assertEquals("5050", App.currentUser.coin);
        assertTrue(texts(dialog()).contains("恭喜您获得50金币"));
    }

    /** A call the game page makes on the app's JavaScript bridge. */
    private static void page(WebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("appInterface");
        // The argument count picks the overload: no arguments looks up the bare method, and any
        // argument looks up a single-String method. Passing two or more arguments therefore fails
        // at invoke.
        Method m = args.length == 0 ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        // setAccessible allows the call even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        runFor(100);
    }
}
