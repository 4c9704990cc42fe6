/*
 * Shows downloads still in progress and refreshes them every five seconds. initViews builds the
 * adapter on downloadInfos, creates the Handler, then calls initData. initData refills
 * downloadInfos from DownloadManager's downloading map, redraws, and schedules message 1 five
 * seconds on. Handling that message calls initData again, so the refresh loops until onDestroy
 * clears the Handler. A click pauses or resumes the row's task and refreshes at once, a long press
 * deletes the task after confirmation, and onNewIntent also refreshes.
 */
package cn.zenvoto.family.activity.video.youku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.constant.RoundedBitmapDisplayer;
import cn.zenvoto.family.model.Animation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 缓存进行中
 */
public class YoukuCachingActivity extends BaseActivity {
    private ListView lvVideo;
    private CommonAdapter<DownloadInfo> adapter;
    /**
     * Created once and only cleared and refilled by initData, so the list handed to the adapter
     * stays the same object.
     */
    private ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    private DownloadManager downloadManager = DownloadManager.getInstance();
    /**
     * Must exist before initData runs, which is why initViews creates it before its own initData
     * call.
     */
    private android.os.Handler handler;
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youku_caching);

        initViews();
    }

    /**
     * 初始数据
     */
    private void initData() {
        // Rebuilt from scratch on each call, so row order follows the order in which the
        // downloading map yields its entries.
        downloadInfos.clear();

        Iterator<Map.Entry<String, DownloadInfo>> iter =
                downloadManager.getDownloadingData().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadInfo> entry = iter.next();
            DownloadInfo info = entry.getValue();
            downloadInfos.add(info);
        }

        adapter.notifyDataSetChanged();
        // 只保留一个定时刷新
        handler.removeMessages(1);
        // The delay is 5 * 1000 ms. Example: a refresh at t=0 s schedules t=5 s, and a click at
        // t=2 s removes that and schedules t=7 s instead.
        handler.sendEmptyMessageDelayed(1, 5 * 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Refreshes the existing screen, so downloads added since the last fill are picked up.
        initData();
    }

    /**
     * 控件和数据初始化设置
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        downloadManager = DownloadManager.getInstance();
        lvVideo = find(R.id.lv_video);
        adapter = new CommonAdapter<DownloadInfo>(this, downloadInfos, R.layout.item_youku_caching) {
            DisplayImageOptions options =
                    ImageLoderConstants.DisplayOptions.getDefaultDisplayOptionsBuilder().displayer(
                            new RoundedBitmapDisplayer(KanKanApplication.getInstance().getResources()
                                    .getDimensionPixelSize(R.dimen.card_corner_radius), true, false,
                                    true, false)).build();

            @Override
            public void convert(CommonViewHolder helper, int position, DownloadInfo item) {
                // JSON that is missing, empty or unreadable leaves the image and show name blank.
                Animation animation = YoukuCachedActivity.animationOf(item);

                helper.displayImage(R.id.iv_video, animation.getAnImage(), options);
                helper.setText(R.id.tv_video_title, item.title);
                helper.setText(R.id.tv_anim_title, animation.getAnName());
                // The (int) cast truncates a fractional progress, e.g. 42.9 shows as 42% and sets
                // the bar to 42.
                helper.setText(R.id.tv_video_process, String.valueOf((int) item.progress) + "%");
                helper.setProgress(R.id.pb_video, (int) item.progress);

                // The state codes pick the labels: 3 paused, 0 downloading, 1 finished, 4
                // cancelled, 5 waiting, and any other code the catch-all label.
                if (3 == item.state) {
                    helper.setText(R.id.tv_status, "暂停");
                } else if (0 == item.state) {
                    helper.setText(R.id.tv_status, "下载中");
                } else if (1 == item.state) {
                    helper.setText(R.id.tv_status, "已完成");
                } else if (4 == item.state) {
                    helper.setText(R.id.tv_status, "取消");
                } else if (5 == item.state) {
                    helper.setText(R.id.tv_status, "等待");
                } else {
                    helper.setText(R.id.tv_status, "其他");
                }
            }
        };
        lvVideo.setAdapter(adapter);
        lvVideo.setEmptyView(find(R.id.empty_list_view));
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadInfo info = downloadInfos.get(position);
                // Only state 3 counts as paused and resumes; every other state, waiting and
                // finished included, is sent pauseDownload.
                if (3 == info.state) {
                    downloadManager.startDownload(info.taskId);
                    showToast("继续下载");
                } else {
                    downloadManager.pauseDownload(info.taskId);
                    showToast("暂停下载");
                }

                // Refreshes at once instead of waiting for the timer, and restarts the five-second
                // countdown.
                initData();
            }
        });
        lvVideo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // The download is taken at long-press time: the list may be refilled every 5 s
                // while the dialog is open, and position may then name another row or none.
                final DownloadInfo info = downloadInfos.get(position);
                deleteDialog =
                        new AlertDialog.Builder(YoukuCachingActivity.this).setTitle(R.string.delete)
                                .setMessage(R.string.delete_msg).setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deletes by taskId and removes this same object. If
                                                // a refresh has already dropped it from the list,
                                                // remove leaves the list unchanged.
                                                downloadManager.deleteDownloading(info.taskId);
                                                downloadInfos.remove(info);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }).create();
                deleteDialog.show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Every message triggers a refresh whatever its what; only message 1 is ever sent here.
        handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                initData();
            }
        };
        // First fill, which also starts the timer loop.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pending refresh, so initData does not run after destruction and the loop stops
        // re-posting itself.
        handler.removeCallbacksAndMessages(null);
    }
}
