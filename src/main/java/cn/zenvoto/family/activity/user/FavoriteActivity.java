package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;

/**
 * 我的收藏：动画和商品两个标签页
 */
public class FavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.favorite_title);

        ViewPager vpFavorite = find(R.id.vp_favorite);
        vpFavorite.setAdapter(new FavoriteAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = find(R.id.tab_layout);
        tabLayout.setupWithViewPager(vpFavorite);
    }

    /** 动画、商品两页，标题即标签文字 */
    class FavoriteAdapter extends FragmentPagerAdapter {
        private String[] titles = {"动画", "商品"};

        public FavoriteAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new FavoriteAnimFragment();
            }
            return new FavoriteCommodityFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
