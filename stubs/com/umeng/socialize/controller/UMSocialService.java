// Stand-in for Umeng social's UMSocialService. There is no share panel or platform app here:
// opening the share reports success (onStart, then onComplete(WEIXIN, 200, entity)), and sign-in
// answers with one account: uid from the system property umeng.uid when set, else
// "guest_" + the platform name in lower case. Listeners are called on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
    private final SocializeEntity entity = new SocializeEntity();

    /** No share panel shows the content here. */
    public void setShareContent(String title, String content, String targetUrl, UMImage image) {
    }

    public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(SHARE_MEDIA.WEIXIN, 200, entity);
            }
        });
    }

    /** No platform screen is opened here, so no request code has a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Bundle value = new Bundle();
                value.putString("uid", uid(platform));
                value.putString("access_token", "token_" + uid(platform));
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("screen_name", uid(platform));
                info.put("uid", uid(platform));
                info.put("openid", uid(platform));
                info.put("unionid", uid(platform));
                listener.onComplete(200, info);
            }
        });
    }

    private static String uid(SHARE_MEDIA platform) {
        String uid = System.getProperty("umeng.uid");
        return uid != null ? uid : "guest_" + platform.name().toLowerCase(Locale.US);
    }
}
