/*
 * Exercises the launch flow and the home screen with Robolectric against StubServer. The tests
 * cover the splash advert and intro, the title bar for guests, parents and children, the home
 * tab's banner, brands, type filter and paged grid, the per-type list screen, and the share
 * throttle on points. Several tests edit the server's JSON state through db() before the screen
 * loads, so the screen sees the edited data. The private helpers fake touch drags, menu picks and
 * text lookups in the view tree.
 */
package cn.zenvoto.family.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.activity.FirstBootActivity;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.SplashActivity;
import cn.zenvoto.family.activity.WebViewActivity;
import cn.zenvoto.family.activity.home.SearchActivity;
import cn.zenvoto.family.activity.home.TypeAnimListAcitvity;
import cn.zenvoto.family.activity.type.BrandDetailActivity;
import cn.zenvoto.family.activity.user.FavoriteActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.PlayRecordActivity;
import cn.zenvoto.family.activity.user.UserFamilyListActivity;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.adapter.HomeAnimAdapter;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.UserFamily;

import server.StubServer;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.next;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, the main screen's title bar, the home tab, the per-type lists, web pages and the points award. */
public class HomeTest extends ServerTest {
    /**
     * The first-run advert and the cached advert on a later run must both lead to this page.
     */
    private static final String AD1 = "http://api.example/service/static/html/ad1.html";

