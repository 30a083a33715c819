/*
 * Lets the user set one alarm on a mesh device (a time, a repeat pattern over seven days and an
 * event from a list), then sends it to the device and saves it. onCreateView finds the views,
 * reads starting values from the host activity's intent and draws the current choices. Click
 * handlers and two dialogs then edit the shared fields hour, min, mCurrentWeek and event, with the
 * dialogs working on scratch copies (temp, tempEvent) until confirmed. Saving stores the alarm in
 * the device's alarm map, schedules the mesh command on the main handler and persists the whole
 * map as JSON, undoing both if persisting fails.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;

import java.util.Calendar;

public class TimeEditFragment extends BaseFragment {
    public TimePicker mTimePicker;
    public TextView saveTv;
    public TextView showName;

    public ImageView neverRepeatIcon;
    public ImageView everydayIcon;
    public ImageView workdayIcon;
    public ImageView customIcon;
    public RelativeLayout backLayout;
    public RelativeLayout selectEvent;

    public String[] mEventNames;
    /**
     * Key into AppState.devices for the device being edited; falls back to 1 when the intent has
     * no "mCurrMeshAddress" extra.
     */
    public int currentMeshAddress;
    /**
     * Index into mEventNames, or -1 while no event is chosen; the save handler refuses to continue
     * while it is -1.
     */
    public int event;
    /**
     * Only the high byte (deviceType >> 8) is ever read. The default 160 shifts to 0, which
     * matches none of 164 to 166, until onCreateView replaces it with the device's own type.
     */
    public int deviceType = 160;

    /**
     * One entry per day, 1 for on and 0 for off. Stays null until the intent carries a "Dur" mask
     * or a repeat option is tapped, and saving is refused while null.
     */
    public int[] mCurrentWeek;
    public String[] mWeekNames;
    public TextView weekDisplay;
    public StringBuilder builder;

    /**
     * Alarm time, first from the intent or the current time, then kept current by the picker
     * listener; the delayed send runnable reads these fields when it runs.
     */
    public int hour;
    public int min;
    /**
     * Alarm slot id from the intent, default 1; used as the key in the device's alarm map and as
     * the second byte of the command.
     */
    public int nID;
    /**
     * Scratch copy of mCurrentWeek that the week dialog edits; it is copied back only by
     * confirmWeek.
     */
    public int[] temp = new int[7];
    /**
     * Pending choice in the event dialog; it becomes event only through confirmEvent.
     */
    public int tempEvent = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_edit, container, false);
        // Must run first, because every later step uses the view fields it fills.
        findViews(rootView);
        initFromIntent();
        bindListeners();
        // With no mask from the intent this returns early and the repeat icons are left as they
        // are.
        refreshWeekAndDay();
        refreshEvent();
        // Requires AppState.devices to hold an entry for the address read from the intent; the
        // type is read later by showEventDialog and EventAdapter.
        deviceType = AppState.devices.get(this.currentMeshAddress).deviceType;
        return rootView;
    }

    public final void initFromIntent() {
        // Only changes the display; the time-changed listener still receives hourOfDay in 0 to 23.
        mTimePicker.setIs24HourView(false);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        this.currentMeshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        this.nID = intent.getIntExtra("id", 1);
        // Missing extras fall back to the current hour and minute, so a new alarm starts at now.
        int hour1 = intent.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY));
        int min1 = intent.getIntExtra("Min", c.get(Calendar.MINUTE));
        // -1 means no repeat pattern was passed, so mCurrentWeek stays null and the user must pick
        // one before saving.
        int weekMask = intent.getIntExtra("Dur", -1);
        this.event = intent.getIntExtra("mode", -1);
        this.hour = hour1;
        this.min = min1;
        mTimePicker.setCurrentHour(hour1);
        mTimePicker.setCurrentMinute(min1);
        // Keeps hour and min in step with the picker, so saving never reads the picker directly.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                hour = hourOfDay;
                min = minute;
            }
        });
        if (weekMask != -1) {
            mCurrentWeek = AlarmUtils.toWeekDays(weekMask);
        }
    }

    public final void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        selectEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDialog();
            }
        });
        // Never repeat clears all seven entries; sendAlarm takes its one-off path, adding month
        // and day, when toWeekMask returns 0.
        neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allocating the array here is also what lets the save check on mCurrentWeek pass.
                if (TimeEditFragment.this.mCurrentWeek == null) {
                    mCurrentWeek = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);

                for (int i = 0; i < TimeEditFragment.this.mCurrentWeek.length; i++) {
                    TimeEditFragment.this.mCurrentWeek[i] = 0;
                }
                weekDisplay.setText("");
            }
        });

        // Everyday sets all seven entries to 1; refreshWeekAndDay selects this icon when
        // toWeekMask returns 127.
        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeEditFragment.this.mCurrentWeek == null) {
                    mCurrentWeek = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);

                for (int i = 0; i < TimeEditFragment.this.mCurrentWeek.length; i++) {
                    TimeEditFragment.this.mCurrentWeek[i] = 1;
                }
                weekDisplay.setText("");
            }
        });

        // Custom opens the week dialog; on a fresh array the dialog starts with every day off.
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeEditFragment.this.mCurrentWeek == null) {
                    mCurrentWeek = new int[7];
                }
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                showWeekDialog();
            }
        });

        workdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeEditFragment.this.mCurrentWeek == null) {
                    mCurrentWeek = new int[7];
                }
                workdayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);

                for (int i = 0; i < TimeEditFragment.this.mCurrentWeek.length; i++) {
                    TimeEditFragment.this.mCurrentWeek[i] = 1;
                }
                // Workday leaves only indices 1 to 5 on; refreshWeekAndDay selects this icon when
                // toWeekMask returns 62.
                TimeEditFragment.this.mCurrentWeek[0] = 0;
                TimeEditFragment.this.mCurrentWeek[6] = 0;
                weekDisplay.setText("");
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: event chosen, repeat chosen, device online. The first
                // failure shows its toast, and nothing is stored or sent.
                if (TimeEditFragment.this.event == -1) {
                    showToast(R.string.choose_event_reminder);
                } else {
                    if (TimeEditFragment.this.mCurrentWeek == null) {
                        showToast(R.string.choose_week_reminder);
                    } else {
                        if (AppState.devices.get(currentMeshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
                            TimeEditFragment.this.showToast(R.string.alarm_online_reminder);
                            return;
                        } else {
                            MeshDeviceInfo deviceInfo = AppState.devices.get(currentMeshAddress);
                            AlarmInfo alarm = new AlarmInfo();
                            alarm.hour = TimeEditFragment.this.hour;
                            alarm.minute = TimeEditFragment.this.min;
                            alarm.id = nID;
                            alarm.weekDays = AlarmUtils.toWeekMask(mCurrentWeek);
                            alarm.mode = TimeEditFragment.this.event;
                            alarm.name = "";
                            alarm.enabled = true;
                            // Stored before sending and keyed by nID, so it replaces an earlier
                            // alarm in the same slot; sendAlarm removes it again if persisting
                            // fails.
                            deviceInfo.alarms.put(nID, alarm);
                            sendAlarm(alarm, deviceInfo);
                        }
                    }
                }
            }
        });
    }

    public final void findViews(View view) {
        neverRepeatIcon = view.findViewById(R.id.choose_never_repeat);
        backLayout = view.findViewById(R.id.ll_back_view);
        selectEvent = view.findViewById(R.id.chose_alarm_task);

        showName = view.findViewById(R.id.show_alarm_event_name);
        saveTv = view.findViewById(R.id.save_alarm);
        mTimePicker = view.findViewById(R.id.custom_alarm_dialog_time_picker);

        everydayIcon = view.findViewById(R.id.choose_everyday);
        workdayIcon = view.findViewById(R.id.choose_work_day);
        customIcon = view.findViewById(R.id.choose_custom);
        weekDisplay = view.findViewById(R.id.custom_detailed_data);
    }

    /**
     * Syncs the device time, picks the event byte from mode and repeat pattern, schedules the
     * alarm command and persists the alarm map. The caller must already have put alarmInfo into
     * deviceInfo.alarms.
     */
    public final void sendAlarm(AlarmInfo alarmInfo, MeshDeviceInfo deviceInfo) {
        CommandSender.syncTime();
        int eventType = 0;
        if (AlarmUtils.toWeekMask(mCurrentWeek) == 0) {
            // toDateBytes is called with the chosen hour and minute. Element 0 is stored as month
            // and element 1 as day.
            alarmInfo.month = AlarmUtils.toDateBytes(this.hour, this.min)[0];
            alarmInfo.day = AlarmUtils.toDateBytes(this.hour, this.min)[1];
            // One-off alarms use -128, -127 or -126 for mode 0, 1 or any other value. Repeating
            // alarms use the same order 16 higher, -112 to -110; for example mode 1 repeating
            // gives -111, sent as byte 0x91.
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
        // Copied into a local that is never reassigned so the anonymous runnable can capture it.
        int finalEvent = eventType;
        // The command goes out 300 ms after syncTime. The runnable reads hour, min,
        // mCurrentWeek and event when it runs, not when it is posted. Persisting happens before
        // it runs; finish() waits for it, since closing the screen clears the main handler.
        Runnable sendCommand = new Runnable() {
            @Override
            public void run() {
                // Nine bytes: 0x02, slot id, event byte, month (0 when repeating), week mask or
                // day, hour, minute, 0, and a mode byte. For the last byte, event 3 passes 1 to
                // toModeByte and events 0 or 1 pass -1.
                CommandSender.sendCommand(currentMeshAddress, CommandSender.OPCODE_ALARM, new byte[]{(byte) 0x02, (byte) nID,
                        (byte) finalEvent, (byte) (AlarmUtils.toWeekMask(mCurrentWeek) != 0 ? 0 : alarmInfo.month),
                        (byte) (AlarmUtils.toWeekMask(mCurrentWeek) != 0 ? AlarmUtils.toWeekMask(mCurrentWeek) : alarmInfo.day),
                        (byte) hour, (byte) min, (byte) 0x00, AlarmUtils.toModeByte(TimeEditFragment.this.event > 1 ?
                        TimeEditFragment.this.event - 2 : -1)});
            }
        };
        AppState.mainHandler.postDelayed(sendCommand, 300);
        // The whole alarm map is serialised, not only this alarm, and stored under the mesh
        // address as a decimal string.
        int result = AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(deviceInfo.alarms).toString(),
                Integer.toString(deviceInfo.meshAddress));
        // Persisting returns -1 on failure. The scheduled command is then cancelled and the
        // in-memory entry rolled back.
        if (result == -1) {
            showToast(getString(R.string.fail));
            AppState.mainHandler.removeCallbacks(sendCommand);
            deviceInfo.alarms.remove(nID);
        } else {
            showToast(getString(R.string.success));
            AppState.mainHandler.postDelayed(() -> getActivity().finish(), 500);
        }
    }

    /**
     * Reloads the names on every call and shows the chosen one; event must be -1 or a valid index
     * into the array.
     */
    public final void refreshEvent() {
        mEventNames = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (this.event == -1) {
            showName.setText("");
        } else {
            showName.setText(mEventNames[this.event]);
        }
    }

    /**
     * Commits the dialog's pending choice and redraws the event name.
     */
    private void confirmEvent(AlertDialog dialog, View view) {
        this.event = tempEvent;
        refreshEvent();
        dialog.dismiss();
    }

    /**
     * Seeding tempEvent from event preselects the current choice, or no row when it is -1. Cancel
     * just dismisses, so tempEvent is discarded and event is unchanged.
     */
    public final void showEventDialog() {
        final AlertDialog ad = new AlertDialog
                .Builder(getActivity(), R.style.CustomDialog).create();
        ad.show();
        Window window = ad.getWindow();
        tempEvent = this.event;

        // Loads the names here too in case refreshEvent has not filled them yet.
        if (mEventNames == null) {
            mEventNames = AppState.context.getResources().getStringArray(R.array.alarm_event_data);
        }
        if (window != null) {
            // Types whose high byte is 164, 165 or 166 get the shorter layout, matching
            // EventAdapter's two-row list for them; for example 0xA500 >> 8 gives 165.
            if (deviceType >> 8 == 166 || deviceType >> 8 == 165 || deviceType >> 8 == 164) {
                window.setContentView(R.layout.custom_short_fixed_height_dialog_view);          //Set custom layout
            } else {
                window.setContentView(R.layout.custom_fixed_height_dialog_view);          //Set custom layout
            }
            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list = window.findViewById(R.id.list_content);
            EventAdapter adapter = new EventAdapter();
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerDecoration(getActivity(),
                    (int) AlarmUtils.dpToPx(0.5), 0x99999999));
            list.setAdapter(adapter);

            Button confirmBtn = window.findViewById(R.id.btn_confirm);
            Button cancelBtn = window.findViewById(R.id.btn_cancel);

            // Only confirm changes event; cancel leaves it as it was.
            confirmBtn.setOnClickListener(v -> confirmEvent(ad, v));
            cancelBtn.setOnClickListener(v -> ad.dismiss());
        }
    }
    /**
     * Copies all of temp over mCurrentWeek, then redraws, so the selected icon can move off
     * custom; for example ticking all seven days selects everyday.
     */
    private void confirmWeek(AlertDialog dialog, View view) {
        System.arraycopy(temp, 0, this.mCurrentWeek, 0, temp.length);
        refreshWeekAndDay();
        dialog.dismiss();
    }

    /**
     * Requires mCurrentWeek to be non-null; the custom click handler allocates it before calling.
     */
    public final void showWeekDialog() {
        final AlertDialog ad = new AlertDialog
                .Builder(getActivity(), R.style.CustomDialog).create();
        ad.show();
        // temp is overwritten on every open, so unconfirmed ticks from an earlier dialog do not
        // carry over.
        System.arraycopy(mCurrentWeek, 0, temp, 0, mCurrentWeek.length);
        Window window = ad.getWindow();

        if (mWeekNames == null) {
            mWeekNames = AppState.context.getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);          //Set custom layout
            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list = window.findViewById(R.id.list_content);
            WeekDayAdapter adapter = new WeekDayAdapter();
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerDecoration(getActivity(),
                    (int) AlarmUtils.dpToPx(0.5), 0x99999999));
            list.setAdapter(adapter);

            Button confirmBtn = window.findViewById(R.id.btn_confirm);
            Button cancelBtn = window.findViewById(R.id.btn_cancel);

            confirmBtn.setOnClickListener(v -> confirmWeek(ad, v));
            cancelBtn.setOnClickListener(v -> {
                // Redraws the repeat options from the unchanged mCurrentWeek.
                refreshWeekAndDay();
                ad.dismiss();
            });
        }
    }

    /**
     * Selects exactly one repeat icon from toWeekMask: 127 everyday, 62 workday, 0 never repeat.
     * Any other value except -1 selects custom and lists the day names, and -1 clears all four. A
     * null array leaves everything as it is.
     */
    public final void refreshWeekAndDay() {
        if (mCurrentWeek == null) {
            return;
        }
        if (AlarmUtils.toWeekMask(mCurrentWeek) == 127) {
            everydayIcon.setImageResource(R.drawable.icon_single_selected);
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            weekDisplay.setText("");
        } else if (AlarmUtils.toWeekMask(mCurrentWeek) == 62) {
            workdayIcon.setImageResource(R.drawable.icon_single_selected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            weekDisplay.setText("");
        } else if (AlarmUtils.toWeekMask(mCurrentWeek) == 0) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
            weekDisplay.setText("");
        } else if (AlarmUtils.toWeekMask(mCurrentWeek) != -1) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_selected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            if (this.builder == null) {
                this.builder = new StringBuilder();
            }
            // The builder is reused across calls, so it is emptied first.
            builder.delete(0, builder.length());
            if (mWeekNames == null) {
                mWeekNames = AppState.context.getResources().getStringArray(R.array.week_data);
            }
            // Lists names of days set to 1 in index order; for example entries 1 and 3 on give
            // "(name1 name3 )", with a trailing space.
            for (int i = 0; i < mCurrentWeek.length; i++) {
                if (mCurrentWeek[i] == 1) {
                    builder.append(mWeekNames[i]).append(" ");
                }
            }
            weekDisplay.setText("(" + builder + ")");
        } else {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            weekDisplay.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Single-choice list of events backed by mEventNames, with the selection held in tempEvent
     * rather than event.
     */
    public class EventAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View v = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder myHolder = (ItemViewHolder) holder;
            // Only the row equal to tempEvent shows as selected, so the list acts like radio
            // buttons.
            myHolder.selectedIcon.setImageResource(tempEvent == position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
            myHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time; notifyDataSetChanged rebinds every row so
                    // the previous mark is cleared.
                    tempEvent = position;
                    notifyDataSetChanged();
                }
            });
            myHolder.nameView.setText(mEventNames[position]);
        }

        @Override
        public int getItemCount() {
            if (mEventNames == null) {
                return 0;
            }
            // For high byte 164 to 166 only the first two names are shown, so only events 0 and 1
            // can be chosen.
            if (deviceType >> 8 == 166 || deviceType >> 8 == 165 || deviceType >> 8 == 164) {
                return 2;
            }
            return mEventNames.length;
        }
    }
    /**
     * Shared by both adapters, which inflate the same row layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView selectedIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.alarm_event_name);
            selectedIcon = itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }
    /**
     * Multi-choice list of week days that toggles entries of temp, leaving mCurrentWeek untouched
     * until confirmWeek.
     */
    public class WeekDayAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View v = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder myHolder = (ItemViewHolder) holder;
            myHolder.nameView.setText(mWeekNames[position]);
            // A selected day uses a different drawable from a selected event.
            myHolder.selectedIcon.setImageResource(temp[position] == 1 ? R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            myHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the day between 1 and 0, then rebinds all rows so the icon follows.
                    if (temp[position] == 1) {
                        temp[position] = 0;
                    } else {
                        temp[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows mWeekNames, which showWeekDialog loads before setting this
            // adapter.
            if (mWeekNames == null) {
                return 0;
            }
            return mWeekNames.length;
        }
    }
}
