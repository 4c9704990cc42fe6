/*
 * FrameLayout subclass with only the two standard constructors and no behaviour of its own; it
 * also declares ViewSwitchListener, a callback for the page switched to and its position, which
 * nothing in this class calls.
 */
package cn.zenvoto.family.widget.ViewFlow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 横向切换页面的容器，目前只提供 FlowIndicator 所依赖的切换监听接口
 */
public class ViewFlow extends FrameLayout {

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 页面切换的监听
     */
    public interface ViewSwitchListener {
        /**
         * @param view     切换到的页面
         * @param position 页面的位置
         */
        void onSwitched(View view, int position);
    }
}
