package com.calrovel.live.db;

import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The logged-in user as the app caches it: saved from the login reply, read back, updated, wiped. */
@RunWith(RobolectricTestRunner.class)
public class CacheDataManagerTest {

    @Test
    public void savesTheLoginUserReadsItBackUpdatesAndWipes() {
        LoginModel login = new LoginModel();
        login.setUid("10001");
        login.setNickname("小明");
        login.setSig("sig-1");
        login.setToken("null");
        new UserInfoDBModel().SaveUserInfo(login);

        UserInfoDBModel user = CacheDataManager.getInstance().loadUser();
        assertEquals("10001", user.uid);
        assertEquals("小明", user.nickname);
        assertEquals("sig-1", user.sig);
        assertEquals("debug", user.token);

        CacheDataManager.getInstance().update("coin", 120L, "10001");
        CacheDataManager.getInstance().update("auth", true, "10001");
        user = CacheDataManager.getInstance().loadUser("10001");
        assertEquals("120", user.coin);
        assertTrue(user.auth);

        CacheDataManager.getInstance().deleteAll();
        assertNull(CacheDataManager.getInstance().loadUser());
    }
}
