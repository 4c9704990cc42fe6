/*
 * Shows one ActivityInfo, taken from the intent extra "activityInfo", as a web page. A progress
 * bar tracks loading and links stay inside the WebView. A share menu item builds an
 * UmengShareHelper on first use; a share reported with code 200 calls
 * IntegralApiHelper.addShareIntegral. The back key steps back through web history before leaving
 * the screen. Without the extra, no layout is set and no components are initialised.
 */
package cn.zenvoto.family.activity.find;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.model.ActivityInfo;
import cn.zenvoto.family.utils.UmengShareHelper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class AcDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progress;
    private UmengShareHelper umengShareHelper;
    private ActivityInfo activityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent, setContentView and initComponent are skipped, so webView and
        // progress stay unset.
        activityInfo = getIntent().getParcelableExtra("activityInfo");
        if(activityInfo != null){
            setContentView(R.layout.webview_acdetail);
            initComponent();
        }
    }

    private void initComponent(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is set only when the item has one; otherwise the action bar keeps its default
        // title.
        if(!TextUtils.isEmpty(activityInfo.getAcTitle())){
            actionBar.setTitle(activityInfo.getAcTitle());
        }
        progress = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, file access, zoom controls and DOM storage are enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        // 是否允许访问文件
        webSettings.setAllowFileAccess(true);
        // 扩展支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(activityInfo.getAcUrl());
        // 加载进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only at 100 is the bar hidden and the WebView made visible; any lower value
                // shows the bar at that percentage.
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link loads inside this WebView, and returning true tells the
                // WebView the app has handled it.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the commodity-detail menu, with the share item forced visible.
        getMenuInflater().inflate(R.menu.menu_commodity_detail, menu);
        MenuItem menuShare = menu.findItem(R.id.action_share);
        menuShare.setVisible(true);
        return true;
    }

    private void shareAcitvity() {
        // The helper and its share content are built once, from the item as it was on the first
        // share, and reused by later shares.
        if (umengShareHelper == null) {
            umengShareHelper = new UmengShareHelper(this);
            // The link includes the item's id as a query parameter.
            umengShareHelper.setShareContent(activityInfo.getAcTitle(),
                    getString(R.string.share_activity_content, activityInfo.getAcContent()),
                    "http://app.example/service/share/activity?id=" + activityInfo.getAcId(),
                    new UMImage(this, activityInfo.getAcImage()));
        }
        umengShareHelper.openShare(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                // Only code 200 counts as success and earns share points; any other code shows the
                // failure toast.
                if (eCode == 200) {
                    showToast("分享成功");
                    IntegralApiHelper.addShareIntegral();
                } else {
                    showToast("分享失败");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Every item other than share, including Up, falls through to BaseActivity, which finishes
        // on Up.
        if (item.getItemId() == R.id.action_share) {
            shareAcitvity();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first navigates web history; at the first page, default key handling applies.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
