/*
 * Drives MoreActivity's light pages 0 to 5 under Robolectric, one page per test, and checks the
 * colour frames that reach lamp LAMP, the sounds played and the dialogs shown. Each test calls
 * open, which builds a page through setup and keeps its controller in page, and closePage tears
 * that controller down afterwards. Colour frames come from the page's Scheduler threads, so checks
 * go through awaitLight, which alternates real sleeps (settle) with looper idling until a 0xE2
 * frame appears. The create listener set in startApp records every MediaPlayer the app makes in
 * players, and lastSound reads the newest one.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.braralor.meshlamp.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import unnamed.ColorConversion;

/** The playful light modes (MoreActivity pages 0..5) against the stand-in lamp 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunModesTest {
    /**
     * Mesh address handed to each page as mCurrMeshAddress; lastLight requires every checked frame
     * to be addressed to it.
     */
    private static final int LAMP = 1;
    /**
     * Controller of the page under the current test; closePage skips teardown when it is null, as
     * after a test has destroyed the page itself.
     */
    private ActivityController<MoreActivity> page;
    /**
     * Filled in creation order by the listener set in startApp, so the last entry is the newest
     * player; JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startApp() {
        // Location, microphone and storage are granted up front so pages do not stop at a
        // permission request; the permission tests deny some of them again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every media source reports a duration of 60000 ms, which the music test later expects as
        // the seek bar's maximum.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Screens.startMain();
        idle(1000);
    }

    /** Ends the page so its repeating Scheduler tasks stop before the next test. */
    @After
    public void closePage() {
        if (page != null) page.pause().stop().destroy();
        // Drops any AudioRecord source a test has set, so the record test's samples do not carry
        // into later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void breathModeSendsTheChosenMode() {
        Activity a = open(0);
        RecyclerView modes = a.findViewById(R.id.show_breath_mode);
        // The item at adapter position 2 must already be laid out, which open's setup and idle
        // provide; otherwise findViewHolderForAdapterPosition returns null and the click fails.
        modes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.breath_img).performClick();
        idle(100);
        assertArrayEquals(new byte[]{0x0A, 3}, lastLight().params);
    }

    @Test
    public void cameraColourSendsTheColourAtThePickedPointOfAPicture() {
        // A 2x1 picture, red in its left pixel and blue in its right, is saved as PNG bytes and
        // served for uri by the content resolver, so each half of the picked image has a known
        // colour.
        Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.RED);
        picture.setPixel(1, 0, Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://pictures/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        Activity a = open(1);
        a.findViewById(R.id.pic_pick).performClick();
        // The pick button must start an ACTION_GET_CONTENT request for a result; the result is
        // then delivered with uri as its data, as a gallery would return it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle(100);

        // drag the marker from the middle of the picture into its left (red) half
        View marker = a.findViewById(R.id.photo_center);
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move goes left by a quarter of photo_pic's width, taking the marker from the
        // picture's middle to the centre of its left half, the red pixel; with a width of 400 the
        // x goes from 10 to -90.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 - a.findViewById(R.id.photo_pic).getWidth() / 4f, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(200);
        // Emptying Lamps.sent once the drag has settled leaves lastFrame null until a new colour
        // frame arrives, so awaitLight returns a frame sent after the drag, red 255, 0, 0 in
        // params bytes 1 to 3.
        Lamps.sent.clear();
        assertArrayEquals(new byte[]{9, (byte) 255, 0, 0, 0, 0, 0, 0, 7}, awaitLight().params);
    }

    @Test
    public void musicPlaysTheAudioLibraryWithNextPauseAndProgress() {
        // AudioLibrary is registered under the authority "media", so the music page's queries
        // there get the two tracks Alpha by Ann and Beta by Bob.
        Robolectric.setupContentProvider(AudioLibrary.class, "media");
        Activity a = open(2);
        TextView name = a.findViewById(R.id.tv_music_name);
        assertEquals("Alpha", name.getText().toString());
        assertEquals("Ann", ((TextView) a.findViewById(R.id.tv_music_singer)).getText().toString());

        a.findViewById(R.id.img_next).performClick();
        // The second of idling after next lets the Beta track play, so the progress checked below
        // is above zero.
        idle(1000);
        assertEquals("Beta", name.getText().toString());
        SeekBar progress = a.findViewById(R.id.sb_music);
        // The maximum equals the 60000 ms duration that startApp gives every media source.
        assertEquals(60000, progress.getMax());
        assertTrue(progress.getProgress() > 0);

        a.findViewById(R.id.img_pause).performClick();
        // Pause must act on the newest player, the one created for Beta.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(players.size() - 1).getState());
    }

    @Test
    public void musicNextTappedBeforeThePlayerIsBoundIsIgnored() {
        Robolectric.setupContentProvider(AudioLibrary.class, "media");
        // Only create, start and resume run here, with no visible step and no idling before the
        // tap, so next is tapped before the page has finished its set-up; the shown track must
        // stay Alpha.
        page = Robolectric.buildActivity(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", 2).putExtra("mCurrMeshAddress", LAMP)).create().start().resume();
        Activity a = page.get();
        a.findViewById(R.id.img_next).performClick();
        idle(300);
        assertEquals("Alpha", ((TextView) a.findViewById(R.id.tv_music_name)).getText().toString());
    }

    @Test
    public void recordModeTurnsTheSpectrumOfTheSoundIntoColour() {
        // nothing to read at first, then a click of 10000 each read: a flat spectrum of 10000 (log10 4)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // True only until the first read, which then reports no samples.
            private boolean first = true;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read fills the buffer with one impulse, 10000 at index 0 and zeros after
                // it; only the first call returns 0 samples, later calls return the full size.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i == 0 ? 10000 : 0);
                boolean empty = first;
                first = false;
                return empty ? 0 : size;
            }
        });
        Activity a = open(2);
        a.findViewById(R.id.iv_record).performClick();
        // log10 of 10000 is 4, giving hue (4 - 2.5) / 2.5 = 0.6 at full saturation and value; the
        // expected params carry that colour's red, green and blue in bytes 1 to 3.
        ColorConversion.HsvColorBuilder color = new ColorConversion.HsvColorBuilder((4 - 2.5) / 2.5, 1.0, 1.0);
        assertArrayEquals(new byte[]{9, (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), 0, 0, 0, 1, 7},
                awaitLight().params);
    }

    @Test
    public void shakeSendsANewColourAndDanceFollowsMotion() {
        // Only create runs here, so the accelerometer is added to the SensorManager before the
        // page goes on through start, postCreate, resume and visible.
        page = Robolectric.buildActivity(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", 3).putExtra("mCurrMeshAddress", LAMP)).create();
        Activity a = page.get();
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        page.start().postCreate(null).resume().visible();
        idle(300);

        // A device lying still, 9.8 on z alone, must send no colour frame.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        settle(100);
        assertNull(Screens.lastFrame(0xE2));
        // A jolt of 12 on x and 16 on z has magnitude 20 (the square root of 144 + 256); only full
        // saturation of the colour it sends is checked, largest channel 255 and smallest 0, so any
        // hue passes.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{12, 0, 16}).build());
        byte[] shake = awaitLight().params;
        int max = Math.max(shake[1] & 0xFF, Math.max(shake[2] & 0xFF, shake[3] & 0xFF));
        int min = Math.min(shake[1] & 0xFF, Math.min(shake[2] & 0xFF, shake[3] & 0xFF));
        assertEquals(255, max);
        assertEquals(0, min);

        a.findViewById(R.id.btn_dance).performClick();
        // Clearing after the dance tap means the frame awaited below is the one the next tilt
        // produces.
        Lamps.sent.clear();
        settle(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, -4.9f, 0}).build());
        // In dance mode a tilt of 9.8 on x and -4.9 on y must come out as red 255, green 127, blue
        // 0.
        assertArrayEquals(new byte[]{9, (byte) 255, 127, 0, 0, 0, 0, 1, 7}, awaitLight().params);

        // hidden, the page follows no motion; shown again, it does
        page.pause().stop();
        settle(100);
        // With sent emptied after pausing, a tilt while the page is stopped must leave lastFrame
        // null.
        Lamps.sent.clear();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        settle(100);
        assertNull(Screens.lastFrame(0xE2));
        page.start().resume();
        // After start and resume the same tilt, 9.8 on y, must come out as pure green.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        assertArrayEquals(new byte[]{9, 0, (byte) 255, 0, 0, 0, 0, 1, 7}, awaitLight().params);
    }

    @Test
    public void teachBabyColourShowsAColourSaysItAndJudgesTaps() {
        // The three arrays run in the same colour order, so one index picks a colour's spoken
        // name, its hue and its answer button.
        int[] names = {R.raw.red_en, R.raw.orange_en, R.raw.yellow_en, R.raw.green_en, R.raw.cyan_en, R.raw.blue_en, R.raw.purple_en, R.raw.pink_en};
        float[] hues = {0, 0.04f, 0.166667f, 0.33333f, 0.472222f, 0.66667f, 0.79f, 0.975f};
        int[] buttons = {R.id.red, R.id.orange, R.id.yellow, R.id.green, R.id.cyan, R.id.blue, R.id.purple, R.id.pink};
        Activity a = open(4);
        int answer = -1;
        // The colour asked for is found from the sound resource of the newest player; a sound
        // matching no entry in names leaves answer at -1 and fails the next check.
        for (int i = 0; i < names.length; i++) if (lastSound() == names[i]) answer = i;
        assertTrue(answer >= 0);
        ColorConversion.HsvColorBuilder color = new ColorConversion.HsvColorBuilder(hues[answer], 1.0, 1.0);
        assertArrayEquals(new byte[]{9, (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), 0, 0, 0, 1, 7},
                awaitLight().params);

        // (answer + 1) % 8 is always another colour's button, wrapping from pink at 7 to red at 0.
        a.findViewById(buttons[(answer + 1) % 8]).performClick();
        assertEquals(R.raw.aha_wong_en, lastSound());
        a.findViewById(buttons[answer]).performClick();
        assertEquals(R.raw.year_right_en, lastSound());

        // closed before the next round is due, the page starts none
        a.findViewById(R.id.x).performClick();
        // The page is destroyed here and page set to null, so closePage skips it; two seconds of
        // idling must then leave the right-answer sound as the last one played.
        page.pause().stop().destroy();
        page = null;
        idle(2000);
        assertEquals(R.raw.year_right_en, lastSound());
    }

    @Test
    public void pinchBombHitSendsTheBombColourAndTheRoundEnds() {
        Activity a = open(5);
        // The round starts with 30S remaining, and the time board must not overlap the close
        // button x.
        assertEquals("30S", ((TextView) a.findViewById(R.id.rest_time)).getText().toString());
        assertFalse(Rect.intersects(onScreen(a.findViewById(R.id.time_board)), onScreen(a.findViewById(R.id.x))));
        View bomb = a.findViewById(R.id.deng0);
        View monkey = a.findViewById(R.id.monkey);
        int[] at = new int[2];
        bomb.getLocationOnScreen(at);
        // The touch begins at the bomb's centre in screen coordinates, the same frame
        // getLocationOnScreen gives.
        float x = at[0] + bomb.getWidth() / 2f, y = at[1] + bomb.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bomb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A short upward move and an idle come before the release, which lands one monkey height
        // above the start.
        bomb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        idle(100);
        bomb.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - monkey.getHeight(), 0));
        idle(3000);
        // A hit must send red 255, 0, 0 and raise the score to 1.
        assertArrayEquals(new byte[]{9, (byte) 255, 0, 0, 0, 0, 0, 1, 7}, awaitLight().params);
        assertEquals("1", ((TextView) a.findViewById(R.id.hits_score)).getText().toString());

        // the round lasts 30 s of wall time (the app reads System.currentTimeMillis)
        Dialog over = null;
        // Up to 180 passes of at least 200 ms of sleep each, so at least 36 s, longer than the 30
        // s round; the loop stops at the first dialog shown.
        for (int i = 0; i < 180 && over == null; i++) {
            settle(200);
            over = ShadowDialog.getLatestDialog();
        }
        assertNotNull(over);
        assertEquals("Game over! You hit the monkey 1 times.",
                ((TextView) over.findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void cameraPermissionRequestInterruptedAsksAgain() {
        Activity a = open(1);
        // Empty permission and result arrays, as after an interrupted request, must raise the
        // no_camera_permission alert again.
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(a.getString(R.string.no_camera_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void musicPermissionRefusedAsksThenClosesThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = open(2);
        // The page must ask with request code 100, the code the result below is delivered with.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        a.onRequestPermissionsResult(100, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Microphone and storage permissions needed",
                shadowOf(tip).getTitle().toString());
        // The message reuses the tip_no_locate_permission string.
        assertEquals(a.getString(R.string.tip_no_locate_permission), shadowOf(tip).getMessage().toString());
        idle(100);
        // getIdentifier finds the platform's alertTitle view inside the dialog, so the check reads
        // the laid-out title text.
        TextView title = tip.findViewById(a.getResources().getIdentifier("alertTitle", "id", "android"));
        assertEquals(0, title.getLayout().getEllipsisCount(title.getLineCount() - 1)); // the title shows whole
        // The negative button must finish the page.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void musicMicrophoneAllowedAloneWithStorageAllowedStartsTheFirstSong() {
        Robolectric.setupContentProvider(AudioLibrary.class, "media");
        // Only the microphone is denied; storage stays granted from startApp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity a = open(2);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The page must ask for just the missing permission.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // Granting it in the shadow before delivering the result, as the system would, lets the
        // page's own permission checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(300);
        // With everything allowed no alert is shown and the first track, Alpha, is loaded.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Alpha", ((TextView) a.findViewById(R.id.tv_music_name)).getText().toString());
    }

    /** The device's audio library: two tracks. */
    public static class AudioLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets both rows whatever the uri, selection, args or order; each row
            // holds an id, a title and an artist, so the projection must list exactly three
            // columns, or MatrixCursor.addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, "Alpha", "Ann"});
            cursor.addRow(new Object[]{2L, "Beta", "Bob"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the type audio/mpeg.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert, delete and update change nothing and report no
            // result.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds MoreActivity for pageType with LAMP as its mesh address, runs setup (create, start,
     * postCreate, resume, visible), keeps the controller in page for closePage and idles 300 ms.
     */
    private Activity open(int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", pageType).putExtra("mCurrMeshAddress", LAMP);
        page = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        idle(300);
        return page.get();
    }

    /**
     * Screen rectangle of a view, used to check that two views do not overlap.
     */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /**
     * Resource id given to the newest player; throws IndexOutOfBoundsException when the app has
     * created none.
     */
    private int lastSound() {
        return players.get(players.size() - 1).getSourceResId();
    }

    /**
     * The newest 0xE2 frame that Screens records; the test fails if there is none or if it is
     * addressed to another lamp.
     */
    private static Lamps.Frame lastLight() {
        Lamps.Frame frame = Screens.lastFrame(0xE2);
        assertNotNull(frame);
        assertEquals(LAMP, frame.address);
        return frame;
    }

    /** Waits for a colour frame that a Scheduler thread sends. */
    private static Lamps.Frame awaitLight() {
        // Up to 50 rounds of settle(30), at least 1.5 s of sleep, stopping at the first frame; if
        // none arrives, lastLight fails the test.
        for (int i = 0; i < 50 && Screens.lastFrame(0xE2) == null; i++) {
            settle(30);
        }
        return lastLight();
    }

    /** Lets the Scheduler threads and the main looper run for about ms of wall time. */
    private static void settle(long ms) {
        try {
            // The real sleep lets Scheduler threads run on wall time, and idle then runs what they
            // posted to the main looper; an interrupt fails the test through AssertionError.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

}
