/*
 * Lists the user's points records page by page: the first page loads on open and on swipe-down,
 * and further pages are appended when the list's load-more footer fires. userIntegralContacts
 * backs the adapter, so each request edits that list in place and then notifies the adapter.
 * currentPage and apiParams carry the paging state between requests; the first-page request sends
 * no parameters, while each load-more sends the incremented page. The list's own pull-to-refresh
 * is off so the surrounding swipe layout handles refreshing, and the footer is enabled only while
 * the server reports pages beyond the one returned.
 */
package cn.zenvoto.family.activity.find;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.UserIntegralContact;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserIntegralContactActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private XListView lvContent;
    private TextView tvEmpty;
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Handed to the adapter and only ever cleared or appended to, never replaced, so
     * notifyDataSetChanged reflects every change.
     */
    private List<UserIntegralContact> userIntegralContacts = new ArrayList<>();
    private CommonAdapter<UserIntegralContact> adapter;

    // 当前页码
    private int currentPage = 1;
    // API 参数
    private HashMap<String, Object> apiParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_integral_contact);
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewestData();
            }
        });

        lvContent = find(R.id.lv_content);
        tvEmpty = find(R.id.empty_list_view);
        lvContent.setEmptyView(tvEmpty);
        adapter = new CommonAdapter<UserIntegralContact>(UserIntegralContactActivity.this,
                userIntegralContacts, R.layout.item_user_integral_contact) {
            // One formatter per adapter, used only from convert; getCreateTime is wrapped in a
            // Date, so it is read as milliseconds since the epoch and formatted in the device's
            // default time zone.
            private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            public void convert(CommonViewHolder helper, int position, UserIntegralContact item) {
                // Calling equals on the constant keeps a null type from throwing; null or any
                // value other than the reduce constant is shown as an addition.
                if (UserIntegralContact.SCORE_CONTACT_TYPE_REDUCE.equals(item.getScoreContactType())) {
                    helper.setText(R.id.tv_type, R.string.score_contact_type_reduce);
                } else {
                    helper.setText(R.id.tv_type, R.string.score_contact_type_add);
                }
                helper.setText(R.id.tv_time, dateFormat.format(new Date(item.getCreateTime())));
                helper.setText(R.id.tv_remark, item.getRemark());
            }
        };
        lvContent.setAdapter(adapter);
        // The list's own pull-to-refresh is turned off because the SwipeRefreshLayout drives
        // refreshing, which is why onRefresh below is empty.
        lvContent.setPullRefreshEnable(false);
        lvContent.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });

        // The first load runs only after the adapter and listeners are in place.
        getNewestData();
    }

    /**
     * 请求积分兑换记录（第一次）
     */
    private void getNewestData() {
        // Resets paging so the next load-more asks for page 2. This request sends no parameters at
        // all, not the page just reset, and apiParams keeps whatever the last load-more put in it.
        currentPage = 1;
        httpUtil.post("http://api.example/kk-service//user/queryUserScoreContacts", null, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(String error) {
                // On failure the list already shown stays as it was.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                JsonListBean<UserIntegralContact> jsonListBean = JSON.parseObject(result, new
                        TypeReference<JsonListBean<UserIntegralContact>>() {
                        }.getType());
                if (jsonListBean.getCode() == 200) {
                    // The footer stays on only while more pages exist: totalPage 3 with page 1
                    // enables it, while 1 with 1 disables it.
                    lvContent.setPullLoadEnable(jsonListBean.getTotalPage() > jsonListBean
                            .getPage() ? true : false);

                    // Clearing before adding drops earlier pages, so a refresh after several
                    // load-mores returns to just the first page.
                    userIntegralContacts.clear();
                    userIntegralContacts.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 加载更多积分兑换记录
     */
    private void getMoreData() {
        // The page number advances before the request is sent, for example from 1 to 2 on the
        // first load-more, and goes back when that page fails, so the next load-more asks again.
        currentPage++;
        apiParams.put("page", currentPage);
        httpUtil.post("http://api.example/kk-service//user/queryUserScoreContacts", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(String error) {
                swipeRefreshLayout.setRefreshing(false);
                // Undoes the increment so currentPage again names the last page that loaded.
                currentPage--;
                lvContent.stopLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                // The footer is released before parsing, so it resets even when the code is not
                // 200.
                lvContent.stopLoadMore();
                JsonListBean<UserIntegralContact> jsonListBean = JSON.parseObject(result, new
                        TypeReference<JsonListBean<UserIntegralContact>>() {
                        }.getType());
                if (jsonListBean.getCode() == 200) {
                    lvContent.setPullLoadEnable(jsonListBean.getTotalPage() > jsonListBean
                            .getPage() ? true : false);
                    // Appended rather than replaced, so earlier pages stay above the new records.
                    userIntegralContacts.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-200 code is rolled back the same way as a network failure, so the next
                    // load-more asks for this page again.
                    currentPage--;
                }
            }
        });
    }
}
