/*
 * Checks TabMenuActivity's startup work and its dialogs. The first test waits for the background
 * loads to fill App's static caches and the saved user, then taps each bottom tab. The second
 * compares the server's version code with the installed one and follows the update download to an
 * install intent. The third checks that the activity pop-up shows at most once a day, keyed by a
 * stored date. Server seed values are edited before openTabs, so the startup requests see them.
 */
package com.calrovel.live.home;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.utils.SPreferencesTool;
import com.calrovel.live.utils.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The five tabs and the background loads, the update dialog, the once-a-day activity pop-up. */
public class TabMenuTest extends HomeTestBase {

    @Test
    public void tabsSwitchAndBackgroundLoadsFillCachesAndDatabase() throws Exception {
        // App's static caches are cleared, so the wait below only passes on values loaded during
        // this test.
        App.gifts.clear();
        App.noticeTexts.clear();
        App.isInitialized = false;
        // Turns on the fish switch in the server's seed before the tabs ask for it.
        backend.state().seed.getAsJsonObject("switches").addProperty("fishgroup", true);
        TabMenuActivity tabs = openTabs(10002);
        // seven gifts plus the coin gift; two notices; the fish switch; VIP level, coins and profile saved
        waitFor(() -> {
            UserInfoDBModel saved = CacheDataManager.getInstance().loadUser();
            return App.gifts.size() == 8 && App.noticeTexts.size() == 2 && App.isInitialized
                    && "3".equals(saved.vip_level) && "200000".equals(saved.coin) && "认证用户".equals(saved.nickname);
        });
        assertEquals("3", App.currentUser.vip_level);

        int[] tabIds = {R.id.layout_rank, R.id.layout_active, R.id.layout_people, R.id.layout_room};
        String[] shown = {"rankFragment", "chatPrivateFragment", "peopleFragment", "ListFragment"};
        // After each tap only that tab's fragment is visible. The assert message names the
        // fragment being checked.
        for (int i = 0; i < tabIds.length; i++) {
            tabs.findViewById(tabIds[i]).performClick();
            runFor(100);
            for (String tag : shown) {
                assertEquals(tag, tag.equals(shown[i]), tabs.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
            }
        }
    }

    @Test
    public void higherServerVersionShowsUpdateThatDownloadsAndInstalls() throws Exception {
        // the server's version equals the installed one: no update
        int installed = Utility.getVersionCode(RuntimeEnvironment.getApplication());
        // The server's version code is set equal to the installed one.
        backend.state().seed.getAsJsonObject("version").addProperty("code", String.valueOf(installed));
        // The -1 means the wait below only ends once startup has written the installed version
        // code back.
        App.launchCount = -1;
        openTabs(10001);
        waitFor(() -> App.launchCount == installed);
        // Gives an update dialog the chance to appear before asserting that none did.
        runFor(100);
        assertEquals(0, dialogsWith(R.id.btn_downloads).size());

        // One version higher than installed, so the second opening shows the update dialog.
        backend.state().seed.getAsJsonObject("version").addProperty("code", String.valueOf(installed + 1));
        TabMenuActivity tabs = openTabs(10001);
        waitFor(() -> dialogsWith(R.id.btn_downloads).size() == 1);
        Dialog update = dialogsWith(R.id.btn_downloads).get(0);
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.tops_title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.content)).getText().toString());

        update.findViewById(R.id.btn_downloads).performClick();
        Intent install = started(tabs);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through a content URI from the app's FileProvider.
        assertEquals("com.calrovel.live.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/huangguan.apk"));
        // the package the server sent sits where the content URI points
        try (Stream<Path> files = Files.walk(Paths.get(App.upApkDir))) {
            assertTrue(files.anyMatch(f -> f.endsWith("huangguan.apk") && f.toFile().length() > 0));
        }
    }

    @Test
    public void activityPopupOpensItsPageOnceADay() throws Exception {
        TabMenuActivity tabs = openTabs(10001);
        // On the first opening of the day, the pop-up is offered and shown.
        waitFor(() -> dialogsWith(R.id.btnDetail).size() == 1);
        dialogsWith(R.id.btnDetail).get(0).findViewById(R.id.btnDetail).performClick();
        Intent page = started(tabs);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebTransportModel model = (WebTransportModel) page.getSerializableExtra("msgBanner");
        // Its detail button opens the newcomer page with its title.
        assertEquals(backend.baseUrl() + "/web/newcomer", model.url);
        assertEquals("新人福利", model.title);

        // started again the same day, with the server offering it again: no pop-up
        openTabsWithPopupOffered();
        assertEquals(0, dialogsWith(R.id.btnDetail).size());
        // shown last yesterday: it shows
        SPreferencesTool.getInstance().put(tabs, "showDialog", Utility.formatDate("yyyy-MM-dd", System.currentTimeMillis() - 86400000L));
        openTabsWithPopupOffered();
        assertEquals(1, dialogsWith(R.id.btnDetail).size());
    }

    /**
     * Has the server offer the pop-up again, then opens the tabs and waits until the server has
     * marked it seen. The 300 ms after that give a dialog time to show.
     */
    private void openTabsWithPopupOffered() throws Exception {
        backend.user(10001).onceMsgSeen = false;
        openTabs(10001);
        waitFor(() -> backend.user(10001).onceMsgSeen);
        runFor(300);
    }
}
