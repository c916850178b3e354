/*
 * Tests safe mode's cleanup ops and its own preference file under Robolectric: setUp gives the
 * application context to Global and the safe mode client before every test. The first test fills
 * the files dir, cache, shared preferences and a database, runs the three cleanups and checks what
 * is gone. The second writes one preference and reads the XML straight off disk.
 */
package com.tencent.safemode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.base.Global;
import com.tencent.base.util.ProcessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Safe mode cleans what its op codes name and keeps its own preferences on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SafeModeTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Global.init(context, null);
        SafeModeManagerClient.init(context, null);
    }

    @Test
    public void opsCleanFilesPreferencesAndDatabasesButKeepIgnoredAndCache() throws Exception {
        File data = write(new File(context.getFilesDir(), "feeds/page1"));
        // Named so cleanFiles must spare it.
        File kept = write(new File(context.getFilesDir(), "keep.me"));
        // The cache dir lies outside the files dir and must survive the cleanups.
        File cache = write(new File(context.getCacheDir(), "cover.jpg"));
        // commit rather than apply, so the XML is on disk before the cleanup runs.
        context.getSharedPreferences("feed_prefs", Context.MODE_PRIVATE).edit().putString("a", "b").commit();
        SQLiteDatabase db = context.openOrCreateDatabase("feed.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE t (v TEXT)");
        db.close();

        SafeModeOp.cleanFiles(context, "keep.me");
        SafeModeOp.cleanSharedPreference(context);
        SafeModeOp.cleanDatabases(context);

        assertFalse(data.exists());
        // The emptied subdirectory has to be removed too, not just its file.
        assertFalse(new File(context.getFilesDir(), "feeds").exists());
        assertTrue(kept.exists());
        assertTrue(cache.exists());
        // shared_prefs sits beside files under the app's data dir, hence the files dir's parent.
        assertFalse(new File(context.getFilesDir().getParentFile(), "shared_prefs/feed_prefs.xml").exists());
        assertFalse(context.getDatabasePath("feed.db").exists());
    }

    // SafeModePre takes the context of the first test whose code uses it, as a process takes its only
    // one; a sandbox of its own (class loader) makes this test the first, whatever ran before.
    @Test
    @Config(sdk = 35, instrumentedPackages = "com.tencent.safemode")
    public void preferencesReachThisProcessesFileForTheNextInstance() throws Exception {
        // commit writes synchronously, so the file read below already holds the value.
        SafeModePre.putLong("restart_at", 1234L).commit();

        // The file name carries the current process name, so each process keeps its own safe mode
        // file.
        File file = new File(context.getFilesDir().getParentFile(),
                "shared_prefs/safe_mode_" + ProcessUtils.myProcessName(context) + ".xml");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("name=\"restart_at\" value=\"1234\""));
        // The qua entry must hold the channel id the client reports.
        assertTrue(xml, xml.contains("<string name=\"qua\">" + SafeModeManagerClient.getChannelId(context) + "</string>"));
    }

    private static File write(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(1);
        out.close();
        return f;
    }
}
