/*
 * Shows one on/off mesh device (a switch or a socket) and lets the user toggle it, open its timing
 * and info screens, or schedule a one-shot delayed toggle. The device address and starting state
 * come from the hosting activity's intent, and the state is then kept current by online-status
 * events from the application event bus. A pending delay lives in the device's alarm map under key
 * 1; computeRemainingMillis turns it into milliseconds left, which drives the once-a-second
 * countdown handler. Toggling the device, by hand or through a status change, deletes that slot on
 * the device, in the map and in the stored alarm text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registered as an event listener in onCreateView and removed in onDestroy, so performed only runs
 * while the fragment is alive.
 */
public class SwitchFragment extends BaseFragment implements EventListener<String> {

    public LinearLayout backView;
    public LinearLayout switchLayout;
    public LinearLayout timingLayout;
    public LinearLayout delayLayout;
    public ImageView deviceInfoChangeImage;
    public ImageView mainSwitchImage;
    public TextView switchText;
    /**
     * Cached device state, seeded from the intent and changed only by handleOnlineStatus; the
     * switch click sends its opposite without changing it.
     */
    public boolean powerOn = false;
    /**
     * Key into AppState.devices and target of every command; defaults to 0 when the intent lacks
     * the extra.
     */
    public int meshAddress;
    /**
     * Chooses between the switch and socket images and strings wherever the state is shown.
     */
    public boolean isSwitchDevice = true;

    public SwitchFragment() {
    }

