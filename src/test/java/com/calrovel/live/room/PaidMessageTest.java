/*
 * Checks the three paid message modes of the room's bottom menu. Each mode button puts its price
 * into the input hint, and send() types the text and posts it. The backend's coins and backpack
 * then show what was charged. World and transfer messages come back as site-wide notices in their
 * lanes, and a low balance ends in a toast with no charge.
 */
package com.calrovel.live.room;

import android.view.View;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.Danmakuchuansong;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paid danmaku, world broadcast and site-wide transfer from the bottom menu. */
public class PaidMessageTest extends RoomTestBase {

    @Test
    public void paidMessagesShowTheServersPricesAndCostCoins() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        View menu = chat.bottomMenuFragment.getView();
        EditText edit = menu.findViewById(R.id.edit);
        menu.findViewById(R.id.btnMessage).performClick();
        assertEquals("说点什么…（1）", edit.getHint().toString());
        // The plain danmaku uses up a backpack item instead of coins, leaving one item.
        send(menu, 0, "弹幕来了"); // paid with a 小喇叭 from the backpack
        assertTrue(message(hostMessages, "258 ").contains("弹幕来了"));
        waitFor(() -> texts(chat.getView()).contains("弹幕来了"));
        assertEquals(1, (int) backend.user(10001).backpack.get("小喇叭"));

        menu.findViewById(R.id.btnWorld).performClick();
        assertEquals("说点什么…（100）", edit.getHint().toString());
        send(menu, 0, "全站广播");
        // 5000 minus the world price of 100 shown in the hint gives 4900.
        waitFor(() -> backend.coins(10001) == 4900);
        menu.findViewById(R.id.btnProtal).performClick();
        assertEquals("说点什么…（500）", edit.getHint().toString());
        send(menu, 0, "来我房间");
        // 4900 minus the transfer price of 500 gives 4400; the server balance and the app's cached
        // user must both show it.
        waitFor(() -> backend.coins(10001) == 4400 && "4400".equals(App.currentUser.coin));
        // both come back to every room as the server's site-wide notices
        DanmakuChannel danmu = chat.getView().findViewById(R.id.danmu);
        Danmakuchuansong transfer = chat.getView().findViewById(R.id.danmu_quanzhan);
        waitFor(() -> danmu.entity.msg.equals("全站广播") && transfer.danmakuModel.getContents().getShow_msg().equals("来我房间"));

        // 50 coins is below the world price of 100, so the send must be refused and the balance
        // must stay at 50.
        backend.setCoins(10001, 50);
        menu.findViewById(R.id.btnWorld).performClick();
        send(menu, 0, "没钱了");
        waitFor(() -> ShadowToast.showedToast("金币不足,请先充值"));
        assertEquals(50, backend.coins(10001));
    }
}
