/*
 * Base adapter for single-layout lists. getView gets a recycled or new CommonViewHolder for the
 * row layout and hands it, with the position and item, to the subclass's convert. It then returns
 * the holder's row view. Item ids are the positions.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每一行用 itemLayoutId 布局，由子类在 convert 里通过 CommonViewHolder 填充。
 * 持有调用者传入的列表本身，调用者改动列表后 notifyDataSetChanged 即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is reused only when convertView carries a CommonViewHolder tag; any other view is
        // replaced by a newly inflated row.
        CommonViewHolder helper = CommonViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(helper, position, getItem(position));
        return helper.getConvertView();
    }

    /**
     * 换成新的数据列表并刷新
     */
    public void notifyDataSetChanged(List<T> datas) {
        // Replaces the reference instead of copying, so later edits to the passed list show up on
        // the next notifyDataSetChanged.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Called for every row shown, recycled or new, so it must set each view it changes in every
     * case, or a recycled row keeps old values.
     */
    public abstract void convert(CommonViewHolder helper, int position, T item);
}
