/*
 * Drives the timer pages (MoreActivity, SettingActivity) and the day/night pages (MoreActivity,
 * DayNightActivity) as a user would. It checks the 0xE5 frames recorded in Lamps.sent and what was
 * stored in the device table or in the mesh's alarm string. Each test first starts the main
 * screen. more() opens a page and stores the current frame count in mark, and sent(), last() and
 * clockSynced() look only at frames after that mark, so a page must be reopened, or mark reset,
 * before the frames a step should check. pick() measures and lays out the dialog's RecyclerView by
 * hand so that its rows exist to be clicked.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.braralor.meshlamp.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.DayNightActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlarmInfo;
import unnamed.AppState;
import unnamed.CommandSender;
import unnamed.DayNightBean;
import unnamed.GroupInfo;
import unnamed.JsonUtils;

/** Timers of lamps, switches and groups, and the day/night rhythm, driven against the stand-in lamps. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Opcode of the timer frames; sent() keeps only frames with it.
     */
    private static final int ALARM = 0xE5;
    /**
     * Index into Lamps.sent where the frames of the current step begin; more() sets it, and the
     * sunset test sets it directly before the detail page saves.
     */
    private int mark;

    @Before
    public void startApp() {
        Screens.startMain();
        // Gives the main screen's startup work a second of looper time before any page opens.
        idle(1000);
    }


    /** MoreActivity as SwitchFragment and the mode tab open it; marks the frames sent from here on. */
    private MoreActivity more(int page, int address, boolean controlDevice) {
        // As the tests use it, page_type 7 is the timer list and 6 the day/night page; address
        // 0xFFFF lists the whole network's timers, and is_control_device is true for the switch at
        // address 9.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", page).putExtra("mCurrMeshAddress", address)
                .putExtra("is_control_device", controlDevice);
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        idle(100);
        // Set after building and idling, so frames sent while the page opens are not counted.
        mark = Lamps.sent.size();
        return activity;
    }

    /** The activity that the given one started, built with the intent it passed. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The class check fails early if the click started some other activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(50);
    }

    /** Row i of the alarm list, bound by the list's own adapter. */
    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.alarm_data_list_view);
        // Fails with the row number rather than with an error from inside the adapter.
        assertTrue("no row " + i, list.getAdapter().getCount() > i);
        // A null convertView gives a freshly bound row; recycle() passes a used view instead.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** In the open list dialog: taps the mark of each given row, then confirms. */
    private static void pick(int... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list_content);
        // Measured 480 wide and at most 2000 tall, then laid out, so that
        // findViewHolderForAdapterPosition finds holders for the rows that fit.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int r : rows) {
            list.findViewHolderForAdapterPosition(r).itemView.findViewById(R.id.alarm_event_selected_status).performClick();
        }
        // The chosen rows apply only when the dialog is confirmed.
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle(50);
    }

    /** 0xE5 frames sent since the screen opened, with their addresses. */
    private List<Lamps.Frame> sent() {
        List<Lamps.Frame> out = new ArrayList<>();
        // Copied first, so the loop reads a fixed snapshot of the frames after mark.
        for (Lamps.Frame f : new ArrayList<>(Lamps.sent.subList(mark, Lamps.sent.size()))) {
            if (f.opcode == ALARM) out.add(f);
        }
        return out;
    }

    private byte[] last() {
        List<Lamps.Frame> frames = sent();
        // With no timer frame, the test fails with a message instead of an index error.
        assertFalse("no 0xE5 frame", frames.isEmpty());
        return frames.get(frames.size() - 1).params;
    }

    private boolean clockSynced() {
        for (Lamps.Frame f : new ArrayList<>(Lamps.sent.subList(mark, Lamps.sent.size()))) {
            // Masked to 0..255 to match the frame's opcode, which the comparison with 0xE5 shows
            // is kept as an unsigned value.
            if (f.opcode == (CommandSender.OPCODE_TIME & 0xFF)) return true;
        }
        return false;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // Each int is cast to a byte, so values from 0x80 to 0xFF, such as 0x91 or 0xFF, can be
        // written as plain ints.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static AlarmInfo saved(int address, int id) {
        // Reads through the DAO, so it checks what was stored and not what the page shows; null
        // when the address has no alarm with that id.
        return AppState.getDeviceDao().queryAll().get(address).alarms.get(id);
    }

    /** Adds a lamp timer as a user does: + on the lamp's timer page, time, every day, event, save. */
    private void addLampTimer(int hour, int minute, int event) {
        // The timer page of lamp address 1; the first timer made there is later read back as id 1.
        MoreActivity page = more(7, 1, false);
        click(page, R.id.add_new_device_alarm);
        SettingActivity edit = next(page, SettingActivity.class);
        TimePicker time = edit.findViewById(R.id.custom_alarm_dialog_time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        click(edit, R.id.choose_everyday);
        click(edit, R.id.chose_alarm_task);
        pick(event);
        click(edit, R.id.save_alarm);
        // Time for both the clock frame and the timer frame, which the tests check afterwards.
        idle(400);
    }

    @Test
    public void lampTimerIsAddedEditedAndDeleted() {
        addLampTimer(7, 30, 1);
        assertTrue(clockSynced());
        // The 7 and 30 are the hour and minute set above, and 0x7F is the every-day mask that the
        // stored weekDays also holds; the first frame was addressed to lamp 1.
        assertArrayEquals(bytes(2, 1, 0x91, 0, 0x7F, 7, 30, 0, 0xFF), last());
        assertEquals(1, sent().get(0).address);
        AlarmInfo alarm = saved(1, 1);
        assertEquals(7, alarm.hour);
        assertEquals(0x7F, alarm.weekDays);
        assertEquals(1, alarm.mode);

        MoreActivity page = more(7, 1, false);
        View row = row(page, 0);
        assertEquals("07:30", text(row, R.id.alarm_time_data));
        // The row shows the time zero-padded and all seven day names before the event text.
        assertEquals("Sun Mon Tue Wed Thu Fri Sat ,  Turn on", text(row, R.id.alarm_week_data));

        row.findViewById(R.id.edit_alarm).performClick();
        SettingActivity edit = next(page, SettingActivity.class);
        ((TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker)).setHour(21);
        click(edit, R.id.chose_alarm_task);
        pick(2);
        click(edit, R.id.save_alarm);
        idle(400);
        // Same id 1, now at 21:30 with the other event; the stored hour follows.
        assertArrayEquals(bytes(2, 1, 0x92, 0, 0x7F, 21, 30, 0, 0), last());
        assertEquals(21, saved(1, 1).hour);

        page = more(7, 1, false);
        row(page, 0).findViewById(R.id.delete_alarm).performClick();
        idle(50);
        // Deleting sends only two bytes, the second matching the alarm id, and removes the stored
        // alarm.
        assertArrayEquals(bytes(1, 1), last());
        assertNull(saved(1, 1));
    }

    @Test
    public void lampTimerIsSwitchedOffAndOn() {
        addLampTimer(6, 5, 0);
        MoreActivity page = more(7, 1, false);
        SwitchCompat status = row(page, 0).findViewById(R.id.alarm_status);
        assertTrue(status.isChecked());

        // setChecked fires the row's listener, as a user's toggle would.
        status.setChecked(false);
        idle(50);
        // Switching off sends an eight-byte frame, clears the stored flag and shows "Off".
        assertArrayEquals(bytes(1, 1, 0, 0, 0, 0, 0, 0), last());
        assertFalse(saved(1, 1).enabled);
        assertEquals("Off", ShadowToast.getTextOfLatestToast());

        status.setChecked(true);
        idle(400);
        // Switching on again resends the whole timer for 06:05.
        assertArrayEquals(bytes(2, 1, 0x90, 0, 0x7F, 6, 5, 0, 0xFF), last());
        assertTrue(saved(1, 1).enabled);

        // Once lamp 1 is offline, the 2.5 s idle lets the app see it, and the toggle on a fresh
        // page must be refused with a toast and no frame.
        Lamps.lamp(1).online = false;
        idle(2500);
        page = more(7, 1, false);
        ((SwitchCompat) row(page, 0).findViewById(R.id.alarm_status)).setChecked(false);
        idle(50);
        assertEquals("Device is offline.Unable to Change", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void recycledRowDoesNotSwitchThePreviousAlarm() {
        // Two timers, ids 1 and 2; the second is switched off, so the two rows differ in switch
        // state.
        addLampTimer(6, 5, 1);
        addLampTimer(8, 0, 1);
        MoreActivity page = more(7, 1, false);
        ((SwitchCompat) row(page, 1).findViewById(R.id.alarm_status)).setChecked(false);
        idle(50);
        page = more(7, 1, false);
        ListView list = page.findViewById(R.id.alarm_data_list_view);
        // Rebinding row 0's view for row 1 changes the switch from the code; that must send
        // nothing and leave timer 1 enabled.
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        idle(400);
        assertTrue(sent().isEmpty());
        assertTrue(saved(1, 1).enabled);
    }

    /** A weekly timer at hour id:00 that switches its target on. */
    private static AlarmInfo timer(int id, boolean enabled, int target) {
        // Hour equals id, so each row shows a different time; groupAddress 0 marks a device timer
        // rather than a group one.
        AlarmInfo alarm = new AlarmInfo();
        alarm.id = id;
        alarm.hour = id;
        alarm.weekDays = 0x7F;
        alarm.mode = 1;
        alarm.enabled = enabled;
        alarm.groupAddress = target;
        return alarm;
    }

    /** Binds row 0, then row 1 into the same view, as scrolling does; returns the view. */
    private View recycle(MoreActivity page) {
        // Row 0 is bound into a fresh view, then row 1 into that same view.
        ListView list = page.findViewById(R.id.alarm_data_list_view);
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        idle(400);
        return reused;
    }

    @Test
    public void recycledSwitchAndGroupRowsShowAndSwitchOnlyTheirOwnTimer() {
        // On switch 9, timer 2 is on and timer 3 off, so the rebind flips the switch without any
        // frame going out.
        AppState.devices.get(9).alarms.put(2, timer(2, true, 0));
        AppState.devices.get(9).alarms.put(3, timer(3, false, 0));
        recycle(more(7, 9, true));
        assertTrue(sent().isEmpty());

        GroupInfo hall = new GroupInfo();
        hall.name = "Hall";
        AppState.groups.put(0x8001, hall);
        AppState.getInstance().getAlarms().put(5, timer(5, true, 0x8001));
        AppState.getInstance().getAlarms().put(6, timer(6, false, 0));
        // 0x8002 is not in AppState.groups, so its row has no group to show a name for.
        AppState.getInstance().getAlarms().put(7, timer(7, true, 0x8002)); // of a group deleted since
        View row = recycle(more(7, 0xFFFF, false));
        assertTrue(sent().isEmpty());
        // After the rebind, the view must not keep a group name from the row bound into it before.
        assertEquals("", text(row, R.id.group_name));
    }

    @Test
    public void addingATimerForADeviceNotStoredIsRefused() {
        // Address 32 is not in the device table; both the lamp form and the switch form of the
        // page must show the offline toast.
        for (boolean controlDevice : new boolean[]{false, true}) {
            MoreActivity page = more(7, 32, controlDevice);
            click(page, R.id.add_new_device_alarm);
            assertEquals(page.getString(R.string.device_offline_not_set), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void editorRefusesMissingEventOrWeekday() {
        MoreActivity page = more(7, 1, false);
        click(page, R.id.add_new_device_alarm);
        SettingActivity edit = next(page, SettingActivity.class);
        // Saving with nothing chosen asks for the event first; once an event is picked, it asks
        // for weekdays, and nothing is sent or stored.
        click(edit, R.id.save_alarm);
        assertEquals(edit.getString(R.string.choose_event_reminder), ShadowToast.getTextOfLatestToast());
        click(edit, R.id.chose_alarm_task);
        pick(1);
        click(edit, R.id.save_alarm);
        assertEquals(edit.getString(R.string.choose_week_reminder), ShadowToast.getTextOfLatestToast());
        idle(400);
        assertTrue(sent().isEmpty());
        assertNull(saved(1, 1));
    }

    @Test
    public void switchTimerIsSetOnWorkdays() {
        MoreActivity page = more(7, 9, true);
        click(page, R.id.add_new_device_alarm);
        SettingActivity edit = next(page, SettingActivity.class);
        TimePicker time = edit.findViewById(R.id.custom_alarm_dialog_time_picker);
        time.setHour(22);
        time.setMinute(0);
        // Work days give the mask 0x3E, which both the frame and the stored timer carry.
        click(edit, R.id.choose_work_day);
        click(edit, R.id.chose_alarm_task);
        pick(0);
        click(edit, R.id.save_alarm);
        idle(400);
        assertTrue(clockSynced());
        assertArrayEquals(bytes(2, 2, 0x90, 0, 0x3E, 22, 0, 0, 0xFF), last());
        assertEquals(0x3E, saved(9, 2).weekDays);

        page = more(7, 9, true);
        row(page, 0).findViewById(R.id.delete_alarm).performClick();
        idle(50);
        // The switch's timer has id 2, and deleting it sends just that id.
        assertArrayEquals(bytes(1, 2), last());
        assertNull(saved(9, 2));
    }

    @Test
    public void groupTimerIsSavedToTheMeshAndSwitchedOffFromTheNetworkList() {
        GroupInfo hall = new GroupInfo();
        hall.name = "Hall";
        AppState.groups.put(0x8001, hall);
        MoreActivity page = more(7, 0x8001, false);
        click(page, R.id.add_new_device_alarm);
        SettingActivity edit = next(page, SettingActivity.class);
        TimePicker time = edit.findViewById(R.id.custom_alarm_dialog_time_picker);
        time.setHour(23);
        time.setMinute(59);
        // Never-repeat is picked, and the custom dialog is opened and cancelled; the never-repeat
        // mark must still show the selected drawable.
        click(edit, R.id.choose_never_repeat);
        click(edit, R.id.choose_custom);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        ImageView never = edit.findViewById(R.id.choose_never_repeat);
        assertEquals(R.drawable.icon_single_selected, shadowOf(never.getDrawable()).getCreatedFromResId());
        click(edit, R.id.chose_alarm_task);
        pick(3);
        click(edit, R.id.save_alarm);
        idle(100);
        // A one-time timer carries the next 23:59 as month and day in place of the weekday mask:
        // today, unless 23:59 has passed, then tomorrow; for example, a run on 31 Dec at 23:59:30
        // expects 1 Jan.
        LocalDateTime at = LocalDateTime.now().withHour(23).withMinute(59).withSecond(0).withNano(0);
        if (!at.isAfter(LocalDateTime.now())) at = at.plusDays(1);
        assertArrayEquals(bytes(2, 5, 0x82, at.getMonthValue(), at.getDayOfMonth(), 23, 59, 0, 1), last());
        assertEquals(0x8001, sent().get(0).address);
        String name = AppState.getInstance().getMesh().name;
        // Group timers are stored in the mesh's alarm string as JSON; the one with id 5 must hold
        // mode 3 and the group's address.
        AlarmInfo alarm = JsonUtils.parseAlarms(AppState.getMeshTable().getAllMeshes().get(name).mAlarmStr).get(5);
        assertEquals(3, alarm.mode);
        assertEquals(0x8001, alarm.groupAddress);

        // the whole network's list shows the group's timer and switches it on the group's lamps
        page = more(7, 0xFFFF, false);
        // The network list names the group, and switching the timer off sends the off frame to
        // 0x8001 and updates the JSON.
        View row = row(page, 0);
        assertEquals("Hall", text(row, R.id.group_name));
        ((SwitchCompat) row.findViewById(R.id.alarm_status)).setChecked(false);
        idle(50);
        assertArrayEquals(bytes(1, 5, 0, 0, 0, 0, 0, 0), last());
        assertEquals(0x8001, sent().get(0).address);
        assertFalse(JsonUtils.parseAlarms(AppState.getMeshTable().getAllMeshes().get(name).mAlarmStr).get(5).enabled);
    }

    /** Sets a start time in the open day/night time dialog and saves it. */
    private static void setStart(Activity a, int hour, int minute) {
        // Sets the picker in the most recent dialog, which the click on a start-time row has just
        // opened.
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time);
        picker.setHour(hour);
        picker.setMinute(minute);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        idle(50);
    }

    @Test
    public void dayNightRhythmIsSentSavedAndShownAgain() {
        MoreActivity page = more(6, 1, false);
        click(page, R.id.day_start_time);
        setStart(page, 18, 30);
        // The duration dialogs are saved without changes, keeping their default durations.
        click(page, R.id.day_durtime);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        click(page, R.id.night_start_time);
        setStart(page, 6, 15);
        click(page, R.id.night_durtime);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();

        // Switching day on sends the day timer, id 0x0F at 18:30, followed by an off-shaped frame
        // for id 0x10, the night timer that is not yet on.
        click(page, R.id.iv_day_switch);
        idle(400);
        List<Lamps.Frame> frames = sent();
        assertArrayEquals(bytes(2, 0x0F, 0x92, 0, 0x7F, 18, 30, 0, 0x0F, 1), frames.get(0).params);
        assertArrayEquals(bytes(1, 0x10, 0, 0, 0, 0, 0, 0, 0), frames.get(1).params);

        click(page, R.id.iv_night_switch);
        idle(400);
        assertArrayEquals(bytes(2, 0x10, 0x92, 0, 0x7F, 6, 15, 0, 0x10, 1), last());

        // Switching day off puts its off frame second to last, so one more frame follows it.
        click(page, R.id.iv_day_switch);
        idle(400);
        frames = sent();
        assertArrayEquals(bytes(1, 0x0F, 0, 0, 0, 0, 0, 0, 0), frames.get(frames.size() - 2).params);
        // The stored bean holds both switch states and the start times that were picked.
        DayNightBean bean = AppState.getDeviceDao().queryAll().get(1).dayNight;
        assertFalse(bean.daySwitchOn);
        assertTrue(bean.nightSwitchOn);
        assertEquals(18, bean.dayStartHour);
        assertEquals(15, bean.nightStartMinute);

        // On a reopened page, both start times come back zero-padded from storage.
        page = more(6, 1, false);
        assertEquals("18:30", ((TextView) page.findViewById(R.id.tv_day_time)).getText().toString());
        assertEquals("06:15", ((TextView) page.findViewById(R.id.tv_night_time)).getText().toString());
    }

    @Test
    public void dayNightSwitchForADeviceNotStoredAsksForTheTimesFirst() {
        // For a device that is not stored, the switch asks for reasonable times and sends nothing.
        MoreActivity page = more(6, 32, false);
        click(page, R.id.iv_day_switch);
        assertEquals(page.getString(R.string.please_input_reasonable), ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void sunsetStartTimeKeepsTheShownTimeWhenThePickerIsNotMoved() {
        MoreActivity page = more(6, 1, false);
        click(page, R.id.day_start_time);
        setStart(page, 19, 45);
        click(page, R.id.day_durtime);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        click(page, R.id.iv_day_switch);
        idle(400);

        click(page, R.id.rl_day);
        DayNightActivity detail = next(page, DayNightActivity.class);
        // The detail page's time dialog is saved without moving the picker, and it must keep 19:45
        // instead of a default.
        click(detail, R.id.rl_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        assertEquals("19:45", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        // Reset, so last() sees only frames from the detail page's save.
        mark = Lamps.sent.size();
        click(detail, R.id.save_day_night);
        // Saving from the detail page resends the day timer at 19:45 and stores the hour and
        // minute.
        assertArrayEquals(bytes(2, 0x0F, 0x92, 0, 0x7F, 19, 45, 0, 0x0F, 1), last());
        assertEquals(19, AppState.getDeviceDao().queryAll().get(1).dayNight.dayStartHour);
        assertEquals(45, AppState.getDeviceDao().queryAll().get(1).dayNight.dayStartMinute);
    }
}
