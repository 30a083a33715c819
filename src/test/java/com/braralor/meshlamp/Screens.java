package com.braralor.meshlamp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;
import unnamed.DatabaseManager;
import unnamed.PreferenceStore;

/** Shared steps of the screens tests (not a test): start the app as a user does, find rows, touch views. */
final class Screens {
    /** Robolectric keeps static fields between tests: each test starts as a freshly installed app. */
    static void freshInstall() {
        // Robolectric gives each test a new Application, so the static context must point at this
        // test's one.
        PreferenceStore.appContext = RuntimeEnvironment.getApplication();
        // These statics are cleared so no database, DAO or handler from an earlier test's
        // application carries into this one.
        AppState.databaseHelper = null;
        DatabaseManager.instance = null;
        AppState.instance = null;
        AppState.meshTable = null;
        AppState.deviceDao = null;
        AppState.groupDao = null;
        AppState.mainHandler = null;
        AppState.activities.clear(); // screens an earlier test class left open (a new process has none)
    }

    /** A fresh install started from the launcher, location granted; returns the main screen it opens. */
    static MainActivity startMain() {
        freshInstall();
        // Location is granted before the launcher is built, so it goes straight on to MainActivity
        // instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // This runs the launcher's main-looper work that is due within 1100 ms, the same wait the
        // storage tests use, before its next activity is read.
        idle(1100);
        MainActivity main = (MainActivity) open(next(launcher));
        idle(3000);
        return main;
    }

    /**
     * The main looper is paused in these tests: this moves its clock forward by ms and runs
     * everything that comes due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent next(Activity from) {
        // Each started intent is read only once. Null means the activity started nothing, which
        // fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static Activity open(Intent intent) {
        try {
            // If the intent names a class that is not an Activity, asSubclass throws a
            // ClassCastException. It is not turned into an AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The inner list of row 0 (groups) or row 1 (lamps) of the main list. */
    static RecyclerView row(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.device_recyclerView);
        // The row must already be laid out. Otherwise findViewHolderForAdapterPosition gives null
        // and this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.specific_data_recyclerView);
    }

    static View header(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.device_recyclerView);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /**
     * Only children that are attached now are read, in child order. Every child must hold a
     * TextView with textId.
     */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The lamp tile whose name is shown as name. */
    static View lamp(Activity activity, String name) {
        RecyclerView grid = row(activity, 1);
        // If no tile shows the name, indexOf gives -1 and getChildAt(-1) gives null.
        return grid.getChildAt(texts(grid, R.id.tv_device_name).indexOf(name));
    }

    static void tap(View view, long down) {
        // Both events land at (5, 5) inside the view. The UP event comes 50 ms after DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        tap(view, t);
        // The second tap starts 120 ms after the first, within the platform's 300 ms double-tap
        // timeout.
        tap(view, t + 120);
        // This waits past that timeout, so the gesture settles before the test checks the result.
        idle(400);
    }

    static Lamps.Frame lastFrame(int opcode) {
        for (int i = Lamps.sent.size() - 1; i >= 0; i--) {
            // Frame keeps its opcode unsigned, so a negative byte opcode is masked to match:
            // (byte) 0xE5 is -27 and becomes 229. The newest matching frame wins, and the result
            // is null if none matches.
            if (Lamps.sent.get(i).opcode == (opcode & 0xFF)) return Lamps.sent.get(i);
        }
        return null;
    }
}
