/*
 * Shows brands as rounded-corner image tiles with names, at most nine of them. The constructor
 * builds the display options once from the card corner radius, convert binds image and name, and
 * getCount limits how many positions the list asks for.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.constant.RoundedBitmapDisplayer;
import cn.zenvoto.family.model.Brand;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 品牌热卖适配器
 */
public class BrandHotAdapter extends CommonAdapter<Brand> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public BrandHotAdapter(Context context, List<Brand> brands) {
        super(context, brands, R.layout.brand_hot_item);

        int roundedSize =
                KanKanApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.card_corner_radius);
        displayOptions = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptionsBuilder().displayer(new RoundedBitmapDisplayer(roundedSize)).build();
    }

    @Override
    public void convert(CommonViewHolder helper, int position, Brand item) {
        imageLoader.displayImage(item.getBrandImage(), (ImageView) helper.getView(R.id.iv_commodity),
                displayOptions);
        helper.setText(R.id.tv_title, item.getBrandName());
    }

    @Override
    public int getCount() {
        // Caps the count at nine: with 14 brands only positions 0 to 8 are shown, and with 5
        // brands all five are shown.
        int size = mDatas.size();
        if (size > 9) {
            size = 9;
        }

        return size;
    }
}
