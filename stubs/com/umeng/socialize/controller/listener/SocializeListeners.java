// Stand-in for Umeng social's SocializeListeners: the share and sign-in callbacks.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    public interface SnsPostListener {

        void onStart();

        /** eCode 200 is success. */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    public interface UMAuthListener {

        void onStart(SHARE_MEDIA platform);

        /** value holds "uid" and "access_token". */
        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface UMDataListener {

        void onStart();

        /** status 200 is success; info holds "screen_name", "uid", "openid" and "unionid". */
        void onComplete(int status, Map<String, Object> info);
    }
}
