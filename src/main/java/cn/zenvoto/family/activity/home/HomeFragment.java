/*
 * Builds the home screen: a two-column animation grid whose scrolling header holds an ad banner, a
 * brand row and a row of animation types. Each of the brand, ad, type and recommended-animation
 * sections is first filled from a local cache or a bundled default string, then refreshed from the
 * server. Successful responses overwrite both the in-memory list and the cache. All adapters share
 * their lists with this fragment, so every update edits the list in place and then calls notify.
 * Picking a type, pulling to refresh, or scrolling near the bottom loads page 1 or the next page
 * for the selected type. An EventBus event about login or family changes resets the selection and
 * reloads everything that depends on the current family.
 */
package cn.zenvoto.family.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.activity.type.BrandDetailActivity;
import cn.zenvoto.family.activity.user.AnimTypeSettingActivity;
import cn.zenvoto.family.activity.user.FavoriteActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.user.PlayRecordActivity;
import cn.zenvoto.family.activity.user.UserFamilyListActivity;
import cn.zenvoto.family.adapter.AdVpFragmentAdapter;
import cn.zenvoto.family.adapter.HomeAnimAdapter;
import cn.zenvoto.family.adapter.HomeBrandAdapter;
import cn.zenvoto.family.adapter.HomeTypeAdapter;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Advertisement;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.Type;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;
import cn.zenvoto.family.utils.ACache;
import cn.zenvoto.family.utils.ListUtils;
import cn.zenvoto.family.utils.PixelUtils;
import cn.zenvoto.family.utils.SharedPreferencesUtils;
import cn.zenvoto.family.widget.BannerViewPager;
import cn.zenvoto.family.widget.DividerItemDecoration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most data here depends on the current user and family from KanKanApplication. A missing family
 * and the parent family id are handled the same way: no familyId parameter is sent and
 * family-specific settings are skipped.
 */
public class HomeFragment extends BaseFragment {

    private View headerView;
    private ACache aCache;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvAnim,rvBrand;
    private RecyclerView rvFavoType;
    private BannerViewPager vpAds;

    private HomeBrandAdapter brandAdapter;
    private HomeTypeAdapter typeAdapter;
    private HomeAnimAdapter animAdapter;
    private AdVpFragmentAdapter adVpFragmentAdapter;

    private LinearLayout.LayoutParams bannerLayoutParams;

    /**
     * These lists are handed to the adapters by reference. They must be cleared and refilled
     * rather than reassigned, or the adapters would keep showing the old instances.
     */
    private HttpUtil httpUtil = new HttpUtil();
    private ArrayList<Type> types = new ArrayList<>();
    private List<Animation> animations = new ArrayList<>();
    private ArrayList<Brand> brands = new ArrayList<>();
    private ArrayList<Advertisement> advertisements = new ArrayList<>();

    private GridLayoutManager animLayoutManager;
    private LinearLayoutManager brandsLayoutManager;
    private LinearLayoutManager typeLayoutManager;

