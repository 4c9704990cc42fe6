/*
 * Shows a paged list of ActivityInfo items in an XListView with pull-to-refresh and load-more.
 * onRefresh and onLoadMore call getData with flag 1 or 2, which posts page and count to the list
 * endpoint. On success it parses a JsonListBean and either replaces or appends to activityInfos,
 * the same list the adapter displays. Tapping a row opens AcDetailActivity with that item.
 * initView triggers the first load through onRefresh.
 */
package cn.zenvoto.family.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.ActivityAdapter;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.ActivityInfo;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.CommTools;
import cn.zenvoto.family.widget.XListView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AcCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView lvContent;
    /**
     * Created in the constructor and shared with the adapter; every update mutates this list in
     * place and then calls notifyDataSetChanged.
     */
    private List<ActivityInfo> activityInfos;
    private ActivityAdapter activityAdapter;

    public AcCenterActivity() {
        activityInfos = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accenter);
        initView();
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.activity_centre);
        lvContent = find(R.id.lv_content);
        activityAdapter = new ActivityAdapter(this, activityInfos);
        lvContent.setAdapter(activityAdapter);
        // Load-more starts enabled and is switched off when the server reports no more data.
        lvContent.setPullLoadEnable(true);
        lvContent.setPullRefreshEnable(true);
        lvContent.setXListViewListener(this);
        lvContent.setOnItemClickListener(this);
        // The initial load goes through the refresh path (flag 1).
        onRefresh();
    }

    private String getActivityUrl() {
        StringBuffer url = new StringBuffer();
        url.append("http://app.example/service/")
                .append("activity")
                .append("/list");
        return url.toString();
    }

    /**
     * Page number derived from the items already held. pageCount 0 gives 0 and nowSize 0 gives 1.
     * For 16 items at 8 per page the remainder is 0, giving 16/8+1 = 3. For 10 items it is 10/8+2
     * = 3.
     */
    private int getPage(int nowSize, int pageCount) {
        int page = 1;
        if (pageCount == 0) {
            page = 0;
        } else if (nowSize == 0) {
            page = 1;
        } else {
            int remain = nowSize % pageCount;
            if (remain == 0) {
                page = nowSize / pageCount + 1;
            } else {
                page = nowSize / pageCount + 2;
            }
        }
        return page;
    }

    /**
     * flag 1 is pull-to-refresh and 2 is load-more. Any other value replaces the list without
     * stopping the list's indicators.
     */
    private void getData(final int flag) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (flag == 2) {
            // The page is computed from the current size with a page size of 8, matching count.
            map.put("page", getPage(activityInfos.size(), 8));
            map.put("count", 8);
        } else {
            // A refresh always asks for the first page, sent as the string "1" here but as an int
            // on load-more.
            map.put("page", "1");
            map.put("count", 8);
        }
        Log.i("info", "map.toString() = " + map.toString());
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.post(getActivityUrl(), map, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {
                Log.i("info", "~~~onFailure=" + error);
                // Both indicators are stopped because the failure does not say which gesture
                // started the request.
                lvContent.stopRefresh();
                lvContent.stopLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                // The TypeReference keeps the generic element type so that getDataList yields
                // ActivityInfo objects.
                JsonListBean<ActivityInfo> jsonListBean = JSONObject
                        .parseObject(result, new TypeReference<JsonListBean<ActivityInfo>>() {
                        }.getType());
                if (jsonListBean.getCode() == 200) {
                    if (flag == 1) {
                        activityInfos.clear();
                        activityInfos.addAll(jsonListBean.getDataList());
                        lvContent.stopRefresh();
                        // A refresh re-enables load-more, since a new first page may have more
                        // after it.
                        lvContent.setPullLoadEnable(true);
                    } else if (flag == 2) {
                        activityInfos.addAll(activityInfos.size(), jsonListBean.getDataList());
                        lvContent.stopLoadMore();
                    } else {
                        activityInfos.clear();
                        activityInfos.addAll(jsonListBean.getDataList());
                    }
                    // A false hasMoreData disables load-more for any flag, e.g. when a refresh
                    // returns the only page.
                    if (!jsonListBean.isHasMoreData()) {
                        lvContent.setPullLoadEnable(false);
                    }
                    activityAdapter.notifyDataSetChanged();
                } else {
                    // A non-200 code stops both indicators and leaves the list unchanged.
                    lvContent.stopRefresh();
                    lvContent.stopLoadMore();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed here instead of BaseActivity's finish.
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AcDetailActivity.class);
        // Positions count the XListView's header views, so they are subtracted first; with one
        // header, tapped position 1 maps to index 0.
        intent.putExtra("activityInfo",activityInfos.get(position - lvContent.getHeaderViewsCount()));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The refresh-time label is updated before the request is sent.
        lvContent.setRefreshTime(CommTools.getDateInfo());
        getData(1);
    }

    @Override
    public void onLoadMore() {
        getData(2);
    }
}
