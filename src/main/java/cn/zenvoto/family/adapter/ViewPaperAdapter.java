/*
 * Pages a fixed list of ready-made Views. Each page object is the View itself, added to the
 * container when its page is created and removed when it is destroyed.
 */
package cn.zenvoto.family.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器：页面就是传入的 View 列表
 */
public class ViewPaperAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPaperAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the View it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View in the list must not already have a parent when its page is created; destroyItem
        // removes it, so it can be added again later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
