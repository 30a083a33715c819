/*
 * Edits one timed alarm for a mesh device and sends it to the device. The host activity's intent
 * provides the starting values, and the picker listeners keep hour, minute, weekDays and sceneId
 * up to date as the user works. The event and custom-weekday dialogs edit working copies
 * (selectedEventIndex, tempWeekDays), which are written back only on confirm. On save, an
 * AlarmInfo is built and added to the shared alarm collection, and saveAlarm encodes it into a
 * nine-byte alarm command. The whole collection is then stored as JSON through the mesh table; a
 * store failure takes the alarm back out.
 */
package unnamed;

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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;

import java.util.Calendar;

public class MeshAlarmEditFragment extends BaseFragment {
    public RelativeLayout backLayout;
    public RelativeLayout chooseEventLayout;
    public TextView eventNameText;
    public TextView saveButton;
    public TimePicker timePicker;
    public ImageView everydayIcon;
    public ImageView workdayIcon;
    public ImageView customIcon;
    public TextView customDetailText;
    public ImageView neverRepeatIcon;
    public String[] weekNames;
    /**
     * One int per day, where 1 means the alarm repeats that day and 0 means it does not; null
     * means no repeat choice has been made yet, and saving is refused while it stays null.
     */
    public int[] weekDays;
    public int[] tempWeekDays = new int[7]; // 自定义重复对话框中临时存储的重复日
    /**
     * Set from the intent and then updated by the TimePicker listener, so they always hold the
     * picker's current time; saveAlarm reads these rather than the picker.
     */
    public int hour;
    public int minute;
    public int alarmId;
    public int meshAddress;
    /**
     * Index of the confirmed event in eventNames, or -1 when none is chosen; it is also written
     * into the alarm's mode field and picks the event type byte.
     */
    public int sceneId;
    public StringBuilder weekTextBuilder;
    /**
     * Working choice inside the event dialog; it becomes sceneId only when the dialog is
     * confirmed.
     */
    public int selectedEventIndex = 0;
    public String[] eventNames;

