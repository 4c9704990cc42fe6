/*
 * Lists the current user's messages from the userMsg/list endpoint, one page at a time. On create
 * it zeroes the user's new-message count and stores the user back in the application, which lets
 * MeFragment hide its unread dot on return. The first page loads through getNewData once the
 * posted runnable runs. Later pages load through getMoreData when the list fires load-more, which
 * is enabled only while the server reports more data. Both loaders share apiParams and currentPage
 * and write into userMessages, the list that the adapter reads.
 */
package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.View;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserMessage;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMessageActivity extends BaseActivity {

    private XListView lvMessage;

    /**
     * Shared request parameters; only "page" is set, and it is rewritten before every request.
     */
    private HashMap<String, Object> apiParams = new HashMap<String, Object>();

    private HttpUtil httpUtil = new HttpUtil();

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page last requested; getMoreData advances it before sending and steps it back on failure, so
     * a retry asks for the same page.
     */
    private int currentPage = 1;

    private CommonAdapter<UserMessage> adapter;

    /**
     * Read once when the activity is constructed; onCreate calls setNewMsgCount on it without a
     * null check, so a logged-in user is expected here.
     */
    private User user = KanKanApplication.getInstance().getCurrentUser();

    private List<UserMessage> userMessages = new ArrayList<UserMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is cleared before the list loads, so opening the screen marks messages as seen
        // locally whatever the request's outcome.
        user.setNewMsgCount(0);
        KanKanApplication.getInstance().setCurrentUser(user);
        setContentView(R.layout.activity_my_message);
        initViews();
        // Posting to the refresh layout runs the first load on a later pass of the UI queue, after
        // the layout has been set up, so setRefreshing(true) in onStart can show the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getNewData();
            }
        });
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvMessage = find(R.id.lv_message);
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        // Pull gestures on the list start disabled; load-more is switched on later through
        // setPullLoadEnable once a response reports more data.
        lvMessage.setPullRefreshEnable(false);
        lvMessage.setPullLoadEnable(false);
        lvMessage.setEmptyView(find(R.id.layout_empty_view));
        lvMessage.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });
        adapter = new CommonAdapter<UserMessage>(this, userMessages, R.layout.item_my_message) {
            @Override
            public void convert(CommonViewHolder helper, int position, UserMessage item) {
                helper.setText(R.id.tv_message_content, item.getMsgContent());
                // The creation time is passed as epoch milliseconds and shown relative to now,
                // e.g. a message from two hours ago reads as two hours ago.
                helper.setText(R.id.tv_message_time, DateUtils.getRelativeTimeSpanString(item.getCreateTime()));
                helper.setVisibility(R.id.iv_message_unread, item.isUnRead() ? View.VISIBLE : View.GONE);
            }
        };
        lvMessage.setAdapter(adapter);
    }

    private void getNewData() {
        // Resets both the parameter and the counter to page 1, so a fresh load restarts paging
        // from the beginning.
        apiParams.put("page", 1);
        currentPage = 1;
        httpUtil.post("http://app.example/app-service/userMsg/list", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(String error) {
                swipeRefreshLayout.setRefreshing(false);
                showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                JsonListBean<UserMessage> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<UserMessage>>() {
                }.getType());
                // Only code 200 counts as success: the list is replaced and load-more is set from
                // isHasMoreData. Any other code keeps the old list and shows a toast.
                if (200 == jsonListBean.getCode()) {
                    lvMessage.setPullLoadEnable(jsonListBean.isHasMoreData());
                    userMessages.clear();
                    userMessages.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.load_fail);
                }
            }
        });
    }

    private void getMoreData() {
        // Example: after page 1 has loaded, currentPage becomes 2 and page 2 is requested; a
        // network failure or a non-200 reply sets it back to 1.
        currentPage++;
        apiParams.put("page", currentPage);
        httpUtil.post("http://app.example/app-service/userMsg/list", apiParams, new OnRequest() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String error) {
                currentPage--;
                lvMessage.stopLoadMore();
                showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
            }

            @Override
            public void onSuccess(String result) {
                // stopLoadMore runs on both success and failure, so the list footer always leaves
                // its loading state.
                lvMessage.stopLoadMore();
                JsonListBean<UserMessage> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<UserMessage>>() {
                }.getType());
                if (200 == jsonListBean.getCode()) {
                    lvMessage.setPullLoadEnable(jsonListBean.isHasMoreData());
                    // Appends instead of replacing, so earlier pages stay in the list.
                    userMessages.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                } else {
                    currentPage--;
                    showToast(R.string.load_fail);
                }
            }
        });
    }

}
