/*
 * ListView with a pull-to-refresh header and a load-more footer, both built in init and added as
 * rows that cannot be selected. At the top of the list, finger movement resizes the header
 * content; releasing past 60dp starts a refresh. A footer click, or a scroll that reaches the end,
 * starts loading more. mPullRefreshing and mPullLoading block repeat callbacks until the caller
 * calls stopRefresh or stopLoadMore. Both features stay off until setPullRefreshEnable or
 * setPullLoadEnable turns them on.
 */
package cn.zenvoto.family.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部（下拉刷新）和底部（加载更多）分别用 addHeaderView /
 * addFooterView 加入，都不可选中，不会触发 onItemClick。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    // 手指移动距离与头部拉出高度的比例
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListViewListener;
    /**
     * -1 means there is no previous raw y for the current gesture.
     */
    private float mLastY = -1;
    /**
     * True while the current gesture is resizing the header instead of scrolling the list.
     */
    private boolean mPulling;
    /**
     * Tracked so onScroll can tell real scrolling from the idle-state calls that come during
     * layout.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    // 拉过这个高度松手即刷新
    private int mHeaderHeight;
    private boolean mEnablePullRefresh;
    private boolean mPullRefreshing;

    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        // dp is truncated to an int, so at density 2.75 it is 2 and the threshold is 120px, not
        // 165px; 60 × dp is the pull height needed to start a refresh.
        mHeaderHeight = 60 * dp;
        // The view listens to its own scrolling to start loading at the bottom; a later
        // setOnScrollListener call from outside replaces this and stops that automatic load.
        super.setOnScrollListener(this);

        // 头部：高度随手指变化，平时为 0
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextColor(Color.GRAY);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextColor(Color.GRAY);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(GONE);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The content starts at height 0 inside a wrapping row, so the header takes no space until
        // setHeaderHeight grows it.
        header.addView(mHeaderContent, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // A header that cannot be selected is never reported to onItemClick.
        addHeaderView(header, null, false);

        // 底部：可加载时显示“查看更多”，点击加载
        LinearLayout footer = new LinearLayout(context);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setTextColor(Color.GRAY);
        mFooterHint.setPadding(0, 12 * dp, 0, 12 * dp);
        mFooterHint.setVisibility(GONE);
        footer.addView(mFooterHint, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The click goes through startLoadMore, so it does nothing while loading is off or a load
        // is already running.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling also drops a refresh that is running and collapses the header; enabling leaves
        // the height as it is.
        if (!enable) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Each call also resets the loading flag and the footer text, so it doubles as a reset
        // after a load.
        mPullLoading = false;
        mFooterHint.setText("查看更多");
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void stopRefresh() {
        // The header collapses only if a refresh is running; otherwise the call does nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    /**
     * 头部显示的上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
        // The time line stays GONE until a time is given at least once.
        mHeaderTime.setVisibility(VISIBLE);
    }

    private void startLoadMore() {
        // Guarding here means the footer click and the scroll trigger can never start two loads
        // together.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative heights are clamped to 0; the hint shows the release text once the height
        // reaches the threshold, unless a refresh is already running.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新...");
        } else {
            mHeaderHint.setText(lp.height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // Covers gestures whose ACTION_DOWN did not reach this method, by treating the first
            // event seen as the start.
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down since the last event; mLastY is
                // updated at once so each move counts only its own step.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Both checks below use position 0, which is the header row, so the pull only
                // begins with the list scrolled to the very top.
                int height = mHeaderContent.getLayoutParams().height;
                // 列表在顶部时下拉（或收回已拉出的头部）只改变头部高度，不滚动列表
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    if (!mPulling) {
                        // 开始下拉：取消 ListView 已记下的按下（点击、长按）
                        mPulling = true;
                        // A copy of the event turned into ACTION_CANCEL ends any press or
                        // long-press ListView was tracking; the copy is recycled after use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Header growth is the finger distance divided by 1.8: a 40px header and an
                    // 18px move give 40 + 10 = 50px; a move up shrinks it.
                    setHeaderHeight(height + (int) (deltaY / OFFSET_RATIO));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    // A release at or past the threshold starts a refresh only when a listener is
                    // set: the header snaps to exactly the threshold height and onRefresh runs
                    // once; a shorter pull, or no listener, collapses the header.
                    if (mHeaderContent.getLayoutParams().height >= mHeaderHeight && mListViewListener != null) {
                        mPullRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mListViewListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // Consuming the release keeps ListView from treating the end of a pull as a
                    // click or a fling.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 手指滑动（或惯性滑动）到底部时自动加载更多
        if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the header and footer rows, so this fires as soon as the
            // footer comes into view during a touch scroll or a fling.
            startLoadMore();
        }
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * onRefresh runs once per release past the threshold and onLoadMore once per start of
         * loading; neither runs again until stopRefresh or stopLoadMore clears its flag.
         */
        void onRefresh();

        void onLoadMore();
    }
}
