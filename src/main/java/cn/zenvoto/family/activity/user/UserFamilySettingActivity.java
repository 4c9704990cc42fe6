/*
 * Lets a user edit one family member's profile (nickname, avatar, sex and birthday) along with two
 * control settings: a recommended-content switch and watch-time limits. The profile passed in the
 * launch intent fills the views. A server fetch may then replace the control settings. Profile
 * edits only show the save menu item and set isChange; saving may first upload a cropped avatar
 * and then posts the profile. The recommended-content switch posts as soon as it is toggled, while
 * time limits wait for their own save button. Three per-mode lists of TimeControlSetting hold one,
 * two or seven entries; adapterData shows whichever one the spinner has selected.
 */
package cn.zenvoto.family.activity.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.TimeControlSetting;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;
import cn.zenvoto.family.utils.InputMethodUtils;
import cn.zenvoto.family.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 宝宝资料设置
 */

public class UserFamilySettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * 请求码 相册选择
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * 请求码 截取
     */
    private static final int REQUEST_CODE_PHOTO_CUT = 2;

    /**
     * Assigned only in onCreateOptionsMenu. It is hidden after a successful profile save and shown
     * again by each edit: nickname text, sex choice, birthday or a saved avatar.
     */
    private MenuItem menuSave;

    private EditText etNickName;
    private ImageView ivUserIcon;
    private TextView tvSex;
    private TextView tvBirthday;

    private View btnTimeControlSave;
    private SwitchCompat switchRecommendContent;
    private SwitchCompat switchTimeControl;
    private AppCompatSpinner spControlType;
    private View layoutTimeControl;
    private View layoutTimeControlType;
    private ListView lvTimeControl;

    /**
     * Shares the adapterData list object with this activity, so clearing and refilling that list
     * followed by notifyDataSetChanged is how the shown rows change.
     */
    private TimeControlSettingAdapter adapter;

    /**
     * Holds the entries of the selected mode. addAll copies references, so a row item is the same
     * object as the entry in its per-mode list, and an in-place edit shows up in both.
     */
    private ArrayList<TimeControlSetting> adapterData = new ArrayList<>();

    /**
     * Spinner position 0, sent as controlTimeType "1": one entry that applies to every day.
     */
    private ArrayList<TimeControlSetting> sameTimeControls = new ArrayList<>();
    /**
     * Spinner position 2 or above, sent as controlTimeType "3": seven entries, one for each
     * weekday starting from the first title getTitle gives.
     */
    private ArrayList<TimeControlSetting> differentTimeControls = new ArrayList<>();
    /**
     * Spinner position 1, sent as controlTimeType "2": entry 0 is for workdays and entry 1 for the
     * weekend.
     */
    private ArrayList<TimeControlSetting> weekendTimeControls = new ArrayList<>();

    private DatePickerDialog datePickerDialog;
    private AlertDialog sexSelectDialog;
    private AlertDialog noSaveNoticeDialog;

    /**
     * Set by saveBitmap after a cropped avatar is written. It is cleared after a successful upload
     * or a failed write, so a later save chooses between uploading and posting the profile
     * directly based on this field.
     */
    private File uploadIconFile;

    private HttpUtil httpUtil = new HttpUtil();

    private UserFamily userFamily;
    private Calendar birthdayCalendar = Calendar.getInstance();

    /**
     * True once an unsaved profile edit exists. The back key and the home button then open the
     * save prompt instead of leaving. Only a successful updateUserFamily clears it.
     */
    private boolean isChange = false;

    /**
     * Set by the save prompt's confirm button so that a successful updateUserFamily closes the
     * screen after saving.
     */
    private boolean isNeedFinish = false;

    private String lastActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a profile in the intent, the activity finishes before it inflates a layout or
        // registers with EventBus, so none of the view fields are set on that path.
        this.userFamily = getIntent().getParcelableExtra("userFamily");
        this.lastActivityName = getIntent().getStringExtra(LAST_ACTIVITY_SIMPLE_NAME);
        if (this.userFamily == null) {
            finish();
        } else {
            setContentView(R.layout.activity_user_family_setting);
            initViews();
            // Registers onEvent; onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }

    }

    private void initViews() {
        // Each mode starts with empty entries sized to its rows: one, two and seven. These stay in
        // place unless setViews or the server fetch replaces them with parsed settings.
        sameTimeControls.add(new TimeControlSetting());

        weekendTimeControls.add(new TimeControlSetting());
        weekendTimeControls.add(new TimeControlSetting());

        differentTimeControls.add(new TimeControlSetting());
        differentTimeControls.add(new TimeControlSetting());
        differentTimeControls.add(new TimeControlSetting());
        differentTimeControls.add(new TimeControlSetting());
        differentTimeControls.add(new TimeControlSetting());
        differentTimeControls.add(new TimeControlSetting());
        differentTimeControls.add(new TimeControlSetting());
        // The every-day mode is shown first, matching the spinner's initial position 0.
        adapterData.addAll(sameTimeControls);
        final ActionBar actionBar = getSupportActionBar();
        actionBar
                .setDisplayHomeAsUpEnabled(true);

        layoutTimeControl = find(R.id.layout_control);
        layoutTimeControlType = find(R.id.layout_time_control_type);
        lvTimeControl = find(R.id.lv_time_control);
        adapter = new TimeControlSettingAdapter(this, adapterData);
        lvTimeControl.setAdapter(adapter);
        lvTimeControl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A new dialog is built on each tap. It gets the row's title and the row's
                // TimeControlSetting object itself, so the list refreshes through onEvent.
                WatchTimeLengthDialog dialog = new WatchTimeLengthDialog(UserFamilySettingActivity.this);
                dialog.setTitle(adapter.getTitle(position));
                dialog.setTimeControlSetting(adapter.getItem(position));
                dialog.show(adapter.getItem(position));
            }
        });

        spControlType = find(R.id.sp_control_type);
        String[] controlTypes = getResources().getStringArray(R.array.parents_setting_time_control_type);
        ArrayAdapter<String> controlTypeAdapter = new ArrayAdapter<>(this, R.layout.item_parents_setting_spinner, controlTypes);
        spControlType.setAdapter(controlTypeAdapter);
        spControlType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every selection clears adapterData and refills it from the per-mode list.
                // Example: choosing position 1 shows weekendTimeControls' two entries, so getTitle
                // then labels them as workday and weekend.
                UserFamilySettingActivity.this.adapterData.clear();
                if (position == 0) {
                    UserFamilySettingActivity.this.adapterData.addAll(sameTimeControls);
                } else if (position == 1) {
                    UserFamilySettingActivity.this.adapterData.addAll(weekendTimeControls);
                } else {
                    UserFamilySettingActivity.this.adapterData.addAll(differentTimeControls);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        switchRecommendContent = find(R.id.switch_recommend_content);
        switchRecommendContent.setOnCheckedChangeListener(this);

        switchTimeControl = find(R.id.switch_time_control);
        switchTimeControl.setOnCheckedChangeListener(this);

        btnTimeControlSave = find(R.id.btn_time_control_save);
        btnTimeControlSave.setOnClickListener(this);

        find(R.id.layout_growup_setting).setOnClickListener(this);

        find(R.id.layout_anim_type_setting).setOnClickListener(this);

        find(R.id.layout_blacklist_setting).setOnClickListener(this);

        ivUserIcon = find(R.id.iv_user_icon);
        ivUserIcon.setOnClickListener(this);
        etNickName = find(R.id.tv_baby_nickname);
        tvSex = find(R.id.tv_baby_sex);
        tvSex.setOnClickListener(this);
        tvBirthday = find(R.id.tv_baby_birthday);
        tvBirthday.setOnClickListener(this);
        // The views are filled from the intent's profile first. getFamilyControlSetting then asks
        // the server and may overwrite the switch and list state when its reply arrives.
        setViews();
        getFamilyControlSetting();
    }

    private void setViews() {
        // The birthday is stored as epoch milliseconds; birthdayCalendar becomes the source for
        // both the label and the date picker.
        birthdayCalendar.setTimeInMillis(userFamily.getFamilyBirthday());
        etNickName.setText(userFamily.getFamilyName());
        // Puts the cursor after the last character of the name.
        etNickName.setSelection(userFamily.getFamilyName().length());
        etNickName.clearFocus();
        // The watcher is added after setText, so filling in the stored name does not count as an
        // edit. Typing text that differs from the stored name marks a change; typing the name back
        // does not clear isChange.
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals(UserFamilySettingActivity.this.userFamily.getFamilyName())) {
                    UserFamilySettingActivity.this.menuSave.setVisible(true);
                    UserFamilySettingActivity.this.isChange = true;
                }
            }
        });
        if (!TextUtils.isEmpty(userFamily.getFamilyIcon())) {
            // The stored icon value is a path relative to the service root. On completion the
            // listener also sets the loaded bitmap on the view directly.
            ImageLoader.getInstance().displayImage("http://server.example/app-service/" + userFamily.getFamilyIcon(),
            		ivUserIcon, ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap bitmap) {
							ivUserIcon.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});			
        }
        // Calendar.MONTH is zero-based, so one is added. For example, a March birthday gives MONTH
        // 2 and shows as year-3-day.
        tvBirthday.setText(birthdayCalendar.get(Calendar.YEAR) + "-" + (birthdayCalendar.get(Calendar.MONTH) + 1) + "-" + birthdayCalendar.get(Calendar
                .DAY_OF_MONTH));
        // Sex code "0" shows the boy string and any other value shows the girl string.
        // updateUserFamily later maps that displayed text back to "0" or "1".
        tvSex.setText(userFamily.getFamilySex().equals("0") ? R.string.boy : R.string.girl);
        // The listener is detached while the stored state is applied, so restoring the switch does
        // not trigger updateFamilyControlAge and post to the server.
        switchRecommendContent.setOnCheckedChangeListener(null);
        if (!TextUtils.isEmpty(userFamily.getControlAge()) && userFamily.getControlAge().equals("1")) {
            switchRecommendContent.setChecked(true);
        } else {
            switchRecommendContent.setChecked(false);
        }
        switchRecommendContent.setOnCheckedChangeListener(this);
        // Unlike the recommend switch, this listener is attached before setChecked. When the
        // stored value turns the switch on, onCheckedChanged runs and shows the time layouts and
        // save button.
        switchTimeControl.setOnCheckedChangeListener(this);
        if (!TextUtils.isEmpty(userFamily.getControlTime()) && userFamily.getControlTime().equals("1")) {
            switchTimeControl.setChecked(true);
        } else {
            switchTimeControl.setChecked(false);
        }
        String controlTimeType = userFamily.getControlTimeType();
        String controlTimeContent = userFamily.getControlTimeContent();
        // Local settings are applied only when both type and content are present. The type code
        // "1", "2" or "3" picks which per-mode list is replaced and which spinner position (code
        // minus one) is selected. The selection listener then reloads adapterData from that list.
        if (!TextUtils.isEmpty(controlTimeType) && !TextUtils.isEmpty(controlTimeContent)) {
            List<TimeControlSetting> timeControlSettings = JSONArray.parseArray(controlTimeContent, TimeControlSetting.class);
            if (controlTimeType.equals("1")) {
                sameTimeControls.clear();
                sameTimeControls.addAll(timeControlSettings);
                spControlType.setSelection(0);
            } else if (controlTimeType.equals("2")) {
                weekendTimeControls.clear();
                weekendTimeControls.addAll(timeControlSettings);
                spControlType.setSelection(1);
            } else if (controlTimeType.equals("3")) {
                differentTimeControls.clear();
                differentTimeControls.addAll(timeControlSettings);
                spControlType.setSelection(2);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TimeControlSetting timeControlSetting) {
        LogUtils.d("onEvent~~~~");
        // Refreshes the rows so they show the changed values.
        adapter.notifyDataSetChanged();
    }

    private void updateFamilyControlAge() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("familyId", userFamily.getFamilyId());
        boolean isRecommendCheck = switchRecommendContent.isChecked();
        // The local profile takes the new flag before the request is sent, so it keeps that value
        // whatever the server answers.
        userFamily.setControlAge(isRecommendCheck ? "1" : "0");
        params.put("flag", isRecommendCheck ? "1" : "0");
        httpUtil.post("http://server.example/app-service/userFamily/updateFamilyControlAge", params, new OnRequest() {

            @Override
            public void onStart() {
                showProgressDialog("正在设置，请稍候");
            }

            @Override
            public void onFailure(String e) {
                hideProgressDialog();
                showToast("设置失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (json.getCode() == 200) {
                    showToast("设置成功");
                } else {
                    showToast(json.getMsg());
                }
            }
        });
    }

    /**
     * Sends the displayed name, sex and birthday, plus familyIcon only when userIcon is non-empty.
     * On a 200 code the local profile is updated and an UserInfoChangeEvent is posted; the screen
     * closes if the save prompt asked for it.
     */
    private void updateUserFamily(final String userIcon) {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(userIcon)) {
            params.put("familyIcon", userIcon);
        }
        final String nickName = etNickName.getText().toString();
        final String sex;
        // The sex code comes from the label text. The boy string gives "0" and anything else gives
        // "1", so the label must only ever hold one of the two dialog strings.
        if (tvSex.getText().equals(getString(R.string.boy))) {
            sex = "0";
        } else {
            sex = "1";
        }
        // Read once here and captured by the callback, so the local profile takes exactly the
        // values that were sent.
        final long birthday = birthdayCalendar.getTimeInMillis();
        params.put("familyId", userFamily.getFamilyId());
        params.put("familyName", nickName);
        params.put("familySex", sex);
        params.put("familyBirthday", birthday);

        httpUtil.post("http://server.example/app-service/userFamily/update", params, new OnRequest() {

            @Override
            public void onStart() {
                showProgressDialog("修改中...");
            }

            @Override
            public void onFailure(String e) {
                hideProgressDialog();
                showToast("修改失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (json.getCode() == 200) {
                    UserInfoChangeEvent userInfoChangeEvent = new UserInfoChangeEvent();
                    UserFamily currentUserFamily = KanKanApplication.getInstance().getCurrentUserFamily();
                    UserFamilySettingActivity.this.userFamily.setFamilyName(nickName);
                    UserFamilySettingActivity.this.userFamily.setFamilySex(sex);
                    UserFamilySettingActivity.this.userFamily.setFamilyBirthday(birthday);
                    if (!TextUtils.isEmpty(userIcon)) {
                        UserFamilySettingActivity.this.userFamily.setFamilyIcon(userIcon);
                    }
                    // Hiding save and clearing isChange only after success means a failed save
                    // leaves the pending edit and the back-key prompt in place.
                    menuSave.setVisible(false);
                    // When the edited profile is the application's current one, it replaces the
                    // stored current profile. The event then carries the current-profile flag in
                    // addition to the general profile-update flag.
                    if (currentUserFamily != null && UserFamilySettingActivity.this.userFamily.getFamilyId() == currentUserFamily.getFamilyId()) {
                        userInfoChangeEvent.setCurrentUserFamilyUpdate(true);
                        KanKanApplication.getInstance().setCurrentUserFamily(UserFamilySettingActivity.this.userFamily);
                    }
                    isChange = false;
                    userInfoChangeEvent.setUserFamilyUpdate(true);
                    EventBus.getDefault().post(userInfoChangeEvent);
                    showToast("修改成功");
                    // Set only by the save prompt's confirm button, so a save from the menu leaves
                    // the screen open.
                    if (isNeedFinish) {
                        finish();
                    }
                } else {
                    showToast("修改失败");
                }
            }
        });
    }

    /**
     * When the switch is off, only controlTime "0" is sent. The type and content fields are then
     * neither sent nor changed locally.
     */
    private void updateFamilyControlTime() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("familyId", userFamily.getFamilyId());
        boolean isTimeControl = switchTimeControl.isChecked();
        params.put("controlTime", isTimeControl ? "1" : "0");
        userFamily.setControlTime(isTimeControl ? "1" : "0");
        if (isTimeControl) {
            // Spinner positions 0, 1 and 2 map to type codes 1, 2 and 3, the same codes setViews
            // and getFamilyControlSetting parse.
            int controlType = spControlType.getSelectedItemPosition() + 1;
            userFamily.setControlTimeType(String.valueOf(controlType));
            params.put("controlTimeType", String.valueOf(controlType));
            // The content is the JSON array of the rows currently shown, so whichever mode is
            // selected when the button is pressed is the one saved.
            userFamily.setControlTimeContent(JSONArray.toJSONString(adapterData));
            params.put("controlTimeContent", userFamily.getControlTimeContent());
        }

        httpUtil.post("http://server.example/app-service/userFamily/updateFamilyControlTime", params, new OnRequest() {

            @Override
            public void onStart() {
                showProgressDialog("正在设置，请稍候");
            }

            @Override
            public void onFailure(String e) {
                hideProgressDialog();
                showToast("设置失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (json.getCode() == 200) {
                    showToast("设置成功");
                    UserFamily currentUserFamily = KanKanApplication.getInstance().getCurrentUserFamily();
                    UserInfoChangeEvent userInfoChangeEvent = new UserInfoChangeEvent();
                    if (currentUserFamily != null && UserFamilySettingActivity.this.userFamily.getFamilyId() == currentUserFamily.getFamilyId()) {
                        userInfoChangeEvent.setCurrentUserFamilyUpdate(true);
                        KanKanApplication.getInstance().setCurrentUserFamily(UserFamilySettingActivity.this.userFamily);
                    }
                    userInfoChangeEvent.setUserFamilyUpdate(true);
                    EventBus.getDefault().post(userInfoChangeEvent);
                } else {
                    showToast(json.getMsg());
                }
            }
        });
    }

    /**
     * Has no progress dialog or failure handling. A failed request leaves the values from the
     * intent's profile on screen.
     */
    private void getFamilyControlSetting() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("familyId", userFamily.getFamilyId());
        httpUtil.post("http://server.example/app-service/userFamily/getFamilyControlSetting", params, new OnRequest() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String e) {
            }

            @Override
            public void onSuccess(String result) {
                JsonBean<JSONObject> json = JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>() {
                }.getType());
                if (200 == json.getCode()) {
                    JSONObject object = json.getData();
                    if (object.containsKey("controlAge")) {
                        String controlAge = object.getString("controlAge");
                        UserFamilySettingActivity.this.userFamily.setControlAge(controlAge);
                        // The listener is removed around setChecked so that showing the server's
                        // value does not post it straight back through updateFamilyControlAge.
                        switchRecommendContent.setOnCheckedChangeListener(null);
                        switchRecommendContent.setChecked(controlAge.equalsIgnoreCase("1") ? true : false);
                        switchRecommendContent.setOnCheckedChangeListener(UserFamilySettingActivity.this);
                    }
                    if (object.containsKey("controlTime")) {
                        String controlTime = object.getString("controlTime");
                        UserFamilySettingActivity.this.userFamily.setControlTime(controlTime);
                        // The time switch keeps its listener. A change here only toggles the
                        // layouts and save button in onCheckedChanged and sends nothing.
                        switchTimeControl.setChecked(controlTime.equalsIgnoreCase("1") ? true : false);
                        if (controlTime.equalsIgnoreCase("1") && object.containsKey("controlTimeType") && object.containsKey
                                ("controlTimeContent")) {
                            int controlTimeType = object.getIntValue("controlTimeType");
                            String controlTimeContent = object.getString("controlTimeContent");
                            List<TimeControlSetting> timeControlSettings = JSONArray.parseArray(controlTimeContent, TimeControlSetting.class);

                            // The entry count must fit the mode: 1 for type 1, 2 for type 2, 7 for
                            // type 3. Example: type 2 with seven entries fails every check. The
                            // method then returns, leaving the lists, spinner and local profile
                            // type and content as they were.
                            if (controlTimeType == 1 && timeControlSettings.size() == 1) {
                                UserFamilySettingActivity.this.sameTimeControls.clear();
                                UserFamilySettingActivity.this.sameTimeControls.addAll(timeControlSettings);
                            } else if (controlTimeType == 2 && timeControlSettings.size() == 2) {
                                UserFamilySettingActivity.this.weekendTimeControls.clear();
                                UserFamilySettingActivity.this.weekendTimeControls.addAll(timeControlSettings);
                            } else if (controlTimeType == 3 && timeControlSettings.size() == 7) {
                                UserFamilySettingActivity.this.differentTimeControls.clear();
                                UserFamilySettingActivity.this.differentTimeControls.addAll(timeControlSettings);
                            } else {
                                return;
                            }

                            // The type code minus one gives the spinner position, so type 3
                            // selects position 2.
                            spControlType.setSelection(controlTimeType - 1);
                            // 选择项未变时不会回调 onItemSelected，列表要在这里换成读到的设置
                            UserFamilySettingActivity.this.adapterData.clear();
                            UserFamilySettingActivity.this.adapterData.addAll(timeControlSettings);
                            adapter.notifyDataSetChanged();
                            // The local profile takes the type and content only after they passed
                            // the size check.
                            UserFamilySettingActivity.this.userFamily.setControlTimeType(String.valueOf(controlTimeType));
                            UserFamilySettingActivity.this.userFamily.setControlTimeContent(controlTimeContent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_recommend_content:
                // Each user toggle of the recommend switch posts at once. Code paths that set the
                // switch detach this listener first to avoid that.
                updateFamilyControlAge();
                break;
            case R.id.switch_time_control:
                // The save button is shown on any change of the time switch and never hidden here,
                // so turning the limits off can also be saved.
                btnTimeControlSave.setVisibility(View.VISIBLE);
                if (isChecked) {
                    layoutTimeControl.setVisibility(View.VISIBLE);
                    layoutTimeControlType.setVisibility(View.VISIBLE);
                } else {
                    layoutTimeControl.setVisibility(View.GONE);
                    layoutTimeControlType.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_icon:
                pickPhoto();
                break;
            case R.id.tv_baby_birthday:
                showDatePickerDialog();
                break;
            case R.id.tv_baby_sex:
                showSexSelectDialog();
                break;

            case R.id.layout_anim_type_setting:
                // The profile is passed on as it is held locally now, so unsaved edits on this
                // screen are not included.
                startActivity(new Intent(UserFamilySettingActivity.this, AnimTypeSettingActivity.class).putExtra("userFamily", userFamily));
                break;
            case R.id.layout_growup_setting:
                Intent intent = new Intent(this, GrowupSettingActivity.class);
                intent.putExtra("userFamily", userFamily);
                startActivity(intent);
                break;
            case R.id.layout_blacklist_setting:
                showToast("Coming soon");
                break;
            case R.id.btn_time_control_save:
                // Saves only the time control settings; profile edits on this screen are not
                // affected.
                updateFamilyControlTime();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            // A picked image goes straight to cropping, asking for a 300 by 300 square.
            startPhotoZoom(data.getData(), 300);
        } else if (requestCode == REQUEST_CODE_PHOTO_CUT && resultCode == RESULT_OK) {
            // The crop result carries the bitmap in its "data" extra because startPhotoZoom
            // requests return-data. A result with no intent or no bitmap is ignored.
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    ivUserIcon.setImageBitmap(bitmap);
                    // The avatar preview changes at once. The upload only happens when the profile
                    // is saved.
                    saveBitmap(bitmap);
                }
            }
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        // Files go to a subdirectory of the app's external cache. Each crop writes a new file
        // named from the current time in milliseconds.
        File userIconTmpDir = new File(getExternalCacheDir() + "/UserIconTmp");
        if (!userIconTmpDir.exists()) {
            userIconTmpDir.mkdirs();
        }
        uploadIconFile = new File(userIconTmpDir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(uploadIconFile);
            // PNG output is lossless, so the quality value 90 has no effect on the written file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // Save is offered only after the file was fully written.
            menuSave.setVisible(true);
            isChange = true;
        } catch (FileNotFoundException e) {
            // Clearing the file on failure means a later save skips the upload and posts the
            // profile without a new icon.
            uploadIconFile = null;
            showToast("头像保存失败");
        } catch (IOException e) {
            uploadIconFile = null;
            showToast("头像保存失败");
        }
    }

    /**
     * Runs before updateUserFamily whenever a cropped avatar is waiting. The returned data, when
     * non-empty, is passed on as the new icon path. A failed upload only shows a toast and keeps
     * uploadIconFile for the next save.
     */
    private void uploadUserIcon() {
        httpUtil.upload("http://server.example/app-service/user/uploadIcon", uploadIconFile, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String e) {
                showToast("上传失败");
            }

            @Override
            public void onSuccess(String result) {
                JsonBean<String> json = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (200 == json.getCode()) {
                    // Cleared before the profile post, so even if that post fails, the next save
                    // does not upload the same file again.
                    uploadIconFile = null;
                    if (TextUtils.isEmpty(json.getData())) {
                        updateUserFamily(null);
                    } else {
                        updateUserFamily(json.getData());
                    }
                } else {
                    showToast("上传失败");
                }
            }
        });
    }

    /**
     * 返回1 - 相册选择的图片
     */
    private void pickPhoto() {
        // The result returns to onActivityResult under REQUEST_CODE_PICK_IMAGE with the chosen
        // image's Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 返回2 - 截取后处理
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int size) {
        // The crop result returns to onActivityResult under REQUEST_CODE_PHOTO_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Asks for the cropped bitmap to come back inside the result intent rather than as a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_baby_setting, menu);
        // Kept so the edit handlers can show or hide save. The menu is inflated with save in its
        // initial state; this code does not hide it here.
        menuSave = menu.findItem(R.id.action_save);
        return true;
    }

    private void showSexSelectDialog() {
        // The dialog is built once. Its first checked item comes from the stored sex code, where
        // empty or "0" means boy. Later openings show the dialog's own last choice.
        if (sexSelectDialog == null) {
            final String[] sex = new String[]{getString(R.string.boy), getString(R.string.girl)};
            int checkItem;
            if (TextUtils.isEmpty(userFamily.getFamilySex()) || userFamily.getFamilySex().equals("0")) {
                checkItem = 0;
            } else {
                checkItem = 1;
            }
            sexSelectDialog = new AlertDialog.Builder(this).setTitle("性别").setSingleChoiceItems(sex, checkItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any tap counts as an edit, even one on the item already checked.
                    menuSave.setVisible(true);
                    isChange = true;
                    dialog.dismiss();
                    tvSex.setText(sex[which]);
                }
            }).create();
            sexSelectDialog.setCanceledOnTouchOutside(true);
        }

        sexSelectDialog.show();
    }

    private void showDatePickerDialog() {
        // Built once from birthdayCalendar, so later openings show the picker's own last state.
        if (datePickerDialog == null) {
            int year = birthdayCalendar.get(Calendar.YEAR);
            int month = birthdayCalendar.get(Calendar.MONTH);
            int day = birthdayCalendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The time of day is set to midnight, and the month stays zero-based here. The
                    // label adds one to it, just as setViews does.
                    birthdayCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    int month = monthOfYear + 1;
                    tvBirthday.setText(year + "-" + month + "-" + dayOfMonth);
                    menuSave.setVisible(true);
                    isChange = true;
                }
            }, year, month, day);
            // The earliest selectable date is a fixed epoch-millisecond value. The latest is the
            // time the dialog was first built.
            datePickerDialog.getDatePicker().setMinDate(631123200000l);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.setCanceledOnTouchOutside(true);
        }
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back opens the save prompt instead of closing.
        if (isChange) {
            showNoSaveNoticeDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // The keyboard is hidden first. A pending avatar is uploaded before the profile is
            // posted; otherwise the profile is posted at once with no icon change.
            InputMethodUtils.hideInputIme(UserFamilySettingActivity.this, etNickName);
            if (uploadIconFile != null) {
                uploadUserIcon();
            } else {
                updateUserFamily(null);
            }
            return true;
        } else if (id == android.R.id.home) {
            // The up button follows the same rule as the back key. Without pending edits it falls
            // through to the superclass.
            if (isChange) {
                showNoSaveNoticeDialog();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void showNoSaveNoticeDialog() {
        if (noSaveNoticeDialog == null) {
            // Confirm saves through the same upload-or-update path as the menu and sets
            // isNeedFinish, so the screen closes only after a successful save. Cancel closes
            // without saving.
            noSaveNoticeDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("宝宝资料已修改，是否要保存？").setPositiveButton(R.string.confirm, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isNeedFinish = true;
                    if (uploadIconFile != null) {
                        uploadUserIcon();
                    } else {
                        updateUserFamily(null);
                    }
                    dialog.cancel();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            }).create();
        }
        noSaveNoticeDialog.show();
    }

    /**
     * Caches the row's three text views, looked up once when the row layout is inflated.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvLength;
        public TextView tvQuantum;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_time_name);
            tvLength = (TextView) view.findViewById(R.id.tv_time_length);
            tvQuantum = (TextView) view.findViewById(R.id.tv_time_quantum);
        }
    }

    /**
     * Reads the activity's adapterData list directly. The row titles depend on how many entries
     * that list holds, not on the spinner.
     */
    class TimeControlSettingAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<TimeControlSetting> data;

        public TimeControlSettingAdapter(Context context, ArrayList<TimeControlSetting> data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public TimeControlSetting getItem(int position) {
            return data.get(position);
        }

        /**
         * One entry gives the every-day title. Two entries give the workday title for position 0
         * and the weekend title for the others. Any other count uses the weekday name for
         * positions 0 to 6, starting with Monday's. Example: count 7, position 5 gives Saturday's
         * name.
         */
        public String getTitle(int position) {
            String title = "";
            int count = getCount();
            if (count == 1) {
                title = "每天";
            } else if (count == 2) {
                if (position == 0) {
                    title = "工作日";
                } else {
                    title = "周末";
                }
            } else {
                switch (position) {
                    case 0:
                        title = "星期一";
                        break;
                    case 1:
                        title = "星期二";
                        break;
                    case 2:
                        title = "星期三";
                        break;
                    case 3:
                        title = "星期四";
                        break;
                    case 4:
                        title = "星期五";
                        break;
                    case 5:
                        title = "星期六";
                        break;
                    case 6:
                        title = "星期日";
                        break;
                }
            }
            return title;
        }

        @Override
        public long getItemId(int id) {
            // The row position is used as the id.
            return id;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            UserFamilySettingActivity.ViewHolder holder;
            // A recycled row reuses its cached holder, so findViewById runs only once per inflated
            // row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_parents_setting_time_control_listview, viewGroup, false);
                holder = new UserFamilySettingActivity.ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (UserFamilySettingActivity.ViewHolder) convertView.getTag();
            }
            TimeControlSetting timeControlSetting = getItem(position);
            holder.tvName.setText(getTitle(position));
            String timeLong = timeControlSetting.getControlTimeLong();
            // An empty length or "0" shows the unlimited text. Any other value is shown as that
            // many minutes.
            if (TextUtils.isEmpty(timeLong) || timeLong.equals("0")) {
                holder.tvLength.setText("无限制");
            } else {
                holder.tvLength.setText(timeLong + "分钟");
            }

            String timeQuantum;
            // The unlimited text is shown only when start and end are both empty. Otherwise the
            // two values are joined with a dash.
            if (TextUtils.isEmpty(timeControlSetting.getControlTimeStart()) && TextUtils.isEmpty(timeControlSetting
                    .getControlTimeEnd())) {
                timeQuantum = "无限制";
            } else {
                timeQuantum = timeControlSetting.getControlTimeStart() + " - " + timeControlSetting.getControlTimeEnd();
            }
            holder.tvQuantum.setText(timeQuantum);
            return convertView;
        }
    }

}
