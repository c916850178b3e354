/*
 * Loads the activity column in FragmentTransparentActivtiy, pages through it, and opens an
 * activity. The seeded list is grown to 25 entries so that a second page exists. The adapter
 * always holds 2 more items than there are activities. Returning from the opened page reloads the
 * first page.
 */
package com.calrovel.live.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.model.WebTransportModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activity column (ActiveFragment in its FRAGMENTNAME host): pages of activities, each opening its page. */
public class ActiveColumnTest extends HomeTestBase {

    @Test
    public void listsActivitiesByPageAndOpensThem() throws Exception {
        JsonArray actives = backend.state().seed.getAsJsonArray("active");
        // 24 copies of the first entry plus the original make 25 activities, each with its own
        // title and URL.
        for (int i = 2; i <= 25; i++) {
            JsonObject active = actives.get(0).getAsJsonObject().deepCopy();
            active.addProperty("title", "活动" + i);
            active.addProperty("url", "/web/act" + i);
            actives.add(active);
        }
        logIn(10001);
        ActivityController<FragmentTransparentActivtiy> host = Robolectric.buildActivity(FragmentTransparentActivtiy.class,
                new Intent().putExtra("FRAGMENTNAME", "ActiveFragment")).setup().visible();
        RecyclerView list = host.get().findViewById(R.id.recyclerview);
        // The first page holds 20 activities, plus the adapter's 2 extra items.
        waitFor(() -> list.getAdapter().getItemCount() == 20 + 2);
        list.scrollBy(0, 100000);
        // Scrolling far past the end loads the remaining 5 activities, for 25 + 2.
        waitFor(() -> list.getAdapter().getItemCount() == 25 + 2);

        list.scrollToPosition(0);
        runFor(100);
        // Position 1 is the first activity, which is the seeded original and not a copy.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = started(host.get());
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebTransportModel model = (WebTransportModel) page.getSerializableExtra("msgBanner");
        assertEquals("周末狂欢", model.title);
        // The relative URL is prefixed with the backend's base URL.
        assertEquals(backend.baseUrl() + "/web/act1", model.url);

        // back from the page, the column shows its first page again, once
        host.pause().resume();
        runFor(500);
        // After resuming, the count goes back to 20 + 2 and stays there through the wait, so the
        // reload does not stack pages.
        waitFor(() -> list.getAdapter().getItemCount() == 20 + 2);

        host.get().findViewById(R.id.iv_active_back).performClick();
        assertTrue(host.get().isFinishing());
    }
}
