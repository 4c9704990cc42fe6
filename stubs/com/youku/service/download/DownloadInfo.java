// Stand-in for the Youku SDK's DownloadInfo: one download task (taskId is the video id).
// state: 0 downloading, 1 done, 3 paused, 4 cancelled, 5 waiting.
package com.youku.service.download;

public class DownloadInfo {
    public String taskId;
    public String title;
    public String animJSON;
    public int videoNum;
    public int state;
    /** 0 to 100. */
    public double progress;
    /** Uptime when progress was last brought up to date. */
    long updateTime;
}
