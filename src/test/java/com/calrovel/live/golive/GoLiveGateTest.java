/*
 * Walks the "go live" gate for user 10001. An unverified user is sent to identity verification.
 * After backend approval, the same Home screen offers the public or private choice, and the public
 * choice starts the host's room. A private room is refused both at the gate and on the room's
 * start panel.
 */
package com.calrovel.live.golive;

import android.app.Dialog;
import android.content.Intent;

import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.fragment.IdentityAuthFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "Go live" at Home: the unverified are sent to verification, the verified choose a room and enter it as host. */
public class GoLiveGateTest extends GoLiveBase {

    @Test
    public void unverifiedGoToVerificationAndOnceApprovedEnterTheirRoom() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = tapGoLive();
        dialogWith("开播前需要实名认证").findViewById(R.id.auth_confirm).performClick();
        assertEquals(IdentityAuthFragment.class.getName(), started(tabs).getComponent().getClassName());

        // approved by review after this login: the next tap passes
        backend.approveIdentity(10001);
        tabs.findViewById(R.id.img_live).performClick();
        Dialog secret = secretDialog(tabs);
        secret.findViewById(R.id.secret_private).performClick();
        assertEquals("银冠以下贵族无法开启私密直播间", ShadowToast.getTextOfLatestToast());
        // A refused private choice leaves the dialog open, so the public option can still be
        // picked from it.
        assertTrue(secret.isShowing());
        secret.findViewById(R.id.secret_public).performClick();

        Intent room = started(tabs);
        assertEquals(NewRoomActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra("is_live", false));
        // The room id passed along is the host's own user id.
        assertEquals("10001", room.getStringExtra("chatAvRoomId"));

        // in the room as host, the start panel also keeps private rooms from those below VIP 3
        ShadowToast.reset();
        roomReady(room).findViewById(R.id.tv_private_room).performClick();
        assertEquals("银冠以下贵族无法开启私密直播间", ShadowToast.getTextOfLatestToast());
    }
}
