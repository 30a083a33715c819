/*
 * Edits one half of a device's sunrise/sunset schedule, chosen by the is_day extra: the day half
 * is labelled sunset and the night half sunrise. All edits go into dayNightBeanTemp, a working
 * copy of the DayNightBean held by the device entry in AppState.devices. Two dialogs set the start
 * time and the duration, and the labels are refreshed from the copy. On save, the edited half is
 * checked for -1 (unset) fields, and an alarm command is sent if that half's switch is on. The
 * copy is then written back into the stored bean and persisted as JSON through the device DAO;
 * leaving by back discards the copy.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.telink.bluetooth.powersilicon.R;

import unnamed.AlarmUtils;
import unnamed.AppState;
import unnamed.DayNightBean;
import unnamed.MeshDeviceInfo;
import unnamed.JsonUtils;
import unnamed.CommandSender;
import unnamed.StatusBarUtil;

/**
 * 日出日落
 */
public class DayNightActivity extends BaseActivity {
    /**
     * True edits the day fields (shown as sunset) and false edits the night fields (shown as
     * sunrise). It is read once from the intent and defaults to true.
     */
    private boolean isDay;
    private int meshAddress;
    /**
     * Holds the time in the start-time dialog: seeded with the shown time when it opens, then
     * the last time picked.
     */
    public int mMinutes;
    /**
     * Hour counterpart of mMinutes, seeded and updated the same way.
     */
    public int mHours;
    /**
     * Value of the duration dialog: seeded with the stored duration, then replaced by the last
     * value picked.
     */
    public int mDuration;
    /**
     * dayNightBean is the object held by the device entry; dayNightBeanTemp is the working copy
     * that every edit goes to.
     */
    private DayNightBean dayNightBean,dayNightBeanTemp;
    private TextView tvTime, tvDurtime;

    private void onStartTimeClick(View view){
        showStartDialog();
    }

