/*
 * Exercises the settings pages reached from the main screen, chiefly the network page. settings()
 * and page() click a view and open the intent it started with Screens.open. Network rows are found
 * by their shown name in the network list, and popups and dialogs are reached through
 * Robolectric's latest-shown lookups. The QR tests decode the code the share popup shows with
 * ZXing, then feed it to the scanner either as a synthetic camera preview frame built by frame()
 * or as a PNG picked from the album. Results are checked on screen, in PreferenceStore and in
 * AppState's mesh table.
 */
package com.braralor.meshlamp;

import static com.braralor.meshlamp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.PopupWindow;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.BitmapLuminanceSource;
import unnamed.CameraManager;
import unnamed.ColorConversion;
import unnamed.PreferenceStore;

/** Settings rows, the network page (create, switch, delete, share, import by QR) and adding lamps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NetworkSettingsTest {

    /** The main screen's settings icon opens the settings (page 0). */
    static Activity settings(MainActivity main) {
        // open builds and sets up the started activity and idles 100 ms, so the returned page is
        // laid out and ready to click.
        main.findViewById(R.id.enter_setting).performClick();
        return open(next(main));
    }

    /** A settings row; returns the page it opens. */
    static Activity page(Activity settings, int rowId) {
        // next consumes the next intent the settings activity started, so each row click must be
        // followed by exactly one open before the next row is clicked.
        settings.findViewById(rowId).performClick();
        return open(next(settings));
    }

    /**
     * Scans only the rows the RecyclerView has laid out and returns null when no shown name
     * matches. A caller that clicks on the result then fails with an exception.
     */
    static View row(Activity networks, String name) {
        RecyclerView list = networks.findViewById(R.id.network_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.network_name)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Counts the adapter's items, so rows off screen are included, unlike in row().
     */
    static int rows(Activity networks) {
        return ((RecyclerView) networks.findViewById(R.id.network_list)).getAdapter().getItemCount();
    }

    /**
     * The popup most recently shown anywhere in the application, such as the add menu or the share
     * popup.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Clicks a view inside the latest popup and gives its handler 100 ms of looper time.
     */
    static void popupClick(int id) {
        popup().getContentView().findViewById(id).performClick();
        idle(100);
    }

    /** + , "add a network", type the name, OK. */
    static void createNetwork(Activity networks, String name) {
        // The add button opens a menu popup, and its local option opens the name dialog. After OK
        // the 1500 ms idle covers creating and logging in to the network. A rejected name leaves
        // the dialog open.
        networks.findViewById(R.id.add_new_network).performClick();
        popupClick(R.id.local_add_new_network);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText(name);
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        idle(1500);
    }

    /**
     * Idles first so a toast posted by the last click is shown. If no new toast appeared, the text
     * of an earlier one is returned.
     */
    static String toast() {
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        MainActivity main = startMain();
        Activity settings = settings(main);
        Activity language = page(settings, R.id.set_language);
        // Language is page_type 0 of the settings screen and networks is page_type 1, while the
        // about row opens a different activity that shows the version.
        assertEquals(0, language.getIntent().getIntExtra("page_type", -1));
        assertNotNull(language.findViewById(R.id.chose_english));
        Activity networks = page(settings, R.id.enter_network_setting);
        assertEquals(1, networks.getIntent().getIntExtra("page_type", -1));
        assertNotNull(row(networks, networks.getString(R.string.defalut_home)));
        Activity about = page(settings, R.id.rl_more_setting_info);
        assertEquals(ThirdContentActivity.class, about.getClass());
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.app_info_version)).getText().toString());
    }

    @Test
    public void createSwitchAndDeleteNetworks() throws Exception {
        MainActivity main = startMain();
        Activity networks = page(settings(main), R.id.enter_network_setting);

        // An empty name is refused with a toast and the dialog stays open. The test then reuses
        // the open dialog to try the default network's name, which is refused as well.
        createNetwork(networks, "");
        assertEquals(networks.getString(R.string.name_can_not_null), toast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_network_name)).setText("Fulife");
        ShadowDialog.getLatestDialog().findViewById(R.id.add_new_network_ok).performClick();
        assertEquals(networks.getString(R.string.cant_create_network), toast());
        ShadowDialog.getLatestDialog().dismiss();

        // A successful create adds a second row and makes Home2 the current network, both in
        // preferences and in the mesh table.
        createNetwork(networks, "Home2");
        assertEquals(2, rows(networks));
        assertEquals("Home2", PreferenceStore.getMeshAccount());
        assertTrue(AppState.getMeshTable().getAllMeshes().containsKey("Home2"));
        // Creating a name that already exists is refused, and the dialog stays open until it is
        // dismissed.
        createNetwork(networks, "Home2");
        assertEquals(networks.getString(R.string.network_is_exist), toast());
        ShadowDialog.getLatestDialog().dismiss();

        // the default and the current network stay
        row(networks, networks.getString(R.string.defalut_home)).findViewById(R.id.delete_network).performClick();
        // Neither the default network nor the current one (Home2 at this point) can be deleted.
        // Each attempt only shows a reminder toast.
        assertEquals(networks.getString(R.string.delete_default_network_reminder), toast());
        row(networks, "Home2").findViewById(R.id.delete_network).performClick();
        assertEquals(networks.getString(R.string.delete_current_network_reminder), toast());

        // Choosing the default row switches preferences and the loaded mesh back to it and logs in
        // again within 1500 ms. This makes Home2 deletable.
        row(networks, networks.getString(R.string.defalut_home)).findViewById(R.id.chose_current_network).performClick();
        idle(1500);
        assertEquals("Fulife", PreferenceStore.getMeshAccount());
        assertEquals("Fulife", AppState.getInstance().getMesh().name);
        assertTrue(TelinkLightService.Instance().isLogin());

        row(networks, "Home2").findViewById(R.id.delete_network).performClick();
        idle(1500);
        assertEquals(1, rows(networks));
        // the tables are dropped on the app's background Scheduler
        for (int i = 0; i < 50 && AppState.getMeshTable().getAllMeshes().containsKey("Home2"); i++) {
            // Polls in real time, up to 50 × 100 ms = 5 s, because work on another thread is not
            // driven by advancing the looper clock.
            Thread.sleep(100);
        }
        assertFalse(AppState.getMeshTable().getAllMeshes().containsKey("Home2"));
    }

    @Test
    public void sharedQrCodeImportedByScanningAddsTheNetwork() throws Exception {
        MainActivity main = startMain();
        ThirdContentActivity networks = (ThirdContentActivity) page(settings(main), R.id.enter_network_setting);
        createNetwork(networks, "Home2");
        // The share popup shows the network as a QR bitmap. Decoding it gives JSON text that holds
        // the network name, and the assert message prints the text if the check fails.
        row(networks, "Home2").findViewById(R.id.share).performClick();
        ImageView qr = popup().getContentView().findViewById(R.id.qr_code_img);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(code)))).getText();
        assertTrue(text, text.contains("\"meshNetName\":\"Home2\""));
        popup().dismiss();

        // Home2 is made non-current and deleted, so the scan below has to bring it back, taking
        // the row count from 1 to 2.
        row(networks, networks.getString(R.string.defalut_home)).findViewById(R.id.chose_current_network).performClick();
        idle(1500);
        row(networks, "Home2").findViewById(R.id.delete_network).performClick();
        idle(1500);
        assertEquals(1, rows(networks));

        networks.findViewById(R.id.add_new_network).performClick();
        // The scan option starts the scanner for a result with request code 1, which is the code
        // the result is later delivered with.
        popupClick(R.id.scan_qr_code_add_network);
        ShadowActivity.IntentForResult scan = shadowOf(networks).getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        // The camera permission is granted before the scanner opens, so the scanner gets past its
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = (CaptureActivity) open(scan.intent);
        SurfaceView surface = capture.findViewById(R.id.scanner_view);
        // Robolectric's fake surface holder does not report surface creation by itself, so each
        // registered callback is told here, as a real surface would be.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Hands the camera one preview frame that holds the shared code inside the scanner's
        // framing rectangle.
        shadowOf(CameraManager.getInstance().camera).invokePreviewCallback(frame(code));
        // Alternates 20 ms of real sleep with 20 ms of looper time, for at most 100 rounds, so
        // both background work and posted main-thread work can run. It stops as soon as the
        // scanner finishes.
        for (int i = 0; i < 100 && !capture.isFinishing(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The scanner's result intent goes back to the network page under the request that started
        // it. After 1500 ms Home2 is listed again and is the current network.
        shadowOf(networks).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        idle(1500);
        assertEquals(2, rows(networks));
        assertNotNull(row(networks, "Home2"));
        assertEquals("Home2", PreferenceStore.getMeshAccount());
    }

    /** A camera preview frame (landscape, luminance first) that shows the code in the scanner's frame. */
    static byte[] frame(Bitmap code) {
        // A preview buffer is width × height luminance bytes followed by half as many chroma
        // bytes, the 4:2:0 layout. For example, 1280 × 720 gives 921600 + 460800 = 1382400 bytes.
        Point camera = CameraManager.getInstance().configManager.getCameraResolution();
        Rect rect = CameraManager.getInstance().getFramingRectInPreview();
        byte[] data = new byte[camera.x * camera.y * 3 / 2];
        // Every byte starts at 255, so the area around the code reads as white.
        Arrays.fill(data, (byte) 255);
        // The code is drawn as the largest square that fits the framing rectangle and scaled by
        // nearest sampling. Screen pixel x takes bitmap column x × width / size.
        int size = Math.min(rect.width(), rect.height());
        for (int y = 0; y < size; y++) {
            // Screen column x becomes preview row camera.y − 1 − rect.left − x, and screen row y
            // becomes preview column rect.top + y. With camera 1280 × 720, rect.left 100, rect.top
            // 200 and x = y = 0, the index is 200 + 619 × 1280 = 792520. Casting the ARGB pixel to
            // a byte keeps its low 8 bits: 0 for black and 255 for white.
            for (int x = 0; x < size; x++) {
                // the frame is turned 90 degrees from the portrait screen
                data[rect.top + y + (camera.y - 1 - rect.left - x) * camera.x] =
                        (byte) code.getPixel(x * code.getWidth() / size, y * code.getHeight() / size);
            }
        }
        return data;
    }

    @Test
    public void aPictureFromTheAlbumIsDecoded() throws Exception {
        // The album test needs no main screen. It encodes JSON as a 240 × 240 QR bitmap and saves
        // it as a PNG in the cache directory for the picker to return.
        Bitmap code = ColorConversion.toBitmap(new QRCodeWriter().encode("{\"meshNetName\":\"Office\"}", BarcodeFormat.QR_CODE, 240, 240));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner is built on its own with no starting intent, so its result is read straight
        // from its shadow.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.qr_code_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file's Uri is delivered as the pick result. The scanner decodes the picture
        // and finishes with RESULT_OK and the exact encoded text under res_text.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("{\"meshNetName\":\"Office\"}", shadowOf(capture).getResultIntent().getStringExtra("res_text"));
    }

    @Test
    public void addLampsMovesTheFoundLampsIntoTheNetwork() {
        MainActivity main = startMain();
        Activity networks = page(settings(main), R.id.enter_network_setting);
        createNetwork(networks, "Home2");
        // A network row's add-device button starts the lamp search screen for that row's network.
        row(networks, "Home2").findViewById(R.id.add_device).performClick();
        Intent intent = next(networks);
        assertEquals(ScanDeviceActivity.class.getName(), intent.getComponent().getClassName());

        Activity scan = open(intent);
        // After 2000 ms the search has listed all 12 lamps. The 5000 ms after OK covers moving
        // them, and the success count is shown as text.
        idle(2000);
        assertEquals(12, ((ListView) scan.findViewById(R.id.cv_added_devices)).getCount());
        scan.findViewById(R.id.add_new_device_ok).performClick();
        idle(5000);
        assertEquals("12", ((TextView) scan.findViewById(R.id.add_device_success_num)).getText().toString());
        assertTrue(TelinkLightService.Instance().isLogin());
        // The app is logged in to the new network, and the lamps answer there.
        assertNotNull(Lamps.lamp(12)); // the network logged in to now holds them

        // they left the factory network: a new search finds none
        Activity again = open(intent);
        idle(2000);
        assertEquals(0, ((ListView) again.findViewById(R.id.cv_added_devices)).getCount());
    }
}
