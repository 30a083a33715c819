/*
 * Checks the link between the app's state and the simulated lamps. Before each test,
 * Screens.startMain brings the app up logged in, so AppState.devices is filled from the lamps'
 * reports, keyed by mesh address. Tests either send commands through CommandSender or change the
 * Lamps simulation, advance the main looper, and then compare AppState, the simulated lamps and
 * the frames recorded in Lamps.sent.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.braralor.meshlamp.Screens.idle;


import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Lamps;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppState;
import unnamed.CommandSender;

/** The app logs in to its network through the light service and talks to the lamps. */
@RunWith(RobolectricTestRunner.class)
public class MeshLinkTest {
    /**
     * Runs before every test because each one needs a fresh, logged-in app. Static state would
     * otherwise carry over between tests.
     */
    @Before
    public void startApp() {
        Screens.startMain();
    }


    @Test
    public void loginShowsEveryLampOnlineWithItsType() {
        assertTrue(TelinkLightService.Instance().isLogin());
        idle(3000);
        // After 3000 ms every one of the 12 lamps has reported. devices.get(2) is the lamp at mesh
        // address 2.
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
        // The newest recorded frame carries the opcode byte of the on/off command just sent.
        assertEquals(0xC1, Lamps.sent.get(Lamps.sent.size() - 1).opcode);
    }

    @Test
    public void groupCommandReachesOnlyMembers() {
        // Lamp 3 joins group 0x8001 before the brightness command is sent to the group address.
        // Lamp 4 was not added, so it keeps 100 while lamp 3 goes to 40.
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
        // 2100 ms passes with lamp 5 silent, after which only lamp 5 is shown offline and its
        // neighbour at address 6 stays on.
        idle(2100);
        assertEquals(ConnectionStatus.OFFLINE, AppState.devices.get(5).connectionStatus);
        assertEquals(ConnectionStatus.ON, AppState.devices.get(6).connectionStatus);
    }
}
