/*
 * Drives the main screen as a user would and checks what it shows and what it sends. Each test
 * calls Screens.startMain, which resets static state, grants location, runs the launcher and
 * advances the main looper until the main screen has logged in. The main list has two rows, and
 * Screens.row returns the inner list of row 0 (group tiles) or row 1 (lamp tiles). A lamp tile is
 * found by its shown name. Lamp state is changed directly in the Lamps simulation, and
 * Screens.idle then advances the looper clock so the app's status handling and commands run before
 * the asserts.
 */
package com.braralor.meshlamp;

import static com.braralor.meshlamp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.util.List;

import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CommandSender;

/** Main screen: the list of the network's groups and lamps, its status upkeep and its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    /**
     * Finds the tile whose shown name is lamp and returns the resource id its icon drawable was
     * built from, read through Robolectric's drawable shadow, so it can be compared with
     * R.drawable constants. A name that is not shown gives no tile, and the lookup then throws.
     */
    private static int icon(MainActivity main, String lamp) {
        ImageView icon = lamp(main, lamp).findViewById(R.id.iv_device_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenListsTheLampsWithNamesAndTypeIcons() {
        // startMain has already run 3000 ms of looper time after opening the screen, so login and
        // the first lamp reports are done here.
        MainActivity main = startMain();

        assertTrue(TelinkLightService.Instance().isLogin());
        // The login progress bar being hidden is the on-screen sign that login finished.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_login).getVisibility());
        // Row 1 holds the lamps. Twelve tiles are expected, ordered from light-1 to light-12.
        List<String> lamps = texts(row(main, 1), R.id.tv_device_name);
        assertEquals(12, lamps.size());
        assertEquals("light-1", lamps.get(0));
        assertEquals("light-12", lamps.get(11));
        // The icon depends on the lamp's reported type: light-1 and light-5 get different icons,
        // both in their on variant because every lamp starts on.
        assertEquals(R.drawable.icon_device_ceiling_light_on, icon(main, "light-1"));
        assertEquals(R.drawable.icon_device_table_lamp_on, icon(main, "light-5"));
        // The first tile in row 0 is the all-devices group, checked against the localized string
        // rather than a literal.
        assertEquals(main.getString(R.string.all_device), texts(row(main, 0), R.id.group_name).get(0));
    }

    @Test
    public void statusReportsRefreshTheList() {
        MainActivity main = startMain();

        // Changes the simulated lamps behind the app's back. The 2500 ms idle lets the app pick up
        // the changed state before the list is read.
        Lamps.lamp(1).on = false;
        Lamps.lamp(5).online = false;
        idle(2500);

        assertEquals(R.drawable.icon_device_ceiling_light_off, icon(main, "light-1"));
        // An offline lamp is dropped from the lamp tiles rather than greyed out, so the count
        // falls from 12 to 11.
        assertFalse(texts(row(main, 1), R.id.tv_device_name).contains("light-5"));
        assertEquals(11, row(main, 1).getChildCount());
    }

    @Test
    public void tapSwitchesALampAndDoubleTapOpensItsControlScreen() {
        MainActivity main = startMain();

        // A single tap on the icon toggles the lamp. The 500 ms idle lets the tap be handled and
        // the command go out before the sent frames are read.
        tap(lamp(main, "light-1").findViewById(R.id.iv_device_icon), SystemClock.uptimeMillis());
        idle(500);
        // lastFrame returns the newest sent frame whose opcode byte matches. Its address is lamp
        // 1's mesh address, and the simulation shows lamp 1 switched from on to off.
        assertEquals(1, lastFrame(CommandSender.OPCODE_POWER).address);
        assertFalse(Lamps.lamp(1).on);

        // doubleTap sends two taps 120 ms apart and then idles 400 ms, which opens the lamp's
        // control screen instead of toggling it.
        doubleTap(lamp(main, "light-2").findViewById(R.id.iv_device_icon));
        Intent intent = next(main);
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        // The control screen receives the lamp's mesh address in the mCurrMeshAddress extra.
        assertEquals(2, intent.getIntExtra("mCurrMeshAddress", 0));
    }

    @Test
    public void settingsIconOpensSettingsPageZero() {
        MainActivity main = startMain();

        main.findViewById(R.id.enter_setting).performClick();

        Intent intent = next(main);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is opened with page_type 0. The -1 default makes a missing extra
        // fail the assert.
        assertEquals(0, intent.getIntExtra("page_type", -1));
    }
}
