/*
 * Tests the nickname and signature editors, each opened the way a user reaches it. openFrom logs
 * in, opens the edit-profile page, taps a row, and builds FragmentMgrActivity from the intent that
 * row starts. The nickname test checks three things: the 16-character cap and its toast, toast
 * refusals for blank, markup-only and punctuated input with nothing saved, and that a tag-wrapped
 * name is stored without its tags. The signature test checks that only the signature field shows
 * and that saving it leaves the nickname alone.
 */
package com.calrovel.live.profile;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.application.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P4: the nickname and signature editors, opened from the edit-profile page. */
public class EditNameTest extends ProfileTestBase {

    /** Opens the edit-profile page, taps one of its rows and opens the editor it starts. */
    private FragmentMgrActivity openFrom(int row, String fragmentName) throws Exception {
        logIn(10001);
        FragmentMgrActivity info = editor("EditInfoFragment");
        info.findViewById(row).performClick();
        // started() asserts the target class and FRAGMENTNAME. The two fragment names differ only
        // by the trailing "1", which selects the signature field instead of the nickname field.
        Intent intent = started(info, FragmentMgrActivity.class, fragmentName);
        return Robolectric.buildActivity(FragmentMgrActivity.class, intent).setup().visible().get();
    }

    private static void refused(FragmentMgrActivity host, String typed, int tip) {
        ((EditText) host.findViewById(R.id.editText)).setText(typed);
        // Resetting first makes getTextOfLatestToast read the toast raised by this save rather
        // than one left from an earlier step.
        ShadowToast.reset();
        save(host);
        assertEquals(host.getString(tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameIsCheckedThenSaved() throws Exception {
        FragmentMgrActivity host = openFrom(R.id.layout_nickname, "EditNameFargment");
        EditText name = host.findViewById(R.id.editText);
        assertEquals("测试用户", name.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.editSign).getVisibility());
        // Seventeen characters are typed, but the field keeps 16 and shows the length toast.
        name.setText("一二三四五六七八九十一二三四五六七");
        assertEquals(16, name.getText().length());
        assertTrue(ShadowToast.showedToast(host.getString(R.string.tips_nickname_islenght)));
        refused(host, "   ", R.string.tips_nickname_isempty);
        // Markup wrapping a space counts as empty, so the tags are removed before the blank check.
        refused(host, "<i> </i>", R.string.tips_nickname_isempty);
        refused(host, "新名字!", R.string.tips_illegal_string);
        refused(host, "新名字，好", R.string.tips_illegal_string);
        // After all four refusals the backend still has the seed nickname.
        assertEquals("测试用户", backend.user(10001).nickname);

        name.setText("<b>新名字</b>");
        save(host);
        // The activity finishes only after a successful save, so waiting for that comes before
        // reading the backend.
        waitFor(host::isFinishing);
        assertEquals("新名字", backend.user(10001).nickname);
        assertEquals("新名字", App.currentUser.nickname);
    }

    @Test
    public void signatureIsSaved() throws Exception {
        FragmentMgrActivity host = openFrom(R.id.layout_sign, "EditNameFargment1");
        assertEquals(View.GONE, host.findViewById(R.id.editText).getVisibility());
        ((EditText) host.findViewById(R.id.editSign)).setText("每天都要开心");
        save(host);
        waitFor(host::isFinishing);
        assertEquals("每天都要开心", backend.user(10001).sign);
        assertEquals("测试用户", backend.user(10001).nickname);
        assertEquals("每天都要开心", App.currentUser.sign);
    }
}
