package cn.zenvoto.family.widget.swipetoload;

/**
 * A trigger interface implemented by the refresh view to be told
 * when refreshing starts.
 *
 */
public interface SwipeRefreshTrigger {

    /**
     * start refresh event
     */
    void onRefresh();
}
