/*
 * 3x3 pattern lock drawn in a square of equal cells. ACTION_DOWN clears the last pattern and
 * starts collecting points, each move adds the point under the finger once, and ACTION_UP hands
 * the ordered indices to finish. In status 1 finish compares them with the array given to
 * setmIndexs. OnCompleteListener gets the result, and a posted clearRunnable wipes the drawing 300
 * ms after success or 800 ms after an error unless a new touch cancels it first. errorTimes is
 * only counted down here; callers set it and read it.
 */
package cn.zenvoto.family.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 手势密码控件。点的编号从左上到右下为 0-8。
 * status 0：设置手势，画完即把编号数组交给 onComplete；
 * status 1：验证手势，与 setmIndexs 给的数组相同则 onComplete，否则错误次数减一后 onError。
 */
public class CustomLockView extends View {
    private static final int COLOR_NORMAL = Color.parseColor("#BDBDBD");
    private static final int COLOR_SELECTED = Color.parseColor("#2196F3");
    private static final int COLOR_ERROR = Color.RED;

    // 验证时比对的密码
    private int[] mIndexs;
    /**
     * Set by the caller and lowered by one on each failed check; nothing here stops it at zero, so
     * it can go negative.
     */
    private int errorTimes;
    /**
     * Only the value 1 turns on the comparison; 0 or any other value accepts whatever was drawn.
     */
    private int status;
    // 是否画出连线轨迹
    private boolean isShow = true;
    private OnCompleteListener onCompleteListener;

    /**
     * Indices in the order they were touched; addPoint keeps each one from appearing twice.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last finger position, used by onDraw for the loose line from the last point while the
     * finger is down.
     */
    private float touchX, touchY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it gates both the loose line and the
     * handling of move and up events.
     */
    private boolean drawing;
    /**
     * Turns the selection red until clearRunnable or the next touch resets it.
     */
    private boolean error;

    /**
     * Run through postDelayed on the UI thread; it resets the selection and the error colour
     * together so the next frame shows an empty grid.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            error = false;
            invalidate();
        }
    };

    public CustomLockView(Context context) {
        super(context);
    }

    public CustomLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmIndexs(int[] mIndexs) {
        this.mIndexs = mIndexs;
    }

    public void setErrorTimes(int errorTimes) {
        this.errorTimes = errorTimes;
    }

    /**
     * 剩余可输错次数
     */
    public int getErrorTimes() {
        return errorTimes;
    }

    /**
     * @param status 0 设置手势，1 验证手势
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 正方形
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // If one side measured 0, for example a height of 0 from an unspecified spec next to a
        // width of 900, the larger side is used so the view is 900 × 900 and not collapsed.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cell() {
        // A third of the shorter side, for example 300px for a 900px view; all positions and sizes
        // below scale from this value.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Column is index % 3 and row is index / 3: index 5 gives column 2 and row 1, so the
        // centre is (750, 450) when the cell is 300px.
        return (index % 3 + 0.5f) * cell();
    }

    private float centerY(int index) {
        return (index / 3 + 0.5f) * cell();
    }

    /**
     * 触点所在的点编号，不在任何点的圈内时返回 -1
     */
    private int hit(float x, float y) {
        // The hit radius is 0.3 of a cell, 90px for a 300px cell; centres are a full cell apart,
        // so no two circles overlap and the first match is the only one.
        float r = cell() * 0.3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        int color = error ? COLOR_ERROR : COLOR_SELECTED;
        // The stroke is 3% of a cell, so it scales with the view size.
        paint.setStrokeWidth(cell * 0.03f);
        // setShow(false) hides only the lines; the touched points are still drawn in the active or
        // error colour below.
        if (isShow && !selected.isEmpty()) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            // Lines join the points in touch order, so the same set of points in a different order
            // draws a different path.
            for (int i = 1; i < selected.size(); i++) {
                canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                        centerX(selected.get(i)), centerY(selected.get(i)), paint);
            }
            // While the finger is down, one more segment follows it from the last point taken.
            if (drawing) {
                int last = selected.get(selected.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? color : COLOR_NORMAL);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), cell * 0.3f, paint);
            paint.setStyle(Paint.Style.FILL);
            // A selected point gets an inner dot of 0.1 of a cell, twice the 0.05 used for an
            // untouched point.
            canvas.drawCircle(centerX(i), centerY(i), cell * (on ? 0.1f : 0.05f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are stored before the switch, so addPoint and onDraw use this event's
        // position.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Removing the pending clear stops an earlier 300 ms or 800 ms timer from wiping
                // the new pattern partway through.
                removeCallbacks(clearRunnable);
                selected.clear();
                error = false;
                drawing = true;
                // A press that starts outside every circle begins with an empty list, and points
                // are then added on later moves.
                addPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    finish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the pattern without calling finish, so the listener gets no
                // callback.
                drawing = false;
                selected.clear();
                break;
        }
        invalidate();
        // Returning true for every event, ACTION_DOWN included, keeps the later move and up events
        // coming to this view.
        return true;
    }

    private void addPoint() {
        int index = hit(touchX, touchY);
        // A point is taken only when a move event lands inside its circle, so a fast swipe from 0
        // to 2 can pass over 1 without adding it.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    private void finish() {
        // A gesture that touched no point produces no callback and no timer.
        if (selected.isEmpty()) {
            return;
        }
        int[] indexs = new int[selected.size()];
        for (int i = 0; i < indexs.length; i++) {
            indexs[i] = selected.get(i);
        }
        // Arrays.equals needs the same length and order: {8, 4, 0} does not match {0, 4, 8}, and a
        // null expected array never matches, so every check fails until setmIndexs is given an
        // array.
        if (status == 1 && !Arrays.equals(indexs, mIndexs)) {
            error = true;
            // The count is lowered before onError so the listener already reads the new value from
            // getErrorTimes.
            errorTimes--;
            postDelayed(clearRunnable, 800);
            if (onCompleteListener != null) {
                onCompleteListener.onError();
            }
        } else {
            // Even a pattern that is accepted stays on screen for only 300 ms before it is
            // cleared.
            postDelayed(clearRunnable, 300);
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(indexs);
            }
        }
    }

    public interface OnCompleteListener {
        /**
         * 设置时为画出的手势，验证时为验证通过的手势
         */
        void onComplete(int[] indexs);

        /**
         * 验证失败，getErrorTimes() 已减一
         */
        void onError();
    }
}
