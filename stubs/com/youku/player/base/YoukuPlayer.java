// Stand-in for the Youku SDK's YoukuPlayer: "plays" a video id by recording it in the delegate.
package com.youku.player.base;

public class YoukuPlayer {
    private final YoukuBasePlayerManager manager;

    YoukuPlayer(YoukuBasePlayerManager manager) {
        this.manager = manager;
    }

    public void playVideo(String vid) {
        manager.mediaPlayerDelegate.play(vid, false);
    }

    public void playLocalVideo(String vid) {
        manager.mediaPlayerDelegate.play(vid, true);
    }

    public MediaPlayerDelegate getmMediaPlayerDelegate() {
        return manager.mediaPlayerDelegate;
    }
}
