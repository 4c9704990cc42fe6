/*
 * Shows the user's purchase orders as a paged list. onCreate builds the views and then posts the
 * first load; swipe-to-refresh reloads page one, and the list's load-more footer fetches the
 * following pages. Both requests go to the same endpoint and write into commodityOrders, the list
 * the adapter renders, and each success notifies the adapter afterwards. currentPage tracks the
 * last page appended: a refresh sets it back to 1, and a failed load-more undoes its increment.
 * Tapping a row opens the detail screen with that order.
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
import cn.zenvoto.family.model.CommodityOrder;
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
 * 商品购买订单列表页面
 *
 */
public class BuyOrderListActivity extends BaseActivity {

	/**
	 * One HttpUtil instance serves both the refresh and the load-more requests.
	 */
	private HttpUtil httpUtil = new HttpUtil();

	private SwipeRefreshLayout swipeRefreshLayout;
	private XListView lvOrder;
	private CommonAdapter<CommodityOrder> adapter;
	/**
	 * Both response handlers fill this list in place and then call notifyDataSetChanged.
	 */
	private ArrayList<CommodityOrder> commodityOrders = new ArrayList<>();

	/**
	 * Only the load-more request sends these params, and each call overwrites the "page" key.
	 */
	private HashMap<String, Object> apiParams = new HashMap<>();
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_order_list);
		initViews();

		// Posting runs the first load on a later pass of the UI thread, after onCreate has
		// returned.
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
		// Pull-to-refresh on the list itself is off and the SwipeRefreshLayout does that job,
		// which is why the list's onRefresh below is empty.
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

		adapter = new CommonAdapter<CommodityOrder>(this, commodityOrders, R.layout.item_exchange_order_list) {

			// createTime is read as epoch milliseconds by Date.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			private DisplayImageOptions displayImageOptions = ImageLoderConstants.DisplayOptions
					.getDefaultDisplayOptions();

			@Override
			public void convert(CommonViewHolder helper, int position, CommodityOrder item) {
				helper.setText(R.id.tv_order_no, item.getOrderNo());
				helper.setText(R.id.tv_order_create_time, dateFormat.format(new Date(item.getCreateTime())));

				// These defaults cover any status not listed below. For example, "2" gives the
				// delivered text in the primary color, while an unlisted value such as "4" gives
				// the paid-processing text in the light color.
				int statusId = R.string.order_status_paid_processing;
				int statusColorId = R.color.text_color_light;
				String orderStatus = item.getOrderStatus();
				if ("0".equals(orderStatus)) {
					statusId = R.string.order_status_unpay;
				} else if ("1".equals(orderStatus)) {
					statusId = R.string.order_status_paid_undelivery;
				} else if ("2".equals(orderStatus)) {
					statusId = R.string.order_status_paid_deliveryed;
					statusColorId = R.color.colorPrimary;
				} else if ("3".equals(orderStatus)) {
					statusId = R.string.order_status_paid_received;
				}
				helper.setText(R.id.tv_order_status, statusId);
				helper.setTextColor(R.id.tv_order_status, statusColorId);

				// Only the first detail line's image is shown for the order.
				helper.displayImage(R.id.iv_commodity, item.getDetailList().get(0).getCommodityImage(),
						displayImageOptions);
			}

		};
		lvOrder.setAdapter(adapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BuyOrderListActivity.this, BuyOrderDetailActivity.class);
				// Subtracting the header count turns the clicked list position into an index into
				// commodityOrders; with one header, position 1 maps to index 0.
				intent.putExtra("order", commodityOrders.get(position - lvOrder.getHeaderViewsCount()));
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取最新数据
	 */
	private void getNewData() {
		// The refresh request carries no page parameter; its success handler resets currentPage to
		// 1.
		httpUtil.post("http://api.shop.example/service/commodityOrder/list", null, onRefreshRequest);
	}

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
			JsonListBean<CommodityOrder> jsonListBean = JSON.parseObject(result,
					new TypeReference<JsonListBean<CommodityOrder>>() {
					}.getType());
			// A non-200 reply leaves the list and currentPage as they were; only the spinner has
			// been stopped.
			if (200 == jsonListBean.getCode()) {
				currentPage = 1;
				// Load-more stays enabled only while pages remain: page 1 of totalPage 3 enables
				// it, and page 3 of 3 disables it.
				lvOrder.setPullLoadEnable(jsonListBean.getTotalPage() > jsonListBean.getPage());
				// Clearing first makes a refresh replace the rows instead of appending to them.
				commodityOrders.clear();
				commodityOrders.addAll(jsonListBean.getDataList());
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 获取更多的
	 */
	private void getMoreData() {
		// The page is incremented before sending, and both failure paths decrement it, so a retry
		// asks for the same page. For example, after page 1 this sends page 2; if that fails,
		// currentPage drops back to 1 and the next load-more asks for 2 again.
		++currentPage;
		apiParams.put("page", currentPage);
		httpUtil.post("http://api.shop.example/service/commodityOrder/list", apiParams, onLoadMoreRequest);
	}

	private OnRequest onLoadMoreRequest = new OnRequest() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(String error) {
			currentPage--;
			lvOrder.stopLoadMore();
		}

		@Override
		public void onSuccess(String result) {
			// The footer's loading state ends whatever code the server returns.
			lvOrder.stopLoadMore();
			JsonListBean<CommodityOrder> jsonListBean = JSON.parseObject(result,
					new TypeReference<JsonListBean<CommodityOrder>>() {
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

}
