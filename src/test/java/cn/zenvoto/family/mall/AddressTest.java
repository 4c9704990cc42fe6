/*
 * Drives the order-confirm screen's address flow end to end against the test server, building each
 * started screen from the intent the previous one asked for. Each test signs in, opens the confirm
 * screen for a commodity and reaches the address manager through the address row. The manager's
 * result goes back to the still-live confirm controller through newIntent. Manage mode is toggled
 * by the same menu item: in it a row tap edits and a long press deletes, and outside it a row tap
 * chooses. Indexes given to tapRow exclude headers, while positions given straight to the list add
 * getHeaderViewsCount.
 */
package cn.zenvoto.family.mall;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.mall.AddressDetailActivity;
import cn.zenvoto.family.activity.mall.AddressManageActivity;
import cn.zenvoto.family.activity.mall.ExchangeOrderConfirmActivity;
import cn.zenvoto.family.activity.user.ExchangeOrderDetailActivity;
import cn.zenvoto.family.model.UserReceiveAddress;

import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends MallScreens {

    /** From the order: the address screen, a new address added there, another deleted, the new one chosen and the order sent to it. */
    @Test
    public void addressAddedIsChosenForTheOrder() {
        signIn();
        ActivityController<Activity> confirm = confirm("贝贝熊水杯", false);
        Activity manage = addresses(confirm);
        ListView list = (ListView) manage.findViewById(R.id.lv_content);
        // The signed-in user starts with two stored addresses on the server.
        assertEquals(2, rows(list));
        click(manage, R.id.btn_add);
        Activity add = next(manage, AddressDetailActivity.class);
        type(add, R.id.et_address_name, "王芳");
        type(add, R.id.et_address_phone, "13700137000");
        type(add, R.id.et_address_province, "上海市");
        type(add, R.id.et_address_city, "上海市");
        type(add, R.id.et_address_county, "浦东新区");
        type(add, R.id.et_address_detail, "世纪大道100号");
        click(add, R.id.btn_save);
        // Save finishes the detail screen, but the manager list reloads later, so the count is
        // awaited rather than read at once.
        waitFor(add::isFinishing);
        waitFor(() -> rows(list) == 3);

        // 管理模式下长按删除张伟，退出管理模式后选择新地址
        shadowOf(manage).clickMenuItem(R.id.action_manage);
        // The listener is called directly, with no row view and with the header-adjusted position
        // of the second address.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1 + list.getHeaderViewsCount(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 2);
        // Checks the server, not just the list: the two remaining addresses are the first original
        // one and the new one, in that order.
        JSONArray held = ask("user/queryReceiveAddress").getJSONArray("dataList");
        assertEquals(Arrays.asList("张丽", "王芳"), Arrays.asList(held.getJSONObject(0).get("addressName"), held.getJSONObject(1).get("addressName")));
        // Leaving manage mode makes a row tap choose instead of edit; row 1 is now the new
        // address.
        shadowOf(manage).clickMenuItem(R.id.action_manage);
        tapRow(list, 1);
        // The manager starts the confirm screen again, and that intent is delivered to the
        // existing controller as a new intent.
        confirm.newIntent(started(manage, ExchangeOrderConfirmActivity.class));
        assertEquals("王芳", text(confirm.get(), R.id.tv_name));
        // The address line is province, city, county and detail joined with no separator, as typed
        // above.
        assertEquals("上海市上海市浦东新区世纪大道100号", text(confirm.get(), R.id.tv_address));
        click(confirm.get(), R.id.btn_confirm);
        assertTrue(texts(next(confirm.get(), ExchangeOrderDetailActivity.class)).contains("王芳"));
    }

    /** The address chosen is edited in manage mode; Back then keeps it, as edited, rather than the first. */
    @Test
    public void backAfterEditingKeepsTheChosenAddress() {
        signIn();
        ActivityController<Activity> confirm = confirm("贝贝熊水杯", false);
        Activity manage = addresses(confirm);
        // The second address is chosen first, so the chosen one differs from the default first
        // address.
        tapRow((ListView) manage.findViewById(R.id.lv_content), 1);
        confirm.newIntent(started(manage, ExchangeOrderConfirmActivity.class));
        assertEquals("张伟", text(confirm.get(), R.id.tv_name));

        // A fresh manager is opened from the same confirm screen.
        manage = addresses(confirm);
        ListView list = (ListView) manage.findViewById(R.id.lv_content);
        shadowOf(manage).clickMenuItem(R.id.action_manage);
        tapRow(list, 1);
        Activity edit = next(manage, AddressDetailActivity.class);
        // The edit screen is filled from the chosen address.
        assertEquals("中关村大街27号1单元502", text(edit, R.id.et_address_detail));
        type(edit, R.id.et_address_detail, "中关村大街27号2单元301");
        click(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        // getItemAtPosition counts headers, so the second row is found at 1 plus the header count
        // once the list has reloaded.
        waitFor(() -> "中关村大街27号2单元301".equals(((UserReceiveAddress) list.getItemAtPosition(1 + list.getHeaderViewsCount())).getAddressDetail()));

        // Back, with no row tapped, still starts the confirm screen; it must carry the chosen
        // address as edited.
        manage.onBackPressed();
        confirm.newIntent(started(manage, ExchangeOrderConfirmActivity.class));
        assertEquals("张伟", text(confirm.get(), R.id.tv_name));
        assertEquals("北京市北京市海淀区中关村大街27号2单元301", text(confirm.get(), R.id.tv_address));
    }

    /** Taps the order's address and opens the address screen it asks for. */
    private Activity addresses(ActivityController<Activity> confirm) {
        // click idles the main looper, so the started intent is already pending when next reads
        // it.
        click(confirm.get(), R.id.ll_address);
        return next(confirm.get(), AddressManageActivity.class);
    }
}
