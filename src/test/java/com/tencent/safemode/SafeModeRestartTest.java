/*
 * Checks that restarts crossing the safe-mode threshold delete the WNS ticket database: the config
 * allows 3 restarts within 60 s, three restart checks within two seconds are reported, and the
 * database DBHelper creates must survive two and be gone after the third.
 */
package com.tencent.safemode;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.wns.account.storage.DBHelper;
import com.tencent.wns.service.WnsProtect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Too many WNS restarts within the configured window make safe mode drop the stored tickets. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SafeModeRestartTest {

    @Test
    public void restartStormClearsTickets() {
        Context context = RuntimeEnvironment.getApplication();
        Global.init(context, null);
        SafeModeManagerClient.init(context, null);
        SafeModeManagerClient.getInstance().setConfig(60 * 1000L, 3, null);
        // Opening the database creates its file, so its later deletion can be observed.
        new DBHelper(context).getDB();

        long now = System.currentTimeMillis();
        WnsProtect.check(now - 2000);
        WnsProtect.check(now - 1000);
        assertTrue(context.getDatabasePath(DBHelper.DATABASE_NAME).exists());
        WnsProtect.check(now);

        assertFalse(context.getDatabasePath(DBHelper.DATABASE_NAME).exists());
    }
}
