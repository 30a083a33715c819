/*
 * Lets the user edit a day and a night schedule for one mesh device, each made of a start time, a
 * duration in minutes and an on/off switch, then sends it to the device and stores it.
 * onCreateView binds the views, wires the listeners, then reads the mesh address from the host
 * activity's intent, defaulting to 1. onResume swaps config for the bean stored for that address
 * and refreshes the labels and switch images. The two dialogs hand their picks to config through
 * the shared picked* fields, with isEditingDayStart or isEditingDayDuration choosing the target.
 * saveConfig turns config into alarm commands and persists it as JSON.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.DayNightActivity;

/**
 * 昼夜节律
 */
public class DayNightFragment extends BaseFragment implements View.OnClickListener {

    public RelativeLayout dayStartTimeLayout;
    public RelativeLayout dayDurationLayout;
    public RelativeLayout nightStartTimeLayout;
    public RelativeLayout nightDurationLayout;
    public RelativeLayout dayLayout;
    public RelativeLayout nightLayout;
    public TextView dayStartTimeData;
    public TextView dayDurationData;
    public TextView nightStartTimeData;
    public TextView nightDurationData;
    public TextView dayStartTimeText;
    public TextView dayDurationText;
    public TextView nightStartTimeText;
    public TextView nightDurationText;
    public ImageView daySwitch;
    public ImageView nightSwitch;
    public TextView saveButton;

