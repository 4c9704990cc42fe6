/*
 * Binds each ActivityInfo to an item_activityinfo row. The image is loaded through the shared
 * ImageLoader with the default display options, and the title and the activity's time are written
 * to two text views.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.model.ActivityInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 版权活动适配器
 */
public class ActivityAdapter extends CommonAdapter<ActivityInfo> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions =
            ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();

    public ActivityAdapter(Context context, List<ActivityInfo> activityInfos) {
        super(context, activityInfos, R.layout.item_activityinfo);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, ActivityInfo item) {
        imageLoader.displayImage(item.getAcImage(), (ImageView) helper.getView(R.id.iv_ac),
                displayOptions);
        helper.setText(R.id.tv_title, item.getAcTitle());
        // The tv_content view receives the activity's time, not a body text.
        helper.setText(R.id.tv_content, item.getAcTime());
    }
}
