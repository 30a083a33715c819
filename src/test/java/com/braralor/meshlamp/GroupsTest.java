/*
 * Exercises groups from MainActivity's grid under Robolectric: adding one, switching and opening
 * it, managing its name, icon, key binding and members through GroupManagerActivity and
 * GroupEditDevActivity, and deleting it. The static helpers chain: mainWithGroup adds a group at
 * GROUP, groupAction taps its grid cell and then an action in its panel, manager opens the manager
 * screen, and withMembers adds lamps through the edit screen. Checks read the saved group back
 * through AppState's DAO and, after resetGroupCache, AppState.groups, and inspect lamp state in
 * Lamps and the frames recorded by Screens.
 */
package com.braralor.meshlamp;

import static com.braralor.meshlamp.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupEditDevActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.Lamps;
import com.telink.bluetooth.powersilicon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.CommandSender;
import unnamed.GroupInfo;

/** Groups added, controlled, managed and deleted from the main list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupsTest {
    /**
     * Address the first group receives when no other groups exist; the no-free-address test fills
     * 200 addresses starting here.
     */
    private static final int GROUP = 0x8011;

    /** The main screen with one group added through the grid's add button. */
    private static MainActivity mainWithGroup() {
        MainActivity main = startMain();
        // The add button sits in the header of grid row 0.
        header(main, 0).findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        return main;
    }

    /** Taps group row 1 of the grid, then the panel's action. */
    private static void groupAction(MainActivity main, int actionId) {
        // Child 1 of grid row 0 is the added group's cell; the first tap opens its panel, and the
        // second taps the action inside that same cell.
        row(main, 0).getChildAt(1).findViewById(R.id.llayout_item).performClick();
        idle(100);
        row(main, 0).getChildAt(1).findViewById(actionId).performClick();
        idle(100);
    }

    private static GroupManagerActivity manager(MainActivity main) {
        groupAction(main, R.id.group_manage);
        // The intent that the group_manage action started is opened as the activity that later
        // steps act on.
        return (GroupManagerActivity) open(next(main));
    }

    private static Window dialog() {
        // Window of the newest alert, where the manager's dialogs hold their input, buttons and
        // icon list.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow();
    }

    /** The lamps at these addresses put in the group through GroupEditDevActivity, back in the manager. */
    private static GroupManagerActivity withMembers(MainActivity main, int... lamps) {
        GroupManagerActivity manager = manager(main);
        manager.findViewById(R.id.iv_manager_add_icon).performClick();
        Activity edit = open(next(manager));
        for (int lamp : lamps) {
            RecyclerView others = edit.findViewById(R.id.rl_edit_device_not_added);
            // Each lamp is found by its "light-" name in the not-added list, fetched again each
            // pass after the previous tap; a lamp not listed makes getChildAt(-1) return null and
            // the click throw.
            others.getChildAt(texts(others, R.id.tv_device_mark_name).indexOf("light-" + lamp)).performClick();
            idle(300);
        }
        // Finishing the edit screen leaves the returned manager for the caller's next steps.
        edit.finish();
        return manager;
    }

    @Test
    public void addGroupSavesTheFirstFreeAddressAndShowsTheRow() {
        MainActivity main = mainWithGroup();

        assertEquals("Group1", AppState.getGroupDao().queryName(String.valueOf(GROUP)));
        assertEquals("Group1", texts(row(main, 0), R.id.group_name).get(1));
        // Clearing the cache before the lookup means the checked entry is the one AppState holds
        // after reset, not the one left from the add.
        AppState.getInstance().resetGroupCache();
        assertEquals("Group1", AppState.groups.get(GROUP).name);
    }

    @Test
    public void addGroupWithNoFreeAddressAddsNothing() {
        MainActivity main = startMain();
        // Occupies 0x8011 through 0x80D8, 200 addresses, directly in the cache, so the add button
        // finds no free address.
        for (int address = 0x8011; address < 0x8011 + 200; address++) {
            AppState.groups.put(address, new GroupInfo());
        }

        header(main, 0).findViewById(R.id.main_item_add_group).performClick();
        idle(100);

        assertNull(AppState.getGroupDao().queryName(String.valueOf(GROUP)));
        assertEquals("sorry, your groups number too much!!!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The shorter 400dp screen lets a 400-pixel scroll take the group row out of view.
     */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void groupRowKeepsItsArrowAndAddButtonWhenTheUserComesBackAndTapsTheTitle() {
        MainActivity main = startMain();
        ((RecyclerView) main.findViewById(R.id.device_recyclerView)).scrollBy(0, 400); // the group row scrolls away
        idle(100);

        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main); // home, then back to the app
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        main.findViewById(R.id.rl_main_top_title).performClick(); // the first tap on the screen it comes back to
        idle(100);

        // After coming back and tapping the title, header row 0 must still show both its add-group
        // button and its more-room arrow.
        assertEquals(View.VISIBLE, header(main, 0).findViewById(R.id.main_item_add_group).getVisibility());
        assertEquals(View.VISIBLE, header(main, 0).findViewById(R.id.iv_more_room).getVisibility());
    }

    @Test
    public void groupRowOpensControlAndSwitchesItsLampsAtOnce() {
        MainActivity main = mainWithGroup();
        withMembers(main, 1, 2);

        // Switching the group off must turn off only its members 1 and 2; lamp 3, outside the
        // group, stays on.
        groupAction(main, R.id.group_switch_off);
        idle(300);
        assertFalse(Lamps.lamp(1).on);
        assertFalse(Lamps.lamp(2).on);
        assertTrue(Lamps.lamp(3).on);

        // group_ctrl must start ContentActivity with the group's address as mCurrMeshAddress.
        row(main, 0).getChildAt(1).findViewById(R.id.group_ctrl).performClick();
        Intent intent = next(main);
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(GROUP, intent.getIntExtra("mCurrMeshAddress", 0));
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() {
        GroupManagerActivity manager = manager(mainWithGroup());
        manager.findViewById(R.id.llayout_group_name).performClick();
        EditText input = dialog().findViewById(R.id.edt_change_group_name_input);

        // A refused confirm leaves the dialog open, so the same input field is reused for each
        // attempt.
        input.setText("");
        dialog().findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertEquals(manager.getString(R.string.name_can_not_null), ShadowToast.getTextOfLatestToast());
        // "light-3" is already a lamp's name, so it is refused as a group name and the saved name
        // stays Group1.
        input.setText("light-3");
        dialog().findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertEquals(manager.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("Group1", AppState.getGroupDao().queryName(String.valueOf(GROUP)));

        // A free name is saved at once on confirm, with no idling, and shown in the manager.
        input.setText("Kitchen");
        dialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("Kitchen", AppState.getGroupDao().queryName(String.valueOf(GROUP)));
        assertEquals("Kitchen", ((TextView) manager.findViewById(R.id.tv_manager_group_name)).getText().toString());
    }

    @Test
    public void changeIconSavesThePickedIcon() {
        GroupManagerActivity manager = manager(mainWithGroup());
        manager.findViewById(R.id.llayout_icon_choose).performClick();
        idle(100);
        RecyclerView icons = dialog().findViewById(R.id.rl_choose_group_item);
        // The icon dialog offers eight icons; the one at child 3 must be saved as icon 3.
        assertEquals(8, icons.getAdapter().getItemCount());

        icons.getChildAt(3).performClick();
        dialog().findViewById(R.id.btn_confirm).performClick();

        AppState.getInstance().resetGroupCache();
        assertEquals(3, AppState.groups.get(GROUP).icon);
    }

    @Test
    public void bindAndUnbindKeySendsGroupFramesToTheGroupsLamps() {
        GroupManagerActivity manager = withMembers(mainWithGroup(), 4);
        manager.findViewById(R.id.llayout_bind_key).performClick();
        View key1 = dialog().findViewById(R.id.iv_key1);

        // Binding key 1 sends one group frame addressed to GROUP, puts member lamp 4 in key group
        // 0x8001 and labels the binding k1.
        key1.performClick();
        idle(300);
        assertEquals(GROUP, lastFrame(CommandSender.OPCODE_GROUP).address);
        assertArrayEquals(new byte[]{1, 0x01, (byte) 0x80}, lastFrame(CommandSender.OPCODE_GROUP).params);
        assertTrue(Lamps.lamp(4).groups.contains(0x8001));
        assertEquals("k1", ((TextView) manager.findViewById(R.id.tv_manager_bind_num)).getText().toString());

        // A second tap on the same key unbinds it: the lamp leaves 0x8001, the label shows
        // not_bind and the saved group keeps no key groups.
        key1.performClick();
        idle(300);
        assertFalse(Lamps.lamp(4).groups.contains(0x8001));
        assertEquals(manager.getString(R.string.not_bind),
                ((TextView) manager.findViewById(R.id.tv_manager_bind_num)).getText().toString());
        AppState.getInstance().resetGroupCache();
        assertTrue(AppState.groups.get(GROUP).keyGroups.isEmpty());
    }

    @Test
    public void editMembersSendsFramesSavesAndShowsInTheManager() {
        MainActivity main = mainWithGroup();
        GroupManagerActivity manager = withMembers(main, 6);
        assertTrue(Lamps.lamp(6).groups.contains(GROUP));
        // onRestart makes the manager reload its member list, which must then show light-6 first.
        manager.onRestart();
        idle(100);
        RecyclerView members = manager.findViewById(R.id.rl_manager_current_device);
        assertEquals("light-6", texts(members, R.id.tv_device_edit_name).get(0));

        // The delete icon opens GroupEditDevActivity; tapping the lamp in its current list takes
        // lamp 6 out of the group and leaves the saved group with no members.
        manager.findViewById(R.id.iv_manager_del_icon).performClick();
        Intent intent = next(manager);
        assertEquals(GroupEditDevActivity.class.getName(), intent.getComponent().getClassName());
        Activity edit = open(intent);
        ((RecyclerView) edit.findViewById(R.id.rl_edit_current_device)).getChildAt(0).performClick();
        idle(300);
        assertFalse(Lamps.lamp(6).groups.contains(GROUP));
        AppState.getInstance().resetGroupCache();
        assertEquals(0, AppState.groups.get(GROUP).members.size());
    }

    @Test
    public void deleteGroupTakesItsLampsOutOfItAndItsKeyGroupsAndDropsTheRow() throws InterruptedException {
        MainActivity main = mainWithGroup();
        GroupManagerActivity manager = withMembers(main, 7);
        manager.findViewById(R.id.llayout_bind_key).performClick();
        // Key 3 puts lamp 7 in 0x8003 as well as GROUP, so the delete below must undo both.
        dialog().findViewById(R.id.iv_key3).performClick();
        idle(300);
        manager.finish();
        assertTrue(Lamps.lamp(7).groups.contains(GROUP));
        assertTrue(Lamps.lamp(7).groups.contains(0x8003));

        groupAction(main, R.id.group_delete);
        Thread.sleep(500); // the key-group removals run in the background, 300 ms apart
        idle(300);

        // Deleting must take lamp 7 out of the group and its key group, leave one cell in row 0
        // and erase the saved name.
        assertFalse(Lamps.lamp(7).groups.contains(GROUP));
        assertFalse(Lamps.lamp(7).groups.contains(0x8003));
        assertEquals(1, row(main, 0).getChildCount());
        assertNull(AppState.getGroupDao().queryName(String.valueOf(GROUP)));
    }
}
