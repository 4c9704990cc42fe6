/*
 * Tests the brand tab and the brand detail screen against the ServerTest backend. The app is
 * launched onto the brand tab, its hot grid and A-Z list are filled, and then they are searched,
 * refreshed and tapped. Cached lists in ACache are preset to check what the tab shows before the
 * server answers. A local HttpServer briefly takes the backend's place, answering every request
 * with success but no list. Detail tests check the banner pager's auto-turn, the episode,
 * commodity and description tabs, and that the turn survives the adapter being cleared.
 */
package cn.zenvoto.family.brand;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.type.BrandBannerFragment;
import cn.zenvoto.family.activity.type.BrandDetailActivity;
import cn.zenvoto.family.activity.type.TypeFragment;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.utils.ACache;

import static cn.zenvoto.family.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All brand data comes from the ServerTest backend, apart from the preset caches and the local
 * server in the refresh test.
 */
public class BrandTest extends ServerTest {

    /**
     * The position counts any header the adapter includes, so in the A-Z list position 0 is the
     * header and brands start at 1.
     */
    private static Brand name(AdapterView<?> list, int position) {
        return (Brand) list.getAdapter().getItem(position);
    }

    /** Starts the app's main screen on its brand tab. */
    private static Activity brandTab() {
        // Child tab 1 of the FragmentTabHost is the brand tab; clicking it only queues the
        // fragment switch.
        Activity main = launch(new Intent(), MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // Idling the main looper runs the queued fragment transaction, so the tab's views exist
        // when the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Hot brands over the A-Z list (with real graphics, the screen settles); a search narrows it, closing the search brings all back; a brand opens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brandTabSearchesAndOpensABrand() {
        Activity main = brandTab();
        GridView hot = (GridView) main.findViewById(R.id.gv_type_hot);
        ListView all = (ListView) main.findViewById(R.id.lv_content);
        // The A-Z count is 1 + 15: one header row plus fifteen brands, so name(all, 15) is the
        // last brand.
        waitFor(() -> hot.getAdapter().getCount() == 7 && all.getAdapter().getCount() == 1 + 15);
        assertEquals("阿狸乐园", name(hot, 0).getBrandName());
        assertEquals("智多星", name(all, 15).getBrandName());

        // The search view is the action view of the options menu that the activity shadow
        // recorded.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The search view must be expanded before setQuery; passing true submits the query as
        // well.
        search.setIconified(false);
        search.setQuery("贝", true);
        // One header plus the single brand matching the query.
        waitFor(() -> all.getAdapter().getCount() == 1 + 1);
        assertEquals("贝贝熊", name(all, 1).getBrandName());
        // the close button clears the text, then closes the search
        search.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        search.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        // Once the search view closes, the full list of fifteen brands comes back.
        waitFor(() -> all.getAdapter().getCount() == 1 + 15);

        // the header is no brand
        all.performItemClick(null, 0, 0);
        // Tapping the header starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // With the header at 0, position 3 is the third brand, which opens BrandDetailActivity
        // with that brand as a Parcelable extra.
        all.performItemClick(null, 3, 3);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("彩虹糖果屋", detail.<Brand>getParcelableExtra("brand").getBrandName());
    }

    /** The lists are cached; an unreadable hot cache still gets the hot brands; a pull reloads from the server; an answer with no list keeps them. */
    @Test
    public void cachedListsAreUsedAndARefreshReloadsThem() throws Exception {
        // The cache is the one the brand tab reads, under the name kf_brand.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getBaseContext(), "kf_brand");
        // The A-Z cache holds a single brand, and the hot cache holds text that cannot be parsed
        // as a list.
        cache.put("cache_brand_all", "[{\"brandId\":2,\"brandName\":\"贝贝熊\",\"searchIndex\":\"B\"}]", 86400);
        cache.put("cache_brand_hot", "{not a list", 86400);
        Activity main = brandTab();
        GridView hot = (GridView) main.findViewById(R.id.gv_type_hot);
        ListView all = (ListView) main.findViewById(R.id.lv_content);
        // The unparsable hot cache does not stop the tab: it still fetches the seven hot brands.
        waitFor(() -> hot.getAdapter().getCount() == 7);
        // The A-Z list shows only the cached brand plus the header until a refresh.
        assertEquals(1 + 1, all.getAdapter().getCount());

        // pulled down
        String tab = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
        // FragmentTabHost tags each fragment with its tab tag, so the current tag finds the brand
        // fragment.
        TypeFragment fragment = (TypeFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag(tab);
        // Calling onRefresh directly stands in for the pull gesture and reloads both lists from
        // the server.
        fragment.onRefresh();
        waitFor(() -> all.getAdapter().getCount() == 1 + 15);

        // a server that answers 200 with no list: both lists keep what they show, and a hot brand still opens
        AtomicInteger asked = new AtomicInteger();
        // Binding to port 0 on loopback lets the system choose a free port, read back below.
        HttpServer noList = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noList.createContext("/", ex -> {
            // The answer has code 200 but no data list, so the client gets success with nothing to
            // show.
            byte[] answer = "{\"code\":200,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
            // The counter rises once per request, so two means both lists asked.
            asked.incrementAndGet();
        });
        noList.start();
        // The app reads its server address from this property, so the next refresh goes to the
        // local server.
        System.setProperty("family.server", "http://127.0.0.1:" + noList.getAddress().getPort());
        fragment.onRefresh();
        waitFor(() -> asked.get() == 2 && "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The short sleep and the idle that follows let any late answers post to and run on the
        // main looper before the lists are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // stop(0) shuts the server at once, without waiting for exchanges.
        noList.stop(0);
        // The hot grid still holds the seven brands from the earlier load.
        assertEquals(7, hot.getAdapter().getCount());
        hot.performItemClick(null, 0, 0);
        assertEquals("阿狸乐园", shadowOf(main).getNextStartedActivity().<Brand>getParcelableExtra("brand").getBrandName());
    }

    /** Banners show their pictures, turn by themselves and open nothing; episodes open the video, commodities their detail; the description; the banner can be cleared. */
    @Test
    public void brandDetailShowsBannersEpisodesCommoditiesAndDescription() throws Exception {
        Brand brand = new Brand();
        brand.setBrandId(2);
        brand.setBrandName("贝贝熊");
        // The detail screen reads the brand from the intent extra named brand.
        Activity detail = launch(new Intent().putExtra("brand", brand), BrandDetailActivity.class);
        ListView episodes = (ListView) detail.findViewById(R.id.lv_anim_episode);
        waitFor(() -> episodes.getAdapter().getCount() == 2);

        ViewPager banners = (ViewPager) detail.findViewById(R.id.vp_brand_banner);
        // Two banners, each page a BrandBannerFragment.
        assertEquals(2, banners.getAdapter().getCount());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) banners.getAdapter()).getItem(0) instanceof BrandBannerFragment);
        // Pager child 0 is the first page's view.
        ImageView picture = (ImageView) banners.getChildAt(0).findViewById(R.id.iv_brand_banner);
        waitFor(() -> picture.getDrawable() != null);
        // Advancing the main looper four seconds lets the automatic turn run once, moving the
        // pager from page 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banners.getCurrentItem());
        // A banner click starts no activity.
        banners.getChildAt(0).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Position 1 is the second episode, passed to VideoActivity as a Parcelable Animation.
        episodes.performItemClick(null, 1, 1);
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("贝贝熊去露营", video.<Animation>getParcelableExtra("anim").getAnName());

        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        GridView related = (GridView) detail.findViewById(R.id.gv_related_recommend);
        waitFor(() -> related.getAdapter().getCount() == 2);
        related.performItemClick(null, 1, 1);
        Intent commodity = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), commodity.getComponent().getClassName());
        // The commodity travels as a Serializable extra, unlike the Parcelable brand and
        // animation.
        assertEquals("贝贝熊水杯", ((Commodity) commodity.getSerializableExtra("commodity")).getCommodityName());

        tabs.getTabAt(2).select();
        // Idling applies the tab switch before the description is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("贝贝熊一家的成长日常，教孩子学会分享与礼貌。",
                ((TextView) detail.findViewById(R.id.tv_brand_desc)).getText().toString());

        // With the adapter cleared, four more seconds of looper time let the automatic turn fire
        // again; the pager must then still have no adapter.
        banners.setAdapter(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(banners.getAdapter());
    }
}
