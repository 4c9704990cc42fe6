/*
 * Shows every brand in an indexed list headed by a grid of hot brands, and opens the detail screen
 * for whichever brand is tapped. On first show both lists are read from a disk cache on an io
 * thread and delivered on the main thread. An empty cache, or a failed read, falls back to a
 * server request. Successful server results for the hot list, and for the unfiltered full list,
 * are written back to that cache. allBrand and hotBrand are cleared and refilled in place, never
 * reassigned, and their adapter is notified afterwards. Search submit, search close and
 * pull-to-refresh all issue a fresh server query.
 */
package cn.zenvoto.family.activity.type;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.adapter.BrandHotAdapter;
import cn.zenvoto.family.adapter.BrandSpellAdapter;
import cn.zenvoto.family.comparable.BrandCharacterComparable;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Brand;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.ACache;
import cn.zenvoto.family.widget.IndexableListView;

import com.alibaba.fastjson.JSON;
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

public class TypeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		SwipeRefreshLayout.OnRefreshListener {
	private IndexableListView lvContent;
	private BrandSpellAdapter spellAdapter;
	private BrandHotAdapter hotAdapter;
	/**
	 * Backs the indexed list; it is sorted with brandCharacterComparable after every refill and
	 * before the adapter is notified.
	 */
	private List<Brand> allBrand = new ArrayList<Brand>();
	private List<Brand> hotBrand = new ArrayList<Brand>();
	private BrandCharacterComparable brandCharacterComparable = new BrandCharacterComparable();
	private SearchView searchView;
	private GridView gvHotType;
	private View headerView;
	private SwipeRefreshLayout swipeRefreshHotLayout;
	private ACache acache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// One cache namespace holds both lists, under the keys "cache_brand_hot" and
		// "cache_brand_all".
		acache = ACache.get(context, "kf_brand");
		// The header and its grid are built once per fragment instance, so they outlive the
		// fragment's view; findViews attaches them to whatever ListView it finds.
		headerView = View.inflate(context, R.layout.layout_type_header, null);
		gvHotType = (GridView) headerView.findViewById(R.id.gv_type_hot);
		spellAdapter = new BrandSpellAdapter(context, allBrand);
		hotAdapter = new BrandHotAdapter(context, hotBrand);
		gvHotType.setAdapter(hotAdapter);
		gvHotType.setOnItemClickListener(this);
	}

	@Override
	protected void findViews() {
		swipeRefreshHotLayout = find(R.id.swipe_refresh_layout);
		lvContent = find(R.id.lv_content);
		lvContent.setAdapter(spellAdapter);
		lvContent.setFastScrollEnabled(true);
		lvContent.setOnItemClickListener(this);
		swipeRefreshHotLayout.setOnRefreshListener(this);
		// The tag marks a ListView that already carries the header, so a repeat call on the same
		// view does not add a second one.
		if (null == lvContent.getTag()) {
			lvContent.addHeaderView(headerView);
			lvContent.setTag(headerView);
		}
	}

	/**
	 * 获取缓存的品牌数据
	 * */
	private void getHotBrand() {
		// The empty string is only a trigger that makes the cache read run inside map on the io
		// scheduler.
		Observable.just("").map(new Func1<String, List<Brand>>() {
			@Override
			public List<Brand> call(String s) {
				// A cache miss returns null rather than an empty list; onNext treats null and
				// empty alike.
				String jsonStr = acache.getAsString("cache_brand_hot");
				return TextUtils.isEmpty(jsonStr) ? null : JSONArray
						.parseArray(jsonStr, Brand.class);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<Brand>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// A read or parse error in map ends up here and falls back to the server,
						// just like a miss does.
						getHotBrandFromServer();
					}

					@Override
					public void onNext(List<Brand> brands) {
						if (null == brands || brands.isEmpty()) {
							// 从服务器获取热门品牌
							getHotBrandFromServer();
						} else {
							hotBrand.clear();
							hotBrand.addAll(brands);
							hotAdapter.notifyDataSetChanged(hotBrand);
						}
					}
				});
	}

	/**
	 * 服务器获取热门品牌
	 * */
	private void getHotBrandFromServer() {
		// isRecommend=1 narrows the shared brand list endpoint to the hot brands.
		HttpUtil httpUtil = new HttpUtil();
		HashMap<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("isRecommend", 1);
		httpUtil.post("http://api.example/service/brand/list", apiParams, new OnRequest() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String arg0) {
			}

			@Override
			public void onSuccess(String result) {
				JsonListBean<Brand> jsonListBean = JSON.parseObject(result,
						new TypeReference<JsonListBean<Brand>>() {
						}.getType());
				// Only code 200 with a non-null list replaces hotBrand; any other reply leaves the
				// shown grid as it was.
				if (jsonListBean.getCode() == 200 && null != jsonListBean.getDataList()) {
					hotBrand.clear();
					hotBrand.addAll(jsonListBean.getDataList());
					// Stored for 60*60*24 = 86400 seconds, one day, after which the cache read
					// misses and the server is asked again.
					putCache("cache_brand_hot", hotBrand);
					hotAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 获取所有的品牌
	 * 
	 * @param searchStr
	 *            查询的字符串
	 * */
	private void getAllBrand(String searchStr) {
		// Null or empty input tries the full-list cache first; a real search string always goes
		// straight to the server.
		if (TextUtils.isEmpty(searchStr)) {
			Observable.just("").map(new Func1<String, List<Brand>>() {
				@Override
				public List<Brand> call(String s) {
					String jsonStr = acache.getAsString("cache_brand_all");
					return TextUtils.isEmpty(jsonStr) ? null : JSONArray
							.parseArray(jsonStr, Brand.class);
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<List<Brand>>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							queryBrand(null);
						}

						@Override
						public void onNext(List<Brand> brands) {
							if (null == brands || brands.isEmpty()) {
								queryBrand(null);
							} else {
								allBrand.clear();
								allBrand.addAll(brands);
								Collections.sort(allBrand, brandCharacterComparable);
								spellAdapter.notifyDataSetChanged();
							}
						}
					});
		} else {
			queryBrand(searchStr);
		}
	}

	/**
	 * 将数据缓存起来
	 * 
	 * @param key
	 *            缓存的key
	 * @param brands
	 *            缓存的数据
	 * **/
	private void putCache(String key, List<Brand> brands) {
		acache.put(key, JSONArray.toJSONString(brands), 60 * 60 * 24);
	}

	/**
	 * 从服务器查询数据
	 * 
	 * @param searchStr
	 *            查询的数据
	 * */
	private void queryBrand(final String searchStr) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		HttpUtil httpUtil = new HttpUtil();
		// The keyword is added only when non-empty, so null or "" requests the unfiltered list.
		if (null != searchStr && !TextUtils.isEmpty(searchStr)) {
			map.put("keyWord", searchStr);
		}
		map.put("count", 1000);
		httpUtil.post("http://api.example/service/brand/list", map, new OnRequest() {
			@Override
			public void onStart() {
				// The spinner also shows for cache fallbacks and searches, not only for
				// pull-to-refresh; both callbacks below turn it off.
				swipeRefreshHotLayout.setRefreshing(true);
			}

			@Override
			public void onFailure(String arg0) {
				showToast(getString(R.string.on_network_fail_format,
						getString(R.string.load_fail)));
				swipeRefreshHotLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(String result) {
				swipeRefreshHotLayout.setRefreshing(false);
				JsonListBean<Brand> jsonListBean = JSONObject.parseObject(result,
						new TypeReference<JsonListBean<Brand>>() {
						}.getType());
				if (jsonListBean.getCode() == 200 && null != jsonListBean.getDataList()) {
					allBrand.clear();
					allBrand.addAll(jsonListBean.getDataList());
					Collections.sort(allBrand, brandCharacterComparable);
					spellAdapter.notifyDataSetChanged();
					// Only unfiltered results are cached, so a search result never overwrites the
					// full list stored under "cache_brand_all".
					if (TextUtils.isEmpty(searchStr)) {
						putCache("cache_brand_all", jsonListBean.getDataList());
					}
				} else {
					showToast(R.string.load_fail);
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_type;
	}

	@Override
	protected void setViews() {
	}

	@Override
	protected void onFirstShow() {
		super.onFirstShow();
		// Both loads run independently; each decides on its own whether it needs the server.
		getAllBrand(null);
		getHotBrand();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int pos;
		Brand brand = null;
		// One listener serves both the grid and the list, so the parent's id picks which list the
		// position indexes.
		switch (parent.getId()) {
		case R.id.gv_type_hot:
			brand = hotBrand.get(position);
			break;
		case R.id.lv_content:
			// The hot-brand header takes list position 0, so the header count is subtracted to
			// index allBrand; a tap on the header itself opens nothing. Grid positions map onto
			// hotBrand directly.
			pos = position - lvContent.getHeaderViewsCount();
			if (pos >= 0) {
				brand = allBrand.get(pos);
			}
			break;
		default:
			break;
		}
		if (null != brand) {
			Intent intent = new Intent(activity, BrandDetailActivity.class);
			intent.putExtra("brand", brand);
			activity.startActivity(intent);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_type, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(this);
		// This anonymous listener replaces the fragment's own onClose, so closing the search
		// always reloads the full list, whatever query text remains.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				getAllBrand(null);
				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void closeKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (null != query) {
			closeKeyboard(searchView);
			getAllBrand(query);
		}
		// Returning true tells SearchView the submit was handled; a null query is ignored but
		// still consumed.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing; a search only runs on submit.
		return true;
	}

	@Override
	public boolean onClose() {
		String str = searchView.getQuery().toString();
		if (TextUtils.isEmpty(str)) {
			getAllBrand(null);
		}
		return false;
	}

	/**
	 * Returns true when it collapsed an open search view, meaning the back press was consumed;
	 * false lets the caller handle it.
	 */
	public boolean onBackPressed() {
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers hint changes that come before findViews has run.
		if (!isVisibleToUser && null != swipeRefreshHotLayout) {
			swipeRefreshHotLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh reuses the current query text, so it refreshes a filtered result while searching
		// and the full list otherwise; the hot grid is always refreshed from the server.
		queryBrand(searchView.getQuery().toString());
		getHotBrandFromServer();
	}
}
