package cn.zenvoto.family.widget.swipetoload;

/**
 * This interface should be implemented by users to receive refresh events.
 *
 */
public interface OnRefreshListener {
    /**
     * Auto refresh when swipe down reach the refresh view height
     */
    void onRefresh();
}
