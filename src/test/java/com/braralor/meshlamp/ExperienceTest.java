/*
 * Starts experience mode the way the user does, by finding the app's own launcher entry with that
 * label, and then works its sample lamps and sample groups through the Screens helpers. Each test
 * begins from freshInstall(). It also clears ExGroupListAdapter.groups, a static list that would
 * otherwise carry groups from one test into the next. The fixed 360 × 640 dp qualifier gives the
 * RecyclerView a concrete height, so rows are laid out and the scrolling test can scroll.
 */
package com.braralor.meshlamp;

import static com.braralor.meshlamp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.experience.ExMainActivity;
import com.telink.bluetooth.powersilicon.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ExGroupListAdapter;

/** Experience mode, started from its own launcher icon, shows and works the three sample lamps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExperienceTest {

    /** A fresh install; the user taps the experience icon (the manifest's launcher entry labelled 虚拟体验). */
    private static ExMainActivity experience() {
        freshInstall();
        // groups is static, so it stays in memory from one test to the next unless it is cleared
        // here.
        ExGroupListAdapter.groups.clear();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent icons = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only launcher activities of this package are queried, and the match is by label; if no
        // label matches, the test fails with an AssertionError.
        for (ResolveInfo icon : pm.queryIntentActivities(icons, 0)) {
            if ("虚拟体验".equals(icon.loadLabel(pm).toString())) {
                ExMainActivity ex = (ExMainActivity) open(new Intent(icons).setClassName(icon.activityInfo.packageName, icon.activityInfo.name));
                idle(100);
                return ex;
            }
        }
        throw new AssertionError("no launcher icon for experience mode");
    }

    @Test
    public void sampleLampsShowWithNamesAndIconsAndATapSwitchesOne() {
        ExMainActivity ex = experience();

        assertEquals(Arrays.asList(ex.getString(R.string.light_floor_lamp), ex.getString(R.string.light_vlz_b),
                ex.getString(R.string.light_a_bulb)), texts(row(ex, 1), R.id.tv_device_name));
        ImageView bulb = row(ex, 1).getChildAt(2).findViewById(R.id.iv_device_icon);
        assertEquals(R.drawable.icon_device_a_bulb_light_on, shadowOf(bulb.getDrawable()).getCreatedFromResId());
        assertEquals("虚拟体验", ((TextView) ex.findViewById(R.id.tv_title)).getText().toString());

        // The tap is given the current uptime as its time.
        tap(bulb, SystemClock.uptimeMillis());
        idle(500);
        // The icon is looked up again after the tap, so the check reads the row as it stands now
        // and not the view captured earlier.
        bulb = row(ex, 1).getChildAt(2).findViewById(R.id.iv_device_icon);
        assertEquals(R.drawable.icon_device_a_bulb_light_off, shadowOf(bulb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressOnALampOpensItsControlScreenAndBackReturns() {
        ExMainActivity ex = experience();

        row(ex, 1).getChildAt(2).findViewById(R.id.llayout_click_area).performLongClick();

        Intent intent = next(ex);
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        // Sample lamps carry mesh address −1 rather than a real address.
        assertEquals(-1, intent.getIntExtra("mCurrMeshAddress", 0));
        open(intent).finish(); // the control screen opens, and back returns to experience mode
        // After the control screen finishes, callActivityOnRestart brings experience mode back as
        // a return by back would; the test passes as long as nothing throws.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(ex);
    }

    @Test
    public void sampleGroupsAreAddedAndDeletedInAnyOrder() {
        ExMainActivity ex = experience();
        for (int i = 0; i < 3; i++) {
            header(ex, 0).findViewById(R.id.main_item_add_group).performClick();
            idle(100);
        }
        // Three added groups plus the all-devices tile at position 0 make four tiles.
        assertEquals(4, row(ex, 0).getChildCount());

        deleteTile(ex, 3);
        deleteTile(ex, 1);
        header(ex, 0).findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        // After deleting tiles 3 and 1 and adding one group, the new tile is named Group3, neither
        // Group1 nor Group4.
        assertEquals(Arrays.asList(ex.getString(R.string.all_device), "Group2", "Group3"),
                texts(row(ex, 0), R.id.group_name));
        assertEquals(2, ExGroupListAdapter.groups.size());

        deleteTile(ex, 1);
        // Tile 1 is deleted twice because the remaining group moves into position 1 after the
        // first delete; tile 0, all devices, stays.
        deleteTile(ex, 1);
        assertEquals(1, row(ex, 0).getChildCount());
        assertEquals(0, ExGroupListAdapter.groups.size());
    }

    private static void deleteTile(ExMainActivity ex, int tile) {
        // The tile is clicked first, and only then is its delete control pressed.
        row(ex, 0).getChildAt(tile).findViewById(R.id.llayout_item).performClick();
        idle(100);
        row(ex, 0).getChildAt(tile).findViewById(R.id.group_delete).performClick();
        idle(100);
    }

    @Test
    public void titleTapScrollsToTopAndBackCloses() {
        ExMainActivity ex = experience();
        // Ten groups make the list taller than the 640 dp screen, so the 600 px scroll actually
        // moves it.
        for (int i = 0; i < 10; i++) {
            header(ex, 0).findViewById(R.id.main_item_add_group).performClick();
            idle(100);
        }
        RecyclerView list = ex.findViewById(R.id.device_recyclerView);
        list.scrollBy(0, 600);
        idle(100);
        assertTrue(list.computeVerticalScrollOffset() > 0);

        ex.findViewById(R.id.rl_main_top_title).performClick();
        idle(100);
        assertEquals(0, list.computeVerticalScrollOffset());

        ex.findViewById(R.id.ll_back_view).performClick();
        assertTrue(ex.isFinishing());
    }
}
