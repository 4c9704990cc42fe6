/*
 * Shows one tab and one swipeable page for each animation type passed in the intent, and each page
 * is a TypeAnimListFragment for its type. The type list is read before initViews because the
 * adapter builds every fragment from it up front. Tabs and pager are linked both ways: selecting a
 * tab moves the pager, and the page-change listener moves the tab indicator when the user swipes.
 */
package cn.zenvoto.family.activity.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.model.Type;

import java.util.ArrayList;
import java.util.List;

public class TypeAnimListAcitvity extends BaseActivity {
    private ActionBar actionBar;

    private List<Type> types;

    private TypeAnimAdapter typeAnimAdapter;
    private TabLayout tabLayout;
    private ViewPager vpAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_anim_list);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Read before initViews because the adapter iterates this list to build its pages.
        types = getIntent().getParcelableArrayListExtra("type");
        initViews();
    }

    private void initViews() {
        vpAnim = find(R.id.vp_anim);

        tabLayout = find(R.id.tab_layout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager when the user taps a tab; the page-change listener added below
                // handles the opposite direction.
                vpAnim.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        typeAnimAdapter = new TypeAnimAdapter(getSupportFragmentManager(), types);
        vpAnim.setAdapter(typeAnimAdapter);

        // Creates one tab per adapter page, each titled by getPageTitle.
        tabLayout.setTabsFromPagerAdapter(typeAnimAdapter);

        TabLayout.TabLayoutOnPageChangeListener listener = new TabLayout
                .TabLayoutOnPageChangeListener(tabLayout);
        vpAnim.addOnPageChangeListener(listener);
    }

    /**
     * Builds all fragments in its constructor, so getItem returns the same instance for a given
     * position; FragmentPagerAdapter asks getItem only when the fragment manager holds no fragment
     * for that position yet.
     */
    class TypeAnimAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<Type> types;

        public TypeAnimAdapter(FragmentManager fm, List<Type> types) {
            super(fm);
            this.types = types;
            for (Type type : types) {
                fragments.add(TypeAnimListFragment.newInstance(type));
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return types.get(position).getTypeName();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count follows types, and it matches fragments because the constructor adds
            // exactly one fragment per type.
            return types.size();
        }
    }
}
