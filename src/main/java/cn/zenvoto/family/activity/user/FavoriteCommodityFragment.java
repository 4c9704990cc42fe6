/*
 * Shows the signed-in user's favourite commodities in a pull-to-refresh grid, loads more pages as
 * the grid is scrolled to its end, and lets a long press remove a favourite after confirmation.
 * The commodities list is shared with CommodityAdapter, so each successful request changes that
 * list in place and then calls notifyDataSetChanged. getNewData reloads from the first page and
 * getMoreData appends the next one. Both update isHasMore, which decides whether the scroll
 * listener is attached at all. isLoadingData is set in each request's onStart and cleared in its
 * callbacks, so scrolling cannot start a second page load while one is pending.
 */
package cn.zenvoto.family.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.adapter.CommodityAdapter;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteCommodityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gvCommodity;
    private CommodityAdapter commodityAdapter;
    /**
     * Backing list handed to the adapter in onCreate; it is only changed in place with clear,
     * addAll and remove, so the adapter always sees the same list object.
     */
    private ArrayList<Commodity> commodities = new ArrayList<>();
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * One map is reused for all three requests: getNewData clears it, while getMoreData and
     * deleteCommodity only add their own keys to it.
     */
    private HashMap<String, Object> apiParams = new HashMap<>();
    /**
     * True when the last successful page reported that the server has more data; together with
     * isLoadingData it gates onScrollListener.
     */
    private boolean isHasMore = false;
    private boolean isLoadingData;
    private User user = KanKanApplication.getInstance().getCurrentUser();
    /**
     * Number of the last page loaded; reset to 1 on refresh and advanced only after a next-page
     * request succeeds, so after a failure the same page is asked for again.
     */
    private int currentPage = 1;
    /**
     * Item picked by the last long press; kept in a field because the reused dialog's confirm
     * listener is built once and must read the current choice when clicked.
     */
    private Commodity deleteCommodity;
    private AlertDialog deleteDialog;
    private DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        httpUtil = new HttpUtil();
        // The adapter is created over the shared list before the views exist, so findViews can
        // attach it and later callbacks only need to notify it.
        commodityAdapter = new CommodityAdapter(context, commodities, false);
    }

    @Override
    protected void findViews() {
        // 初始化SwipeRefreshLayout并添加监听器
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // 初始化GridView并设置CommodityAdapter
        gvCommodity = find(R.id.gv_anim);
        gvCommodity.setEmptyView(find(R.id.layout_empty_view));
        httpUtil = new HttpUtil();
        gvCommodity.setAdapter(commodityAdapter);
        gvCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Commodity commodity = commodities.get(position);
                // Removed commodities stay in the favourites list but cannot be opened; the user
                // gets a toast instead of the detail screen.
                if (Commodity.COMMODITY_STATUS_REMOVED.equals(commodity.getStatus())) {
                    showToast("该商品已下架");
                } else {
                    Intent intent = new Intent(activity, CommodityDetailActivity.class);
                    intent.putExtra("commodity", commodity);
                    startActivity(intent);
                }
            }
        });
        gvCommodity.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(commodities.get(position));
                // Returning true consumes the long press, so the normal item click does not also
                // fire and open the detail page.
                return true;
            }
        });
    }

    private void showDeleteDialog(Commodity commodity) {
        deleteCommodity = commodity;
        // The dialog is built on the first long press and reused afterwards; only deleteCommodity
        // changes between showings.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(activity)
                    .setTitle("取消收藏")
                    .setMessage("确认要取消该收藏？")
                    .setNegativeButton(R.string.cancel, cancelOnClickListener)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteCommodity();
                        }
                    })
                    .create();

        }
        deleteDialog.show();
    }


    private void deleteCommodity() {
        if (deleteCommodity != null) {
            apiParams.put("commodityId", deleteCommodity.getCommodityId());
            httpUtil.post("http://api.example/kk-service/user/deleteUserCommodityFavo", apiParams, new OnRequest() {
                @Override
                public void onStart() {
                    showProgressDialog("正在取消收藏，请稍候");
                }

                @Override
                public void onFailure(String message) {
                    hideProgressDialog();
                    showToast("取消失败");
                }

                @Override
                public void onSuccess(String result) {
                    hideProgressDialog();
                    JsonBean<String> json = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                    }.getType());
                    if (json.getCode() == 200) {
                        showToast("取消成功");
                        // The matching element is taken out of the shared list and the selection
                        // is cleared before the grid is told to redraw.
                        commodities.remove(deleteCommodity);
                        deleteCommodity = null;
                        commodityAdapter.notifyDataSetChanged();
                    } else {
                        showToast("取消失败");
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite_commodity;
    }

    @Override
    protected void setViews() {
        // 调用刷新布局的post方法进行一次刷新
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getNewData();
            }
        });
        // Uses the last known isHasMore; on first creation it is false, so no paging listener is
        // attached until a loaded page reports more data.
        gvCommodity.setOnScrollListener(isHasMore ? onScrollListener : null);
    }


    private void getNewData() {
        // Clearing leaves no page key, so a refresh asks for the list without a page number and
        // drops any earlier page or commodityId entry.
        apiParams.clear();
        httpUtil.post("http://api.example/kk-service/user/queryUserCommodityFavos", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
                isLoadingData = true;
            }

            @Override
            public void onFailure(String message) {
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
                JsonListBean<Commodity> jsonListBean = JSONObject.parseObject(result, new TypeReference<JsonListBean<Commodity>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    // A refresh replaces the whole list and restarts paging at 1, so the next
                    // getMoreData asks for page 2.
                    currentPage = 1;
                    commodities.clear();
                    commodities.addAll(jsonListBean.getDataList());
                    isHasMore = jsonListBean.isHasMoreData();
                    // Attaching or detaching the listener here is what turns paging on or off;
                    // once the server reports no more data, scrolling no longer calls getMoreData.
                    gvCommodity.setOnScrollListener(isHasMore ? onScrollListener : null);
                    commodityAdapter.notifyDataSetChanged();
                } else {
                    showToast(jsonListBean.getMsg());
                }
            }
        });
    }

    private void getMoreData() {
        // Asks for the page after the last one loaded, e.g. currentPage 3 sends page 4.
        apiParams.put("page", currentPage + 1);
        httpUtil.post("http://api.example/kk-service/user/queryUserCommodityFavos", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
                isLoadingData = true;
            }

            @Override
            public void onFailure(String message) {
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                isLoadingData = false;
                JsonListBean<Commodity> jsonListBean = JSONObject.parseObject(result, new TypeReference<JsonListBean<Commodity>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    currentPage++;
                    // New items are appended after the existing ones rather than replacing them.
                    commodities.addAll(jsonListBean.getDataList());
                    isHasMore = jsonListBean.isHasMoreData();
                    gvCommodity.setOnScrollListener(isHasMore ? onScrollListener : null);
                    commodityAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    @Override
    public void onRefresh() {
        getNewData();
    }


    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Triggers when the last visible cell reaches the end of the data, e.g.
            // firstVisibleItem 10 plus visibleItemCount 6 reaches totalItemCount 16; isLoadingData
            // stops the repeated onScroll calls during one request from starting further loads.
            if (visibleItemCount + firstVisibleItem >= totalItemCount && isHasMore && !isLoadingData) {
                getMoreData();
            }
        }
    };
}
