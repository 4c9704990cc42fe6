/*
 * Plays one video at a time, either through the Youku SDK player or by loading its URL into a
 * WebView; setVideoData picks the player from the video's resource field. initYoukuPlayer creates
 * the SDK player, but it can only play once the initialization callback stores youkuPlayer, and
 * that callback then replays any Youku video that was waiting. Lifecycle, configuration,
 * low-memory and search events are passed on to basePlayerManager as well as to the superclass.
 * Back handling and pausing branch on the same resource field. The SDK player manages its own full
 * screen, while the web player uses isFullScreen and switchScreenMode to resize its container.
 */
package cn.zenvoto.family.activity.video;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.Video;
import cn.zenvoto.family.utils.LogUtils;
import cn.zenvoto.family.utils.PixelUtils;

import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.HashMap;

public class VideoActivity extends BaseVideoActivity {
    private YoukuPlayerView youkuPlayerView;//为优酷SDK定制的视频播放器控件
    private WebView wvVideo;
    private View layoutIqiyiVideo;
    private View layoutLoadingNotice;
    private TextView tvPlayVideoTitle;
    private YoukuBasePlayerManager basePlayerManager;
    private YoukuPlayer youkuPlayer;
    private AlertDialog mobileDataNoticeDialog;
    /**
     * Height-to-width ratio of the web player container; for example, a 1080-pixel-wide screen
     * gives (int)(0.5625 * 1080) = 607, which matches 1080 * 9 / 16 = 607 used when leaving full
     * screen.
     */
    private static final float IQIYI_VIDEO_SCALE = 0.5625f;//16:9
    private LinearLayout.LayoutParams videoParams;
    /**
     * Read once, when the activity is constructed; the initial container height and both heights
     * set in switchScreenMode come from this value.
     */
    private int deviceWidth = PixelUtils.getDeviceWidth();
    private ImageButton btnBack;
    private ImageButton btnScreenSwitch;
    private HashMap<String, Object> iQiyiParams = new HashMap<>();
    /**
     * Full-screen state of the web player only; for Youku videos, back handling reads full screen
     * from the SDK's mediaPlayerDelegate instead.
     */
    private boolean isFullScreen = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initYoukuPlayer();
        wvVideo = find(R.id.wv_video);
        layoutIqiyiVideo = find(R.id.layout_video_iqiyi);
        layoutLoadingNotice = find(R.id.layout_loading_notice);
        // These are the container's own layout params, so changing their width and height here and
        // in switchScreenMode resizes the web player area.
        videoParams = (LinearLayout.LayoutParams) layoutIqiyiVideo.getLayoutParams();
        videoParams.height = (int) (IQIYI_VIDEO_SCALE * deviceWidth);
        //网页播放器加载进度提示
        wvVideo.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading notice hides once the page reports 100 percent and shows again
                // whenever a later load reports less.
                if (newProgress >= 100) {
                    layoutLoadingNotice.setVisibility(View.GONE);
                } else {
                    if (!layoutLoadingNotice.isShown()) {
                        layoutLoadingNotice.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        wvVideo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView and returns true, so the system does not
                // hand the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = wvVideo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        tvPlayVideoTitle = find(R.id.tv_play_video_title);
        btnScreenSwitch = find(R.id.btn_screen_switch);
        btnScreenSwitch.setOnClickListener(this);
    }

    private void initYoukuPlayer() {
        basePlayerManager = new YoukuBasePlayerManager(this) {

            @Override
            public void setPadHorizontalLayout() {
            }

            @Override
            public void onInitializationSuccess(YoukuPlayer player) {
                addPlugins();//注意：初始化成功的时候添加插件。
                // youkuPlayer stays null until this callback runs; a Youku video chosen before
                // then plays now.
                youkuPlayer = player;
                // Matches "youku" ignoring case, the same test setVideoData uses, so the video
                // replayed here is one that setVideoData returned from early.
                if (currentVideo != null && "youku".equalsIgnoreCase(currentVideo.getVideoResource())) {
                    setVideoData(currentVideo);
                }
            }

            @Override
            public void onFullscreenListener() {
            }

            @Override
            public void onSmallscreenListener() {
                if (basePlayerManager.isFromLocal()) {// 播放离线视频时小屏固定竖屏
                    LogUtils.d("视频 onSmallscreenListener");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//屏幕保持竖屏
                    setFullscreen(false);//非全屏
                }
            }
        };

        //调用onCreate()
        basePlayerManager.onCreate();

        //在xml中定义的youkuVideoView
        youkuPlayerView = (YoukuPlayerView) this.findViewById(R.id.video_youku);

        //设置小屏和全屏的layoutParams
        youkuPlayerView.setSmallScreenLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        youkuPlayerView.setFullScreenLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //然后这个播放器就完全由basePlayerManager控制了。
        youkuPlayerView.initialize(basePlayerManager);

    }

    @Override
    protected void setVideoData(Video video) {
        super.setVideoData(video);
        // A resource of "youku" in any letter case goes to the SDK player, which uses the video
        // URL field as its video id; any other value is loaded as a page in the WebView.
        if ("youku".equalsIgnoreCase(video.getVideoResource())) {
            layoutIqiyiVideo.setVisibility(View.GONE);
            if (youkuPlayer == null) {// 播放器初始化成功后再播放
                // Nothing plays yet; onInitializationSuccess calls this method again with
                // currentVideo.
                return;
            }
            final String videoId = video.getVideoUrl();
            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(videoId);
            // A download record in state 1 is played from local storage and held in small portrait
            // mode; without that record, the video is streamed.
            if (downloadInfo != null && downloadInfo.state == 1) {
                youkuPlayerView.setVisibility(View.VISIBLE);
                youkuPlayer.playLocalVideo(videoId);
                basePlayerManager.goSmall();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//屏幕保持竖屏
                setFullscreen(false);
            } else {
                youkuPlayerView.setVisibility(View.VISIBLE);
                // When mobile-data playback is blocked, the dialog is shown instead of playback
                // and the download button is not made visible.
                if (isNotAllowMobileDataPlayVideo && isMobileNetwork) {//移动数据播放视频的情况下不播放
                    showNotAllowMobileDataPlayVideoDialog();
                } else {
                    youkuPlayer.playVideo(videoId);
                    btnDown.setVisibility(View.VISIBLE);
                }
            }
        } else {
            youkuPlayerView.setVisibility(View.GONE);
            layoutIqiyiVideo.setVisibility(View.VISIBLE);
            if (isNotAllowMobileDataPlayVideo && isMobileNetwork) {//移动数据播放视频的情况下不播放
                showNotAllowMobileDataPlayVideoDialog();
            } else {
                wvVideo.loadUrl(video.getVideoUrl());
            }
            // The title text is only set for web videos.
            tvPlayVideoTitle.setText(video.getVideoName());
            btnDown.setVisibility(View.GONE);//隐藏下载按钮
        }
    }

    private void showNotAllowMobileDataPlayVideoDialog() {
        // The dialog is built the first time it is needed and reused for later blocked attempts.
        if (mobileDataNoticeDialog == null) {
            mobileDataNoticeDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("当前为移动数据流量模式，不允许播放视频，请切换到wifi模式。").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create();
        }
        mobileDataNoticeDialog.show();
    }

    @Override
    public void onBackPressed() {
        // With no current video, back goes straight to the superclass.
        if (currentVideo != null) {
            if ("youku".equals(currentVideo.getVideoResource())) {
                // For Youku videos, full screen drops to small screen and stops there. A playing
                // video is paused and then falls through to super.onBackPressed. A video that is
                // not playing lets the player manager handle back instead of the superclass.
                if (basePlayerManager.mediaPlayerDelegate.isFullScreen) {
                    basePlayerManager.goSmall();
                    return;
                } else {
                    if (this.youkuPlayer.getmMediaPlayerDelegate().isPlaying()) {
                        this.youkuPlayer.getmMediaPlayerDelegate().pause();
                    } else {
                        basePlayerManager.onBackPressed();
                        return;
                    }
                }
            } else {
                // For web videos, back first leaves full screen, and only reaches the superclass
                // when the player is already small.
                if (isFullScreen) {
                    switchScreenMode();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        basePlayerManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //调用onDestroy()
        basePlayerManager.onDestroy();
        wvVideo.onPause();
        wvVideo.destroy();
    }

    @Override
    protected void videoStop() {
    }

    @Override
    protected void videoStart() {
    }

    @Override
    protected void videoPause() {
        if (currentVideo == null) {
            return;
        }
        // Pauses whichever player the current video uses; the SDK pause is skipped while
        // youkuPlayer is still null.
        if ("youku".equals(currentVideo.getVideoResource())) {
            if (youkuPlayer != null) {
                youkuPlayer.getmMediaPlayerDelegate().pause();
            }
        } else {
            wvVideo.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back event of a press is routed to onBackPressed and consumed; repeats
        // from a held key fall through to the code below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//返回键执行onBackPressed()
            onBackPressed();
            return true;
        }
        if (currentVideo != null) {
            if ("youku".equals(currentVideo.getVideoResource())) {
                // For Youku videos the player manager sees the key first; if it asks for default
                // handling, the superclass result replaces its own.
                result = basePlayerManager.onKeyDown(keyCode, event);
                if (basePlayerManager.shouldCallSuperKeyDown()) {
                    result = super.onKeyDown(keyCode, event);
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //调用onLowMemory()
        basePlayerManager.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        basePlayerManager.onPause();
        wvVideo.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        basePlayerManager.onResume();
        wvVideo.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        return basePlayerManager.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        basePlayerManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        basePlayerManager.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the web player between small portrait and full-screen landscape by changing
     * isFullScreen, the orientation, the container size and the button icon together.
     */
    private void switchScreenMode() {
        if (isFullScreen) {
            isFullScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//屏幕保持竖屏
            setFullscreen(false);//非全屏
            videoParams.width = LayoutParams.MATCH_PARENT;
            // Same height as the initial 0.5625 ratio, computed in integers from deviceWidth.
            videoParams.height = deviceWidth * 9 / 16;
            btnScreenSwitch.setImageResource(R.drawable.ic_fullscreen_white);
        } else {
            isFullScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//屏幕保持横屏
            setFullscreen(true);//全屏
            videoParams.width = LayoutParams.MATCH_PARENT;
            // The full-screen height is deviceWidth as captured at construction.
            videoParams.height = deviceWidth;
            btnScreenSwitch.setImageResource(R.drawable.ic_fullscreen_exit_white);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the screen switch button is handled here; other clicks go to the superclass.
        if (v.getId() == R.id.btn_screen_switch) {
            switchScreenMode();
        } else {
            super.onClick(v);
        }
    }
}
