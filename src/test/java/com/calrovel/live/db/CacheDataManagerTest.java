/*
 * Exercises the user cache through UserInfoDBModel.SaveUserInfo and CacheDataManager. The first
 * test checks each saved field as read back, then typed updates, then deleteAll. The second checks
 * that repeated saves on another thread never make loadUser return null. Each test resets the
 * static CacheDataManager instance so that it opens against the fresh application.
 */
package com.calrovel.live.db;

import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.model.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The logged-in user as the app caches it: saved from the login reply, read back, updated, wiped. */
@RunWith(RobolectricTestRunner.class)
public class CacheDataManagerTest {

    /** One database helper per application instance, as in a new process. */
    @Before
    public void newHelper() throws Exception {
        Field instance = CacheDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void savesTheLoginUserReadsItBackUpdatesAndWipes() {
        LoginModel login = new LoginModel();
        login.setUid("10001");
        login.setNickname("小明");
        login.setSig("sig-1");
        // The token string "null" is expected back as "debug", as the assertion below shows.
        login.setToken("null");
        new UserInfoDBModel().SaveUserInfo(login);

        UserInfoDBModel user = CacheDataManager.getInstance().loadUser();
        assertEquals("10001", user.uid);
        assertEquals("小明", user.nickname);
        assertEquals("sig-1", user.sig);
        assertEquals("debug", user.token);

        // update takes a column name, a value of any type and the uid. The long 120 is read back
        // as the string "120", and the boolean is read back as true.
        CacheDataManager.getInstance().update("coin", 120L, "10001");
        CacheDataManager.getInstance().update("auth", true, "10001");
        user = CacheDataManager.getInstance().loadUser("10001");
        assertEquals("120", user.coin);
        assertTrue(user.auth);

        CacheDataManager.getInstance().deleteAll();
        // After deleteAll, loadUser without a uid returns null.
        assertNull(CacheDataManager.getInstance().loadUser());
    }

    /** The profile reply is saved again on an HTTP thread (EditInfoFragment) while the screen reads the user: never missing. */
    @Test
    public void aUserSavedAgainOnAnotherThreadIsNeverMissing() throws Exception {
        LoginModel login = new LoginModel();
        login.setUid("10001");
        new UserInfoDBModel().SaveUserInfo(login);
        Thread saver = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                new UserInfoDBModel().SaveUserInfo(login);
            }
        });
        saver.start();
        // The main thread keeps reading while the saver thread runs its 200 saves. A single null
        // read fails the test.
        while (saver.isAlive()) {
            assertNotNull(CacheDataManager.getInstance().loadUser());
        }
    }
}
