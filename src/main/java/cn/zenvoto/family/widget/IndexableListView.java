/*
 * ListView that draws a letter index bar along its right edge when setFastScrollEnabled(true) was
 * called and its adapter, or the adapter inside a header wrapper, is a SectionIndexer. A press
 * inside the bar is taken from the child rows and sets mIndexing. From then on, each y position is
 * mapped to a section and the list jumps to that section's position, with a bar background and a
 * centred preview letter drawn. ACTION_UP or ACTION_CANCEL ends indexing. The fast-scroll methods
 * are overridden without calling super, so these calls do not turn on the platform fast scroller.
 */
package cn.zenvoto.family.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 右侧带字母索引条的 ListView：索引取自适配器的 SectionIndexer，按住或滑过字母跳到该组，
 * 并在中间显示当前字母。setFastScrollEnabled 控制是否显示索引条（代替系统快速滚动条）。
 */
public class IndexableListView extends ListView {
    /**
     * Changed only through setFastScrollEnabled and false by default, so the bar stays hidden
     * until that call.
     */
    private boolean mIndexEnabled;
    private boolean mIndexing;
    /**
     * -1 means no section is picked; it is reset when the finger lifts so the preview disappears.
     */
    private int mCurrentSection = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mIndexEnabled;
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        // 加了 header 后适配器被包了一层
        if (adapter instanceof HeaderViewListAdapter) {
            // The sections come from the adapter passed in by the caller, not from the header
            // wrapper.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getSectionIndexer();
        // null stands for "no bar" both when indexing is off and when the adapter has no sections,
        // and every caller checks for it.
        return mIndexEnabled && indexer != null ? indexer.getSections() : null;
    }

    private RectF getIndexBarRect() {
        float margin = 4 * mDensity;
        // The bar is a 20dp strip: its left edge is 24dp and its right edge 4dp from the right
        // side, with 4dp top and bottom insets; at width 1080 and density 3 it spans x 1008 to
        // 1068.
        return new RectF(getWidth() - 24 * mDensity, margin, getWidth() - margin, getHeight() - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super puts the bar and the preview on top of the rows.
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null || sections.length == 0) {
            return;
        }
        RectF bar = getIndexBarRect();
        if (mIndexing) {
            mPaint.setColor(0x40000000);
            canvas.drawRoundRect(bar, 5 * mDensity, 5 * mDensity, mPaint);
        }
        // Each letter gets an equal slice of the bar: 27 sections over 600px is about 22.2px each,
        // and the text size is the smaller of 12dp and 90% of a slice.
        float itemHeight = bar.height() / sections.length;
        mPaint.setTextSize(Math.min(12 * mDensity, itemHeight * 0.9f));
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < sections.length; i++) {
            // ascent is negative, so the baseline is placed to centre each glyph vertically within
            // its own slice.
            float y = bar.top + itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(sections[i].toString(), bar.centerX(), y, mPaint);
        }
        // 正在选的字母显示在中间
        if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
            // The preview is a 64dp square centred in the list; the bounds check above skips it if
            // the section count dropped below the stored index.
            float size = 64 * mDensity;
            RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            mPaint.setColor(0x99000000);
            canvas.drawRoundRect(preview, 6 * mDensity, 6 * mDensity, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(36 * mDensity);
            canvas.drawText(sections[mCurrentSection].toString(), preview.centerX(),
                    preview.centerY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking ACTION_DOWN here stops the row under the finger from getting the press, so the
        // whole gesture goes to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && inIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inIndexBar(ev)) {
                    mIndexing = true;
                    // 索引条上的手势不交给外层（如下拉刷新）
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The jump happens on the first touch, without waiting for a move.
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIndexing) {
                    scrollToSection(ev.getY());
                    // Consuming moves while indexing keeps the list itself from scrolling under
                    // the finger.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIndexing) {
                    // Clearing both fields and redrawing removes the bar background and the
                    // preview.
                    mIndexing = false;
                    mCurrentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean inIndexBar(MotionEvent ev) {
        Object[] sections = getSections();
        return sections != null && sections.length > 0 && getIndexBarRect().contains(ev.getX(), ev.getY());
    }

    private void scrollToSection(float y) {
        Object[] sections = getSections();
        if (sections == null || sections.length == 0) {
            return;
        }
        RectF bar = getIndexBarRect();
        // With the bar top at 12, a height of 600 and 26 sections (about 23.1px each), y = 150
        // gives 138 / 23.1 ≈ 5.98, so section 5; the clamp below sends a finger above or below the
        // bar to the first or last section.
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        // setSelection runs only when the section changes; invalidate still runs each time so the
        // preview follows.
        if (section != mCurrentSection) {
            mCurrentSection = section;
            // Skipped when the list holds only headers and footers; the indexer's position counts
            // from the wrapped adapter, so the header count is added (position 10 with one header
            // selects row 11).
            if (getSectionIndexer() != null && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
                setSelection(getSectionIndexer().getPositionForSection(section) + getHeaderViewsCount());
            }
        }
        invalidate();
    }
}
