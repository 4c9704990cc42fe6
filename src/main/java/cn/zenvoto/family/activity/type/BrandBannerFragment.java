/*
 * Shows one banner image in a fragment. newInstance stores the image URL in the arguments bundle,
 * onCreate reads it back into imageUrl, and setViews hands it to the shared ImageLoader for the
 * view found in findViews.
 */
package cn.zenvoto.family.activity.type;

import android.os.Bundle;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BrandBannerFragment extends BaseFragment {
    private String imageUrl;

    /**
     * The URL goes through setArguments rather than a field, so onCreate can recover it when the
     * system recreates the fragment from its arguments.
     */
    public static BrandBannerFragment newInstance(String imageUrl){
        BrandBannerFragment brandBannerFragment = new BrandBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl",imageUrl);
        brandBannerFragment.setArguments(bundle);
        return brandBannerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if( bundle!= null){
            imageUrl = bundle.getString("imageUrl");
        }
    }
    private ImageView ivBanner;

    @Override
    protected void findViews() {
        ivBanner = find(R.id.iv_brand_banner);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brand_banner;
    }

    @Override
    protected void setViews() {
        // Relies on findViews having already set ivBanner. If no arguments were given, imageUrl
        // stays null and is passed to the loader as it is.
        ImageLoader.getInstance().displayImage(imageUrl,
                ivBanner,
                ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions());
        LogUtils.d("显示图片："+imageUrl);
    }
}
