/*
 * Exercises the edit-profile page hosted by FragmentMgrActivity against the fake backend: avatar
 * upload from the camera and from the gallery, a cancelled camera, and saving sex and birthday.
 * Each test starts from openEditInfo, which logs user 10001 in and waits for the seeded nickname
 * and sex to appear. Picture requests are answered by hand. The page starts an activity for
 * result, and answerPicture writes a JPEG where the request points and returns RESULT_OK, once for
 * the source step and once more for the crop step.
 */
package com.calrovel.live.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.view.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P3: the edit-profile page (FragmentMgrActivity "EditInfoFragment", from Me and one's own homepage). */
public class EditProfileTest extends ProfileTestBase {

    private FragmentMgrActivity openEditInfo() throws Exception {
        logIn(10001);
        FragmentMgrActivity host = editor("EditInfoFragment");
        // Returning only after the seeded values are shown means later edits, and the "nothing
        // changed" check, are made against loaded data.
        waitFor(() -> "测试用户".equals(text(host, R.id.nickname)) && "男".equals(text(host, R.id.six)));
        return host;
    }

    /** Plays the camera / gallery / crop app: writes a picture where the request asks and answers RESULT_OK. */
    private static void answerPicture(FragmentMgrActivity host, Intent data) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // When the request names no EXTRA_OUTPUT, no file is written and only the data Intent is
        // returned.
        if (output != null) {
            // The file is named by the Uri's last path segment inside a cache directory, so it is
            // only found if the page pointed EXTRA_OUTPUT into that same directory.
            File dir = host.getExternalCacheDir() != null ? host.getExternalCacheDir() : host.getCacheDir();
            try (FileOutputStream out = new FileOutputStream(new File(dir, output.getLastPathSegment()))) {
                // An 80×80 ARGB bitmap compressed as JPEG at quality 90 gives a small but
                // decodable picture.
                Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private void uploads(FragmentMgrActivity host, int dialogButton, Intent picked) throws Exception {
        // The upload count is taken first so the wait can demand exactly one more; for example,
        // the camera run moves it from 0 to 1 and the gallery run then needs 2.
        int before = backend.state().uploads.size();
        host.findViewById(R.id.layout_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        // The first answer is for the camera or gallery request; the second, with null data,
        // answers the crop request that follows it.
        answerPicture(host, picked);
        answerPicture(host, null);
        // The local user's avatar must end with the path the server stored, proving
        // App.currentUser was updated from the upload result.
        waitFor(() -> backend.state().uploads.size() == before + 1 && App.currentUser.avatar.endsWith(backend.user(10001).avatar));
    }

    @Test
    public void avatarFromCameraOrGalleryIsUploaded() throws Exception {
        FragmentMgrActivity host = openEditInfo();
        uploads(host, R.id.btnCamera, null);
        uploads(host, R.id.btnAlbum, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(backend.user(10001).avatar.startsWith("/upload/"));

        // the camera given up: nothing is uploaded and no loading dialog is left up
        host.findViewById(R.id.layout_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The camera request is answered with RESULT_CANCELED and no data; the static
        // LoadingDialog.dialog must then be null.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(LoadingDialog.dialog);
    }

    @Test
    public void savesSexAndBirthdayOrSaysNothingChanged() throws Exception {
        FragmentMgrActivity host = openEditInfo();
        // Saving before any edit must give the no-change toast.
        save(host);
        waitFor(() -> ShadowToast.showedToast("资料无修改"));

        host.findViewById(R.id.layout_six).performClick();
        // In the sex dialog the btnAlbum id is the choice that sets 女.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        assertEquals("女", text(host, R.id.six));
        host.findViewById(R.id.layout_birthday).performClick();
        host.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) host.getFragmentManager().findFragmentByTag("datepicker");
        // The month argument is zero-based, as in java.util.Calendar: (1995, 0, 7) is January 7,
        // shown unpadded as 1995-1-7 and stored zero-padded as 1995-01-07 in the age field.
        picker.onDayOfMonthSelected(1995, 0, 7);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("1995-1-7", text(host, R.id.birthday));
        save(host);
        waitFor(() -> ShadowToast.showedToast("保存成功"));
        assertEquals("2", backend.user(10001).sex);
        assertEquals("1995-01-07", backend.user(10001).age);
        // A signature that was never touched is sent as an empty string.
        assertEquals("", backend.user(10001).sign);
        assertEquals("女", App.currentUser.sex);
    }
}
