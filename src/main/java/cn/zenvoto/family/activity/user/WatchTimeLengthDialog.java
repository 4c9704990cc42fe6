/*
 * Edits a TimeControlSetting in a dialog. show(setting) or setTimeControlSetting copies the daily
 * minutes into the text field and the forbidden period into timeStart and timeEnd. The pickers and
 * the clear button then change those two fields as working copies. Confirm checks the copies,
 * writes them into the same setting object that was passed in and posts that object on the default
 * EventBus; cancel dismisses and leaves the setting untouched. A setting must be set before
 * confirm is clicked, because confirm writes into it.
 */
package cn.zenvoto.family.activity.user;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.TimeControlSetting;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 观看时长设置对话框：每日可观看分钟数和禁止观看时段，确定后直接修改传入的设置并通过 EventBus 发出
 */
public class WatchTimeLengthDialog extends AppCompatDialog implements View.OnClickListener {
    private TimeControlSetting timeControlSetting;
    private EditText etTimeLong;
    private TextView tvTimeStart, tvTimeEnd;
    /** 禁止时段 "HH:mm"，空为不限 */
    private String timeStart, timeEnd;

    /**
     * Builds the views once, so the same instance can be shown again with another setting;
     * setTimeControlSetting refreshes the text field and both labels each time.
     */
    public WatchTimeLengthDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_watch_time_length);
        etTimeLong = (EditText) findViewById(R.id.et_time_long);
        tvTimeStart = (TextView) findViewById(R.id.tv_time_start);
        tvTimeEnd = (TextView) findViewById(R.id.tv_time_end);
        tvTimeStart.setOnClickListener(this);
        tvTimeEnd.setOnClickListener(this);
        findViewById(R.id.tv_time_clear).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public void setTimeControlSetting(TimeControlSetting timeControlSetting) {
        this.timeControlSetting = timeControlSetting;
        String timeLong = timeControlSetting.getControlTimeLong();
        // "0"或空为不限时长
        etTimeLong.setText(TextUtils.isEmpty(timeLong) || "0".equals(timeLong) ? "" : timeLong);
        timeStart = timeControlSetting.getControlTimeStart();
        timeEnd = timeControlSetting.getControlTimeEnd();
        showTimeQuantum();
    }

    /**
     * Fills the fields before showing, so the dialog never opens with the previous setting's
     * values.
     */
    public void show(TimeControlSetting timeControlSetting) {
        setTimeControlSetting(timeControlSetting);
        show();
    }

    private void showTimeQuantum() {
        tvTimeStart.setText(TextUtils.isEmpty(timeStart) ? "未设置" : timeStart);
        tvTimeEnd.setText(TextUtils.isEmpty(timeEnd) ? "未设置" : timeEnd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_start:
                pickTime(true);
                break;
            case R.id.tv_time_end:
                pickTime(false);
                break;
            case R.id.tv_time_clear:
                timeStart = null;
                timeEnd = null;
                showTimeQuantum();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    /**
     * Opens a 24-hour TimePickerDialog preset to the current value, or to 00:00 when the value is
     * empty. The stored value is split at the colon, so "07:45" presets hour 7 and minute 45.
     */
    private void pickTime(final boolean isStart) {
        String time = isStart ? timeStart : timeEnd;
        int hour = 0, minute = 0;
        if (!TextUtils.isEmpty(time)) {
            String[] parts = time.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        }
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero padding with Locale.US keeps the "HH:mm" form with ASCII digits, which the
                // string comparison in confirm relies on: 9:05 becomes "09:05".
                String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                if (isStart) {
                    timeStart = value;
                } else {
                    timeEnd = value;
                }
                showTimeQuantum();
            }
        }, hour, minute, true).show();
    }

    private void confirm() {
        String timeLong = etTimeLong.getText().toString().trim();
        // Empty input becomes "0", meaning no limit, which matches how setTimeControlSetting shows
        // "0" as an empty field. Other input goes through parseInt, so "045" is stored as "45".
        timeLong = TextUtils.isEmpty(timeLong) ? "0" : String.valueOf(Integer.parseInt(timeLong));
        // Rejects the case where only one of start and end is set. Both empty means there is no
        // forbidden period, and both set go on to the order check.
        if (TextUtils.isEmpty(timeStart) != TextUtils.isEmpty(timeEnd)) {
            Toast.makeText(getContext(), "请设置完整的禁止观看时段", Toast.LENGTH_SHORT).show();
            return;
        }
        // 时段在当天内，结束须晚于开始
        if (!TextUtils.isEmpty(timeStart) && timeEnd.compareTo(timeStart) <= 0) {
            Toast.makeText(getContext(), "结束时间须晚于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // The setting is changed only after both checks pass, so a rejected confirm leaves it as
        // it was.
        timeControlSetting.setControlTimeLong(timeLong);
        timeControlSetting.setControlTimeStart(timeStart);
        timeControlSetting.setControlTimeEnd(timeEnd);
        EventBus.getDefault().post(timeControlSetting);
        dismiss();
    }
}
