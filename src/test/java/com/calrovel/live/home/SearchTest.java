package com.calrovel.live.home;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.SreachActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.LiveModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search from Home: suggestions, results for a keyword, follow, open a user or a room; an empty keyword is refused. */
public class SearchTest extends HomeTestBase {

    @Test
    public void suggestsSearchesFollowsAndOpensUsersAndRooms() throws Exception {
        TabMenuActivity tabs = openTabs(10001);
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("ListFragment").getView() != null);
        tabs.getSupportFragmentManager().findFragmentByTag("ListFragment").getView().findViewById(R.id.btn_search).performClick();
        Intent toSearch = started(tabs);
        assertEquals(SreachActivity.class.getName(), toSearch.getComponent().getClassName());
        SreachActivity search = Robolectric.buildActivity(SreachActivity.class, toSearch).setup().visible().get();
        View screen = search.getWindow().getDecorView();
        TextView tip = search.findViewById(R.id.strToast);

        // suggestions: the anchors, most followed first
        waitFor(() -> rowCount(search) == 4);
        assertEquals("搜索你感兴趣的内容", tip.getText().toString());
        row(screen, "小美");
        // the list is shown, not scrolled: no further page is asked for (with no keyword it would be refused)
        runFor(1500);
        assertNull(ShadowToast.getTextOfLatestToast());

        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        EditText keyword = search.findViewById(R.id.edit);
        keyword.setText("小");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> "搜索结果".contentEquals(tip.getText()) && rowCount(search) == 2);
        // 10001 already follows 小美; following 新人小鹿 is recorded and swaps the button for the arrow
        assertEquals(View.GONE, row(screen, "小美").findViewById(R.id.btnFollow).getVisibility());
        View deer = row(screen, "新人小鹿");
        deer.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> deer.findViewById(R.id.next).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, deer.findViewById(R.id.btnFollow).getVisibility());
        assertTrue(backend.user(10001).follows.contains(20003));
        HomeTestBase.<android.support.v7.widget.RecyclerView.Adapter<?>>field(search, "adapter").notifyDataSetChanged();
        runFor(100);
        assertEquals(View.GONE, row(screen, "新人小鹿").findViewById(R.id.btnFollow).getVisibility());

        // a join whose check cannot reach the server may be tried again; a live anchor's row opens the room
        AppConfig.groupManageUrl = "http://127.0.0.1:1/live/groupmanage";
        row(screen, "小美").performClick();
        waitFor(() -> !HomeTestBase.<Boolean>field(search, "joinPending"));
        AppConfig.groupManageUrl = backend.baseUrl() + "/live/groupmanage";
        row(screen, "小美").performClick();
        Intent toRoom = started(search);
        assertEquals(NewRoomActivity.class.getName(), toRoom.getComponent().getClassName());
        assertEquals("20001", ((LiveModel) toRoom.getSerializableExtra("chatRoomMsg")).getHost().getUid());

        // an offline user's row opens the homepage
        keyword.setText("夜猫");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rowCount(search) == 1);
        row(screen, "夜猫").performClick();
        Intent toUser = started(search);
        assertEquals(FollewOrFansActivity.class.getName(), toUser.getComponent().getClassName());
        assertEquals("20004", toUser.getStringExtra("userinfo"));
    }

    private static int rowCount(SreachActivity search) {
        return HomeTestBase.<android.support.v7.widget.RecyclerView.Adapter<?>>field(search, "adapter").getItemCount();
    }
}
