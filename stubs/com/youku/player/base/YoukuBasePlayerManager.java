// Stand-in for the Youku SDK's YoukuBasePlayerManager: follows the activity's lifecycle around a
// player that plays nothing. Back finishes the screen; pausing the screen pauses the player.
package com.youku.player.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;

public abstract class YoukuBasePlayerManager {
    public MediaPlayerDelegate mediaPlayerDelegate = new MediaPlayerDelegate();
    private final Activity activity;

    public YoukuBasePlayerManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void setPadHorizontalLayout();

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onFullscreenListener();

    public abstract void onSmallscreenListener();

    public void onCreate() {
    }

    /** The stand-in player has no plugins (controls, ads) to add. */
    public void addPlugins() {
    }

    public boolean isFromLocal() {
        return mediaPlayerDelegate.local;
    }

    public void goSmall() {
        mediaPlayerDelegate.isFullScreen = false;
        onSmallscreenListener();
    }

    public void onBackPressed() {
        mediaPlayerDelegate.pause();
        activity.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean shouldCallSuperKeyDown() {
        return true;
    }

    public boolean onSearchRequested() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        mediaPlayerDelegate.pause();
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mediaPlayerDelegate.pause();
    }
}
