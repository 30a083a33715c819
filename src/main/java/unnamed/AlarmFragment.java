/*
 * Lists the scheduled alarms of one mesh device and lets the user add, edit, delete and switch
 * them on or off. onCreateView reads the mesh address from the host activity's intent and looks
 * the device up in AppState.devices. onResume copies that device's alarms into a list sorted by
 * order, and AlarmAdapter renders that list into swipeable rows. Each change updates the cached
 * AlarmInfo, sends an alarm-opcode payload through CommandSender, rewrites the device's alarms as
 * JSON through the device DAO and posts a list refresh to the main handler. Adding and editing
 * hand off to SettingActivity.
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
import java.util.List;

public class AlarmFragment extends BaseFragment {
    public ListView alarmListView;
    /**
     * Sorted copy of deviceInfo.alarms that the adapter reads. It stays null until the first
     * onResume with a known device, and getCount reports that as zero rows. Each resume clears and
     * refills the same list object.
     */
    public List<AlarmInfo> alarms;
    public AlarmAdapter adapter;
    public ImageView addButton;
    /**
     * Read from the host activity's intent in onCreateView, defaulting to 1 when the extra is
     * absent. It keys AppState.devices and is the target of every command sent from here.
     */
    public int meshAddress;
    /**
     * Looked up once in onCreateView. removeAlarm and enableNow look the device up again in
     * AppState.devices instead of using this field, so the two refer to the same object only while
     * the cache is not reloaded.
     */
    public MeshDeviceInfo deviceInfo;

    private void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    private void onBackClicked(final View view) {
        this.getActivity().finish();
    }

    private void onAddClicked(final View view) {
        if (this.deviceInfo == null) {
            this.showToast(R.string.device_offline_not_set);
            return;
        }
        // Example: with alarms in slots 1 and 2, the loop stops at 3 and the new alarm gets id 3.
        // With slots 1 to 4 all taken, it stops at 5 and the toast below is shown.
        int slot;
        // slot 0 is never handed out; look for the first free slot in 1..4
        for (slot = 1; slot < 5 && this.deviceInfo.alarms.get(slot) != null; ++slot) {}
        if (slot < 5 && slot != 0) {
            // The free slot is passed as id together with type 0, and no time or mode extras are
            // sent for a new alarm.
            final Intent intent = new Intent(this.getActivity(), SettingActivity.class);
            intent.putExtra("page_type", 1);
            intent.putExtra("id", slot);
            intent.putExtra("mCurrMeshAddress", this.meshAddress);
            intent.putExtra("type", 0);
            this.startActivity(intent);
            return;
        }
        this.showToast(this.getResources().getString(R.string.max_alarm_reminder));
    }

    /**
     * Deletes by alarm.id from the cached device, not from the displayed list (onDeleteClicked
     * trims that list first). The payload is sub-command 1 followed by the id byte. The saved JSON
     * is built from the cache after removal, and the refresh is posted so it runs on the main
     * thread.
     */
    public final void removeAlarm(final AlarmInfo alarm) {
        AppState.devices.get(this.meshAddress).alarms.remove(alarm.id);
        CommandSender.sendCommand(this.meshAddress, CommandSender.OPCODE_ALARM, new byte[]{1, (byte) alarm.id});
        AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(AppState.devices.get(this.meshAddress).alarms).toString(), Integer.toString(this.meshAddress));
        AppState.mainHandler.post(() -> refreshList());
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_alarm, viewGroup, false);
        this.alarmListView = (ListView) inflate.findViewById(R.id.alarm_data_list_view);
        this.addButton = (ImageView) inflate.findViewById(R.id.add_new_device_alarm);
        inflate.findViewById(R.id.ll_back_view).setOnClickListener(view -> onBackClicked(view));
        this.meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        this.adapter = new AlarmAdapter();
        this.alarmListView.setAdapter(this.adapter);
        // May be null if the device cache has no entry for this address. onResume then leaves the
        // list empty, and the add handler refuses with a toast.
        this.deviceInfo = AppState.devices.get(this.meshAddress);
        this.addButton.setOnClickListener(view -> onAddClicked(view));
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceInfo != null) {
            if (alarms == null) {
                alarms = new ArrayList<>();
            } else {
                alarms.clear();
            }
            int i = 0;
            while (true) {
                int size = deviceInfo.alarms.size();
                AlarmInfo alarm = null;
                if (i >= size) {
                    break;
                }
                // Entries are taken by position, which follows the SparseArray's ascending key
                // order, and are then reordered by the sort below.
                if (deviceInfo.alarms.valueAt(i) != null) {
                    alarm = deviceInfo.alarms.valueAt(i);
                }
                alarms.add(alarm);
                i++;
            }
            // Ascending by order: alarms with order 3, 1 and 2 end up as 1, 2, 3, whatever their
            // ids.
            Collections.sort(alarms, (first, second) -> first.order - second.order);
        }
        // Runs even when deviceInfo is null, so the list stays empty.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Holds one row's views and is stored as the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static class AlarmViewHolder {
        public TextView timeText;
        public TextView weekText;
        public SwitchCompat statusSwitch;
        public TextView editButton;
        public TextView deleteButton;
        public SwipeMenuLayout swipeMenu;

        public AlarmViewHolder() {
        }
    }

    public class AlarmAdapter extends BaseAdapter {
        @Override
        public AlarmInfo getItem(final int n) {
            return alarms.get(n);
        }

        @Override
        public int getCount() {
            return (alarms != null) ? alarms.size() : 0;
        }

        /**
         * Posted by disableAlarm. It redraws the rows so each switch reflects the cleared flag,
         * then shows the off message.
         */
        private void onOffSent() {
            AlarmAdapter.this.notifyDataSetChanged();
            AlarmFragment.this.showToast(AlarmFragment.this.getString(R.string.off));
        }

        /**
         * Builds the nine-byte payload for enableNow: sub-command 2, id, action byte, two schedule
         * bytes, hour, minute, a zero byte and the mode byte. For a one-shot alarm (weekDays 0)
         * the schedule bytes come from AlarmUtils.toDateBytes(hour, minute). For a repeating
         * alarm, byte 3 is 0 and byte 4 is the weekday mask.
         */
        private void sendAlarmCommand(final AlarmInfo alarm, final int action) {
            final int address = AlarmFragment.this.meshAddress;
            final int alarmId = alarm.id;
            final byte subCommand = (byte) 2;
            final int hour = alarm.hour;
            final int minute = alarm.minute;
            final int weekDays = alarm.weekDays;
            // Modes 0 and 1 map to -1, and higher modes shift down by two, so mode 3 gives index 1
            // for AlarmUtils.toModeByte.
            final int modeIndex = alarm.mode > 1 ? (alarm.mode - 2) : -1;
            final byte[] array2 = new byte[9];
            array2[0] = subCommand;
            array2[1] = (byte) alarmId;
            array2[2] = (byte) action;
            array2[3] = (byte) ((weekDays != 0) ? 0 : AlarmUtils.toDateBytes(hour, minute)[0]);
            array2[4] = (byte) ((weekDays != 0) ? weekDays : AlarmUtils.toDateBytes(hour, minute)[1]);
            array2[5] = (byte) hour;
            array2[6] = (byte) minute;
            array2[7] = 0;
            array2[8] = AlarmUtils.toModeByte(modeIndex);
            CommandSender.sendCommand(address, CommandSender.OPCODE_ALARM, array2);
        }

        /**
         * When the device is offline the stored state is kept: notifyDataSetChanged rebinds the
         * row and getView sets the switch back from alarm.enabled. The index is the row position
         * captured when this listener was bound.
         */
        private void onSwitchChanged(final AlarmInfo alarm, final int index, final CompoundButton compoundButton, final boolean checked) {
            if (AlarmFragment.this.deviceInfo.connectionStatus == ConnectionStatus.OFFLINE) {
                AlarmFragment.this.showToast("Device is offline.Unable to Change");
                this.notifyDataSetChanged();
            } else if (checked) {
                alarm.enabled = true;
                this.enableNow(alarm);
            } else {
                AlarmFragment.this.alarms.get(index).enabled = false;
                this.disableAlarm(alarm);
            }
        }

        /**
         * Reopens SettingActivity with the alarm's current values; weekDays travels under the Dur
         * key and minute under Min.
         */
        private void openSettings(final AlarmViewHolder holder, final AlarmInfo alarm, final View view) {
            holder.swipeMenu.quickClose();
            final Intent intent = new Intent(AlarmFragment.this.getActivity(), SettingActivity.class);
            intent.putExtra("page_type", 1);
            intent.putExtra("id", alarm.id);
            intent.putExtra("hour", alarm.hour);
            intent.putExtra("Dur", alarm.weekDays);
            intent.putExtra("Min", alarm.minute);
            intent.putExtra("mode", alarm.mode);
            intent.putExtra("mCurrMeshAddress", AlarmFragment.this.meshAddress);
            AlarmFragment.this.startActivity(intent);
        }

        /**
         * Takes the alarm out of the displayed list before removeAlarm updates the cache, so the
         * row is gone by the time the posted refresh runs.
         */
        private void onDeleteClicked(final AlarmViewHolder holder, final AlarmInfo alarm, final View view) {
            holder.swipeMenu.quickClose();
            if (AlarmFragment.this.deviceInfo.connectionStatus == ConnectionStatus.OFFLINE) {
                AlarmFragment.this.showToast(R.string.device_offline_not_set);
            } else {
                AlarmFragment.this.alarms.remove(alarm);
                AlarmFragment.this.removeAlarm(alarm);
            }
        }

        /**
         * Clears the flag on the object held in deviceInfo. It then sends an eight-byte payload of
         * sub-command 1, the id and six zero bytes, saves the JSON taken from AppState.devices and
         * posts onOffSent.
         */
        public final void disableAlarm(final AlarmInfo alarm) {
            AlarmFragment.this.deviceInfo.alarms.get(alarm.id).enabled = false;
            final int address = AlarmFragment.this.meshAddress;
            final byte opcode = CommandSender.OPCODE_ALARM;
            final byte[] array = new byte[8];
            final byte subCommand = 1;
            array[0] = subCommand;
            final byte idByte = (byte) alarm.id;
            array[1] = idByte;
            array[2] = (array[3] = (array[4] = (array[5] = (array[6] = (array[7] = 0)))));
            CommandSender.sendCommand(address, opcode, array);
            AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(AppState.devices.get(AlarmFragment.this.meshAddress).alarms).toString(), Integer.toString(AlarmFragment.this.meshAddress));
            AppState.mainHandler.post(() -> onOffSent());
        }

        /**
         * Syncs time before the alarm command and marks the cached alarm enabled. For a one-shot
         * alarm it also stores the month and day bytes from AlarmUtils.toDateBytes on the
         * AlarmInfo itself. The action byte depends only on whether weekDays is zero and on
         * whether mode is 0, 1 or higher; for example, a repeating alarm in mode 1 sends -111.
         */
        public final void enableNow(final AlarmInfo alarm) {
            CommandSender.syncTime();
            AppState.devices.get(AlarmFragment.this.meshAddress).alarms.get(alarm.id).enabled = true;
            byte action;
            if (alarm.weekDays == 0) {
                alarm.month = AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[0];
                alarm.day = AlarmUtils.toDateBytes(alarm.hour, alarm.minute)[1];
                if (alarm.mode == 0) {
                    action = -128;
                } else if (alarm.mode == 1) {
                    action = -127;
                } else {
                    action = -126;
                }
            } else if (alarm.mode == 0) {
                action = -112;
            } else if (alarm.mode == 1) {
                action = -111;
            } else {
                action = -110;
            }
            // Sent 300 ms after syncTime rather than immediately. The row and JSON are updated
            // right away, before the command goes out.
            AppState.mainHandler.postDelayed(() -> sendAlarmCommand(alarm, action), 300L);
            AppState.getDeviceDao().updateAlarmText(JsonUtils.toJson(AppState.devices.get(AlarmFragment.this.meshAddress).alarms).toString(), Integer.toString(AlarmFragment.this.meshAddress));
            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlarmAdapter.this.notifyDataSetChanged();
                    AlarmFragment.this.showToast(AlarmFragment.this.getString(R.string.on));
                }
            });
        }

        @Override
        public long getItemId(final int n) {
            return n;
        }

        /**
         * Reuses convertView and its holder when one is given; otherwise it inflates
         * device_alarm_item and caches the row's views in a new holder.
         */
        @Override
        public View getView(final int index, final View convertView, final ViewGroup viewGroup) {
            AlarmViewHolder tag;
            View contentView;
            if (convertView == null) {
                contentView = View.inflate(AlarmFragment.this.getActivity(), R.layout.device_alarm_item, null);
                tag = new AlarmViewHolder();
                tag.swipeMenu = (SwipeMenuLayout) contentView.findViewById(R.id.swipeMenu);
                tag.statusSwitch = (SwitchCompat) contentView.findViewById(R.id.alarm_status);
                tag.timeText = (TextView) contentView.findViewById(R.id.alarm_time_data);
                tag.weekText = (TextView) contentView.findViewById(R.id.alarm_week_data);
                final TextView modeText = (TextView) contentView.findViewById(R.id.alarm_event);
                tag.editButton = (TextView) contentView.findViewById(R.id.edit_alarm);
                tag.deleteButton = (TextView) contentView.findViewById(R.id.delete_alarm);
                contentView.setTag(tag);
            } else {
                contentView = convertView;
                tag = (AlarmViewHolder) convertView.getTag();
            }
            final AlarmInfo alarm = AlarmFragment.this.alarms.get(index);
            if (alarm == null) {
                return contentView;
            }
            // The old listener is dropped first so the setChecked calls below do not fire
            // onSwitchChanged for whichever alarm the recycled row last showed.
            tag.statusSwitch.setOnCheckedChangeListener(null);
            if (alarm.weekDays != 0) {
                tag.statusSwitch.setChecked(alarm.enabled);
                final StringBuffer sb = new StringBuffer();
                // Each nonzero entry of the decoded day array adds the matching week_data label.
                // For example, entries 0 and 2 set give labels 0 and 2, followed by the mode label
                // from alarm_event_data.
                final int[] days = AlarmUtils.toWeekDays(alarm.weekDays);
                for (int i = 0; i < days.length; ++i) {
                    if (days[i] != 0) {
                        sb.append(AlarmFragment.this.getActivity().getResources().getStringArray(R.array.week_data)[i]);
                        sb.append(" ");
                    }
                }
                tag.weekText.setText(sb.append(",  ").append(AlarmFragment.this.getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]));
            } else {
                tag.weekText.setText(AlarmFragment.this.getString(R.string.never_repeat) + ", " + AlarmFragment.this.getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                if (alarm.enabled) {
                    // An enabled one-shot alarm is cleared once AlarmUtils reports it expired, but
                    // this pass still shows the switch on; the cleared flag appears on the next
                    // rebind.
                    alarm.enabled = !AlarmUtils.isExpired(alarm);
                    tag.statusSwitch.setChecked(true);
                } else {
                    tag.statusSwitch.setChecked(false);
                }
            }
            // Listeners are attached after the state is set, and each captures this bind's alarm
            // and index.
            tag.statusSwitch.setOnCheckedChangeListener((button, checked) -> onSwitchChanged(alarm, index, button, checked));
            tag.editButton.setOnClickListener(view -> openSettings(tag, alarm, view));
            tag.deleteButton.setOnClickListener(view -> onDeleteClicked(tag, alarm, view));
            tag.timeText.setText(AlarmUtils.formatTime(alarm.hour, alarm.minute));
            return contentView;
        }
    }
}
