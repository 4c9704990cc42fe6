/*
 * Drives the favourites screen, with one grid page for animations and one for commodities, each
 * shown by its own fragment. Tests wait for a grid to fill from the server, then tap cells,
 * long-press to remove one, or clear all from the menu. After each change they relaunch the screen
 * or ask the server, so the change is proven stored. The helpers find a page's grid and trigger
 * its item listeners directly.
 */
package cn.zenvoto.family.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.user.FavoriteActivity;
import cn.zenvoto.family.activity.user.FavoriteAnimFragment;
import cn.zenvoto.family.activity.user.FavoriteCommodityFragment;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Commodity;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites screen: animations and commodities, opened and removed, through the stand-in server. */
public class FavoriteTest extends OrderScreens {

    /** Seeded favourites, newest first: animations 24 (taken down), 14, 12, 6; commodities 21 (taken down), 12, 5, 1. */
    @Test
    public void animationsOpenAndAreRemoved() throws Exception {
        signIn();
        Activity screen = launch(new Intent(), FavoriteActivity.class);
        GridView grid = grid(screen, FavoriteAnimFragment.class);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertTrue(texts(screen).contains("机灵狗侦探团"));
        // Cell 0 is animation 24, which has been taken down, so it only toasts; cell 3 is
        // animation 6, which starts VideoActivity with it.
        click(grid, 0);
        waitForToast("该动画已下架");
        click(grid, 3);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(6, ((Animation) video.getParcelableExtra("anim")).getAnId());
        // Cell 2 is animation 12; after removal, 3 cells remain.
        longPress(grid, 2);
        confirm();
        waitForToast("取消成功");
        assertEquals(3, grid.getAdapter().getCount());

        Activity again = launch(new Intent(), FavoriteActivity.class);
        GridView reloaded = grid(again, FavoriteAnimFragment.class);
        waitFor(() -> reloaded.getAdapter().getCount() == 3);
        // The title checked at the start is gone after the reload, so it was the removed cell's.
        assertFalse(texts(again).contains("机灵狗侦探团"));
        waitFor(() -> menuItem(again, R.id.action_clear).isVisible());
        tapMenu(again, R.id.action_clear);
        confirm();
        waitForToast("清空成功");
        assertEquals(0, reloaded.getAdapter().getCount());
        // The clear empties the server's list too, not just the grid.
        assertEquals(0, ask("user/queryAnimationFavorite").getJSONArray("dataList").size());
    }

    @Test
    public void commoditiesOpenAndAreRemoved() throws Exception {
        // Child 1 of the tab strip is the second tab, which shows the commodity page.
        signIn();
        Activity screen = launch(new Intent(), FavoriteActivity.class);
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        GridView grid = grid(screen, FavoriteCommodityFragment.class);
        waitFor(() -> grid.getAdapter().getCount() == 4 && texts(screen).contains("多多龙恐龙模型套装"));
        click(grid, 0);
        waitForToast("该商品已下架");
        // Cell 0 is commodity 21, which has been taken down; cell 3 is commodity 1, passed as a
        // Serializable extra.
        click(grid, 3);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((Commodity) detail.getSerializableExtra("commodity")).getCommodityId());
        longPress(grid, 2);
        confirm();
        waitForToast("取消成功");
        assertEquals(3, grid.getAdapter().getCount());

        Activity again = launch(new Intent(), FavoriteActivity.class);
        GridView reloaded = grid(again, FavoriteCommodityFragment.class);
        waitFor(() -> reloaded.getAdapter().getCount() == 3);
        // The long-pressed cell 2 was commodity 5, so none of the reloaded three may be it.
        for (int i = 0; i < 3; i++) {
            assertTrue(((Commodity) reloaded.getAdapter().getItem(i)).getCommodityId() != 5);
        }
    }

    /** 24 favourites, two pages shown on a short screen: a failed refresh or load-more skips or doubles no page; clear also clears those not loaded. */
    @Test
    @Config(qualifiers = "h470dp")
    public void animationPagesSurviveFailedLoadsAndAllAreCleared() throws Exception {
        // Favourites 6, 12 and 14 already exist, so 20 are added, making 24. The first load shows
        // 20, two pages of 10 on this short screen.
        signIn();
        for (int id = 1; id <= 23; id++) {
            if (id != 6 && id != 12 && id != 14) ask("user/addAnimationFavorite", "anId", id);
        }
        Activity screen = launch(new Intent(), FavoriteActivity.class);
        GridView grid = grid(screen, FavoriteAnimFragment.class);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        // Offline, both the refresh and the load-more fail. Back online, one load-more must bring
        // exactly the last 4: 20 would mean a stuck page, and more than 24 would mean a doubled
        // one.
        offline(true);
        pullToRefresh(screen);
        settle();
        toBottom(grid);
        settle();
        offline(false);
        toBottom(grid);
        waitFor(() -> grid.getAdapter().getCount() > 20);
        assertEquals(24, grid.getAdapter().getCount());

        grid.setSelection(0);
        pullToRefresh(screen);
        // A refresh drops back to the first page of 10, yet the clear must remove all 24 on the
        // server.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        tapMenu(screen, R.id.action_clear);
        confirm();
        waitForToast("清空成功");
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, ask("user/queryAnimationFavorite").getJSONArray("dataList").size());
    }

    /** The grid of the screen's page that the fragment shows. */
    private static GridView grid(Activity screen, Class<? extends Fragment> page) {
        // Both pages use the gv_anim id, so the fragment's type picks the page. It throws when no
        // such fragment is attached.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (GridView) f.getView().findViewById(R.id.gv_anim);
        }
        throw new AssertionError(page + " not shown");
    }

    private static void click(GridView grid, int position) {
        // getChildAt(position) is the right cell only while the grid shows its first cell at the
        // top.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Scrolls to the last cell: reaching the end asks for the next page. */
    private static void toBottom(GridView grid) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
    }

    /** A long press ends in the grid's item long-click listener. */
    private static void longPress(GridView grid, int position) {
        // The listener is called directly, with the same position as the row id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }
}
