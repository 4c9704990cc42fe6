/*
 * Exercises the mall tab of the main screen against seeded server data: the commodity grid, its
 * three popup filters, paging on scroll, keyword search from the options menu, the column toggle
 * and the brand popup's letter groups. Popups are found through the latest popup window
 * Robolectric recorded, so each lookup must follow the click that opens it. Counts come from rows,
 * which leaves out header and footer views. Expected counts and first names are fixed by the
 * seeded data.
 */
package cn.zenvoto.family.mall;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.utils.ACache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends MallScreens {

    /** The mall tab: type, brand and sort filters, keyword search, paging, one column; a commodity opens its detail. */
    @Test
    public void gridFiltersSortsSearchesPagesAndOpensACommodity() {
        MainActivity main = mainOnTab(3).get();
        GridView grid = (GridView) main.findViewById(R.id.gv_mall);
        // Tab 3 is the mall; its first page holds eight commodities in the default order.
        waitFor(() -> rows(grid) == 8);
        assertEquals("智多星数学卡片", name(grid, 0));

        // 分类：图书只有 4 件在售；"全部" 取消分类筛选
        click(main, R.id.rl_classify);
        // The type popup's grid has six entries; entry 0 clears the type filter.
        AdapterView<?> types = popupList(R.id.gv_type);
        waitFor(() -> rows(types) == 6);
        tapRow(types, 2);
        waitFor(() -> rows(grid) == 4);
        assertEquals("图书", text(main, R.id.tv_2));
        click(main, R.id.rl_classify);
        tapRow(popupList(R.id.gv_type), 0);
        waitFor(() -> rows(grid) == 8);

        // 品牌：阿狸乐园有 2 件；再点品牌取消
        click(main, R.id.rl_brand);
        AdapterView<?> brands = popupList(R.id.lv_brand);
        // The brand popup lists fifteen brands; clicking the brand bar again further down clears
        // the brand filter.
        waitFor(() -> rows(brands) == 15);
        tapRow(brands, 0);
        waitFor(() -> rows(grid) == 2);
        assertEquals("阿狸乐园", text(main, R.id.tv_1));
        click(main, R.id.rl_brand);
        waitFor(() -> rows(grid) == 8);

        // 排序：积分从高到低，滚到底部加载下一页
        click(main, R.id.rl_filter);
        // The sort popup reuses the lv_brand id for its list; entry 5 sorts by points, highest
        // first.
        tapRow(popupList(R.id.lv_brand), 5);
        waitFor(() -> "卡卡兔英语点读笔".equals(name(grid, 0)));
        ScrollView scroll = (ScrollView) main.findViewById(R.id.sv_content);
        // Scrolling far past the end loads the next page, giving sixteen rows; position 8 is the
        // first item of page two.
        scroll.scrollTo(0, 100000);
        waitFor(() -> rows(grid) == 16);
        assertEquals("卡卡兔T恤", name(grid, 8));

        // 关键词
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // Passing true submits the query, so the grid is filtered to the keyword's matches.
        search.setQuery("绘本", true);
        waitFor(() -> rows(grid) == 2);
        assertEquals("贝贝熊礼貌绘本", name(grid, 0));

        shadowOf(main).clickMenuItem(R.id.action_order);
        shadowOf(Looper.getMainLooper()).idle();
        // The order menu item switches the grid to one column while keeping the search results.
        assertEquals(1, grid.getNumColumns());
        assertEquals("魔法森林成语绘本", name(grid, 1));

        // tapRow adds no header offset for a GridView, so index 1 is the second commodity.
        tapRow(grid, 1);
        Commodity chosen = (Commodity) started(main, CommodityDetailActivity.class).getSerializableExtra("commodity");
        assertEquals("魔法森林成语绘本", chosen.getCommodityName());
    }

    /** A brand with no index letter is in no letter group; the group still lists its brands in order. */
    @Test
    public void letterGroupSkipsABrandWithNoIndex() {
        // Seeds the brand cache directly so the popup lists just these three brands; the first has
        // no searchIndex and so belongs to no letter group.
        ACache.get(RuntimeEnvironment.getApplication().getBaseContext(), "kf_brand").put("cache_brand_all", "[{\"brandId\":16,\"brandName\":\"新品牌\"},"
                + "{\"brandId\":3,\"brandName\":\"彩虹糖果屋\",\"searchIndex\":\"C\"},{\"brandId\":1,\"brandName\":\"阿狸乐园\",\"searchIndex\":\"A\"}]", 86400);
        MainActivity main = mainOnTab(3).get();
        click(main, R.id.rl_brand);
        AdapterView<?> brands = popupList(R.id.lv_brand);
        waitFor(() -> rows(brands) == 3);
        // The letter view lives in the popup and is reached through the list's root view; the
        // count after it is checked at once, without waiting.
        brands.getRootView().findViewById(R.id.tv_pinyin_a).performClick();
        assertEquals(2, rows(brands));
        // Group A shows two rows; its first is the brand indexed A, which the brand label then
        // shows.
        tapRow(brands, 0);
        assertEquals("阿狸乐园", text(main, R.id.tv_1));
    }

    private static AdapterView<?> popupList(int id) {
        // The application shadow records the last popup window shown; its content view lets the
        // list be found by id.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (AdapterView<?>) content.findViewById(id);
    }

    private static String name(GridView grid, int index) {
        // Binds a fresh row view from the adapter instead of reading on-screen children, so
        // positions not yet laid out can be read too.
        return ((TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.tv_title)).getText().toString();
    }
}
