/*
 * Drives the video screen and the screens it leads to (play history, favourites, commodity detail,
 * downloading and downloaded lists) under Robolectric against the test server, one user story per
 * test. Each test opens a screen with open or launch, presses views or calls list listeners
 * directly, then moves the main looper on before it asserts. waitFor is used where a condition
 * depends on a server reply, idle for posted work, and idleFor a stretch of time for timed work
 * such as downloads. Server state is checked back through ask, and the episode being played
 * through youku. Tests that need a user call signIn first; the others run as a guest.
 */
package cn.zenvoto.family.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.user.FavoriteActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.PlayRecordActivity;
import cn.zenvoto.family.activity.video.youku.YoukuCachedActivity;
import cn.zenvoto.family.activity.video.youku.YoukuCachingActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.WatchRecord;
import cn.zenvoto.family.utils.SharedPreferencesUtils;

import com.youku.player.base.MediaPlayerDelegate;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.service.download.DownloadManager;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.next;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends VideoBase {

    /** A guest picks episode 12 in the popup's second section: it plays, shows in local history and is resumed. */
    @Test
    public void guestPicksAnEpisodeInThePopupSectionsAndFindsItInLocalHistory() throws Exception {
        // With -1 no videoNum extra is put, so the screen picks the episode itself; on this first
        // visit the test expects the first one, XM101.
        Activity video = open(1, "阿狸的乐园日记", -1);
        assertEquals("XM101", youku(video));
        video.findViewById(R.id.tv_video_all).performClick();
        // The popup is taken right after the click. Idling then lets its lists lay out, so that
        // findViewHolderForAdapterPosition finds a holder for the section button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sections = (RecyclerView) popup.getContentView().findViewById(R.id.rv_section);
        ListView episodes = (ListView) popup.getContentView().findViewById(R.id.lv_video);
        // Position 1 is the second section, labelled 11 - 12, so after it is pressed the episode
        // list holds two entries: episode 11 at position 0 and episode 12 at position 1.
        Button second = (Button) sections.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("11 - 12", second.getText().toString());
        second.performClick();
        assertEquals(2, episodes.getAdapter().getCount());
        // Picking position 1 of the second section is expected to close the popup, play XM112 and
        // retitle the screen to episode 12.
        episodes.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("XM112", youku(video));
        assertEquals("阿狸的乐园日记 第12集", title(video));

        video.findViewById(R.id.btn_anim_histroy).performClick();
        // next gives the activity the history button started; as a guest the record is kept on the
        // device, listed as name with the episode in brackets plus a last-watched line.
        Activity history = next(video, 0);
        assertTrue(texts(history).contains("阿狸的乐园日记（12）"));
        assertTrue(texts(history).contains("上次观看到12集"));
        // the next visit resumes the episode last watched
        assertEquals("XM112", youku(open(1, "阿狸的乐园日记", -1)));
    }

    /** A web video plays in the web player; recommended commodities follow the chosen type. */
    @Test
    public void webVideoPlaysAndRecommendedTypesSwitchTheCommodities() {
        Activity video = open(4, "贝贝熊去露营", -1);
        WebView web = (WebView) video.findViewById(R.id.wv_video);
        // Animation 4 is a web video: the WebView loads its page and the download button is
        // hidden, since there is nothing for the Youku downloader to fetch.
        assertEquals("http://video.example/service/static/html/video401.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, video.findViewById(R.id.btn_anim_down).getVisibility());
        // left and come back to, the web player goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(video);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(video);
        assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());

        RecyclerView types = (RecyclerView) video.findViewById(R.id.rv_commodity_types);
        GridView grid = (GridView) video.findViewById(R.id.gv_commodity);
        // Commodities arrive after the detail, so the test waits for the grid before it reads the
        // first item (the one for type 0).
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals("贝贝熊水杯", ((Commodity) grid.getAdapter().getItem(0)).getCommodityName());
        // The holder at position 0 is kept so it can be bound again below, standing in for a
        // recycled view.
        RecyclerView.ViewHolder first = types.findViewHolderForAdapterPosition(0);
        Button second = (Button) types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_type_name);
        assertEquals("绘本", second.getText().toString());
        second.performClick();
        waitFor(() -> "贝贝熊礼貌绘本".equals(((Commodity) grid.getAdapter().getItem(0)).getCommodityName()));
        // Once a type is chosen its button is disabled, so the same type cannot be asked for
        // twice.
        assertFalse(second.isEnabled());
        // a recycled button is bound again: only the chosen type stays disabled
        types.getAdapter().bindViewHolder(first, 0);
        assertTrue(first.itemView.findViewById(R.id.tv_type_name).isEnabled());
        types.getAdapter().bindViewHolder(first, 1);
        assertFalse(first.itemView.findViewById(R.id.tv_type_name).isEnabled());

        // A grid item opens the commodity detail with the Commodity as a serializable extra; here
        // the first item of the picture-book type has id 4.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(video).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, ((Commodity) detail.getSerializableExtra("commodity")).getCommodityId());
    }

    /** Favourite and grade ask a guest to log in; a user's favourite is listed until removed, a grade is kept. */
    @Test
    public void favouriteAndGradeNeedALoginAndAreKeptForTheUser() throws Exception {
        Activity guest = open(1, "阿狸的乐园日记", -1);
        guest.findViewById(R.id.btn_anim_collect).performClick();
        // Both favourite and grade start the login screen for a guest instead of acting.
        assertEquals(LoginActivity.class, next(guest, 0).getClass());
        guest.findViewById(R.id.btn_anim_grade).performClick();
        assertEquals(LoginActivity.class, next(guest, 0).getClass());

        signIn();
        // The screen is opened again after signIn so it loads the user's favourite state; a new
        // favourite reads 收藏 until pressed.
        Activity video = open(1, "阿狸的乐园日记", -1);
        TextView collect = (TextView) video.findViewById(R.id.tv_anim_collect);
        assertEquals("收藏", collect.getText().toString());
        video.findViewById(R.id.btn_anim_collect).performClick();
        waitFor(() -> "已收藏".equals(collect.getText().toString()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourites screen is launched on its own while the video screen stays open, so the
        // second press below removes the favourite from that same screen.
        Activity favourites = launch(new Intent(), FavoriteActivity.class);
        waitFor(() -> texts(favourites).contains("阿狸的乐园日记"));
        video.findViewById(R.id.btn_anim_collect).performClick();
        waitFor(() -> "收藏".equals(collect.getText().toString()));
        // Removal is checked on the server rather than in the favourites screen, which is not
        // reloaded.
        assertFalse(ask("user/queryAnimationFavorite").toJSONString().contains("阿狸的乐园日记"));

        video.findViewById(R.id.btn_anim_grade).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_anim_grade)).setRating(3.5f);
        // findViewById on the dialog searches only its own views, so the id shared with the
        // screen's grade button finds the dialog's submit button here.
        dialog.findViewById(R.id.btn_anim_grade).performClick();
        waitFor(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        // opened again, the animation shows its grade as given
        open(1, "阿狸的乐园日记", -1).findViewById(R.id.btn_anim_grade).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(3.5f, ((RatingBar) dialog.findViewById(R.id.rb_anim_grade)).getRating(), 0);
        Button graded = (Button) dialog.findViewById(R.id.btn_anim_grade);
        assertEquals("已评分", graded.getText().toString());
        assertFalse(graded.isEnabled());
    }

    /** A child's play is kept on the server under its family and earns points, and so does a share. */
    @Test
    public void childsPlayIsKeptOnTheServerAndPlayAndShareEarnPoints() throws Exception {
        signIn();
        // Setting the child as current family makes the play count for that family rather than for
        // the user alone.
        KanKanApplication.getInstance().setCurrentUserFamily(child());
        Activity video = open(3, "贝贝熊学礼貌", -1);
        assertEquals("XM301", youku(video));
        video.findViewById(R.id.btn_anim_share).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The share entry may arrive after the toast, so the test waits for it; once it is there,
        // the entry for watching the animation is expected as well.
        waitFor(() -> ask("user/queryUserScoreContacts").toJSONString().contains("分享"));
        assertTrue(ask("user/queryUserScoreContacts").toJSONString().contains("观看动画"));

        video.findViewById(R.id.btn_anim_histroy).performClick();
        Activity history = next(video, 0);
        waitFor(() -> texts(history).contains("贝贝熊学礼貌（1）"));
        // The short idle lets posted menu work run before menuClear is read; for a family's
        // history the clear item stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ReflectionHelpers.<MenuItem>getField(history, "menuClear").isVisible());
        // the family's last episode is resumed
        assertEquals("XM603", youku(open(6, "多多龙大冒险", -1)));
    }

    /** A user with no family: server history, a record replays its episode, one is deleted, the rest cleared. */
    @Test
    public void userWithoutFamilyReplaysDeletesAndClearsServerHistory() throws Exception {
        signIn();
        Activity history = launch(new Intent(), PlayRecordActivity.class);
        ListView list = (ListView) history.findViewById(R.id.lv_play_record);
        // This user has five records on the server; position 1 is episode 7 of one animation.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("机灵狗侦探团（7）", ((WatchRecord) list.getAdapter().getItem(1)).getVideoName());
        // Pressing a record opens the video screen at that record's episode, not at the first one.
        list.performItemClick(null, 1, 1);
        Activity video = next(history, 0);
        waitFor(() -> "XM1207".equals(youku(video)));
        assertEquals("机灵狗侦探团 第7集", title(video));

        // The long-click listener is called directly because Robolectric does not turn
        // performClick into a long click; confirm accepts the delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertFalse(ask("userFamily/queryWatchRecord").toJSONString().contains("机灵狗侦探团"));
        // Unlike a family's history, the user's own history shows the clear item once the menu has
        // been built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MenuItem clear = ReflectionHelpers.getField(history, "menuClear");
        assertTrue(clear.isVisible());
        // Calling onOptionsItemSelected stands in for a tap on the menu item; after confirming,
        // the server reply should hold no record at all, so no anId field appears in it.
        history.onOptionsItemSelected(clear);
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(ask("userFamily/queryWatchRecord").toJSONString().contains("anId"));
    }

    /** Episodes downloaded from the video screen: paused, resumed and deleted while downloading, then played offline and deleted. */
    @Test
    public void downloadsArePausedResumedDeletedThenPlayedOfflineAndDeleted() throws Exception {
        Activity video = open(1, "阿狸的乐园日记", -1);
        // Pressing download, picking the episode at position 1 and pressing download again is
        // expected to queue two episodes, which the downloading screen lists next.
        video.findViewById(R.id.btn_anim_down).performClick();
        ((RecyclerView) video.findViewById(R.id.rv_video)).findViewHolderForAdapterPosition(1).itemView.performClick();
        video.findViewById(R.id.btn_anim_down).performClick();

        Activity caching = launch(new Intent(), YoukuCachingActivity.class);
        ListView downloading = (ListView) caching.findViewById(R.id.lv_video);
        assertEquals(2, downloading.getAdapter().getCount());
        assertTrue(shows(caching, "第1集阿狸的乐园日记（1）"));
        // A tap on a running download pauses it; the label is read after the short idle in shows.
        downloading.performItemClick(null, 0, 0);
        assertTrue(shows(caching, "暂停"));
        // Deleting position 1 leaves one download; the 30 seconds idled next show that a paused
        // download does not finish.
        downloading.getOnItemLongClickListener().onItemLongClick(downloading, null, 1, 1);
        confirm();
        assertEquals(1, downloading.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shows(caching, "暂停"));
        // Resumed, the download runs and within 25 seconds finishes, leaving the downloading list
        // for the downloaded one.
        downloading.performItemClick(null, 0, 0);
        assertTrue(shows(caching, "下载中"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(0, downloading.getAdapter().getCount());

        Activity cached = launch(new Intent(), YoukuCachedActivity.class);
        ListView done = (ListView) cached.findViewById(R.id.lv_video);
        assertEquals(1, done.getAdapter().getCount());
        assertTrue(texts(cached).contains("第1集阿狸的乐园日记（1）"));
        done.performItemClick(null, 0, 0);
        // Playing a downloaded episode opens a player that plays XM101 from local storage, as
        // isFromLocal shows.
        Activity offline = next(cached, 0);
        waitFor(() -> "XM101".equals(youku(offline)));
        assertTrue(ReflectionHelpers.<YoukuBasePlayerManager>getField(offline, "basePlayerManager").isFromLocal());
        done.getOnItemLongClickListener().onItemLongClick(done, null, 0, 0);
        confirm();
        assertEquals(0, done.getAdapter().getCount());
        // A second downloaded screen also lists nothing, so the delete removed the download
        // itself, not just the list row.
        assertEquals(0, launch(new Intent(), YoukuCachedActivity.class).<ListView>findViewById(R.id.lv_video).getAdapter().getCount());
    }

    /** A delete confirmed after the list was refreshed deletes the download pressed; one whose show can't be read is listed. */
    @Test
    public void aLateDeleteTakesTheDownloadPressedAndUnreadableShowsAreListed() {
        DownloadManager downloads = DownloadManager.getInstance();
        // Only 第1集 keeps running; 第2集 and 第3集 are paused. The show texts of 第1集 and 第3集 are the
        // ones the test calls unreadable, and 第3集 must still be listed.
        downloads.createKanKanDownload("XM101", "第1集", "{", 1, null);
        downloads.createKanKanDownload("XM102", "第2集", "{}", 2, null);
        downloads.createKanKanDownload("XM103", "第3集", "", 3, null);
        downloads.pauseDownload("XM102");
        downloads.pauseDownload("XM103");
        Activity caching = launch(new Intent(), YoukuCachingActivity.class);
        ListView downloading = (ListView) caching.findViewById(R.id.lv_video);
        assertTrue(shows(caching, "第3集"));
        // The press is on position 1, 第2集, while the list is 第1集, 第2集, 第3集.
        downloading.getOnItemLongClickListener().onItemLongClick(downloading, null, 1, 1);
        // 第1集 finishes and leaves the list while the dialog is open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // By the time of confirming, 第1集 has finished, so position 1 now holds 第3集; the test
        // expects 第2集 to go and 第3集 to stay.
        confirm();
        assertTrue(shows(caching, "第3集"));
        assertFalse(texts(caching).contains("第2集"));
        assertTrue(texts(launch(new Intent(), YoukuCachedActivity.class)).contains("第1集"));
    }

    /** With mobile data play off, a switch to mobile data pauses the episode playing. */
    @Test
    public void switchingToMobileDataPausesTheYoukuPlayer() {
        // Mobile-data playback is switched off and the screen is opened on mobile data; Wi-Fi
        // comes back before an episode is picked, so that episode starts playing.
        SharedPreferencesUtils.putData(RuntimeEnvironment.getApplication(), "isAllowMobileDataPlayVideo", false);
        network(ConnectivityManager.TYPE_MOBILE);
        Activity video = open(1, "阿狸的乐园日记", -1);
        network(ConnectivityManager.TYPE_WIFI);
        ((RecyclerView) video.findViewById(R.id.rv_video)).findViewHolderForAdapterPosition(1).itemView.performClick();
        MediaPlayerDelegate player = ReflectionHelpers.<YoukuPlayer>getField(video, "youkuPlayer").getmMediaPlayerDelegate();
        assertTrue(player.isPlaying());
        // Going back to mobile data while it plays is expected to pause the player.
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(player.isPlaying());
    }

    /** Whether the screen shows the text once it is laid out again. */
    private static boolean shows(Activity activity, String text) {
        // The 100 ms idle lets posted list and label updates run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(activity).contains(text);
    }
}
