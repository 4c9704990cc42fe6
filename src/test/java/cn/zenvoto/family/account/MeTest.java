/*
 * Drives the main screen's "me" tab under Robolectric, using helpers from AccountScreens that sign
 * in, click, follow started activities and query the test server through ask. The tests cover the
 * guest and signed-in headers with the routing of every row, paging through messages while the
 * unread markers clear, and logging out from the user info screen. The signed-in user lives in
 * KanKanApplication, and the tab only reflects a sign-in or logout after the test pauses and
 * resumes the main activity.
 */
package cn.zenvoto.family.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.user.AboutUsActivity;
import cn.zenvoto.family.activity.user.AccessLockActivity;
import cn.zenvoto.family.activity.user.AccountSecurityActivity;
import cn.zenvoto.family.activity.user.BuyOrderListActivity;
import cn.zenvoto.family.activity.user.ExchangeOrderListActivity;
import cn.zenvoto.family.activity.user.FunctionSettingActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.MyMessageActivity;
import cn.zenvoto.family.activity.user.UserFamilyListActivity;
import cn.zenvoto.family.activity.user.UserInfoActivity;
import cn.zenvoto.family.activity.video.youku.YoukuCachedActivity;
import cn.zenvoto.family.activity.video.youku.YoukuCachingActivity;
import cn.zenvoto.family.application.KanKanApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test builds its own main activity; the sign-in state carries from signIn into every screen
 * opened afterwards.
 */
public class MeTest extends AccountScreens {

    /** A guest's header, and login for the rows that need it; a user's header with the unread dot, and each row's own screen. */
    @Test
    public void meTabShowsGuestOrUserAndEachRowOpensItsScreen() {
        // No one has signed in yet, so the header shows the guest name with the login prompt in
        // place of a phone number.
        ActivityController<MainActivity> main = mainOnMeTab();
        assertEquals("游客", text(main.get(), R.id.tv_user_name));
        assertEquals("点击登录", text(main.get(), R.id.tv_user_phone));
        assertEquals(View.GONE, main.get().findViewById(R.id.iv_message_unread).getVisibility());
        // rows and screens are parallel arrays: index i pairs a row with the activity it opens for
        // a signed-in user.
        int[] rows = {R.id.layout_user_info, R.id.layout_parents_setting, R.id.layout_function_setting,
                R.id.layout_account_security, R.id.layout_my_message, R.id.layout_my_exchange,
                R.id.layout_my_buy_order, R.id.layout_youku_cached, R.id.layout_youku_caching, R.id.layout_about_us};
        Class<?>[] screens = {UserInfoActivity.class, UserFamilyListActivity.class, FunctionSettingActivity.class,
                AccountSecurityActivity.class, MyMessageActivity.class, ExchangeOrderListActivity.class,
                BuyOrderListActivity.class, YoukuCachedActivity.class, YoukuCachingActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main.get(), rows[i]);
            // For a guest, the first seven rows (user info through buy orders) lead to
            // LoginActivity, while the last three open their own screens. For example, i = 7
            // expects YoukuCachedActivity even without a login.
            started(main.get(), i < 7 ? LoginActivity.class : screens[i]);
        }

        signIn();
        // Pausing and resuming makes the tab reread the now signed-in user; without it the header
        // would still show the guest.
        main.pause().resume();
        assertEquals("乐乐妈妈", text(main.get(), R.id.tv_user_name));
        assertEquals("13800138000", text(main.get(), R.id.tv_user_phone));
        // The signed-in user starts with new messages, so the dot shows; the second test later
        // drives that count to zero.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_message_unread).getVisibility());
        // Now that the user is signed in, every row, including the first seven, opens its own
        // screen.
        for (int i = 0; i < rows.length; i++) {
            click(main.get(), rows[i]);
            started(main.get(), screens[i]);
        }
    }

    /** Messages come ten at a time, the unread ones marked; once seen, the dot goes. */
    @Test
    public void messagesComeAPageAtATimeAndTheUnreadDotGoes() {
        // Signing in before the main screen is built means the tab starts signed in, so no pause
        // or resume is needed.
        signIn();
        ActivityController<MainActivity> main = mainOnMeTab();
        click(main.get(), R.id.layout_my_message);
        MyMessageActivity messages = next(main.get(), MyMessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_message);
        // The list adapter is a HeaderViewListAdapter because of the added load-more view; the
        // wrapped adapter counts messages only.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        ListAdapter items = adapter.getWrappedAdapter();
        // Loading is asynchronous; the first page holds exactly ten messages.
        waitFor(() -> items.getCount() == 10);
        int unread = 0;
        for (int i = 0; i < 10; i++) {
            // Each message row is inflated fresh, and a row counts as unread when its own marker
            // is visible.
            unread += items.getView(i, null, list).findViewById(R.id.iv_message_unread).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(3, unread);
        assertEquals("您的积分即将过期，请尽快使用。", text(items.getView(0, null, list), R.id.tv_message_content));
        // The last position of the outer adapter is the load-more footer, not a message.
        ViewGroup more = (ViewGroup) adapter.getView(adapter.getCount() - 1, null, list);
        loadMoreOffline(list); // the next load-more asks for the same page
        more.performClick();
        // Twelve is the first page of ten plus the two messages that the load-more added.
        waitFor(() -> items.getCount() == 12);
        // After that load the footer's first child is hidden.
        assertEquals(View.GONE, more.getChildAt(0).getVisibility());

        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.iv_message_unread).getVisibility());
        // The server now reports no new messages for user 1, so opening the list marked them read
        // on the server, not only on screen.
        assertEquals(0, ask("user/get", "userId", 1).getJSONObject("data").getIntValue("newMsgCount"));
    }

    /** User info shows the account; logging out turns the title, the me tab and the home tab back to a guest's. */
    @Test
    public void userInfoShowsTheUserAndLogoutMakesAGuest() {
        signIn();
        // Making a child the current family before building the main screen gives the home tab the
        // child's four types, which shrink later when the user logs out.
        childFamilyCurrent();
        // The main screen is built directly, so the home tab is showing and its type list can be
        // watched before switching to the me tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView types = main.get().findViewById(R.id.rv_favo_type);
        waitFor(() -> types.getAdapter().getItemCount() == 4);
        meTab(main.get());
        click(main.get(), R.id.layout_user_info);
        // The user info row goes through the lock screen first: the inner next opens
        // AccessLockActivity from main, and the outer next opens the UserInfoActivity that the
        // lock screen started.
        UserInfoActivity info = next(next(main.get(), AccessLockActivity.class), UserInfoActivity.class);
        assertEquals("乐乐妈妈", text(info, R.id.tv_user_nickname));
        assertEquals("女", text(info, R.id.tv_user_sex));
        assertEquals("13800138000", text(info, R.id.tv_user_phone));
        click(info, R.id.btn_logout);
        // Logout asks for confirmation; the account is dropped only after the dialog is confirmed.
        confirm();
        assertTrue(info.isFinishing());
        assertNull(KanKanApplication.getInstance().getCurrentUser());
        assertEquals("游客", title(main.get()));
        // The home tab reloads for a guest and drops to one type.
        waitFor(() -> types.getAdapter().getItemCount() == 1);
        // Without this pause and resume the me header would still show the old user.
        main.pause().resume();
        assertEquals("游客", text(main.get(), R.id.tv_user_name));
    }
}
