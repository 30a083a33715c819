/*
 * Drives the lamp control screen (ContentActivity and the fragment it picks per lamp) with
 * simulated taps, drags and slider touches, then checks both the frames recorded in Lamps.sent and
 * the state the addressed lamp ends up in. Each test opens the screen with open(), which records
 * in mark how many frames were already sent. sent() and last() then look only at frames after that
 * point, so frames from startup and screen setup never match. Most gestures end in pause(), which
 * advances the wall clock and the main looper together. That keeps consecutive user actions
 * outside the screens' send throttle.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.braralor.meshlamp.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;
import unnamed.BreathTabFragment;
import unnamed.ColorLampFragment;
import unnamed.CommandSender;
import unnamed.DeviceCtrlFragment;
import unnamed.FourChannelCtrlFragment;
import unnamed.LightColorFragment;
import unnamed.PwmControlFragment;
import unnamed.SingleChannelFragment;
import unnamed.SwitchFragment;
import unnamed.WarmCoolFragment;

/** The lamp control screens (ContentActivity and its fragments), driven against the stand-in lamps. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
    /**
     * Opcodes compared against Frame.opcode in their unsigned 0..255 form; CommandSender constants
     * are masked with 0xFF below for the same comparison.
     */
    private static final int LIGHT = 0xE2, ALARM = 0xE5;
    /**
     * Index into Lamps.sent taken when the current screen finished opening; frames before it
     * belong to startup or to an earlier screen.
     */
    private int mark;

    /** A fresh install started as the user starts it: launcher, then the main list logs in and finds the lamps. */
    @Before
    public void startApp() {
        Screens.startMain();
        // One second of looper time lets the main list finish logging in and discovering the lamps
        // before any control screen is opened.
        idle(1000);
    }


    /** The user's next move comes 100 ms later on the wall clock too: the screens' 80 ms send throttle reads it. */
    private static void pause() {
        try {
            // Sleeping alone would not run queued work; the idle that follows runs it at the new
            // wall-clock time.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

    /** Lets the screen run for ms in real time, the main looper's clock in step with the wall clock (as on a phone). */
    private static void realTime(long ms) {
        // Each pass sleeps 16 ms and then runs 16 ms of looper time, so 1500 ms comes to about 94
        // passes and timers see the same clock the throttle reads.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(16);
        }
    }

    /** Opens the control screen of a lamp as the main list does on a long press. */
    private ContentActivity open(int address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("mCurrMeshAddress", address).putExtra("page_type", 0).putExtra("brightness", 100);
        // setup() takes the activity through create, start and resume, and the 300 ms idle lets
        // the fragment attach and send its opening frames.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        idle(300);
        // Taken after the idle so the opening frames fall before mark and never match sent() or
        // last().
        mark = Lamps.sent.size();
        return activity;
    }

    /** Params of the frames with this opcode sent since the screen opened. */
    private List<byte[]> sent(int opcode) {
        List<byte[]> out = new ArrayList<>();
        // Iterates over a snapshot of the slice from mark to the end, so frames appended during
        // the loop do not disturb this pass.
        for (Lamps.Frame f : new ArrayList<>(Lamps.sent.subList(mark, Lamps.sent.size()))) {
            if (f.opcode == opcode) out.add(f.params);
        }
        return out;
    }

    private byte[] last(int opcode) {
        List<byte[]> frames = sent(opcode);
        // Fails with the opcode in hex when nothing matched, rather than throwing an index error
        // below.
        assertFalse("no frame 0x" + Integer.toHexString(opcode), frames.isEmpty());
        return frames.get(frames.size() - 1);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // The cast keeps the low eight bits, so 255 and 0xFF both become -1 and match the signed
        // bytes in a frame's params.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle() hands the event back to the
        // MotionEvent pool once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags a finger over the wheel to the edge at the given angle (0 = right, 180 = left) and lifts it. */
    private static void pickEdge(Activity a, double degrees) {
        pickEdge(a, degrees, () -> { });
        pause();
    }

    /** The same drag, with between run after the finger goes down and after it moves. */
    private static void pickEdge(Activity a, double degrees, Runnable between) {
        View wheel = a.findViewById(R.id.custom_view_color_picker_view);
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        // A radius of 1000 px from the centre is used instead of the wheel's own radius; at 180
        // degrees this gives x = cx - 1000 and y very close to cy, and screen y grows downward, so
        // 90 degrees points below the centre.
        float x = cx + (float) (1000 * Math.cos(Math.toRadians(degrees)));
        float y = cy + (float) (1000 * Math.sin(Math.toRadians(degrees)));
        // Down at the centre, then a move out to the edge point, then up there, so the screen sees
        // a whole drag rather than a tap.
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy);
        between.run();
        touch(wheel, MotionEvent.ACTION_MOVE, x, y);
        between.run();
        touch(wheel, MotionEvent.ACTION_UP, x, y);
    }

    /** Slides a bar to the fraction and lifts the finger. */
    private static void slide(View bar, float fraction) {
        // The touch lands at r + fraction × (width − 2r), with r half the bar's height: on a 400 ×
        // 40 bar, r is 20 and fraction 0.5 gives x = 20 + 0.5 × 360 = 200, while 0 and 1 give the
        // two ends inset by r.
        float r = bar.getHeight() / 2f, x = r + fraction * (bar.getWidth() - 2 * r);
        touch(bar, MotionEvent.ACTION_DOWN, x, r);
        touch(bar, MotionEvent.ACTION_UP, x, r);
        pause();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        pause();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachLampTypeOpensItsControlFragment() {
        Class<?>[] expected = {LightColorFragment.class, WarmCoolFragment.class, SingleChannelFragment.class,
                SingleChannelFragment.class, FourChannelCtrlFragment.class, FourChannelCtrlFragment.class,
                PwmControlFragment.class, ColorLampFragment.class, SwitchFragment.class, DeviceCtrlFragment.class,
                DeviceCtrlFragment.class};
        // Addresses 1 to 11 are matched against expected[address - 1], so the array order is the
        // per-address lamp type order.
        for (int address = 1; address <= expected.length; address++) {
            ContentActivity a = open(address);
            assertEquals("lamp " + address, expected[address - 1],
                    a.getSupportFragmentManager().findFragmentById(R.id.activity_content).getClass());
        }
        // Address 0x8001, outside the 1 to 11 range, also gets DeviceCtrlFragment.
        assertEquals(DeviceCtrlFragment.class,
                open(0x8001).getSupportFragmentManager().findFragmentById(R.id.activity_content).getClass());
    }

    @Test
    public void deviceCtrlWheelSendsTheColourOnLiftAndWhitePresetSendsItsLevel() {
        ContentActivity a = open(11);
        // the finger lifts within the 80 ms send throttle of a swatch tap
        a.findViewById(R.id.iv_ctrl_1).performClick();
        pickEdge(a, 180);
        // The lamp's channel array is checked as well as the frame, to show that the lamp applied
        // the colour and not only that it was sent.
        assertArrayEquals(bytes(9, 0, 255, 255, 0, 0, 0, 1, 7), last(LIGHT));
        assertEquals(0, Lamps.lamp(11).channels[0]);
        assertEquals(255, Lamps.lamp(11).channels[2]);

        // change_mode switches the screen to its white presets, so the preset key that follows
        // sends a white level instead of a colour.
        click(a, R.id.change_mode);
        click(a, R.id.iv_ctrl_4);
        // preset 4 of the white curve: (int) (255 * 0.6) = 153, white 102
        assertArrayEquals(bytes(9, 0, 0, 0, 102, 153, 0, 0, 0x18), last(LIGHT));
        assertEquals(102, Lamps.lamp(11).channels[3]);
    }

    @Test
    public void warmCoolWheelAndPresetSendWarmWhiteFrames() {
        ContentActivity a = open(2);
        a.findViewById(R.id.iv_ctrl_1).performClick();
        pickEdge(a, 0);
        // Angle 0 is the wheel's right edge.
        assertArrayEquals(bytes(9, 0, 0, 0, 0, 255, 0, 1, 0x18), last(LIGHT));
        click(a, R.id.iv_ctrl_4);
        // This preset's level is split over bytes 4 and 5 as 128 and 127, and the lamp's channel 4
        // takes the 127.
        assertArrayEquals(bytes(9, 0, 0, 0, 128, 127, 0, 0, 0x18), last(LIGHT));
        assertEquals(127, Lamps.lamp(2).channels[4]);
    }

    @Test
    public void singleChannelPresetSendsItsLevel() {
        ContentActivity a = open(3);
        click(a, R.id.iv_ctrl_2);
        // The preset's level 50 travels in byte 6, and the lamp reports that value back as its
        // brightness.
        assertArrayEquals(bytes(9, 0, 0, 0, 0xFF, 0, 50, 0, 8), last(LIGHT));
        assertEquals(50, Lamps.lamp(3).brightness);
    }

    @Test
    public void lightColorWheelPresetAndBrightnessBar() {
        ContentActivity a = open(1);
        pickEdge(a, 180);
        assertArrayEquals(bytes(9, 0, 255, 255, 0, 0, 0, 1, 7), last(LIGHT));
        click(a, R.id.iv_ctrl_8);
        assertArrayEquals(bytes(9, 0xFF, 0xC0, 0xCB, 0, 0, 0, 0, 7), last(LIGHT));

        // 0.405 of the track is expected to give 40 three ways: in the brightness frame, in the
        // percentage label and in the lamp's own brightness.
        slide(a.findViewById(R.id.csGrayLevel), 0.405f);
        assertArrayEquals(bytes(40), last(CommandSender.OPCODE_BRIGHTNESS & 0xFF));
        assertEquals("40%", text(a, R.id.device_current_brightness));
        assertEquals(40, Lamps.lamp(1).brightness);
    }

    @Test
    public void onlineReportOfTheLampUpdatesTheBrightnessShown() {
        ContentActivity a = open(1);
        // The lamp's brightness is changed directly on the lamp, with no frame sent; only the
        // lamp's status report can carry the 30 to the screen.
        Lamps.lamp(1).brightness = 30;
        // 2100 ms of looper time is given for that report to arrive and be shown.
        idle(2100);
        assertEquals("30%", text(a, R.id.device_current_brightness));
    }

    @Test
    public void fourChannelWhitePresetSendsWarmThenBrightness() {
        ContentActivity a = open(6);
        click(a, R.id.change_mode);
        click(a, R.id.iv_ctrl_2);
        // The white preset first sends the light frame carrying 50 in byte 6.
        assertArrayEquals(bytes(9, 0, 0, 0, 0, 0xFF, 50, 0, 0x10), last(LIGHT));
        // The separate brightness frame goes out later, so the looper is advanced 300 ms before it
        // is looked up.
        idle(300);
        assertArrayEquals(bytes(50), last(CommandSender.OPCODE_BRIGHTNESS & 0xFF));
        assertEquals(255, Lamps.lamp(6).channels[4]);
    }

    @Test
    public void pwmChannelButtonsSendChannelsAndAllZeroTurnsTheLampOff() {
        ContentActivity a = open(7);
        click(a, R.id.iv_warm_jia);
        // One press of the warm plus key raises warm from 0 to 1, which lands in byte 4 and in the
        // "W 1" label.
        assertArrayEquals(bytes(9, 0, 0, 0, 1, 0, 0, 1, 0x1F), last(LIGHT));
        assertEquals("W 1", text(a, R.id.tv_warm));
        slide(a.findViewById(R.id.csb_cold), 1f);
        assertArrayEquals(bytes(9, 0, 0, 0, 1, 255, 0, 1, 0x1F), last(LIGHT));
        assertEquals(255, Lamps.lamp(7).channels[4]);

        // With cold slid back to 0, the warm minus press brings every channel to zero, and the
        // screen then sends a power-off frame instead of another light frame.
        slide(a.findViewById(R.id.csb_cold), 0f);
        click(a, R.id.iv_warm_jian);
        assertArrayEquals(bytes(0), last(CommandSender.OPCODE_POWER & 0xFF));
        assertFalse(Lamps.lamp(7).on);
    }

    @Test
    public void pwmScreenInRealTimeLeavesTheLampAtTheUsersValuesAndSendsNothingUnasked() {
        ContentActivity a = open(7);
        slide(a.findViewById(R.id.csb_red), 0.5f);
        // Counts the light frames so far, so that any frame sent while the screen sits untouched
        // in real time shows up as a difference.
        int afterDrag = sent(LIGHT).size();
        realTime(1500);
        assertEquals(afterDrag, sent(LIGHT).size());
        assertEquals(127, Lamps.lamp(7).channels[0]);

        // The presses are 300 ms of real time apart, well past the 80 ms throttle, so each press
        // is expected to reach the lamp: three presses give green 3.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.iv_green_jia).performClick();
            realTime(300);
        }
        assertEquals(3, Lamps.lamp(7).channels[1]);
        a.findViewById(R.id.iv_blue_jia).performClick();
        realTime(300);
        a.findViewById(R.id.iv_blue_jia).performClick();
        realTime(300);
        assertEquals("B 2", text(a, R.id.tv_blue));
        assertEquals(2, Lamps.lamp(7).channels[2]);

        // Each step of the drag is followed by 200 ms of real time, so timers can fire in the
        // middle of the gesture; the later 1500 ms lets any delayed sends settle before the
        // channels are read.
        pickEdge(a, 120, () -> realTime(200));
        realTime(1500);
        // Only the first three channels are compared; copyOf trims the rest of the lamp's array.
        assertArrayEquals(new int[]{0, 255, 0}, java.util.Arrays.copyOf(Lamps.lamp(7).channels, 3));
    }

    @Test
    public void pwmScreenShowsTheColourTheLampReports() {
        ContentActivity a = open(7);
        // The colour changes on the lamp side only, so the labels below can show it only through
        // the lamp's status report.
        Lamps.lamp(7).changeColor(9, 200, 30);
        idle(2100);
        assertEquals("R 9", text(a, R.id.tv_red));
        assertEquals("G 200", text(a, R.id.tv_grren));
        assertEquals("B 30", text(a, R.id.tv_blue));
    }

    @Test
    public void colorLampWheelSendsTheColour() {
        ContentActivity a = open(8);
        pickEdge(a, 0);
        assertArrayEquals(bytes(9, 255, 0, 0, 0, 0, 0, 1, 7), last(LIGHT));
        assertEquals(0, Lamps.lamp(8).channels[1]);
    }

    @Test
    public void switchTogglesOffAndCancelsItsDelayTimer() {
        ContentActivity a = open(9);
        click(a, R.id.img_main_switch);
        // The power frame and the ALARM frame are read after a further 300 ms, so the ALARM frame
        // does not have to go out at the same moment as the click.
        idle(300);
        assertArrayEquals(bytes(0), last(CommandSender.OPCODE_POWER & 0xFF));
        // The test name calls this ALARM frame, with params 1, 1, the cancelling of the delay
        // timer.
        assertArrayEquals(bytes(1, 1), last(ALARM));
        assertFalse(Lamps.lamp(9).on);
        assertEquals(a.getString(R.string.switch_is_off), text(a, R.id.tv_switch));
    }

    @Test
    public void switchDelaySendsTheTimerAndTimingOpensItsTimers() {
        ContentActivity a = open(9);
        click(a, R.id.ll_delay);
        // The delay picker is a PopupWindow, not a Dialog, so it is found through the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_done).performClick();
        idle(100);
        byte[] frame = last(ALARM);
        // Only the length and the first three bytes are fixed by the test; the remaining six bytes
        // are not checked.
        assertEquals(9, frame.length);
        assertArrayEquals(bytes(2, 1, 0x80), java.util.Arrays.copyOf(frame, 3));
        assertTrue(Lamps.lamp(9).alarms.containsKey(1));
        // The timer is expected on both sides: in the lamp's alarms under key 1, and in the app's
        // cached device with mode 0.
        assertEquals(0, AppState.devices.get(9).alarms.get(1).mode);

        click(a, R.id.ll_timing);
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("page_type", 0));
        assertEquals(9, next.getIntExtra("mCurrMeshAddress", 0));
        assertTrue(next.getBooleanExtra("is_control_device", false));
    }

    @Test
    public void modeTabOpensEachModePageForTheLamp() {
        ContentActivity a = open(5);
        click(a, R.id.tv_dev_ctrl_breath);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.activity_content) instanceof BreathTabFragment);
        ListView list = a.findViewById(R.id.more_function_list);
        assertEquals(8, list.getCount());
        for (int page = 0; page < 8; page++) {
            // The position is passed as both the item position and its id; each click starts one
            // MoreActivity, whose intent the next line takes off the queue before the following
            // page is clicked.
            list.performItemClick(null, page, page);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(page, next.getIntExtra("page_type", -1));
            assertEquals(5, next.getIntExtra("mCurrMeshAddress", 0));
        }
    }
}
