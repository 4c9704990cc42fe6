// Stand-in for the Youku SDK's download-creation listener.
package com.youku.service.download;

public interface OnCreateDownloadListener {

    void onFinish(boolean isNeedRefresh);
}
