package cn.zenvoto.family.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.UserFamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The parental time control as the video screen applies it to the current child. */
public class TimeControlTest extends VideoBase {
    private static final long DAY = 24 * 3600 * 1000L;
    private UserFamily child;

    @Before
    public void signInWithChild() {
        // Robolectric's device clock starts in 1970 while the app reads the real one: set it to now, so
        // that DateUtils.isToday and the app agree on what today is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        signIn();
        child = child();
    }

    /** Opens an animation as the child with the given control; the minutes already watched were counted at setAt. */
    private Activity play(String type, String content, long minutes, long setAt) {
        child.setControlTime("1");
        child.setControlTimeType(type);
        child.setControlTimeContent(content);
        KanKanApplication.getInstance().setCurrentUserFamily(child);
        prefs().edit().putLong("time_when_set_1", setAt).putLong("time_1", minutes).commit();
        return open(1, "阿狸的乐园日记", -1);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_time_control", Context.MODE_PRIVATE);
    }

    private static String day(String start, String end, String minutes) {
        return "{\"controlTimeStart\":\"" + start + "\",\"controlTimeEnd\":\"" + end + "\",\"controlTimeLong\":\"" + minutes + "\"}";
    }

    /** Whether play was stopped with the parents' notice (waiting for the notice or for play to start). */
    private boolean stopped(Activity video) {
        waitFor(() -> notice() != null || youku(video) != null);
        Dialog notice = notice();
        if (notice != null) {
            notice.dismiss();
        }
        assertEquals(notice != null, youku(video) == null);
        return notice != null;
    }

    private static Dialog notice() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && title != null && "休息一下吧".equals(title.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void dailyMinutesStopPlayOnlyWhenTodaysTotalIsOverTheLimit() {
        long now = System.currentTimeMillis();
        assertTrue(stopped(play("1", "[" + day("", "", "60") + "]", 61, now)));
        assertFalse(stopped(play("1", "[" + day("", "", "60") + "]", 60, now)));
        // yesterday's minutes do not count: the day starts again at 0
        assertFalse(stopped(play("1", "[" + day("", "", "60") + "]", 999, now - DAY)));
        assertEquals(0, prefs().getLong("time_1", -1));
        // 0 minutes means no limit
        assertFalse(stopped(play("1", "[" + day("", "", "0") + "]", 999, now)));
    }

    /** Minutes watched count once when the next episode is refused; an episode that ends starts no other past the limit. */
    @Test
    public void watchedMinutesCountOnceAndTheNextEpisodeKeepsToTheLimit() {
        Activity video = play("1", "[" + day("", "", "60") + "]", 55, System.currentTimeMillis());
        assertFalse(stopped(video));
        String playing = youku(video);
        // ten minutes in, two other episodes are picked and refused
        ReflectionHelpers.setField(video, "startTime", System.currentTimeMillis() - 10 * 60 * 1000);
        RecyclerView episodes = (RecyclerView) video.findViewById(R.id.rv_video);
        for (int i = 1; i <= 2; i++) {
            episodes.findViewHolderForAdapterPosition(i).itemView.performClick();
            notice().dismiss();
        }
        assertEquals(65, prefs().getLong("time_1", -1));
        ReflectionHelpers.callInstanceMethod(video, "playNextVideo");
        notice().dismiss();
        assertEquals(playing, youku(video));
    }

    @Test
    public void bannedTimeSlotStopsPlayOnTheDaysItIsSetFor() throws InterruptedException {
        // no slot of the day covers its last minute: wait for the next day
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
        }
        String banned = day("00:00", "23:59", "0");
        String free = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? day("12:00", "23:59", "0") : day("00:00", "11:59", "0");
        assertTrue(stopped(play("1", "[" + banned + "]", 0, 0)));
        assertFalse(stopped(play("1", "[" + free + "]", 0, 0)));
        // one setting per weekday, Monday first: only today's slot counts
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        List<String> onlyToday = new ArrayList<>();
        List<String> allButToday = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            onlyToday.add(i == today ? banned : free);
            allButToday.add(i == today ? free : banned);
        }
        assertTrue(stopped(play("3", onlyToday.toString(), 0, 0)));
        assertFalse(stopped(play("3", allButToday.toString(), 0, 0)));
        // weekdays, then the weekend
        String weekdays = "[" + banned + "," + free + "]";
        String weekend = "[" + free + "," + banned + "]";
        assertTrue(stopped(play("2", today < 5 ? weekdays : weekend, 0, 0)));
        assertFalse(stopped(play("2", today < 5 ? weekend : weekdays, 0, 0)));
    }
}
