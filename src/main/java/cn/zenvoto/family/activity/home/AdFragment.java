/*
 * Fragment that shows one advertisement: its image, an optional title, and a tap on the image that
 * opens the ad's link in WebViewActivity. The ad comes in through the arguments bundle built by
 * newInstance and is read back in onCreate. The findViews and setViews overrides then bind it, and
 * getLayoutId supplies the layout.
 */
package cn.zenvoto.family.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.WebViewActivity;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.model.Advertisement;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AdFragment extends BaseFragment implements View.OnClickListener {
    private Advertisement advertisement;
    private ImageView ivAd;
    private TextView tvAdTitle;

    public static AdFragment newInstance(Advertisement advertisement) {
        AdFragment adFragment = new AdFragment();

        Bundle args = new Bundle();
        // Passing the ad through arguments rather than a field lets the system restore it when it
        // recreates the fragment.
        args.putParcelable("ad", advertisement);
        adFragment.setArguments(args);

        return adFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            advertisement = getArguments().getParcelable("ad");
        }
    }

    @Override
    protected void findViews() {
        ivAd = find(R.id.iv_ad);
        ivAd.setOnClickListener(this);

        tvAdTitle = find(R.id.tv_ad_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_advertisement;
    }

    @Override
    protected void setViews() {
        // A null or empty title hides the caption view entirely instead of showing it with no
        // text.
        if (TextUtils.isEmpty(advertisement.getAdTitle())) {
            tvAdTitle.setVisibility(View.GONE);
        } else {
            tvAdTitle.setVisibility(View.VISIBLE);
            tvAdTitle.setText(advertisement.getAdTitle());
        }

        ImageLoader.getInstance().displayImage(advertisement.getAdImage(), ivAd, ImageLoderConstants.DisplayOptions
                .getDefaultDisplayOptions());
    }

    @Override
    public void onClick(View v) {
        // An ad without a URL does nothing when tapped.
        if (TextUtils.isEmpty(advertisement.getAdUrl())) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", advertisement.getAdUrl());
        // The title goes along with the URL, presumably for the web screen's heading.
        intent.putExtra("title", advertisement.getAdTitle());
        activity.startActivity(intent);
    }
}
