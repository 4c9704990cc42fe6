/*
 * Runs the episode player screen for one animation, while subclasses supply the layout and the
 * actual pause, start and stop of playback. onCreate reads the animation from the intent, restores
 * a cached episode list, checks the network, builds the views and then asks the server for fresh
 * details and for recommended commodities. Every episode change goes through playVideoByPosition,
 * which first closes the running play-time segment and applies family time controls, then updates
 * the highlight and title and records a watch entry. Per-family play minutes and the day they
 * belong to are kept in the "sp_time_control" preferences, shared between the exceed check and
 * addUserFamilyPlayTime.
 */
package cn.zenvoto.family.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.PlayRecordActivity;
import cn.zenvoto.family.adapter.VideoCommodityAdapter;
import cn.zenvoto.family.adapter.VideoRecommendCommAdapter;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.constant.RoundedBitmapDisplayer;
import cn.zenvoto.family.db.WatchRecordDao;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityType;
import cn.zenvoto.family.model.TimeControlSetting;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.Video;
import cn.zenvoto.family.model.WatchRecord;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.PixelUtils;
import cn.zenvoto.family.utils.SharedPreferencesUtils;
import cn.zenvoto.family.utils.ThemeHelper;
import cn.zenvoto.family.utils.UmengShareHelper;
import cn.zenvoto.family.widget.DividerItemDecoration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.youku.service.download.DownloadManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 视频播放基类
 */
public abstract class BaseVideoActivity extends BaseActivity implements View.OnClickListener {

    // 服务接口地址
    private static final String API_URL_SERVICE = "https://video-api.example/service/";

    /**
     * Built lazily by shareVideo on its first call. onActivityResult also reads it to forward
     * single-sign-on results, and skips the forwarding while it is still null.
     */
    protected UmengShareHelper umengShareHelper;
    //选择视频对话框
    protected AnimSelectionsPopupWindow videoSelectionsPopWindow;

    // 视频对象
    protected Animation animation ;
    /**
     * Set only through setVideoData after a play passes the control checks, so it stays null until
     * the first episode starts. The download button and getAnimDetail both test it for null.
     */
    protected Video currentVideo;
    /**
     * This same list instance is handed to VideoSelectionsAdapter and to the selections popup, so
     * it is refilled in place with clear and addAll rather than replaced. Positions in it are
     * 0-based and match adapter rows.
     */
    private ArrayList<Video> videos = new ArrayList<Video>();

    /**
     * A 0-based index into videos. playNextVideo and the popup's skip test read it, and
     * playVideoByPosition or a row click writes it.
     */
    protected int currentPlayPosition = 0; //正在播放视频的索引

    protected HttpUtil httpUtil = new HttpUtil();

    /**
     * Shared by getRecommendCommodityType, getAnimDetail, collectAnim and removeCollectAnim. Keys
     * put by one request stay in the map and go out with the next post that uses it. The other
     * requests build their own local maps.
     */
    protected HashMap<String, Object> apiParams = new HashMap<String, Object>();

    /**
     * Read once, when the activity object is built. The collect and grade buttons query
     * KanKanApplication again at click time instead of using this field.
     */
    protected User user = KanKanApplication.getInstance().getCurrentUser();

    protected List<Commodity> recommendCommodities = new ArrayList<>();
    protected List<CommodityType> recommendCommodityTypes = new ArrayList<>();
    protected List<Commodity> commodities = new ArrayList<Commodity>();

    // 视频播放历史纪录
    protected WatchRecordDao playRecordDao;

    protected TextView tvTitle;
    protected TextView tvVideoAll;

    protected View btnCollect;
    private ImageView ivCollect;
    private TextView tvCollect;
    protected View btnShare;
    protected View btnDown;

    protected VideoCommodityAdapter commodityAdapter;

    protected GridView gvCommodity;

    //选集适配器
    protected VideoSelectionsAdapter videoAdapter;
    private RecyclerView rvVideo;
    private LinearLayoutManager videoLayoutManager;

    // 动画是否收藏
    protected boolean isVideoFavorite = false;

    //评分对话框
    private AlertDialog gradeDialog;

    protected UserFamily userFamily;
    /**
     * Becomes true only inside checkIsExceedControlTime, when today's setting has a positive
     * duration limit. Without it addUserFamilyPlayTime records nothing.
     */
    private boolean isHasPlayDurationControl;
    private boolean isInBanTimeSlot;
    private boolean isExceedControlTime;
    /**
     * Wall-clock milliseconds at which the current counted segment began. It stays 0 until the
     * first successful play, and addUserFamilyPlayTime ignores that value.
     */
    private long startTime;
    private View layoutRecommendCommodity;
    private RecyclerView rvCommodityType;
    private LinearLayoutManager commodityTypeLayoutManager;
    protected VideoRecommendCommAdapter videoRecommendCommAdapter;

    /**
     * A 1-based episode number taken from the "videoNum" extra, or -1 when the extra is absent.
     * For example, 3 plays index 2.
     */
    private int videoNum; //传递过来需要播放到的视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is attached, so this call comes
        // ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The preference defaults to true, so mobile playback counts as allowed and this flag
        // stays false unless the user has turned it off.
        isNotAllowMobileDataPlayVideo = !(Boolean) SharedPreferencesUtils.getData(this, "isAllowMobileDataPlayVideo", true);