    /** First run: the advert shows once its picture loads, "look details" leads through the intro to its page; later runs show it from the cache; Back during the splash opens nothing. */
    @Test
    public void splashAdvertShowsAndItsLinkOpensAfterTheIntro() throws Exception {
        Activity splash = launch(new Intent(), SplashActivity.class);
        // The ad layout stays hidden until the picture has loaded, so the test waits for it.
        waitFor(() -> splash.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        View details = splash.findViewById(R.id.btn_look_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.performClick();
        // Pressing details does not skip the intro; the advert's page is opened only after the
        // intro and the main screen.
        Activity firstBoot = next(splash, 0);
        assertEquals(FirstBootActivity.class, firstBoot.getClass());
        ViewPager pager = (ViewPager) firstBoot.findViewById(R.id.vp_image);
        // The test turns to the intro's last page before pressing the jump button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        firstBoot.findViewById(R.id.btn_jump).performClick();
        Activity main = next(firstBoot, 0);
        assertEquals(MainActivity.class, main.getClass());
        // The web page is started by the main screen, not by the splash, once the intro is done.
        Activity web = next(main, 0);
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals(AD1, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        offline(true); // the server can't be reached now
        // This second launch has no server, so the advert can only come from what the first run
        // cached.
        Activity later = launch(new Intent(), SplashActivity.class);
        waitFor(() -> later.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        later.findViewById(R.id.btn_look_details).performClick();
        // Only the started intent's url extra is checked; the page itself is not launched.
        assertEquals(AD1, shadowOf(later).getNextStartedActivity().getStringExtra("url"));

        // Back during the splash: nothing opens once its time is up
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        // The splash is torn down right after Back, before its timer runs out.
        left.pause().stop().destroy();
        // Advancing the main looper by 5 s lets any delayed start fire; none must have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    /** Guest, parent and child titles; the icon needs a login and then opens the family switch; Back twice exits. */
    @Test
    public void titleBarFollowsTheUserAndBackTwiceExits() throws Exception {
        // The intent is built with an explicit component so the screen is created as the launcher
        // would start it.
        Intent intent = new Intent().setClassName("cn.zenvoto.family", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        assertTrue(texts(main).contains("游客"));
        assertTrue(texts(main).contains("点击登录"));
        View icon = main.getSupportActionBar().getCustomView().findViewById(R.id.iv_user_family_icon);
        icon.performClick();
        // A guest tapping the family icon is sent to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // The pause and resume make the screen read the signed-in user again.
        controller.pause().resume();
        assertTrue(texts(main).contains("家长"));
        assertFalse(texts(main).contains("点击登录"));
        // Setting a current family switches the title to the child's name.
        KanKanApplication.getInstance().setCurrentUserFamily(family());
        controller.pause().resume();
        assertTrue(texts(main).contains("乐乐"));
        icon.performClick();
        Intent switcher = shadowOf(main).getNextStartedActivity();
        assertEquals(UserFamilyListActivity.class.getName(), switcher.getComponent().getClassName());
        // The switch screen is told by this extra that it is switching families.
        assertTrue(switcher.getBooleanExtra("isSwitchUserFamily", false));

        main.onBackPressed();
        // The first Back only shows the toast and leaves the screen running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A child's home: banner, brands, its types; the type filter pages (page 2 appends), control settings are loaded. */
    @Test
    public void homeTabFiltersByTheChildsTypesAndPagesTheGrid() throws Exception {
        UserFamily child = family();
        assertEquals("0", child.getControlAge());
        JSONObject db = db(server);
        // The server's controlAge is raised to "1" while the local child still holds "0"; the
        // check further on shows the home tab loads the server's control settings.
        db.getJSONArray("families").getJSONObject(0).put("controlAge", "1");
        addPuzzleAnimations(db);
        signIn();
        KanKanApplication.getInstance().setCurrentUserFamily(child);
        Activity main = launch(new Intent(), MainActivity.class);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_anim);
        waitFor(() -> texts(main).contains("冒险") && texts(main).contains("贝贝熊学礼貌"));
        // settle() is called before the home tab's contents are asserted.
        settle();
        for (String s : new String[]{"多多龙新番上线", "推荐品牌", "推荐", "益智", "儿歌"}) {
            assertTrue(s, texts(main).contains(s));
        }
        // "搞笑" is not one of the child's types, so no filter for it appears.
        assertFalse(texts(main).contains("搞笑"));
        assertEquals("1", KanKanApplication.getInstance().getCurrentUserFamily().getControlAge());

        view(main, "益智").performClick();
        // The puzzle filter's first page holds 10 of the 12 puzzle animations.
        waitFor(() -> names(grid).size() == 10 && names(grid).contains("益智动画1"));
        // A positive drag of 5000 pulls the content up past the end, which requests page 2.
        drag(grid, 5000);
        // Counting distinct names checks that page 2 appended the remaining 2 (10 + 2 = 12)
        // instead of replacing or repeating rows.
        waitFor(() -> new HashSet<>(names(grid)).size() == 12);
        drag(grid, -5000);
        view(main, "推荐").performClick();
        waitFor(() -> names(grid).size() == 10 && !names(grid).contains("益智动画1"));
        drag(grid, 5000);
        // The 7 added puzzle animations are not recommended, so the recommended list grows from 10
        // to 11 and never shows them.
        waitFor(() -> names(grid).size() == 11); // 11 recommended, all suited to a 7-year-old
    }

    /** Home, another tab, home again: the banner is shown again. */
    @Test
    public void homeTabShowsItsBannerAgainAfterAnotherTab() {
        Activity main = launch(new Intent(), MainActivity.class);
        waitFor(() -> texts(main).contains("多多龙新番上线"));
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        // Leaving for tab 1 and coming back to tab 0 must rebuild the banner text.
        tabs.getChildTabViewAt(1).performClick();
        tabs.getChildTabViewAt(0).performClick();
        waitFor(() -> texts(main).contains("多多龙新番上线"));
    }

    /** Each part of the home tab opens its screen; an advert with no link opens nothing; favourites need a login. */
    @Test
    public void homeTabOpensItsScreens() throws Exception {
        // The third seeded advert loses its link; tapping 积分商城兑好礼 below expects nothing to open.
        db(server).getJSONArray("adverts").getJSONObject(2).put("adUrl", "");
        Activity main = launch(new Intent(), MainActivity.class);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_anim);
        waitFor(() -> texts(main).contains("积分商城兑好礼") && texts(main).contains("贝贝熊学礼貌"));
        // A guest has no types, so the "全部" entry beside them is absent.
        assertFalse(texts(main).contains("全部")); // a guest has no types to browse

        advert(main, "积分商城兑好礼").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        advert(main, "多多龙新番上线").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://api.example/service/static/html/ad2.html", web.getStringExtra("url"));
        // The intent is launched on its own to check that the page uses the advert's title and
        // loads the advert's URL.
        Activity page = launch(web, WebViewActivity.class);
        assertEquals("多多龙新番上线", ((WebViewActivity) page).getSupportActionBar().getTitle());
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        RecyclerView brands = (RecyclerView) main.findViewById(R.id.rv_brand);
        brands.getChildAt(0).performClick();
        Intent brand = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("阿狸乐园", ((Brand) brand.getParcelableExtra("brand")).getBrandName());

        // Child 0 is the header row (names() skips it too), so child 1 is the first animation.
        grid.getChildAt(1).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("阿狸的乐园日记", ((Animation) video.getParcelableExtra("anim")).getAnName());

        // A guest picking favourites is sent to login, while history and search open without one.
        assertEquals(LoginActivity.class, menu(main, R.id.action_favorite));
        assertEquals(PlayRecordActivity.class, menu(main, R.id.action_history));
        assertEquals(SearchActivity.class, menu(main, R.id.action_search));
        signIn();
        // Once signed in, the same menu item opens favourites.
        assertEquals(FavoriteActivity.class, menu(main, R.id.action_favorite));
    }

    /** "全部" beside the child's types opens one tab per type; each tab's grid pages on to its end; an animation opens its video. */
    @Test
    public void typeListsPageThroughEachType() throws Exception {
        addPuzzleAnimations(db(server));
        signIn();
        KanKanApplication.getInstance().setCurrentUserFamily(family());
        Activity main = launch(new Intent(), MainActivity.class);
        waitFor(() -> texts(main).contains("儿歌"));
        view(main, "全部").performClick();
        Activity list = next(main, 0);
        assertEquals(TypeAnimListAcitvity.class, list.getClass());
        // One page per type of the child: 益智, 冒险 and 儿歌.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.vp_anim)).getAdapter().getCount());
        for (String type : new String[]{"益智", "冒险", "儿歌"}) {
            assertTrue(type, texts(list).contains(type));
        }
        GridView puzzles = grid(list, 0);
        waitFor(() -> puzzles.getCount() == 10);
        // Selecting the last loaded row, index 9 of 10, triggers the next page.
        puzzles.setSelection(9);
        waitFor(() -> puzzles.getCount() == 12);
        puzzles.setSelection(11);
        // The looper is idled, the thread sleeps for any background request, and the looper is
        // idled again, so a stray page load past the end would show up in the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, puzzles.getCount());

        ((View) view(list, "儿歌").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 儿歌 page counts as page 2 and holds 3 animations.
        waitFor(() -> grid(list, 2).getCount() == 3);
        assertEquals("果冻小镇之歌", ((Animation) grid(list, 2).getItemAtPosition(0)).getAnName());
        grid(list, 2).performItemClick(null, 0, 0);
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("果冻小镇之歌", ((Animation) video.getParcelableExtra("anim")).getAnName());
    }

    /** A share right after another award still earns its points; a second share within 3 s does not. */
    @Test
    public void shareIsThrottledOnlyAgainstShares() throws Exception {
        signIn();
        JSONObject user = db(server).getJSONArray("users").getJSONObject(0);
        int before = user.getIntValue("userScore");
        IntegralApiHelper.addPlayVideoIntegral();
        // A played video earns 2 points.
        waitFor(() -> user.getIntValue("userScore") == before + 2);
        IntegralApiHelper.addShareIntegral();
        // Two shares in a row: only the first earns its 5 points.
        IntegralApiHelper.addShareIntegral();
        waitFor(() -> user.getIntValue("userScore") == before + 2 + 5);
        IntegralApiHelper.addPlayVideoIntegral();
        // A video award straight after the share is still counted, because the throttle covers
        // shares only.
        waitFor(() -> user.getIntValue("userScore") == before + 2 + 5 + 2);
        Thread.sleep(300);
        // After a pause the total is still before + 2 + 5 + 2 = before + 9, so the second share
        // did not score late.
        assertEquals(before + 9, user.getIntValue("userScore"));
    }

    /** Seven more puzzle (type 1) animations, not recommended: twelve in all, two pages. */
    private static void addPuzzleAnimations(JSONObject db) {
        JSONArray animations = db.getJSONArray("animations");
        for (int i = 1; i <= 7; i++) {
            // Each copy is cloned from the first seeded animation, so it keeps that animation's
            // type; the ids run from 101 to 107.
            JSONObject a = animations.getJSONObject(0).clone();
            a.put("anId", 100 + i);
            a.put("anName", "益智动画" + i);
            // Marking the copies not recommended keeps them out of the recommended filter.
            a.put("isRecommend", 0);
            animations.add(a);
        }
    }

    /** The stand-in server's state. */
    static JSONObject db(StubServer server) throws Exception {
        // Reflection reads the server's private db field. The live object is returned, so edits
        // made through it change what the server answers next.
        Field field = StubServer.class.getDeclaredField("db");
        field.setAccessible(true);
        return (JSONObject) field.get(server);
    }

    /** The seeded child, as the family switch makes it current. */
    private UserFamily family() throws Exception {
        // fastjson maps the first family entry onto a UserFamily, as the server would send it.
        return db(server).getJSONArray("families").getObject(0, UserFamily.class);
    }

    /** The names of the animations in the home grid (its rows less the header and footer). */
    private static List<String> names(RecyclerView grid) {
        HomeAnimAdapter adapter = (HomeAnimAdapter) grid.getAdapter();
        List<String> names = new ArrayList<>();
        // Adapter positions 1 to itemCount - 2 hold animations; position 0 and the last position
        // are the header and footer.
        for (int i = 1; i < adapter.getItemCount() - 1; i++) {
            names.add(adapter.getItem(i).getAnName());
        }
        return names;
    }

    /** A finger drags the grid's content by dy (up when positive), stops and lets go. */
    private static void drag(RecyclerView grid, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y = dy and moves to y = 0, so a positive dy moves the content
        // up.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, dy, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 100 ms apart, cover dy in tenths; for dy = 5000 the finger passes 4500,
            // 4000 and so on down to 0.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, dy - i * dy / 10, 0));
        }
        // A repeated move at the same spot 500 ms later stops the finger, so lifting it adds no
        // fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 100, 0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    /** Picks the home menu item as the action bar does; returns the screen it opened. */
    private static Class<?> menu(Activity main, int id) throws Exception {
        RoboMenu menu = new RoboMenu(main);
        // RoboMenu is filled through the activity's own menu creation, so the item carries its
        // real id and handler.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(id);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        // The class is read from the next started intent, so the pick must start a screen.
        return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The picture of the banner page with this title. */
    private static View advert(Activity main, String title) {
        // The title's text view and the advert picture share a parent in each banner page.
        return ((View) view(main, title).getParent()).findViewById(R.id.iv_ad);
    }

    /** The first visible text view showing this text. */
    static TextView view(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        return found;
    }

    private static TextView find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the search does not enter it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the exact full text, not on a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, so the first visible match in the tree
            // wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The grid of the type list's page. */
    private static GridView grid(Activity list, int page) {
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) list.findViewById(R.id.vp_anim)).getAdapter();
        // Pages count from 0 in tab order, and the page's fragment must already have a view for
        // the lookup to work.
        return (GridView) pages.getItem(page).getView().findViewById(R.id.gv_anim);
    }
}
