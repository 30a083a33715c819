/*
 * Drives the settings screens under Robolectric and checks the language page, the about page, the
 * QR image save and the version check. Choosing German must close the language page and bring it
 * and the main screen back in that locale. server() writes a one-line data file, points the
 * version.data property at it and starts VersionServer. await() alternates main looper idling with
 * real sleeps so that the HTTP reply can arrive. restore() undoes the property and the locales
 * after each test, so the next one starts in English.
 */
package com.braralor.meshlamp;

import static com.braralor.meshlamp.NetworkSettingsTest.page;
import static com.braralor.meshlamp.NetworkSettingsTest.popup;
import static com.braralor.meshlamp.NetworkSettingsTest.settings;
import static com.braralor.meshlamp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.LocaleManager;
import unnamed.PreferenceStore;
import versionserver.VersionServer;

/** The language page, the about page and the version check against the version server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AboutVersionTest {

    /**
     * The JVM default locale, captured when the test instance is built, so that restore() can put
     * it back after a test changes the language.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // Removed so that a later test does not inherit the data path that server() set.
        System.clearProperty("version.data");
        // LocaleManager is reset as well as the JVM default, since the language test stores German
        // through the app.
        LocaleManager.getInstance().setLocale(Locale.ENGLISH);
        Locale.setDefault(locale);
    }

    /** The server's data says the newest version of the app is newest (null: the app is not listed). */
    static void server(String newest) throws Exception {
        // Each call writes a new temp file, so a second call in the same test (1.0.0, then 1.1.0)
        // points the property at new data rather than editing the old file.
        File data = File.createTempFile("versions", ".txt");
        // With null the file is empty and the app is not listed, which
        // anErrorAnswerReachesCheckError expects to end in a 404; otherwise the single line gives
        // the package name, the newest version, a download address and a last field.
        Files.write(data.toPath(), (newest == null ? "" : "com.telink.bluetooth.powersilicon " + newest
                + " http://update-server.example:8000/app/download default\n").getBytes());
        System.setProperty("version.data", data.getPath());
        // Started only after the property points at the new file.
        VersionServer.start();
    }

    /** Lets the main looper run (in step with the wall clock, for the HTTP round trip) until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds of 20 ms looper time plus a 20 ms sleep, about 6 seconds of wall time
        // in all, before giving up.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        // Checked once more, so a condition that never became true fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    static String title(Dialog dialog) {
        // A null dialog, or one without tv_title, gives null; the tests use this to tell the
        // untitled dialog with a confirm button from the titled new-version offer.
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void chosenLanguageIsStoredAndTheScreensShowIt() {
        MainActivity main = startMain();
        Activity settings = settings(main);
        Activity language = page(settings, R.id.set_language);
        language.findViewById(R.id.chose_german).performClick();
        // Half a second of looper time lets the page apply the choice and close itself.
        idle(500);
        assertTrue(language.isDestroyed());

        // Rebuilt from the same intent, the page must come up in German, with the German mark
        // shown, the English one hidden and the back bar's first child translated.
        Activity again = Robolectric.buildActivity(ThirdContentActivity.class, language.getIntent()).setup().get();
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.VISIBLE, again.findViewById(R.id.german_img).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.english_img).getVisibility());
        assertEquals("Sprache", ((TextView) ((ViewGroup) again.findViewById(R.id.ll_back_view)).getChildAt(0)).getText().toString());

        // the main screen, made again in German, still lists the lamps and a tap switches one
        MainActivity remade = (MainActivity) AppState.activities.get(MainActivity.class.getSimpleName());
        // Gives the recreated main screen time to reload its lamp list before its rows are read.
        idle(3000);
        assertEquals("Gerät", ((TextView) header(remade, 1).findViewById(R.id.tv_main_item_title)).getText().toString());
        // After the restart, row 1 must still list twelve device names.
        assertEquals(12, texts(row(remade, 1), R.id.tv_device_name).size());
        tap(lamp(remade, "light-1").findViewById(R.id.iv_device_icon), SystemClock.uptimeMillis());
        idle(500);
        // The tap on light-1's icon must leave lamp 1 off.
        assertFalse(Lamps.lamp(1).on);
    }

    @Test
    public void aboutShowsTheVersionSavesTheQrImageAndChecksTheVersion() throws Exception {
        // 1.0.0 is also the version the page shows, so the first check finds nothing newer.
        server("1.0.0");
        Activity about = page(settings(startMain()), R.id.rl_more_setting_info);
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.app_info_version)).getText().toString());

        about.findViewById(R.id.we_chat_number).performClick();
        // A long press on the QR image in the popup saves it under external storage.
        popup().getContentView().findViewById(R.id.qr_code_img).performLongClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "acme/acme.png");
        // The wait needs both a file with content and a toast; the toast text must be the success
        // string followed by the file's path.
        await(() -> saved.length() > 0 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(about.getString(R.string.success_photo) + saved, ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.tv_check_version).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        // The no-update answer is a dialog with a confirm button and no title.
        assertEquals(null, title(ShadowDialog.getLatestDialog()));

        // The server restarts with 1.1.0 listed, so the second click finds a newer version and the
        // titled offer ends in "(v1.1.0)".
        server("1.1.0");
        about.findViewById(R.id.tv_check_version).performClick();
        await(() -> title(ShadowDialog.getLatestDialog()) != null);
        assertEquals(about.getString(R.string.find_new_version) + "(v1.1.0)", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void qrImageSaveEndingAfterTheAboutPageClosesIsReported() {
        Activity settings = settings(startMain());
        settings.findViewById(R.id.rl_more_setting_info).performClick();
        ActivityController<ThirdContentActivity> about = Robolectric.buildActivity(ThirdContentActivity.class, next(settings)).setup();
        about.get().findViewById(R.id.we_chat_number).performClick();
        // AsyncTask work is held in this list instead of being run, so the save only runs when the
        // test calls it, after the about page is gone.
        List<Runnable> saves = new ArrayList<>(); // the save waits until the page is closed
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        popup().getContentView().findViewById(R.id.qr_code_img).performLongClick();
        // The about page is fully torn down while the save is still waiting.
        about.pause().stop().destroy();

        // The held save runs only now, and it must still report success.
        saves.get(0).run();
        idle(100);
        File saved = new File(Environment.getExternalStorageDirectory(), "acme/acme.png");
        // The expected text comes from the settings activity, since the about page is destroyed.
        assertEquals(settings.getString(R.string.success_photo) + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenOffersANewVersionOnce() throws Exception {
        server("1.1.0");
        startMain();
        // Starting the main screen checks the version by itself, and a titled offer must appear
        // without any click.
        await(() -> title(ShadowDialog.getLatestDialog()) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(offer.getContext().getString(R.string.find_new_version) + "(v1.1.0)", title(offer));
        assertTrue(PreferenceStore.isNeedUpdate());
        // Cancelling the offer stores 1.1.0 as the local newest version, which keeps the next
        // start from offering it again.
        offer.findViewById(R.id.btn_cancel).performClick();
        assertEquals("1.1.0", PreferenceStore.getLocalNewestVersion());

        startMain();
        // Fixed rounds, about 2 seconds, instead of await, because the expected outcome is that
        // nothing new appears.
        for (int i = 0; i < 100; i++) { // the check goes out again; no second offer
            idle(20);
            Thread.sleep(20);
        }
        // Same dialog object: no later dialog was created.
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainScreenStoresTheCurrentVersionWhenItIsTheNewest() throws Exception {
        server("1.0.0");
        startMain();
        // When the current version is the newest, it is stored, the update flag stays false and no
        // titled dialog appears.
        await(() -> "1.0.0".equals(PreferenceStore.getLocalNewestVersion()));
        assertFalse(PreferenceStore.isNeedUpdate());
        assertEquals(null, title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void anErrorAnswerReachesCheckError() throws Exception {
        server(null);
        startMain();
        // The empty data file makes the server answer 404, which must be logged under the
        // versionCheck tag.
        await(() -> ShadowLog.getLogsForTag("versionCheck").stream().anyMatch(l -> l.msg.endsWith(":404")));
    }
}
