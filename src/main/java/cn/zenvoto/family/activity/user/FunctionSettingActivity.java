/*
 * Settings screen that switches the app theme from a spinner, shows the total size of the external
 * cache directory, and stores whether videos may play over mobile data. Choosing a theme applies
 * it at once through ThemeHelper and sets isHasChangeTheme. After that, leaving by back or by the
 * toolbar home button restarts the application instead of just finishing. The mobile-data switch
 * writes its state to shared preferences on every change, under the same key it is read from, with
 * a default of true.
 */
package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.utils.AppUtils;
import cn.zenvoto.family.utils.LogUtils;
import cn.zenvoto.family.utils.SharedPreferencesUtils;
import cn.zenvoto.family.utils.ThemeHelper;

import java.io.File;

public class FunctionSettingActivity extends BaseActivity {
    private ActionBar actionBar;
    private AppCompatSpinner spTheme;
    private int currentTheme;
    private TextView tvCache;
    private SwitchCompat switchCompat;
    private File cacheFile;
    private boolean isAllowPlayVideoWithMobile;
    private boolean isHasChangeTheme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        initViews();
    }


    private void initViews() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        spTheme = find(R.id.sp_theme);
        String[] themeTypes = getResources().getStringArray(R.array.theme_type);
        ArrayAdapter<String> themeTypeAdapter = new ArrayAdapter<>(this, R.layout.item_parents_setting_spinner, themeTypes);
        currentTheme = ThemeHelper.getHelper().getCurrentTheme();
        spTheme.setAdapter(themeTypeAdapter);
        // Spinner positions double as theme numbers: the saved theme index selects the row, and
        // the selected position is passed to changeToTheme, so the theme_type array must follow
        // ThemeHelper's theme order.
        spTheme.setSelection(currentTheme, false);
        spTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isHasChangeTheme = true;
                ThemeHelper.getHelper().changeToTheme(FunctionSettingActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cacheFile = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, in which case 0
        // bytes are shown.
        long cacheFileSize = cacheFile == null ? 0 : getFolderSize(cacheFile);
        tvCache = find(R.id.tv_app_cache);
        tvCache.setText(String.format(getString(R.string.clean_cache_format), Formatter.formatFileSize(this, cacheFileSize)));


        // Defaults to true when nothing is stored; the cast requires any stored value to be a
        // Boolean.
        isAllowPlayVideoWithMobile = (boolean) SharedPreferencesUtils.getData(this, "isAllowMobileDataPlayVideo", true);
        switchCompat = find(R.id.switch_mobile);
        switchCompat.setChecked(isAllowPlayVideoWithMobile);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                SharedPreferencesUtils.putData(FunctionSettingActivity.this, "isAllowMobileDataPlayVideo", isCheck);
            }
        });
    }


    /** 文件夹里所有文件的大小之和 */
    private static long getFolderSize(File file) {
        // listFiles returns null for a plain file, so the recursion stops there and counts that
        // file's length, e.g. a folder holding 100- and 300-byte files plus a subfolder with a
        // 50-byte file sums to 450.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("重启应用1"+isHasChangeTheme);
        // After any theme change, back restarts the application instead of returning to the
        // previous screen.
        if (isHasChangeTheme) {
            LogUtils.d("重启应用");
            AppUtils.restartApplication(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.d("重启应用0");
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up button goes through onBackPressed, so it also triggers the
                // restart after a theme change.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
