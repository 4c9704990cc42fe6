package cn.zenvoto.family.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.activity.home.SearchActivity;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.type.BrandDetailActivity;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.SearchHistory;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.texts;
import static cn.zenvoto.family.home.HomeTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: all kinds at once, one kind with paging, hot brands, history, the empty state. */
public class SearchTest extends ServerTest {

    /** "All" finds brands, animations and commodities; each opens its screen; the words are kept as history. */
    @Test
    public void searchAllFindsEachKindOpensItAndIsKeptInHistory() throws Exception {
        Activity search = launch(new Intent(), SearchActivity.class);
        waitFor(() -> texts(search).contains("果冻小镇"));
        search(search, 0, "多多龙");
        AdapterView<?> anims = search.findViewById(R.id.lv_anim);
        AdapterView<?> brands = search.findViewById(R.id.lv_brand);
        AdapterView<?> commodities = search.findViewById(R.id.lv_commodity);
        waitFor(() -> anims.getCount() == 2 && brands.getCount() == 1 && commodities.getCount() == 2);

        tap(anims, 1);
        assertEquals("多多龙恐龙百科", ((Animation) opened(search, VideoActivity.class).getParcelableExtra("anim")).getAnName());
        tap(brands, 0);
        assertEquals("多多龙", ((Brand) opened(search, BrandDetailActivity.class).getParcelableExtra("brand")).getBrandName());
        tap(commodities, 0);
        Commodity commodity = (Commodity) opened(search, CommodityDetailActivity.class).getSerializableExtra("commodity");
        assertTrue(commodity.getCommodityName().startsWith("多多龙"));

        // a hot brand fills the box and searches
        tap(search.findViewById(R.id.gv_hot_search), 1);
        assertEquals("贝贝熊", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        waitFor(() -> brands.getCount() == 1 && "贝贝熊".equals(((Brand) brands.getItemAtPosition(0)).getBrandName()));

        Activity again = launch(new Intent(), SearchActivity.class);
        AdapterView<?> history = again.findViewById(R.id.gv_search_history);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_search_history).getVisibility());
        assertEquals(2, history.getCount());
        assertEquals("贝贝熊", ((SearchHistory) history.getItemAtPosition(0)).getSearchStr());
        tap(history, 1);
        AdapterView<?> brandsAgain = again.findViewById(R.id.lv_brand);
        waitFor(() -> brandsAgain.getCount() == 1 && "多多龙".equals(((Brand) brandsAgain.getItemAtPosition(0)).getBrandName()));
    }

    /** "More" opens one kind, which pages on to its end, staying where it was scrolled and asking a failed page again; "all" afterwards starts from its first page again. */
    @Test
    public void moreOpensOneKindThatPagesAndAllStartsOver() throws Exception {
        Activity search = launch(new Intent(), SearchActivity.class);
        search(search, 0, "的"); // every animation's description
        AdapterView<?> anims = search.findViewById(R.id.lv_anim);
        waitFor(() -> anims.getCount() == 3);
        String first = ((Animation) anims.getItemAtPosition(0)).getAnName();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_brand_empty).getVisibility());
        search.findViewById(R.id.btn_anim_more).performClick();

        AdapterView<?> content = search.findViewById(R.id.lv_content);
        assertEquals(1, ((Spinner) search.findViewById(R.id.sp_search_type)).getSelectedItemPosition());
        waitFor(() -> content.getCount() == 10 + 2);
        more(content);
        waitFor(() -> content.getCount() == 20 + 2);
        assertTrue(content.getFirstVisiblePosition() > 0); // still where it was scrolled to
        offline(true); // this page fails: asked again next time
        more(content);
        waitFor(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        more(content);
        waitFor(() -> content.getCount() == 23 + 2);
        assertFalse(texts(search).contains("查看更多"));
        tap(content, 23);
        assertEquals(((Animation) content.getItemAtPosition(23)).getAnName(),
                ((Animation) opened(search, VideoActivity.class).getParcelableExtra("anim")).getAnName());

        search(search, 0, "的");
        waitFor(() -> anims.getCount() == 3 && first.equals(((Animation) anims.getItemAtPosition(0)).getAnName()));
    }

    /** No match shows each empty state and no "more"; an empty box first shows the suggestions, then asks for words. */
    @Test
    public void noMatchShowsTheEmptyStatesAndEmptyWordsAreRefused() throws Exception {
        Activity search = launch(new Intent(), SearchActivity.class);
        AdapterView<?> anims = search.findViewById(R.id.lv_anim);
        search(search, 0, "多多龙");
        waitFor(() -> anims.getCount() == 2);
        search(search, 0, "恐龙星球");
        waitFor(() -> anims.getCount() == 0);
        for (int id : new int[]{R.id.tv_anim_empty, R.id.tv_brand_empty, R.id.tv_commodity_empty}) {
            assertEquals(View.VISIBLE, search.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.btn_anim_more, R.id.btn_brand_more, R.id.btn_commodity_more}) {
            assertEquals(View.GONE, search.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, search.findViewById(R.id.layout_search).getVisibility());

        search(search, 0, "");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_search).getVisibility());
        search(search, 0, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the kind, enters the words and presses search. */
    private static void search(Activity search, int kind, String words) {
        ((Spinner) search.findViewById(R.id.sp_search_type)).setSelection(kind);
        ((EditText) search.findViewById(R.id.et_search)).setText(words);
        search.findViewById(R.id.btn_search).performClick();
    }

    /** Scrolls the single-kind list to its end and taps its "查看更多" footer. */
    private static void more(AdapterView<?> content) {
        content.setSelection(content.getCount() - 2); // the last result; the footer follows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((View) view((Activity) content.getContext(), "查看更多").getParent()).performClick();
    }

    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The screen the search started, checked by its class. */
    private static Intent opened(Activity search, Class<?> cls) {
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
