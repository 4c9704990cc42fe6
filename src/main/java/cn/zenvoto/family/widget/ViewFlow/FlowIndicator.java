package cn.zenvoto.family.widget.ViewFlow;

/**
 * Description: A ViewFlow indicator which should be controlled by {@link ViewFlow}.
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    /**
     * Set the current ViewFlow. This method is called by the ViewFlow when the
     * Indicator is attached to it.
     *
     * @param view the ViewFlow
     */
    void setViewFlow(ViewFlow view);

    /**
     * <p>
     * Scroll event run by the ViewFlow.
     * </p>
     * 
     * The scroll status change listener
     * {@link cn.zenvoto.family.widget.ViewFlow.ViewFlow.ViewSwitchListener} runs on
     * scroll status change while this method is called every time the ViewFlow
     * is scrolled.
     *
     * @param h     Current horizontal scroll origin.
     * @param v     Current vertical scroll origin.
     * @param oldh  Previous horizontal scroll origin.
     * @param oldv  Previous vertical scroll origin.
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
