/*
 * Shows commodity images in image_item rows and opens a dialog on tap. convert loads each image
 * URL into imgView with the default display options. It also attaches a click listener that builds
 * a PhotoViewDialog for that same URL, using the context stored at construction.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.dialog.PhotoViewDialog;
import cn.zenvoto.family.model.CommodityImg;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品图片
 */
public class CommodityImgAdapter extends CommonAdapter<CommodityImg> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private Context mContext;
    private LayoutInflater mInflater;

    public CommodityImgAdapter(Context context, List<CommodityImg> imgs) {
        super(context, imgs, R.layout.image_item);
        // Kept so the click listener can build the dialog long after the constructor has returned.
        mContext = context;

        displayOptions = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();
    }

    @Override
    public void convert(CommonViewHolder helper, int position, final CommodityImg item) {
        ImageView ivImage = helper.getView(R.id.imgView);
        helper.displayImage(R.id.imgView, item.getImgUrl(), displayOptions);

        // The listener captures this item, so a tap opens the URL from the latest bind of that
        // view.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewDialog photoViewDialog = new PhotoViewDialog(mContext, item.getImgUrl());
                photoViewDialog.show();
            }
        });
    }
}
