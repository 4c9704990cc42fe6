/*
 * Covers the about-us screen, the function settings screen and a theme change, each started from
 * an intent through helpers inherited from AccountScreens. The about-us test follows each row to
 * the activity or page it opens. The settings test prepares real files in the external cache and
 * fakes a mobile connection, then checks the reported cache size and whether the video screen
 * warns about mobile data. The theme test checks that the restarted app resolves its colours from
 * the newly chosen theme.
 */
package cn.zenvoto.family.account;

import android.net.ConnectivityManager;
import android.support.v7.widget.AppCompatSpinner;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.SplashActivity;
import cn.zenvoto.family.activity.WebViewActivity;
import cn.zenvoto.family.activity.user.AboutUsActivity;
import cn.zenvoto.family.activity.user.FunctionSettingActivity;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.model.Animation;

import com.umeng.fb.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share no fields; each one starts the activities it needs.
 */
public class SettingsTest extends AccountScreens {

    /** About us: the version, an update check finding none, the feedback screen, the help and about pages. */
    @Test
    public void aboutUsShowsTheVersionChecksForUpdatesAndOpensFeedbackAndThePages() {
        AboutUsActivity about = start(intent(AboutUsActivity.class));
        assertEquals("v1.0.2", text(about, R.id.tv_version_name));
        click(about, R.id.layout_check_for_update);
        // The update check answers asynchronously, so the test waits for the toast instead of
        // reading it at once.
        waitFor(() -> "当前没有最新版本！".equals(toast()));

        click(about, R.id.layout_feedback);
        started(about, ConversationActivity.class);

        // rows, titles and pages are parallel arrays: each row opens a WebViewActivity with that
        // title and that page name.
        int[] rows = {R.id.layout_use_help, R.id.layout_about_kankan};
        String[] titles = {"使用帮助", "关于看看"}, pages = {"help", "about"};
        for (int i = 0; i < rows.length; i++) {
            click(about, rows[i]);
            WebViewActivity page = next(about, WebViewActivity.class);
            assertEquals(titles[i], page.getSupportActionBar().getTitle());
            // The loaded URL is the static html base plus the page name; for i = 0 this is
            // ".../html/help.html".
            assertEquals("http://api.example/service/static/html/" + pages[i] + ".html",
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    /** Whether a dialog on screen says that mobile data is in use. */
    private static boolean mobileDataNotice() {
        // Scans every dialog Robolectric has recorded, keeping only those still showing that have
        // a standard message view; the null check keeps text from reading a view that does not
        // exist.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && "您当前使用的是移动数据流量".equals(text(d.getWindow().getDecorView(), android.R.id.message)));
    }

    /** The cache size counts what the cache folder holds; with the mobile-data switch off the video screen on mobile data says so. */
    @Test
    public void functionSettingsShowTheCacheSizeAndTheVideoScreenObeysTheMobileDataSwitch() throws Exception {
        // Two files of 3000 and 2000 bytes go under images in the external cache, so the settings
        // screen must report 5000 bytes.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "images");
        dir.mkdirs();
        Files.write(new File(dir, "a.png").toPath(), new byte[3000]);
        Files.write(new File(dir, "b.png").toPath(), new byte[2000]);
        // The network is faked as mobile before the video screen starts, so the screen sees a
        // mobile connection on creation.
        network(ConnectivityManager.TYPE_MOBILE);
        Animation anim = new Animation();
        anim.setAnId(1);
        start(intent(VideoActivity.class).putExtra("anim", anim));
        // Before the switch is touched, the video screen starts without the mobile-data notice.
        assertFalse(mobileDataNotice());

        FunctionSettingActivity settings = start(intent(FunctionSettingActivity.class));
        // The expected text is formatted with the same Formatter and context as the app, so unit
        // and locale match whatever the device uses.
        assertEquals("当前缓存 " + Formatter.formatFileSize(settings, 5000), text(settings, R.id.tv_app_cache));
        // One click flips the mobile-data switch; the next video screen then shows the notice.
        click(settings, R.id.switch_mobile);
        start(intent(VideoActivity.class).putExtra("anim", anim));
        assertTrue(mobileDataNotice());
    }

    /** A new theme closes the main screen; going back restarts the app in it. */
    @Test
    public void aThemeChangeRestartsTheAppInTheNewTheme() {
        // The main screen exists before the theme changes, so the test can see that the change
        // finishes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FunctionSettingActivity settings = start(intent(FunctionSettingActivity.class));
        ((AppCompatSpinner) settings.findViewById(R.id.sp_theme)).setSelection(1);
        // The spinner just above selects the second theme; its listener finishes the main screen,
        // possibly asynchronously.
        waitFor(main::isFinishing);
        // Going back from settings finishes that screen and starts SplashActivity, which restarts
        // the app.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        TypedValue primary = new TypedValue();
        // The attribute is resolved through the splash screen's theme, so it checks the theme the
        // app restarted in.
        next(settings, SplashActivity.class).getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF2196F3, primary.data);
    }
}
