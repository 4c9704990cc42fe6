/*
 * Shows one brand, passed in the intent. Its screen has a banner pager at the top and three tabbed
 * pages below it: episodes, related recommendations and details. onCreate checks the brand and
 * builds the views. Two independent requests then fill them. getData fills the banner fragments,
 * title, description and episode list. getRecommendCommodity fills the recommendation grid. The
 * fragments and adapters are created before either request, so each response only pushes data into
 * objects that already exist. The responses may arrive in either order.
 */
package cn.zenvoto.family.activity.type;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.Type;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.AppUtils;
import cn.zenvoto.family.widget.BannerViewPager;
import cn.zenvoto.family.widget.CirclePageIndicator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandDetailActivity extends BaseActivity{
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Built once in onCreate with the brandId and sent by getData. getRecommendCommodity uses its
     * own map instead.
     */
    private HashMap<String,Object> apiParams = new HashMap<>();
    private ActionBar actionBar;
    private ArrayList<ImageView> banners = new ArrayList<ImageView>();
    /**
     * The same list object is handed to BannerAdapter, so getData refills it in place and the
     * adapter sees the change once notified.
     */
    private ArrayList<Fragment> adFragments = new ArrayList<>();
    private BannerViewPager vpBanner;
    private BannerAdapter bannerAdapter;
    private CirclePageIndicator indicator;
    private ViewPager vpAnim;
    private Adapter adapter;
    private TabLayout tabLayout;
    private EpisodeFragment episodeFragment;
    private RelatedRecommendFragment relatedRecommendFragment;
    private BrandDetailFragment brandDetailFragment;
    private Brand brand;
    private List<Type> types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a brand the activity finishes and never sets its layout or calls initViews. No
        // code that reads brand runs in that case.
        brand = getIntent().getParcelableExtra("brand");
        if( brand == null){
            finish();
        }
        else {
            apiParams.put("brandId",brand.getBrandId());
            setContentView(R.layout.activity_brand_detail);
            initViews();
        }
    }

    private void initViews(){
        actionBar = getSupportActionBar();
        // Assumes the theme provides an action bar, since getSupportActionBar returns null when it
        // does not.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A blank name leaves the default title. getData later replaces the title with the name
        // from the server.
        if( !TextUtils.isEmpty(brand.getBrandName())){
            actionBar.setTitle(brand.getBrandName());
        }


        vpAnim = find(R.id.vp_anim);
        vpBanner = find(R.id.vp_brand_banner);
        // The adapter starts over an empty list, so the banner pager has zero pages until getData
        // adds fragments.
        bannerAdapter = new BannerAdapter(getSupportFragmentManager(),adFragments);
        vpBanner.setAdapter(bannerAdapter);
        indicator = find(R.id.indicator);
        indicator.setViewPager(vpBanner);

        tabLayout = find(R.id.tab_layout);
        // Taps on a tab move the pager to that page. The page change listener added below moves
        // the tab when the user swipes, which keeps both in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpAnim.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        episodeFragment = new EpisodeFragment();
        relatedRecommendFragment = new RelatedRecommendFragment();
        brandDetailFragment = new BrandDetailFragment();
        // The constructor puts the pages in the order episodes, related recommendations, details,
        // whatever the argument order.
        adapter = new Adapter(getSupportFragmentManager(),episodeFragment,brandDetailFragment,relatedRecommendFragment);
        vpAnim.setAdapter(adapter);

        // The tabs are created from the adapter's page titles, so this has to follow the adapter
        // being built.
        tabLayout.setTabsFromPagerAdapter(adapter);
        TabLayout.TabLayoutOnPageChangeListener onPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        vpAnim.addOnPageChangeListener(onPageChangeListener);

        getData();
        getRecommendCommodity();
    }

    private void getData(){
         // A progress dialog covers the request from onStart until success or failure. On failure,
         // only a toast is shown and the views stay empty.
         httpUtil.post("http://api.example/service/brand/get", apiParams, new OnRequest() {
             @Override
             public void onStart() {
                 showProgressDialog(R.string.load);
             }

             @Override
             public void onFailure(String error) {
                 hideProgressDialog();
                 showToast(R.string.load_fail);
             }

             @Override
             public void onSuccess(String json) {
                 hideProgressDialog();
                 JsonBean<JSONObject> jsonBean = JSON.parseObject(json,
                         new TypeReference<JsonBean<JSONObject>>() {
                         }.getType());
                 // Any code other than 200 shows the failure toast and leaves banners, title,
                 // description and episodes unchanged.
                 if (jsonBean.getCode() == 200) {
                     JSONObject jsonData = jsonBean.getData();
                     JSONObject jsonBrand = jsonData.getJSONObject("brand");

                     JSONArray jsonArrayBrandImgs = jsonBrand.getJSONArray("brandImgList");
                     int brandImgSize = jsonArrayBrandImgs.size();

                     // With no images the whole banner area is hidden. Otherwise it is shown and
                     // the list is rebuilt from scratch.
                     if( brandImgSize == 0){
                         find(R.id.layout_banner).setVisibility(View.GONE);
                     }else {
                         find(R.id.layout_banner).setVisibility(View.VISIBLE);

                         adFragments.clear();
                         for( int i = 0;i < brandImgSize;i++){
                             JSONObject jsonBrandImg = jsonArrayBrandImgs.getJSONObject(i);
                             // Entries without imgUrl are skipped. For example, three entries with
                             // one lacking imgUrl give two banner pages, and the indicator shows
                             // two dots.
                             if( jsonBrandImg.containsKey("imgUrl")){
                                 String imgUrl = jsonBrandImg.getString("imgUrl");
                                 adFragments.add(BrandBannerFragment.newInstance(AppUtils.getImageUrl(imgUrl)));
                             }
                         }

                     }
                     //显示banner
                     bannerAdapter.notifyDataSetChanged();
                     // The adapter, the pager widget and the indicator are each notified so that
                     // the page count and the dots match the new list.
                     vpBanner.notifyDataSetChanged();
                     indicator.notifyDataSetChanged();
                     //设置品牌名字
                     String brandName  = jsonBrand.getString("brandName");
                     // Overwrites the title set in initViews with the name returned by the server.
                     actionBar.setTitle(brandName);

                     //获取品牌简介
                     String brandDesc = jsonBrand.getString("brandDescription");
                     // The fragment stores the text even if its view has not been built yet.
                     brandDetailFragment.setBrandDesc(brandDesc);

                     //设置剧集
                     List<Animation> animations = JSONArray.parseArray(jsonData.getString("animationList"),Animation.class);
                     // The animationList value is read as a string and parsed into Animation
                     // objects before being handed to the episode page.
                     episodeFragment.setAnimations(animations);
                     adapter.notifyDataSetChanged();

                 } else {
                     showToast(R.string.load_fail);
                 }
             }
        });
    }

    private void getRecommendCommodity(){
        // A local map shadows the field, so the count parameter is not added to the map that
        // getData sends. The count is sent as the string "20".
        HashMap<String,Object> apiParams = new HashMap<>();
        apiParams.put("brandId",brand.getBrandId());
        apiParams.put("count","20");
        httpUtil.post("http://api.example/service/commodity/list", apiParams, new OnRequest() {
            // This request shows no progress and ignores failures, so the recommendation grid
            // simply stays empty.
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String json) {
                JsonListBean<Commodity> jsonListBean = JSON.parseObject(json,
                        new TypeReference<JsonListBean<Commodity>>() {}.getType());
                // Only a 200 code updates the grid; any other code is ignored.
                if( jsonListBean.getCode() == 200){
                    relatedRecommendFragment.setCommodities(jsonListBean.getDataList());
                }
            }
        });
    }


    /**
     * Serves the three fixed pages under the brand tabs. The fragments are created once by the
     * activity and returned by index.
     */
    class Adapter extends FragmentPagerAdapter{
        private List<Fragment> fragments = new ArrayList<>();
        /**
         * The titles array fixes the page count at three. Its order has to match the order in
         * which the constructor adds the fragments.
         */
        private String[] titles = {"剧集","相关推荐","详情"};

        /**
         * Page indexes follow the add calls, not the parameters: 0 is episodes, 1 is
         * recommendations, 2 is details.
         */
        public Adapter(FragmentManager fm,EpisodeFragment episodeFragment,BrandDetailFragment brandDetailFragment,RelatedRecommendFragment relatedRecommendFragment) {
            super(fm);
            fragments.add(episodeFragment);
            fragments.add(relatedRecommendFragment);
            fragments.add(brandDetailFragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * 广告适配器
     *
     */
    class BannerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        /**
         * The empty list from the field initialiser is replaced by the caller's list. From then
         * on, the caller's changes decide the pages.
         */
        public BannerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the shared list, so it goes from zero to the number of banner
            // fragments once getData fills it.
            return fragments.size();
        }
    }
}
