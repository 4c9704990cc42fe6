/*
 * Drives the buy-order screens in Robolectric and checks the server afterwards. Each test signs
 * in, opens the order list or one order's detail through openOrder, taps buttons and confirms
 * their dialogs, then waits for a toast or a text. Server state is read back through ask, so every
 * check stands on what was stored, not only on what is shown. The tests rely on the seeded orders
 * listed on the constants below; count and button are small lookups used by the return tests.
 */
package cn.zenvoto.family.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.user.BuyOrderListActivity;
import cn.zenvoto.family.activity.user.CommodityReturnDetailActivity;
import cn.zenvoto.family.activity.user.CommodityReturnExpressActivity;
import cn.zenvoto.family.model.CommodityOrder;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.next;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy orders: list, pay, confirm receipt, returns and share, through the screens and the stand-in server. */
public class BuyOrderTest extends OrderScreens {

    /** Seeded orders 1..4, newest first: unpaid, paid, sent, received. */
    private static final int UNPAID = 0, SENT = 2, RECEIVED = 3;

    /**
     * There are 4 seeded orders plus 8 added, so 12 in all; a refresh shows 10 of them, and one
     * load-more brings the last 2. If the failed load-more had moved on a page, this click would
     * ask past the end, and the list would stay at 10 rows.
     */
    @Test
    public void listRefreshesAndPages() throws Exception {
        signIn();
        Activity list = launch(new Intent(), BuyOrderListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_exchange_order);
        waitFor(() -> rows(lv) == 4);
        assertTrue(texts(list).containsAll(Arrays.asList("待付款", "待发货", "已发货", "已收货")));
        assertNull(view(list, "查看更多"));
        for (int i = 0; i < 8; i++) {
            ask("commodityOrder/add", "commodityId", 3, "number", 1, "contacts", "张丽", "phone", "13800138000", "address", "深圳");
        }
        pullToRefresh(list);
        waitFor(() -> rows(lv) == 10);
        loadMoreOffline(lv); // the next load-more asks for the same page
        ((View) view(list, "查看更多").getParent()).performClick();
        waitFor(() -> rows(lv) == 12);
        assertNull(view(list, "查看更多"));
        // Position 12 counts the header view before the rows, so it is the last row. The expected
        // number ends in 4, the oldest seeded order, which sorts last.
        assertEquals("20240601000004", ((CommodityOrder) lv.getAdapter().getItem(12)).getOrderNo());
    }

