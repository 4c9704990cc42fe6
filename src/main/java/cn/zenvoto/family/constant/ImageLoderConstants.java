/*
 * Supplies Universal Image Loader display options: a lazily built shared default, and a card
 * variant that rounds the two top corners with RoundedBitmapDisplayer. Both start from
 * getDefaultDisplayOptionsBuilder, which returns a new builder on each call, so a caller can add
 * settings without changing the cached objects.
 */
package cn.zenvoto.family.constant;

import android.graphics.Bitmap;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载(Universal Image Loader)的显示配置
 */
public class ImageLoderConstants {

    public static class DisplayOptions {

        private static DisplayImageOptions defaultDisplayOptions;
        private static DisplayImageOptions cardViewDefaultDisplayOptions;

        /** 默认配置：内存和磁盘缓存 */
        public static DisplayImageOptions getDefaultDisplayOptions() {
            if (defaultDisplayOptions == null) {
                defaultDisplayOptions = getDefaultDisplayOptionsBuilder().build();
            }
            return defaultDisplayOptions;
        }

        /** 新的默认配置Builder，调用方可以继续设置 */
        public static DisplayImageOptions.Builder getDefaultDisplayOptionsBuilder() {
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; images are
            // cached both in memory and on disk.
            return new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565);
        }

        /** CardView里的图片：上面两个角按卡片圆角切圆 */
        public static DisplayImageOptions getCardViewDefaultDisplayImageOptions() {
            if (cardViewDefaultDisplayOptions == null) {
                // Reads resources through the application instance, so this must run after
                // KanKanApplication exists. The radius is in pixels, and passing top true with
                // bottom false rounds only the top-left and top-right corners.
                int radius = KanKanApplication.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.card_corner_radius);
                cardViewDefaultDisplayOptions = getDefaultDisplayOptionsBuilder()
                        .displayer(new RoundedBitmapDisplayer(radius, true, false))
                        .build();
            }
            return cardViewDefaultDisplayOptions;
        }
    }
}
