/*
 * Edits one alarm of a mesh device. The host activity's intent supplies the device address, alarm
 * id, time, repeat days and event; the screen lets the user change them. Save then writes the
 * alarm into the device's alarm map, persists that map and sends the alarm to the device. Repeat
 * days live in weekDays, one 0/1 entry per day: the repeat buttons overwrite it directly, while
 * the custom-days dialog edits the tempWeekDays copy and copies it back only on confirm. The event
 * dialog likewise holds its pending choice in selectedEventIndex until it is confirmed into
 * eventPosition.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;

import java.util.Calendar;

public class AlarmEditFragment extends BaseFragment {
    public TextView customDaysText;
    public TextView saveButton;
    public TextView eventNameView;
    /**
     * hour and minute hold the time in 24-hour form: initData fills them from the intent or the
     * current time, and the picker's listener updates them on each change.
     */
    public int hour;
    public int minute;
    public int meshAddress;
    /**
     * Key of this alarm in the device's alarm map and second byte of the sent command; the byte
     * cast keeps only its low 8 bits.
     */
    public int alarmId;
    public RelativeLayout eventLayout;
    public RelativeLayout backLayout;
    /**
     * Confirmed event index into eventNames; -1 means none is chosen, which blocks saving and
     * blanks the event label.
     */
    public int eventPosition;
    public static final String logTag = AlarmEditFragment.class.getSimpleName();
    public ImageView workdayIcon;
    public ImageView everydayIcon;
    public ImageView customIcon;
    public ImageView neverRepeatIcon;
    public TimePicker timePicker;
    /**
     * One entry per weekday, 1 when the alarm repeats that day; null until the intent or a repeat
     * button supplies it, and Save refuses while it is null.
     */
    public int[] weekDays;
    /**
     * Scratch copy edited by the custom-days dialog; its length is fixed at 7, and the copies in
     * and out of it require weekDays to have that same length.
     */
    public int[] tempWeekDays = new int[7];
    public String[] eventNames;
    /**
     * Event highlighted in the open event dialog; seeded from eventPosition when the dialog opens
     * and copied back only on confirm.
     */
    public int selectedEventIndex = 0;
    public String[] weekNames;
    /**
     * Reused to build the custom-days label and cleared before each use.
     */
    public StringBuilder weekBuilder;


    public AlarmEditFragment() {
        // Required empty public constructor
    }

    /**
     * Lists the events as single-choice rows; the count is fixed at 2, so only eventNames[0] and
     * eventNames[1] appear and the array must hold at least two names.
     */
    public class EventAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(AlarmEditFragment.this.getActivity(), R.layout.alarm_event_item, null);
            return new ItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemHolder holder1 = (ItemHolder) holder;
            // Marks only the row equal to selectedEventIndex; when that is -1, no row shows as
            // selected.
            holder1.checkView.setImageResource(selectedEventIndex == position ? R.drawable.icon_single_selected
                    : R.drawable.icon_single_unselected);
            holder1.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only moves the pending choice; the full refresh redraws both the old
                    // and the new selection mark.
                    selectedEventIndex = position;
                    notifyDataSetChanged();
                }
            });
            holder1.nameView.setText(eventNames[position]);
        }
    }

    /**
     * Lists one toggle row per weekday name, reading and writing tempWeekDays at the same index,
     * so weekNames must not be longer than 7.
     */
    public class WeekdayAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Empty until weekNames is loaded; showWeekDialog loads it before attaching this
            // adapter.
            if (weekNames == null) return 0;
            return weekNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View itemView = View.inflate(AlarmEditFragment.this.getActivity(), R.layout.alarm_event_item, null);
            return new ItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemHolder holder1 = (ItemHolder) holder;
            holder1.nameView.setText(weekNames[position]);
            holder1.checkView.setImageResource(tempWeekDays[position] == 1 ?
                    R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            holder1.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the day: 1 becomes 0 and any other value becomes 1; weekDays is
                    // untouched until the dialog is confirmed.
                    if (tempWeekDays[position] == 1) {
                        tempWeekDays[position] = 0;
                    } else {
                        tempWeekDays[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Holder
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Both adapters inflate alarm_event_item, so they share this holder with its name label
         * and selection icon.
         */
        public TextView nameView;
        public ImageView checkView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.alarm_event_name);
            checkView = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the alarm to edit from the host activity's intent into the fields and the picker. It
     * needs bindViews to have run first because it uses timePicker. Missing extras fall back to
     * address 1, id 1, the current time, no repeat days and no event.
     */
    public final void initData() {
        // The picker shows 12-hour form, but it still takes and reports hours as 0 to 23, so hour
        // stays in 24-hour form.
        timePicker.setIs24HourView(false);
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 0x01);
        alarmId = intent.getIntExtra("id", 0x01);
        int hours = intent.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY));
        int minutes = intent.getIntExtra("Min", c.get(Calendar.MINUTE));
        // "Dur" carries the repeat mask and "mode" the event index; -1 means absent, which leaves
        // weekDays null or eventPosition unset until the user picks one.
        int weekDay = intent.getIntExtra("Dur", -1);
        eventPosition = intent.getIntExtra("mode", -1);
        Log.i(logTag, "mMessAddress==" + meshAddress + ",mAlaId" + alarmId + ",hours==" + hours + ",minutes=" + minutes);
        hour = hours;
        minute = minutes;
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
            }
        });
        // When present, the mask is expanded into per-day flags, which updateRepeatView later uses
        // to light the matching option.
        if (weekDay != -1) {
            weekDays = AlarmUtils.toWeekDays(weekDay);
        }
    }

    /**
     * Each repeat button creates weekDays on first use, resets all four option icons and lights
     * its own, so exactly one option shows as selected after a tap.
     */
    public final void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDialog();
            }
        });
        neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                clearIcons();
                neverRepeatIcon.setImageLevel(1);
                // Zeroing every day gives mask 0, which sendAlarm turns into a one-time alarm.
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 0;
                }
                customDaysText.setText("");
            }
        });
        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                clearIcons();
                everydayIcon.setImageLevel(1);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1;
                }
                customDaysText.setText("");

            }
        });
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                clearIcons();
                customIcon.setImageLevel(1);
                // The week dialog works on a copy, so cancelling leaves weekDays as it was.
                showWeekDialog();
            }
        });

        workdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                clearIcons();
                workdayIcon.setImageLevel(1);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1;
                }
                // Clearing indices 0 and 6 after setting all days leaves indices 1 to 5;
                // updateRepeatView recognises the workday pattern by mask 0x3e.
                weekDays[0] = 0;
                weekDays[6] = 0;
                customDaysText.setText("");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: event, then repeat days, then device online. Each
                // failure shows its own message and saves nothing.
                if (eventPosition == -1) {
                    showToast(R.string.choose_event_reminder);

                    return;
                }
                if (weekDays == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                // The device must be present in AppState.devices; an offline device cannot receive
                // the alarm, so saving stops here.
                if (AppState.devices.get(meshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
                    showToast(R.string.alarm_online_reminder);
                    return;
                }
                MeshDeviceInfo deviceInfo = AppState.devices.get(meshAddress);
                AlarmInfo alarmInfo = new AlarmInfo();
                alarmInfo.hour = hour;
                alarmInfo.minute = minute;
                alarmInfo.id = alarmId;
                // The stored alarm keeps the repeat days as a mask, while mode is the raw event
                // index.
                alarmInfo.weekDays = AlarmUtils.toWeekMask(weekDays);
                alarmInfo.mode = eventPosition;
                alarmInfo.name = "";
                alarmInfo.enabled = true;
                // The alarm is put into the device's map before sending, replacing any alarm with
                // the same id; sendAlarm removes it again if persisting fails.
                deviceInfo.alarms.put(alarmId, alarmInfo);
                sendAlarm(alarmInfo, deviceInfo);
            }
        });
    }

    /**
     * Looks up every view this fragment uses; it must run before initData and bindListeners, which
     * read these fields.
     */
    public final void bindViews(View view) {
        neverRepeatIcon = (ImageView) view.findViewById(R.id.choose_never_repeat);
        backLayout = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        eventLayout = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        eventNameView = (TextView) view.findViewById(R.id.show_alarm_event_name);
        saveButton = (TextView) view.findViewById(R.id.save_alarm);
        timePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        everydayIcon = (ImageView) view.findViewById(R.id.choose_everyday);
        workdayIcon = (ImageView) view.findViewById(R.id.choose_work_day);
        customIcon = (ImageView) view.findViewById(R.id.choose_custom);
        customDaysText = (TextView) view.findViewById(R.id.custom_detailed_data);
    }

    /**
     * Builds and sends the alarm command, then persists the device's whole alarm map. The command
     * itself goes out 300 ms later on the main handler, after CommandSender.syncTime().
     */
    public final void sendAlarm(final AlarmInfo alarmInfo, final MeshDeviceInfo deviceInfo) {
        CommandSender.syncTime();
        // 单次闹钟与周循环闹钟使用不同的类型码
        int eventType;
        // A zero mask means no repeat days, so the alarm is one-time: month and day come from
        // toDateBytes(hour, minute) and are kept on alarmInfo for the command. Within each group,
        // modes 0 and 1 get their own codes, and any other mode, including -1 or values above 1,
        // takes the third.
        if (AlarmUtils.toWeekMask(weekDays) == 0) {
            alarmInfo.month = AlarmUtils.toDateBytes(hour, minute)[0];
            alarmInfo.day = AlarmUtils.toDateBytes(hour, minute)[1];
            if (alarmInfo.mode == 0) {
                eventType = -128;
            } else if (alarmInfo.mode == 1) {
                eventType = -127;
            } else {
                eventType = -126;
            }
        } else {
            if (alarmInfo.mode == 0) {
                eventType = -112;
            } else if (alarmInfo.mode == 1) {
                eventType = -111;
            } else {
                eventType = -110;
            }
        }
        final int finalEventType = eventType;
        // The runnable reads hour, minute, weekDays and eventPosition from the fields when it
        // runs, not when it is posted. Payload: 0x02, alarm id, event type, month or 0, day or
        // repeat mask, hour, minute, 0x00, mode byte. Example: a weekly alarm with mask 0x3e at
        // 7:30 sends month 0, day byte 0x3e, hour 7, minute 30.
        final Runnable sendCommand = new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         // The last byte takes eventPosition - 2 for events
                                                         // above 1 and -1 otherwise; for example, event 3
                                                         // gives 1 and event 0 gives -1.
                                                         CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM,
                                                                 new byte[]{0x02, (byte) alarmId, (byte) finalEventType,
                                                                         (byte) (AlarmUtils.toWeekMask(weekDays) == 0 ? alarmInfo.month : 0),
                                                                         (byte) (AlarmUtils.toWeekMask(weekDays) == 0 ? alarmInfo.day : AlarmUtils.toWeekMask(weekDays)),
                                                                         (byte) hour, (byte) minute, 0x00, AlarmUtils.toModeByte(eventPosition > 1 ? eventPosition - 2 : -1)});
                                                     }
                                                 };
        // Posted before persisting, so removeCallbacks below can still cancel it if the write
        // fails.
        AppState.mainHandler.postDelayed(sendCommand, 300);
        // A return value of -1 from updateAlarmText counts as failure. On failure the command is
        // cancelled, the entry is rolled back and the screen stays open; on success the activity
        // finishes once the delayed command has gone out, since closing the screen clears the
        // main handler.
        int arrId = AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(deviceInfo.alarms).toString(), Integer.toString(deviceInfo.meshAddress));
        if (arrId == -1) {
            showToast(getString(R.string.fail));
            AppState.mainHandler.removeCallbacks(sendCommand);
            deviceInfo.alarms.remove(alarmId);
        } else {
            showToast(getString(R.string.success));
            AppState.mainHandler.postDelayed(() -> getActivity().finish(), 500);
        }
    }

    /**
     * Loads the event names from the activity's resources and shows the confirmed event.
     * eventPosition must be -1 or a valid index into that array, since any other value throws.
     */
    public final void updateEventName() {
        eventNames = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (eventPosition == -1) {
            eventNameView.setText("");
        } else {
            eventNameView.setText(eventNames[eventPosition]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_edit, container, false);
        bindViews(view);
        initData();
        bindListeners();
        updateRepeatView();
        updateEventName();
        int appearanceRes = AppState.devices.get(meshAddress).deviceType;
        return view;

    }

    /**
     * Level 0 is the unselected look and level 1 the selected one for all four repeat icons;
     * callers reset all four before lighting one.
     */
    public final void clearIcons() {
        everydayIcon.setImageLevel(0);
        workdayIcon.setImageLevel(0);
        customIcon.setImageLevel(0);
        neverRepeatIcon.setImageLevel(0);
    }

    /**
     * Lights the repeat option that matches weekDays and fills the custom-days label; with
     * weekDays null, all icons stay off and the label is left as it is.
     */
    public final void updateRepeatView() {
        clearIcons();
        if (weekDays == null) return;
        // Recognised masks are 0x7f for every day, 0x3e for workdays and 0x00 for never; -1 lights
        // no option and blanks the label.
        if (AlarmUtils.toWeekMask(weekDays) == 0x7f) {
            everydayIcon.setImageLevel(1);
            customDaysText.setText("");


        } else if (AlarmUtils.toWeekMask(weekDays) == 0x3e) {
            workdayIcon.setImageLevel(1);
            customDaysText.setText("");

        } else if (AlarmUtils.toWeekMask(weekDays) == 0x00) {
            neverRepeatIcon.setImageLevel(1);
            customDaysText.setText("");
        } else if (AlarmUtils.toWeekMask(weekDays) == -1) {
            customDaysText.setText("");

        } else {
            // Any other mask is a custom set, shown as the chosen day names in parentheses.
            // Example: with weekDays {0,1,0,1,0,0,0}, the label holds the names at indices 1 and
            // 3, each followed by a space.
            customIcon.setImageLevel(1);
            if (weekBuilder == null) {
                weekBuilder = new StringBuilder();
            }
            weekBuilder.delete(0, weekBuilder.length());
            if (weekNames == null) {
                // Loaded lazily from the application's resources; names are matched to weekDays by
                // index, so each set index needs an entry here.
                weekNames = AppState.application.getResources().getStringArray(R.array.week_data);
            }
            for (int i = 0; i < weekDays.length; i++) {
                if (weekDays[i] == 1) {
                    weekBuilder.append(weekNames[i]).append(" ");
                }
            }
            customDaysText.setText("(" + weekBuilder + ")");
        }
    }

    /**
     * Opens the event picker as a bare AlertDialog whose window content is replaced by a custom
     * layout; show() comes first so the dialog's own content is installed before the window
     * content is swapped.
     */
    public final void showEventDialog() {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // Seeds the pending choice from the confirmed one, so reopening shows the current event
        // and cancelling changes nothing.
        selectedEventIndex = eventPosition;
        if (eventNames == null) {
            eventNames = AppState.application.getResources().getStringArray(R.array.alarm_event_data);
        }
        if (dialogWindow != null) {
            dialogWindow.setContentView(R.layout.custom_short_fixed_height_dialog_view);
            // Clearing these flags and asking for visible soft input lets the dialog window take
            // focus and keyboard input.
            dialog.getWindow()
                    .clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list = (RecyclerView) dialogWindow.findViewById(R.id.list_content);
            RecyclerView.Adapter adapter = new EventAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            list.setLayoutManager(linearLayoutManager);
            // Separates rows with lines half a dp thick.
            list.addItemDecoration(new DividerDecoration(getActivity(),
                    (int) AlarmUtils.dpToPx(0.5), 0x99999999));
            list.setAdapter(adapter);

            /**
             * 初始化控件
             */
            final Button confirm = (Button) dialogWindow.findViewById(R.id.btn_confirm);
            final Button cancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
            //注册监听
            confirm.setOnClickListener(v -> onEventConfirm(dialog, v));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the custom-days picker the same way as the event dialog. weekDays must be non-null;
     * the custom button's listener ensures this before calling.
     */
    public final void showWeekDialog() {

        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // Copies the current days into the scratch array the rows edit; a weekDays longer than 7
        // would make this copy throw.
        System.arraycopy(weekDays, 0, tempWeekDays, 0, weekDays.length);
        Window dialogWindow = dialog.getWindow();
        if (weekNames == null) {
            weekNames = AppState.application.getResources().getStringArray(R.array.week_data);
        }
        if (dialogWindow != null) {
            dialogWindow.setContentView(R.layout.custom_dialog_style_view);
            dialog.getWindow()
                    .clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list = (RecyclerView) dialogWindow.findViewById(R.id.list_content);
            RecyclerView.Adapter adapter = new WeekdayAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            list.setLayoutManager(linearLayoutManager);
            list.addItemDecoration(new DividerDecoration(getActivity(),
                    (int) AlarmUtils.dpToPx(0.5), 0x99999999));
            list.setAdapter(adapter);
            /**
             * 初始化控件
             */
            final Button confirm = (Button) dialogWindow.findViewById(R.id.btn_confirm);
            final Button cancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
            //注册监听
            confirm.setOnClickListener(v -> onWeekConfirm(dialog, v));
            cancel.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * Commits the dialog's edits by copying all 7 scratch entries over weekDays, which throws if
     * weekDays is shorter, and then redraws the icons and label from the new days.
     */
    private void onWeekConfirm(androidx.appcompat.app.AlertDialog dialog, View v) {
        System.arraycopy(tempWeekDays, 0, weekDays, 0, tempWeekDays.length);
        updateRepeatView();
        dialog.dismiss();
    }

    /**
     * Commits the pending choice; if the dialog opened with no event and nothing was tapped,
     * eventPosition stays -1.
     */
    private void onEventConfirm(androidx.appcompat.app.AlertDialog dialog, View v) {
        eventPosition = selectedEventIndex;
        updateEventName();
        dialog.dismiss();
    }
}
