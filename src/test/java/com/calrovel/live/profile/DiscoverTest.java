/*
 * Drives the Discover screen against the seeded backend and Robolectric's package manager. One app
 * entry is added to the seed's "thirdapps" list, and a launchable package com.example.game is
 * installed. The test then checks each row's button label and what a click does. The installed
 * app's button starts its launcher activity. The other app's button starts an APK view intent and
 * reports a "download" event carrying its aid. A second instance of the screen must then offer the
 * downloaded package for installing. discover() waits for the list to load, and installs() waits
 * for the install intent.
 */
package com.calrovel.live.profile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P5: Discover (FragmentTransparentActivtiy "FoundFragment", Me's btn_fund) lists third-party apps to open or download and install. */
public class DiscoverTest extends ProfileTestBase {

    /**
     * The first app row sits at adapter position 1, so item index + 1 is used and position 0 is
     * never an app row. findViewHolderForAdapterPosition returns null for rows not laid out, so
     * callers wait through discover() first.
     */
    private static TextView button(RecyclerView list, int index) {
        return list.findViewHolderForAdapterPosition(index + 1).itemView.findViewById(R.id.btnDownLoad);
    }

    @Test
    public void opensAnInstalledAppAndDownloadsAndInstallsAnother() throws Exception {
        JsonObject app = new JsonObject();
        app.addProperty("aid", "2");
        app.addProperty("title", "天气");
        app.addProperty("desctxt", "看天气");
        app.addProperty("icon", "/img/app2.png");
        app.addProperty("packagename", "com.example.weather");
        app.addProperty("linkurl", "/download/weather.apk");
        // The entry is added before logging in so the screen's request sees it. With the seed's
        // own entry this gives the two app rows, and an item count of 3 with the non-app row.
        backend.state().seed.getAsJsonArray("thirdapps").add(app);
        logIn(10001);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installing the package alone gives no launchable activity. The activity and a
        // MAIN/LAUNCHER filter are also registered so the click can resolve a launch intent to
        // this component.
        packages.installPackage(game);
        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        FragmentTransparentActivtiy host = discover();
        RecyclerView list = host.findViewById(R.id.recyclerview);
        // The seed's entry is the first row, and the installed com.example.game makes its button
        // read "打开" while the added app reads "下载".
        assertEquals("小游戏", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("打开", button(list, 0).getText().toString());
        assertEquals("下载", button(list, 1).getText().toString());

        button(list, 0).performClick();
        // Launching the installed app starts an activity at once, so no wait is needed, unlike the
        // download at 64.
        assertEquals(launcher, shadowOf(host).getNextStartedActivity().getComponent());

        button(list, 1).performClick();
        installs(host);
        boolean reported = false;
        // The loop ORs over every recorded event, so the report is found whatever its position
        // among the other events.
        for (Map<String, Object> e : backend.events()) reported |= "download".equals(e.get("type")) && "2".equals(e.get("aid"));
        assertTrue(reported);

        // the downloaded package is offered for installing next time
        FragmentTransparentActivtiy again = discover();
        RecyclerView list2 = again.findViewById(R.id.recyclerview);
        assertEquals("安装", button(list2, 1).getText().toString());
        button(list2, 1).performClick();
        installs(again);
    }

    private static FragmentTransparentActivtiy discover() throws Exception {
        Intent intent = new Intent().putExtra("FRAGMENTNAME", "FoundFragment");
        FragmentTransparentActivtiy host = Robolectric.buildActivity(FragmentTransparentActivtiy.class, intent).setup().visible().get();
        RecyclerView list = host.findViewById(R.id.recyclerview);
        // An item count of 3 alone does not mean rows are bound. The test also waits until
        // position 2 has a view holder so that button() cannot get null.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        return host;
    }

    private static void installs(FragmentTransparentActivtiy host) throws Exception {
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] install = new Intent[1];
        // Each poll takes an intent off the shadow's queue, so the first started activity after
        // the click is the one checked.
        waitFor(() -> (install[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
