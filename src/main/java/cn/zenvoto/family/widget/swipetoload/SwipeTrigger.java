package cn.zenvoto.family.widget.swipetoload;

/**
 * This interface provides the necessary callbacks that the target view must
 * implement.
 */
public interface SwipeTrigger {

    /**
     * This is called when the UI has been completely reset. Use it to stop animation, hide view, show view,
     * reset view, etc.
     */
    void complete();

    /**
     * Override this function if view is moving VERTICALLY and target view has not reset when swipe again.
     * <p>
     * NOTE: override must be called on UI thread
     */
    void onReset();

    /**
     * After touch up. Override this to do other start animation, e.g. start rotating indicator.
     * <p>
     * NOTE: override must be called on UI thread
     */
    void onRelease();

    /**
     * After touch down. Override this to do other stop animation, e.g. stop rotating indicator.
     * <p>
     * NOTE: override must be called on UI thread
     */
    void onPrepare();

    /**
     * Your must make sure that this callback is called on UI thread
     * <p>
     * NOTE: Override must be called on UI thread
     *
     * @param yScrolled If view is moving VERTICALLY, tell how many pixels have the view
     *                  moved relative to its natural position.
     *                  If view is moving HORIZONTALLY, tell how many pixels have the view
     *                  moved relative to its natural position.
     * @param pull      tell the call back if the align view completely reset into its original position.
     */
    void onSwipe(int yScrolled, boolean pull);
}
