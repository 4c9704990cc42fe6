/*
 * Shows the user's favourite animations in a grid, lets a long press remove one and a menu action
 * remove all. A swipe or first display loads page one through onNewDataRequest; scrolling to the
 * end loads the next page through onMoreDataRequest, but only while the server reports more data.
 * Both share animations, the adapter's list, apiParams, a single parameter map reused by every
 * request, and the loading flags that gate further requests. Clearing all first pulls every
 * remaining page in, then sends one delete request carrying every loaded id.
 */
package cn.zenvoto.family.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.adapter.FavoAnimGridAdapter;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏的动画 Fragment
 */
public class FavoriteAnimFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private FavoAnimGridAdapter animAdapter;
    private ArrayList<Animation> animations = new ArrayList<>();


    private HttpUtil httpUtil = new HttpUtil();
    private HashMap<String, Object> apiParams = new HashMap<>();
    /**
     * Item chosen in the delete dialog; it must be set before the shared dialog's confirm runs,
     * since deleteFavoriteAnimation reads it.
     */
    private Animation deleteAnimation;

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gvAnim;

    private AlertDialog clearDialog, deleteDialog;
    private MenuItem menuClear;
    /**
     * True when the last successful page said more data exists; it decides whether the scroll
     * listener is attached and whether clearing all must load more first.
     */
    private boolean isHasMore = false;
    /**
     * Set from onStart to the end of a list request so the scroll listener does not fire a second
     * page request while one is running.
     */
    private boolean isLoadingData;
    /**
     * Marks that the current page load was started by clearing all, so its result goes back into
     * clearFavoriteAnimation.
     */
    private boolean isClearingAll;

    private User user = KanKanApplication.getInstance().getCurrentUser();
    /**
     * Last page merged into the grid; getMoreData asks for the one after it.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        httpUtil = new HttpUtil();
        animAdapter = new FavoAnimGridAdapter(context, animations);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite_anim;
    }

    @Override
    protected void findViews() {
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        gvAnim = find(R.id.gv_anim);
        gvAnim.setEmptyView(find(R.id.layout_empty_view));
        gvAnim.setAdapter(animAdapter);
        gvAnim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAnimation(animations.get(position));
            }
        });
        gvAnim.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(animations.get(position));
                return true;
            }
        });
        // isHasMore is still false when the views are first found, so no scroll listener is
        // attached until a load reports more data.
        gvAnim.setOnScrollListener(isHasMore ? onScrollListener : null);
    }

    @Override
    protected void setViews() {
    }

    @Override
    protected void onFirstShow() {
        // Posting defers the load until the swipe layout is attached, so the spinner started in
        // onStart can appear.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getNewData();
            }
        });
    }

    @Override
    public void onRefresh() {
        getNewData();
    }

    private void getNewData() {
        // Clearing drops any page or anIds left by earlier requests, so a refresh asks without a
        // page number.
        apiParams.clear();
        httpUtil.post("http://portal.example/service/user/queryAnimationFavorite", apiParams, onNewDataRequest);
    }

    private void getMoreData() {
        // currentPage is not changed here; it advances only when the page arrives with code 200,
        // so a failed load asks for the same page again.
        apiParams.put("page", currentPage + 1);
        httpUtil.post("http://portal.example/service/user/queryAnimationFavorite", apiParams, onMoreDataRequest);
    }

    private void showClearDialog() {
        // The dialog is built once and reused on later calls.
        if (clearDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("清空")
                    .setMessage("确定清空所有收藏记录？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearFavoriteAnimation();
                        }
                    })
                    .setNegativeButton(R.string.cancel, cancelOnClickListener);
            clearDialog = builder.create();
        }
        clearDialog.show();
    }

    private void clearFavoriteAnimation() {
        // nothing to clear; avoids building an id list from an empty collection
        if (animations.isEmpty()) {
            return;
        }
        // Favourites on pages not loaded yet are loaded first, page by page, so that all are cleared.
        if (isHasMore) {
            // onMoreDataRequest sees this flag after appending the page and calls this method
            // again, which repeats until isHasMore turns false and the delete below runs.
            isClearingAll = true;
            getMoreData();
            return;
        }
        StringBuffer idsSB = new StringBuffer();
        for (Animation animation : animations) {
            idsSB.append(animation.getAnId()).append(",");
        }
        // Drops the trailing comma: ids 3, 7 and 9 become "3,7,9," and then "3,7,9"; the empty
        // check above keeps the length from being zero here.
        String ids = idsSB.subSequence(0, idsSB.length() - 1).toString();
        apiParams.put("anIds", ids);
        httpUtil.post("http://portal.example/service/user/deleteAnimationFavorite", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("正在清空，请稍候");
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showToast("清空失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result, new
                        TypeReference<JsonBean<String>>() {
                        }.getType());
                if (json.getCode() == 200) {
                    showToast("清空成功");
                    // The whole local list is dropped on success rather than reloaded from the
                    // server.
                    animations.clear();
                    deleteAnimation = null;
                    // The menu is hidden because nothing is left to clear.
                    menuClear.setVisible(false);
                    animAdapter.notifyDataSetChanged();
                } else {
                    showToast("清空失败");
                }
            }
        });
    }

    private void showDeleteDialog(Animation animation) {
        // The dialog is shared across items, so the chosen item is stored on every call, even when
        // the dialog already exists.
        deleteAnimation = animation;
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(activity)
                    .setTitle("取消收藏")
                    .setMessage("确认要取消该收藏？")
                    .setNegativeButton(R.string.cancel, cancelOnClickListener)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteFavoriteAnimation();
                        }
                    }).create();
        }
        deleteDialog.show();
    }

    private void deleteFavoriteAnimation() {
        // The same key as clearing all, here with a single id.
        apiParams.put("anIds", deleteAnimation.getAnId());
        httpUtil.post("http://portal.example/service/user/deleteAnimationFavorite", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("正在取消收藏，请稍候");
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showToast("取消失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result, new
                        TypeReference<JsonBean<String>>() {
                        }.getType());
                if (json.getCode() == 200) {
                    showToast("取消成功");
                    // Removes the stored object, matched through the list's equality check, rather
                    // than by position.
                    animations.remove(deleteAnimation);
                    deleteAnimation = null;
                    animAdapter.notifyDataSetChanged();
                } else {
                    showToast("取消失败");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_play_record, menu);
        menuClear = menu.findItem(R.id.action_clear);
        // The clear action is shown only when there are favourites to clear.
        if (animations.isEmpty()) {
            menuClear.setVisible(false);
        } else {
            menuClear.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_clear) {
            showClearDialog();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // region > listener
    private DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(
                AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // Fires when the last visible item reaches the end: with 12 items, first visible 6 and
            // 6 visible, 6 + 6 >= 12 loads the next page.
            if (visibleItemCount + firstVisibleItem >= totalItemCount
                    && isHasMore && !isLoadingData) {
                getMoreData();
            }
        }
    };

    private OnRequest onNewDataRequest = new OnRequest() {
        @Override
        public void onStart() {
            swipeRefreshLayout.setRefreshing(true);
            isLoadingData = true;
        }

        @Override
        public void onFailure(String error) {
            swipeRefreshLayout.setRefreshing(false);
            isLoadingData = false;
        }

        @Override
        public void onSuccess(String result) {
            swipeRefreshLayout.setRefreshing(false);
            isLoadingData = false;
            JsonListBean<Animation> jsonListBean = JSONObject.parseObject(result, new
                    TypeReference<JsonListBean<Animation>>() {
                    }.getType());

            if (jsonListBean.getCode() == 200) {
                // Page one is now the last merged page, so the next load-more asks for page 2.
                currentPage = 1;
                animations.clear();
                animations.addAll(jsonListBean.getDataList());
                isHasMore = jsonListBean.isHasMoreData();
                // The scroll listener is attached or removed here, so paging stops once the server
                // reports no more data.
                gvAnim.setOnScrollListener(isHasMore ? onScrollListener : null);
                animAdapter.notifyDataSetChanged();
                // This response can arrive before onCreateOptionsMenu has created the menu, when
                // menuClear is still null.
                if (menuClear != null) {
                    menuClear.setVisible(!animations.isEmpty());
                }
            } else
                showToast(jsonListBean.getMsg());
        }
    };

    private OnRequest onMoreDataRequest = new OnRequest() {
        @Override
        public void onStart() {
            swipeRefreshLayout.setRefreshing(true);
            isLoadingData = true;
        }

        @Override
        public void onFailure(String error) {
            swipeRefreshLayout.setRefreshing(false);
            isLoadingData = false;
            // A failed page load while clearing all ends the clear without deleting anything.
            if (isClearingAll) {
                isClearingAll = false;
                showToast("清空失败");
            }
        }

        @Override
        public void onSuccess(String result) {
            swipeRefreshLayout.setRefreshing(false);
            isLoadingData = false;
            JsonListBean<Animation> jsonListBean = JSONObject.parseObject(result, new
                    TypeReference<JsonListBean<Animation>>() {
                    }.getType());

            if (jsonListBean.getCode() == 200) {
                // The page counter advances only here, after the page has arrived.
                currentPage++;
                animations.addAll(jsonListBean.getDataList());
                isHasMore = jsonListBean.isHasMoreData();
                gvAnim.setOnScrollListener(isHasMore ? onScrollListener : null);
                animAdapter.notifyDataSetChanged();
                if (isClearingAll) {
                    isClearingAll = false;
                    // Calls back into clearFavoriteAnimation, which either loads the next page or,
                    // when none remain, deletes every loaded id.
                    clearFavoriteAnimation();
                }
            } else if (isClearingAll) {
                // A non-200 page while clearing all also ends the clear.
                isClearingAll = false;
                showToast("清空失败");
            }
        }
    };
    // endregion
}
