package cn.zenvoto.family.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.mall.ExchangeOrderConfirmActivity;
import cn.zenvoto.family.model.Commodity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the mall and find tests share: starting screens as the app asks for them, taps, and asking the server. */
public abstract class MallScreens extends ServerTest {

    /** Builds and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> build(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the screen started next (waiting for it), checked to be for the given screen. */
    protected Intent started(Activity from, Class<?> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the given one asked for, checked to be of the class given. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        return MallScreens.<T>build(started(from, cls)).get();
    }

    /** The main screen showing the tab at index. */
    protected static ActivityController<MainActivity> mainOnTab(int index) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at index of a list or grid (headers not counted). */
    protected static void tapRow(AdapterView<?> list, int index) {
        int position = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a list, without its header and footer views. */
    protected static int rows(AdapterView<?> list) {
        int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
        return list.getAdapter().getCount() - extra;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The commodity on sale with this name, as the mall lists it. */
    protected Commodity commodity(String name) {
        return ask("commodity/list", "keyWord", name).getJSONArray("dataList").getJSONObject(0).toJavaObject(Commodity.class);
    }

    /** The signed-in user's points on the server. */
    protected int points() {
        return ask("user/get").getJSONObject("data").getIntValue("userScore");
    }

    /** The commodity's detail screen, opened with the commodity as the mall lists it. */
    protected Activity detail(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class);
        return build(intent.putExtra("commodity", commodity(name))).get();
    }

    /** The order confirm screen for the commodity, as its detail opens it, with the addresses loaded. */
    protected ActivityController<Activity> confirm(String name, boolean isBuy) {
        Activity detail = detail(name);
        click(detail, isBuy ? R.id.btn_buy : R.id.btn_exchange);
        ActivityController<Activity> confirm = build(started(detail, ExchangeOrderConfirmActivity.class));
        waitFor(() -> !text(confirm.get(), R.id.tv_address).isEmpty());
        return confirm;
    }
}
