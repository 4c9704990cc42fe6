/*
 * Shows the signed-in user's points-exchange orders in a paged list and opens an order's detail
 * screen on tap. The swipe gesture and the first load fetch a fresh first page through
 * onRefreshRequest, which replaces the list. The list footer's load-more fetches the next page
 * through onLoadMoreRequest, which appends to it. Both paths share commodityOrders, the list the
 * adapter renders, and currentPage, the page number the next load-more builds on.
 */
package cn.zenvoto.family.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.CommodityOrderExchange;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 积分兑换的订单列表
 */
public class ExchangeOrderListActivity extends BaseActivity {

    private XListView lvOrder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommonAdapter<CommodityOrderExchange> adapter;

    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Backing list handed to the adapter; it is changed in place with clear and addAll and never
     * reassigned, so the adapter keeps seeing the same object.
     */
    private ArrayList<CommodityOrderExchange> commodityOrders = new ArrayList<>();
    private HashMap<String, Object> apiParams = new HashMap<>();
    /**
     * Number of the last page that has been merged into the list; it is reset to 1 after each
     * successful refresh.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order_list);

        initViews();
        // Posting defers the first load until the layout has been queued, so the refresh spinner
        // started in onStart can show on an attached view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getNewData();
            }
        });
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewData();
            }
        });

        lvOrder = find(R.id.lv_exchange_order);
        // The swipe layout handles refresh, so the list view is used only for its load-more
        // footer.
        lvOrder.setPullRefreshEnable(false);
        lvOrder.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });
        lvOrder.setEmptyView(find(R.id.layout_empty_view));


        adapter = new CommonAdapter<CommodityOrderExchange>(
                this, commodityOrders, R.layout.item_exchange_order_list) {

            // One formatter is kept per adapter and reused for every row, formatting in the
            // device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            private DisplayImageOptions displayImageOptions =
                    ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();

            @Override
            public void convert(CommonViewHolder helper, int position, CommodityOrderExchange item) {
                helper.setText(R.id.tv_order_no, item.getOrderNo());
                // createTime is taken as milliseconds since the epoch, as Date(long) expects.
                helper.setText(R.id.tv_order_create_time, dateFormat.format(new Date(item.getCreateTime())));

                // Defaults for any status code other than "0" to "3", null included: the
                // paid-processing text in the light colour.
                int statusId = R.string.order_status_paid_processing;
                int statusColorId = R.color.text_color_light;

                String orderStatus = item.getOrderStatus();
                if ("0".equals(orderStatus)) {
                    statusId = R.string.order_status_unpay;
                } else if ("1".equals(orderStatus)) {
                    statusId = R.string.order_status_paid_undelivery;
                } else if ("2".equals(orderStatus)) {
                    statusId = R.string.order_status_paid_deliveryed;
                    // Only status "2" changes the colour; every other status keeps the light
                    // colour.
                    statusColorId = R.color.colorPrimary;
                } else if ("3".equals(orderStatus)) {
                    statusId = R.string.order_status_paid_received;
                }
                helper.setText(R.id.tv_order_status, statusId);
                helper.setTextColor(R.id.tv_order_status, statusColorId);

                helper.displayImage(R.id.iv_commodity, item.getCommodityImage(), displayImageOptions);
            }
        };
        lvOrder.setAdapter(adapter);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExchangeOrderListActivity.this, ExchangeOrderDetailActivity.class);
                // The click position counts header rows, so they are subtracted to index the data
                // list; with one header, position 1 maps to element 0.
                intent.putExtra("order", commodityOrders.get(
                        position - lvOrder.getHeaderViewsCount()));
                startActivity(intent);
            }
        });
    }

    private void getNewData() {
        // Sends no parameters, unlike getMoreData, which sends the page number.
        httpUtil.post("http://portal.example/service/commodityScoreOrder/list", null, onRefreshRequest);
    }

    private void getMoreData() {
        // The page is advanced before the request; both failure paths of onLoadMoreRequest step it
        // back so the same page is asked for again.
        currentPage++;
        apiParams.put("page", currentPage);
        httpUtil.post("http://portal.example/service/commodityScoreOrder/list", apiParams, onLoadMoreRequest);
    }

    // region > listener
    private OnRequest onRefreshRequest = new OnRequest() {
        @Override
        public void onStart() {
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onFailure(String error) {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(String result) {
            swipeRefreshLayout.setRefreshing(false);
            JsonListBean<CommodityOrderExchange> jsonListBean =
                    JSON.parseObject(result, new TypeReference<JsonListBean<CommodityOrderExchange>>() {
                    }.getType());
            if (200 == jsonListBean.getCode()) {
                // Resetting to 1 makes the next load-more ask for page 2.
                currentPage = 1;
                // The footer stays enabled while pages remain: page 1 of 3 enables it, page 3 of 3
                // disables it.
                lvOrder.setPullLoadEnable(jsonListBean.getTotalPage() > jsonListBean.getPage());
                // Clearing before adding replaces the list instead of appending a second copy of
                // page one.
                commodityOrders.clear();
                commodityOrders.addAll(jsonListBean.getDataList());
                adapter.notifyDataSetChanged();
            }
        }
    };

    private OnRequest onLoadMoreRequest = new OnRequest() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(String error) {
            // The footer's loading state is stopped on failure too, so another load-more can be
            // started, and it asks for the page that failed.
            currentPage--;
            lvOrder.stopLoadMore();
        }

        @Override
        public void onSuccess(String result) {
            // The footer is stopped before parsing, so it also stops when the code is not 200.
            lvOrder.stopLoadMore();
            JsonListBean<CommodityOrderExchange> jsonListBean =
                    JSON.parseObject(result, new TypeReference<JsonListBean<CommodityOrderExchange>>() {
                    }.getType());
            if (200 == jsonListBean.getCode()) {
                lvOrder.setPullLoadEnable(jsonListBean.getTotalPage() > jsonListBean.getPage());
                commodityOrders.addAll(jsonListBean.getDataList());
                adapter.notifyDataSetChanged();
            } else {
                currentPage--;
            }
        }
    };
    // endregion
}
