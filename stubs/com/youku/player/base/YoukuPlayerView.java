// Stand-in for the Youku SDK's player view: an empty FrameLayout that keeps the size the layout
// gives it (there is no full screen here) and hands its manager a player.
package com.youku.player.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class YoukuPlayerView extends FrameLayout {

    public YoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmallScreenLayoutParams(LinearLayout.LayoutParams params) {
    }

    public void setFullScreenLayoutParams(LinearLayout.LayoutParams params) {
    }

    public void initialize(YoukuBasePlayerManager manager) {
        manager.onInitializationSuccess(new YoukuPlayer(manager));
    }
}
