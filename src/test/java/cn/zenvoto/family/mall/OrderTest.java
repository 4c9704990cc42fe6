/*
 * Runs the commodity detail and order-confirm screens through an exchange with points, the count
 * limits and a purchase, then checks the server through ask. The exchange tests sign in first,
 * while the buy test starts signed out to reach the login screen. The seeded user holds 472 points
 * and a default address, which the confirm screen shows once loaded. Screens are chained with
 * next, which builds whatever intent the previous screen started. Points and stock are read back
 * after each action, so a refused exchange can be told apart from one that took effect.
 */
package cn.zenvoto.family.mall;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.mall.ExchangeOrderConfirmActivity;
import cn.zenvoto.family.activity.user.ExchangeOrderDetailActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.dialog.PhotoViewDialog;

import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends MallScreens {

    /** Detail, then exchange with points: the default address is taken, the server takes points and stock, the order opens. */
    @Test
    public void exchangeTakesPointsAndStockAndOpensTheOrder() {
        signIn();
        Activity detail = detail("贝贝熊礼貌绘本");
        List<String> shown = texts(detail);
        // The detail screen shows the points price, the cash price and the description; the shown
        // texts become the failure message.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("280 积分", "¥35.0", "贝贝熊礼貌绘本，贝贝熊正版授权，品质保证。")));
        click(detail, R.id.btn_exchange);
        Activity confirm = next(detail, ExchangeOrderConfirmActivity.class);
        // The confirm screen loads the default address later, hence the wait.
        waitFor(() -> "张丽".equals(text(confirm, R.id.tv_name)));
        assertEquals("广东省深圳市南山区科技园路8号阳光小区3栋1201", text(confirm, R.id.tv_address));
        // One item at 280 points gives this sum line.
        assertEquals("共1件商品，合计280积分", text(confirm, R.id.tv_sum));
        type(confirm, R.id.et_remark, "周末送");
        click(confirm, R.id.btn_confirm);

        Activity order = next(confirm, ExchangeOrderDetailActivity.class);
        // Confirming starts the order detail and also finishes the confirm screen.
        assertTrue(confirm.isFinishing());
        assertTrue(texts(order).containsAll(java.util.Arrays.asList("贝贝熊礼貌绘本", "张丽", "周末送", "待发货")));
        // 472 is the seeded balance; one exchange costs 280, leaving 192.
        assertEquals(472 - 280, points());
        // commodity() reads the first mall listing for the name, so the stock comes straight from
        // the server.
        assertEquals(39, commodity("贝贝熊礼貌绘本").getCommodityStock());
    }

    /** The count stays between 1 and the stock; an exchange beyond the user's points is refused and nothing is taken. */
    @Test
    public void countStaysWithinStockAndTooFewPointsAreRefused() {
        signIn();
        Activity confirm = confirm("火车嘟嘟轨道玩具", false).get();
        // Reducing at 1 leaves the count at 1, the lower bound.
        click(confirm, R.id.iv_reduce);
        assertEquals("1", text(confirm, R.id.et_number));
        type(confirm, R.id.et_number, "99");
        // Typing 99 is clamped to the stock of 10, and adding at that cap keeps it at 10.
        assertEquals("10", text(confirm, R.id.et_number));
        click(confirm, R.id.iv_add);
        // Ten items make 15000 points, so each costs 1500, already more than the 472 held.
        assertEquals("共10件商品，合计15000积分", text(confirm, R.id.tv_sum));

        // Even one item at 1500 points exceeds the balance, so the exchange is refused with a
        // toast and points and stock stay unchanged.
        type(confirm, R.id.et_number, "1");
        click(confirm, R.id.btn_confirm);
        waitFor(() -> "积分不足".equals(toast()));
        assertFalse(confirm.isFinishing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(472, points());
        assertEquals(10, commodity("火车嘟嘟轨道玩具").getCommodityStock());
    }

    /** Buying: the images open full size; signed out it asks for login; the order is created, the payment comes back unpaid and the order stays unpaid. */
    @Test
    public void buyCreatesAnOrderThatStaysUnpaid() {
        Activity detail = detail("阿狸毛绒公仔");
        ViewPager images = (ViewPager) detail.findViewById(R.id.vp_commodity_img);
        assertEquals(3, images.getAdapter().getCount());
        images.getChildAt(0).findViewById(R.id.imgView).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoViewDialog);
        // The full-size image dialog is dismissed before going on.
        ShadowDialog.getLatestDialog().dismiss();

        click(detail, R.id.btn_buy);
        // Signed out, buy starts the login screen; started consumes that intent, so next later
        // sees only the confirm screen.
        started(detail, LoginActivity.class);
        signIn();
        click(detail, R.id.btn_buy);
        Activity confirm = next(detail, ExchangeOrderConfirmActivity.class);
        waitFor(() -> "张丽".equals(text(confirm, R.id.tv_name)));
        // Buying shows the cash price with a yuan unit instead of points.
        assertEquals("59", text(confirm, R.id.tv_price));
        assertEquals("元", text(confirm, R.id.tv_price_unit));
        click(confirm, R.id.iv_add);
        assertEquals("共2件商品，合计118元", text(confirm, R.id.tv_sum));
        click(confirm, R.id.btn_confirm);

        // The payment comes back cancelled, and the confirm screen stays open.
        waitFor(() -> "支付已取消".equals(toast()));
        assertFalse(confirm.isFinishing());
        JSONObject order = ask("commodityOrder/list").getJSONArray("dataList").getJSONObject(0);
        // Status "0" with the full 118 amount and a count of 2 shows the order was created but not
        // paid.
        assertEquals("0", order.getString("orderStatus"));
        assertEquals(118.0, order.getDoubleValue("payAmount"), 0.001);
        assertEquals(2, order.getJSONArray("detailList").getJSONObject(0).getIntValue("commodityNumber"));
    }
}
