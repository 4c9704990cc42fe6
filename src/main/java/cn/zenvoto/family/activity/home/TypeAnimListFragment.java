/*
 * Grid of animations of a single type, loaded page by page from the server. The first page loads
 * when the fragment is first shown and on swipe-down, and it replaces the list; later pages are
 * appended when scrolling reaches the end. isHasMore, isLoadingData and currentPage are shared
 * between the scroll listener and the request callbacks, so a load-more starts only when the
 * server reported more pages and no request is in flight. apiParams keeps the type id set in
 * onCreate, together with the page number written before each request.
 */
package cn.zenvoto.family.activity.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.adapter.FavoAnimGridAdapter;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.Type;
import cn.zenvoto.family.model.comm.JsonListBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeAnimListFragment extends BaseFragment implements SwipeRefreshLayout
        .OnRefreshListener, AbsListView.OnScrollListener {
    private Type type;
    private GridView gvAnim;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FavoAnimGridAdapter adapter;
    private List<Animation> animations;
    private HttpUtil httpUtil;

    /**
     * False until the first page reports totalPage greater than page, so scrolling does nothing
     * before that reply arrives.
     */
    private boolean isHasMore = false;
    private int currentPage = 1;
    /**
     * Set in onStart and cleared in both end callbacks; it stops onScroll, which fires many times
     * during a scroll, from starting a second load-more while one is running.
     */
    private volatile boolean isLoadingData = false;

    /**
     * Reused across requests: anType is written once, and page is overwritten before each request.
     */
    private HashMap<String, Object> apiParams = new HashMap<>();

    public static TypeAnimListFragment newInstance(Type type) {
        TypeAnimListFragment typeAnimFragment = new TypeAnimListFragment();

        Bundle args = new Bundle();
        args.putParcelable("type", type);
        typeAnimFragment.setArguments(args);

        return typeAnimFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getParcelable("type");
        }

        animations = new ArrayList<>();
        adapter = new FavoAnimGridAdapter(context, animations);
        httpUtil = new HttpUtil();
        // The type id is put in once, so every request from this fragment carries it.
        apiParams.put("anType", type.getTypeId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type_anim_list;
    }

    @Override
    protected void findViews() {
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        gvAnim = find(R.id.gv_anim);
    }

    @Override
    protected void setViews() {
        gvAnim.setAdapter(adapter);
        gvAnim.setOnScrollListener(this);
        gvAnim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into animations, the list given to the adapter.
                openAnimation(animations.get(position));
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onFirstShow() {
        // The first page is requested from the base class's first-show hook rather than from
        // onCreate.
        getAnimationList();
    }

    /**
     * 获取动画列表
     */
    private void getAnimationList() {
        // Resets paging and sends page 1 explicitly, so a refresh after several load-mores
        // replaces the list with the first page.
        currentPage = 1;
        apiParams.put("page", currentPage);
        httpUtil.post("http://api.example/kk-service/animation/query", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                Log.d(getClass().getSimpleName(), "onStart");
                swipeRefreshLayout.setRefreshing(true);
                isLoadingData = true;
            }

            @Override
            public void onFailure(String error) {
                Log.d(getClass().getSimpleName(), "onFailure");
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
            }

            @Override
            public void onSuccess(String result) {
                Log.d(getClass().getSimpleName(), "onSuccess");
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
                JsonListBean<Animation> jsonListBean = JSON.parseObject(result, new
                        TypeReference<JsonListBean<Animation>>() {
                        }.getType());

                if (jsonListBean.getCode() == 200) {
                    // For example, totalPage 4 with page 1 gives true; at page 4 it becomes false
                    // and onScroll stops asking for more.
                    isHasMore = jsonListBean.getTotalPage() > jsonListBean.getPage();

                    animations.clear();
                    animations.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 加载更多
     */
    public void getMoreAnimationList() {
        Log.d("LoadMoew", "getMoreAnimList");
        // The page goes back when it fails, so the next scroll to the end asks for it again.
        apiParams.put("page", ++currentPage);
        // Uses the same apiParams as the first load, so anType stays set and page carries the
        // incremented value.
        httpUtil.post("http://api.example/kk-service/animation/query", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                Log.d(getClass().getSimpleName(), "onStart");
                swipeRefreshLayout.setRefreshing(true);
                isLoadingData = true;
            }

            @Override
            public void onFailure(String error) {
                Log.d(getClass().getSimpleName(), "onFailure");
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
                currentPage--;
            }

            @Override
            public void onSuccess(String result) {
                Log.d(getClass().getSimpleName(), "onSuccess");
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
                JsonListBean<Animation> jsonListBean = JSON.parseObject(result, new
                        TypeReference<JsonListBean<Animation>>() {
                        }.getType());

                if (jsonListBean.getCode() == 200) {
                    // Recomputed on every page, so reaching the last page turns load-more off.
                    isHasMore = jsonListBean.getTotalPage() > jsonListBean.getPage();
                    animations.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-200 reply is rolled back just like a network failure.
                    currentPage--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getAnimationList();
    }

    /**
     * Only the scroll position matters here, so changes of scroll state are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // This fires once the last item is visible: with 20 items, first visible 14 and 6 visible,
        // 14 + 6 = 20 reaches the end. On an empty grid 0 + 0 >= 0 also holds, so if isHasMore is
        // true the next page is requested anyway.
        if (isHasMore && !isLoadingData && firstVisibleItem + visibleItemCount >= totalItemCount) {
            getMoreAnimationList();
        }
    }
}