        // Without an "anim" parcelable the activity finishes at once, and no views, receivers or
        // requests are set up.
        animation = getIntent().getParcelableExtra("anim");
        videoNum = getIntent().getIntExtra("videoNum", -1);
        userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        if (null == animation) {
            finish();
        } else {
            setContentView(getLayoutId());
            // 如果有缓存的视频列表，先设置过去
            try {
                // The cache key is "anim_" plus the animation id, written by getAnimDetail once details
                // load. A parse failure is swallowed, and the list from the intent stays in use.
                String jsonStr = (String) SharedPreferencesUtils.getData(this, "kankan_anim_cache", "anim_" + animation.getAnId(), "");
                if (!TextUtils.isEmpty(jsonStr)) {
                    ArrayList<Video> videos = new ArrayList<Video>();
                    videos.addAll(JSONArray.parseArray(jsonStr, Video.class));
                    animation.setVideoList(videos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 判断当前的网络状态
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The network type is checked only once, here. The receiver that watches later changes
            // is registered only when the start is on mobile data and mobile playback is
            // disallowed.
            if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                // 当前是手机网络
                isMobileNetwork = true;
                if (isNotAllowMobileDataPlayVideo) {
                    showMobileDateDialog();
                    registerConnectivityReceiver();
                }
            }

            // The order matters: initViews needs the layout and the animation, setViews copies the
            // intent or cached episode list into videos, playByLocalVideoNum can then start a
            // requested episode at once, and getAnimDetail refreshes everything when the server
            // answers.
            initViews();
            setViews();
            playByLocalVideoNum();
            getAnimDetail();
        }
    }

    @Override
    protected void setTheme() {
        ThemeHelper.getHelper().setNoActionBarTheme(this);
    }

    private ConnectivityManager connectivityManager;
    private BroadcastReceiver connectivityReceiver;
    private android.support.v7.app.AlertDialog mobileDataDialog;
    // 是否不允许使用手机网络播放视频
    protected boolean isNotAllowMobileDataPlayVideo = false;
    // 当前网络环境是否是手机网络
    protected boolean isMobileNetwork = false;

    /** 注册监听网络状态 */
    private void registerConnectivityReceiver() {
        // Reacts only to connectivity broadcasts and re-reads the active network each time.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 获取当前的网络信息
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

                    // A move onto available mobile data shows the warning and pauses through the
                    // subclass's videoPause. A move to any other network only clears the flag and
                    // does not resume playback.
                    if (netInfo != null && netInfo.isAvailable() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 当前使用的是移动数据流量
                        isMobileNetwork = true;
                        showMobileDateDialog();
                        videoPause();
                    } else {
                        isMobileNetwork = false;
                    }
                }
            }
        };
        // 实例化过滤器并设置要过滤的广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播
        registerReceiver(connectivityReceiver, mFilter);
    }

    /** 注销网络连接监听 */
    private void unregisterConnectivityReceiver() {
        // The receiver exists only when registered in onCreate, so this guard keeps unregister from
        // running on a null.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /** 显示手机网络播放提示窗口 */
    private void showMobileDateDialog() {
        // The dialog is built on first use and reused afterwards, so repeated warnings show the
        // same instance.
        if (mobileDataDialog == null) {
            mobileDataDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("您当前使用的是移动数据流量")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        mobileDataDialog.show();
    }

    /**
     * Binds every view from the layout returned by getLayoutId, so it must run after
     * setContentView and after animation is set. It also registers with EventBus and starts the
     * recommendation requests.
     */
    protected void initViews() {
        setTitle(null);
        rvVideo = find(R.id.rv_video);
        videoLayoutManager = new LinearLayoutManager(this);
        videoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvVideo.setLayoutManager(videoLayoutManager);

        // The adapter receives videos itself, so setViews only needs notifyDataSetChanged after
        // refilling the list.
        videoAdapter = new VideoSelectionsAdapter(videos);
        rvVideo.setAdapter(videoAdapter);


        rvCommodityType = find(R.id.rv_commodity_types);
        commodityTypeLayoutManager = new LinearLayoutManager(this);
        commodityTypeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCommodityType.setLayoutManager(commodityTypeLayoutManager);

        videoRecommendCommAdapter = new VideoRecommendCommAdapter(recommendCommodityTypes);
        rvCommodityType.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        rvCommodityType.setAdapter(videoRecommendCommAdapter);

        commodityAdapter = new VideoCommodityAdapter(this, commodities);
        gvCommodity = find(R.id.gv_commodity);
        gvCommodity.setAdapter(commodityAdapter);
        // The tapped position indexes commodities, the list that getRecommendCommodity refills
        // behind commodityAdapter.
        gvCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BaseVideoActivity.this, CommodityDetailActivity.class);
                intent.putExtra("commodity", commodities.get(position));
                startActivity(intent);
            }
        });

        tvTitle = find(R.id.tv_video_title);
        tvTitle.setText(animation.getAnName());

        tvVideoAll = find(R.id.tv_video_all);
        // Opens the episode selection popup, which is defined further down as
        // selectionClickListener.
        tvVideoAll.setOnClickListener(selectionClickListener);

        // 收藏按钮
        btnCollect = find(R.id.btn_anim_collect);
        btnCollect.setOnClickListener(this);
        ivCollect = find(R.id.iv_anim_collect);
        tvCollect = find(R.id.tv_anim_collect);

        // 分享按钮
        btnShare = find(R.id.btn_anim_share);
        btnShare.setOnClickListener(this);

        // 下载按钮
        btnDown = find(R.id.btn_anim_down);
        btnDown.setOnClickListener(this);

        // 历史记录
        find(R.id.btn_anim_histroy).setOnClickListener(this);

        // 返回按钮
        find(R.id.btn_anim_back).setOnClickListener(this);

        // 评分按钮
        find(R.id.btn_anim_grade).setOnClickListener(this);

        layoutRecommendCommodity = find(R.id.layout_recommend_commodity);

        // Paired with the unregister at the start of onDestroy. It lets onEvent receive
        // CommodityType events.
        EventBus.getDefault().register(this);

        getRecommendCommodityType();
    }

    private void setViews() {
        // Called at start-up and again after getAnimDetail replaces animation. It syncs the
        // favorite icon, the label and isVideoFavorite with the animation's state.
        if (animation.isFavorite()) {
            ivCollect.setImageResource(R.drawable.ic_video_collected);
            tvCollect.setText(R.string.collected);
            isVideoFavorite = true;
        } else {
            ivCollect.setImageResource(R.drawable.ic_video_collect);
            tvCollect.setText(R.string.collect);
            isVideoFavorite = false;
        }

        // A null list from the server leaves the episodes already shown untouched, for example
        // those restored from the cache.
        if (animation.getVideoList() != null) {
            videos.clear();
            videos.addAll(animation.getVideoList());
            videoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 获取上次播放视频的集数并播放
     */
    private void playByLastVideoNum() {
        // 默认取开始播放
        if (animation.getVideoList() != null) {
            // Playback starts when mobile playback is allowed or the network is not mobile. With
            // mobile disallowed and isMobileNetwork true, nothing auto-plays.
            if (!isNotAllowMobileDataPlayVideo || !isMobileNetwork) {//不是只允许wifi播放或者正在使用wifi

                int lastVideoPosition = 0;
                // Guests resume from the local WatchRecordDao, and logged-in users from the
                // server's lastVideoNumber. For example, a last number of 5 gives position 4,
                // while 0 or 1 leaves position 0.
                if (user == null) {
                    if (playRecordDao == null) {
                        playRecordDao = new WatchRecordDao();
                    }
                    int videoNum = playRecordDao.queryLastVideoNum(animation.getAnId());
                    if (videoNum > 0) {
                        lastVideoPosition = videoNum - 1;
                    }
                } else {
                    if (animation.getLastVideoNumber() > 1) {
                        lastVideoPosition = animation.getLastVideoNumber() - 1;
                    }
                }
                // 播放上次播放过的视频
                try{
                    // Any exception, such as an index past the end of videos, is swallowed, so a
                    // stale last-episode number simply means nothing starts.
                    playVideoByPosition(lastVideoPosition);
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * 根据传递的集数播放
     */
    private void playByLocalVideoNum(){
        // 默认取开始播放
        if(videoNum != -1){
            // Needs a list to index into. videoNum 3 plays index 2, and an out-of-range number is
            // absorbed by the catch below.
            if (animation.getVideoList() != null) {
                try{
                    playVideoByPosition(videoNum - 1);
                }catch (Exception e){}

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The final play segment is recorded through addUserFamilyPlayTime after the base
        // teardown, and the connectivity receiver is dropped only if it was registered.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        addUserFamilyPlayTime();
        unregisterConnectivityReceiver();
    }

    private void getRecommendCommodityType() {
        // Goes into the shared apiParams map, so "animationId" is also sent by the later
        // getAnimDetail and favorite posts.
        apiParams.put("animationId", animation.getAnId());
        httpUtil.post(API_URL_SERVICE + "animation/queryRecommendCommodityType", apiParams, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {

                JsonListBean<CommodityType> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<CommodityType>>() {
                }.getType());

                // A non-200 code, a network failure or an empty type list all fall back to an
                // untyped request. Only a non-empty list shows the type bar and loads the first
                // type.
                if (jsonListBean.getCode() == 200) {
                    recommendCommodityTypes.clear();
                    recommendCommodityTypes.addAll(jsonListBean.getDataList());
                    if (recommendCommodityTypes.isEmpty()) {
                        // 没有分类标签
                        rvCommodityType.setVisibility(View.GONE);
                        getRecommendCommodity(null);
                    } else {
                        rvCommodityType.setVisibility(View.VISIBLE);
                        videoRecommendCommAdapter.notifyDataSetChanged();
                        getRecommendCommodity(recommendCommodityTypes.get(0));
                    }
                } else {
                    getRecommendCommodity(null);
                }
            }

            @Override
            public void onFailure(String arg0) {
                getRecommendCommodity(null);
            }
        });
    }

    private void getRecommendCommodity(CommodityType type) {
        // A local map, so the animation and type keys are present only for a typed request. With a
        // null type the post carries just "count" of "20".
        HashMap<String, Object> apiParams = new HashMap<>();
        if(type != null){
            apiParams.put("animationId", animation.getAnId());
            apiParams.put("typeId", type.getId());
        }
        apiParams.put("count", "20");

        httpUtil.post(API_URL_SERVICE + "animation/queryRecommendCommodity", apiParams,
                new OnRequest() {

                    @Override
                    public void onStart() {
                        // The progress dialog opened here is hidden in both onSuccess and
                        // onFailure.
                        showProgressDialog(R.string.load);
                    }

                    @Override
                    public void onSuccess(String result) {
                        hideProgressDialog();

                        JsonListBean<Commodity> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Commodity>>() {
                        }.getType());

                        // Any code other than 200 leaves the current grid contents as they were.
                        if (200 == jsonListBean.getCode()) {
                            commodities.clear();
                            commodities.addAll(jsonListBean.getDataList());
                            commodityAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String arg0) {
                        hideProgressDialog();
                        showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
                    }
                });
    }

    // 查询动画详情
    private void getAnimDetail() {
        // "familyId" is added only when a family is selected. Because the map is shared, that key
        // then stays in later posts made with apiParams.
        apiParams.put("anId", animation.getAnId());
        if(userFamily != null) {
            apiParams.put("familyId", userFamily.getFamilyId());
        }
        httpUtil.post(API_URL_SERVICE + "animation/get", apiParams, new OnRequest() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                JsonBean<Animation> jsonBean = JSONObject.parseObject(result, new TypeReference<JsonBean<Animation>>() {});
                if (jsonBean.getCode() == 200) {
                    // The whole animation object is replaced by the server copy. Later reads of
                    // the title, favorite state, grade and share content use this copy.
                    animation = jsonBean.getData();

                    // Writes the episode list under the same preference file and "anim_" key that
                    // onCreate reads, so the next open can show the list before the network
                    // answers.
                    SharedPreferencesUtils.putData(BaseVideoActivity.this, "kankan_anim_cache", "anim_" + animation.getAnId(), JSONArray.toJSONString(animation.getVideoList()));

                    setViews();
                    // When a specific episode was requested, the last-watched episode is not
                    // resumed, so the requested one keeps playing; it plays now if the list only
                    // came from the server.
                    if (videoNum == -1){
                        playByLastVideoNum();
                    } else if (currentVideo == null) {
                        playByLocalVideoNum();
                    }
                } else {
                    // 动画不存在
                    if (jsonBean.getCode() == 1003) {
                        showToast(R.string.anim_not_exist_notice);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String arg0) {
                showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
            }
        });
    }

    /**
     * Subclasses return a layout that must contain every id looked up in initViews, or find
     * returns views that the code then uses without checks.
     */
    protected abstract int getLayoutId();

    /**
     * 检测是否属于禁止播放时段
     */
    private boolean checkIsBanTimeSlot() {
        // Returns true when the current time falls inside today's forbidden window for a child
        // family. The parent family, a missing family or disabled controls all return false.
        boolean isInBanTimeSlot = false;
        // 家长管控
        if ( userFamily != null &&  UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()) {
            // Controls are on only when controlTime is "1" and controlTimeContent holds a JSON
            // array of TimeControlSetting.
            if ("1".equals(userFamily.getControlTime()) && !TextUtils.isEmpty(userFamily.getControlTimeContent())) {
                List<TimeControlSetting> timeControlSettings = JSONArray.parseArray(userFamily.getControlTimeContent(), TimeControlSetting.class);
                Calendar calendar = Calendar.getInstance();
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                // Type "1" uses setting 0 for every day. Type "2" uses setting 0 on weekdays and 1
                // on weekends. Type "3" keeps one setting per weekday.
                if ("1".equalsIgnoreCase(userFamily.getControlTimeType())) {
                    // 每天设置相同
                    isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(0));

                } else if ("2".equalsIgnoreCase(userFamily.getControlTimeType())) {
                    // 周一到周五 一样 周六周日 一样
                    if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                        isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(1));
                    } else {
                        isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(0));
                    }

                } else if ("3".equalsIgnoreCase(userFamily.getControlTimeType())) {
                    // Calendar numbers Sunday as 1, so the switch maps days explicitly: Monday
                    // takes index 0 through Saturday at 5, and Sunday takes 6.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(6));
                            break;
                        case Calendar.MONDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(0));
                            break;
                        case Calendar.TUESDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(1));
                            break;
                        case Calendar.WEDNESDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(2));
                            break;
                        case Calendar.THURSDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(3));
                            break;
                        case Calendar.FRIDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(4));
                            break;
                        case Calendar.SATURDAY:
                            isInBanTimeSlot = checkIsInBanTimeSlot(timeControlSettings.get(5));
                            break;
                    }
                }
            }
        }

        return isInBanTimeSlot;
    }

    /**
     * Builds today's start and end instants from "HH:mm" strings and tests whether now lies
     * strictly between them. Blank strings give false.
     */
    private boolean checkIsInBanTimeSlot(TimeControlSetting timeControlSetting) {

        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(timeControlSetting.getControlTimeStart()) && !TextUtils.isEmpty(timeControlSetting.getControlTimeEnd())) {
            try {
                String[] startTimeStr = timeControlSetting.getControlTimeStart().split(":");
                String[] endTimeStr = timeControlSetting.getControlTimeEnd().split(":");
                // Only hour and minute are overwritten, and seconds and milliseconds keep the
                // current values. For example, "20:00" to "22:00" at 21:15 gives a start before
                // now and an end after it, so the result is true.
                startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeStr[0]));
                startCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimeStr[1]));
                endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeStr[0]));
                endCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeStr[1]));
                long currentMill = System.currentTimeMillis();
                long startMill = startCalendar.getTimeInMillis();
                long endMill = endCalendar.getTimeInMillis();
                // Both bounds are exclusive and on the same day, so a start later than the end
                // never matches.
                if (currentMill > startMill && currentMill < endMill) {
                    return true;
                }
            } catch (Exception e) {
                // A malformed value, such as "21" with no colon or a non-numeric hour, fails to
                // parse and counts as not forbidden.
                return false;
            }

        }

        return false;
    }

    /**
     * Picks today's TimeControlSetting with the same family, type and weekday rules as
     * checkIsBanTimeSlot, then asks the per-setting overload whether today's play minutes are over
     * the limit.
     */
    private boolean checkIsExceedControlTime() {
        boolean isExceedControlTime = false;
        // 家长管控
        if ( userFamily != null &&  UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()) {
            if ("1".equals(userFamily.getControlTime()) && !TextUtils.isEmpty(userFamily.getControlTimeContent())) {
                List<TimeControlSetting> timeControlSettings = JSONArray.parseArray(userFamily.getControlTimeContent(), TimeControlSetting.class);
                Calendar calendar = Calendar.getInstance();
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                if ("1".equalsIgnoreCase(userFamily.getControlTimeType())) {
                    // 每天设置相同
                    isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(0));

                } else if ("2".equalsIgnoreCase(userFamily.getControlTimeType())) {
                    // 周一到周五 一样 周六周日 一样
                    if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                        isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(1));
                    } else {
                        isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(0));
                    }

                } else if ("3".equalsIgnoreCase(userFamily.getControlTimeType())) {
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(6));
                            break;
                        case Calendar.MONDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(0));
                            break;
                        case Calendar.TUESDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(1));
                            break;
                        case Calendar.WEDNESDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(2));
                            break;
                        case Calendar.THURSDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(3));
                            break;
                        case Calendar.FRIDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(4));
                            break;
                        case Calendar.SATURDAY:
                            isExceedControlTime = checkIsExceedControlTime(timeControlSettings.get(5));
                            break;
                    }
                }
            }
        }

        return isExceedControlTime;
    }

    /**
     * Any CommodityType posted on the default bus reloads the commodity grid for that type on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(CommodityType commodityType){
        getRecommendCommodity(commodityType);
    }

    /**
     * The stored total is in minutes, as written by addUserFamilyPlayTime, so controlTimeLong is
     * compared as minutes. A blank, zero, negative or unparsable limit returns false.
     */
    private boolean checkIsExceedControlTime(TimeControlSetting timeControlSetting) {
        if (!TextUtils.isEmpty(timeControlSetting.getControlTimeLong())) {
            try {
                int timeLong = Integer.parseInt(timeControlSetting.getControlTimeLong());
                if (timeLong > 0) {
                    isHasPlayDurationControl = true;
                    // Both keys carry the family id, so every family keeps its own day stamp and
                    // total.
                    long timeWhenSet = (long) SharedPreferencesUtils.getData(this, "sp_time_control", "time_when_set_" + userFamily.getFamilyId(), 0l);
                    if (DateUtils.isToday(timeWhenSet)) {
                        long playTime = (long) SharedPreferencesUtils.getData(this, "sp_time_control", "time_" + userFamily.getFamilyId(), 0l);
                        // Strictly greater: with a limit of 60, a total of 60 still plays and 61
                        // is blocked.
                        if (playTime > timeLong) {
                            return true;
                        }
                    } else {
                        // 不是今天记录的时长，重新计时
                        SharedPreferencesUtils.putData(this, "sp_time_control", "time_when_set_" + userFamily.getFamilyId(), System.currentTimeMillis());
                        SharedPreferencesUtils.putData(this, "sp_time_control", "time_" + userFamily.getFamilyId(), 0l);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Minutes come from integer division. For example, 200000 ms gives 3, which is not recorded.
     * Only whole-minute segments from 4 to 59 are added. Writing time_when_set as now keeps the
     * accumulated total counted as today's. A recorded segment moves startTime to now, so a later
     * call, such as onDestroy after a blocked episode switch, does not add it again.
     */
    private void addUserFamilyPlayTime() {
        // Nothing is counted until a positive limit has been seen by checkIsExceedControlTime and
        // an episode has actually started.
        if (isHasPlayDurationControl && startTime != 0l) {
            long currentTime = System.currentTimeMillis();
            long time = (currentTime - startTime) / 1000 / 60;
            // 如果播放时长不超过3分钟或者达到一小时不记录
            if (time > 3 && time < 60) {
                long playTime = (long) SharedPreferencesUtils.getData(this, "sp_time_control", "time_" + userFamily.getFamilyId(), 0l);
                SharedPreferencesUtils.putData(this, "sp_time_control", "time_when_set_" + userFamily.getFamilyId(), System.currentTimeMillis());
                SharedPreferencesUtils.putData(this, "sp_time_control", "time_" + userFamily.getFamilyId(), playTime + time);
                startTime = currentTime;
            }
        }
    }

    /**
     * 播放集数
     *
     * @param position 视频索引
     */
    protected void playVideoByPosition(int position) {
        // The previous episode's segment is closed before the checks, so its minutes count toward
        // the limit tested on the next line.
        addUserFamilyPlayTime();
        // The duration limit is checked before the time window. Both blocks show the same dialog
        // text and leave the current episode, title and startTime unchanged.
        if (checkIsExceedControlTime()) {
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.play_time_too_long_title)
                    .setMessage(R.string.play_time_too_long_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();

        } else if (checkIsBanTimeSlot()) {
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.play_time_too_long_title)
                    .setMessage(R.string.play_time_too_long_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            // The position is 0-based and must lie inside videos, or get throws. The callers
            // playByLastVideoNum and playByLocalVideoNum catch this; playNextVideo checks the bound first.
            currentPlayPosition = position;
            Video video = videos.get(currentPlayPosition);
            videoAdapter.setCurrentPlayPostion(currentPlayPosition);
            tvTitle.setText(animation.getAnName() + " 第" + video.getVideoNumber() + "集");
            rvVideo.scrollToPosition(currentPlayPosition);
            // Starts a new counted segment, which the next addUserFamilyPlayTime call measures.
            startTime = System.currentTimeMillis();
            // setVideoData is protected and overridable. This base version only stores
            // currentVideo.
            setVideoData(video);
            addPlayRecord(video);
        }

    }

    protected void setVideoData(Video video){
        currentVideo = video;
    }

    // 观看记录
    private void addPlayRecord(Video video) {

        // Nothing is recorded when the episode number equals the animation's last watched number,
        // so resuming the same episode adds no entry.
        if (video.getVideoNumber() != animation.getLastVideoNumber()) {
            // Guests get a local WatchRecord whose name falls back to the animation name when the
            // episode name is empty. Logged-in users rely on the server post below.
            if (user == null) {
                // 添加离线观看记录
                WatchRecord record = new WatchRecord();
                record.setAnId(animation.getAnId());
                record.setAnName(animation.getAnName());
                record.setVideoId(video.getVideoId());
                record.setVideoNumber(video.getVideoNumber());
                record.setVideoImage(video.getVideoImage());
                record.setPlayTime(System.currentTimeMillis());
                record.setVideoName(TextUtils.isEmpty(video.getVideoName()) ?
                        animation.getAnName() :video.getVideoName());

                if (playRecordDao == null) {
                    playRecordDao = new WatchRecordDao();
                }
                playRecordDao.save(record);
            }

            HashMap<String, Object> apiParams = new HashMap<String, Object>();
            apiParams.put("animationId", animation.getAnId());
            apiParams.put("videoId", video.getVideoId());
            apiParams.put("videoNumber", video.getVideoNumber());
            // A logged-in user's post carries the current family id, or PARENT_FAMILY_ID when no
            // family is selected, and also triggers the watch-video integral task.
            if (user != null) {
                if(userFamily != null) {
                    apiParams.put("familyId", userFamily.getFamilyId());
                }else{
                    apiParams.put("familyId", UserFamily.PARENT_FAMILY_ID);
                }

                // 任务---看视频
                IntegralApiHelper.addPlayVideoIntegral();

            }
            // The play report is sent for guests and users alike, and its result is not used.
            httpUtil.post(API_URL_SERVICE + "video/play", apiParams, new OnRequest() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String arg0) {
                    // 成功
                }

                @Override
                public void onFailure(String arg0) {
                    // 失败
                }
            });
        }
    }

    // 播放下一集
    protected void playNextVideo() {
        // The next episode goes through playVideoByPosition, so the control checks, the adapter
        // highlight, the title, startTime and the watch record apply as to a chosen one. When
        // play is blocked or the list is exhausted, currentPlayPosition stays on the last episode.
        if (currentPlayPosition + 1 < videos.size()) {
            playVideoByPosition(currentPlayPosition + 1);
        } else {
            // 播放完了
            videoStop();
        }
    }

    protected abstract void videoPause();
    protected abstract void videoStart();
    protected abstract void videoStop();

    /**
     * A row in the horizontal episode list, and its tap starts that episode.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tvVideoTitle;
        public ImageView ivVideo;
        public ImageView ivVideoPlay;

        public VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            ivVideo = (ImageView) itemView.findViewById(R.id.iv_video);
            ivVideoPlay = (ImageView) itemView.findViewById(R.id.iv_video_play);
            tvVideoTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is the row's index in the adapter's list, which is the activity's
            // videos list, so it can go straight to playVideoByPosition.
            currentPlayPosition = getAdapterPosition();
            playVideoByPosition(currentPlayPosition);
        }
    }

    class VideoSelectionsAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        /**
         * Holds the activity's videos list passed to the constructor, so it reflects refills
         * without copying.
         */
        private ArrayList<Video> videos;
        private DisplayImageOptions displayImageOptions = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptionsBuilder()
                .displayer(new RoundedBitmapDisplayer(PixelUtils.dp2px(4), true, false))
                .build();
        /**
         * The highlighted row index. It starts at 0, matching currentPlayPosition's initial value.
         */
        private int currentPlayPostion = 0;

        public VideoSelectionsAdapter(ArrayList<Video> videos) {
            this.videos = videos;
        }

        public void setCurrentPlayPostion(int currentPlayPostion) {
            // Both the old and the new rows are redrawn so the play marker moves. An unchanged
            // index triggers no redraw.
            if (this.currentPlayPostion != currentPlayPostion) {
                notifyItemChanged(this.currentPlayPostion);
                notifyItemChanged(currentPlayPostion);
                this.currentPlayPostion = currentPlayPostion;
            }
        }

        @Override
        public int getItemCount(){
            return videos.size();
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            Video video = videos.get(position);
            holder.tvVideoTitle.setText(video.getVideoName());
            String videoName = video.getVideoName();
            // The title reads "第N集 " plus the episode name, or the animation name when the episode
            // has none, and it overwrites the plain name set just above.
            if (TextUtils.isEmpty(videoName)){
                videoName = animation.getAnName();
            }
            holder.tvVideoTitle.setText("第" + video.getVideoNumber() + "集 " + videoName);
            if (currentPlayPostion == position) {
                holder.ivVideoPlay.setVisibility(View.VISIBLE);
            } else {
                holder.ivVideoPlay.setVisibility(View.GONE);
            }
            String videoImageUrl = video.getVideoImage();
            Object ivVideoTag = holder.ivVideo.getTag();
            // The image URL is kept as the view's tag, so a rebind with the same URL skips
            // reloading. A recycled view with another URL loads the new image.
            if (ivVideoTag == null || !ivVideoTag.equals(videoImageUrl)) {
                ImageLoader.getInstance().displayImage(videoImageUrl, holder.ivVideo, displayImageOptions);
                holder.ivVideo.setTag(videoImageUrl);
            }
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
            // Inflated without a parent, so the root's layout parameters from the item layout are
            // not applied.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_list, null);
            return new VideoViewHolder(view);
        }
    }

    //全屏播放控制
    protected void setFullscreen(boolean fullscreen) {
        // Toggles full-screen for the window, hiding the status bar and, on newer systems, the
        // navigation bar as well.
        if (fullscreen) {
            // Below API 16 only the window flag is available. From 16 the system UI flags also
            // hide navigation, and the sticky immersive flag lets bars reappear briefly on swipe.
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } else {
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }


    /**
     * Adds the animation to favorites. The icon, the label and isVideoFavorite change only after a
     * 200 reply.
     */
    private void collectAnim() {

        apiParams.put("anId", animation.getAnId());
        httpUtil.post(API_URL_SERVICE + "user/addAnimationFavorite", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("正在收藏，请稍候");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();

                JsonBean<String> bean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());

                // On a non-200 reply the server's message is shown and the favorite state is left
                // as it was.
                if (bean.getCode() == 200) {
                    showToast("收藏成功");
                    ivCollect.setImageResource(R.drawable.ic_video_collected);
                    tvCollect.setText(R.string.collected);
                    isVideoFavorite = true;
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String arg0) {
                hideProgressDialog();
                showToast("收藏失败");
            }
        });
    }

    /**
     * The delete request sends the id under "anIds" in the shared map, next to any "anId" left
     * there by earlier posts.
     */
    private void removeCollectAnim() {

        apiParams.put("anIds", animation.getAnId());
        httpUtil.post(API_URL_SERVICE + "user/deleteAnimationFavorite", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("正在取消收藏，请稍候");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();

                JsonBean<String> bean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (bean.getCode() == 200) {
                    showToast("取消收藏成功");
                    ivCollect.setImageResource(R.drawable.ic_video_collect);
                    tvCollect.setText(R.string.collect);
                    isVideoFavorite = false;
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String arg0) {
                hideProgressDialog();
                showToast("取消收藏失败");
            }
        });
    }

    /**
     * 选集点击事件
     */
    View.OnClickListener selectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no episodes loaded the tap does nothing.
            if (!videos.isEmpty()) {
                // The popup is created once with the videos list and the animation name known at
                // that moment, and it is reused after that.
                if (videoSelectionsPopWindow == null) {
                    videoSelectionsPopWindow = new AnimSelectionsPopupWindow(BaseVideoActivity.this, videos, animation.getAnName(),
                            new AnimSelectionsPopupWindow.OnVideoSelectedListener() {
                                @Override
                                public void onVideoSelected(Video video) {
                                    int position = videos.indexOf(video);
                                    // indexOf relies on Video equality against the shared list. A
                                    // video not found, or the one already playing, is ignored.
                                    if (position >= 0 && position != currentPlayPosition) {
                                        playVideoByPosition(position);
                                    }
                                }
                            });
                }
                videoSelectionsPopWindow.showAsDropDown(tvVideoAll);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_anim_back:// 返回
                finish();
                break;

            case R.id.btn_anim_collect:// 收藏
                // Login is checked at click time. Without a user the login screen opens instead of
                // changing the favorite.
                if (KanKanApplication.getInstance().getCurrentUser() == null) {
                    // 如果未登录 ,调转到登陆界面
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (isVideoFavorite) {
                        removeCollectAnim();
                    } else {
                        collectAnim();
                    }
                }
                break;

            case R.id.btn_anim_share:// 分享
                shareVideo();
                break;

            case R.id.btn_anim_grade:// 评分
                if (KanKanApplication.getInstance().getCurrentUser() == null) {
                    // 如果未登录 ,调转到登陆界面
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    showGradeDialog();
                }
                break;

            case R.id.btn_anim_down:// 下载
                // Downloads only when an episode is playing and its resource is "youku". The
                // download is set to not use 3G, named "第N集" plus the episode or animation name,
                // and given the animation as JSON.
                if (currentVideo != null && "youku".equalsIgnoreCase(currentVideo.getVideoResource())) {
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    downloadManager.setCanUse3GDownload(false);

                    String videoName = "第" + currentVideo.getVideoNumber() + "集" + (TextUtils.isEmpty(currentVideo.getVideoName()) ? animation.getAnName() : currentVideo.getVideoName());
                    downloadManager.createKanKanDownload(currentVideo.getVideoUrl(), videoName, JSON.toJSONString(animation), currentVideo.getVideoNumber(), null);
                }

                break;

            case R.id.btn_anim_histroy:// 播放历史
                startActivity(PlayRecordActivity.class);
                break;

            default:
                break;
        }

    }

    /**
     * 显示评分对话框
     */
    protected void showGradeDialog() {

        // The dialog and its listeners are built once. Later calls show the same instance with the
        // rating and button state it already had.
        if (gradeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = View.inflate(this, R.layout.dialog_anim_grade, null);
            builder.setView(view);
            gradeDialog = builder.create();

            final RatingBar rb = (RatingBar) view.findViewById(R.id.rb_anim_grade);
            final Button btnGrade = (Button) view.findViewById(R.id.btn_anim_grade);

            // Grades run from 1 to 10, while the RatingBar counts in half steps of 5. A grade
            // outside that range leaves the dialog unrated and enabled.
            if (animation.getGrade() > 0 && animation.getGrade() <= 10) {
                btnGrade.setText(R.string.graded);
                btnGrade.setEnabled(false);

                try {
                    // Halves the grade for the bar. For example, a grade of 7 shows 3.5 stars.
                    rb.setRating(animation.getGrade() / 2f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            btnGrade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    float grade = rb.getRating();

                    // A zero rating is refused with a toast and the dialog stays open.
                    if (grade == 0) {
                        showToast("请选择评分");
                    } else {
                        gradeDialog.dismiss();
                        HashMap<String, Object> apiParams = new HashMap<String, Object>();
                        apiParams.put("animationId", animation.getAnId());
                        // Doubles the stars back to the 10-point scale. For example, 3.5 stars
                        // sends 7.
                        apiParams.put("grade", (int) (2 * grade));

                        httpUtil.post(API_URL_SERVICE + "animation/addGrade", apiParams, new OnRequest() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                                }.getType());
                                if (200 == jsonBean.getCode()) {
                                    showToast("评分成功");
                                    btnGrade.setText(R.string.graded);
                                    btnGrade.setEnabled(false);
                                } else if (1009 == jsonBean.getCode()) {
                                    showToast("评分成功");
                                    btnGrade.setText(R.string.graded);
                                    btnGrade.setEnabled(false);
                                } else {
                                    showToast(jsonBean.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String arg0) {
                                showToast(getString(R.string.on_network_fail_format, "评分失败"));
                            }
                        });
                    }
                }
            });
        }
        gradeDialog.show();
    }

    // 分享视频
    protected void shareVideo(){
        // The share content, title, link and image are fixed from the animation on the first call
        // and reused on later shares.
        if (umengShareHelper == null) {
            // 分享按钮
            String content = getString(R.string.share_animation_content, animation.getAnName());
            umengShareHelper = new UmengShareHelper(this);
            umengShareHelper.setShareContent(animation.getAnName(), content, API_URL_SERVICE + "share/video?anId=" + animation.getAnId(),
                    new UMImage(this, animation.getAnImage()));
        }
        umengShareHelper.openShare(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                // Only a result code of 200 counts as shared and adds the share integral.
                if (eCode == 200) {
                    showToast("分享成功");
                    //任务---分享 加积分
                    IntegralApiHelper.addShareIntegral();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards login callbacks to the share SDK's handler for this request code, and skips
        // them when no share has been opened.
        if (umengShareHelper != null) {
            UMSsoHandler ssoHandler = umengShareHelper.getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
