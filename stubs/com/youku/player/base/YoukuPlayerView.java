// Stand-in for the Youku SDK's player view: an empty FrameLayout that keeps the size the layout
// gives it (there is no full screen here) and, like the SDK once it is set up, hands its manager a
// player a moment after initialize (on the main looper).
package com.youku.player.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

    public void initialize(final YoukuBasePlayerManager manager) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onInitializationSuccess(new YoukuPlayer(manager));
            }
        });
    }
}
