/*
 * Covers device editing reached from the control screen: the info page, rename, delete, group
 * keys, a scanned control parameter, preset editors and the firmware update. Helpers open a
 * ContentActivity for a lamp, press the icon or preset key that starts InfoChangeActivity, and
 * build that activity from the intent the control screen started. Results are checked at up to
 * three levels: the frames recorded in Lamps.sent, the DFulife table read through DatabaseManager,
 * and the AppState device cache. Only the preset, firmware and lamp-not-found tests skip the
 * database or the cache.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.braralor.meshlamp.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.RoundProgressBar;
import com.braralor.zxing.activity.CaptureActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.ChannelState;
import unnamed.CommandSender;
import unnamed.DatabaseManager;

/** Device editing (InfoChangeActivity pages 2..5) and the firmware update. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditTest {
    @Before
    public void startApp() {
        // Unlike ControlScreensTest, no idle follows startup here; each helper runs its own idle
        // once the screen it opens is built.
        Screens.startMain();
    }


    private static Intent next(Activity from) {
        // Fails at once when the click started no activity, instead of failing later on a null
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The control screen of a lamp, as the device list opens it. */
    private static ContentActivity control(int address) {
        // Only the address is passed, with no page_type or brightness extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("mCurrMeshAddress", address);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        idle(300);
        return activity;
    }

    private static InfoChangeActivity open(Intent intent) {
        assertEquals(InfoChangeActivity.class.getName(), intent.getComponent().getClassName());
        InfoChangeActivity activity = Robolectric.buildActivity(InfoChangeActivity.class, intent).setup().get();
        // 1500 ms lets the page finish loading: the type query it sends, its queries back from the
        // lamp and the display of what they return.
        idle(1500);
        return activity;
    }

    /** The device info page, reached through the control screen's edit icon. */
    private static InfoChangeActivity infoPage(int address) {
        ContentActivity content = control(address);
        content.findViewById(R.id.iv_device_info_change).performClick();
        return open(next(content));
    }

    /** A preset editor, reached by a long press on preset key k of the control screen. */
    private static InfoChangeActivity presetPage(int address, int k) {
        ContentActivity content = control(address);
        // k is a zero-based index into AppState.ivCtrlIds8, so k = 2 presses the third preset key.
        content.findViewById(AppState.ivCtrlIds8[k]).performLongClick();
        return open(next(content));
    }

    /** A finger put down and lifted at the wheel's right edge: full saturation, hue 0 (red). */
    private static void touchWheelEdge(Activity activity) {
        View wheel = activity.findViewById(R.id.custom_view_color_picker_view);
        long t = SystemClock.uptimeMillis();
        // width − 1 keeps the touch one pixel inside the wheel on its right edge, unlike the 1000
        // px drag in ControlScreensTest.
        float x = wheel.getWidth() - 1, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, with no move between them.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    private static Lamps.Frame lastFrame(int opcode, int address) {
        // Searches from the end of the list, so the newest frame matching both opcode and address
        // wins; null when none matches.
        for (int i = Lamps.sent.size() - 1; i >= 0; i--) {
            Lamps.Frame f = Lamps.sent.get(i);
            if (f.opcode == opcode && f.address == address) {
                return f;
            }
        }
        return null;
    }

    private static String deviceName(int address) {
        // try-with-resources closes the cursor; a missing row returns null, which the delete test
        // uses to confirm removal.
        try (Cursor c = DatabaseManager.getInstance().getDatabase().rawQuery(
                "SELECT name FROM DFulife WHERE id=?", new String[]{"" + address})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editIconOpensTheInfoPageWithTypeMacAndFirmware() {
        InfoChangeActivity page = infoPage(2);

        assertEquals(AppState.devices.get(2).name, text(page, R.id.tv_device_name));
        // Opening the page sends a type query to the lamp; the firmware label then shows the
        // reply.
        assertNotNull(lastFrame(CommandSender.OPCODE_GET_TYPE & 0xFF, 2));
        assertEquals("000002_V1.35", text(page, R.id.current_firmware));
        // the control-parameter row is only for PWM lamps (type low byte 0x23)
        assertEquals(View.GONE, page.findViewById(R.id.rl_change_control_param).getVisibility());
    }

    @Test
    public void renameIsSavedAndShownAndAnEmptyNameIsRefused() {
        InfoChangeActivity page = infoPage(2);
        page.findViewById(R.id.rl_change_device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edt_change_group_name_input);

        // A name of only spaces counts as empty.
        input.setText("  ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertEquals(page.getString(R.string.name_can_not_null), ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog stays open, so the same input field can be reused for the
        // valid name.
        assertTrue(dialog.isShowing());

        input.setText("Desk lamp");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("Desk lamp", deviceName(2));
        assertEquals("Desk lamp", AppState.devices.get(2).name);
        assertEquals("Desk lamp", text(page, R.id.tv_device_name));
    }

    @Test
    public void deleteResetsTheLampAndRemovesItsRow() {
        InfoChangeActivity page = infoPage(3);
        page.findViewById(R.id.delete_device).performClick();
        // Confirming the delete opens a second dialog, which is taken from ShadowDialog's latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();
        // 2100 ms of looper time lets the reset, the database delete, the cache removal and the
        // page's finish all complete before anything is checked.
        idle(2100);

        assertNotNull(lastFrame(CommandSender.OPCODE_RESET & 0xFF, 3));
        assertNull(deviceName(3));
        assertNull(AppState.devices.get(3));
        assertTrue(page.isFinishing());
    }

    @Test
    public void keysFollowTheLampsGroupsAndBindIt() {
        // The lamp joins 0x8003 before the page opens, so the third key has to come up selected
        // from the lamp's own group list.
        Lamps.lamp(4).groups.add(0x8003);
        InfoChangeActivity page = infoPage(4);
        ImageView three = page.findViewById(R.id.iv_key_three_select);
        assertEquals(R.drawable.device_set_group_selected, shadowOf(three.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.iv_key_one_select).performClick();
        idle(300);
        Lamps.Frame f = lastFrame(CommandSender.OPCODE_GROUP & 0xFF, 4);
        assertEquals(1, f.params[0]);
        // The group address is stored low byte first: 0x8001 is sent as params[1] = 0x01 and
        // params[2] = 0x80.
        assertEquals(0x8001, (f.params[1] & 0xFF) | (f.params[2] & 0xFF) << 8);
        assertTrue(Lamps.lamp(4).groups.contains(0x8001));
    }

    @Test
    public void scannedControlParameterIsSaved() {
        InfoChangeActivity page = infoPage(7);
        page.findViewById(R.id.rl_change_control_param).performClick();
        // The scanner is started for a result, so the test delivers the scan result itself through
        // receiveResult on this intent.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // a code without the colour-picker flag is refused
        String noFlag = "{\"r\":\"R\",\"g\":\"G\",\"b\":\"B\",\"w\":\"W\",\"c\":\"C\"}";
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", noFlag));
        idle(100);
        assertEquals("error qrCode", ShadowToast.getTextOfLatestToast());
        // A refused code leaves customData null and the page open.
        assertNull(AppState.devices.get(7).customData);
        assertFalse(page.isFinishing());

        String qr = "{\"r\":\"R\",\"g\":\"G\",\"b\":\"B\",\"w\":\"W\",\"c\":\"C\",\"cp\":true}";
        // No idle follows, so the save is expected to be done by the time receiveResult returns.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", qr));
        assertEquals(qr, AppState.devices.get(7).customData);
        // The cache is rebuilt, and customData is checked again so that it must come back from
        // storage and not only from memory.
        AppState.getInstance().resetDeviceCache();
        assertEquals(qr, AppState.devices.get(7).customData);
        assertTrue(page.isFinishing());
    }

    @Test
    public void colourPresetIsSentSavedAndShown() {
        InfoChangeActivity page = presetPage(1, 2);
        touchWheelEdge(page);
        // Arrays.toString prints signed bytes, so 0xFF shows as -1.
        assertEquals("[9, -1, 0, 0, 0, 0, 0, 1, 7]",
                java.util.Arrays.toString(lastFrame(0xE2, 1).params));
        ((EditText) page.findViewById(R.id.color_lump_name)).setText("Red");
        page.findViewById(R.id.color_lump_set_done).performClick();

        ChannelState saved = AppState.getColorLumps(3).get(2);
        assertEquals("Red", saved.name);
        // 0xFFFF0000 is the opaque ARGB colour int for the red sent in the frame above.
        assertEquals(0xFFFF0000, saved.color);
        // A freshly opened control screen for lamp 1 shows the saved name on the third label,
        // matching preset index 2.
        assertEquals("Red", text(control(1), R.id.tv_ctrl_3));
    }

    /** The control screen reads the saved white level under the name the editor writes it. */
    @Test
    public void whitePresetIsSentSavedAndRecalled() {
        InfoChangeActivity page = presetPage(2, 1);
        touchWheelEdge(page);
        assertEquals("[9, 0, 0, 0, 0, -1, 0, 1, 24]",
                java.util.Arrays.toString(lastFrame(0xE2, 2).params));
        ((EditText) page.findViewById(R.id.color_lump_name)).setText("Cool");
        page.findViewById(R.id.color_lump_set_done).performClick();

        ChannelState saved = AppState.getColorLumps(2).get(1);
        assertEquals("Cool", saved.name);
        // The white edge is saved as brightness 255, the same value that appeared as -1 in byte 5
        // of the frame.
        assertEquals(255, saved.brightness);
        assertTrue(page.isFinishing());

        ContentActivity warmCool = control(2);
        assertEquals("Cool", text(warmCool, R.id.tv_ctrl_2));
        warmCool.findViewById(R.id.iv_ctrl_2).performClick();
        idle(100);
        // The recalled frame differs from the editor's frame only in byte 7, which is 0 here and 1
        // there.
        assertEquals("[9, 0, 0, 0, 0, -1, 0, 0, 24]",
                java.util.Arrays.toString(lastFrame(0xE2, 2).params));
    }

    @Test
    public void levelPresetIsSavedAsPercent() {
        InfoChangeActivity page = presetPage(3, 0);
        touchWheelEdge(page);
        ((EditText) page.findViewById(R.id.color_lump_name)).setText("Full");
        page.findViewById(R.id.color_lump_set_done).performClick();

        ChannelState saved = AppState.getColorLumps(0).get(0);
        assertEquals("Full", saved.name);
        // The level is saved as a percentage, so the wheel's full edge is stored as 100.
        assertEquals(100, saved.level);

        page = presetPage(3, 0);
        // The editor is opened a second time on the same key; clearing it removes the saved entry
        // entirely, and no empty entry is left behind.
        page.findViewById(R.id.clear_values_set).performClick();
        assertNull(AppState.getColorLumps(0).get(0));
    }

    @Test
    public void firmwareRowRunsTheUpdateToCompletion() {
        InfoChangeActivity page = infoPage(1);
        page.findViewById(R.id.device_firmware).performClick();
        Intent intent = next(page);
        assertEquals(1, intent.getIntExtra("mCurrMeshAddress", 0));
        // The firmware extra is a float, compared within 0.001.
        assertEquals(1.32f, intent.getFloatExtra("firmware", 0), 0.001f);

        DeviceOTAActivity ota = Robolectric.buildActivity(DeviceOTAActivity.class, intent).setup().get();
        assertEquals(AppState.devices.get(1).name, text(ota, R.id.device_name));
        ota.findViewById(R.id.startOta).performClick();
        RoundProgressBar ring = ota.findViewById(R.id.device_ota_progress);
        boolean rising = false;
        // Runs at most 600 steps of 50 ms, which is 30 s of looper time, and stops as soon as the
        // button reads Done.
        for (int i = 0; i < 600 && !ota.getString(R.string.Done).equals(text(ota, R.id.startOta)); i++) {
            idle(50);
            // rising records whether progress was ever seen strictly between 0 and 100, so a jump
            // straight from 0 to 100 fails.
            rising |= ring.getProgress() > 0 && ring.getProgress() < 100;
        }
        assertTrue(rising);
        assertEquals(ota.getString(R.string.Done), text(ota, R.id.startOta));
        assertEquals(100, ring.getProgress());
        assertEquals(ota.getString(R.string.device_firmware) + ":1.36", text(ota, R.id.device_ota_status));
        assertEquals("1.36", Lamps.lamp(1).firmware);
    }

    @Test
    public void updateOfALampNotFoundReportsFailure() {
        // Address 99 is not among the discovered lamps, so the page shows the unknown-device name
        // and the update can only fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceOTAActivity.class);
        intent.putExtra("mCurrMeshAddress", 99);
        intent.putExtra("firmware", 1.35f);
        DeviceOTAActivity ota = Robolectric.buildActivity(DeviceOTAActivity.class, intent).setup().get();
        assertEquals(ota.getString(R.string.unknow), text(ota, R.id.device_name));
        ota.findViewById(R.id.startOta).performClick();
        String failed = ota.getString(R.string.find_not_device);
        // Allows up to 700 steps of 100 ms, which is 70 s of looper time, for the search to give
        // up.
        for (int i = 0; i < 700 && !failed.equals(text(ota, R.id.device_ota_status)); i++) {
            idle(100);
        }
        assertEquals(failed, text(ota, R.id.device_ota_status));
        assertEquals(0, ((RoundProgressBar) ota.findViewById(R.id.device_ota_progress)).getProgress());
        // no further scan: the update waits for the user to try again
        idle(20000);
        assertEquals(failed, text(ota, R.id.device_ota_status));
        assertEquals(ota.getString(R.string.try_again), text(ota, R.id.startOta));
    }
}
