package cn.zenvoto.family.widget.swipetoload;

/**
 * This interface should be implemented by users to receive load more events.
 *
 */
public interface OnLoadMoreListener {
    /**
     * Auto load more when swipe up reach the load more view height
     */
    void onLoadMore();
}
