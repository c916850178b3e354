/*
 * Enters a room as a viewer and checks that each link opens the expected web page. The links are
 * the first banner, the 8-hour rank icon after a gift, and the invite entry in the share menu.
 * page() reads the WebActivity intent that the room started last and reduces its WebTransportModel
 * to title, URL and agentId, so one string comparison covers all three fields.
 */
package com.calrovel.live.room;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The room's banners, and its 8-hour rank and invite links. */
public class BannerAndLinksTest extends RoomTestBase {

    @Test
    public void bannersAndLinksOpenTheirPages() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        // The banner fragment is looked up by tag and is null until the room has added it. The
        // carousel also gets its children later, hence the second wait.
        waitFor(() -> banners() != null && banners().getView() != null);
        ViewGroup carousel = banners().getView().findViewById(R.id.id_viewpager);
        waitFor(() -> carousel.getChildCount() > 0);
        carousel.getChildAt(0).performClick();
        // The banner page carries the room id 20001 as its agentId.
        assertEquals("幸运星抽大奖 " + backend.baseUrl() + "/web/rb1 20001", page());

        // a gift of 10 coins to 小美 puts her in the 8-hour rank
        View panel = openGifts();
        pick(panel, 1, 1);
        panel.findViewById(R.id.btnSendGift).performClick();
        // The send is complete once the sender's balance has dropped by the gift's 10 coins to
        // 4990. Only then is the rank expected to include the gift.
        waitFor(() -> backend.coins(10001) == 4990);
        chat.getView().findViewById(R.id.iv_enight_img).performClick();
        String rank = page();
        // The rank link sets no agentId, which shows up as the trailing "null".
        assertEquals("八小时排行榜 " + backend.baseUrl() + "/ranking null", rank);
        // The URL is the second space-separated field of page(). Fetching it from the backend
        // confirms that the 10-coin gift placed the receiving host in the rank.
        String rankPage = fetch(rank.split(" ")[1]);
        assertTrue(rankPage.contains("<title>八小时排行榜</title>") && rankPage.contains("<li>小美 10</li>"));

        chat.bottomMenuFragment.getView().findViewById(R.id.btnShare).performClick();
        chat.bottomMenuFragment.getView().findViewById(R.id.inviteUsers).performClick();
        // The invite link is built from AppConfig.baseUrl, not from the backend's own base URL.
        assertEquals("邀请 " + AppConfig.baseUrl + "/webview/shares/ null", page());
    }

    private Fragment banners() {
        return chat.getFragmentManager().findFragmentByTag("ViewpageFragment");
    }

    /** The web page the room opened last: "title url agentId". */
    private String page() throws Exception {
        // The call asserts that the next activity the room started is a WebActivity, so a click
        // that opens anything else fails here.
        Intent web = started(room);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebTransportModel model = (WebTransportModel) web.getSerializableExtra("msgBanner");
        return model.title + " " + model.url + " " + model.agentId;
    }
}
