package cn.zenvoto.family.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.next;
import static org.junit.Assert.assertTrue;

/** Base of the order and favourite tests: a screen tall enough for whole lists, and the steps they share. */
@Config(qualifiers = "h1600dp")
public abstract class OrderScreens extends ServerTest {

    /** Opens the order list screen, waits for its rows and taps the one at index (newest first). */
    protected Activity openOrder(Class<? extends Activity> listScreen, int index) throws Exception {
        Activity list = launch(new Intent(), listScreen);
        ListView lv = (ListView) list.findViewById(R.id.lv_exchange_order);
        waitFor(() -> rows(lv) > index);
        lv.performItemClick(null, index + lv.getHeaderViewsCount(), 0);
        Activity detail = next(list, 0);
        waitFor(() -> menuItem(detail, R.id.action_share).isVisible());
        return detail;
    }

    /** Pulls the screen's list down: the swipe gesture ends in the layout's refresh listener. */
    protected static void pullToRefresh(Activity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** The rows of a list, without its header and footer views. */
    protected static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The item of the action bar's menu. */
    protected static MenuItem menuItem(Activity activity, int id) {
        Toolbar bar = (Toolbar) activity.getWindow().getDecorView().findViewById(R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    /** Chooses the visible item of the action bar's menu, as a tap on it does. */
    protected static void tapMenu(Activity activity, int id) {
        assertTrue(menuItem(activity, id).isVisible());
        ((Toolbar) activity.getWindow().getDecorView().findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
    }

    /** The visible view that shows this text, or null. */
    protected static TextView view(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the confirm button of the dialog on top. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
