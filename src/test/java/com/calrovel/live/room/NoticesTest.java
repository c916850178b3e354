package com.calrovel.live.room;

import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.calrovel.live.utils.SocketIOUtils;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakufishGroup;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** [R12] Site-wide notices in a room, each shown by its danmaku lane. */
public class NoticesTest extends RoomTestBase {
    private static final String WHO = "\"uid\":\"10002\",\"nickname\":\"认证用户\",\"avatar\":\"/img/a.png\",\"level\":\"5\"";

    @Test
    public void eachNoticeTypeShowsInItsLane() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        View view = chat.getView();
        notice("normal_bigGrab", "{" + WHO + ",\"contents\":{\"grab\":\"城堡\",\"grab_img\":\"\",\"anchor\":\"阿杰\",\"mutil\":\"0\"}}");
        DanmakuBigGift big = view.findViewById(R.id.danmu_big_gift);
        waitFor(() -> big.entity != null && big.entity.getContents().getGrab().equals("城堡"));
        notice("normal_luckGrab", "{" + WHO + ",\"contents\":{\"grab\":\"幸运星\",\"grab_img\":\"\",\"anchor\":\"小美\",\"mutil\":\"10\"}}");
        DanmakuLuckGift luck = view.findViewById(R.id.danmu_luck_gift);
        waitFor(() -> luck.gift != null && luck.gift.getContents().getMutil() == 10);
        List<GiftInfoMsgModel> ticker = field(chat, "giftInfoMsgs");
        assertEquals("城堡 幸运星", ticker.get(0).getGiftName() + " " + ticker.get(1).getGiftName());

        notice("normal_viphonor", "{" + WHO + ",\"contents\":\"伯爵驾到\",\"agent_id\":\"20001\",\"shell\":\"500\"}");
        DanmakuChannel danmu = view.findViewById(R.id.danmu);
        waitFor(() -> danmu.entity != null && danmu.entity.msg.equals("伯爵驾到"));
        assertEquals("8.85万", ((TextView) view.findViewById(R.id.strMyCoins)).getText().toString());
        DanmakufishGroup fish = view.findViewById(R.id.danmu_fishGroup);
        notice("normal_fishGroup", "{" + WHO + ",\"contents\":{\"announce\":\"渔场开张\"}}");
        waitFor(() -> fish.danmakuEntity != null && fish.danmakuEntity.getMsg().equals("渔场开张"));
        notice("normal_geocaching", "{" + WHO + ",\"contents\":{\"announce\":\"宝藏出土\"}}");
        waitFor(() -> fish.danmakuEntity.getMsg().equals("宝藏出土"));

        systemMessage("10002|weixin|认证用户");
        waitFor(() -> texts(view).contains("从微信进来了"));
        notice("normal_grabsocket", "{\"status\":false}");
        waitFor(() -> !SocketIOUtils.getInstance().isConnected());
        notice("normal_waplogin", "{\"uid\":\"10001\",\"showMsg\":\"您的账号已在网页登录\"}");
        waitFor(room::isFinishing);
    }
}
