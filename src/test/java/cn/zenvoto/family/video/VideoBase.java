package cn.zenvoto.family.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.UserFamily;

import com.youku.player.base.YoukuPlayer;

import static cn.zenvoto.family.StartApp.launch;
import static org.robolectric.Shadows.shadowOf;

/** Base of the video tests: opens the video screen, reads what the players were given, posts to the server. */
public abstract class VideoBase extends ServerTest {

    /** Opens the video screen as the episode list does (id and name only) and waits for the detail, also when a cached list shows first. */
    Activity open(long anId, String name, int videoNum) {
        Animation anim = new Animation();
        anim.setAnId(anId);
        anim.setAnName(name);
        Intent intent = new Intent().putExtra("anim", anim);
        if (videoNum > 0) {
            intent.putExtra("videoNum", videoNum);
        }
        Activity video = launch(intent, VideoActivity.class);
        RecyclerView episodes = (RecyclerView) video.findViewById(R.id.rv_video);
        waitFor(() -> episodes.getAdapter().getItemCount() > 0);
        settle();
        return video;
    }

    /** The video id the Youku player was last asked to play, or null. */
    String youku(Activity video) {
        YoukuPlayer player = ReflectionHelpers.getField(video, "youkuPlayer");
        return player == null ? null : player.getmMediaPlayerDelegate().getVideoId();
    }

    /** The signed-in user's child (family 1) as the server keeps it. */
    UserFamily child() {
        return ask("userFamily/query").getJSONArray("dataList").getObject(0, UserFamily.class);
    }

    String title(Activity video) {
        return ((TextView) video.findViewById(R.id.tv_video_title)).getText().toString();
    }

    /** Presses the latest dialog's positive button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
