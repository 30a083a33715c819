/*
 * Lists the alarms of the current mesh in swipeable rows and lets the user add, edit, switch on or
 * off, and delete them. onCreateView reads the target address from the host activity's intent and
 * attaches the adapter. onResume copies the shared AppState alarm map into the local list, sorted
 * by each alarm's order field. Row actions send alarm commands through CommandSender, then update
 * the AppState map, serialize it to JSON and write it to the mesh table under the mesh name.
 * Finally they post an adapter refresh to the main handler. Adding and editing both open
 * SettingActivity with page_type 2.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmListFragment extends BaseFragment {
    /**
     * Snapshot the adapter renders; it stays null until the first onResume, and getCount reports 0
     * until then.
     */
    public List<AlarmInfo> alarms;
    public ListView alarmListView;
    public AlarmAdapter adapter;
    /**
     * Holds 65535 when the launching intent carries no mCurrMeshAddress; onResume skips its group
     * check for that value.
     */
    public int meshAddress;
    public ImageView addAlarmButton;

    private void closeActivity(View v) {
        getActivity().finish();
    }

    private void onAddAlarmClicked(View v) {
        // find the first free alarm slot between 5 and 14
        int firstAlarmIndex = 0;

        for (int i = 5; i < 15; i++) {
            // A null entry in the AppState alarm map marks a free id; with slots 5 and 6 taken and
            // 7 free, the loop stops at 7.
            if (AppState.getInstance().getAlarms().get(i) == null) {
                firstAlarmIndex = i;
                break;
            }
        }

        // If all ten slots 5..14 are taken, firstAlarmIndex keeps its initial 0, fails this range
        // check, and the user gets the limit toast instead.
        if (firstAlarmIndex <= 14 && firstAlarmIndex >= 5) {
            Intent intent1 = new Intent(getActivity(), SettingActivity.class);
            intent1.putExtra("page_type", 2);
            intent1.putExtra("id", firstAlarmIndex);
            intent1.putExtra("mCurrMeshAddress", meshAddress);
            startActivity(intent1);
        } else {
            showToast(getResources().getString(R.string.max_alarm_reminder));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm,container,false);
        alarmListView = view.findViewById(R.id.alarm_data_list_view);
        addAlarmButton = view.findViewById(R.id.add_new_device_alarm);
        // 65535 stands in when the extra is absent and is treated as "no specific device" in
        // onResume.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        view.findViewById(R.id.ll_back_view).setOnClickListener(v -> closeActivity(v));

        adapter = new AlarmAdapter();
        alarmListView.setAdapter(adapter);

        addAlarmButton.setOnClickListener(v -> onAddAlarmClicked(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when the addressed device no longer exists in AppState.groups, so the
        // list never shows alarms for a removed device.
        if ((meshAddress != 65535) && (AppState.groups.get(meshAddress) == null)) {
            getActivity().finish();
        } else {
            // The same list instance is reused because the adapter reads this field directly
            // rather than holding its own copy.
            if (alarms == null) {
                alarms = new ArrayList<>();
            } else {
                alarms.clear();
            }

            if (AppState.getInstance().getAlarms() != null) {
                for (int k = 0; k < AppState.getInstance().getAlarms().size(); k++) {
                    alarms.add(AppState.getInstance().getAlarms().valueAt(k));
                }

                // Sorts ascending by the order field, so an alarm with order 2 is listed above one
                // with order 5.
                Collections.sort(alarms, new Comparator<AlarmInfo>() {
                    @Override
                    public int compare(AlarmInfo o1, AlarmInfo o2) {
                        return o1.order - o2.order;
                    }
                });

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends a payload of 0x01 plus the alarm id, removes that id from the AppState map, and stores
     * the re-serialized map for the mesh. The delete button removes the row from the local list
     * before calling this, so the posted refresh no longer shows it.
     */
    public final void deleteAlarmFromDevice(AlarmInfo alarm) {
        CommandSender.sendCommand(alarm.groupAddress, CommandSender.OPCODE_ALARM, new byte[]{0x01, (byte) alarm.id});
        AppState.getInstance().getAlarms().remove(alarm.id);

        AppState.getInstance().getMesh().mAlarmStr = JsonUtils.toJson(AppState.getInstance().getAlarms()).toString();
        AppState.getMeshTable().updateMeshAlarm(AppState.getInstance().getMesh().name, AppState.getInstance().getMesh().mAlarmStr);

        AppState.mainHandler.post(() -> refreshAdapter());
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public static class AlarmViewHolder {
        public TextView timeText;
        public TextView weekText;
        public SwitchCompat statusSwitch;
        public TextView groupNameText;
        public TextView editButton;
        public TextView deleteButton;
        public SwipeMenuLayout swipeMenu;
    }

    public class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alarms != null ? alarms.size() : 0;
        }

        @Override
        public AlarmInfo getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlarmViewHolder holder;
            View view;
            // A new row is inflated and tagged with a fresh holder; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                view = View.inflate(getActivity(), R.layout.group_alarm_item, null);
                holder = new AlarmViewHolder();
                holder.swipeMenu = view.findViewById(R.id.swipeMenu);
                holder.statusSwitch = (SwitchCompat) view.findViewById(R.id.alarm_status);
                holder.timeText = (TextView) view.findViewById(R.id.alarm_time_data);
                holder.weekText = (TextView) view.findViewById(R.id.alarm_week_data);
                TextView event = (TextView) view.findViewById(R.id.alarm_event);
                holder.groupNameText = (TextView) view.findViewById(R.id.group_name);
                holder.editButton = view.findViewById(R.id.edit_alarm);
                holder.deleteButton = view.findViewById(R.id.delete_alarm);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AlarmViewHolder) view.getTag();
            }

            final AlarmInfo alarm = alarms.get(position);
            // A null entry returns the row without binding any of its fields.
            if (alarm == null)
                return view;

            // Group address 0 names no target and clears the label; 0xFFFF means every device.
            if (alarm.groupAddress != 0) {
                if (alarm.groupAddress == 0xFFFF) {
                    holder.groupNameText.setText(getString(R.string.all_device));
                } else {
                    // A group deleted since keeps its timers; their label is left empty.
                    GroupInfo groupInfo = AppState.groups.get(alarm.groupAddress);
                    holder.groupNameText.setText(groupInfo == null ? "" : groupInfo.name);
                }
            } else {
                holder.groupNameText.setText("");
            }

            // The old listener is detached before setChecked. Otherwise, setting a recycled switch
            // would fire the previous row's listener and send an enable or disable command for the
            // wrong alarm.
            holder.statusSwitch.setOnCheckedChangeListener(null);
            // A nonzero weekDays mask marks a repeating alarm. Each nonzero slot from
            // AlarmUtils.toWeekDays picks the day name at the same index in week_data.
            if (alarm.weekDays != 0) {
                holder.statusSwitch.setChecked(alarm.enabled);
                StringBuffer buffer = new StringBuffer();
                int[] weeks = AlarmUtils.toWeekDays(alarm.weekDays);
                for (int i = 0; i < weeks.length; i++) {
                    if (weeks[i] != 0) {
                        buffer.append(getActivity().getResources().getStringArray(R.array.week_data)[i]).append(" ");
                    }
                }
                // The mode indexes alarm_event_data directly and must stay within that array.
                buffer.append(",  ").append(getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                holder.weekText.setText(buffer);
            } else {
                holder.weekText.setText(getString(R.string.never_repeat) +
                        ", " + getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                // For an enabled one-time alarm, the in-memory flag is reset from
                // AlarmUtils.isExpired, while the switch is still drawn as checked in this pass.
                if (alarm.enabled) {
                    alarm.enabled = !AlarmUtils.isExpired(alarm);
                    holder.statusSwitch.setChecked(true);
                } else {
                    holder.statusSwitch.setChecked(false);
                }
            }

            // A user toggle copies the new state into the alarm and then runs enableAlarm or
            // disableAlarm, each of which sends the command and saves the map.
            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        alarm.enabled = true;
                        enableAlarm(alarm);

                    } else {
                        alarm.enabled = false;
                        disableAlarm(alarm);
                    }
                }
            });

            // Passes the alarm's current fields to SettingActivity; the alarm's own group address,
            // not the fragment's meshAddress, goes out as mCurrMeshAddress.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 2);
                    intent.putExtra("id", alarm.id);
                    intent.putExtra("hour", alarm.hour);
                    intent.putExtra("Dur", alarm.weekDays);
                    intent.putExtra("Min", alarm.minute);
                    intent.putExtra("SceId", alarm.mode);
                    intent.putExtra("mCurrMeshAddress", alarm.groupAddress);
                    startActivity(intent);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.quickClose();
                    // The row is dropped from the local list first so that the refresh posted by
                    // deleteAlarmFromDevice rebuilds without it.
                    alarms.remove(alarm);
                    deleteAlarmFromDevice(alarm);
                }
            });

            holder.timeText.setText(AlarmUtils.formatTime(alarm.hour, alarm.minute));

            return view;
        }

        /**
         * Builds a 9-byte payload: 0x02, id, option byte, two date or weekday bytes, hour, minute,
         * a zero byte, and a scene byte. It sends the payload to the alarm's group address and
         * then saves the whole map.
         */
        public final void enableAlarm(AlarmInfo alarm) {

            AlarmInfo alarm1 = AppState.getInstance().getAlarms().get(alarm.id);

            // The map entry is flagged before serialization, so the JSON saved below records the
            // alarm as enabled.
            alarm1.enabled = true;
            CommandSender.syncTime();

            int opt;
            // The option byte's high nibble is 0x80 for one-time and 0x90 for repeating alarms,
            // and its low bits are the mode capped at 2. For example, repeating mode 1 gives 0x91,
            // and one-time mode 4 gives 0x82.
            if (alarm.weekDays == 0) {
                // one-time alarm
                alarm.month = AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[0];
                alarm.day = AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[1];
                if (alarm.mode == 0) {
                    opt = 0x80;
                }
                else if (alarm.mode == 1) {
                    opt = 0x81;
                } else {
                    opt = 0x82;
                }
            } else {
                // repeating alarm
                if (alarm.mode == 0) {
                    opt = 0x90;
                }
                else if (alarm.mode == 1) {
                    opt = 0x91;
                } else {
                    opt = 0x92;
                }
            }

            byte[] alarm_data = new byte[9];

            alarm_data[0] = (byte) 0x02;
            alarm_data[1] = (byte) alarm.id;
            alarm_data[2] = (byte) opt;
            // A one-time alarm carries its two date bytes in slots 3 and 4. A repeating alarm
            // sends 0 in slot 3 and its weekday mask in slot 4.
            alarm_data[3] = alarm.weekDays == 0 ? AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[0] : (byte) 0;
            alarm_data[4] = alarm.weekDays == 0 ? AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[1] : (byte) alarm.weekDays;
            alarm_data[5] = (byte) alarm.hour;
            alarm_data[6] = (byte) alarm.minute;
            alarm_data[7] = (byte) 0x00;
            // Modes above 1 map to device scenes starting at 0, e.g. mode 3 gives scene 1;
            // modes 0 and 1 pass -1.
            alarm_data[8] = AlarmUtils.toModeByte((alarm.mode > 1) ? (alarm.mode - 2) : (-1));

            CommandSender.sendCommand(alarm.groupAddress, CommandSender.OPCODE_ALARM, alarm_data);

            AppState.getInstance().getMesh().mAlarmStr = JsonUtils.toJson(AppState.getInstance().getAlarms()).toString();
            int ret = AppState.getMeshTable().updateMeshAlarm(AppState.getInstance().getMesh().name, AppState.getInstance().getMesh().mAlarmStr);

            // A -1 from updateMeshAlarm sets the enabled flag back to false on both the row alarm
            // and the map entry and shows the failure toast. Any other result shows success, keeps
            // the alarm enabled and posts a list refresh.
            if (ret == -1) {
                showToast(getString(R.string.fail));
                alarm.enabled = false;
                AlarmInfo alarmData = AppState.getInstance().getAlarms().get(alarm.id);
                alarmData.enabled = false;
            } else {
                showToast(getString(R.string.success));
                alarm.enabled = true;
                AlarmInfo alarmData = AppState.getInstance().getAlarms().get(alarm.id);
                alarmData.enabled = true;
                AppState.mainHandler.post(() -> refreshList());
            }
        }

        private void refreshList() {
            notifyDataSetChanged();
        }

        /**
         * Saves the map before sending the command, the reverse of enableAlarm's order. The 8-byte
         * payload is 0x01, the id and six zero bytes, and the save result is not checked.
         */
        public final void disableAlarm(AlarmInfo alarm) {
            AlarmInfo alarm1 = AppState.getInstance().getAlarms().get(alarm.id);
            alarm1.enabled = false;
            AppState.getInstance().getMesh().mAlarmStr = JsonUtils.toJson(AppState.getInstance().getAlarms()).toString();
            AppState.getMeshTable().updateMeshAlarm(AppState.getInstance().getMesh().name, AppState.getInstance().getMesh().mAlarmStr);

            CommandSender.sendCommand(alarm.groupAddress, CommandSender.OPCODE_ALARM, new byte[]{0x01, (byte) alarm.id, 0, 0, 0, 0, 0, 0});

            // The refresh is posted through the main handler so the adapter is notified on that
            // handler's thread.
            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }


}
