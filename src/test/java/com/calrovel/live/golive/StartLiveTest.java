/*
 * Fills in the host's start panel and checks what reaches the server and the pusher when the
 * broadcast starts. The fields covered are location, cover photo, private password and title. A
 * Geocoder shadow answers with a single city, and the location provider and permission are set
 * before the room opens so the panel can read them. The camera and the cropper are answered
 * through answer(), which replies to whatever activity the panel started for a result. The second
 * test makes the server refuse the start and checks that the room closes without a push URL.
 */
package com.calrovel.live.golive;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.server.Store;
import com.calrovel.live.utils.PictureObtain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's start panel: title, cover photo, location, private room; the server's answer; the push URL to the pusher. */
@Config(shadows = StartLiveTest.CityGeocoder.class)
public class StartLiveTest extends GoLiveBase {

    /** The device's geocoder, answering with one city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void privateRoomWithPhotoCoverAndLocationStartsPushing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Location is set before openRoom, since the panel resolves its city when it opens.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        NewRoomActivity room = openRoom();
        assertEquals("深圳市", text(room.getWindow().getDecorView(), R.id.tv_location));

        // cover: a photo from the camera, cropped, uploaded
        room.findViewById(R.id.addPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        PictureObtain pictures = new PictureObtain();
        // A real JPEG is written to the path the camera URI resolves to, so the file exists when
        // the camera result comes back.
        try (FileOutputStream photo = new FileOutputStream(pictures.getRealPath(room, pictures.getCameraUri(room)))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        answer(room);   // camera
        answer(room);   // crop
        // This gives the cropped image time to upload before the test continues.
        runFor(1000);

        // private room: only an exact four-digit password is taken
        room.findViewById(R.id.tv_private_room).performClick();
        runFor(100);
        android.support.v4.app.DialogFragment password = (android.support.v4.app.DialogFragment)
                room.roomFragment.getChildFragmentManager().findFragmentByTag("dialog");
        EditText input = password.getView().findViewById(R.id.tv_import_password);
        // Four characters that include a letter are refused.
        input.setText("12a4");
        password.getView().findViewById(R.id.btn_affirm_password).performClick();
        assertEquals(room.getString(R.string.please_input_exact_psd), ShadowToast.getTextOfLatestToast());
        input.setText("8866");
        password.getView().findViewById(R.id.btn_affirm_password).performClick();
        runFor(100);
        // A valid password closes the dialog.
        assertFalse(password.isAdded());

        startLive(room, "夜聊");
        Store.Room live = backend.room(10002);
        assertTrue(live.live);
        assertEquals("夜聊", live.title);
        assertEquals("8866", live.password);
        assertEquals("深圳市", live.address);
        assertEquals(22.54, Double.parseDouble(live.latitude), 1e-6);
        assertEquals(114.06, Double.parseDouble(live.longitude), 1e-6);
        // The cover must be a URL on the backend that differs from the avatar, which shows the
        // uploaded photo was used.
        assertTrue(live.cover.startsWith(backend.baseUrl()));
        assertNotEquals(App.currentUser.avatar, live.cover);
        assertTrue(((String) pusher(room, "url")).startsWith("rtmp://"));
        // The push URL contains the host id and the room's rid, which ties the stream to this
        // room.
        assertTrue(((String) pusher(room, "url")).contains("/live/10002_" + live.rid));
    }

    @Test
    public void refusedStartShowsTheServersReasonAndLeaves() throws Exception {
        NewRoomActivity room = openRoom();
        // The ban is set after the room opens, so the gate lets the user through and only the
        // start request is refused.
        backend.user(10002).banned = true;
        ((EditText) room.findViewById(R.id.liveTitle)).setText("夜聊");
        room.findViewById(R.id.startLive).performClick();
        dialogWith("账号已被封禁").findViewById(R.id.comm_confirm).performClick();
        assertTrue(room.isFinishing());
        assertNull(pusher(room, "url"));
        assertFalse(backend.room(10002).live);
    }

    /** Answers the next activity the start panel asked a result of, as the camera or cropper would. */
    private static void answer(NewRoomActivity room) throws Exception {
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(room).getNextStartedActivityForResult()) != null);
        // The reply is RESULT_OK with null data, so the panel finds the photo through the file
        // written earlier.
        shadowOf(room).receiveResult(asked[0].intent, Activity.RESULT_OK, null);
    }
}
