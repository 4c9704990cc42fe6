/*
 * Checks the start-up path with StartApp's launch, next and texts helpers: a first run goes from
 * the splash to the intro and then to the main screen, and a later run skips the intro. Both runs
 * happen in one test because the second launch depends on what the first run left behind.
 */
package cn.zenvoto.family;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import java.util.List;

import cn.zenvoto.family.activity.FirstBootActivity;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.SplashActivity;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.next;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTest {

    /** First run: splash, the intro swiped to its last page and its button, the main screen; later runs skip the intro. */
    @Test
    public void firstRunShowsTheIntroThenTheMainScreenLaterRunsGoStraightThere() throws Exception {
        Activity firstBoot = next(launch(new Intent(), SplashActivity.class), 4000);
        assertEquals(FirstBootActivity.class, firstBoot.getClass());
        View jump = firstBoot.findViewById(R.id.btn_jump);
        // The jump button stays hidden until the pager reaches its last page.
        assertEquals(View.GONE, jump.getVisibility());
        ViewPager pager = (ViewPager) firstBoot.findViewById(R.id.vp_image);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, jump.getVisibility());
        jump.performClick();
        Activity main = next(firstBoot, 0);
        assertEquals(MainActivity.class, main.getClass());
        List<String> texts = texts(main);
        // All five tab labels must be visible, and the guest label shows that no user is signed in
        // yet.
        for (String tab : new String[]{"首页", "品牌", "发现", "积分商城", "我的"}) {
            assertTrue(tab, texts.contains(tab));
        }
        assertTrue(texts.contains("游客"));

        // Because the intro was finished above, the splash now leads straight to the main screen.
        assertEquals(MainActivity.class, next(launch(new Intent(), SplashActivity.class), 4000).getClass());
    }
}
