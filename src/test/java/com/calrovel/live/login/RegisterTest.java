/*
 * Tests the phone sign-up form and the password reset form. Both are hosted by
 * FragmentTransparentActivtiy and opened from the login screen. askCode presses the code button,
 * waits until RegisterFragment's private smsId is set, and only then reads the code the backend
 * sent. submit fills the password and code and presses the form's button. Success leads to the
 * tabs screen for sign-up, and for reset to the form finishing with a success toast.
 */
package com.calrovel.live.login;

import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.LoginActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.RegisterFragment;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering by phone and resetting the password, each with a code the server sends by SMS. */
public class RegisterTest extends LoginTestBase {

    /** Opens the form behind the login screen's button, which must show the title. */
    private static FragmentTransparentActivtiy form(LoginActivity login, int button, int title) throws Exception {
        login.findViewById(button).performClick();
        FragmentTransparentActivtiy form = open(FragmentTransparentActivtiy.class, next(FragmentTransparentActivtiy.class));
        // Both buttons open the same host activity, so the title is what tells the sign-up form
        // from the reset form.
        assertEquals(form.getString(title), ((TextView) form.findViewById(R.id.title)).getText().toString());
        return form;
    }

    /** Asks the server to text a code to the phone; returns the code once the form holds the server's SMS id. */
    private String askCode(FragmentTransparentActivtiy form, String phone) throws Exception {
        type(form, R.id.userId, phone);
        form.findViewById(R.id.strCode).performClick();
        // smsId is private, so reflection is used. A non-null smsId means the server's reply to
        // the code request has been handled, and only after that does reading the backend's last
        // code make sense.
        Field smsId = RegisterFragment.class.getDeclaredField("smsId");
        smsId.setAccessible(true);
        // This assumes the form's first fragment is the RegisterFragment.
        waitFor(() -> smsId.get(form.getSupportFragmentManager().getFragments().get(0)) != null);
        return backend.lastSmsCode(phone);
    }

    private static void submit(FragmentTransparentActivtiy form, String password, String code) {
        type(form, R.id.passWord, password);
        type(form, R.id.code, code);
        form.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneRegistersWithTheSmsCodeAndIsLoggedIn() throws Exception {
        LoginActivity login = loginScreen();
        FragmentTransparentActivtiy form = form(login, R.id.btn_register, R.string.str_register);
        // A seven-digit number is rejected on the device: the toast asks for a valid phone and the
        // backend records no code for it.
        type(form, R.id.userId, "1390000");
        form.findViewById(R.id.strCode).performClick();
        assertEquals(form.getString(R.string.tips_input_correct_phone), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastSmsCode("1390000"));

        String code = askCode(form, "13900000009");
        // locked until the 60 s are over
        assertFalse(form.findViewById(R.id.strCode).isEnabled());
        // "short" has five characters and fails the length check, so the code is never used and
        // can be sent again on the next submit.
        submit(form, "short", code);
        assertEquals(form.getString(R.string.tips_pwd_length), ShadowToast.getTextOfLatestToast());
        submit(form, "goodpass1", code);
        next(TabMenuActivity.class);
        // The backend keeps the password exactly as typed, so it can be compared directly.
        assertEquals("goodpass1", backend.userByPhone("13900000009").password);
        assertEquals(String.valueOf(backend.userByPhone("13900000009").uid), App.currentUser.uid);
        assertEquals(App.currentUser.uid, TIMManager.getInstance().getLoginUser());
        // others see the new user's name in messages
        assertEquals("用户0009", TIMManager.getInstance().getSelfProfile().getNickName());
    }

    @Test
    public void passwordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        FragmentTransparentActivtiy form = form(login, R.id.btn_forgetPwd, R.string.str_modify_pwd);
        String code = askCode(form, "13800000001");
        // Picks a code that surely differs from the real one: 111111 if the sent code happens to
        // be 000000, otherwise 000000.
        submit(form, "newpass88", "000000".equals(code) ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(form, "newpass88", code);
        // The reset form finishes on success; the toast is read only after that.
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.tips_modify_success), ShadowToast.getTextOfLatestToast());

        // The login screen is still alive beneath the finished form, so it is reused to log in
        // with the new password.
        logIn(login, "13800000001", "newpass88");
        next(TabMenuActivity.class);
        // 13800000001 belongs to backend user 10001, which the IM login and the nickname are
        // checked against.
        assertTrue(TIMManager.getInstance().getLoginUser().equals("10001"));
        assertEquals(backend.user(10001).nickname, TIMManager.getInstance().getSelfProfile().getNickName());
    }
}
