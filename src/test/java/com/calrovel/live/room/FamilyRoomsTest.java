/*
 * Tests the overlay that a family host's room shows for the family's other live rooms. Another
 * host is added to the family and brought online. The test waits for the list to show two rooms,
 * sees the list hide by itself, opens it again from the header and taps a specific room. The
 * switch is then confirmed by the new admin name in the chat and by the player's stream URL.
 */
package com.calrovel.live.room;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.LiveModel;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The family-rooms overlay of a family host's room. */
public class FamilyRoomsTest extends RoomTestBase {

    @Test
    public void theOverlayListsTheFamilysOtherRoomsAndOpensOne() throws Exception {
        // User 20003 joins family 1, so with 20002 online the overlay has two other rooms to list.
        backend.user(20003).familyId = 1; // two more live rooms in 20001's family
        loginAs("13800000001");
        enterRoom("20001");
        hostOnline("20002");
        waitFor(() -> family() != null && family().getView() != null);
        View overlay = family().getView();
        RecyclerView list = overlay.findViewById(R.id.rv_family_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && rooms().size() == 2);
        assertEquals("星光家族", ((TextView) overlay.findViewById(R.id.tv_family_name)).getText().toString());
        waitFor(() -> list.getVisibility() == View.GONE); // it hides by itself

        overlay.findViewById(R.id.rl_family_live_room).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(1) != null);
        // Adapter position 0 is the header, so rooms().get(0) sits at position 1. The ternary
        // picks 20002's row whichever order the two rooms arrive in.
        int at = rooms().get(0).getHost().getUid().equals("20002") ? 1 : 2; // the list's first row is its header
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        drawFrames(room, 1000);
        waitFor(() -> ((TextView) chat.getView().findViewById(R.id.adminUserName)).getText().toString().equals("阿杰"));
        // The stream URL joins the host id with that room's current rid.
        assertEquals(backend.baseUrl() + "/live/20002_" + backend.room(20002).rid + ".flv", room.flvUrl);
    }

    private Fragment family() {
        return chat.getChildFragmentManager().findFragmentByTag("FamilyLiveRoomFragment");
    }

    private List<LiveModel> rooms() throws Exception {
        // liveList is read through the reflective field helper, because the fragment does not
        // expose it.
        return field(family(), "liveList");
    }
}