    /**
     * Lists eventNames as single-choice rows, marking the row whose position equals
     * selectedEventIndex; it shows nothing until updateEventName has loaded eventNames.
     */
    public class EventAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return eventNames == null ? 0 : eventNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemHolder itemHolder = (ItemHolder) viewHolder;
            // 设置选中图标
            itemHolder.statusIcon.setImageResource(
                    selectedEventIndex == position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected
            );
            // Only the working index changes here; sceneId is untouched until the dialog's confirm
            // button runs onEventConfirm, so cancelling discards the pick.
            itemHolder.statusIcon.setOnClickListener(v -> {
                selectedEventIndex = position; // 更新选中项
                notifyDataSetChanged(); // 刷新列表更新选中状态
            });
            // 设置事件名称
            itemHolder.nameText.setText(eventNames[position]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new ItemHolder(view);
        }
    }

    /**
     * Lists the day names as multi-choice rows backed by tempWeekDays, so ticks stay provisional
     * until the dialog is confirmed.
     */
    public class WeekAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return weekNames == null ? 0 : weekNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            holder.nameText.setText(weekNames[position]);
            holder.statusIcon.setImageResource(
                    tempWeekDays[position] == 1 ?
                            R.drawable.device_set_group_selected :
                            R.drawable.icon_single_unselected
            );
            // Flips the clicked day between 1 and 0, then redraws every row so its icon matches
            // the new value.
            holder.statusIcon.setOnClickListener(v -> {
                if (tempWeekDays[position] == 1) {
                    tempWeekDays[position] = 0;
                } else {
                    tempWeekDays[position] = 1;
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new ItemHolder(view);
        }
    }

    /**
     * Shared by both adapters; both inflate alarm_event_item, so each row has one name text and
     * one status icon.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView statusIcon;

        public ItemHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.alarm_event_name);
            statusIcon = view.findViewById(R.id.alarm_event_selected_status);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_edit, container, false);
        // Order matters: views must be bound before initArguments configures the TimePicker, and
        // the repeat icons and event name can only be drawn after initArguments has set weekDays
        // and sceneId.
        bindViews(view);
        initArguments();
        setClickListeners();
        refreshRepeatIcons();
        updateEventName();
        return view;
    }

    public final void bindViews(View view) {
        backLayout = view.findViewById(R.id.ll_back_view);
        chooseEventLayout = view.findViewById(R.id.chose_alarm_task);
        eventNameText = view.findViewById(R.id.show_alarm_event_name);
        timePicker = view.findViewById(R.id.custom_alarm_dialog_time_picker);
        backLayout = view.findViewById(R.id.ll_back_view);
        chooseEventLayout = view.findViewById(R.id.chose_alarm_task);
        eventNameText = view.findViewById(R.id.show_alarm_event_name);
        saveButton = view.findViewById(R.id.save_alarm);
        timePicker = view.findViewById(R.id.custom_alarm_dialog_time_picker);
        everydayIcon = view.findViewById(R.id.choose_everyday);
        workdayIcon = view.findViewById(R.id.choose_work_day);
        customIcon = view.findViewById(R.id.choose_custom);
        customDetailText = view.findViewById(R.id.custom_detailed_data);
        neverRepeatIcon = view.findViewById(R.id.choose_never_repeat);
    }

    public final void initArguments() {
        timePicker.setIs24HourView(false);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Starting values come from the host activity's intent, not from fragment arguments; when
        // hour or minute is missing, the current time is used.
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 0x01);
        alarmId = intent.getIntExtra("id", 0x01);
        int hourOfDay = intent.getIntExtra("hour", cal.get(Calendar.HOUR_OF_DAY));
        int min = intent.getIntExtra("Min", cal.get(Calendar.MINUTE));
        // A value of -1 leaves weekDays null, so no repeat option is shown as selected and save
        // will ask for one.
        int repeat = intent.getIntExtra("Dur", -1);
        sceneId = intent.getIntExtra("SceId", -1);
        hour = hourOfDay;
        minute = min;
        // The picker is seeded before the listener is attached, so these two calls do not go
        // through onTimeChanged; hour and minute were already assigned just above.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(min);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int selectedHour, int selectedMinute) {
                hour = selectedHour;
                minute = selectedMinute;
            }
        });
        // Seeds the event dialog with the incoming choice; with sceneId -1 no row starts out
        // marked.
        selectedEventIndex = sceneId;
        if (repeat != -1) {
            weekDays = AlarmUtils.toWeekDays(repeat);
        }
    }

    public final void setClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // 事件选择点击
        chooseEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventPicker();
            }
        });

        neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each repeat option creates the array on first use, so a new alarm gets seven
                // days and save stops treating the repeat choice as missing.
                if (weekDays == null)
                    weekDays = new int[7];
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 0; // 遍历数组，将每一个元素的值设置为0表示从不重复
                }
                customDetailText.setText("");
            }
        });

        // 每天重复
        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null)
                    weekDays = new int[7];
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1; // 遍历数组，将每一个元素的值设置为1表示每天重复
                }
                customDetailText.setText("");
            }
        });

        // 自定义重复
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null)
                    weekDays = new int[7];
                // The custom icon is marked before the dialog opens; if the dialog is cancelled,
                // refreshRepeatIcons redraws the icons from weekDays, which puts back the earlier
                // selection.
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                showWeekPicker();
            }
        });

        // 工作日重复
        workdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays == null)
                    weekDays = new int[7];
                workdayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1; // 先将每一个元素的值设置为1，再把第0和第6项置0表示工作日重复
                }
                weekDays[0] = 0;
                weekDays[6] = 0;
                customDetailText.setText("");
            }
        });
        // 保存按钮点击事件
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass before anything is stored or sent, so a half-filled alarm
                // never reaches the shared collection.
                if (sceneId == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                }
                if (weekDays == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                // The mode comes from sceneId, and the weekday array is packed into a mask by
                // AlarmUtils; name is left empty, and the alarm is always saved as enabled.
                AlarmInfo alarm = new AlarmInfo();
                alarm.hour = hour;
                alarm.minute = minute;
                alarm.id = alarmId;
                alarm.weekDays = AlarmUtils.toWeekMask(weekDays);
                alarm.mode = sceneId;
                alarm.name = "";
                alarm.enabled = true;
                alarm.groupAddress = meshAddress;
                // The alarm is added to the shared collection, keyed by its id, before saveAlarm
                // runs, because saveAlarm looks it up by id there and serializes the whole
                // collection.
                AppState.getInstance().getAlarms().append(alarm.id, alarm);
                saveAlarm(alarm);
            }
        });
    }

    public final void saveAlarm(AlarmInfo alarm) {
        AppState.getInstance().getAlarms().get(alarm.id).enabled = true;
        // Time is synced before the alarm command is sent.
        CommandSender.syncTime();
        int eventType = 0;
        byte[] params = new byte[9];
        // A zero mask means the alarm does not repeat: the alarm takes month and day from the date
        // bytes AlarmUtils derives from hour and minute, and the event type comes from the 128
        // range.
        if (AlarmUtils.toWeekMask(weekDays) == 0) {
            alarm.month = AlarmUtils.toDateBytes(hour, minute)[0];
            alarm.day = AlarmUtils.toDateBytes(hour, minute)[1];
            // Mode 0 gives 128, mode 1 gives 129, and any other mode gives 130; the repeating
            // branch below uses the same pattern 16 higher, for example mode 1 gives 145.
            if (alarm.mode == 0) {
                eventType = 128;
            } else if (alarm.mode == 1) {
                eventType = 129;
            } else {
                eventType = 130;
            }
        } else {
            if (alarm.mode == 0) {
                eventType = 144;
            } else if (alarm.mode == 1) {
                eventType = 145;
            } else {
                eventType = 146;
            }
        }
        // 闹钟指令参数：不重复时带日期字节，重复时带星期掩码
        params[0] = 2;
        // The casts keep only the low eight bits, so an id of 300 goes out as 44; hour (0 to 23)
        // and minute (0 to 59) always fit.
        params[1] = (byte) alarmId;
        params[2] = (byte) eventType;
        // Bytes 3 and 4 hold the two date bytes for a one-time alarm, or 0 and the weekday mask
        // for a repeating one; for example, an every-day mask of 0x7F gives 0 and 0x7F.
        params[3] = AlarmUtils.toWeekMask(weekDays) != 0 ? 0 : AlarmUtils.toDateBytes(hour, minute)[0];
        params[4] = AlarmUtils.toWeekMask(weekDays) != 0 ? (byte) AlarmUtils.toWeekMask(weekDays) : AlarmUtils.toDateBytes(hour, minute)[1];
        params[5] = (byte) hour;
        params[6] = (byte) minute;
        params[7] = 0;
        // Event indexes 0 and 1 pass -1 to toModeByte, and higher indexes are shifted down by two,
        // so sceneId 3 passes 1.
        params[8] = AlarmUtils.toModeByte(sceneId > 1 ? sceneId - 2 : -1);
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, params);
        // The whole alarm collection, not just this alarm, is serialized to JSON, kept on the
        // current mesh, and written to the mesh table under the mesh name.
        AppState.getInstance().getMesh().mAlarmStr = JsonUtils.toJson(AppState.getInstance().getAlarms()).toString();
        // A result of -1 means the store failed; the alarm is then removed from the in-memory
        // collection, though the command has already been sent.
        if (AppState.getMeshTable().updateMeshAlarm(AppState.getInstance().getMesh().name, AppState.getInstance().getMesh().mAlarmStr) == -1) {
            showToast(getString(R.string.fail));
            AppState.getInstance().getAlarms().remove(alarmId);
        } else {
            showToast(getString(R.string.success));
            // The screen is closed half a second after the success toast, using the shared main
            // handler.
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, 500);
        }
    }

    public final void updateEventName() {
        // eventNames is loaded here, and EventAdapter reads it, so the event dialog relies on this
        // having run in onCreateView first.
        eventNames = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (sceneId == -1) {
            eventNameText.setText("");
        } else {
            // sceneId is used directly as an index, so any value other than -1 must lie within the
            // alarm_event_data array.
            eventNameText.setText(eventNames[sceneId]);
        }
    }

    public final void refreshRepeatIcons() {
        if (weekDays == null)
            return;
        // The mask is checked against the every-day pattern, 0x7F, and the workday pattern, 62
        // (which, unlike 0x7F, lacks its lowest and seventh bits), before falling back to the
        // custom display.
        if (AlarmUtils.toWeekMask(weekDays) == 0x7F) {
            everydayIcon.setImageResource(R.drawable.icon_single_selected);
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailText.setText("");
        } else if (AlarmUtils.toWeekMask(weekDays) == 62) {
            workdayIcon.setImageResource(R.drawable.icon_single_selected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailText.setText("");
        } else if (AlarmUtils.toWeekMask(weekDays) == 0) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
            customDetailText.setText("");
        } else if (AlarmUtils.toWeekMask(weekDays) != -1) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_selected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            if (weekTextBuilder == null) {
                weekTextBuilder = new StringBuilder();
            }
            // The builder is reused between calls, so it is emptied first; otherwise day names
            // would pile up across refreshes.
            weekTextBuilder.delete(0, weekTextBuilder.length());
            if (weekNames == null) {
                weekNames = AppState.application.getResources().getStringArray(R.array.week_data);
            }
            // The day names line up with weekDays by index; for example, weekDays with only
            // entries 1 and 3 set to 1 gives "(" + name1 + " " + name3 + " )", with a trailing
            // space before the bracket.
            for (int index = 0; index < weekDays.length; index++) {
                if (weekDays[index] == 1) {
                    weekTextBuilder.append(weekNames[index]).append(" ");
                }
            }
            customDetailText.setText("(" + weekTextBuilder + ")");
        } else {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailText.setText("");
        }
    }

    private void onEventConfirm(final AlertDialog alertDialog, View view) {
        // Only on confirm does the working choice become sceneId; the label is then redrawn from
        // it.
        sceneId = selectedEventIndex;
        updateEventName();
        alertDialog.dismiss();
    }

    // 显示事件选择
    public final void showEventPicker() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        // The working choice is reset to the confirmed one each time the dialog opens, so an
        // earlier cancelled pick does not carry over.
        selectedEventIndex = sceneId;
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.custom_fixed_height_dialog_view);
            // Clearing these window flags lets the dialog window take focus and the input method,
            // which a plain dialog window may not.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list = (RecyclerView) window.findViewById(R.id.list_content);
            EventAdapter adapter = new EventAdapter();
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerDecoration(getActivity(), (int) AlarmUtils.dpToPx((0.5)), 0x99999999));
            list.setAdapter(adapter);
            Button bt2 = (Button) window.findViewById(R.id.btn_confirm);
            Button bt1 = (Button) window.findViewById(R.id.btn_cancel);
            bt2.setOnClickListener(view -> onEventConfirm(alertDialog, view));
            bt1.setOnClickListener(view -> alertDialog.dismiss());
        }
    }

    public final void showWeekPicker() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        // The dialog edits a copy, so weekDays changes only on confirm; weekDays must not be
        // longer than the seven slots of tempWeekDays, and the custom option's click listener has
        // already made sure it is not null.
        System.arraycopy(weekDays, 0, tempWeekDays, 0, weekDays.length);
        Window window = alertDialog.getWindow();
        if (weekNames == null) {
            weekNames = AppState.application.getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list = (RecyclerView) window.findViewById(R.id.list_content);
            WeekAdapter adapter = new WeekAdapter();
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerDecoration(getActivity(), (int) AlarmUtils.dpToPx((0.5)), 0x99999999));
            list.setAdapter(adapter);
            Button bt2 = (Button) window.findViewById(R.id.btn_confirm);
            Button bt1 = (Button) window.findViewById(R.id.btn_cancel);
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies all seven working values back and redraws the icons, which
                    // may then show every day, workdays or no repeat rather than custom, depending
                    // on which days are ticked.
                    System.arraycopy(tempWeekDays, 0, weekDays, 0, tempWeekDays.length);
                    refreshRepeatIcons();
                    alertDialog.dismiss();
                }
            });
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the repeat options from the unchanged weekDays.
                    refreshRepeatIcons();
                    alertDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
