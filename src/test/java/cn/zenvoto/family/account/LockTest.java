/*
 * Tests the gesture lock that guards the me-tab settings screens. Before each test a user is
 * signed in, the child family is made current and the main screen is opened on the me tab. With no
 * saved lock the gate passes through to its target. A lock is then created and checked by drawing
 * it twice. In the other test, a saved lock counts down wrong tries, and the forgot path logs in
 * again and drops the lock. draw turns point indices into touches at the centres of a 3×3 grid on
 * the lock view.
 */
package cn.zenvoto.family.account;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.user.AccessLockActivity;
import cn.zenvoto.family.activity.user.AccountSecurityActivity;
import cn.zenvoto.family.activity.user.CreateLockActivity;
import cn.zenvoto.family.activity.user.FunctionSettingActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.UserFamilyListActivity;
import cn.zenvoto.family.utils.LockUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockTest extends AccountScreens {
    private MainActivity main;

    @Before
    public void childFamilyOnTheMeTab() {
        signIn();
        childFamilyCurrent();
        // Only the activity is kept; the controller is not needed after setup.
        main = mainOnMeTab().get();
    }

    /** Without a lock the gate lets through; a lock is drawn twice (too short and unlike tries refused), then the gate asks for it. */
    @Test
    public void createLockThenTheGateAsksForIt() {
        click(main, R.id.layout_account_security);
        AccessLockActivity gate = next(main, AccessLockActivity.class);
        // build keeps the controller so the screen can be paused and resumed later to refresh its
        // label.
        ActivityController<AccountSecurityActivity> security = build(started(gate, AccountSecurityActivity.class));
        // The gate finishes itself once it has passed the user on, so it does not stay in the back
        // stack.
        assertTrue(gate.isFinishing());
        assertEquals("设置手势密码", text(security.get(), R.id.tv_gesture_password));
        click(security.get(), R.id.layout_gesture_password);
        CreateLockActivity create = next(security.get(), CreateLockActivity.class);
        // A three-point gesture is refused because at least four points are required.
        draw(create, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(create, R.id.tv_lock_notice));
        // The first four-point gesture is accepted, but the second ends at 4 instead of 5, so the
        // pair does not match.
        draw(create, 0, 1, 2, 5);
        draw(create, 0, 1, 2, 4);
        assertEquals("与第一次绘制不一致，请重新绘制", text(create, R.id.tv_lock_notice));
        // After a mismatch, drawing starts over: this gesture is only the first of a new pair, so
        // the screen stays open until the matching second one.
        draw(create, 0, 1, 2, 5);
        assertFalse(create.isFinishing());
        draw(create, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        // Pausing and resuming makes the security screen read the lock state again, so its label
        // changes from set to change.
        security.pause().resume();
        assertEquals("修改手势密码", text(security.get(), R.id.tv_gesture_password));

        click(main, R.id.layout_function_setting);
        gate = next(main, AccessLockActivity.class);
        // Drawing the same pattern that was saved passes the gate on to the screen it guards.
        draw(gate, 0, 1, 2, 5);
        started(gate, FunctionSettingActivity.class);
    }

    /** Four wrong gestures close the gate; "forgot" logs in again (no third-party sign-in) and drops the lock. */
    @Test
    public void theGateAllowsFourTriesAndForgettingLogsInAgainAndDropsTheLock() {
        // The lock is saved directly, without going through the create screen.
        LockUtil.savePwd(RuntimeEnvironment.getApplication(), new int[]{0, 1, 2, 5});
        click(main, R.id.layout_parents_setting);
        AccessLockActivity gate = next(main, AccessLockActivity.class);
        // The remaining-tries message counts down 3, 2, 1, so the fourth wrong gesture is the one
        // that closes the gate.
        for (int left = 3; left > 0; left--) {
            draw(gate, 0, 3, 6, 7);
            assertEquals("密码错误，还可以再输入" + left + "次", text(gate, R.id.tvWarn));
        }
        draw(gate, 0, 3, 6, 7);
        assertTrue(gate.isFinishing());
        assertEquals("密码输错次数过多，请稍候再试", toast());
        // A gate closed for too many tries starts nothing.
        assertNull(shadowOf(gate).getNextStartedActivity());

        click(main, R.id.layout_parents_setting);
        gate = next(main, AccessLockActivity.class);
        click(gate, R.id.btn_forget);
        // Confirms the dialog that the forgot button opens before the login screen is started.
        confirm();
        LoginActivity login = next(gate, LoginActivity.class);
        // Third-party sign-in is hidden on this login screen.
        assertEquals(View.GONE, login.findViewById(R.id.layout_third_sso).getVisibility());
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // Logging in again from the forgot path turns the lock off, so the next gate passes
        // straight through to the family list.
        assertFalse(LockUtil.getPwdStatus(login));
        click(main, R.id.layout_parents_setting);
        started(next(main, AccessLockActivity.class), UserFamilyListActivity.class);
    }
}
