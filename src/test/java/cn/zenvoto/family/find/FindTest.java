/*
 * Drives the find tab of the main screen through Robolectric against the test server, using
 * sign-in, tap, wait and list-paging helpers inherited from MallScreens. One test walks from the
 * tab to the magic books and the paged activity centre, then shares an activity and watches the
 * point total rise. The other reaches My points, first through the login redirect and then after
 * signing in. It pages the point records and follows the mall link back to the running main
 * screen.
 */
package cn.zenvoto.family.find;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.find.AcCenterActivity;
import cn.zenvoto.family.activity.find.AcDetailActivity;
import cn.zenvoto.family.activity.find.MagicBookActivity;
import cn.zenvoto.family.activity.find.UserIntegralActivity;
import cn.zenvoto.family.activity.find.UserIntegralContactActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.mall.MallScreens;
import cn.zenvoto.family.widget.XListView;

import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindTest extends MallScreens {

    /** The find tab: magic books from the server, the activity centre in pages (a failed page can be asked again), an activity's page, and sharing it earns points. */
    @Test
    public void activityCentrePagesAndSharingAnActivityEarnsPoints() {
        signIn();
        MainActivity main = mainOnTab(2).get();
        click(main, R.id.layout_magic_book);
        Activity books = next(main, MagicBookActivity.class);
        // The books only appear once the server answers, so the check polls; "book1" must not be
        // shown among them.
        waitFor(() -> texts(books).containsAll(Arrays.asList("阿狸的魔法画册", "贝贝熊学礼貌", "多多龙去探险")));
        assertFalse(texts(books).contains("book1"));

        click(main, R.id.layout_activity_centre);
        Activity centre = next(main, AcCenterActivity.class);
        XListView list = (XListView) centre.findViewById(R.id.lv_content);
        // The first page holds 8 activities; the offline attempt below fails and adds nothing, and
        // the retry brings the last 2, so 8 + 2 = 10.
        waitFor(() -> rows(list) == 8);
        loadMoreOffline(list);
        loadMore(list);
        waitFor(() -> rows(list) == 10);
        // A hidden footer after the final page means the list stops offering more.
        assertEquals(View.GONE, footer(list).getVisibility());

        // Row 9 is the tenth activity, which is why its page is activity10.html.
        tapRow(list, 9);
        AppCompatActivity detail = next(centre, AcDetailActivity.class);
        assertEquals("新用户专享", detail.getSupportActionBar().getTitle());
        WebView page = (WebView) detail.findViewById(R.id.webView);
        assertEquals("http://app.example/service/static/html/activity10.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(detail).clickMenuItem(R.id.action_share);
        waitFor(() -> "分享成功".equals(toast()));
        // 472 is the seeded score and a share earns 5 points, so the total must reach 477.
        waitFor(() -> points() == 472 + 5);
    }

    /** My points: login first, the score as the server has it, the point records in pages (a failed page is asked again, not skipped); its mall link reaches the main screen's mall tab. */
    @Test
    public void myPointsShowTheServerScoreAndTheRecordsPage() throws Exception {
        ActivityController<MainActivity> main = mainOnTab(2);
        click(main.get(), R.id.layout_user_integral);
        started(main.get(), LoginActivity.class);
        // The local score is zeroed, so reading 472 below can only come from the server's copy.
        signIn().setUserScore(0);
        click(main.get(), R.id.layout_user_integral);
        Activity mine = next(main.get(), UserIntegralActivity.class);
        waitFor(() -> "472".equals(text(mine, R.id.tv_user_intrgral)));

        click(mine, R.id.tv_exchange_record);
        XListView list = (XListView) next(mine, UserIntegralContactActivity.class).findViewById(R.id.lv_content);
        waitFor(() -> rows(list) == 10);
        loadMoreOffline(list);
        loadMore(list);
        // The first page holds 10 records and the retried second page holds 4; a skipped page
        // would leave the count short of 14.
        waitFor(() -> rows(list) == 14);
        assertEquals(View.GONE, footer(list).getVisibility());

        // MainActivity is singleTask: the running main screen gets the intent
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        click(mine, R.id.layout_share_commodity);
        // The intent started by the mall link is handed to the existing controller, as a
        // singleTask launch would deliver it.
        main.newIntent(started(mine, MainActivity.class));
        // Tab 3 is the mall tab.
        assertEquals(3, ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
