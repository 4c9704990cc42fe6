/*
 * Shows a grid of commodities loaded from the commodity list service, filtered by brand id, type
 * id, search keyword and a sort code held in fields. The brand, type and sort popups, the search
 * box and pull-to-refresh each update those fields and then call getData, which replaces the list
 * with page 1. Scrolling to the bottom calls getMoreData, which appends the next page worked out
 * from the list size. The brand popup reads brands from a disk cache on an io thread and falls
 * back to the server, keeping allBrands as the full list and brands as the shown subset.
 * canLoadMore is shared between the two loaders: getData's success sets it, and getMoreData clears
 * it once the server total is reached.
 */
package cn.zenvoto.family.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.adapter.CommodityAdapter;
import cn.zenvoto.family.adapter.CommodityBrandAdapter;
import cn.zenvoto.family.adapter.CommodityStringAdapter;
import cn.zenvoto.family.adapter.CommodityTypeAdapter;
import cn.zenvoto.family.comparable.BrandCharacterComparable;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityType;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.ACache;
import cn.zenvoto.family.widget.BorderScrollView;
import cn.zenvoto.family.widget.ScrollGridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商品
 */
public class MallFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BorderScrollView.OnBorderListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * The column count of this grid, 2 or 1, is what onOptionsItemSelected reads to decide which
     * layout and adapter flag to switch to.
     */
    private ScrollGridView gvMall;

    /**
     * Every adapter instance is built over this one list. getData clears and refills it,
     * getMoreData appends to it, and onItemClick indexes it by position, so it is always changed
     * in place and never reassigned.
     */
    private List<Commodity> commodities = new ArrayList<>();
    private CommodityAdapter adapter;

    private TextView tvBrand;
    private TextView tvClassify;
    private TextView tvFilter;

    /**
     * allBrands keeps the full brand list from the cache or the server. brands is the filtered
     * copy the popup list shows, rebuilt from allBrands by getHotBrand, so narrowing to a group
     * never loses brands.
     */
    private List<Brand> allBrands = new ArrayList<>();
    private List<Brand> brands = new ArrayList<>();
    private CommodityBrandAdapter brandAdapter;
    private List<CommodityType> commodityTypes = new ArrayList<>();
    private CommodityTypeAdapter typeAdapter;
    /**
     * Labels for the sort popup. showOrderPopup maps a label's position to an orderBy code in its
     * switch, so the order of the adds must match the cases there.
     */
    private List<String> orders = new ArrayList<>();
    private String brandId = null;//默认查询所有品牌(带品牌Id搜索条件)
    private String typeId = null;//默认查询所有分类(带类型Id搜索条件)
    private String orderBy = "01";//默认最新排序
    /**
     * Starts as "" and is set only to a non-null query or to "". The isEmpty checks in getData and
     * getMoreData therefore never see null.
     */
    private String searchStr = "";//搜索框中的内容

    private SwipeRefreshLayout swipeRefreshLayout;
    private BorderScrollView svContent;
    private View layoutLoadMore;//分页加载更多

    /**
     * A single HttpUtil instance carries every request this fragment makes: commodities, brands
     * and types.
     */
    private HttpUtil httpUtil = new HttpUtil();

    private SearchView searchView;

    /**
     * Applied to brands only after a letter-group filter, flags 4 to 7.
     */
    private BrandCharacterComparable brandCharacterComparable = new BrandCharacterComparable();
    /**
     * Static, so the one-second throttle in isFastClick is shared by every instance of this
     * fragment in the process.
     */
    private static long lastClickTime;
    /**
     * onBottom checks this before paging. It is set back to true by each successful getData and
     * cleared by getMoreData when the server total is reached.
     */
    private boolean canLoadMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built before findViews attaches it to gvMall. onOptionsItemSelected pairs the false flag
        // with the two-column layout.
        adapter = new CommodityAdapter(context, commodities, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    protected void findViews() {
        // getData's callbacks use swipeRefreshLayout, which is assigned below, so a request must
        // not start before this method has run.
        gvMall = find(R.id.gv_mall);
        gvMall.setAdapter(adapter);
        gvMall.setOnItemClickListener(this);
        /* 三个筛选条件 */
        find(R.id.rl_brand).setOnClickListener(this);
        find(R.id.rl_classify).setOnClickListener(this);
        find(R.id.rl_filter).setOnClickListener(this);
        // These three labels show the current brand, type and sort choice. onClick recolours them
        // and compares tvBrand's text to tell whether a brand filter is active.
        tvBrand = find(R.id.tv_1);
        tvClassify = find(R.id.tv_2);
        tvFilter = find(R.id.tv_3);
        /* 下拉刷新 */
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        /* 分页加载 */
        layoutLoadMore = find(R.id.layout_load_more);
        // Reaching the bottom edge of this scroll view calls onBottom, which may start loading the
        // next page.
        svContent = find(R.id.sv_content);
        svContent.setOnBorderListener(this);
    }

    /**
     * 从服务器获取数据
     */
    private void getData() {
        // The page is fixed at "1" so the reply replaces the list. brandId and typeId are sent
        // only when non-empty, so a null or "" id means all brands or all types, and keyWord is
        // sent only when there is search text.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "1");
        map.put("count", 8);
        if (brandId != null && !brandId.isEmpty())
            map.put("brandId", brandId);
        if (typeId != null && !typeId.isEmpty())
            map.put("commodityType", typeId);
        if (!searchStr.isEmpty())
            map.put("keyWord", searchStr);
        map.put("orderBy", orderBy);
        // onStart shows the refresh spinner, and both onFailure and onSuccess hide it again.
        httpUtil.post("http://mall-api.example/service/commodity/list", map, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(String message) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                // The TypeReference keeps the generic element type, so getDataList yields
                // Commodity objects and not plain JSON maps.
                JsonListBean<Commodity> jsonListBean =
                        JSONObject.parseObject(result, new TypeReference<JsonListBean<Commodity>>() {
                        }.getType());
                // Any code other than 200 leaves the current list and canLoadMore unchanged. A 200
                // replaces the list with page 1 and re-enables paging.
                if (jsonListBean.getCode() == 200) {
                    canLoadMore = true;
                    commodities.clear();
                    commodities.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void setViews() {
        // Loads only when the list is empty, so setting the views up again after the list was
        // filled does not fetch page 1 again.
        if (commodities.isEmpty())
            getData();
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped Commodity is passed under the extra "commodity". Position indexes commodities
        // directly because the adapter is backed by that same list.
        Intent intent = new Intent(activity, CommodityDetailActivity.class);
        intent.putExtra("commodity", commodities.get(position));
        activity.startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // searchView is assigned only here, once the options menu is created. onClose,
        // onBackPressed and onQueryTextSubmit all read it.
        inflater.inflate(R.menu.menu_mall, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);//输入监听
        searchView.setOnCloseListener(this);//关闭监听
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 隐藏键盘
     *
     * @param view 绑定点击事件的view
     */
    private void closeKeyboard(View view) {
        // The keyboard is hidden through the window token of the given view, so the view must be
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 搜索框提交监听
     *
     * @param query 搜索框文本
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting stores the query and reloads page 1, so submitting "tea" makes getData send
        // keyWord "tea". Returning true reports the submit as handled to SearchView.
        if (query != null) {
            searchStr = query;
            getData();
            closeKeyboard(searchView);
        }
        return true;
    }

    /**
     * 搜索框文字变化监听
     *
     * @param newText 变化后的新文本
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text only resets searchStr and does not reload. The list stays filtered
        // until the next submit, close or refresh.
        if (newText.isEmpty())
            searchStr = "";
        return true;
    }

    /**
     * 搜索框 关键词清空时关闭动作的回调
     *
     * @return false, 保留SearchView默认的关闭动作
     */
    @Override
    public boolean onClose() {
        // The list is reloaded without a keyword only when the box is empty at close time.
        // Returning false lets SearchView carry on with its own close.
        String str = searchView.getQuery().toString();
        if (TextUtils.isEmpty(str)) {
            searchStr = "";
            getData();
        }
        return false;
    }

    /**
     * 搜索框是展开状态时,先收起搜索框
     *
     * @return 是否已处理返回键
     */
    public boolean onBackPressed() {
        // When the search box is expanded, the back press only collapses it and is reported as
        // consumed. Otherwise false lets the caller handle back normally.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here. Only the default branch takes the value from the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_order:
                // Switches between two columns and one. A new adapter is built because the layout
                // flag is a constructor argument, and both adapters share the commodities list.
                if (gvMall.getNumColumns() == 2) {//默认
                    gvMall.setNumColumns(1);
                    adapter = new CommodityAdapter(context, commodities, true);
                    gvMall.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {//改变
                    gvMall.setNumColumns(2);
                    adapter = new CommodityAdapter(context, commodities, false);
                    gvMall.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            // An item with id 0 is reported as handled and does nothing.
            case 0:
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // For each of the three header tabs, the tapped tab's label turns bgcolor and the other
        // two turn gray_one.
        if (v.getId() == R.id.rl_brand) {
            tvBrand.setTextColor(getResources().getColor(R.color.bgcolor));
            tvClassify.setTextColor(getResources().getColor(R.color.gray_one));
            tvFilter.setTextColor(getResources().getColor(R.color.gray_one));
            // The brand tab works as a toggle. While the label still shows the default brand
            // string, it opens the popup. Once a brand is chosen the label shows that brand's
            // name, so the next tap clears brandId, restores the label and reloads instead of
            // opening the popup.
            if (tvBrand.getText().toString().equals(getResources().getString(R.string.brand))) {
                showBrandPopup(v);
            } else {
                tvBrand.setText(R.string.brand);
                brandId = null;
                getData();
            }
        } else if (v.getId() == R.id.rl_classify) {
            tvClassify.setTextColor(getResources().getColor(R.color.bgcolor));
            tvBrand.setTextColor(getResources().getColor(R.color.gray_one));
            tvFilter.setTextColor(getResources().getColor(R.color.gray_one));
            showTypePopup(v);
        } else if (v.getId() == R.id.rl_filter) {
            tvFilter.setTextColor(getResources().getColor(R.color.bgcolor));
            tvClassify.setTextColor(getResources().getColor(R.color.gray_one));
            tvBrand.setTextColor(getResources().getColor(R.color.gray_one));
            showOrderPopup(v);
        } else if (v.getId() == R.id.tv_all) {
            getHotBrand(1);
        } else if (v.getId() == R.id.tv_hot) {
            getHotBrand(2);
        } else if (v.getId() == R.id.tv_merchant) {
            getHotBrand(3);
        } else if (v.getId() == R.id.tv_pinyin_a) {
            getHotBrand(4);
        } else if (v.getId() == R.id.tv_pinyin_h) {
            getHotBrand(5);
        } else if (v.getId() == R.id.tv_pinyin_o) {
            getHotBrand(6);
        } else if (v.getId() == R.id.tv_pinyin_u) {
            getHotBrand(7);
        }
    }

    private void showOrderPopup(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_order_item, null);
        // The list is rebuilt on each opening, so the labels always line up with positions 0 to 5
        // in the switch below.
        orders.clear();
        orders.add(getString(R.string.time_n_order));
        orders.add(getString(R.string.time_o_order));
        orders.add(getString(R.string.price_l_order));
        orders.add(getString(R.string.price_h_order));
        orders.add(getString(R.string.integral_l_order));
        orders.add(getString(R.string.integral_h_order));
        GridView lvContent = (GridView) contentView.findViewById(R.id.lv_brand);
        View emptyView = contentView.findViewById(R.id.empty_list_view);
        lvContent.setEmptyView(emptyView);
        CommodityStringAdapter orderAdapter = new CommodityStringAdapter(context, orders);
        lvContent.setAdapter(orderAdapter);
        // A focusable popup with outside touch enabled and a background drawable set, so a touch
        // outside the popup dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label takes the chosen text. The position picks the orderBy code, and any
                // position outside 0 to 5 falls back to "01".
                tvFilter.setText(orders.get(position));
                switch (position) {
                    case 0://最新
                        orderBy = "01";
                        break;
                    case 1://最早
                        orderBy = "00";
                        break;
                    case 2://价格低到高
                        orderBy = "10";
                        break;
                    case 3://价格高到低
                        orderBy = "11";
                        break;
                    case 4://积分低到高
                        orderBy = "20";
                        break;
                    case 5://积分高到低
                        orderBy = "21";
                        break;
                    default://默认最新
                        orderBy = "01";
                        break;
                }
                getData();
                popupWindow.dismiss();
            }
        });
    }

    private void showBrandPopup(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_brand_item, null);
        // getBrand loads asynchronously and delivers on the main thread. Its result is handled
        // after this method returns, by which point brandAdapter below has been assigned.
        getBrand();
        View viewAll = contentView.findViewById(R.id.tv_all);
        viewAll.setOnClickListener(this);
        View viewHot = contentView.findViewById(R.id.tv_hot);
        viewHot.setOnClickListener(this);
        View viewMerchant = contentView.findViewById(R.id.tv_merchant);
        viewMerchant.setOnClickListener(this);
        View viewA = contentView.findViewById(R.id.tv_pinyin_a);
        viewA.setOnClickListener(this);
        View viewH = contentView.findViewById(R.id.tv_pinyin_h);
        viewH.setOnClickListener(this);
        View viewO = contentView.findViewById(R.id.tv_pinyin_o);
        viewO.setOnClickListener(this);
        View viewU = contentView.findViewById(R.id.tv_pinyin_u);
        viewU.setOnClickListener(this);
        ListView lvContent = (ListView) contentView.findViewById(R.id.lv_brand);
        // The popup list is bound to brands, the filtered view, and not to allBrands.
        brandAdapter = new CommodityBrandAdapter(context, brands);
        lvContent.setAdapter(brandAdapter);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The brand id is stored as a string for the request. The label switches to the
                // brand name, which onClick later compares against the default text to detect an
                // active filter.
                brandId = String.valueOf(brands.get(position).getBrandId());
                tvBrand.setText(brands.get(position).getBrandName());
                getData();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 获取品牌
     *
     * @param flag 1:全部品牌,2:热门品牌,3:商家品牌,
     *             4:品牌首字母包含ABCDEFG,5:品牌首字母包含HIJKLMN,6:品牌首字母包含OPQRST,7:品牌首字母包含UVWXYZ
     */
    private void getHotBrand(int flag) {
        // brands is emptied and rebuilt from allBrands for each call, and a flag outside 1 to 7
        // leaves it empty. Flags 2 and 3 both keep brands whose isRecommend is "1". Flags 1 to 3
        // keep the order of allBrands, and flags 4 to 7 are sorted afterwards.
        brands.clear();
        if (flag == 1) {
            brands.addAll(allBrands);
        } else if (flag == 2) {
            for (Brand brand : allBrands) {
                if (brand.getIsRecommend().equals("1"))
                    brands.add(brand);
            }
        } else if (flag == 3) {//暂时和热门一样
            for (Brand brand : allBrands) {
                if (brand.getIsRecommend().equals("1"))
                    brands.add(brand);
            }
        } else if (flag == 4) {
            for (Brand brand : allBrands) {
                // A brand is kept when its upper-cased search index occurs within the letter range
                // string, e.g. "C" is found in "ABCDEFG"; a brand with no index is in no group.
                String search = brand.getSearchIndex();
                if (search != null) {
                    // contains matches any substring, so an index of "cd" becomes "CD" and is
                    // found in "ABCDEFG", while "AC" is not found there.
                    if (getPinyinAG().contains(search.toUpperCase())) {
                        brands.add(brand);
                    }
                } else {
                    continue;
                }
            }
            // Sorting happens after filtering, so only the brands in this letter group are ordered
            // by the comparator.
            Collections.sort(brands, brandCharacterComparable);
        } else if (flag == 5) {
            for (Brand brand : allBrands) {
                String search = brand.getSearchIndex();
                if (search != null) {
                    if (getPinyinHN().contains(search.toUpperCase())) {
                        brands.add(brand);
                    }
                } else {
                    continue;
                }
            }
            Collections.sort(brands, brandCharacterComparable);
        } else if (flag == 6) {
            for (Brand brand : allBrands) {
                String search = brand.getSearchIndex();
                if (search != null) {
                    if (getPinyinOT().contains(search.toUpperCase())) {
                        brands.add(brand);
                    }
                } else {
                    continue;
                }
            }
            Collections.sort(brands, brandCharacterComparable);
        } else if (flag == 7) {
            for (Brand brand : allBrands) {
                String search = brand.getSearchIndex();
                if (search != null) {
                    if (getPinyinUZ().contains(search.toUpperCase())) {
                        brands.add(brand);
                    }
                } else {
                    continue;
                }
            }
            Collections.sort(brands, brandCharacterComparable);
        }
        brandAdapter.notifyDataSetChanged();
    }

    /**
     * These four strings are the letter ranges for groups 4 to 7 in getHotBrand.
     */
    private String getPinyinAG() {
        return "ABCDEFG";
    }

    private String getPinyinHN() {
        return "HIJKLMN";
    }

    private String getPinyinOT() {
        return "OPQRST";
    }

    private String getPinyinUZ() {
        return "UVWXYZ";
    }

    private void showTypePopup(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_type_item, null);
        // The request's success handler notifies typeAdapter, which is assigned a few lines below.
        // Until a reply succeeds, the popup shows whatever commodityTypes already holds.
        getCommodityType();
        GridView lvContent = (GridView) contentView.findViewById(R.id.gv_type);
        View emptyView = contentView.findViewById(R.id.empty_list_view);
        lvContent.setEmptyView(emptyView);
        typeAdapter = new CommodityTypeAdapter(context, commodityTypes);
        lvContent.setAdapter(typeAdapter);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一项"全部"没有id：不按分类筛选
                typeId = position == 0 ? null : String.valueOf(commodityTypes.get(position).getId());
                // At position 0 the label becomes "全部", the placeholder type added in
                // getCommodityType.
                tvClassify.setText(commodityTypes.get(position).getTypeName());
                getData();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 本地品牌数据获取
     */
    private void getBrand() {
        // The cache is opened under the name "kf_brand" and read on an io thread, and the parsed
        // list is delivered on the main thread.
        final ACache acache = ACache.get(context, "kf_brand");
        Observable.just("").map(new Func1<String, List<Brand>>() {
            @Override
            public List<Brand> call(String input) {
                String jsonStr = acache.getAsString("cache_brand_all");
                // An empty cached string becomes null, which makes onNext fall back to the server.
                // A parse exception goes to onError, which falls back as well.
                return TextUtils.isEmpty(jsonStr) ? null : JSONArray.parseArray(jsonStr, Brand.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Brand>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getBrandFromServer();
            }

            @Override
            public void onNext(List<Brand> data) {
                // A non-empty cached list replaces both allBrands and brands, so the popup first
                // shows every brand.
                if (data != null && !data.isEmpty()) {
                    brands.clear();
                    brands.addAll(data);
                    allBrands.clear();
                    allBrands.addAll(data);
                    brandAdapter.notifyDataSetChanged();
                } else {
                    getBrandFromServer();
                }
            }
        });
    }

    private void getBrandFromServer() {
        HashMap<String, Object> map = new HashMap<>();
        // A count of 1000 asks for the brands in one request, with no page parameter.
        map.put("count", 1000);
        httpUtil.post("http://mall-api.example/service/brand/list", map, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String result) {
                JsonListBean<Brand> jsonListBean =
                        JSONObject.parseObject(result, new TypeReference<JsonListBean<Brand>>() {
                        }.getType());
                // On a failure or a code other than 200, the brand lists are left as they were.
                if (jsonListBean.getCode() == 200) {
                    brands.clear();
                    brands.addAll(jsonListBean.getDataList());
                    allBrands.clear();
                    allBrands.addAll(jsonListBean.getDataList());
                    brandAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getCommodityType() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("count", 1000);
        httpUtil.post("http://mall-api.example/service/commodity/listType", map, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String result) {
                JsonListBean<CommodityType> jsonListBean =
                        JSONObject.parseObject(result, new TypeReference<JsonListBean<CommodityType>>() {
                        }.getType());
                if (jsonListBean.getCode() == 200) {
                    commodityTypes.clear();
                    // A placeholder type with only a name is placed at index 0. The type popup's
                    // click handler treats that position as no type filter.
                    CommodityType allType = new CommodityType();
                    allType.setTypeName("全部");
                    commodityTypes.add(allType);
                    commodityTypes.addAll(jsonListBean.getDataList());
                    typeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 分页加载更多
     */
    private void getMoreData() {
        HashMap<String, Object> map = new HashMap<>();
        // The page number comes from the number of items already held, with 8 items per page. The
        // filter, keyword and sort parameters follow those in getData.
        map.put("page", getPage(commodities.size(), 8));
        map.put("count", 8);
        if (brandId != null)
            map.put("brandId", brandId);
        if (typeId != null)
            map.put("commodityType", typeId);
        if (!searchStr.isEmpty())
            map.put("keyWord", searchStr);
        map.put("orderBy", orderBy);
        httpUtil.post("http://mall-api.example/service/commodity/list", map, new OnRequest() {
            @Override
            public void onStart() {
                // The load-more footer is visible only while this request is in flight.
                layoutLoadMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                layoutLoadMore.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                layoutLoadMore.setVisibility(View.GONE);
                JsonListBean<Commodity> jsonListBean =
                        JSONObject.parseObject(result, new TypeReference<JsonListBean<Commodity>>() {
                        }.getType());
                if (jsonListBean.getCode() == 200) {
                    // A page is appended only while the held count differs from the server total.
                    // For example, with a total of 20 and 16 items held, the page is added.
                    if (jsonListBean.getTotalCount() != commodities.size()) {
                        commodities.addAll(commodities.size(), jsonListBean.getDataList());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Once the held count equals the server total, canLoadMore is cleared and onBottom
                // stops paging. Only getData sets it back to true.
                if (jsonListBean.getTotalCount() == commodities.size()) {
                    canLoadMore = false;
                }
            }
        });
    }

    private int getPage(int nowSize, int pageCount) {
        // When pageCount is 0 the result is 0, and when nowSize is 0 it is 1. For an exact
        // multiple it is nowSize/pageCount+1, so 16 items at 8 per page gives 3. Otherwise it is
        // nowSize/pageCount+2, so 13 items at 8 per page gives 1+2=3.
        int page = 1;
        if (pageCount == 0) {
            page = 0;
        } else {
            if (nowSize != 0) {
                int remain = nowSize % pageCount;
                if (remain == 0) {
                    page = nowSize / pageCount + 1;
                } else {
                    page = nowSize / pageCount + 2;
                }
            }
        }
        return page;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the current brand, type, keyword and sort.
        getData();
    }

    @Override
    public void onTop() {

    }

    /**
     * Paging runs only when the throttle allows it and canLoadMore is still set.
     */
    @Override
    public void onBottom() {
        // An edge event that arrives within one second of the last accepted one is ignored, so
        // repeated bottom events do not start overlapping page requests.
        if (!isFastClick()) {
            if (canLoadMore) {
                getMoreData();
            }
        }
    }

    public boolean isFastClick() {
        // Returns false and records the time when at least 1000 ms have passed since the last
        // accepted call, and returns true otherwise without updating the time. With lastClickTime
        // at 5000, a call at 5600 gives true, while a call at 6000 gives false and stores 6000.
        // lastClickTime starts at 0, so the first call passes.
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= 1000) {
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }

}
