package cn.zenvoto.family.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.UserFamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: screens started as the app asks for them, clicks, typing, gestures. */
abstract class AccountScreens extends ServerTest {

    /** Builds and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> build(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Intent intent) {
        return AccountScreens.<T>build(intent).get();
    }

    static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The intent the screen starts next (waited for), checked to be for the given class. */
    Intent started(Activity from, Class<?> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(started(from, cls));
    }

    /** Hands the result of a screen started for a result back to the screen that started it. */
    static void giveResult(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the last dialog. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The name in the main screen's title bar. */
    static String title(MainActivity main) {
        return text(main.getSupportActionBar().getCustomView(), R.id.tv_user_family_name);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static ActivityController<MainActivity> mainOnMeTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        meTab(main.get());
        return main;
    }

    static void meTab(MainActivity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the seeded child family (乐乐, id 1) the current one. */
    static void childFamilyCurrent() {
        UserFamily family = new UserFamily();
        family.setFamilyId(1);
        family.setFamilyName("乐乐");
        KanKanApplication.getInstance().setCurrentUserFamily(family);
    }

    /** Draws a gesture through the points (0-8, left to right, top to bottom) of the lock view. */
    static void draw(Activity activity, int... points) {
        View lock = activity.findViewById(R.id.cl);
        float cell = lock.getWidth() / 3f;
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (p % 3 + 0.5f) * cell, (p / 3 + 0.5f) * cell, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
