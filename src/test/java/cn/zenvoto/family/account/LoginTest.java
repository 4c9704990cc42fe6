/*
 * Drives the login, third-party sign-in, register, find-password and change-password screens
 * against the server that ServerTest starts for each test. ask reads server state such as a user's
 * score, and server.lastSmsCode supplies the code the server sent to a phone. Screens started for
 * a result are handed their result with giveResult, which lets the calling screen apply it. Async
 * outcomes such as toasts, finishing screens and score changes are checked with waitFor rather
 * than read once.
 */
package cn.zenvoto.family.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.user.AccountSecurityActivity;
import cn.zenvoto.family.activity.user.ChangePasswordActivity;
import cn.zenvoto.family.activity.user.FindPasswordActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.RegisterActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.utils.DesEncryptUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountScreens {

    /**
     * Reads userScore from user/get for the given id; callers poll it with waitFor because the
     * points arrive after the screen has finished.
     */
    private int score(long userId) {
        return ask("user/get", "userId", userId).getJSONObject("data").getIntValue("userScore");
    }

    private static User current() {
        return KanKanApplication.getInstance().getCurrentUser();
    }

    /** Asks for an SMS code and types in the one the server sent, or a wrong one. */
    private void smsCode(Activity screen, String phone, boolean wrong) {
        click(screen, R.id.btn_ask_captcha);
        // The ask button turns disabled once a code has been requested, so waiting for that comes
        // before reading the sent code.
        waitFor(() -> !screen.findViewById(R.id.btn_ask_captcha).isEnabled());
        // A wrong code adds a leading 1, so a sent code of 123456 becomes 1123456, which is one
        // digit longer and never matches.
        type(screen, R.id.et_captcha, (wrong ? "1" : "") + server.lastSmsCode(phone));
    }

    private static void form(Activity screen, String phone, String password) {
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_password, password);
        // The confirm field gets the same password so that any match check between the two fields
        // passes.
        type(screen, R.id.et_confirm_password, password);
    }

    /** A guest logs in from the me tab (a wrong password refused first), is shown, kept across a restart and given the login points. */
    @Test
    public void loginShowsTheUserKeepsItAcrossARestartAndEarnsLoginPoints() throws Exception {
        ActivityController<MainActivity> main = mainOnMeTab();
        assertEquals("游客", title(main.get()));
        click(main.get(), R.id.layout_user_info);
        LoginActivity login = next(main.get(), LoginActivity.class);
        type(login, R.id.et_phone, "13800138000");
        // A wrong password is refused with a toast, and the current user stays null.
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));
        assertNull(current());
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // After login, the title bar changes from the guest label to the parent's family name.
        assertEquals("家长", title(main.get()));
        // Pausing and resuming makes the me tab redraw itself with the signed-in user's phone and
        // name.
        main.pause().resume();
        assertEquals("13800138000", text(main.get(), R.id.tv_user_phone));
        assertEquals("乐乐妈妈", text(main.get(), R.id.tv_user_name));
        // Waits until the seeded user's score reaches the total that includes the login points.
        waitFor(() -> score(1) == 482);

        // A new process reads the stored user back.
        KanKanApplication restarted = new KanKanApplication();
        // attachBaseContext is protected on ContextWrapper, so it is called through reflection to
        // give the new application a context before onCreate, as the system would.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
        restarted.onCreate();
        // The stored password is DES-encrypted in the same form that signIn sends.
        assertEquals(DesEncryptUtil.encrypt("123456"), current().getUserPassword());
        assertEquals("乐乐妈妈", text(mainOnMeTab().get(), R.id.tv_user_name));
    }

    /** An unbound WeChat account registers and binds with its details; then it logs straight in. */
    @Test
    public void thirdPartySignInBindsAnUnboundAccountThenLogsItIn() {
        // The value of this property appears as the openId and nickname and in the token, as the
        // assertion below checks; it is cleared in the finally block so that later tests see no
        // third-party id.
        System.setProperty("umeng.uid", "wx_lele");
        try {
            LoginActivity login = start(intent(LoginActivity.class));
            click(login, R.id.btn_login_wechat);
            // An account that is not bound yet is sent to register for a result, with the sign-in
            // details passed as extras.
            Intent request = started(login, RegisterActivity.class);
            assertEquals("wechat wx_lele wx_lele token_wx_lele", String.join(" ", request.getStringExtra("type"),
                    request.getStringExtra("openId"), request.getStringExtra("nickName"), request.getStringExtra("accessToken")));
            RegisterActivity register = start(request);
            form(register, "13900000001", "abc123");
            smsCode(register, "13900000001", false);
            click(register, R.id.btn_register);
            waitFor(register::isFinishing);
            // The login screen takes the register screen's result and makes the new user the
            // current one.
            giveResult(register, request, login);
            assertEquals("13900000001", current().getUserPhone());
            long userId = current().getUserId();

            // With the account now bound, a second sign-in without a current user finishes the
            // login screen directly and starts no other screen.
            KanKanApplication.getInstance().setCurrentUser(null);
            LoginActivity again = start(intent(LoginActivity.class));
            click(again, R.id.btn_login_wechat);
            waitFor(again::isFinishing);
            assertEquals(userId, current().getUserId());
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            System.clearProperty("umeng.uid");
        }
    }

    /** Register refuses a used phone and a wrong code, then logs the new user in with register and login points. */
    @Test
    public void registerRefusesAUsedPhoneAndAWrongCodeThenLogsTheNewUserIn() {
        LoginActivity login = start(intent(LoginActivity.class));
        click(login, R.id.tv_register);
        Intent request = started(login, RegisterActivity.class);
        RegisterActivity register = start(request);
        type(register, R.id.et_phone, "13800138000");
        click(register, R.id.btn_ask_captcha);
        // A phone that is already registered is refused as soon as a code is asked for it.
        waitFor(() -> "该手机号已注册".equals(toast()));
        form(register, "13900000002", "abc123");
        smsCode(register, "13900000002", true);
        click(register, R.id.btn_register);
        // The wrong code is refused, and the correct code is typed into the same screen without
        // asking for a new one.
        waitFor(() -> "验证码错误".equals(toast()));
        type(register, R.id.et_captcha, server.lastSmsCode("13900000002"));
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);
        giveResult(register, request, login);
        assertEquals("13900000002", current().getUserPhone());
        long userId = current().getUserId();
        // The new user's score reaches 110 once the register and login points have both arrived.
        waitFor(() -> score(userId) == 110);
    }

    /** A found password fills the login form and logs in; changing it checks the old one first. */
    @Test
    public void findPasswordThenLoginWithItThenChangeItCheckingTheOldOne() throws Exception {
        LoginActivity login = start(intent(LoginActivity.class));
        click(login, R.id.tv_find_password);
        Intent request = started(login, FindPasswordActivity.class);
        FindPasswordActivity find = start(request);
        // The phone's password is reset to 654321.
        form(find, "13800138000", "654321");
        smsCode(find, "13800138000", false);
        click(find, R.id.btn_register);
        waitFor(find::isFinishing);
        giveResult(find, request, login);
        // The result fills the login form, so the login click that follows needs nothing to be
        // typed.
        assertEquals("13800138000", text(login, R.id.et_phone));
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // User 1 is the seeded user, now logged in with the reset password.
        assertEquals(1, current().getUserId());

        AccountSecurityActivity security = start(intent(AccountSecurityActivity.class));
        click(security, R.id.layout_change_password);
        ChangePasswordActivity change = next(security, ChangePasswordActivity.class);
        // 123456 is the old password from before the reset, so the change is refused with an
        // old-password error.
        type(change, R.id.et_old_password, "123456");
        type(change, R.id.et_password, "abc123");
        type(change, R.id.et_confirm_password, "abc123");
        smsCode(change, "13800138000", false);
        click(change, R.id.btn_submit);
        waitFor(() -> "原密码错误".equals(toast()));
        type(change, R.id.et_old_password, "654321");
        click(change, R.id.btn_submit);
        waitFor(change::isFinishing);
        // Logging in through the server with the new password returns code 200, which shows the
        // change was saved there.
        assertEquals(200, ask("user/login", "userPhone", "13800138000", "userPassword", DesEncryptUtil.encrypt("abc123")).getIntValue("code"));
    }
}
