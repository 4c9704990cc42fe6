package cn.zenvoto.family.widget.swipetoload;

/**
 * A trigger interface implemented by the load more view to be told
 * when loading more starts.
 *
 */
public interface SwipeLoadMoreTrigger {

    /**
     * start load more event
     */
    void onLoadMore();
}
