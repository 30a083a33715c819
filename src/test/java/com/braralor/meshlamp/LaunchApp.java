package com.braralor.meshlamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import versionserver.VersionServer;

/**
 * "Start the app": Robolectric is the Android host. Not a test (the name matches none of surefire's
 * default includes), run it with:  mvn test -Dtest=LaunchApp [-Dapp.seconds=10] [-Dapp.entry=CLASS]
 * It starts the manifest's launcher activity, or the launcher entry that app.entry names (the user allowing
 * location), lets the main looper run, follows the activities that the app starts, and writes
 * target/screenshot.png of the newest one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's first launcher entry, or the one that app.entry names (the experience mode's icon)
        String entry = System.getProperty("app.entry");
        Intent launch = entry == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, entry);
        // The class must be an Activity before Robolectric can build it; asSubclass throws at once
        // for any other class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        VersionServer.start(); // the update server stand-in that MainActivity asks
        // the user allows location when the app asks (the system dialog), as on a first start
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // setup runs create, start, resume and a first layout, so the decor view has a size for
        // the screenshot.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        try {
            // let the main looper run for app.seconds, its (fake) clock kept in step with the wall clock:
            // posted work, handlers from background threads, animations and frames all get processed;
            // an activity that the app starts is started in turn, and the newest one is shown
            long start = System.nanoTime(), last = start, end = start + Long.getLong("app.seconds", 10) * 1_000_000_000L;
            // Each pass advances the looper by exactly the wall time since the last pass, so the
            // fake clock neither runs ahead of nor lags behind real time.
            for (long now = start; now < end; now = System.nanoTime()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
                last = now;
                // One started activity is taken per pass; any further one is picked up on a later
                // pass.
                Intent next = shadowOf(app).getNextStartedActivity();
                // An intent without a component names no class, so it cannot be built here and is
                // skipped.
                if (next != null && next.getComponent() != null) {
                    controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup();
                }
                // About one frame's time per pass, so the loop does not spin.
                Thread.sleep(16);
            }

            View decor = controller.get().getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size: 360x640 dp at xhdpi gives 720x1280
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + ", showing " + controller.get().getClass().getName() + "; screenshot " + png.getAbsolutePath()
                    + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            controller.close();
        }
    }
}
