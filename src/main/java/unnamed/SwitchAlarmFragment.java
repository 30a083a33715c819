/*
 * Shows the alarms of one mesh device, except id 1, sorted by their order field, and lets the user
 * switch, edit, delete or add them. Switching or deleting changes the AlarmInfo in
 * AppState.devices and sends an alarm opcode command to the mesh address through CommandSender. It
 * then saves the device's whole alarm map as JSON through the device DAO and refreshes the list on
 * the main handler. Editing and adding open SettingActivity with the alarm's fields as extras.
 * onCreateView must run before onResume, because it sets the adapter and device that onResume
 * uses.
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

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwitchAlarmFragment extends BaseFragment {

    public ListView alarmList;
    public AlarmAdapter adapter;
    public ImageView addAlarmButton;

    public int meshAddress;
    public MeshDeviceInfo device;
    /**
     * Holds the same AlarmInfo objects as device.alarms, not copies, so a toggle made through
     * either one shows in both.
     */
    public List<AlarmInfo> alarms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        alarmList = (ListView) view.findViewById(R.id.alarm_data_list_view);
        addAlarmButton = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        view.findViewById(R.id.ll_back_view).setOnClickListener(this::onBackClicked);
        // Falls back to address 1 when the intent carries no mCurrMeshAddress.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        getActivity().getIntent().getBooleanExtra(ControlDeviceKeys.controlDeviceKey, false);

        adapter = new AlarmAdapter();
        alarmList.setAdapter(adapter);
        // May be null when no device is stored under this address; onResume then leaves the list
        // empty, and adding is refused.
        device = AppState.devices.get(meshAddress);
        addAlarmButton.setOnClickListener(v -> onAddAlarmClicked(v));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            // The list object is kept and cleared rather than replaced, and it is rebuilt on every
            // resume so that changes made in SettingActivity show up.
            if (alarms == null) {
                alarms = new ArrayList<>();
            } else {
                alarms.clear();
            }

            for (int i = 0; i < device.alarms.size(); i++) {
                // Alarm id 1 is never listed, so only the user alarms, ids 2 to 4, appear.
                if (device.alarms.valueAt(i).id != 1) {
                    alarms.add(device.alarms.valueAt(i));
                }
            }
            Collections.sort(alarms, new Comparator<AlarmInfo>() {
                @Override
                public int compare(AlarmInfo first, AlarmInfo second) {
                    return first.order - second.order;
                }
            });
        }
        // Also runs when device is null, so the list is redrawn empty.
        adapter.notifyDataSetChanged();

    }


    public class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports no rows until onResume has built the list, because alarms stays null until then.
            if (alarms != null)
                return alarms.size();
            return 0;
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
            ViewHolder holder;

            // A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
            // reads them back from that tag.
            if (convertView == null) {
                convertView = View.inflate(SwitchAlarmFragment.this.getActivity(), R.layout.device_alarm_item, null);
                holder = new ViewHolder();
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.alarmSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.alarmTimeText = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.alarmWeekText = (TextView) convertView.findViewById(R.id.alarm_week_data);
                TextView alarmEventText = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.editButton = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteButton = convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlarmInfo alarm = alarms.get(position);
            if (alarm == null) {
                return convertView;
            }
            // A nonzero weekDays marks a weekly alarm. Zero marks a one-time alarm shown as
            // "never repeat".
            holder.alarmSwitch.setOnCheckedChangeListener(null);
            if (alarm.weekDays != 0) {
                holder.alarmSwitch.setChecked(alarm.enabled);
                StringBuffer week = new StringBuffer();
                // Each nonzero entry of the decoded week array adds the week_data name at the same
                // index. For example, nonzero entries at 0 and 2 give those two names, each
                // followed by a space, then ",  " and the alarm_event_data name chosen by mode.
                int[] weekDays = AlarmUtils.toWeekDays(alarm.weekDays);

                for (int i = 0; i < weekDays.length; i++) {
                    if (weekDays[i] != 0) {
                        week.append(SwitchAlarmFragment.this.getActivity().getResources().getStringArray(R.array.week_data)[i]).append(" ");
                    }
                }
                week.append(",  ").append(SwitchAlarmFragment.this.getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                holder.alarmWeekText.setText(week);
            } else {
                holder.alarmWeekText.setText(SwitchAlarmFragment.this.getString(R.string.never_repeat) + ", " + SwitchAlarmFragment.this.getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                if (alarm.enabled) {
                    // An enabled one-time alarm is marked disabled in memory once AlarmUtils
                    // reports it expired, yet its switch is still drawn on for this pass; nothing
                    // is sent or saved here.
                    alarm.enabled = !AlarmUtils.isExpired(alarm);
                    holder.alarmSwitch.setChecked(true);
                } else {
                    holder.alarmSwitch.setChecked(false);
                }
            }

            // Setting a new listener replaces the one cleared above. setChecked above runs before
            // this, so it does not send a command.
            holder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The command is not sent while the device is offline, and the redraw puts
                    // the switch back to the alarm's state.
                    if (device.connectionStatus == ConnectionStatus.OFFLINE) {
                        SwitchAlarmFragment.this.showToast("Device is offline.Unable to Change");
                        notifyDataSetChanged();
                        return;
                    }
                    if (isChecked)
                    {
                        alarm.enabled = true;
                        turnOn(alarm);
                    } else {
                        alarms.get(position).enabled = false;
                        turnOff(alarm);
                    }
                }
            });
            // holder is assigned in two branches, so it is not effectively final and the anonymous
            // listeners cannot capture it; this copy can be captured.
            ViewHolder frozenHolder = holder;
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    frozenHolder.swipeMenu.quickClose();

                    Intent intent = new Intent(SwitchAlarmFragment.this.getActivity(), SettingActivity.class);
                    // SettingActivity receives the alarm's fields, with weekDays under "Dur" and
                    // minute under "Min". The add path sends the same page_type but only id,
                    // address and type 0.
                    intent.putExtra("page_type", 3);
                    intent.putExtra("id", alarm.id);
                    intent.putExtra("hour", alarm.hour);
                    intent.putExtra("Dur", alarm.weekDays);
                    intent.putExtra("Min", alarm.minute);
                    intent.putExtra("mode", alarm.mode);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    startActivity(intent);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frozenHolder.swipeMenu.quickClose();
                    if (device.connectionStatus == ConnectionStatus.OFFLINE) {
                        showToast(R.string.device_offline_not_set);
                    } else {
                        // The alarm is removed from the shown list here, and deleteAlarm then
                        // removes it from the device map and refreshes the adapter.
                        alarms.remove(alarm);
                        deleteAlarm(alarm);
                    }
                }
            });
            holder.alarmTimeText.setText(AlarmUtils.formatTime(alarm.hour, alarm.minute));

            return convertView;
        }

        /**
         * Sends an 8-byte alarm command made of sub-code 0x01, the alarm id and six zero bytes,
         * then saves the map and shows the off toast. The map entry is looked up by alarm.id and
         * must exist, or the first line throws.
         */
        public final void turnOff(AlarmInfo alarm) {
            device.alarms.get(alarm.id).enabled = false;
            byte[] para = new byte[]{
                    (byte) 0x01,
                    (byte) alarm.id,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
            };
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, para);
            AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(AppState.devices.get(meshAddress).alarms).toString(), Integer.toString(meshAddress));

            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlarmAdapter.this.notifyDataSetChanged();
                    SwitchAlarmFragment.this.showToast(getString(R.string.off));
                }
            });


        }

        /**
         * Asks CommandSender to sync time, marks the map entry enabled, and picks an event code.
         * The save, refresh and toast run at once, while the alarm command itself is sent 300 ms
         * later.
         */
        public final void turnOn(AlarmInfo alarm) {
            CommandSender.syncTime();
            AppState.devices.get(meshAddress).alarms.get(alarm.id).enabled = true;
            // Event code: 0x80 range for one-time alarms, 0x90 range for repeating ones
            int event;
            if (alarm.weekDays == 0) {
                // Both bytes come from AlarmUtils.toDateBytes of the alarm's hour and minute; the
                // payload below computes them again rather than reading these fields.
                alarm.month = AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[0];
                alarm.day = AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[1];
                if (alarm.mode == 0) {
                    // Mode 0 takes the base code, mode 1 the base plus one, and any other mode the
                    // base plus two. For example, a repeating alarm with mode 1 gets -111, which
                    // is 0x91.
                    event = -128;
                } else if (alarm.mode == 1) {
                    event = -127;
                } else event = -126;
            } else {
                if (alarm.mode == 0) {
                    event = -112;
                } else if (alarm.mode == 1) {
                    event = -111;
                } else event = -110;
            }

            final int finalEvent = event;
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 9-byte payload is sub-code 0x02, id, event, two schedule bytes, hour,
                    // minute, 0 and a mode byte. The schedule bytes are 0 and the weekDays mask
                    // for a weekly alarm, or the two date bytes for a one-time alarm. Modes above
                    // 1 pass mode minus 2 to toModeByte, so mode 3 gives toModeByte(1), and modes
                    // 0 and 1 give toModeByte(-1).
                    byte[] para = new byte[]{
                            (byte) 0x02,
                            (byte) alarm.id,
                            (byte) finalEvent,
                            (byte) (alarm.weekDays != 0 ? 0 : AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[0]),
                            (byte) (alarm.weekDays != 0 ? alarm.weekDays : AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[1]),
                            (byte) alarm.hour,
                            (byte) alarm.minute,
                            (byte) 0,
                            AlarmUtils.toModeByte(alarm.mode > 1 ? alarm.mode - 2 : -1),
                    };
                    CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, para);
                }
            }, 300);
            AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(AppState.devices.get(meshAddress).alarms).toString(), Integer.toString(meshAddress));

            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlarmAdapter.this.notifyDataSetChanged();
                    SwitchAlarmFragment.this.showToast(getString(R.string.on));
                }
            });

        }
    }

    /**
     * Removes the alarm by id from the device map and sends a 2-byte command: sub-code 0x01 and
     * the id. It then saves the remaining map as JSON and refreshes the adapter on the main
     * handler. The caller removes the alarm from the shown list itself.
     */
    public final void deleteAlarm(AlarmInfo alarm) {
        AppState.devices.get(meshAddress).alarms.remove(alarm.id);
        byte[] alarmPara = new byte[]{
                (byte) 0x01,
                (byte) alarm.id
        };
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_ALARM, alarmPara);
        AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(AppState.devices.get(meshAddress).alarms).toString(), Integer.toString(meshAddress));

        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SwitchAlarmFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With no stored device, it shows the offline message and opens nothing.
     */
    private void onAddAlarmClicked(View v) {
        if (device == null) {
            showToast(R.string.device_offline_not_set);
            return;
        }
        // First free alarm id in 2..4, or 0 when all are taken
        int id = 0;
        for (int i = 2; i < 5; i++) {
            if (device.alarms.get(i) == null) {
                id = i;
                break;
            }
        }
        // id stays 0 only when ids 2, 3 and 4 are all in use, so at most three alarms can be added
        // from here before the limit message appears.
        if (id < 5 && id != 0) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("page_type", 3);
            intent.putExtra("id", id);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.max_alarm_reminder));
        }
    }

    private void onBackClicked(View v){
        getActivity().finish();
    }

    /**
     * Caches one row's views so that getView can rebind a recycled row without looking them up
     * again.
     */
    public static class ViewHolder {
        public SwipeMenuLayout swipeMenu;
        public SwitchCompat alarmSwitch;
        public TextView alarmTimeText;
        public TextView alarmWeekText;
        public TextView editButton;
        public TextView deleteButton;
    }
}
