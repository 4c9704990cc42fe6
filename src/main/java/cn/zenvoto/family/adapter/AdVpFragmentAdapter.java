/*
 * Pages the caller's advertisement list as one AdFragment per entry, created through getItem. The
 * adapter keeps the list reference itself, so changing the list and calling notifyDataSetChanged
 * updates the pager.
 */
package cn.zenvoto.family.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.zenvoto.family.activity.home.AdFragment;
import cn.zenvoto.family.model.Advertisement;

import java.util.ArrayList;

/**
 * 首页广告轮播适配器：每条广告一页 AdFragment
 */
public class AdVpFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Advertisement> advertisements;

    public AdVpFragmentAdapter(FragmentManager fm, ArrayList<Advertisement> advertisements) {
        super(fm);
        this.advertisements = advertisements;
    }

    @Override
    public Fragment getItem(int position) {
        return AdFragment.newInstance(advertisements.get(position));
    }

    @Override
    public int getCount() {
        return advertisements.size();
    }

    // 广告刷新后旧页全部重建
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every existing page as stale on
        // notifyDataSetChanged, so all pages are rebuilt through getItem from the current list.
        return POSITION_NONE;
    }
}
