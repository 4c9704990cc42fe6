/*
 * Advances a banner ViewPager on its own every four seconds. A Handler keeps at most one delayed
 * tick queued. When the tick fires, the pager moves to the next page, wrapping to the first after
 * the last. The resulting page selection re-arms the timer through an internal listener, which
 * also forwards every event to one outside listener. The timer starts when an adapter with pages
 * is set, on notifyDataSetChanged and on attach, and stops on detach.
 */
package cn.zenvoto.family.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Description:广告轮播
 *
 */
public class BannerViewPager extends ViewPager {

    /**
     * Created in initView by both constructors with the no-argument Handler constructor, so ticks
     * run on the thread that builds the view.
     */
    private Handler handler;

    // 广告自动滚动 时间间隔
    private static final int INTERVAL_AD_SCROLL = 4000;
    /**
     * Message id of the auto-scroll tick; every re-arm removes it before posting, so at most one
     * tick is queued.
     */
    private static final int WHAT_AUTO_SCROLL = 0x1234;
    /**
     * Cached page count used for wrap-around; while it is zero the timer is never started.
     */
    private int itemCount = 0;

    /**
     * The single outside listener that receives forwarded events; both add and set store it here,
     * so a later call replaces the earlier one.
     */
    private OnPageChangeListener onPageChangeListener;

    /**
     * Only onPageSelected does something of its own (it restarts the auto scroll timer),
     * all callbacks are forwarded when user's onPageChangeListener is not null
     */
    private OnPageChangeListener autoPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int pos) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(pos);
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // Any selection, by swipe or by auto-scroll, restarts the full interval, so a user
            // swipe postpones the next automatic advance.
            handler.removeMessages(WHAT_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(WHAT_AUTO_SCROLL, INTERVAL_AD_SCROLL);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(pos);
            }
        }

        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(pos, arg1, arg2);
            }
        }
    };

    /**
     * Constructor
     *
     * @param context
     */
    public BannerViewPager(Context context) {
        super(context);
        initView();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_AUTO_SCROLL:
                        autoScrollToNext();
                        break;
                }
            }
        };
        // Registered through super because this class's own add method only stores the outside
        // listener.
        super.addOnPageChangeListener(autoPageChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so the pager does not advance while detached; onAttachedToWindow
        // starts it again.
        handler.removeMessages(WHAT_AUTO_SCROLL);
    }

    private void autoScrollToNext() {
        int current = getCurrentItem();
        int nextPosition = 0;
        // Example with itemCount 3: current 0 goes to 1, 1 goes to 2, and 2 wraps to 0.
        if (current < itemCount - 1) {
            nextPosition = current + 1;
        }
        setCurrentItem(nextPosition);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The count is taken only here and in notifyDataSetChanged, so later adapter changes need
        // that call. A null adapter clears the pager and counts as no items.
        itemCount = adapter == null ? 0 : adapter.getCount();
        if (itemCount != 0) {
            handler.removeMessages(WHAT_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(WHAT_AUTO_SCROLL, INTERVAL_AD_SCROLL);
        }
        super.setAdapter(adapter);
    }

    private void setItemCount() {
        itemCount = getAdapter() == null ? 0 : getAdapter().getCount();
        if (itemCount != 0) {
            handler.removeMessages(WHAT_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(WHAT_AUTO_SCROLL, INTERVAL_AD_SCROLL);
        }
    }

    /**
     * Notify data set changed
     */
    public void notifyDataSetChanged() {
        setItemCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (itemCount != 0) {
            handler.removeMessages(WHAT_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(WHAT_AUTO_SCROLL, INTERVAL_AD_SCROLL);
        }
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }
}
