/*
 * Binds favorited animations to item_favorite_anim cells. Each cell gets the name, the image
 * loaded with the default display options, and a removed overlay whose visibility follows the
 * animation's status.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.view.View;

import cn.zenvoto.family.R;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.model.Animation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 收藏的动漫
 */
public class FavoAnimGridAdapter extends CommonAdapter<Animation> {
    private DisplayImageOptions displayOptions =
            ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();

    public FavoAnimGridAdapter(Context context, List<Animation> data) {
        super(context, data, R.layout.item_favorite_anim);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, Animation item) {
        helper.setText(R.id.tv_anim_title, item.getAnName());
        helper.displayImage(R.id.iv_anim, item.getAnImage(), displayOptions);

        // The overlay shows only when the status equals ANIM_STATUS_REMOVED. Because equals is
        // called on the constant, a null status hides the overlay instead of failing.
        if (Animation.ANIM_STATUS_REMOVED.equals(item.getAnStatus())){
            helper.setVisibility(R.id.layout_anim_removed, View.VISIBLE);
        }else{
            helper.setVisibility(R.id.layout_anim_removed, View.GONE);
        }
    }
}
