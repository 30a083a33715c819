package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Lamps;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;
import unnamed.CommandSender;
import unnamed.DatabaseManager;
import unnamed.PreferenceStore;

/** Issue 5: the app logs in to its network through the light service and talks to the lamps. */
@RunWith(RobolectricTestRunner.class)
public class MeshLinkTest {
    @Before
    public void startApp() {
        PreferenceStore.appContext = RuntimeEnvironment.getApplication();
        AppState.databaseHelper = null;
        DatabaseManager.instance = null;
        AppState.instance = null;
        AppState.meshTable = null;
        AppState.deviceDao = null;
        AppState.groupDao = null;
        Robolectric.buildActivity(LauncherActivity.class).setup();
        idle(1100);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginShowsEveryLampOnlineWithItsType() {
        assertTrue(TelinkLightService.Instance().isLogin());
        idle(3000);
        assertEquals(12, AppState.devices.size());
        assertEquals(ConnectionStatus.ON, AppState.devices.get(2).connectionStatus);
        assertEquals(0xA401, AppState.devices.get(2).deviceType);
        // the type the lamp reported is stored
        assertEquals(0xC100, AppState.getDeviceDao().queryAll().get(12).deviceType);
    }

    @Test
    public void commandChangesLampAndItsNextReport() {
        CommandSender.setOnOff(2, false);
        idle(200);
        assertFalse(Lamps.lamp(2).on);
        assertEquals(ConnectionStatus.OFF, AppState.devices.get(2).connectionStatus);
        assertEquals(0xC1, Lamps.sent.get(Lamps.sent.size() - 1).opcode);
    }

    @Test
    public void groupCommandReachesOnlyMembers() {
        CommandSender.addToGroup(3, 0x8001);
        idle(200);
        CommandSender.setBrightness(0x8001, 40);
        idle(200);
        assertEquals(40, Lamps.lamp(3).brightness);
        assertEquals(100, Lamps.lamp(4).brightness);
    }

    @Test
    public void lampGoingOfflineIsShownOffline() {
        Lamps.lamp(5).online = false;
        idle(2100);
        assertEquals(ConnectionStatus.OFFLINE, AppState.devices.get(5).connectionStatus);
        assertEquals(ConnectionStatus.ON, AppState.devices.get(6).connectionStatus);
    }
}
