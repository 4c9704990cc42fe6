/*
 * Hosts the app's five bottom tabs and a home header showing the current family member. onCreate
 * builds the tabs and action bar in initviews, starts an update check and registers with EventBus,
 * and onDestroy unregisters. setHomeTitle fills the header on every resume, on each return to the
 * first tab and on each user info change event, reading the current user and family from the
 * application object. A theme change event finishes the activity. Back presses go first to the
 * mall or type fragment, and only then count toward a double-press exit.
 */
package cn.zenvoto.family.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.activity.find.FindFragment;
import cn.zenvoto.family.activity.home.HomeFragment;
import cn.zenvoto.family.activity.mall.MallFragment;
import cn.zenvoto.family.activity.type.TypeFragment;
import cn.zenvoto.family.activity.user.MeFragment;
import cn.zenvoto.family.activity.user.UserFamilyListActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.event.ThemeChangeEvent;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;
import cn.zenvoto.family.utils.AppUtils;
import cn.zenvoto.family.utils.ThemeHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Calendar;

public class MainActivity extends BaseActivity {

    /**
     * TabHost
     */
    private FragmentTabHost mTabHost;
    /**
     * LayoutInflater
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Fragment数组界面
     */
    private Class mFragmentArray[] = {HomeFragment.class,
            TypeFragment.class, FindFragment.class, MallFragment.class, MeFragment.class};

    /**
     * 资源
     */
    private Resources resources;
    /**
     * 操作系统ActionBar
     */
    private ActionBar actionBar;

    /**
     * 底部标签显示文字
     */
    private int mTextArray[] = {R.string.home, R.string.interaction, R.string.classification,
            R.string.integral_mall, R.string.me};
    /**
     * tabHost标签
     */
    private String[] mTagArray;

    /**
     * 点击两次退出记录上次退出时间
     */
    private long lastExitTime = 0;


    //用户家庭
    private UserFamily userFamily;
    /**
     * These views live in the action bar's custom layout; initviews looks them up and setHomeTitle
     * writes them, so setHomeTitle depends on initviews having run.
     */
    private TextView tvUserFamilyName;
    private TextView tvUserFamilyAge;
    private ImageView ivUserFamilyIcon;
    /**
     * Options for the header icon that fall back to the baby icon when the URI is empty or loading
     * fails.
     */
    private DisplayImageOptions userImageOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initviews();
        umengUpdate();
        // This registration is paired with the unregister in onDestroy; the two subscriber methods
        // below receive events only between these calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setTheme() {
        ThemeHelper.getHelper().setNoActionBarTheme(this);
    }

    /**
     * 初始化控件
     */
    private void initviews() {
        resources = getResources();
        actionBar = getSupportActionBar();
        // The custom view holds the family icon, name and age; the tab listener turns its display
        // on only for the first tab.
        actionBar.setCustomView(R.layout.layout_main_action_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        ivUserFamilyIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_user_family_icon);
        ivUserFamilyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserFamilyListActivity.class);
                intent.putExtra("isSwitchUserFamily", true);
                startActivity(intent, true);
            }
        });
        tvUserFamilyName = (TextView) actionBar.getCustomView().findViewById(R.id.tv_user_family_name);
        tvUserFamilyAge = (TextView) actionBar.getCustomView().findViewById(R.id.tv_user_family_age);

        // The tag array from resources is indexed in step with mFragmentArray and mTextArray, so
        // it needs at least as many entries as there are fragments; each tag is also the title
        // shown on non-home tabs.
        mTagArray = resources.getStringArray(R.array.home_tab_name);
        //实例化TabHost对象，得到TabHost
        mTabHost = find(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        mLayoutInflater = LayoutInflater.from(this);
        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            //绑定Tab按钮和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTagArray[i]).setIndicator(getTabItemView(i));
            // Passing null means each fragment is created without an arguments bundle.
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }

