// Stand-in for the Youku SDK's download service: one instance per process keeps the downloads
// asked for in memory. Nothing is fetched: a running download fills up over DOWNLOAD_TIME of
// uptime (SystemClock.uptimeMillis) and is then moved to the downloaded list, which shows the
// next time the lists or a download are read.
package com.youku.service.download;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {
    private static final long DOWNLOAD_TIME = 20 * 1000;
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_FINISH = 1;
    private static final int STATE_PAUSE = 3;
    private static DownloadManager instance;
    private final Map<String, DownloadInfo> downloading = new LinkedHashMap<String, DownloadInfo>();
    private final Map<String, DownloadInfo> downloaded = new LinkedHashMap<String, DownloadInfo>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Nothing goes over a network here, so the network type does not matter. */
    public void setCanUse3GDownload(boolean canUse3GDownload) {
    }

    /** Adds a download of vid unless one is already running or done. */
    public void createKanKanDownload(String vid, String title, String animJSON, int videoNum,
            OnCreateDownloadListener listener) {
        boolean isNew = getDownloadInfo(vid) == null;
        if (isNew) {
            DownloadInfo info = new DownloadInfo();
            info.taskId = vid;
            info.title = title;
            info.animJSON = animJSON;
            info.videoNum = videoNum;
            info.state = STATE_DOWNLOADING;
            info.updateTime = SystemClock.uptimeMillis();
            downloading.put(vid, info);
        }
        if (listener != null) {
            listener.onFinish(isNew);
        }
    }

    public DownloadInfo getDownloadInfo(String vid) {
        update();
        DownloadInfo info = downloading.get(vid);
        return info != null ? info : downloaded.get(vid);
    }

    public Map<String, DownloadInfo> getDownloadingData() {
        update();
        return downloading;
    }

    public ArrayList<DownloadInfo> getDownloadedList() {
        update();
        return new ArrayList<DownloadInfo>(downloaded.values());
    }

    public void startDownload(String taskId) {
        DownloadInfo info = downloading.get(taskId);
        info.state = STATE_DOWNLOADING;
        info.updateTime = SystemClock.uptimeMillis();
    }

    public void pauseDownload(String taskId) {
        update();
        DownloadInfo info = downloading.get(taskId);
        if (info != null) { // it may have just finished
            info.state = STATE_PAUSE;
        }
    }

    public void deleteDownloading(String taskId) {
        downloading.remove(taskId);
    }

    public void deleteDownloaded(DownloadInfo info) {
        downloaded.remove(info.taskId);
    }

    /** Brings the progress of running downloads up to now and moves the full ones to downloaded. */
    private void update() {
        long now = SystemClock.uptimeMillis();
        Iterator<DownloadInfo> iterator = downloading.values().iterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            if (info.state == STATE_DOWNLOADING) {
                info.progress += (now - info.updateTime) * 100.0 / DOWNLOAD_TIME;
                info.updateTime = now;
                if (info.progress >= 100) {
                    info.progress = 100;
                    info.state = STATE_FINISH;
                    iterator.remove();
                    downloaded.put(info.taskId, info);
                }
            }
        }
    }
}