    private void addSunrise() {
        // The time is synced first, then the night start hour, start minute and duration from the
        // working copy are packed into the alarm parameters.
        CommandSender.syncTime();
        byte[] params = new byte[]{0x02, 0x10, (byte) 0x92, 0x00, 0x7F, (byte) dayNightBeanTemp.nightStartHour, (byte) dayNightBeanTemp.nightStartMinute, 0x00, 0x10, (byte) dayNightBeanTemp.nightDuration};
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, params);
    }

    private void addSunset() {
        // Same sequence as addSunrise but with the day start and duration; index 1 holds 0x0F here
        // instead of 0x10.
        CommandSender.syncTime();
        byte[] params = new byte[]{0x02, 0x0F, (byte) 0x92, 0x00, 0x7F, (byte) dayNightBeanTemp.dayStartHour, (byte) dayNightBeanTemp.dayStartMinute, 0x00, 0x0F, (byte) dayNightBeanTemp.dayDuration};
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, params);
    }

    private void onDurTimeClick(View view){
        showDurTimeDialog();
    }

    /**
     * Copies field by field, so the target object keeps its identity; saving relies on this to
     * update the object the device entry holds.
     */
    private void copyTempValue(DayNightBean target, DayNightBean source){
        target.dayDuration = source.dayDuration;
        target.daySwitchOn = source.daySwitchOn;
        target.dayStartHour = source.dayStartHour;
        target.dayStartMinute = source.dayStartMinute;
        target.nightDuration = source.nightDuration;
        target.nightSwitchOn = source.nightSwitchOn;
        target.nightStartHour = source.nightStartHour;
        target.nightStartMinute = source.nightStartMinute;
    }

    private void delete(boolean isDay) {
        // Index 1 takes the same values that addSunset (0x0F, day) and addSunrise (0x10, night)
        // place there.
        byte[] params = new byte[]{0x01, 0x0F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        if (!isDay) {
            params[1] = 0x10;
        }
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, params);
    }

    private void onBackClick(View view){
        finish();
    }

    private void onSaveClick(View view){
        saveDayNight();
    }

    private String getDurtime() {
        String fromTime = "";
        if (isDay) {
            fromTime = AlarmUtils.formatDuration(dayNightBeanTemp.dayDuration);
        } else {
            fromTime = AlarmUtils.formatDuration(dayNightBeanTemp.nightDuration);
        }
        // An empty formatted value shows the "please choose" prompt; otherwise the minute unit is
        // appended.
        if (TextUtils.isEmpty(fromTime)) {
            return getString(R.string.please_choose);
        } else {
            return fromTime + getString(R.string.minute);
        }
    }

    private String getTime() {
        String fromTime = "";
        if (isDay) {
            fromTime = AlarmUtils.formatTime(dayNightBeanTemp.dayStartHour, dayNightBeanTemp.dayStartMinute);
        } else {
            fromTime = AlarmUtils.formatTime(dayNightBeanTemp.nightStartHour, dayNightBeanTemp.nightStartMinute);
        }
        if (TextUtils.isEmpty(fromTime)) {
            return getString(R.string.please_choose);
        } else {
            return fromTime;
        }
    }

    private void onTimePicked(TimePicker picker, int hourOfDay, int minute){
        mHours = hourOfDay;
        mMinutes = minute;
    }

    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        tvDurtime = findViewById(R.id.tv_durtime);
        tvTime.setText(getTime());
        tvDurtime.setText(getDurtime());
        findViewById(R.id.rl_time).setOnClickListener(this::onStartTimeClick);
        findViewById(R.id.rl_durtime).setOnClickListener(this::onDurTimeClick);
        findViewById(R.id.ll_back_view).setOnClickListener(this::onBackClick);
        findViewById(R.id.save_day_night).setOnClickListener(this::onSaveClick);
    }

    private void saveStartTime(AlertDialog alertDialog, View view){
        if (isDay) {
            // The stored time is left unchanged only when both values are -1; a single -1 becomes
            // 0. Because showStartDialog seeds both fields with the shown values, a save from that
            // dialog writes the time it displays.
            if (mHours != -1 || mMinutes != -1) {
                dayNightBeanTemp.dayStartHour = mHours == -1 ? 0 : mHours;
                dayNightBeanTemp.dayStartMinute = mMinutes == -1 ? 0 : mMinutes;
            }
        } else {
            if (mHours != -1 || mMinutes != -1) {
                dayNightBeanTemp.nightStartHour = mHours == -1 ? 0 : mHours;
                dayNightBeanTemp.nightStartMinute = mMinutes == -1 ? 0 : mMinutes;
            }
        }
        // The label is rebuilt from the picked values, not from the working copy.
        tvTime.setText(AlarmUtils.formatTime(mHours, mMinutes));
        alertDialog.dismiss();
    }

    private void saveDayNight() {
        if (isDay) {
            // Any -1 field in the edited half blocks the save with a toast, and nothing is sent or
            // stored.
            if (dayNightBeanTemp.dayStartHour == -1 || dayNightBeanTemp.dayStartMinute == -1 || dayNightBeanTemp.dayDuration == -1) {
                showToast(getResources().getString(R.string.please_input_reasonable));
                return;
            }
            // The alarm is sent only when this half's switch is on, but the schedule is stored
            // either way.
            if (dayNightBeanTemp.daySwitchOn) {
                addSunset();
            }
        } else {
            if (dayNightBeanTemp.nightStartHour == -1 || dayNightBeanTemp.nightStartMinute == -1 || dayNightBeanTemp.nightDuration == -1) {
                showToast(getResources().getString(R.string.please_input_reasonable));
                return;
            }
            if (dayNightBeanTemp.nightSwitchOn) {
                addSunrise();
            }
        }
        // If the device is no longer in AppState.devices, the command may already have been sent,
        // but nothing is stored and the screen stays open.
        MeshDeviceInfo deviceInfo = AppState.devices.get(meshAddress);
        if (deviceInfo != null) {
            copyTempValue(dayNightBean, dayNightBeanTemp);

            // The whole bean, with both halves, is serialized. Only a result other than -1 counts
            // as success, and only then does the screen close.
            long code = AppState.getDeviceDao().updateDayAndNight(Integer.toString(meshAddress), JsonUtils.toJson(dayNightBean).toJSONString());
            if (code != -1) {
                showToast(getResources().getString(R.string.success));
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_night);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // Missing extras give address 0 and the day half. The device entry for the address must
        // exist, because its dayNight is read directly.
        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0);
        isDay = getIntent().getBooleanExtra("is_day", true);
        dayNightBeanTemp = new DayNightBean();
        dayNightBean = AppState.devices.get(meshAddress).dayNight;
        // Argument order is target, then source: the stored values seed the working copy.
        copyTempValue(dayNightBeanTemp, dayNightBean);
        initView();
    }

    /**
     * 持续时间
     */
    public void showDurTimeDialog() {
        String title;
        int duration;
        if (isDay) {
            title = getString(R.string.sunset);
            duration = dayNightBeanTemp.dayDuration;
        } else {
            title = getString(R.string.sunrise);
            duration = dayNightBeanTemp.nightDuration;
        }
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_dur_time);
        // Clearing these flags lets the dialog window take focus and the soft keyboard, which the
        // next line asks to show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView tvName = (TextView) window.findViewById(R.id.tv_day_night_name);
        tvName.setText(title);
        NumberPicker durationPicker = (NumberPicker) window.findViewById(R.id.day_night_dur_time);
        // The picker range is 1 to 30. A stored 0 or -1 is shown as 1, while mDuration keeps the
        // raw value until the picker moves. Example: nightDuration -1 shows 1 with mDuration -1,
        // and saving unchanged stores 1.
        durationPicker.setMinValue(1);
        durationPicker.setMaxValue(30);
        durationPicker.setValue(duration == 0 || duration == -1 ? 1 : duration);
        mDuration = duration;
        Button cancelBtn = (Button) window.findViewById(R.id.cancel_day_night_change);
        Button saveBtn = (Button) window.findViewById(R.id.save_day_night_change);
        durationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mDuration = newVal;
            }
        });
        /**
         * 取消按钮事件
         */
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /**
         * 保存按钮事件
         */
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the picker was never moved, mDuration still holds the stored 0 or -1. It is
                // raised to 1 to match what the picker shows.
                if (mDuration == 0 || mDuration == -1) {
                    mDuration = 1;
                }
                // Only the working copy changes here; the stored bean is updated later by
                // saveDayNight.
                if (isDay) dayNightBeanTemp.dayDuration = mDuration;
                else dayNightBeanTemp.nightDuration = mDuration;
                tvDurtime.setText(AlarmUtils.formatDuration(mDuration) + getString(R.string.minute));
                dialog.dismiss();
            }
        });
    }

    /**
     * 定时时间
     */
    public void showStartDialog() {
        int hours;
        int minutes;
        String title;
        if (isDay) {
            title = getString(R.string.sunset);
            hours = dayNightBeanTemp.dayStartHour;
            minutes = dayNightBeanTemp.dayStartMinute;
        } else {
            title = getString(R.string.sunrise);
            hours = dayNightBeanTemp.nightStartHour;
            minutes = dayNightBeanTemp.nightStartMinute;
        }
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_start_time);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TimePicker startTime = (TimePicker) window.findViewById(R.id.day_night_start_time);
        TextView tvName = (TextView) window.findViewById(R.id.tv_day_night_name);
        tvName.setText(title);
        // An unset (-1) hour or minute opens the picker at 0.
        startTime.setCurrentHour(hours == -1 ? 0 : hours);
        startTime.setCurrentMinute(minutes == -1 ? 0 : minutes);
        // 未改动时保存显示的时间
        mHours = hours == -1 ? 0 : hours;
        mMinutes = minutes == -1 ? 0 : minutes;
        Button cancelBtn = (Button) window.findViewById(R.id.cancel_day_night_change);
        Button saveBtn = (Button) window.findViewById(R.id.save_day_night_change);
        // With the 24-hour view, hourOfDay arrives as 0 to 23 and goes into the bean unchanged.
        startTime.setIs24HourView(true);
        // Each change overwrites mHours and mMinutes. Cancel leaves the working copy untouched,
        // and Save passes the values to saveStartTime.
        startTime.setOnTimeChangedListener((view, hourOfDay, minute) -> onTimePicked(view, hourOfDay, minute));
        /**
         * 取消按钮事件
         */
        cancelBtn.setOnClickListener(view -> dialog.dismiss());
        /**
         * 保存按钮事件
         */
        saveBtn.setOnClickListener(view -> saveStartTime(dialog, view));
    }
}
