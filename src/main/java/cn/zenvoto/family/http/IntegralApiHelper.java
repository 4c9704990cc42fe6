/*
 * Asks the server to award points for a named event, such as login, registration, sharing or
 * watching a video, and plays a coin sound when the server answers with code 200. Each public
 * method passes an event key to addUserIntegral. That method throttles shares through the static
 * lastShareTime, resolves the user ID, adds the current family ID unless it is the parent family,
 * and posts through HttpUtil. Failures and other response codes are ignored silently.
 */
package cn.zenvoto.family.http;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * 积分接口帮助类
 */
public class IntegralApiHelper {

    private static final String KEY_REGISTER = "register";
    private static final String KEY_LOGIN = "first_login";
    private static final String KEY_SHARE = "share";

    /**
     * Time in milliseconds of the last share that passed the throttle; the initial zero lets the
     * first share through.
     */
    private static long lastShareTime = 0;

    /**
     * 登录获得积分
     */
    public static void addLoginIntegral() {
        addUserIntegral(KEY_LOGIN, null);
    }

    /**
     * 注册获得积分( 仅注册时获得 )
     */
    public static void addRegisterIntegral(long userId) {
        // Registration passes the ID explicitly, and it is used instead of the current user;
        // because userId is then in the map, HttpUtil.post does not add its own.
        addUserIntegral(KEY_REGISTER, String.valueOf(userId));
    }

    /**
     * 分享
     */
    public static void addShareIntegral() {
        addUserIntegral(KEY_SHARE, null);
    }

    /**
     * 观看视频
     */
    public static void addPlayVideoIntegral() {
        addUserIntegral("play_video", null);
    }

    /**
     * 添加积分方法
     *
     * @param event  事项：见以上 KEY_* 属性
     * @param userId 用户ID
     */
    private static void addUserIntegral(String event, String userId) {
        // 分享3秒内只能累积一次积分
        if (KEY_SHARE.equals(event) && System.currentTimeMillis() - lastShareTime < 3000) {
            return;
        }

        // The time is stored before the user check, so a share made with no logged-in user still
        // starts the window. Example: a share at 10000 ms sets it; one at 12500 ms is dropped
        // (2500 < 3000); one at 13000 ms passes.
        if (KEY_SHARE.equals(event)) {
            lastShareTime = System.currentTimeMillis();
        }

        HttpUtil httpUtil = new HttpUtil();
        if (TextUtils.isEmpty(userId)) {
            User currentUser = KanKanApplication.getInstance().getCurrentUser();
            // Without an explicit ID or a logged-in user, no request is made.
            if (null == currentUser) return;

            userId = String.valueOf(currentUser.getUserId());
        }
        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("userId", userId);
        // 家庭ID
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        if (null != userFamily && UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()) {
            apiParams.put("familyId", userFamily.getFamilyId());
        }
        apiParams.put("scoreTaskKey", event);

        // 请求接口
        httpUtil.post("http://service.example/app-service/user/addScoreContact", apiParams, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data) {
                // If parsing throws here, HttpUtil.post's success wrapper catches and reports it,
                // and no sound plays.
                JsonBean<String> json = JSON.parseObject(data, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (200 == json.getCode()) {
                    playAudio();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * 播放金币铃声
     */
    private static void playAudio() {
        try {
            Context context = KanKanApplication.getInstance();
            // openRawResourceFd needs the raw resource to be stored uncompressed in the package.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.coin);
            MediaPlayer meterPlayer = new MediaPlayer();
            meterPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getDeclaredLength());
            // The player holds its own copy of the descriptor once setDataSource returns.
            afd.close();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The coin sound plays only when the notification stream volume is not zero, and the
            // player is released once it has played or at once when muted. Any error is printed
            // and the award is unaffected.
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                meterPlayer.setLooping(false);
                meterPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                meterPlayer.prepare();
                meterPlayer.start();
            } else {
                meterPlayer.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
