/*
 * Seeds today's charm ranking through the HTTP-only gift helper, then enters room 20001. It checks
 * the rank label, and then the rank-up dialog that a socket command opens. The balance check
 * before entering confirms that both gifts were charged, so the room loads the final ranking.
 */
package com.calrovel.live.room;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.telmevik.web.handle.HttpBusinessCallback;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The in-room rank widgets: the host's charm rank and the rank-up dialog. */
public class RankWidgetsTest extends RoomTestBase {

    @Test
    public void theRoomShowsTheHostsRankAndItsRise() throws Exception {
        loginAs("13800000001");
        gift("20002", "4", "2"); // today 20002 leads with 1040, 20001 follows with 100
        gift("20001", "2", "10");
        // 1040 + 100 = 1140 coins spent from 10002's 200000; entering earlier could show a rank
        // taken before both gifts counted.
        waitFor(() -> backend.coins(10002) == 200000 - 1140);
        enterRoom("20001");
        TextView rank = chat.getView().findViewById(R.id.tv_list_info);
        waitFor(() -> rank.getText().toString().equals("第2名"));

        // The msg value is itself JSON, hence the doubly escaped quotes: rank 1, zero points
        // behind.
        command("20001", 275, "{\"userAction\":275,\"msg\":\"{\\\"rank\\\":\\\"1\\\",\\\"differ_points\\\":\\\"0\\\"}\"}");
        DialogFragment rise = (DialogFragment) chat.getFragmentManager().findFragmentByTag("dialog");
        waitFor(() -> rise.getView() != null);
        // The expected string lists the dialog's three texts in order, separated the way texts()
        // joins them.
        assertTrue(texts(rise.getView()), texts(rise.getView()).contains("主播排名上升到|第1名|距离上一名还差0积分"));
    }

    /** 10002 sends a gift to a host, as the gift panel does without the socket. */
    private void gift(String host, String giftId, String count) {
        HttpAction.getInstance().grabRedEnvelope(AppConfig.buyGrabUrl, host, true, "10002", backend.user(10002).token, giftId, count,
                new HttpBusinessCallback());
    }
}
