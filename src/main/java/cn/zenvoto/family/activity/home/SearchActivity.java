/*
 * Runs the search screen. It reads a keyword from the text field and a type from the spinner,
 * saves the keyword as a search history entry, and posts it with the current family id to one of
 * four endpoints. An "all" search fills three short lists in a scroll view, one each for
 * animations, brands and commodities, and shows a section's "more" button once it holds three or
 * more items. A single-type search moves that type's adapter into the paging list lvContent, which
 * loads further pages on demand. The keyword, family id and page travel in the shared apiParams
 * map, while currentPage and the three item lists are shared by the first-page and load-more
 * callbacks.
 */
package cn.zenvoto.family.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.activity.type.BrandDetailActivity;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.db.SearchHistoryDao;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.SearchHistory;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.InputMethodUtils;
import cn.zenvoto.family.utils.SharedPreferencesUtils;
import cn.zenvoto.family.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Type codes stored as lvContent's tag by the single-type searches, so onLoadMore knows which
	 * load-more method to call; the values only need to differ from each other.
	 */
	private static final int CURRENT_TYPE_ANIM = 1;
	private static final int CURRENT_TYPE_BRAND = 2;
	private static final int CURRENT_TYPE_COMMODITY = 3;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Request parameters shared by every search call; getHotSearchBrands builds its own local map
	 * instead, so its isRecommend flag never reaches the search endpoints.
	 */
	private HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private ActionBar actionBar;
	private XListView lvContent;
	private EditText etSearch;
	private Spinner spType;
	private ListView lvAnimation, lvBrand, lvCommodity;
	private GridView gvHotSearch, gvSearchHistroy;
	private View tvAnimEmpty, tvBrandEmpty, tvCommodityEmpty, btnAnimMore,
			btnBrandMore, btnCommodityMore;
	private ScrollView scrollView;
	private View layoutAnim, layoutBrand, layoutCommodity, layoutSearch,
			layoutSearchHistory;
	/**
	 * Each adapter is built over one of the lists below, and those lists are only ever changed in
	 * place with clear and addAll, followed by notifyDataSetChanged on the matching adapter.
	 */
	private CommonAdapter<Animation> animationAdapter;
	private CommonAdapter<Brand> brandAdapter, hotSearchAdapter;
	private CommonAdapter<Commodity> commodityAdapter;
	private CommonAdapter<SearchHistory> searchHistoryAdapter;
	private List<Animation> animations = new ArrayList<Animation>();
	private List<Brand> brands = new ArrayList<Brand>();
	private List<Commodity> commodities = new ArrayList<Commodity>();
	/**
	 * Callbacks for the first-page searches, created on the first search of their kind and reused
	 * afterwards; each load-more call builds a fresh callback instead.
	 */
	private OnRequest allRequest, animRequest, brandRequest, commodityRequest;
	/**
	 * Read once when the activity object is created; when it is null no familyId is put into
	 * apiParams.
	 */
	private UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
	/**
	 * Page number sent by the single-type searches; it starts at 1 for each first-page search.
	 */
	private int currentPage = 1;
	private ArrayList<Brand> hotSearchBrands = new ArrayList<Brand>();
	private ArrayList<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
	private SearchHistoryDao searchHistoryDao = new SearchHistoryDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
	}

	/**
	 * Binds views, adapters and listeners, then fills the hot-search and history grids.
	 * getHotSearchBrands and getSearchHistories run last because they notify adapters that must
	 * already exist.
	 */
	private void initViews() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		spType = find(R.id.sp_search_type);
		etSearch = find(R.id.et_search);
		SpinnerAdapter adapter = ArrayAdapter.createFromResource(this,
				R.array.search_type, android.R.layout.simple_list_item_1);
		spType.setAdapter(adapter);
		// One set of display options shared by the three image-showing adapters.
		DisplayImageOptions displayImageOptions = ImageLoderConstants.DisplayOptions
				.getDefaultDisplayOptions();
		animationAdapter = new CommonAdapter<Animation>(this, animations,
				R.layout.item_search_anim_list) {
			@Override
			public void convert(CommonViewHolder helper, int position,
					Animation item) {
				helper.setText(R.id.tv_anim_name, item.getAnName());
				helper.displayImage(R.id.iv_anim, item.getAnImage(),
						displayImageOptions);
			}
		};
		// Brands reuse the animation row layout, so the brand name and logo go into the animation
		// row's view ids.
		brandAdapter = new CommonAdapter<Brand>(this, brands,
				R.layout.item_search_anim_list) {
			@Override
			public void convert(CommonViewHolder helper, int position,
					Brand item) {
				helper.setText(R.id.tv_anim_name, item.getBrandName());
				helper.displayImage(R.id.iv_anim, item.getBrandLogo(),
						displayImageOptions);
			}
		};
		commodityAdapter = new CommonAdapter<Commodity>(this, commodities,
				R.layout.item_search_commodity_list) {
			@Override
			public void convert(CommonViewHolder helper, int position,
					Commodity item) {
				helper.setText(R.id.tv_commodity_name, item.getCommodityName());
				helper.setText(R.id.tv_price,
						String.valueOf(item.getCommodityScorePrice()));
				helper.setText(R.id.tv_stock,
						String.valueOf(item.getCommodityStock()));
				helper.displayImage(R.id.iv_commodity,
						item.getCommodityImage(), displayImageOptions);
			}
		};
		tvAnimEmpty = find(R.id.tv_anim_empty);
		tvBrandEmpty = find(R.id.tv_brand_empty);
		tvCommodityEmpty = find(R.id.tv_commodity_empty);
		lvAnimation = find(R.id.lv_anim);
		lvBrand = find(R.id.lv_brand);
		lvCommodity = find(R.id.lv_commodity);
		// The commodity listener is also set on lvContent by searchCommodity, so one listener
		// serves both lists.
		lvCommodity.setOnItemClickListener(commodityItemClickListener);
		lvAnimation.setAdapter(animationAdapter);
		lvAnimation.setEmptyView(tvAnimEmpty);
		lvAnimation.setOnItemClickListener(animItemClickListener);
		lvBrand.setAdapter(brandAdapter);
		lvBrand.setEmptyView(tvBrandEmpty);
		lvBrand.setOnItemClickListener(brandItemClickListener);
		lvCommodity.setAdapter(commodityAdapter);
		lvCommodity.setEmptyView(tvCommodityEmpty);
		// Pull-to-refresh stays off; pull-to-load is switched on only by a single-type search's
		// success callback, according to the server's hasMoreData flag.
		lvContent = find(R.id.lv_content);
		lvContent.setPullRefreshEnable(false);
		lvContent.setPullLoadEnable(false);
		find(R.id.btn_search).setOnClickListener(this);
		btnAnimMore = find(R.id.btn_anim_more);
		btnAnimMore.setOnClickListener(this);
		btnBrandMore = find(R.id.btn_brand_more);
		btnBrandMore.setOnClickListener(this);
		btnCommodityMore = find(R.id.btn_commodity_more);
		btnCommodityMore.setOnClickListener(this);
		scrollView = find(R.id.scrollView);
		layoutAnim = find(R.id.layout_anim);
		layoutBrand = find(R.id.layout_brand);
		layoutCommodity = find(R.id.layout_commodity);
		lvContent.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Any exception here, including a failed cast of the tag, is swallowed, so a
				// load-more gesture can silently do nothing.
				try {
					// the tag holds the type of the current single-type search
					Object tag = lvContent.getTag();
					// The tag is null until the first single-type search, so load-more does
					// nothing before that.
					if (tag != null) {
						int currentType = (Integer) tag;
						if (CURRENT_TYPE_ANIM == currentType) {
							searchAnimMore();
						} else if (CURRENT_TYPE_BRAND == currentType) {
							searchBrandMore();
						} else {
							searchCommodiyMore();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		gvHotSearch = find(R.id.gv_hot_search);
		hotSearchAdapter = new CommonAdapter<Brand>(this, hotSearchBrands,
				R.layout.item_growup_setting_gridview) {

			@Override
			public void convert(CommonViewHolder helper, int position,
					Brand item) {
				helper.setText(R.id.tv_growup_name, item.getBrandName());
			}
		};
		gvHotSearch.setAdapter(hotSearchAdapter);
		// A hot-search tap copies the brand name into the field and searches with whichever type
		// the spinner currently shows.
		gvHotSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				etSearch.setText(hotSearchBrands.get(position).getBrandName());
				search();
			}
		});
		getHotSearchBrands();
		gvSearchHistroy = find(R.id.gv_search_history);
		searchHistoryAdapter = new CommonAdapter<SearchHistory>(this,
				searchHistories, R.layout.item_growup_setting_gridview) {
			@Override
			public void convert(CommonViewHolder helper, int position,
					SearchHistory item) {
				helper.setText(R.id.tv_growup_name, item.getSearchStr());
			}
		};
		gvSearchHistroy.setAdapter(searchHistoryAdapter);
		// A history tap works the same way, reusing the stored search text.
		gvSearchHistroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				etSearch.setText(searchHistories.get(position).getSearchStr());
				search();
			}
		});
		layoutSearch = find(R.id.layout_search);
		layoutSearchHistory = find(R.id.layout_search_history);
		getSearchHistories();
	}

	private void getSearchHistories() {
		// Asks the DAO for its top entries with a limit argument of 8 and appends them; this runs
		// once, from initViews.
		searchHistories.addAll(searchHistoryDao.queryTop(8L));
		searchHistoryAdapter.notifyDataSetChanged();
		// The whole history section is hidden when there is nothing to show.
		if (searchHistories.isEmpty()) {
			layoutSearchHistory.setVisibility(View.GONE);
		} else {
			layoutSearchHistory.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the keyword with the current time and user id 0. search calls this before sending
	 * any request, so even a search that fails is stored.
	 */
	private void addSearchHistory(String searchStr) {
		SearchHistory history = new SearchHistory();
		history.setSearchTime(System.currentTimeMillis());
		history.setSearchStr(searchStr);
		history.setUserId(0L);
		searchHistoryDao.addSearchHistory(history);
	}

	/**
	 * Fills the hot-search grid in two stages. First it shows the brands cached under
	 * main_cache/home_brand, or the default list from resources when nothing is cached. Then it
	 * requests recommended brands and, on code 200, replaces the grid and rewrites the cache, so
	 * the next opening shows them at once.
	 */
	private void getHotSearchBrands() {
		try {
			String jsonStr = (String) SharedPreferencesUtils.getData(this,
					"main_cache", "home_brand",
					getString(R.string.default_home_brand_list));
			// If the cached JSON fails to parse after this clear, the catch leaves the grid empty
			// until the server answers.
			hotSearchBrands.clear();
			hotSearchBrands.addAll(JSON.parseArray(jsonStr, Brand.class));
			hotSearchAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		HashMap<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("isRecommend", 1);
		httpUtil.post("http://api.example/service/brand/list", apiParams, new OnRequest() {

			@Override
			public void onStart() {
			}

			// A failed request is ignored, so the cached or default brands stay on screen.
			@Override
			public void onFailure(String arg0) {
			}

			@Override
			public void onSuccess(String result) {
				// This parse is not wrapped in a try, unlike the cache read above.
				JsonListBean<Brand> jsonListBean = JSON.parseObject(result,
						new TypeReference<JsonListBean<Brand>>() {
						}.getType());
				if (jsonListBean.getCode() == 200) {
					hotSearchBrands.clear();
					hotSearchBrands.addAll(jsonListBean.getDataList());
					SharedPreferencesUtils.putData(SearchActivity.this,
							"main_cache", "home_brand",
							JSON.toJSONString(hotSearchBrands));
					hotSearchAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * An empty field has two outcomes. If the hot/history panel is already showing, a toast asks
	 * for input; if it is hidden, the panel is shown again. So after a search, tapping search with
	 * an empty field first brings the panel back, and a second tap shows the toast. A non-empty
	 * keyword hides the panel, is saved to history, closes the keyboard and is sent with the type
	 * chosen in the spinner.
	 */
	private void search() {
		String searchStr = etSearch.getText().toString();
		if (TextUtils.isEmpty(searchStr)) {
			if (layoutSearch.isShown()) {
				showToast("请输入搜索内容");
			} else {
				layoutSearch.setVisibility(View.VISIBLE);
			}
		} else {
			if (layoutSearch.isShown()) {
				layoutSearch.setVisibility(View.GONE);
			}
			addSearchHistory(searchStr);
			InputMethodUtils.hideInputIme(this, etSearch);
			// apiParams is one map reused by every search. keyWord is overwritten each time;
			// "page" is set by the single-type searches and dropped by searchAll.
			apiParams.put("keyWord", searchStr);
			// With userFamily fixed for the life of the activity, familyId is either sent with
			// every search or with none.
			if (userFamily != null) {
				apiParams.put("familyId", userFamily.getFamilyId());
			}
			// Positions follow the order of the search_type array resource; any other position
			// sends nothing, although the keyword has already been saved and the keyboard hidden.
			int selectedItemPosition = spType.getSelectedItemPosition();
			switch (selectedItemPosition) {
			case 0:// 全部
				searchAll();
				break;
			case 1:// 动画
				searchAnim();
				break;
			case 2:// 品牌
				searchBrand();
				break;
			case 3:// 商品
				searchCommodity();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows all three sections in the scroll view and drops "page", so the combined search has no
	 * paging.
	 */
	private void searchAll() {
		apiParams.remove("page");
		lvContent.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		layoutAnim.setVisibility(View.VISIBLE);
		layoutBrand.setVisibility(View.VISIBLE);
		layoutCommodity.setVisibility(View.VISIBLE);
		// The single-type searches set these section lists' adapters to null while lvContent shows
		// the adapter, so they are set back here before results arrive.
		lvAnimation.setAdapter(animationAdapter);
		lvBrand.setAdapter(brandAdapter);
		lvCommodity.setAdapter(commodityAdapter);
		if (allRequest == null) {
			allRequest = new OnRequest() {

				@Override
				public void onStart() {
					showProgressDialog(R.string.on_searching);
				}

				@Override
				public void onFailure(String arg0) {
					hideProgressDialog();
					showToast(R.string.search_fail);
				}

				@Override
				public void onSuccess(String result) {
					hideProgressDialog();
					JsonBean<JSONObject> jsonBean = JSON.parseObject(result,
							new TypeReference<JsonBean<JSONObject>>() {
							}.getType());
					// Each list is replaced only when its key is present in data. A missing key
					// keeps the results of the previous search in that section.
					if (200 == jsonBean.getCode()) {
						JSONObject dataJson = jsonBean.getData();
						if (dataJson.containsKey("brandList")) {
							brands.clear();
							brands.addAll(JSON.parseArray(
									dataJson.getString("brandList"),
									Brand.class));
							brandAdapter.notifyDataSetChanged();
						}
						if (dataJson.containsKey("animationList")) {
							animations.clear();
							animations.addAll(JSON.parseArray(
									dataJson.getString("animationList"),
									Animation.class));
							animationAdapter.notifyDataSetChanged();
						}
						if (dataJson.containsKey("commodityList")) {
							commodities.clear();
							commodities.addAll(JSON.parseArray(
									dataJson.getString("commodityList"),
									Commodity.class));
							commodityAdapter.notifyDataSetChanged();
						}
					} else {
						showToast(R.string.search_fail);
					}
					// Runs after both the success and the error-code branches, so the "more"
					// buttons always match what the lists now hold; a network failure does not
					// reach it.
					checkLoadMore();
				}
			};
		}
		httpUtil.post("http://api.example/service/search", apiParams, allRequest);
	}

	/**
	 * Starts a fresh animation search at page 1 in lvContent. It hides the animation "more" button
	 * and tags lvContent so onLoadMore pages animations.
	 */
	private void searchAnim() {
		currentPage = 1;
		apiParams.put("page", currentPage);
		lvContent.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		layoutAnim.setVisibility(View.VISIBLE);
		layoutBrand.setVisibility(View.GONE);
		layoutCommodity.setVisibility(View.GONE);
		btnAnimMore.setVisibility(View.GONE);
		lvContent.setAdapter(animationAdapter);
		lvContent.setOnItemClickListener(animItemClickListener);
		lvContent.setTag(CURRENT_TYPE_ANIM);
		// Detaches the adapter from the section list while lvContent uses it.
		lvAnimation.setAdapter(null);
		if (animRequest == null) {
			animRequest = new OnRequest() {

				@Override
				public void onStart() {
					showProgressDialog(R.string.on_searching);
				}

				@Override
				public void onFailure(String arg0) {
					hideProgressDialog();
					showToast(R.string.search_fail);
				}

				@Override
				public void onSuccess(String result) {
					hideProgressDialog();
					JsonListBean<Animation> jsonListBean = JSON.parseObject(
							result,
							new TypeReference<JsonListBean<Animation>>() {
							}.getType());
					// On success the list is replaced, not appended, and load-more is enabled only
					// if the server reports more data; on failure the old results stay.
					if (200 == jsonListBean.getCode()) {
						animations.clear();
						animations.addAll(jsonListBean.getDataList());
						animationAdapter.notifyDataSetChanged();
						lvContent.setPullLoadEnable(jsonListBean
								.isHasMoreData());
					} else {
						showToast(R.string.search_fail);
					}
				}
			};
		}
		httpUtil.post("http://api.example/service/animation/query", apiParams, animRequest);
	}

	private void searchAnimMore() {
		// currentPage is shared by all three types. Each first-page search resets it to 1, and
		// each load-more raises it before sending and lowers it again when that page fails.
		currentPage++;
		// Example: after searchAnim sends page 1, a load-more sends page 2. If that fails,
		// currentPage drops back to 1, so the next load-more asks for page 2 again.
		apiParams.put("page", currentPage);
		httpUtil.post("http://api.example/service/animation/query", apiParams,
				new OnRequest() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(String arg0) {
						currentPage--;
						showToast(R.string.search_fail);
						// stopLoadMore runs on both the failure and success paths so the list's
						// loading state always ends.
						lvContent.stopLoadMore();
					}

					@Override
					public void onSuccess(String result) {
						lvContent.stopLoadMore();
						JsonListBean<Animation> jsonListBean = JSON
								.parseObject(result,
										new TypeReference<JsonListBean<Animation>>() {
										}.getType());
						if (200 == jsonListBean.getCode()) {
							// Appends to the first page's results; nothing here removes
							// duplicates.
							animations.addAll(jsonListBean.getDataList());
							animationAdapter.notifyDataSetChanged();
							lvContent.setPullLoadEnable(jsonListBean
									.isHasMoreData());
						} else {
							currentPage--;
							showToast(R.string.search_fail);
						}
					}
				});
	}

	/**
	 * Same flow as searchAnim for brands: page 1, lvContent tagged with the brand code, brand list
	 * replaced on success.
	 */
	private void searchBrand() {
		currentPage = 1;
		apiParams.put("page", currentPage);
		lvContent.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		layoutAnim.setVisibility(View.GONE);
		layoutBrand.setVisibility(View.VISIBLE);
		layoutCommodity.setVisibility(View.GONE);
		btnBrandMore.setVisibility(View.GONE);
		lvContent.setAdapter(brandAdapter);
		lvContent.setTag(CURRENT_TYPE_BRAND);
		lvContent.setOnItemClickListener(brandItemClickListener);
		// The brand section list gives up the adapter while lvContent shows it.
		lvBrand.setAdapter(null);
		if (brandRequest == null) {
			brandRequest = new OnRequest() {

				@Override
				public void onStart() {
					showProgressDialog(R.string.on_searching);
				}

				@Override
				public void onFailure(String arg0) {
					hideProgressDialog();
					showToast(R.string.search_fail);
				}

				@Override
				public void onSuccess(String result) {
					hideProgressDialog();
					JsonListBean<Brand> jsonListBean = JSON.parseObject(result,
							new TypeReference<JsonListBean<Brand>>() {
							}.getType());
					if (200 == jsonListBean.getCode()) {
						brands.clear();
						brands.addAll(jsonListBean.getDataList());
						brandAdapter.notifyDataSetChanged();
						lvContent.setPullLoadEnable(jsonListBean
								.isHasMoreData());
					} else {
						showToast(R.string.search_fail);
					}
				}
			};
		}
		httpUtil.post("http://api.example/service/brand/list", apiParams, brandRequest);
	}

	/**
	 * Brand counterpart of searchAnimMore: page is raised before sending and lowered again on a
	 * failure or a non-200 code.
	 */
	private void searchBrandMore() {
		currentPage++;
		apiParams.put("page", currentPage);
		httpUtil.post("http://api.example/service/brand/list", apiParams,
				new OnRequest() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(String arg0) {
						currentPage--;
						lvContent.stopLoadMore();
						showToast(R.string.search_fail);
					}

					@Override
					public void onSuccess(String result) {
						lvContent.stopLoadMore();
						JsonListBean<Brand> jsonListBean = JSON.parseObject(
								result, new TypeReference<JsonListBean<Brand>>() {
								}.getType());
						if (200 == jsonListBean.getCode()) {
							// New brands are added after those already shown.
							brands.addAll(jsonListBean.getDataList());
							brandAdapter.notifyDataSetChanged();
							lvContent.setPullLoadEnable(jsonListBean
									.isHasMoreData());
						} else {
							currentPage--;
							showToast(R.string.search_fail);
						}
					}
				});
	}

	/**
	 * Same flow as searchAnim for commodities, with the commodity listener and tag moved onto
	 * lvContent.
	 */
	private void searchCommodity() {
		currentPage = 1;
		apiParams.put("page", currentPage);
		lvContent.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		layoutAnim.setVisibility(View.GONE);
		layoutBrand.setVisibility(View.GONE);
		layoutCommodity.setVisibility(View.VISIBLE);
		btnCommodityMore.setVisibility(View.GONE);
		lvContent.setAdapter(commodityAdapter);
		lvContent.setOnItemClickListener(commodityItemClickListener);
		lvContent.setTag(CURRENT_TYPE_COMMODITY);
		lvCommodity.setAdapter(null);
		if (commodityRequest == null) {
			commodityRequest = new OnRequest() {

				@Override
				public void onStart() {
					showProgressDialog(R.string.on_searching);
				}

				@Override
				public void onFailure(String arg0) {
					hideProgressDialog();
					showToast(R.string.search_fail);
				}

				@Override
				public void onSuccess(String result) {
					hideProgressDialog();
					JsonListBean<Commodity> jsonListBean = JSON.parseObject(
							result,
							new TypeReference<JsonListBean<Commodity>>() {
							}.getType());
					// Replaces the commodity list and lets the server's hasMoreData flag decide
					// whether pull-to-load stays on.
					if (200 == jsonListBean.getCode()) {
						commodities.clear();
						commodities.addAll(jsonListBean.getDataList());
						commodityAdapter.notifyDataSetChanged();
						lvContent.setPullLoadEnable(jsonListBean
								.isHasMoreData());
					} else {
						showToast(R.string.search_fail);
					}
				}
			};
		}
		httpUtil.post("http://api.example/service/commodity/list", apiParams,
				commodityRequest);
	}

	/**
	 * Commodity load-more, reached through onLoadMore for the commodity tag or for any tag other
	 * than the animation and brand codes.
	 */
	private void searchCommodiyMore() {
		currentPage++;
		apiParams.put("page", currentPage);
		httpUtil.post("http://api.example/service/commodity/list", apiParams,
				new OnRequest() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(String arg0) {
						currentPage--;
						lvContent.stopLoadMore();
						showToast(R.string.search_fail);
					}

					@Override
					public void onSuccess(String result) {
						lvContent.stopLoadMore();
						JsonListBean<Commodity> jsonListBean = JSON
								.parseObject(
										result,
										new TypeReference<JsonListBean<Commodity>>() {
										}.getType());
						if (200 == jsonListBean.getCode()) {
							// Appends this page's commodities and updates pull-to-load from this
							// page's flag.
							commodities.addAll(jsonListBean.getDataList());
							commodityAdapter.notifyDataSetChanged();
							lvContent.setPullLoadEnable(jsonListBean
									.isHasMoreData());
						} else {
							currentPage--;
							showToast(R.string.search_fail);
						}
					}
				});
	}

	/**
	 * Shows a section's "more" button once it holds at least three items. Example: 2 brands hide
	 * the brand button, and 3 show it. Only searchAll's success callback calls this.
	 */
	private void checkLoadMore() {
		if (brands.size() >= 3) {
			btnBrandMore.setVisibility(View.VISIBLE);
		} else {
			btnBrandMore.setVisibility(View.GONE);
		}
		if (animations.size() >= 3) {
			btnAnimMore.setVisibility(View.VISIBLE);
		} else {
			btnAnimMore.setVisibility(View.GONE);
		}
		if (commodities.size() >= 3) {
			btnCommodityMore.setVisibility(View.VISIBLE);
		} else {
			btnCommodityMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Each "more" button switches the spinner to its type, then searches the same keyword from
	 * page 1. The selection must change before search runs, because search reads the spinner
	 * position.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			search();
			break;
		case R.id.btn_anim_more:
			spType.setSelection(1);
			search();
			break;
		case R.id.btn_brand_more:
			spType.setSelection(2);
			search();
			break;
		case R.id.btn_commodity_more:
			spType.setSelection(3);
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by lvAnimation and lvContent. Positions from lvContent include its header views, so
	 * the header count is subtracted: with one header, a tap at position 1 opens
	 * animations.get(0).
	 */
	AdapterView.OnItemClickListener animItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent animIntent = new Intent(SearchActivity.this,
					VideoActivity.class);
			// Section lists are used without an offset because no header views are added to them
			// here.
			if (parent == lvContent) {
				animIntent
						.putExtra(
								"anim",
								animations.get(position
										- lvContent.getHeaderViewsCount()));
			} else {
				animIntent
						.putExtra("anim", animations.get(position));
			}
			startActivity(animIntent);
		}
	};
	/**
	 * Brand counterpart of the animation listener, used by lvBrand and, after a brand search, by
	 * lvContent, with the same header-offset rule.
	 */
	AdapterView.OnItemClickListener brandItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent brandIntent = new Intent(SearchActivity.this,
					BrandDetailActivity.class);
			if (parent == lvContent) {
				brandIntent
						.putExtra(
								"brand",
								brands.get(position
										- lvContent.getHeaderViewsCount()));
			} else {
				brandIntent
						.putExtra("brand", brands.get(position));
			}
			startActivity(brandIntent);
		}
	};
	/**
	 * Commodity counterpart, used by lvCommodity and by lvContent after a commodity search. It
	 * passes the tapped commodity to the detail screen under the "commodity" extra.
	 */
	AdapterView.OnItemClickListener commodityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent commodityIntent = new Intent(SearchActivity.this,
					CommodityDetailActivity.class);
			if (parent == lvContent) {
				commodityIntent.putExtra("commodity",
						commodities.get(position
								- lvContent.getHeaderViewsCount()));
			} else {
				commodityIntent.putExtra("commodity",
						commodities.get(position));
			}
			startActivity(commodityIntent);
		}
	};
}
