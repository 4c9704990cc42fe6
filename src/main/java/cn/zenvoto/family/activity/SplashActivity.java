/*
 * Shows a four-second splash, optionally with an advertisement, then moves on to the intro pager
 * on first launch or to the main screen afterwards. onCreate picks the target intent from a stored
 * first-boot value, creates the handler and calls initViews, which loads ads and schedules the
 * delayed jump. Ads come first from a JSON cache in shared preferences, then from a network
 * request whose successful result replaces the list, refreshes the cache and redraws. Tapping the
 * details button carries the ad link in the target intent and cancels the timer, so the jump
 * happens once.
 */
package cn.zenvoto.family.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Advertisement;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.SharedPreferencesUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    //sharedPreference首次启动key和版本号
    private static final String FIRST_BOOT_KEY = "firstBootVersion_1";
    //启动时间
    private long SPLASH_TIME = 4000;
    //根据是否首次启动决定跳转的界面
    private Intent jumpIntent;

    //广告界面
    private List<Advertisement> advertisementList = new ArrayList<Advertisement>();
    private View layoutAd;
    private ImageView ivAd;
    private Button btnDetail;

    /**
     * One handler holds the delayed jump; both the details button and onDestroy clear it, so the
     * timer and the button never both start the next screen.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_splash);
        // A stored -1, which is also the default when the key is missing, means no launch has been
        // recorded; any other value leads to the main screen.
        int lastFirstBoot = (Integer) SharedPreferencesUtils.getData(this, FIRST_BOOT_KEY, -1);
        if (lastFirstBoot == -1) { //第一次启动
            jumpIntent = new Intent(this, FirstBootActivity.class);
            SharedPreferencesUtils.putData(this, FIRST_BOOT_KEY, 1);
        } else {
            jumpIntent = new Intent(this, MainActivity.class);
        }
        // The handler must exist before initViews, which schedules the jump on it.
        handler = new Handler();
        initViews();
        // Syncs user feedback through the Umeng agent at launch, with audio feedback turned off.
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        agent.closeAudioFeedback();
    }

    private void initViews() {
        layoutAd = find(R.id.layout_ad);
        ivAd = find(R.id.iv_splash_ad);
        btnDetail = find(R.id.btn_look_details);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // The tag is a String only when the shown ad has a link (set in setAdImage);
                // otherwise tapping does nothing.
                if (tag != null && tag instanceof String) {
                    String url = (String) tag;
                    // The link travels to FirstBootActivity or MainActivity, and MainActivity
                    // opens it in a web view.
                    jumpIntent.putExtra("url", url);
                    handler.removeCallbacksAndMessages(null);
                    startActivity(jumpIntent);
                    finish();
                }
            }
        });
        getAd();
        doJump();
    }

    /**
     * 延迟跳转到真正的主页面
     */
    private void doJump() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(jumpIntent);
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 用户按返回离开后不再跳转
        handler.removeCallbacksAndMessages(null);
    }

    private void showAd() {
        // An empty list hides the ad area, and the loop below then does nothing.
        if (advertisementList.isEmpty()) {
            layoutAd.setVisibility(View.GONE);
        }
        long nowTime = System.currentTimeMillis();
        for (Advertisement advertisement : advertisementList) {
            // Ads inside their time window are displayed; if several qualify, each later one
            // replaces the image and link of the one before.
            if (nowTime > advertisement.getStartTime() && nowTime < advertisement.getEndTime()) { //在广告使用时间内
                setAdImage(advertisement);
            } else {
                // Ads outside their window are loaded with an empty listener, which fetches the
                // image without showing it.
                ImageLoader.getInstance().loadImage(advertisement.getAdImage(), ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    private void setAdImage(Advertisement advertisement) {
        // With no link the button is hidden and its tag cleared, so a link left over from an
        // earlier ad cannot be followed.
        if (TextUtils.isEmpty(advertisement.getAdUrl())) {
            btnDetail.setVisibility(View.GONE);
            btnDetail.setTag(null);
        } else {
            btnDetail.setVisibility(View.VISIBLE);
            btnDetail.setTag(advertisement.getAdUrl());
        }
        ImageLoader.getInstance().displayImage(advertisement.getAdImage(), ivAd, ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The ad area stays hidden while the image loads and after a failure, and appears
                // only when loading completes.
                layoutAd.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                layoutAd.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                layoutAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void getAd() {
        String adListStr = (String) SharedPreferencesUtils.getData(this, "main_cache", "splash_adver", "");
        if (!TextUtils.isEmpty(adListStr)) {
            try {
                // Clearing first stops the cached ads from being appended to an earlier list;
                // unreadable cache data is ignored and the network result is awaited instead.
                advertisementList.clear();
                advertisementList.addAll(JSONArray.parseArray(adListStr, Advertisement.class));
                showAd();
            } catch (Exception e) {
            }
        }
        //获取广告
        HashMap<String, Object> params = new HashMap<>();
        params.put("adType", 1);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.post("http://api.example/kk-service/advert/list", params, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String resultStr) {
                JsonListBean<Advertisement> jsonListBean = JSON.parseObject(resultStr, new TypeReference<JsonListBean<Advertisement>>() {
                }.getType());
                // Only a code of 200 replaces the list and cache; any other code keeps whatever
                // the cache already showed.
                if (200 == jsonListBean.getCode()) {
                    advertisementList.clear();
                    advertisementList.addAll(jsonListBean.getDataList());
                    // The list is saved back as a JSON array through the application context, in
                    // the same format that getAd reads at its start.
                    SharedPreferencesUtils.putData(KanKanApplication.getInstance(), "main_cache", "splash_adver", JSONArray.toJSONString(advertisementList));
                    showAd();
                }
            }
        });
    }
}