    /**
     * Read once when the fragment is constructed and used only to size the banner.
     */
    private int screenWidth = PixelUtils.getDeviceWidth();
    /**
     * Null means the recommended list; otherwise it is the type whose animations are shown. Both
     * the paging methods and the type row read it.
     */
    private Type currentType;
    /**
     * Last page requested for the grid. New-data loads reset it to 1 in onStart, and load-more
     * calls increment it before sending.
     */
    private int currentDataPage = 1;
    private volatile boolean isHasMore = true;
    /**
     * Set while any grid request is in flight, so the scroll listener won't start a second
     * load-more.
     */
    private volatile boolean isLoadingData = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Type lists are cached in their own ACache store named "type", separate from the
        // SharedPreferences cache used for brands, ads and recommendations.
        aCache = ACache.get(context, "type");
        // The header is inflated with no parent because HomeAnimAdapter inserts it as a list item,
        // not as a direct child of this layout.
        headerView =  LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, null);
        rvBrand = (RecyclerView) headerView.findViewById(R.id.rv_brand);
        rvFavoType = (RecyclerView) headerView.findViewById(R.id.rv_favo_type);
        vpAds = (BannerViewPager) headerView.findViewById(R.id.vp_ad);
        bannerLayoutParams = (LinearLayout.LayoutParams) vpAds.getLayoutParams();
        // Height is derived from the width. For example, a width of 1080 px gives 1080 /
        // 2.83333333 ≈ 381 px. The params object is the view's own, so editing it in place is
        // enough.
        bannerLayoutParams.height = (int) (screenWidth/2.83333333f);
        adVpFragmentAdapter = new AdVpFragmentAdapter(getFragmentManager(),advertisements);
        vpAds.setAdapter(adVpFragmentAdapter);
        brandsLayoutManager = new LinearLayoutManager(context);
        brandsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeLayoutManager = new LinearLayoutManager(context);
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brandAdapter = new HomeBrandAdapter(brands);
        brandAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(activity,BrandDetailActivity.class);
                // The brand is passed as an extra, so Brand must be Parcelable or Serializable.
                intent.putExtra("brand",brandAdapter.getItem(position));
                activity.startActivity(intent);
            }
        });
        typeAdapter = new HomeTypeAdapter(context, types);
        final View btnTypeMore = headerView.findViewById(R.id.btn_type_more);
        // The type adapter itself handles this button's click.
        btnTypeMore.setOnClickListener(typeAdapter);//按分类浏览全部动画
        // Only onChanged is overridden, so the button's visibility updates only on
        // notifyDataSetChanged. Every place that changes types calls that method, and item-range
        // notifications would leave the button stale.
        typeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {// 有分类时才显示"全部"
                btnTypeMore.setVisibility(types.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        typeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type row shows one extra item ahead of the types, so the list index is
                // position - 1. For example, position 0 selects the recommended list and position
                // 3 selects types.get(2).
                if (position == 0) {
                    currentType = null;
                }else{
                    currentType = types.get(position-1);
                }
                getNewData();
            }
        });

        rvBrand.setLayoutManager(brandsLayoutManager);
        rvBrand.setAdapter(brandAdapter);

        rvFavoType.setLayoutManager(typeLayoutManager);
        rvFavoType.setAdapter(typeAdapter);
        // Passing 0 as the orientation argument matches the horizontal layout set on
        // typeLayoutManager.
        rvFavoType.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        rvFavoType.setHasFixedSize(true);


        animAdapter = new HomeAnimAdapter(getActivity(),headerView,animations);
        animLayoutManager = new GridLayoutManager(getContext(), 2);
        // In the 2-column grid the header and footer rows span both columns, and each animation
        // takes one cell.
        animLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return animAdapter.isHeader(position)||animAdapter.isFooter(position)?2:1;
            }
        });

        headerView.findViewById(R.id.btn_type_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login. A user with no family or with the parent family first
                // picks a family, with isSetingType flagged. Only a concrete child family opens
                // its type settings directly.
                User user = KanKanApplication.getInstance().getCurrentUser();
                if (user == null) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
                    if (userFamily == null || userFamily.getFamilyId() == UserFamily.PARENT_FAMILY_ID) {
                        Intent intent = new Intent(activity, UserFamilyListActivity.class);
                        intent.putExtra("isSetingType",true);
                        activity.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(activity,AnimTypeSettingActivity.class);
                    intent.putExtra("userFamily",userFamily);
                    activity.startActivity(intent);

                }
            }
        });
        // Registered in onCreate and unregistered in onDestroy, so events are received for the
        // fragment's whole life, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void findViews() {
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        rvAnim = find(R.id.rv_anim);
    }

    @Override
    protected void setViews() {

        // The layout manager, adapter and listeners built in onCreate are attached here, once the
        // views from fragment_home have been found.
        rvAnim.setLayoutManager(animLayoutManager);
        rvAnim.setAdapter(animAdapter);
        rvAnim.addOnScrollListener(onScrollListener);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
        // Runs once, on first show. getTypes(false) accepts cached types without a server round
        // trip. The other loaders always show cached data and then call the server.
        getTypes(false);
        getBrands();
        getNewRecommendAnimation();
        getAdvertList();
        getUserFamilyControlSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register in onCreate, so the bus doesn't keep a
        // reference to this fragment.
        EventBus.getDefault().unregister(this);
    }

    private void getBrands() {
        try{
            // The string resource serves as the fallback when nothing is cached yet. Any parse
            // error is swallowed, so the network refresh below still runs.
            String jsonStr = (String) SharedPreferencesUtils.getData(context,"main_cache","home_brand",getString(R.string.default_home_brand_list));
            brands.clear();
            brands.addAll(JSON.parseArray(jsonStr,Brand.class));
            brandAdapter.notifyDataSetChanged();
        }catch (Exception ex){
        }

        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("isRecommend", 1);
        httpUtil.post("http://api.example/kk-service/brand/list", apiParams, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {
                JsonListBean<Brand> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Brand>>() {
                }.getType());
                // Only code 200 replaces the list and rewrites the cache. Failures and other codes
                // leave the cached brands on screen.
                if (jsonListBean.getCode() == 200) {
                    brands.clear();
                    brands.addAll(jsonListBean.getDataList());
                    SharedPreferencesUtils.putData(context,"main_cache","home_brand",JSON.toJSONString(brands));
                    brandAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getAdvertList(){
        try{
            String jsonStr = (String) SharedPreferencesUtils.getData(context,"main_cache","home_adver",getString(R.string.default_advert_list));
            advertisements.addAll(JSON.parseArray(jsonStr,Advertisement.class));
            adVpFragmentAdapter.notifyDataSetChanged();
            // The page limit equals the ad count, so every banner page stays alive off screen. For
            // example, 4 ads give a limit of 4.
            vpAds.setOffscreenPageLimit(adVpFragmentAdapter.getCount());
            // The banner view is told about the change separately from its adapter.
            vpAds.notifyDataSetChanged();
            vpAds.setVisibility(View.VISIBLE);
        }catch (Exception ex){

        }

        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("adType", 2);
        httpUtil.post("http://api.example/kk-service/advert/list", apiParams, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {
                JsonListBean<Advertisement> jsonListBean =
                        JSON.parseObject(result, new TypeReference<JsonListBean<Advertisement>>() {}.getType());
                if (200 == jsonListBean.getCode()) {
                    advertisements.clear();
                    advertisements.addAll(jsonListBean.getDataList());
                    SharedPreferencesUtils.putData(context,"main_cache","home_adver",JSON.toJSONString(advertisements));
                    adVpFragmentAdapter.notifyDataSetChanged();
                    // Same banner refresh as the cache path, run again after the list is replaced
                    // by server data.
                    vpAds.setOffscreenPageLimit(adVpFragmentAdapter.getCount());
                    vpAds.notifyDataSetChanged();
                    vpAds.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 从服务器获取动画类型
     */
    private void getTypeFromServer(UserFamily userFamily,String cacheKey){
        // One callback serves both endpoints below. It writes the result into the shared types
        // list and the ACache entry under the caller's key.
        OnRequest typeRequest = new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {

                JsonListBean<Type> typeJsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Type>>() {
                }.getType());
                if (typeJsonListBean.getCode() == 200) {
                    types.clear();
                    types.addAll(typeJsonListBean.getDataList());
                    // Pull-to-refresh is enabled only once a non-empty type list arrives. The
                    // shown code never disables it again.
                    if (!types.isEmpty()) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                    typeAdapter.notifyDataSetChanged();
                    // The third argument, 24 * 60 * 60 = 86400, is the lifetime given to ACache
                    // for this entry.
                    aCache.put(cacheKey, JSON.toJSONString(types), 24 * 60 * 60);
                }
            }
        };

        // Without a concrete family all types are fetched with GET. A child family's chosen types
        // are fetched by POST with its familyId.
        if(userFamily == null || userFamily.getFamilyId() == UserFamily.PARENT_FAMILY_ID){
            httpUtil.get("http://api.example/kk-service/type/list",typeRequest);
        }else{
            HashMap<String, Object> apiParams = new HashMap<>();
            apiParams.put("familyId", userFamily.getFamilyId());
            httpUtil.post("http://api.example/kk-service/userFamily/queryFamilyType", apiParams, typeRequest);
        }
    }

    /***
     * 获取动画类型
     * @param isForceFromServer 是否强制从服务器获取
     */
    private void getTypes(boolean isForceFromServer) {
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        // Guests and the parent family get an empty type row. The empty-list notify also hides the
        // "more" button through the observer set up in onCreate.
        if (KanKanApplication.getInstance().getCurrentUser() == null
                || userFamily == null || userFamily.getFamilyId() == UserFamily.PARENT_FAMILY_ID) {
            types.clear();
            typeAdapter.notifyDataSetChanged();
            return;
        }
        String cacheKey ;
        if(userFamily == null || userFamily.getFamilyId() == UserFamily.PARENT_FAMILY_ID){
            cacheKey= "type_all";
        }else{
            // The key is per family; for example, family id 7 uses "type_7". Switching families
            // therefore never shows another family's cached types.
            cacheKey = "type_" + userFamily.getFamilyId();
        }
        String typeJsonStr = aCache.getAsString(cacheKey);
        // With an empty cache the server is called. With cached data the list is shown at once and
        // refetched only when forced, as the user-change event does.
        if (TextUtils.isEmpty(typeJsonStr)) {
            getTypeFromServer(userFamily,cacheKey);
        } else {
            types.clear();
            types.addAll(JSONArray.parseArray(typeJsonStr, Type.class));
            typeAdapter.notifyDataSetChanged();
            if(isForceFromServer) {
                getTypeFromServer(userFamily, cacheKey);
            }
        }
    }

    /**
     * 根据类型获取最新数据
     */
    public void getNewData(){
        // With no type selected, a refresh means reloading the recommended list.
        if(currentType == null){
            getNewRecommendAnimation();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("anType", currentType.getTypeId());
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        if(userFamily != null && UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()){
            params.put("familyId", userFamily.getFamilyId());
        }
        httpUtil.post("http://api.example/kk-service/animation/query",params,new OnRequest(){
            @Override
            public void onStart() {
                // A fresh query always restarts paging at page 1 and shows both loading indicators
                // until a response or failure arrives.
                currentDataPage = 1;
                isLoadingData = true;
                swipeRefreshLayout.setRefreshing(true);
                animAdapter.setOnLoading(true);
            }

            @Override
            public void onFailure(String error) {
                isLoadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);
            }

            @Override
            public void onSuccess(String result) {
                isLoadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);

                JsonListBean<Animation> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Animation>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    // More pages exist while page < totalPage. For example, page 2 of 5 leaves it
                    // true, and page 5 of 5 turns it false, which stops load-more.
                    isHasMore = jsonListBean.getPage() < jsonListBean.getTotalPage();
                    animAdapter.setIsHasMore(isHasMore);
                    // A new query replaces the grid contents rather than appending.
                    animations.clear();
                    animations.addAll(jsonListBean.getDataList());
                    animAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 根据类型获取更多的数据
     */
    public void getMoreData(){
        // Once the last page has loaded, no request is made until a new-data load resets
        // isHasMore.
        if(!isHasMore){
            return;
        }
        if(currentType == null){
            getMoreRecommendAnimation();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        if(userFamily != null && UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()){
            params.put("familyId", userFamily.getFamilyId());
        }
        params.put("anType", currentType.getTypeId());
        // The page number is incremented before sending. For example, after page 1 this requests
        // page 2.
        params.put("page",++currentDataPage);
        httpUtil.post("http://api.example/kk-service/animation/query",params,new OnRequest(){
            @Override
            public void onStart() {
                isLoadingData = true;
                swipeRefreshLayout.setRefreshing(true);
                animAdapter.setOnLoading(true);
            }

            @Override
            public void onFailure(String error) {
                isLoadingData = false;
                // Undoes the pre-increment, so the next load-more asks for the same page again.
                currentDataPage--;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);
            }

            @Override
            public void onSuccess(String result) {
                isLoadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);

                JsonListBean<Animation> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Animation>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    isHasMore = jsonListBean.getPage() < jsonListBean.getTotalPage();
                    animAdapter.setIsHasMore(isHasMore);
                    animations.addAll(jsonListBean.getDataList());
                    // The merged list is rebuilt from ListUtils.removeRepeat's result, then copied
                    // back into the shared list the adapter holds.
                    ArrayList<Animation> animTmp = ListUtils.removeRepeat(animations);
                    animations.clear();
                    animations.addAll(animTmp);
                    animAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * 获取推荐的动画
     */
    private void getNewRecommendAnimation(){
        // The cache seeds the grid only when it is empty, so a refresh or event reload keeps the
        // current items visible while the request runs.
        if(animations.isEmpty()) {
            try {
                String jsonStr = (String) SharedPreferencesUtils.getData(context, "main_cache", "home_anim_recommend", getString(R.string.default_home_anim_recommend_list));
                animations.clear();
                animations.addAll(JSON.parseArray(jsonStr, Animation.class));
                animAdapter.notifyDataSetChanged();
            } catch (Exception ex) {

            }
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        if(userFamily != null && UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()){
            params.put("familyId", userFamily.getFamilyId());
        }
        // The recommended query differs from the type query only by isRecommend, and it sends no
        // anType.
        params.put("isRecommend","1");
        httpUtil.post("http://api.example/kk-service/animation/query",params,new OnRequest(){
            @Override
            public void onStart() {
                currentDataPage = 1;
                isLoadingData = true;
                swipeRefreshLayout.setRefreshing(true);
                animAdapter.setOnLoading(true);
            }

            @Override
            public void onFailure(String error) {
                isLoadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);
            }

            @Override
            public void onSuccess(String result) {
                isLoadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);

                JsonListBean<Animation> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Animation>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    isHasMore = jsonListBean.getPage() < jsonListBean.getTotalPage();
                    animAdapter.setIsHasMore(isHasMore);
                    animations.clear();
                    animations.addAll(jsonListBean.getDataList());
                    //缓存数据
                    SharedPreferencesUtils.putData(context,"main_cache","home_anim_recommend",JSON.toJSONString(animations));
                    animAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * 获取更多推荐的动画
     */
    private void getMoreRecommendAnimation(){
        // The page is incremented before the request is built. The failure callback decrements it
        // again.
        currentDataPage++;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page",currentDataPage);
        params.put("isRecommend","1");
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        if(userFamily != null && UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()){
            params.put("familyId", userFamily.getFamilyId());
        }
        httpUtil.post("http://api.example/kk-service/animation/query",params,new OnRequest(){
            @Override
            public void onStart() {
                isLoadingData = true;
                swipeRefreshLayout.setRefreshing(true);
                animAdapter.setOnLoading(true);
            }

            @Override
            public void onFailure(String error) {
                isLoadingData = false;
                // Rolls back the page so a failed load-more can be retried for the same page.
                currentDataPage--;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);
            }

            @Override
            public void onSuccess(String result) {
                isLoadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                animAdapter.setOnLoading(false);

                JsonListBean<Animation> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Animation>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    isHasMore = jsonListBean.getPage() < jsonListBean.getTotalPage();
                    animAdapter.setIsHasMore(isHasMore);

                    animations.addAll(jsonListBean.getDataList());
                    // Same merge and rebuild as getMoreData, applied to the recommended list.
                    ArrayList<Animation> animTmp = ListUtils.removeRepeat(animations);
                    animations.clear();
                    animations.addAll(animTmp);

                    animAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                Intent intent = new Intent(activity, FavoriteActivity.class);
                // Opening favorites goes through the two-argument startActivity helper, unlike the
                // other menu items, which call activity.startActivity directly.
                startActivity(intent, true);
                return true;
            case R.id.action_history:
                Intent intentHistory = new Intent(activity, PlayRecordActivity.class);
                activity.startActivity(intentHistory);
                return true;
            case R.id.action_search:
                Intent intentSearch = new Intent(activity, SearchActivity.class);
                activity.startActivity(intentSearch);
                return true;
            // The home/up item is consumed without any action.
            case android.R.id.home:

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh reloads page 1 of the current selection, either the chosen type or the
     * recommended list.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            HomeFragment.this.getNewData();
        }
    };

    /**
     * Triggers load-more when scrolling stops near the end of the grid.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        private int lastVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Recorded on every scroll event, and only acted on once the scroll settles.
            lastVisibleItem = animLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Load-more fires when the last visible position is within two of the item count,
                // which includes the header and footer. For example, with 20 items, last visible
                // 18 gives 20 >= 20. It is skipped while a request runs or no pages remain.
                if (lastVisibleItem + 2 >= animAdapter.getItemCount() && isHasMore && !isLoadingData) {
                    getMoreData();
                }
            }
        }
    };

    /**
     * Runs on the main thread because it touches adapters and views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(UserInfoChangeEvent event) {
        // A family switch, logout or type-preference change resets the type row to position 0 and
        // forces the types to be refetched. It also reloads the recommended grid and the family's
        // control settings.
        if (event.isUserFamilySwitch() || event.isUserLogout() || event.isCurrentUserFamilyFavoTypeUpdate()) {
            currentType = null;
            typeAdapter.setCurrentSelectedPosition(0);
            getTypes(true);
            getNewRecommendAnimation();
            getUserFamilyControlSetting();
        }
    }

    /**
     * 获取用户家庭控制设置
     */
    private void getUserFamilyControlSetting(){
        // Control settings exist only for a logged-in user with a concrete child family. Otherwise
        // nothing is requested.
        User user = KanKanApplication.getInstance().getCurrentUser();
        final UserFamily userFamily =  KanKanApplication.getInstance().getCurrentUserFamily();
        if(user == null || userFamily == null || UserFamily.PARENT_FAMILY_ID == userFamily.getFamilyId()){
            return;
        }
        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("familyId", userFamily.getFamilyId());
        httpUtil.post("http://api.example/kk-service/userFamily/getFamilyControlSetting", apiParams, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {
                JsonBean<JSONObject> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>() {
                }.getType());
                if (200 == jsonBean.getCode()) {
                    JSONObject json = jsonBean.getData();
                    // Each setting is copied only when its key is present, so absent keys keep the
                    // values already stored on userFamily.
                    if(json.containsKey("controlAge")) {
                        String controlAge = json.getString("controlAge");
                        userFamily.setControlAge(controlAge);
                    }
                    if(json.containsKey("controlTime")) {
                        String controlTime = json.getString("controlTime");
                        userFamily.setControlTime(controlTime);
                        // The time type and content are read only when controlTime is "1",
                        // ignoring case, and both keys are present.
                        if(controlTime.equalsIgnoreCase("1")) {
                            if (json.containsKey("controlTimeType")
                                    && json.containsKey("controlTimeContent")) {
                                // controlTimeType is read as an int and stored back as its decimal
                                // string. For example, 2 becomes "2".
                                int controlTimeType = json.getIntValue("controlTimeType");
                                String controlTimeContent = json.getString("controlTimeContent");
                                userFamily.setControlTimeType(String.valueOf(controlTimeType));
                                userFamily.setControlTimeContent(controlTimeContent);
                            }
                        }
                    }
                    // The same userFamily object captured before the request is written back as
                    // the current family, now carrying the updated control settings.
                    KanKanApplication.getInstance().setCurrentUserFamily(userFamily);
                }
            }
        });
    }
}
