/*
 * Drives the points-exchange order screens against the commodityScoreOrder endpoints, using the
 * shared steps of OrderScreens. Tests sign in, add orders or points through ask, then refresh,
 * page or open an order and check both the screen and the server. The indexes passed to openOrder
 * follow the same four seeded orders, newest first, as in the buy orders.
 */
package cn.zenvoto.family.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.user.ExchangeOrderDetailActivity;
import cn.zenvoto.family.activity.user.ExchangeOrderListActivity;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.next;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Points exchange orders: list, confirm receipt and share, through the screens and the stand-in server. */
public class ExchangeOrderTest extends OrderScreens {

    /**
     * There are 4 seeded orders plus 1 added, so 5, which is fewer than a page; no load-more label
     * is shown. The first row after the headers is the order just added.
     */
    @Test
    public void listRefreshesAndOpensAnOrder() throws Exception {
        signIn();
        Activity list = launch(new Intent(), ExchangeOrderListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_exchange_order);
        waitFor(() -> rows(lv) == 4);
        assertTrue(texts(list).containsAll(Arrays.asList("待付款", "待发货", "已发货", "已收货")));
        String orderNo = ask("commodityScoreOrder/add", "commodityId", 17, "number", 1, "contacts", "张丽",
                "phone", "13800138000", "address", "深圳").getJSONObject("data").getString("orderNo");
        pullToRefresh(list);
        waitFor(() -> rows(lv) == 5);
        assertNull(view(list, "查看更多"));
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Activity detail = next(list, 0);
        assertEquals(ExchangeOrderDetailActivity.class, detail.getClass());
        waitFor(() -> menuItem(detail, R.id.action_share).isVisible());
        assertTrue(texts(detail).containsAll(Arrays.asList(orderNo, "待发货", "小象波比手工彩纸", "120")));
    }

    /** A load-more that fails leaves the next one to ask for the same page. */
    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        signIn();
        // The share tasks add points before the seven exchanges, which gives 11 orders: 10 on the
        // first page. After a failed load-more, the next one must bring the 11th.
        for (int i = 0; i < 74; i++) {
            ask("user/addScoreContact", "scoreTaskKey", "share");
        }
        for (int i = 0; i < 7; i++) {
            ask("commodityScoreOrder/add", "commodityId", 17, "number", 1, "contacts", "张丽", "phone", "13800138000", "address", "深圳");
        }
        Activity list = launch(new Intent(), ExchangeOrderListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_exchange_order);
        waitFor(() -> rows(lv) == 10);
        loadMoreOffline(lv);
        loadMore(lv);
        waitFor(() -> rows(lv) == 11);
    }

    @Test
    public void confirmingReceiptMovesASentOrderToReceived() throws Exception {
        signIn();
        Activity detail = openOrder(ExchangeOrderListActivity.class, 2);
        assertTrue(texts(detail).contains("已发货"));
        detail.findViewById(R.id.btn_order_confirm_receive).performClick();
        confirm();
        waitForToast("确认收货成功");
        waitFor(() -> texts(detail).contains("已收货"));
        assertFalse(detail.findViewById(R.id.layout_order_confirm_receive).isShown());
        // Index 2 is the sent order, order 3; status "3" is the received state.
        assertEquals("3", ask("commodityScoreOrder/get", "orderId", 3).getJSONObject("data").getString("orderStatus"));
    }

    @Test
    public void sharingAddsPoints() throws Exception {
        signIn();
        Activity detail = openOrder(ExchangeOrderListActivity.class, 3);
        tapMenu(detail, R.id.action_share);
        waitForToast("分享成功");
        // This is the same expected score as the buy-order share.
        waitFor(() -> ask("user/get").getJSONObject("data").getIntValue("userScore") == 477);
    }
}
