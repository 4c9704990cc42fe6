/*
 * Shows a loaded bitmap with rounded corners. display draws the whole image as a rounded rectangle
 * through a shader, then paints square corners back for each corner that should stay sharp. The
 * three constructors all end in the four-flag one, and the result is set on the ImageAware target
 * as a new bitmap.
 */
package cn.zenvoto.family.constant;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆角图片显示器：可以分别指定四个角是否切圆
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

    private final int radius;
    private final boolean topLeft;
    private final boolean topRight;
    private final boolean bottomLeft;
    private final boolean bottomRight;

    /** 四个角都切圆 */
    public RoundedBitmapDisplayer(int radius) {
        this(radius, true, true, true, true);
    }

    /** top：上面两个角，bottom：下面两个角 */
    public RoundedBitmapDisplayer(int radius, boolean top, boolean bottom) {
        this(radius, top, top, bottom, bottom);
    }

    public RoundedBitmapDisplayer(int radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.radius = radius;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 has an alpha channel, so the cut corners stay transparent instead of black.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader samples the source at matching coordinates, so rectangles drawn later with
        // the same paint restore the original pixels there.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // 不切圆的角用方块补上
        if (!topLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!topRight) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        imageAware.setImageBitmap(output);
    }
}