    /**
     * The pay tap ends in the cancelled-payment toast here. Both the pay layout and status "0"
     * from the server show that nothing was paid.
     */
    @Test
    public void payingLeavesTheOrderUnpaid() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, UNPAID);
        assertTrue(texts(detail).contains("未付款"));
        detail.findViewById(R.id.btn_order_pay).performClick();
        waitForToast("支付已取消");
        assertTrue(texts(detail).contains("未付款"));
        assertTrue(detail.findViewById(R.id.layout_order_pay).isShown());
        assertEquals("0", ask("commodityOrder/get", "orderId", 1).getJSONObject("data").getString("orderStatus"));
    }

    /** A cancelled unpaid order is no longer offered for payment and leaves the list; another screen of it is refused. */
    @Test
    public void cancellingAnUnpaidOrderTakesItOffTheList() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, UNPAID);
        // This second screen loads the order while it is still unpaid, so it later tries to cancel
        // an order that is already cancelled.
        Activity stale = openOrder(BuyOrderListActivity.class, UNPAID);
        detail.findViewById(R.id.btn_order_cancel).performClick();
        confirm();
        waitForToast("取消订单成功");
        assertFalse(detail.findViewById(R.id.layout_order_pay).isShown());
        ListView lv = (ListView) launch(new Intent(), BuyOrderListActivity.class).findViewById(R.id.lv_exchange_order);
        // There are 4 orders minus the cancelled one; the newest remaining row is now order 2.
        waitFor(() -> rows(lv) == 3);
        assertEquals("20240601000002", ((CommodityOrder) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getOrderNo());
        stale.findViewById(R.id.btn_order_cancel).performClick();
        confirm();
        // The server refuses the second cancel, and the stale screen keeps its pay layout.
        waitForToast("取消订单失败");
        assertTrue(stale.findViewById(R.id.layout_order_pay).isShown());
    }

    @Test
    public void confirmingReceiptMovesASentOrderToReceived() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, SENT);
        assertTrue(texts(detail).contains("已发货"));
        detail.findViewById(R.id.btn_order_confirm_receive).performClick();
        confirm();
        waitFor(() -> texts(detail).contains("已收货"));
        assertFalse(detail.findViewById(R.id.layout_order_confirm_receive).isShown());
        // Status "3" is the received state, as "0" is the unpaid one above.
        assertEquals("3", ask("commodityOrder/get", "orderId", 3).getJSONObject("data").getString("orderStatus"));
    }

    @Test
    public void returnAppliedForShowsPendingInTheOrder() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, SENT);
        // The sent order starts with one row pending review; applying on another row makes two.
        assertEquals(1, count(detail, "退货审核中"));
        view(detail, "申请退货").performClick();
        confirm();
        waitForToast("申请成功");
        assertEquals(2, count(detail, "退货审核中"));
        // a row bound again (as on scrolling) stays pending and applies no more
        ListView lv = (ListView) detail.findViewById(R.id.lv_commodity);
        // Building row 1 again with no view to reuse is what a scroll does, and it must still show
        // the pending label.
        Button rebound = button(lv.getAdapter().getView(1, null, lv));
        assertEquals("退货审核中", rebound.getText().toString());
        Dialog shown = ShadowDialog.getLatestDialog();
        rebound.performClick();
        // A pending button opens no confirm dialog, so the latest dialog stays the same one.
        assertSame(shown, ShadowDialog.getLatestDialog());
        // A fresh screen reloads from the server, which proves that the pending state was stored
        // there.
        Activity again = openOrder(BuyOrderListActivity.class, SENT);
        assertEquals(2, count(again, "退货审核中"));
        assertNull(view(again, "申请退货"));
    }

    /** Each row shows its own return state, also on a row recycled from another. */
    @Test
    public void returnRowsShowTheirOwnState() throws Exception {
        signIn();
        Activity received = openOrder(BuyOrderListActivity.class, RECEIVED);
        // The received order has one return sent back and one finished, and it offers no new
        // return.
        assertEquals(1, count(received, "退货已寄出"));
        assertEquals(1, count(received, "退货完成"));
        assertNull(view(received, "申请退货"));
        Activity sent = openOrder(BuyOrderListActivity.class, SENT);
        assertTrue(texts(sent).containsAll(Arrays.asList("申请退货", "退货审核中", "审核通过，填写快递")));
        ListView lv = (ListView) sent.findViewById(R.id.lv_commodity);
        // Row 1 is built on the view of row 3, which showed the approved label; the button must be
        // reset to apply.
        ListAdapter rows = lv.getAdapter();
        // row 1 is commodity 1 (no return), row 3 commodity 7 (return approved)
        assertEquals("申请退货", button(rows.getView(1, rows.getView(3, null, lv), lv)).getText().toString());
    }

    @Test
    public void viewingAFinishedReturn() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, RECEIVED);
        view(detail, "退货完成").performClick();
        // The tap starts CommodityReturnDetailActivity, and next picks up the screen it started.
        // Its texts load on their own, hence the wait.
        Activity ret = next(detail, 0);
        assertEquals(CommodityReturnDetailActivity.class, ret.getClass());
        waitFor(() -> texts(ret).contains("TH20240610000004"));
        assertTrue(texts(ret).containsAll(Arrays.asList("退货完成", "卡卡兔英语点读笔", "中通快递", "ZT2024061100042", "看看商城售后部")));
    }

    @Test
    public void sendingAReturnsExpressShowsItSent() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, SENT);
        view(detail, "审核通过，填写快递").performClick();
        // The express screen is launched by hand with the intent the detail asked for. Its result
        // code is then handed back, so the detail reloads and shows the return as sent.
        Intent asked = shadowOf(detail).getNextStartedActivity();
        Activity express = launch(new Intent(asked), CommodityReturnExpressActivity.class);
        waitFor(() -> texts(express).contains("看看商城售后部"));
        ((EditText) express.findViewById(R.id.et_express_company)).setText("顺丰速运");
        ((EditText) express.findViewById(R.id.et_express_code)).setText("SF2024");
        express.findViewById(R.id.btn_submit).performClick();
        waitForToast("提交成功");
        assertTrue(express.isFinishing());
        shadowOf(detail).receiveResult(asked, shadowOf(express).getResultCode(), null);
        waitFor(() -> view(detail, "退货已寄出") != null);
        view(detail, "退货已寄出").performClick();
        Activity ret = next(detail, 0);
        // The return detail now shows the express code typed in above.
        waitFor(() -> texts(ret).contains("SF2024"));
        assertTrue(texts(ret).contains("退货已寄出"));
    }

    @Test
    public void sharingAddsPoints() throws Exception {
        signIn();
        Activity detail = openOrder(BuyOrderListActivity.class, RECEIVED);
        tapMenu(detail, R.id.action_share);
        waitForToast("分享成功");
        // The score is read from the server and polled, since the reward can land after the toast.
        // ExchangeOrderTest expects the same 477.
        waitFor(() -> ask("user/get").getJSONObject("data").getIntValue("userScore") == 477);
    }

    /** Refusals: the screens say so, and the server's state stays as it was. */
    @Test
    public void refusedRequests() throws Exception {
        signIn();
        // Both screens load the same sent order, so the second one confirms an order that is
        // already received.
        Activity first = openOrder(BuyOrderListActivity.class, SENT);
        Activity second = openOrder(BuyOrderListActivity.class, SENT);
        first.findViewById(R.id.btn_order_confirm_receive).performClick();
        confirm();
        waitForToast("确认收货成功");
        second.findViewById(R.id.btn_order_confirm_receive).performClick();
        confirm();
        waitForToast("确认收货失败");
        // the order is received now: no return can be applied for
        view(second, "申请退货").performClick();
        confirm();
        waitForToast("申请失败");
        // The first detail row has no returnStatus, so the refused apply stored nothing.
        assertFalse(ask("commodityOrder/get", "orderId", 3).getJSONObject("data").getJSONArray("detailList")
                .getJSONObject(0).containsKey("returnStatus"));
    }

    /**
     * Only exact matches of the whole text are counted, so a label that is part of a longer text
     * does not count.
     */
    private static int count(Activity activity, String text) {
        int n = 0;
        for (String t : texts(activity)) {
            if (t.equals(text)) n++;
        }
        return n;
    }

    /**
     * The row's return button, whose label and click depend on that row's return state.
     */
    private static Button button(View row) {
        return (Button) row.findViewById(R.id.btn_commodity_return);
    }
}
