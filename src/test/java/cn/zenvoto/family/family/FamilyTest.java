/*
 * Walks a signed-in user through the children screens against the ServerTest backend, with native
 * graphics so views get real sizes. Tests launch a screen, wait for its asynchronous loads, act on
 * it, follow the activity it started through opened, and then check the server with ask. The
 * private helpers tap adapter items, answer the gallery pick and crop intents, draw lock patterns
 * from touch events, and gather visible text views. The current family lives in KanKanApplication
 * and is shared with MainActivity's title and home tab.
 */
package cn.zenvoto.family.family;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.zenvoto.family.R;
import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.user.AnimTypeSettingActivity;
import cn.zenvoto.family.activity.user.GrowupSettingActivity;
import cn.zenvoto.family.activity.user.UserFamilyAddActivity;
import cn.zenvoto.family.activity.user.UserFamilyListActivity;
import cn.zenvoto.family.activity.user.UserFamilySettingActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.utils.LockUtil;
import cn.zenvoto.family.widget.CustomLockView;

import static cn.zenvoto.family.StartApp.launch;
import static cn.zenvoto.family.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Families (children): list, switch, add, delete, settings, time control, preferences. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest extends ServerTest {

    /** A spinner tells of a new selection only, as on a device (Robolectric's own tells of every setSelection). */
    @Before
    public void realSpinner() {
        // The property is set before each test, so every spinner the test creates reads it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinner() {
        // Clearing the property after each test returns other tests to the shadow spinner's
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Add with an icon, then the chained type and growup screens; the child is listed with what was chosen. */
    @Test
    public void addedFamilyIsListedWithTheTypesAndGrowupsChosen() throws Exception {
        // Signing in first lets the list load this user's children from the server.
        signIn();
        UserFamilyListActivity list = launch(new Intent(), UserFamilyListActivity.class);
        waitFor(() -> texts(list).contains("乐乐"));
        // Selecting the add item starts UserFamilyAddActivity, which opened then builds.
        menu(list, R.id.action_add);
        UserFamilyAddActivity add = opened(list, UserFamilyAddActivity.class);
        // Submitting without a nickname is refused with a toast.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals(add.getString(R.string.please_input_baby_nickname), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_baby_nickname)).setText("豆豆");
        add.findViewById(R.id.rg_baby_sex_girl).performClick();
        add.findViewById(R.id.tv_baby_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June; at is given the same zero-based month.
        date.updateDate(2018, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two crop answers are sent: first without extras, then with the red bitmap, so the form
        // ends up holding the red icon.
        pickIcon(add, false);
        pickIcon(add, true);
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(add::isFinishing);

        JSONObject child = family("豆豆");
        // Choosing girl is stored on the server as familySex "1".
        assertEquals("1", child.getString("familySex"));
        // The stored birthday is cut to whole seconds before comparing, as at does too; 1234567
        // ms, for example, becomes 1234000.
        assertEquals(at(2018, 5, 1), child.getLongValue("familyBirthday") / 1000 * 1000);
        // The uploaded icon is fetched back from the test server, and its pixel at (10, 10) must
        // be the picked red.
        Bitmap icon = BitmapFactory.decodeStream(new URL("http://api.example/service/" + child.getString("familyIcon")).openStream());
        assertEquals(Color.RED, icon.getPixel(10, 10));
        waitFor(() -> texts(list).contains("豆豆"));

        // After saving, the add screen started the type screen; the skip button shows on this
        // new-child path.
        AnimTypeSettingActivity types = opened(add, AnimTypeSettingActivity.class);
        assertEquals(View.VISIBLE, types.findViewById(R.id.btn_skip).getVisibility());
        AdapterView<?> grid = types.findViewById(R.id.gv_growup);
        waitFor(() -> grid.getCount() == 8);
        // Grid position 2 is type id 3, as the later check shows.
        tap(grid, 2);
        types.findViewById(R.id.btn_done).performClick();
        waitFor(types::isFinishing);
        GrowupSettingActivity growup = opened(types, GrowupSettingActivity.class);
        assertEquals(View.VISIBLE, growup.findViewById(R.id.btn_skip).getVisibility());
        AdapterView<?> growups = growup.findViewById(R.id.gv_growup);
        waitFor(() -> growups.getCount() == 8);
        growup.findViewById(R.id.btn_done).performClick();
        // Done with no growup chosen is refused with a toast.
        assertEquals(growup.getString(R.string.please_choose_growup), ShadowToast.getTextOfLatestToast());
        // Positions 0 and 3 give growup ids 1 and 4.
        tap(growups, 0);
        tap(growups, 3);
        growup.findViewById(R.id.btn_done).performClick();
        waitFor(growup::isFinishing);
        long id = child.getLongValue("familyId");
        // ids sorts the ids, so the order in which the server lists them does not matter.
        assertEquals("[3]", ids(ask("userFamily/queryFamilyType", "familyId", id), "typeId"));
        assertEquals("[1, 4]", ids(ask("userFamily/queryFamilyGrowup", "familyId", id), "growupId"));
    }

    /** From the title bar: a child becomes current, the title and home types follow; back to the parent (no lock set). */
    @Test
    public void switchingTheCurrentFamilyFromTheTitleBar() throws Exception {
        signIn();
        MainActivity main = launch(new Intent(), MainActivity.class);
        View icon = main.getSupportActionBar().getCustomView().findViewById(R.id.iv_user_family_icon);
        // The title-bar icon opens the family list.
        icon.performClick();
        UserFamilyListActivity list = opened(main, UserFamilyListActivity.class);
        waitFor(() -> texts(list).contains("乐乐"));
        // Row 1 is the child with familyId 1; row 0 is the parent, whose familyId is 0.
        tap(list.findViewById(R.id.lv_user_family), 1);
        assertEquals(1, KanKanApplication.getInstance().getCurrentUserFamily().getFamilyId());
        // The home tab reloads with the child's types, which include the one awaited here.
        waitFor(() -> texts(main).contains("儿歌"));
        assertEquals("乐乐", title(main));

        icon.performClick();
        UserFamilyListActivity back = opened(main, UserFamilyListActivity.class);
        waitFor(() -> texts(back).contains("乐乐"));
        // With no lock pattern saved, choosing the parent switches at once and closes the list.
        tap(back.findViewById(R.id.lv_user_family), 0);
        assertTrue(back.isFinishing());
        assertEquals(0, KanKanApplication.getInstance().getCurrentUserFamily().getFamilyId());
        waitFor(() -> "家长".equals(title(main)) && !texts(main).contains("儿歌"));
    }

    /** Leaving a child for the parent asks for the gesture: a wrong one counts down, four close it, the right one switches. */
    @Test
    public void switchingBackToTheParentAsksForTheLock() throws Exception {
        signIn();
        // The child must be current, so that choosing the parent means leaving a child.
        makeTheChildCurrent();
        // The saved pattern runs through dots 0, 1, 2 and 5.
        LockUtil.savePwd(KanKanApplication.getInstance(), new int[]{0, 1, 2, 5});
        // With isSwitchUserFamily set, tapping the parent row asks for the lock before switching.
        UserFamilyListActivity list = launch(new Intent().putExtra("isSwitchUserFamily", true), UserFamilyListActivity.class);
        waitFor(() -> texts(list).contains("乐乐"));
        tap(list.findViewById(R.id.lv_user_family), 0);
        Dialog lock = ShadowDialog.getLatestDialog();
        // A wrong first try shows a warning with three attempts left.
        draw(lock, 0, 1, 2);
        assertEquals(list.getString(R.string.lock_error_msg, 3), ((TextView) lock.findViewById(R.id.tvWarn)).getText().toString());
        // Three more wrong tries make four in all, which closes the dialog with a toast; the list
        // stays open and the child stays current.
        for (int i = 0; i < 3; i++) {
            draw(lock, 0, 4);
        }
        assertFalse(lock.isShowing());
        assertEquals("密码输错次数过多，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertEquals(1, KanKanApplication.getInstance().getCurrentUserFamily().getFamilyId());

        tap(list.findViewById(R.id.lv_user_family), 0);
        Dialog again = ShadowDialog.getLatestDialog();
        // The right pattern closes the dialog, finishes the list and makes the parent current.
        draw(again, 0, 1, 2, 5);
        assertFalse(again.isShowing());
        assertTrue(list.isFinishing());
        assertEquals(0, KanKanApplication.getInstance().getCurrentUserFamily().getFamilyId());
    }

    /** A long press deletes the child on the server; the deleted current child leaves the parent current; no child left opens the add screen. */
    @Test
    public void deletingTheCurrentFamilyLeavesTheParentCurrent() throws Exception {
        signIn();
        // The main screen is started first, so its title can be checked after the deletion.
        MainActivity main = launch(new Intent(), MainActivity.class);
        makeTheChildCurrent();
        UserFamilyListActivity list = launch(new Intent(), UserFamilyListActivity.class);
        waitFor(() -> texts(list).contains("乐乐"));
        AdapterView<?> rows = list.findViewById(R.id.lv_user_family);
        // The first row's own view is long-pressed, which raises the delete confirmation.
        rows.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the deletion the list holds no rows, and the server's list is empty as well.
        assertEquals(0, rows.getCount());
        assertTrue(ask("userFamily/query").getJSONArray("dataList").isEmpty());
        // The deleted child was current, so afterwards no family is current and the title falls
        // back to the parent.
        assertNull(KanKanApplication.getInstance().getCurrentUserFamily());
        assertEquals("家长", title(main));

        UserFamilyListActivity empty = launch(new Intent(), UserFamilyListActivity.class);
        // A list with no children finishes itself, shows a notice and starts the add screen, which
        // opened checks.
        waitFor(empty::isFinishing);
        assertEquals(empty.getString(R.string.no_baby_notice_to_add), ShadowToast.getTextOfLatestToast());
        opened(empty, UserFamilyAddActivity.class);
    }

    /** Nickname (not empty), sex, birthday and icon: Save shows on change, Back asks, confirming saves; the age switch saves at once. */
    @Test
    public void settingsSaveTheProfileAndTheAgeSwitch() throws Exception {
        signIn();
        UserFamilySettingActivity setting = settingsOfTheChild();
        // Passing 0 only inflates the menu; the save item stays hidden until something changes.
        RoboMenu menu = menu(setting, 0);
        assertFalse(menu.findItem(R.id.action_save).isVisible());
        EditText nickname = setting.findViewById(R.id.tv_baby_nickname);
        nickname.setText("");
        // Saving an empty nickname fails with a toast instead of being stored.
        setting.onOptionsItemSelected(menu.findItem(R.id.action_save));
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        nickname.setText("乐乐宝");
        assertTrue(menu.findItem(R.id.action_save).isVisible());
        setting.findViewById(R.id.tv_baby_sex).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the sex dialog is girl, stored later as "1".
        tap(sex.getListView(), 1);
        assertEquals("女孩", ((TextView) setting.findViewById(R.id.tv_baby_sex)).getText().toString());
        setting.findViewById(R.id.tv_baby_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, because months are zero-based.
        date.updateDate(2017, 2, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickIcon(setting, false);
        pickIcon(setting, true);
        // With unsaved changes, back raises a question instead of finishing.
        setting.onBackPressed();
        assertFalse(setting.isFinishing());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("宝宝资料已修改，是否要保存？", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // Confirming saves, and the screen finishes once the server has answered.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(setting::isFinishing);
        JSONObject child = family("乐乐宝");
        assertEquals("1", child.getString("familySex"));
        assertEquals(at(2017, 2, 3), child.getLongValue("familyBirthday") / 1000 * 1000);
        // The server stores the uploaded icon under upload/icon/.
        assertTrue(child.getString("familyIcon").startsWith("upload/icon/"));

        UserFamilySettingActivity again = settingsOfTheChild();
        // The age switch saves on its own, without the save item, and the server keeps controlAge
        // "1".
        again.findViewById(R.id.switch_recommend_content).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", family("乐乐宝").getString("controlAge"));
    }

    /** Time control on, weekday/weekend, 45 minutes and a banned slot: saved, read back as the video screen reads it, and shown again. */
    @Test
    public void timeControlChangeSavedReadsBackTheSame() throws Exception {
        signIn();
        UserFamilySettingActivity setting = settingsOfTheChild();
        // Turning time control on shows the layout that holds the type spinner and the list of
        // times.
        setting.findViewById(R.id.switch_time_control).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_control).getVisibility());
        ((AppCompatSpinner) setting.findViewById(R.id.sp_control_type)).setSelection(1);
        // Spinner position 1 gives two rows, weekday and weekend, and is stored as controlTimeType
        // 2.
        AdapterView<?> times = setting.findViewById(R.id.lv_time_control);
        waitFor(() -> times.getCount() == 2 && texts(setting).contains("周末"));
        // Tapping the weekday row opens its edit dialog.
        tap(times, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_time_long)).setText("45");
        setTime(dialog, R.id.tv_time_start, 20, 0);
        setTime(dialog, R.id.tv_time_end, 21, 30);
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> texts(setting).contains("45分钟") && texts(setting).contains("20:00 - 21:30"));
        setting.findViewById(R.id.btn_time_control_save).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject read = ask("userFamily/getFamilyControlSetting", "familyId", 1).getJSONObject("data");
        assertEquals("1", read.getString("controlTime"));
        assertEquals(2, read.getIntValue("controlTimeType"));
        // controlTimeContent is JSON text inside the JSON answer, so it is parsed a second time.
        JSONArray saved = JSON.parseArray(read.getString("controlTimeContent"));
        assertEquals("45", saved.getJSONObject(0).getString("controlTimeLong"));
        assertEquals("20:00", saved.getJSONObject(0).getString("controlTimeStart"));
        assertEquals("21:30", saved.getJSONObject(0).getString("controlTimeEnd"));
        // The weekend row was never edited and is saved with a limit of "0".
        assertEquals("0", saved.getJSONObject(1).getString("controlTimeLong"));

        UserFamilySettingActivity again = settingsOfTheChild();
        waitFor(() -> texts(again).contains("45分钟"));
        assertTrue(texts(again).contains("20:00 - 21:30"));
        // Reopening the screen restores the spinner to position 1 from the server.
        assertEquals(1, ((AppCompatSpinner) again.findViewById(R.id.sp_control_type)).getSelectedItemPosition());
    }

    /** Settings changed elsewhere after the list was read: the screen shows the server's items and Save keeps them. */
    @Test
    public void timeControlItemsLoadedFromTheServerReplaceThoseTheListPassed() throws Exception {
        signIn();
        // The list is read while the server holds a 60-minute limit.
        controlTime("60");
        UserFamilyListActivity list = launch(new Intent(), UserFamilyListActivity.class);
        waitFor(() -> texts(list).contains("乐乐"));
        tap(list.findViewById(R.id.lv_user_family), 0);
        // The tapped row's intent is taken without launching it, so the server can change first.
        Intent tapped = shadowOf(list).getNextStartedActivity();
        // The server changes to 30 minutes after the list has passed along its 60.
        controlTime("30");
        UserFamilySettingActivity setting;
        synchronized (server) {
            // 服务器在自己的锁里作答，答复要等这一段结束：如同真实网络，页面先画好，设置后到
            setting = launch(tapped, UserFamilySettingActivity.class);
            idle();
        }
        // Once the synchronized block ends, the delayed answer arrives, and the screen shows 30 in
        // place of the 60 the intent carried.
        waitFor(() -> texts(setting).contains("30分钟"));
        assertFalse(texts(setting).contains("60分钟"));
        setting.findViewById(R.id.btn_time_control_save).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        String content = ask("userFamily/getFamilyControlSetting", "familyId", 1).getJSONObject("data").getString("controlTimeContent");
        // Saving stores the server's 30, not the stale 60.
        assertEquals("30", JSON.parseArray(content).getJSONObject(0).getString("controlTimeLong"));
    }

    /** From the home tab: the current child's types, select all/none, an empty choice refused, a new choice saved filters the home tab. */
    @Test
    public void chosenTypesFilterTheHomeTab() throws Exception {
        signIn();
        makeTheChildCurrent();
        MainActivity main = launch(new Intent(), MainActivity.class);
        // The child's types show on the home tab while another type is absent.
        waitFor(() -> texts(main).contains("冒险"));
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("益智", "儿歌")));
        assertFalse(texts(main).contains("科普"));
        main.findViewById(R.id.btn_type_setting).performClick();
        AnimTypeSettingActivity types = opened(main, AnimTypeSettingActivity.class);
        // Opened from the home tab, the type screen hides the skip button.
        assertEquals(View.GONE, types.findViewById(R.id.btn_skip).getVisibility());
        AdapterView<?> grid = types.findViewById(R.id.gv_growup);
        // A disabled name marks a chosen type: items 0 and 4 start chosen and 2 does not.
        waitFor(() -> grid.getCount() == 8 && !name(grid, 0).isEnabled());
        assertFalse(name(grid, 4).isEnabled());
        assertTrue(name(grid, 2).isEnabled());
        TextView all = types.findViewById(R.id.btn_selected_all);
        all.performClick();
        // Idling lets the grid redraw before each item is checked.
        idle();
        for (int i = 0; i < 8; i++) {
            assertFalse(name(grid, i).isEnabled());
        }
        assertEquals("全不选", all.getText().toString());
        all.performClick();
        idle();
        // A second click on the all button clears every choice.
        assertTrue(name(grid, 0).isEnabled());
        types.findViewById(R.id.btn_done).performClick();
        assertEquals(types.getString(R.string.please_choose_animation_type), ShadowToast.getTextOfLatestToast());
        tap(grid, 2);
        // Positions 2 and 5 are type ids 3 and 6.
        tap(grid, 5);
        types.findViewById(R.id.btn_done).performClick();
        waitFor(types::isFinishing);
        assertEquals("[3, 6]", ids(ask("userFamily/queryFamilyType", "familyId", 1), "typeId"));

        // The home tab reloads with the new types.
        waitFor(() -> texts(main).contains("搞笑") && texts(main).contains("科普") && !texts(main).contains("冒险"));
        List<String> comic = new ArrayList<>();
        // Lists the animations the server holds for type 3 and family 1.
        for (Object a : ask("animation/query", "anType", 3, "familyId", 1).getJSONArray("dataList")) {
            comic.add(((JSONObject) a).getString("anName"));
        }
        find(main, "搞笑").performClick();
        // Once the type is tapped, at least one title shows and every title shown belongs to that
        // server list.
        waitFor(() -> titles(main).size() > 0 && comic.containsAll(titles(main)));
    }

    // ---- helpers ----

    private UserFamilySettingActivity settingsOfTheChild() throws Exception {
        // Opens the list, taps row 0 and builds the settings screen it started.
        UserFamilyListActivity list = launch(new Intent(), UserFamilyListActivity.class);
        // The first child's name may have been changed by an earlier save, so either name counts
        // as loaded.
        waitFor(() -> texts(list).contains("乐乐") || texts(list).contains("乐乐宝"));
        tap(list.findViewById(R.id.lv_user_family), 0);
        UserFamilySettingActivity setting = opened(list, UserFamilySettingActivity.class);
        settle();
        return setting;
    }

    /** Sets one daily limit, as another phone would. */
    private void controlTime(String minutes) {
        // Stores one daily item with the given minutes under controlTimeType "1", bypassing the
        // app.
        ask("userFamily/updateFamilyControlTime", "familyId", 1, "controlTime", "1",
                "controlTimeType", "1", "controlTimeContent", "[{\"controlTimeLong\":\"" + minutes + "\"}]");
    }

    /** The activity the screen started, built and resumed. */
    private static <T extends Activity> T opened(Activity from, Class<T> cls) {
        // Each call takes the next intent from the shadow's queue, so calls follow the order in
        // which the screen started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(intent, cls);
    }

    /** Inflates the screen's menu and selects the item (0: none); returns the menu. */
    private static RoboMenu menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        // onCreateOptionsMenu inflates the real menu into the RoboMenu.
        activity.onCreateOptionsMenu(menu);
        if (id != 0) {
            activity.onOptionsItemSelected(menu.findItem(id));
        }
        return menu;
    }

    private static void tap(AdapterView<?> view, int position) {
        // The child view index is the position minus the first visible position; with the first
        // visible at 0, position 2 is child 2.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, view.getItemIdAtPosition(position));
    }

    private static TextView name(AdapterView<?> grid, int position) {
        // The position is used as a child index directly, so it has to be on screen.
        return (TextView) grid.getChildAt(position).findViewById(R.id.tv_growup_name);
    }

    /** Picks a red image from the gallery and answers the crop with it, or without extras as many crop apps do. */
    private static void pickIcon(Activity activity, boolean withData) throws Exception {
        // A click on the icon starts ACTION_PICK for a result.
        activity.findViewById(R.id.iv_user_icon).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A 300 by 300 red PNG is written to the cache directory for the pick answer to point at.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // After the pick, the screen starts a crop on the picked file's Uri.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(file), crop.getData());
        // The crop answer carries the bitmap under data, or no extras at all.
        shadow.receiveResult(crop, Activity.RESULT_OK, withData ? new Intent().putExtra("data", red) : new Intent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setTime(Dialog dialog, int viewId, int hour, int minute) {
        // A click on the field opens a TimePickerDialog, which is set and confirmed.
        dialog.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Draws the pattern through the dots (0..8, row by row) with one finger. */
    private void draw(Dialog lock, int... dots) {
        CustomLockView view = lock.findViewById(R.id.cl);
        // Waits for layout, since the positions come from the view's width.
        waitFor(() -> view.getWidth() > 0);
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            // The loop sends one more event than there are dots; the last index reuses the last
            // dot, for the UP.
            int dot = dots[Math.min(i, dots.length - 1)];
            // The first event is DOWN, the middle ones MOVE and the last UP; for 0, 1, 2 this is
            // DOWN@0, MOVE@1, MOVE@2, UP@2.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot d sits at column d % 3 and row d / 3, at the centre of its cell; dot 5 gives x =
            // 2.5 * cell and y = 1.5 * cell.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
    }

    private static String title(MainActivity main) {
        // Reads the family name from the custom action bar view.
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tv_user_family_name)).getText().toString();
    }

    /** The visible text views on the screen, in layout order. */
    private static List<TextView> shown(Activity activity) {
        List<TextView> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        // The instanceof test stops the loop at once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The names of the animations shown. */
    private static List<String> titles(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TextView view : shown(activity)) {
            // Only views with the animation title id count.
            if (view.getId() == R.id.tv_anim_title) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    private static TextView find(Activity activity, String text) {
        for (TextView view : shown(activity)) {
            // Needs an exact text match and returns the first hit in layout order.
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the current milliseconds in place, so they are cut off below; the
        // month is zero-based.
        c.set(year, month, day, 0, 0, 0);
        return c.getTimeInMillis() / 1000 * 1000;
    }

    private void makeTheChildCurrent() {
        // The first child in the server's list becomes current.
        KanKanApplication.getInstance().setCurrentUserFamily(ask("userFamily/query").getJSONArray("dataList").getObject(0, UserFamily.class));
    }

    /** The user's child with this name as the server holds it. */
    private JSONObject family(String name) {
        // Reads the server's list fresh each call and returns the first child with that name.
        for (Object f : ask("userFamily/query").getJSONArray("dataList")) {
            if (name.equals(((JSONObject) f).getString("familyName"))) {
                return (JSONObject) f;
            }
        }
        throw new AssertionError("no child " + name);
    }

    private static String ids(JSONObject list, String key) {
        List<Long> ids = new ArrayList<>();
        for (Object o : list.getJSONArray("dataList")) {
            ids.add(((JSONObject) o).getLong(key));
        }
        java.util.Collections.sort(ids);
        // The sorted ids print as, for example, "[1, 4]", so the comparison does not depend on
        // server order.
        return ids.toString();
    }
}
