/*
 * Thin wrapper around one Umeng social service obtained with the "com.umeng.share" descriptor.
 * Callers set the content first and then call openShare, which opens the share UI on the wrapped
 * activity. getSsoHandler lets that activity hand a returning authorization result to the handler
 * that matches its request code. Each method forwards straight to the service.
 */
package cn.zenvoto.family.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 友盟分享：设置分享内容，打开分享，取回各平台授权（SSO）的回调处理
 */
public class UmengShareHelper {
    private Activity activity;
    /**
     * The service is looked up once per helper, when the field is initialised at construction.
     */
    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    public UmengShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置分享的标题、内容、点击跳转的网址和图片
     */
    public void setShareContent(String title, String content, String targetUrl, UMImage image) {
        socialService.setShareContent(title, content, targetUrl, image);
    }

    /**
     * 打开分享，结果通过listener返回（eCode为200表示成功）
     */
    public void openShare(SocializeListeners.SnsPostListener listener) {
        socialService.openShare(activity, listener);
    }

    /**
     * 返回requestCode对应的授权处理，没有时返回null
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        // Handing back the handler rather than acting on it lets the activity's result callback
        // decide what to do when the lookup finds nothing.
        return socialService.getSsoHandler(requestCode);
    }
}
