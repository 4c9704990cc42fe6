/*
 * Starts the app the way a user would, from the splash through the intro to the main screen and
 * each of its other tabs, and prints the visible texts of every screen while saving a PNG of it
 * under target/. A second launch at the end shows where a later run lands. The steps must run in
 * this order: next first runs the main looper's clock on so the screen's timed or clicked start
 * happens, and only then reads the intent the screen asked for. The launch, next and texts helpers
 * are static and are also used by StartTest.
 */
package cn.zenvoto.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.zenvoto.family.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app as a user would, prints what each screen shows and
 * saves its picture under target/. Not a test (surefire runs it only when asked by name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Activity splash = launch(new Intent(), SplashActivity.class);
        show(splash, "splash");
        // Idling 4000 ms of looper time lets the splash's timed start run before its intent is
        // read, so a started intent is there for next to use.
        Activity firstBoot = next(splash, 4000);
        show(firstBoot, "first-boot");
        ViewPager pager = (ViewPager) firstBoot.findViewById(R.id.vp_image);
        // The last page is count - 1, so with 3 pages this selects page 2; StartTest shows that
        // the jump button is only visible there.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        firstBoot.findViewById(R.id.btn_jump).performClick();
        // The click has already started the main screen, so no clock time needs to pass.
        Activity main = next(firstBoot, 0);
        // The five tab labels and the title alone come to fewer than eleven texts, so more than
        // ten means the screen's loaded content is showing.
        waitFor(() -> texts(main).size() > 10);
        show(main, "main");
        // each other tab, with a text it shows once loaded
        String[][] tabs = {{"brand", "萝卜侠"}, {"find", "魔法绘本"}, {"mall", "智多星数学卡片"}, {"me", "我的消息"}};
        // Tab 0 is the main tab that is already open, so tab views are clicked from index 1; for
        // example, i = 3 clicks index 4, the me tab.
        for (int i = 0; i < tabs.length; i++) {
            ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i + 1).performClick();
            // The lambda needs an effectively final copy of the loop's text.
            String shown = tabs[i][1];
            waitFor(() -> texts(main).contains(shown));
            show(main, "main-" + tabs[i][0]);
        }
        System.out.println("== later run ==");
        // The intro was finished earlier in this same run, so this launch goes past it to the main
        // screen, as StartTest asserts.
        Activity again = launch(new Intent(), SplashActivity.class);
        show(next(again, 4000), "main-later-run");
    }

    /** Builds and resumes the activity as the system would start it. */
    public static <T extends Activity> T launch(Intent intent, Class<T> cls) {
        // Naming the package and class in the intent gives next a component whose class name it
        // can read back.
        intent.setClassName("cn.zenvoto.family", cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the clock on by the given time and starts the activity the screen asked for. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from, long millis) throws Exception {
        // idleFor moves the paused main looper's clock forward and runs every task posted to be
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // getNextStartedActivity removes the intent from the queue; if the screen started nothing
        // it returns null, and the getComponent call then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(intent, (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()));
    }

    /** The texts of the visible text views on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden group hides all of its children, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out, so only texts a user could read are collected, in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // A 100 ms idle lets pending posts such as image or list updates run before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs pin the measured size to the decor's current size, so the layout and the
        // bitmap below share the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the name "main-brand" gives target/start-main-brand.png; FileOutputStream
        // does not create the directory.
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }
}