    public int meshAddress;
    /**
     * Throughout this class, -1 in an hour, minute or duration field, and 0 in a duration, count
     * as not set; onResume may replace this object with the device's stored bean.
     */
    public DayNightBean config = new DayNightBean();
    /**
     * Set by onClick before the start-time dialog opens and read by onTimeDialogSave: true writes
     * the day start fields, false writes the night ones.
     */
    public boolean isEditingDayStart;
    /**
     * Same role as isEditingDayStart, but for the duration dialog's save handler.
     */
    public boolean isEditingDayDuration;
    /**
     * Current selection of the open start-time dialog, seeded when it opens and updated by
     * onTimePicked; only copied into config on save.
     */
    public int pickedHour;
    public int pickedMinute;
    /**
     * Current selection of the open duration dialog; it starts as the raw stored value, which may
     * be 0 or -1, until the picker changes.
     */
    public int pickedDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_day_night, null);//填充fragment的UI界面
        initViews(view);

        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        initDatas();

        // The listeners wired in initDatas read meshAddress only when clicked, so assigning it
        // after initDatas still gives them this value.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        return view;
    }

    public final void initViews(View view) {

        saveButton = view.findViewById(R.id.save_day_night);

        dayStartTimeLayout = view.findViewById(R.id.day_start_time);
        nightStartTimeLayout = view.findViewById(R.id.night_start_time);
        dayDurationLayout = view.findViewById(R.id.day_durtime);
        nightDurationLayout = view.findViewById(R.id.night_durtime);

        dayStartTimeData = view.findViewById(R.id.day_start_time_data);
        dayDurationData = view.findViewById(R.id.day_durtime_data);
        nightStartTimeData = view.findViewById(R.id.night_start_time_data);
        nightDurationData = view.findViewById(R.id.night_durtime_data);

        dayLayout = view.findViewById(R.id.rl_day);
        nightLayout = view.findViewById(R.id.rl_night);

        dayStartTimeText = view.findViewById(R.id.tv_day_time);
        dayDurationText = view.findViewById(R.id.tv_day_durtime);
        nightStartTimeText = view.findViewById(R.id.tv_night_time);
        nightDurationText = view.findViewById(R.id.tv_night_durtime);

        daySwitch = view.findViewById(R.id.iv_day_switch);
        nightSwitch = view.findViewById(R.id.iv_night_switch);

    }

    /**
     * 设置点击事件
     */
    public final void initDatas() {

        saveButton.setOnClickListener(this);
        dayStartTimeLayout.setOnClickListener(this);
        nightStartTimeLayout.setOnClickListener(this);
        dayDurationLayout.setOnClickListener(this);
        nightDurationLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DayNightActivity for the day schedule (is_day true), passing the same mesh
                // address extra this fragment read from its own intent.
                startActivity(new Intent(getActivity(), DayNightActivity.class).putExtra("is_day", true).putExtra("mCurrMeshAddress", meshAddress));
            }
        });

        nightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DayNightActivity.class).putExtra("is_day", false).putExtra("mCurrMeshAddress", meshAddress));
            }
        });

        // config is reloaded in onResume; if no device is stored for meshAddress, it stays the
        // empty bean, so a switch is refused until a start time and duration are set.
        daySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A day schedule counts as set only with a nonzero, non -1 duration and a start
                // hour; for example duration 5 and hour 7 pass, while duration 0 shows a toast and
                // leaves the switch as it was.
                boolean isValid = config.dayDuration != 0 && config.dayDuration != -1 && config.dayStartHour != -1;
                if (isValid) {
                    // The flag is flipped before saveConfig so the command that goes out reflects
                    // the new state.
                    config.daySwitchOn = !config.daySwitchOn;
                    daySwitch.setImageResource(config.daySwitchOn
                            ? R.drawable.diurnalrhythm_switch_on
                            : R.drawable.diurnalrhythm_switch_off);

                    saveConfig();
                } else {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                }
            }
        });

        nightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the day switch, applied to the night fields.
                boolean hasNightInput = config.nightDuration != 0 && config.nightDuration != -1 && config.nightStartHour != -1;
                if (hasNightInput) {
                    config.nightSwitchOn = !config.nightSwitchOn;
                    nightSwitch.setImageResource(config.nightSwitchOn
                            ? R.drawable.nightrhythm_switch_on
                            : R.drawable.nightrhythm_switch_off);

                    saveConfig();
                } else {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                }
            }
        });

    }

    /**
     * 保存配置
     */
    public final void saveConfig() {
        // The day fields count as complete only with hour, minute and a nonzero duration. When
        // they are incomplete, only the night side is handled: if the night switch is on, the
        // night command goes out when its fields are complete and a toast shows when they are not;
        // with the night switch off, the off-state command goes out.
        boolean isValidConfigInput = config.dayStartHour != -1 && config.dayStartMinute != -1 && config.dayDuration != 0;
        if (!isValidConfigInput) {
            if (config.nightSwitchOn) {
                boolean isNightInputReasonable = config.nightStartHour != -1 && config.nightStartMinute != -1 && config.nightDuration != 0;
                if (isNightInputReasonable) {
                    sendNightConfig();
                } else {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                }

            } else {
                sendSwitchState(false);
            }

        } else {
            // When both sides are complete, the day command goes now and the night command 300 ms
            // later through Scheduler, so the two go out one after the other rather than together.
            boolean isNightInputReasonable = config.nightStartHour != -1 && config.nightStartMinute != -1 && config.nightDuration != 0;
            if (isNightInputReasonable) {
                if (config.daySwitchOn) {
                    sendDayConfig();
                } else {
                    // With the day switch off, only the state command with true is sent, not the
                    // schedule.
                    sendSwitchState(true);
                }

                Scheduler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (config.nightSwitchOn) {
                            sendNightConfig();
                        } else {
                            sendSwitchState(false);
                        }
                    }
                }, 300L);
            } else if (config.daySwitchOn) {
                sendDayConfig();
            } else {
                sendSwitchState(true);
            }
        }

        // Persisting happens whichever commands were sent above, including the toast-only path.
        // The device entry then shares this config object, and the success toast shows only when
        // the DAO result is not -1.
        MeshDeviceInfo deviceInfo = AppState.devices.get(meshAddress);
        if (deviceInfo != null) {
            deviceInfo.dayNight = config;
            int v = AppState.getDeviceDao().updateDayAndNight(Integer.toString(meshAddress), JsonUtils.toJson(config).toJSONString());
            if (v != -1) {
                showToast(getResources().getString(R.string.success));
            }
        }
    }

    /**
     * 保存日出配置
     */
    public final void sendNightConfig() {
        // The clock is synced before the alarm command is sent. In the payload the sixth and
        // seventh bytes carry the night start hour and minute, and the last byte carries the night
        // duration; the duration dialog limits it to 1–30, which fits in a byte.
        CommandSender.syncTime();
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, new byte[]{
                (byte) 0x02,
                (byte) 0x10,
                (byte) 0x92,
                (byte) 0x00,
                (byte) 0x7f,
                (byte) config.nightStartHour,
                (byte) config.nightStartMinute,
                (byte) 0x00,
                (byte) 0x10,
                (byte) config.nightDuration
        });
    }

    /**
     * 保存日落配置
     */
    public final void sendDayConfig() {
        // Same layout as sendNightConfig, with the day fields; it differs only in the second and
        // ninth constant bytes.
        CommandSender.syncTime();
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, new byte[]{
                (byte) 0x02,
                (byte) 0x0f,
                (byte) 0x92,
                (byte) 0x00,
                (byte) 0x7f,
                (byte) config.dayStartHour,
                (byte) config.dayStartMinute,
                (byte) 0x00,
                (byte) 0x0f,
                (byte) config.dayDuration
        });
    }

    /**
     * 开/关
     */
    public final void sendSwitchState(boolean onOff) {
        // Nine-byte payload with no time sync. The second byte takes the value sendDayConfig uses
        // when onOff is true and the one sendNightConfig uses when false; all trailing bytes are
        // zero.
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, new byte[]{
                (byte) 0x01,
                (byte) (onOff ? 0x0f : 0x10),
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the editing flag before opening a dialog, because the dialog's save
        // handler reads the flag later, not the arguments passed here.
        switch (v.getId()) {
            //保存日照节律配置
            case R.id.save_day_night:
                saveConfig();
                break;
            //日落
            case R.id.day_start_time:
                isEditingDayStart = true;
                showStartTimeDialog(getString(R.string.sunset), config.dayStartHour, config.dayStartMinute);
                break;
            case R.id.day_durtime:
                isEditingDayDuration = true;
                showDurationDialog(getString(R.string.sunset), config.dayDuration);
                break;
            //日出
            case R.id.night_start_time:
                isEditingDayStart = false;
                showStartTimeDialog(getString(R.string.sunrise), config.nightStartHour, config.nightStartMinute);
                break;
            case R.id.night_durtime:
                isEditingDayDuration = false;
                showDurationDialog(getString(R.string.sunrise), config.nightDuration);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // With no device stored for the address, config keeps its current value. A null stored
        // bean becomes a fresh one and the labels are left untouched. Otherwise each label shows
        // AlarmUtils' formatted text: an empty duration becomes an empty label, and an empty time
        // becomes the "please choose" text.
        MeshDeviceInfo deviceInfo = AppState.devices.get(meshAddress);
        if (deviceInfo != null) {
            config = deviceInfo.dayNight;
            if (config == null) {
                config = new DayNightBean();
            } else {
                dayDurationText.setText(TextUtils.isEmpty(AlarmUtils.formatDuration(config.dayDuration)) ? "" : (AlarmUtils.formatDuration(config.dayDuration) + getString(R.string.minute)));

                dayStartTimeText.setText(TextUtils.isEmpty(AlarmUtils.formatTime(config.dayStartHour, config.dayStartMinute)) ? getString(R.string.please_choose) : (AlarmUtils.formatTime(config.dayStartHour, config.dayStartMinute)));

                nightDurationText.setText(TextUtils.isEmpty(AlarmUtils.formatDuration(config.nightDuration)) ? "" : (AlarmUtils.formatDuration(config.nightDuration) + getString(R.string.minute)));
                nightStartTimeText.setText(TextUtils.isEmpty(AlarmUtils.formatTime(config.nightStartHour, config.nightStartMinute)) ? getString(R.string.please_choose) : (AlarmUtils.formatTime(config.nightStartHour, config.nightStartMinute)));

                daySwitch.setImageResource(config.daySwitchOn ? R.drawable.diurnalrhythm_switch_on : R.drawable.diurnalrhythm_switch_off);
                nightSwitch.setImageResource(config.nightSwitchOn ? R.drawable.nightrhythm_switch_on : R.drawable.nightrhythm_switch_off);
            }


        }
    }

    /**
     * 显示时间选择对话框
     */
    public void showStartTimeDialog(String title, int hourOfDay, int minute) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_start_time);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        android.widget.TimePicker picker = window.findViewById(R.id.day_night_start_time);
        TextView type = window.findViewById(R.id.tv_day_night_name);

        type.setText(title);

        // Unset -1 values are shown as 0 so the picker always has a valid time; the picked fields
        // below are seeded the same way.
        picker.setCurrentHour(hourOfDay == -1 ? 0 : hourOfDay);
        picker.setCurrentMinute(minute == -1 ? 0 : minute);
        // 未改动时保存显示的时间
        pickedHour = hourOfDay == -1 ? 0 : hourOfDay;
        pickedMinute = minute == -1 ? 0 : minute;

        Button cancel = (Button) window.findViewById(R.id.cancel_day_night_change);
        Button save = (Button) window.findViewById(R.id.save_day_night_change);

        picker.setIs24HourView(true);
        // Fires while the user scrolls the picker; nothing reaches config until Save is pressed.
        picker.setOnTimeChangedListener((view, hour, minute1) -> {
            onTimePicked(view, hour, minute1);
        });

        // Cancel discards the picks; config and the labels stay as they were.
        cancel.setOnClickListener((view) -> {
            dialog.dismiss();
        });

        save.setOnClickListener((view) -> {
            onTimeDialogSave(dialog, view);
        });
    }

    private void onTimePicked(TimePicker view, int hour, int minute1) {
        pickedHour = hour;
        pickedMinute = minute1;
    }

    private void onTimeDialogSave(AlertDialog dialog, View view) {
        if (isEditingDayStart) {
            // Writes the picks into whichever start fields isEditingDayStart selects and updates
            // the matching label. No command is sent here; saveConfig must run for the device to
            // get the change.
            if (pickedHour != -1 || pickedMinute != -1) {
                config.dayStartHour = pickedHour == -1 ? 0 : pickedHour;
                config.dayStartMinute = pickedMinute == -1 ? 0 : pickedMinute;
            }

            dayStartTimeData.setText(AlarmUtils.formatTime(pickedHour, pickedMinute));

        } else {
            if (pickedHour != -1 || pickedMinute != -1) {
                config.nightStartHour = pickedHour == -1 ? 0 : pickedHour;
                config.nightStartMinute = pickedMinute == -1 ? 0 : pickedMinute;
            }

            nightStartTimeData.setText(AlarmUtils.formatTime(pickedHour, pickedMinute));

        }

        dialog.dismiss();
    }

    /**
     * 显示时间长度选择对话框
     */
    public void showDurationDialog(String title, int minute) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_dur_time);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView type = window.findViewById(R.id.tv_day_night_name);
        NumberPicker picker = window.findViewById(R.id.day_night_dur_time);

        type.setText(title);

        // The duration is limited to 1–30 minutes. An unset value (0 or -1) is shown as 1, while
        // pickedDuration keeps the raw value until the user scrolls.
        picker.setMinValue(1);
        picker.setMaxValue(30);
        picker.setValue(minute == 0 || minute == -1 ? 1 : minute);
        pickedDuration = minute;

        Button cancel = window.findViewById(R.id.cancel_day_night_change);
        Button save = window.findViewById(R.id.save_day_night_change);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedDuration = newVal;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers saving without scrolling on an unset value: for example, minute -1 shows
                // 1 in the picker, pickedDuration is still -1, and here it becomes 1, so the
                // stored duration is never 0 or -1.
                pickedDuration = pickedDuration == 0 || pickedDuration == -1 ? 1 : pickedDuration;

                if (isEditingDayDuration) {
                    config.dayDuration = pickedDuration;
                    dayDurationData.setText(AlarmUtils.formatDuration(pickedDuration) + getString(R.string.minute));

                } else {
                    config.nightDuration = pickedDuration;
                    nightDurationData.setText(AlarmUtils.formatDuration(pickedDuration) + getString(R.string.minute));

                }

                dialog.dismiss();
            }
        });
    }

}
