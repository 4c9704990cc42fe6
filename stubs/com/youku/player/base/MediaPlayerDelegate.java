// Stand-in for the Youku player's media player delegate: records the video "playing"; nothing is
// decoded or shown.
package com.youku.player.base;

public class MediaPlayerDelegate {
    public boolean isFullScreen;
    String videoId;
    boolean local;
    private boolean playing;

    void play(String vid, boolean fromLocal) {
        videoId = vid;
        local = fromLocal;
        playing = true;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }
}