//更改首页title样式
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                // The listener works by index rather than tag: index 0 is the home tab, and any
                // other index takes its title from mTagArray at that index.
                int position = mTabHost.getCurrentTab();
                if (position == 0) { //首页标题变成用户所属家庭的名字
                    actionBar.setDisplayShowCustomEnabled(true);
                    setHomeTitle();
                } else {
                    actionBar.setDisplayShowCustomEnabled(false);
                    setTitle(mTagArray[position]);
                    actionBar.setSubtitle(null);//去除副标题
                    actionBar.setDisplayHomeAsUpEnabled(false);//去掉返回图标
                }
            }
        });

        // A link forwarded from the splash ad, directly or through FirstBootActivity, opens in a
        // WebViewActivity on top of this screen, so closing the page returns here.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        userImageOption = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptionsBuilder()
                .showImageForEmptyUri(R.drawable.icon_baby)
                .showImageOnFail(R.drawable.icon_baby)
                .build();
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        View view = mLayoutInflater.inflate(R.layout.item_main_tab_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        // Icons are chosen by position and cover indexes 0 to 4 only; any further tab would get
        // its text but no icon.
        if (index == 0) {
            imageView.setBackgroundResource(R.drawable.bg_home_item);
        } else if (index == 1) {
            imageView.setBackgroundResource(R.drawable.bg_brand_item);
        } else if (index == 2) {
            imageView.setBackgroundResource(R.drawable.bg_discovery_item);
        } else if (index == 3) {
            imageView.setBackgroundResource(R.drawable.bg_store_item);
        } else if (index == 4) {
            imageView.setBackgroundResource(R.drawable.bg_mine_item);
        }
        TextView textView = (TextView) view.findViewById(R.id.textview);

        textView.setText(mTextArray[index]);
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Callers switch tabs by relaunching this activity with an int "position" extra; the
        // default of -1 and any negative value are ignored, and nothing happens while the tab host
        // is unset.
        int position = intent.getIntExtra("position", -1);
        if (position >= 0 && mTabHost != null) {
            mTabHost.setCurrentTab(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // The home item opens the family list in switch mode, just as tapping the header icon
        // does.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, UserFamilyListActivity.class);
            intent.putExtra("isSwitchUserFamily", true);
            startActivity(intent, true);

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 校正用户孩子和家长模式标题
     */
    private void setHomeTitle() {
        User user = KanKanApplication.getInstance().getCurrentUser();
        userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        // Three cases: with no logged-in user the header shows a guest prompt; a user with no
        // family, or with the parent family id, gets the parent label and the user's own icon;
        // otherwise the selected family's name, icon and age are shown.
        if (user == null) { //游客模式(用户未登录)
            tvUserFamilyName.setText(R.string.guest);
            tvUserFamilyAge.setText(R.string.click_to_login);
            ivUserFamilyIcon.setImageResource(R.drawable.icon_baby);
            tvUserFamilyAge.setVisibility(View.VISIBLE);
        } else if (userFamily == null || UserFamily.PARENT_FAMILY_ID == userFamily.getFamilyId()) { //家长模式
            tvUserFamilyName.setText(R.string.parents);
            tvUserFamilyAge.setVisibility(View.GONE);
            // The baby icon is set first and stays when the user has no icon; otherwise the loaded
            // image replaces it.
            ivUserFamilyIcon.setImageResource(R.drawable.icon_baby);
            if (TextUtils.isEmpty(user.getUserIcon())) {
                ivUserFamilyIcon.setImageResource(R.drawable.icon_baby);
            } else {
                // Icon paths are stored relative, so AppUtils.IMAGE_BASE_URL is prefixed before
                // loading.
                ImageLoader.getInstance().displayImage(AppUtils.IMAGE_BASE_URL + user.getUserIcon(), ivUserFamilyIcon, userImageOption);
            }
        } else {
            tvUserFamilyName.setText(userFamily.getFamilyName());
            tvUserFamilyAge.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userFamily.getFamilyIcon())) {
                ivUserFamilyIcon.setImageResource(R.drawable.icon_baby);
            } else {
                ImageLoader.getInstance().displayImage(AppUtils.IMAGE_BASE_URL + userFamily.getFamilyIcon(), ivUserFamilyIcon, userImageOption);
            }
            // A birthday of zero or less leaves the age text as it was.
            if (userFamily.getFamilyBirthday() > 0) {
                Calendar birthday = Calendar.getInstance();
                birthday.setTimeInMillis(userFamily.getFamilyBirthday());
                int year = 0;
                int month = 0;
                Calendar today = Calendar.getInstance();
                // Age counts whole years and months from the calendar fields and ignores days.
                // Example: born in March 2020 and viewed in January 2023, year starts at 3;
                // January comes before March, so year becomes 2 and month is 0+12-2=10, giving
                // 2岁10个月.
                year = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
                    year--;
                    month = (today.get(Calendar.MONTH) + 12) - birthday.get(Calendar.MONTH);
                } else {
                    month = today.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
                }
                StringBuffer sb = new StringBuffer();
                if (year > 0) {
                    sb.append(year + "岁");
                }
                if (month > 0) {
                    sb.append(month + "个月");
                }
                // Both parts are zero when the birthday falls in the current month and year, which
                // shows 小宝宝 instead of an empty label.
                if (TextUtils.isEmpty(sb)) {
                    tvUserFamilyAge.setText("小宝宝");
                } else {
                    tvUserFamilyAge.setText(sb.toString());
                }
            }
        }
    }

    private void umengUpdate() {
        // Delta updates are turned off, so the update check works with full packages.
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);//无论是否wifi
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here updates the header after returning from another screen, such as the
        // family list.
        setHomeTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        //在此添加返回键逻辑
        boolean isHandle = false;
        // The fragment is found by the current tab's tag, the same string used as its tag when the
        // tab was added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        // Only the mall and type fragments may consume back; their onBackPressed returns true when
        // they handled it.
        if (fragment instanceof MallFragment) {
            isHandle = ((MallFragment) fragment).onBackPressed();
        } else if (fragment instanceof TypeFragment) {
            isHandle = ((TypeFragment) fragment).onBackPressed();
        }

        if (!isHandle) {
            // Double-press exit: lastExitTime starts at 0, so the first press always shows the
            // toast and records the time. A second press 1500 ms later exits, while one 2500 ms
            // later shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - lastExitTime) > 2000) {
                showToast("再按一次退出程序");
                lastExitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
                // After this activity finishes, the application-level exit is called as well.
                KanKanApplication.getInstance().exit();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserInfoChangeEvent(UserInfoChangeEvent userInfoChangeEvent) {
        setHomeTitle();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onThemeChangeEvent(ThemeChangeEvent themeChangeEvent) {
        // The activity only finishes here; nothing in this class relaunches it under the new
        // theme.
        finish();
    }
}
