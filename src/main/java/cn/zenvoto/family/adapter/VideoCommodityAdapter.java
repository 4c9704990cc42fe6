/*
 * Shows each Commodity as an image with rounded corners in a CommonAdapter row built from
 * item_video_commodity. Each row's image loads through the shared ImageLoader with display options
 * built once per adapter instance.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.constant.RoundedBitmapDisplayer;
import cn.zenvoto.family.model.Commodity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoCommodityAdapter extends CommonAdapter<Commodity> {


    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts from the project's default options and swaps in a rounded displayer whose radius is
     * the card_corner_radius dimension in pixels. It is read through the application singleton
     * when the adapter is constructed, so that instance must already exist by then.
     */
    private DisplayImageOptions displayOptions = ImageLoderConstants.DisplayOptions
            .getDefaultDisplayOptionsBuilder()
            .displayer(new RoundedBitmapDisplayer(
                    KanKanApplication.getInstance().getResources()
                            .getDimensionPixelSize(R.dimen.card_corner_radius), true, true, true, true))
            .build();

    public VideoCommodityAdapter(Context context, List<Commodity> commodities) {
        super(context, commodities, R.layout.item_video_commodity);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, Commodity item) {
        // Only the image is bound; the row layout's other views are left as inflated.
        imageLoader.displayImage(item.getCommodityImage(), (ImageView)helper.getView(R.id.iv_commodity), displayOptions);
    }
}
