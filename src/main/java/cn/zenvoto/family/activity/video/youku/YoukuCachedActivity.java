/*
 * Lists the downloads that DownloadManager reports as finished, one row each, and lets the user
 * play or delete them. initViews reads the downloaded list once and binds it to a CommonAdapter.
 * Each row draws on the download and on the Animation parsed from its animJSON. A click parses the
 * Animation again and opens VideoActivity with it. A long press asks for confirmation, deletes
 * through DownloadManager, then removes the entry from downloadInfos and redraws without
 * reloading.
 */
package cn.zenvoto.family.activity.video.youku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.constant.RoundedBitmapDisplayer;
import cn.zenvoto.family.model.Animation;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;

/**
 * 缓存好的页面
 */
public class YoukuCachedActivity extends BaseActivity {
    private ListView lvVideo;
    private CommonAdapter<DownloadInfo> adapter;
    /**
     * Indexed by row position in the adapter and in both listeners, so removing an entry and
     * notifying the adapter is how a deleted row disappears.
     */
    private ArrayList<DownloadInfo> downloadInfos;
    private DownloadManager downloadManager = DownloadManager.getInstance();
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youku_cached);

        initViews();
    }

    /**
     * 控件和数据初始化设置
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read only here, so a download that finishes while this screen is open does not appear
        // until the screen is created again.
        downloadInfos = downloadManager.getDownloadedList();
        lvVideo = find(R.id.lv_video);
        adapter = new CommonAdapter<DownloadInfo>(this, downloadInfos, R.layout.item_youku_cached) {
            // Built once per adapter and shared by every row, rounding corners by the card corner
            // radius with the four flags passed to RoundedBitmapDisplayer as they stand.
            DisplayImageOptions options =
                    ImageLoderConstants.DisplayOptions.getDefaultDisplayOptionsBuilder().displayer(
                            new RoundedBitmapDisplayer(KanKanApplication.getInstance().getResources()
                                    .getDimensionPixelSize(R.dimen.card_corner_radius), true, false,
                                    true, false)).build();

            @Override
            public void convert(CommonViewHolder helper, int position, DownloadInfo item) {
                // Each download stores its animation as JSON in animJSON. The row takes its title
                // from the download and its image and name from the parsed animation; JSON that is
                // missing, empty or unreadable leaves those blank (a click then opens nothing).
                Animation animation = animationOf(item);

                helper.displayImage(R.id.iv_video, animation.getAnImage(), options);
                helper.setText(R.id.tv_video_title, item.title);
                helper.setText(R.id.tv_anim_title, animation.getAnName());
            }
        };
        lvVideo.setAdapter(adapter);
        lvVideo.setEmptyView(find(R.id.empty_list_view));
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike animationOf, a missing or unreadable animJSON leaves this null, and the
                // check below then opens nothing.
                Animation animation = null;
                DownloadInfo item = downloadInfos.get(position);

                try {
                    animation = JSON.parseObject(item.animJSON, Animation.class);
                } catch (Exception e) {
                }

                if (null != animation){
                    Intent intent = new Intent(YoukuCachedActivity.this, VideoActivity.class);
                    // VideoActivity gets the whole Animation under "anim" and this download's
                    // videoNum under "videoNum".
                    intent.putExtra("anim", animation);
                    intent.putExtra("videoNum", item.videoNum);
                    startActivity(intent);
                }
            }
        });
        lvVideo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // Only the confirm handler below removes entries on this screen, so position still
                // names the same download when confirm is tapped.
                deleteDialog =
                        new AlertDialog.Builder(YoukuCachedActivity.this).setTitle(R.string.delete)
                                .setMessage(R.string.delete_msg).setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deletes the stored download first, then drops it
                                                // from the list and redraws. Cancel does nothing,
                                                // and returning true consumes the long press so no
                                                // click follows it.
                                                downloadManager.deleteDownloaded(downloadInfos.get(
                                                        position));
                                                downloadInfos.remove(position);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }).create();
                deleteDialog.show();
                return true;
            }
        });
    }

    /** The animation a download stored, or an empty one when its JSON is missing, empty or unreadable. */
    static Animation animationOf(DownloadInfo item) {
        Animation animation = null;
        try {
            animation = JSON.parseObject(item.animJSON, Animation.class);
        } catch (Exception e) {
        }
        // Never returns null, so row binding can call the getters without checks.
        // YoukuCachingActivity uses this for its rows too, so changing the fallback affects both
        // screens.
        return null == animation ? new Animation() : animation;
    }
}
