/*
 * Checks what the launcher does on start-up and what ends up in storage. Before each test,
 * Screens.freshInstall clears the static singletons, and launch() then sets up LauncherActivity
 * and advances the main looper 1100 ms. Tests read the database with raw SQL through
 * DatabaseManager, read the network and lamps AppState loaded, and read the intents the launcher
 * started. Location is granted only where a test grants it, so both the granted path and the
 * denied path with its rationale dialog are covered.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppState;
import unnamed.DataTableFactory;
import unnamed.DatabaseManager;
import unnamed.MeshDeviceInfo;
import unnamed.PreferenceStore;

/** Start-up and storage: the launcher's data path, the stores, and the location permission flow. */
@RunWith(RobolectricTestRunner.class)
public class StartupStorageTest {

    /**
     * The two location permissions, in the order the denial test pairs with its two result codes.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    /**
     * The 1100 ms idle lets the launcher's delayed start-up work run before the test looks at
     * storage or started intents.
     */
    private LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return activity;
    }

    /**
     * Binds args to the query's placeholders and returns the first column of the first row as
     * text, or null when no row matches. The cursor is closed by try-with-resources.
     */
    private static String text(String sql, String... args) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void firstLaunchCreatesTheFulifeNetwork() {
        launch();

        // The first launch stores the account, and user_info records the default network as the
        // most recent one along with the name of its mesh table. That table's row names a device
        // table and a group table, and sqlite_master confirms that both tables exist. The network
        // starts with no lamps.
        assertEquals("MeshLamp", PreferenceStore.getAccount());
        assertEquals("Fulife", text("SELECT recently_mesh FROM user_info WHERE account=?", "MeshLamp"));
        assertEquals("DefaultMesh", text("SELECT mesh_table FROM user_info WHERE account=?", "MeshLamp"));
        assertEquals("DFulife", text("SELECT device_table_name FROM DefaultMesh WHERE account=?", "Fulife"));
        String groupTable = text("SELECT group_table_name FROM DefaultMesh WHERE account=?", "Fulife");
        assertEquals("table", text("SELECT type FROM sqlite_master WHERE name=?", "DFulife"));
        assertEquals("table", text("SELECT type FROM sqlite_master WHERE name=?", groupTable));
        assertEquals("Fulife", AppState.getInstance().getMesh().name);
        assertEquals(0, AppState.devices.size());
    }

    @Test
    public void laterLaunchReloadsTheChosenNetworkWithItsLamps() {
        launch();
        // the user creates and picks the network "Home", and a lamp is found in it (as NetworkList and MainActivity do)
        DataTableFactory.getInstance().insertRecord("Home", "Home", "2846", "");
        // The device DAO is pointed at Home's device table before the insert, so the lamp is
        // stored with that network. It is stored at address "5", with type 0xA0FF written as a
        // decimal string and brightness 80.
        AppState.getDeviceDao().setTableName(DataTableFactory.getInstance().deviceTableName("Home"));
        AppState.getDeviceDao().insertDevice("light-5", "5", "", "", 0, 0, 0, 0, 0, String.valueOf(0xA0FF), "",
                80, "0.0", "", "", "", "");
        // Marks Home as the most recent network for the stored account, which the next launch
        // reads to decide which network to load.
        AppState.getStorageDao().updateRecentlyMesh("Home", PreferenceStore.getAccount());
        // MainActivity.onDestroy closes the database; the next launch must open it again
        DatabaseManager.getInstance().shutdown();

        // The second launch runs on the same storage after the database was shut down, so the
        // launcher has to reopen it.
        launch();

        assertEquals("Home", AppState.getInstance().getMesh().name);
        MeshDeviceInfo lamp = AppState.devices.get(5);
        assertNotNull(lamp);
        // The lamp is keyed by address 5, and its text fields are parsed back: the type string
        // becomes 0xA0FF, along with the name and brightness 80.
        assertEquals(5, lamp.meshAddress);
        assertEquals(0xA0FF, lamp.deviceType);
        assertEquals("light-5", lamp.name);
        assertEquals(80, lamp.brightness);
    }

    @Test
    public void locationGrantedOpensMainActivity() {
        // With location granted before launch, the launcher goes straight to the main screen and
        // finishes itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);

        LauncherActivity activity = launch();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationDeniedShowsRationaleAndCancelStillOpensMainActivity() {
        LauncherActivity activity = launch();

        // Without the grant, the launcher asks for location with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Consumed so that the next started-activity check sees the launcher's own intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // The denial is delivered by hand for both permissions. The launcher then shows a dialog
        // with the no-location tip, and cancelling it still leads to the main screen once the
        // looper runs the posted work.
        activity.onRequestPermissionsResult(100, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.telink.bluetooth.powersilicon.R.string.tip_no_locate_permission),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
