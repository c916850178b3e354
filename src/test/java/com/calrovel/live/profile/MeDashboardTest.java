/*
 * Checks the Me tab after logging in through TabMenuActivity. openMe switches to the
 * "peopleFragment" tab and waits until its view shows the server's nickname and level. The first
 * test seeds one follow in each direction for 10001 and checks the figures shown, including the
 * masked phone and the "LV.3" level. It then taps every button, and tap() asserts the class and
 * FRAGMENTNAME of the activity each one starts. The second test, for family agent 30001, checks
 * the family and verified labels, checks that the acting button works, and checks that the family
 * and authentication buttons start nothing.
 */
package com.calrovel.live.profile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.model.WebTransportModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** P1: the Me tab shows the user's figures from the server and each of its buttons opens its screen. */
public class MeDashboardTest extends ProfileTestBase {

    /**
     * tabs and me are set only by openMe. text() and tap() read them, so openMe must run before
     * either.
     */
    private TabMenuActivity tabs;
    private View me;

    private void openMe(int uid, String nickname) throws Exception {
        logIn(uid);
        tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
        tabs.findViewById(R.id.layout_people).performClick();
        // me is assigned inside the wait once the fragment has a view. The nickname and a
        // non-empty level show that the profile reply has been bound, not just the layout.
        waitFor(() -> (me = tabs.getSupportFragmentManager().findFragmentByTag("peopleFragment").getView()) != null
                && nickname.equals(text(R.id.nickname)) && !text(R.id.strLevel).isEmpty());
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    /**
     * Clicks in the Me view, then checks the next activity started from the tabs host, with null
     * meaning no FRAGMENTNAME extra.
     */
    private Intent tap(int id, Class<?> target, String fragmentName) throws Exception {
        me.findViewById(id).performClick();
        return started(tabs, target, fragmentName);
    }

    @Test
    public void showsFiguresAndEveryButtonOpensItsScreen() throws Exception {
        // These add to the seed's own links. 10001 then follows two users and has one fan, shown
        // as "2" and "1".
        backend.user(10001).follows.add(20002);
        backend.user(20003).follows.add(10001);
        openMe(10001, "测试用户");
        assertEquals("ID : 10001", text(R.id.tv_user_id));
        assertEquals("2", text(R.id.strFollow_size));
        assertEquals("1", text(R.id.strFans_size));
        assertEquals("5000", text(R.id.strCoins));
        assertEquals("0积分", text(R.id.strProfit));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0001", text(R.id.strPhone));
        assertEquals("未认证", text(R.id.strAuthentication));
        assertEquals("", text(R.id.strFamily));
        assertEquals("LV.3", text(R.id.strLevel));
        assertEquals(View.GONE, me.findViewById(R.id.btnOfficialActing).getVisibility());
        // btn_fund becomes visible later than the other figures, so it is waited for rather than
        // asserted.
        waitFor(() -> me.findViewById(R.id.btn_fund).getVisibility() == View.VISIBLE);

        assertEquals("10001", tap(R.id.btnUserInfo, FollewOrFansActivity.class, null).getStringExtra("userinfo"));
        tap(R.id.setting, FragmentMgrActivity.class, "SettingFragment");
        tap(R.id.btn_edit, FragmentMgrActivity.class, "EditInfoFragment");
        tap(R.id.btn_nobility, FragmentTransparentActivtiy.class, "NobilityControlFragment");
        tap(R.id.btnTask, FragmentTransparentActivtiy.class, "TaskFragment");
        tap(R.id.btn_level, FragmentTransparentActivtiy.class, "MyLevelFragment");
        // The coin button opens WebActivity with a WebTransportModel whose url is
        // AppConfig.wxPayUrl.
        assertEquals(AppConfig.wxPayUrl, ((WebTransportModel) tap(R.id.btn_coin, WebActivity.class, null).getSerializableExtra("msgBanner")).url);
        tap(R.id.btn_coin_hostroy, WebActivity.class, null);
        tap(R.id.btnProfit, FragmentTransparentActivtiy.class, "MyProfitFragment");
        assertEquals("13800000001", tap(R.id.btn_phone, FragmentTransparentActivtiy.class, "PhoneBindFragment").getStringExtra("fragmentData"));
        // The authentication button's started component has the class name of
        // IdentityAuthFragment.
        tap(R.id.btnAuthentication, IdentityAuthFragment.class, null);
        tap(R.id.btn_blacklist, FragmentMgrActivity.class, "BlackListMgrFragmnet");
        tap(R.id.btn_live_mgr, FragmentMgrActivity.class, "LiveRoomManagerFragment");
        tap(R.id.btn_fund, FragmentTransparentActivtiy.class, "FoundFragment");
        tap(R.id.btnMyFamily, FragmentTransparentActivtiy.class, "MyFamilyFragment");
    }

    @Test
    public void familyAgentHasActingButNoFamilyEntry() throws Exception {
        openMe(30001, "星光家族长");
        assertEquals("星光家族", text(R.id.strFamily));
        assertEquals("已认证", text(R.id.strAuthentication));
        assertEquals(View.VISIBLE, me.findViewById(R.id.btnOfficialActing).getVisibility());
        // tap() consumes the acting intent, so the queue is empty before the next two clicks.
        tap(R.id.btnOfficialActing, FragmentMgrActivity.class, "OfficialActingFragmnet");
        me.findViewById(R.id.btnMyFamily).performClick();
        me.findViewById(R.id.btnAuthentication).performClick();
        // Time is given for any delayed start. next() still returning null shows neither click
        // started an activity.
        runFor(100);
        assertNull(next(tabs));
    }
}
