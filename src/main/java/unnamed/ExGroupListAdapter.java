/*
 * Feeds a two-row RecyclerView in which each row is a titled section with its own nested list.
 * Position 0 shows groups through the group adapter, with add and expand buttons and a group
 * counter. Position 1 shows devices in a three-column grid with a device counter. The nested
 * adapters, counter views and divider are created or captured during binding, so setDeviceMap and
 * refreshAdapter do nothing until the matching row has been bound. Groups live in a static
 * SparseArray keyed by mesh address and shared by every instance; addGroup inserts into it, then
 * updates the grid and counter on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.experience.ExGroupGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExGroupListAdapter extends RecyclerView.Adapter {
    /**
     * Set by addGroup to the group title prefix followed by the group number.
     */
    public String newGroupName = "";
    public List<String> titles;
    public Activity activity;
    public SparseArray<MeshDeviceInfo> deviceMap;
    /**
     * Shared by all instances. Keys are mesh addresses, which SparseArray keeps sorted ascending,
     * and addGroup relies on that order.
     */
    public static SparseArray<GroupInfo> groups = new SparseArray<>();
    /**
     * Both counter views come from bound row holders; this one stays null until row 1 is bound,
     * and groupCountView until row 0 is.
     */
    public TextView deviceCountView;
    public TextView groupCountView;
    public ExDeviceDetailsAdapter deviceAdapter;
    public ExGroupGridAdapter groupGridAdapter;
    public DividerDecoration gridDecoration;

    public ExGroupListAdapter(List<String> titles, Activity activity) {
        this.titles = titles;
        this.activity = activity;
    }

    private void onAddClick(RecyclerView.ViewHolder holder, View v) {
        addGroup();
        GroupViewHolder vh = (GroupViewHolder) holder;
        // When the flag is true, the simulated click runs onExpandClick's first branch, which
        // shows all groups, turns the icon to 180 degrees and clears the flag.
        if (vh.expanded) {
            vh.moreIcon.performClick(); // Click to switch expanded/collapsed state
        }
    }

    private void onExpandClick(RecyclerView.ViewHolder holder, View v) {
        GroupViewHolder vh = (GroupViewHolder) holder;
        // The flag is read before it is toggled. True shows groups and rotates the icon 180
        // degrees; false hides them and resets the rotation. The grid adapter is skipped if it
        // doesn't exist yet.
        if (vh.expanded) {
            v.setRotation(180f);
            if (groupGridAdapter != null) {
                groupGridAdapter.setShowGroups(true);
            }
        } else {
            v.setRotation(0f);
            if (groupGridAdapter != null) {
                groupGridAdapter.setShowGroups(false);
            }
        }
        vh.expanded = !vh.expanded;
    }

    public void setDeviceMap(SparseArray<MeshDeviceInfo> deviceMap) {
        // Ignored until row 1 has been bound, because the device adapter and its counter view are
        // created there. A null map is ignored too and keeps the previous one. The counter reads
        // "— n" and is hidden when n is 0.
        if (deviceAdapter == null || deviceMap == null) return;
        this.deviceMap = deviceMap;
        deviceAdapter.setDevices(deviceMap);
        deviceCountView.setText("— " + this.deviceMap.size());
        deviceCountView.setVisibility(this.deviceMap.size() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinds both rows and reloads groups, but only after row 0 has created the group adapter.
     */
    public void refreshAdapter() {
        if (groupGridAdapter != null) {
            notifyDataSetChanged();
            groupGridAdapter.loadGroups();
        }
    }

    /**
     * Needs groupCountView, which row 0's binding assigns; text and visibility follow the static
     * group count.
     */
    public final void updateGroupCountView() {
        if (groups != null) {
            groupCountView.setText("— " + groups.size());
            groupCountView.setVisibility(groups.size() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Only positions 0 and 1 are bound with content; any further titles give rows that the
        // switch leaves untouched.
        if (AlarmUtils.isEmpty(titles)) {
            return 0;
        }
        return titles.size();
    }

    private void onGroupsChanged() {
        updateGroupCountView();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String title = titles.get(position);
        switch (position) {
            case 0:
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                groupHolder.titleView.setText(title);
                groupHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                if (groupGridAdapter == null) {
                    groupGridAdapter = new ExGroupGridAdapter(activity);
                }
                groupHolder.reminderView.setVisibility(View.GONE);
                groupHolder.moreIcon.setVisibility(View.VISIBLE);
                groupHolder.addButton.setVisibility(View.VISIBLE);
                // The divider is created and attached only on the first bind of row 0; later binds
                // attach none.
                if (gridDecoration == null) {
                    gridDecoration = new DividerDecoration(activity,
                            (int) AlarmUtils.dpToPx(5.0), 0, false);
                    groupHolder.recyclerView.addItemDecoration(gridDecoration);
                }
                // Captured here so that updateGroupCountView and the removal listener update the
                // bound holder's counter.
                groupCountView = groupHolder.currentNumView;
                updateGroupCountView();
                groupHolder.recyclerView.setAdapter(groupGridAdapter);
                if (groupGridAdapter != null) {
                    groupGridAdapter.loadGroups();
                }
                // Listeners are reset on each bind and capture this holder, so clicks act on that
                // holder's own expanded flag.
                groupGridAdapter.setRemoveListener(() -> onGroupsChanged());
                groupHolder.addButton.setOnClickListener(v -> onAddClick(holder, v));
                groupHolder.moreIcon.setOnClickListener(v -> onExpandClick(holder, v));
                break;
            case 1:
                GroupViewHolder deviceHolder = (GroupViewHolder) holder;
                deviceHolder.titleView.setText(title);
                deviceHolder.moreIcon.setVisibility(View.GONE);
                deviceHolder.addButton.setVisibility(View.GONE);
                deviceHolder.reminderView.setVisibility(View.VISIBLE);
                // Captured for setDeviceMap; the counter is filled here only when a map was
                // already supplied.
                deviceCountView = deviceHolder.currentNumView;
                if (this.deviceMap != null) {
                    deviceHolder.currentNumView.setText("— " + this.deviceMap.size());
                    deviceHolder.currentNumView.setVisibility(this.deviceMap.size() != 0 ? View.VISIBLE : View.GONE);
                }
                deviceHolder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                // Zero durations and no change animation, so device updates redraw without
                // animating.
                deviceHolder.recyclerView.getItemAnimator().setAddDuration(0L);
                deviceHolder.recyclerView.getItemAnimator().setChangeDuration(0L);
                deviceHolder.recyclerView.getItemAnimator().setMoveDuration(0L);
                deviceHolder.recyclerView.getItemAnimator().setRemoveDuration(0L);
                ((SimpleItemAnimator) deviceHolder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                // Created once and kept across rebinds, so devices set earlier through
                // setDeviceMap stay on it.
                if (deviceAdapter == null) {
                    deviceAdapter = new ExDeviceDetailsAdapter(activity);
                }
                deviceHolder.recyclerView.setAdapter(deviceAdapter);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same item layout and holder, inflated with the application
        // context; viewType is ignored.
        View v = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_linear_item, parent, false);
        return new GroupViewHolder(v);
    }

    /**
     * Builds the next group and stores it in the shared map under its mesh address. The name's
     * number and the address differ by 65536. With no groups, the number is 1 and the address is
     * -65535; the next call reads that key and gives number 2 and address -65534.
     */
    public final void addGroup() {
        // one past the highest key in use, so that a new group never takes the key of a group still there
        int number = groups.size() == 0 ? 1 : groups.keyAt(groups.size() - 1) + 65536 + 1;
        newGroupName = activity.getString(R.string.single_group) + number;
        // Checked before inserting, so a map holding exactly 200 groups still accepts one more,
        // for at most 201.
        if (groups.size() > 200) {
            AlarmUtils.showToast("sorry, your groups number too much!!!");
            return;
        }
        final GroupInfo group = new GroupInfo();
        group.meshAddress = number - 65536;
        group.name = newGroupName;
        group.status = 0;
        group.members = new SparseArray<>();

        group.keyGroups = new ArrayList<>();
        groups.put(group.meshAddress, group);

        // The map was already updated synchronously; the grid update and counter refresh are
        // posted to the main handler and run later on the main thread.
        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groupGridAdapter != null) {
                    groupGridAdapter.updateGroup(group, -1, 1);
                }
                updateGroupCountView();
            }
        });
    }

    /**
     * An inner holder, so it keeps a reference to the adapter; all positions use it, and expanded
     * starts false for each new holder.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public ImageView moreIcon;
        public View addButton;
        public TextView titleView;
        public TextView reminderView;
        public TextView currentNumView;
        public boolean expanded;

        public GroupViewHolder(View itemView) {
            super(itemView);
            expanded = false;
            recyclerView = itemView.findViewById(R.id.specific_data_recyclerView);
            moreIcon = itemView.findViewById(R.id.iv_more_room);
            addButton = itemView.findViewById(R.id.main_item_add_group);
            titleView = itemView.findViewById(R.id.tv_main_item_title);
            currentNumView = itemView.findViewById(R.id.tv_current_num);
            reminderView = itemView.findViewById(R.id.item_reminder_text);
        }
    }
}
