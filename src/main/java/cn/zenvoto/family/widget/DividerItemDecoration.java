package cn.zenvoto.family.widget;

import android.content.Context;

/**
 * RecyclerView 分隔线（系统 listDivider），orientation 为 LinearLayoutManager.HORIZONTAL(0) 或 VERTICAL(1)
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