    /**
     * Must run before bindViews, which picks images from powerOn and isSwitchDevice and reads the
     * alarm for meshAddress; a missing "connect_status" extra defaults to 1, so the screen starts
     * as on.
     */
    public void readIntentExtras() {
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0);
        powerOn = (getActivity().getIntent().getIntExtra("connect_status", 1) == 1);
        isSwitchDevice = getActivity().getIntent().getBooleanExtra("is_switch", true);
    }

    /**
     * Sends the inverse of powerOn; the new state is shown only once a status event reports it
     * back.
     */
    public View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommandSender.setOnOff(meshAddress, !powerOn);
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // a manual toggle cancels the pending delay timer
                    CommandSender.deleteAlarm(meshAddress, 1);
                    // Message what 0 is the only countdown message, so removing it stops the
                    // ticking text.
                    countdownHandler.removeMessages(0);
                    MeshDeviceInfo info2 = AppState.devices.get(meshAddress);
                    info2.alarms.remove(1);
                    AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(info2.alarms).toString(), Integer.toString(info2.meshAddress));
                }
            }, 300);
        }
    };

    /**
     * Passes the address plus page type 7 and the control-device flag to MoreActivity; the meaning
     * of 7 is decided there.
     */
    public View.OnClickListener timingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MoreActivity.class);
            intent.putExtra("page_type", 7);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra(ControlDeviceKeys.controlDeviceKey, true);
            startActivity(intent);
        }
    };

    public View.OnClickListener delayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDelayPopup(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch, container, false);
        readIntentExtras();
        // Only the online-status event is subscribed; performed ignores any other event string.
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        bindViews(view);
        return view;
    }

    /**
     * Unregisters from the application event bus and stops the countdown so that neither status
     * events nor countdown ticks reach this fragment's views once it has been torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.application.removeEventListener(this);
        countdownHandler.removeMessages(0);
    }

    public final void bindViews(View view) {
        backView = view.findViewById(R.id.ll_back_view);
        mainSwitchImage = view.findViewById(R.id.img_main_switch);
        switchText = view.findViewById(R.id.tv_switch);
        switchLayout = view.findViewById(R.id.ll_switch);
        timingLayout = view.findViewById(R.id.ll_timing);
        delayLayout = view.findViewById(R.id.ll_delay);
        deviceInfoChangeImage = view.findViewById(R.id.img_device_info_change);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        deviceInfoChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
                intent.putExtra("mCurrMeshAddress", meshAddress);
                intent.putExtra("page_type", 2);
                startActivity(intent);
            }
        });

        if (isSwitchDevice) {
            mainSwitchImage.setImageResource(powerOn ? R.drawable.img_switch_on : R.drawable.img_switch_off);
            switchText.setText(getString(powerOn ? R.string.switch_is_on : R.string.switch_is_off));

        } else {
            mainSwitchImage.setImageResource(powerOn ? R.drawable.img_socket_on : R.drawable.img_socket_off);
            switchText.setText(getString(powerOn ? R.string.socket_is_on : R.string.socket_is_off));
        }

        mainSwitchImage.setOnClickListener(switchClickListener);
        switchLayout.setOnClickListener(switchClickListener);
        timingLayout.setOnClickListener(timingClickListener);
        delayLayout.setOnClickListener(delayClickListener);

        // Restarts the countdown at once when a delay set earlier is still in the future, so
        // reopening the screen shows the remaining time without waiting a second.
        long delay = computeRemainingMillis();
        if (delay > 0) {
            countdownHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    @Override
    public void performed(Event<String> event) {

        // Other event strings fall through the switch unhandled; the cast assumes this event type
        // always arrives as a NotificationEvent.
        switch (event.getData()) {

            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                handleOnlineStatus((NotificationEvent) event);
                break;

        }
    }

    /**
     * Synchronized so overlapping status events cannot interleave their updates to powerOn and the
     * alarm slot.
     */
    public final synchronized void handleOnlineStatus(NotificationEvent event) {
        List<DeviceStatus.StatusItem> items = event.parse();
        if (items != null && items.size() > 0) {
            for (DeviceStatus.StatusItem item : items) {
                int mesh = item.meshAddress;
                int online = item.status;
                ConnectionStatus status = item.connectionStatus;
                MeshDeviceInfo info2 = AppState.devices.get(mesh);


                // Status items for other addresses are skipped.
                if (mesh != meshAddress)
                    continue;

                // A non-zero status value means the device reported in; the on/off state is read
                // from its connection status.
                if (online != 0) {
                    info2.connectionStatus = status;
                    if (AppState.devices.get(mesh) == null)
                        continue;
                    AppState.devices.get(mesh).connectionStatus = status;
                    if (AppState.devices.get(mesh) != null) {
                        info2.brightness = AppState.devices.get(mesh).brightness;
                        info2.color = AppState.devices.get(mesh).color;
                        info2.temperature = AppState.devices.get(mesh).temperature;
                    }
                    boolean onOff = status == ConnectionStatus.ON;
                    // When the state has not changed, this returns from the whole method, so later
                    // items in the same event are not looked at.
                    if (powerOn == onOff)
                        return;
                    powerOn = onOff;

                    // A real state change while a delay is pending clears it the same way a manual
                    // toggle does: on the device, in the handler queue, in the map and in storage.
                    long val = computeRemainingMillis();
                    if (val > 0) {
                        CommandSender.deleteAlarm(meshAddress, 1);
                        countdownHandler.removeMessages(0);
                        info2.alarms.remove(1);
                        AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(info2.alarms).toString(), Integer.toString(info2.meshAddress));
                    }

                    // View changes go through the main handler so they run on that handler's
                    // thread rather than wherever the event was delivered.
                    AppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isSwitchDevice) {
                                mainSwitchImage.setImageResource(powerOn ? R.drawable.img_switch_on : R.drawable.img_switch_off);
                                switchText.setText(getString(powerOn ? R.string.switch_is_on : R.string.switch_is_off));

                            } else {
                                mainSwitchImage.setImageResource(powerOn ? R.drawable.img_socket_on : R.drawable.img_socket_off);
                                switchText.setText(getString(powerOn ? R.string.socket_is_on : R.string.socket_is_off));
                            }
                        }
                    });
                } else {
                    MeshDeviceInfo info = AppState.devices.get(mesh);
                }
            }
        }
    }

    /**
     * Each message redraws the text and queues the next one a second later, as long as the
     * remaining time stays positive; once it reaches zero no further message is queued.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // refresh the countdown text once a second while a delay timer is pending
            long delay = computeRemainingMillis();
            if (delay > 0) {

                if (isSwitchDevice) {
                    // The text states the action opposite to the current state: the "close"
                    // wording when on, the "open" wording when off.
                    switchText.setText(powerOn ? "开关将在" + formatRemainingTime() + "后关闭" :
                            "开关将在" + formatRemainingTime() + "后开启");
                } else {
                    switchText.setText(powerOn ? "插座将在" + formatRemainingTime() + "后关闭" :
                            "插座将在" + formatRemainingTime() + "后开启");
                }
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Splits the remaining milliseconds into hours, minutes and seconds by successive division and
     * remainder. For example 5,430,000 ms gives 1 hour, then 1,830,000 left gives 30 minutes, then
     * 30,000 gives 30 seconds. Hours are shown with minutes only, minutes with seconds, otherwise
     * seconds alone.
     */
    public String formatRemainingTime() {

        long delay = computeRemainingMillis();
        int hour = 0;
        if (delay > 60 * 60 * 1000) {
            hour = (int) (delay / (60 * 60 * 1000));
            delay %= (60 * 60 * 1000);
        }
        int min = 0;
        if (delay > 60 * 1000) {
            min = (int) (delay / (60 * 1000));
            delay %= (60 * 1000);
        }
        int sec = 0;
        if (delay > 1000) {
            sec = (int) (delay / (1000));
        }

        if (hour != 0) {
            return hour + "小时" + min + "分";
        }
        if (min != 0) {
            return min + "分" + sec + "秒";
        } else {
            return sec + "秒";
        }

    }

    public final void showDelayPopup(View v) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.window_set_delay_layout, null);
        // The popup is as wide as the screen and half as tall, and is shown at the bottom, raised
        // by the navigation bar height when the device has one.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                AlarmUtils.getScreenWidth(getActivity()), AlarmUtils.getScreenHeight(getActivity()) / 2);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        TextView cancelTv = contentView.findViewById(R.id.tv_cancel);
        TextView doneTv = contentView.findViewById(R.id.tv_done);
        final NumberPicker numberPicker = contentView.findViewById(R.id.np_delay);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Indices 0 to 6 map through getDelaySeconds to durations; the device_delay string array
        // supplies one label per index and so needs at least seven entries.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(6);
        numberPicker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
        numberPicker.setValue(0);
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds and sends the delay alarm, then starts the countdown a second later so
                // the first tick sees the newly stored slot.
                MeshDeviceInfo info = AppState.devices.get(meshAddress);
                AlarmInfo alarm = new AlarmInfo();
                fillDelayTime(alarm, numberPicker);
                sendDelaySchedule(alarm, info);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                popupWindow.dismiss();
            }
        });

        if (AlarmUtils.hasNavigationBar(getActivity())) {
            popupWindow.showAtLocation(v,
                    Gravity.BOTTOM, 0, AlarmUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(v,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The command payload chooses one of two action bytes from powerOn, then carries the alarm's
     * month, day, hour, minute and second, so the device keeps no year.
     */
    public void sendDelaySchedule(AlarmInfo alarm, MeshDeviceInfo deviceInfo) {

        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, new byte[]{
                (byte) 0x02, 0x01,
                (byte) (powerOn ? 0x80 : 0x81),
                (byte) alarm.month, (byte) alarm.day, (byte) alarm.hour, (byte) alarm.minute, (byte) alarm.second, 0x00
        });
        // The command has already gone out before the alarm is stored; a DAO result of -1 takes
        // the slot back out of the map and shows the failure toast, but nothing is sent to the
        // device.
        deviceInfo.alarms.put(1, alarm);
        int code = AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(deviceInfo.alarms).toString(), Integer.toString(deviceInfo.meshAddress));
        if (code == -1) {
            showToast(getString(R.string.fail));
            deviceInfo.alarms.remove(1);
        } else {
            showToast(getString(R.string.success));
        }
    }

    /**
     * Converts the picked index into an absolute target time by adding its seconds to now. For
     * example index 3 adds 1800 s, so 23:50:00 on the last day of December becomes 00:20:00 with
     * month 1 and day 1.
     */
    public final void fillDelayTime(AlarmInfo alarm, NumberPicker numberPicker) {
        long now = Calendar.getInstance().getTimeInMillis();

        int index = numberPicker.getValue();
        int delay = getDelaySeconds(index);
        now += delay * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int month = (calendar.get(Calendar.MONTH) + 1);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        alarm.month = month;
        alarm.day = day;
        alarm.hour = hour;
        alarm.minute = min;
        alarm.second = sec;
        // Id 1 matches the map key used by every read and delete of the delay alarm.
        alarm.id = 1;
        alarm.weekDays = 0;
        // Mode is set to 1 when the device is currently off and 0 when it is on, following the
        // same inverse choice as the command byte.
        alarm.mode = !powerOn ? 1 : 0;
        alarm.name = "";
        alarm.enabled = true;
    }

    /**
     * Index to seconds: 0→60, 1→180, 2→600, 3→1800, 4→3600, 5→5400, 6→7200; any other index gives
     * 0.
     */
    public final int getDelaySeconds(int index) {
        int delaySec = 0;
        switch (index) {
            case 0:
                delaySec = 60;
                break;
            case 1:
                delaySec = 60 * 3;
                break;
            case 2:
                delaySec = 60 * 10;
                break;
            case 3:
                delaySec = 60 * 30;
                break;
            case 4:
                delaySec = 60 * 60;
                break;
            case 5:
                delaySec = 60 * 90;
                break;
            case 6:
                delaySec = 60 * 120;
                break;
        }
        return delaySec;
    }

    /**
     * Returns the target time minus now, which turns negative once the target has passed. It
     * returns 0 when there is no alarm in slot 1 or when parsing fails, so callers test for a
     * result above 0.
     */
    public final long computeRemainingMillis() {

        MeshDeviceInfo info2 = AppState.devices.get(meshAddress);
        if (info2.alarms.get(1) == null) {
            return 0;
        }
        int hour = info2.alarms.get(1).hour;
        int minute = info2.alarms.get(1).minute;
        int second = info2.alarms.get(1).second;
        int month = info2.alarms.get(1).month;
        int day = info2.alarms.get(1).day;

        // The stored alarm has no year, so the current year is used, or the next one for an alarm
        // in January seen in December (a delay set just before New Year).
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (month == 1 && Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) year++;

        SimpleDateFormat mFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long countDown = 0;
        try {
            // The fields are formatted without zero padding, for example "1-5 9:3:7" in the
            // month-through-second part; the default lenient SimpleDateFormat still reads these
            // single digits as numbers.
            Date mDate = mFormat.parse(String.format("%d-%d-%d %d:%d:%d", year, month, day, hour, minute, second));
            long end = mDate.getTime();

            long currentTime = Calendar.getInstance().getTimeInMillis();

            countDown = end - currentTime;

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return countDown;
    }
}
