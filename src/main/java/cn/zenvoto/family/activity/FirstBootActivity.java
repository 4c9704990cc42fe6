/*
 * Shows a one-time introduction as a swipeable pager of three full-screen images and then hands
 * off to the main screen. initViews builds one ImageView per drawable in imageIds, gives them to
 * the pager adapter and ties the page indicator to the pager. On the last page the indicator is
 * swapped for the jump button. The button starts MainActivity, passing on any ad link received
 * from the splash screen.
 */
package cn.zenvoto.family.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.ViewPaperAdapter;
import cn.zenvoto.family.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FirstBootActivity extends BaseActivity {

    private ViewPaperAdapter adapter;
    private CirclePageIndicator indicator;
    private ViewPager vpContent;
    private Button btnJump;

    /**
     * The order here is the page order, and the array length decides which page counts as last in
     * onPageSelected.
     */
    private int[] imageIds = new int[]{R.drawable.bg_first_intro_one,
            R.drawable.bg_first_intro_two, R.drawable.bg_first_intro_three
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from API 19, so older devices keep the normal
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_first_boot);
        initViews();
    }

    private List<View> imageViews = new ArrayList<View>();

    private void initViews() {
        for (int i = 0; i < imageIds.length; i++) {
            ImageView img = new ImageView(this);
            // FIT_XY stretches each image to fill the page whatever its aspect ratio.
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(imageIds[i]);
            imageViews.add(img);
        }

        vpContent = find(R.id.vp_image);
        indicator = find(R.id.indicator);
        btnJump = find(R.id.btn_jump);
        btnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstBootActivity.this, MainActivity.class);
                intent.putExtra("url", getIntent().getStringExtra("url")); //启动页广告的链接交给主界面打开
                startActivity(intent);
                // Finishing removes the intro from the back stack, so pressing back on the main
                // screen does not reopen it.
                finish();
            }
        });
        adapter = new ViewPaperAdapter(imageViews);
        vpContent.setAdapter(adapter);
        indicator.setViewPager(vpContent);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images the last index is 2; landing there hides the dots and shows
                // the button, and swiping back restores the dots.
                if (position == imageIds.length - 1) {
                    indicator.setVisibility(View.GONE);
                    btnJump.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    btnJump.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
