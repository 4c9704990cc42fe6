/*
 * ScrollView that checks the scroll offset on each scroll change and calls onTop at offset 0 or
 * onBottom once the visible bottom reaches the height of its first child. Neither callback has a
 * one-shot guard, so each further scroll event at an edge calls it again.
 */
package cn.zenvoto.family.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到顶部或底部时通知 OnBorderListener 的 ScrollView
 */
public class BorderScrollView extends ScrollView {
    private OnBorderListener onBorderListener;

    public BorderScrollView(Context context) {
        super(context);
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener there is no one to notify, and with no child there is no content height
        // to compare against.
        if (onBorderListener == null || getChildCount() == 0) {
            return;
        }
        if (t <= 0) {
            onBorderListener.onTop();
        } else if (t + getHeight() >= getChildAt(0).getHeight()) {
            onBorderListener.onBottom();
        }
    }

    public interface OnBorderListener {
        void onTop();

        void onBottom();
    }
}
