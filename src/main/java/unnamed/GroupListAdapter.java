/*
 * Shows two fixed rows: one with a list of light groups and one with a three-column grid of single
 * devices. Both rows inflate the same layout into a GroupHolder, and each row hosts its own nested
 * RecyclerView. The nested GroupGridAdapter and DeviceDetailsAdapter, the divider and both count
 * views are created or captured while the rows bind. As a result, setDevices, updateDevice,
 * updateHeaderCount and refreshAdapters depend on the matching row having been bound first. The
 * group count comes from AppState.groups, and the device count comes from the devices map kept
 * here. createNewGroup picks a free group address, stores the group through the group DAO and in
 * AppState.groups, then notifies the nested group adapter on the main handler.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.braralor.meshlamp.ui.adapter.GroupGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row titles; position 0 is the group row and position 1 is the device row.
     */
    public List<String> titles;
    public GroupGridAdapter groupAdapter;
    public Activity activity;
    public DeviceDetailsAdapter singleAdapter;
    public String newGroupName = "";
    public int newGroupAddress = 0;
    /**
     * Devices keyed by mesh address, filled by setDevices or updateDevice and counted in the
     * device row header.
     */
    public SparseArray<MeshDeviceInfo> devices;
    public TextView groupCountText;
    public TextView singleCountText;
    /**
     * Added only once, to whichever nested list first binds as the group row; later group-row
     * binds skip it because the field is already set.
     */
    public DividerDecoration mDividerDecoration;

    public GroupListAdapter(List<String> titles, Activity activity) {
        this.titles = titles;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_linear_item, viewGroup, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only positions 0 and 1 get content. getItemCount follows titles.size(), so any further
        // title gets an inflated row with nothing bound to it.
        switch (position) {
            case 0:
                onBindGroupViewHolder(holder, position);
                break;
            
            case 1:
                onBindSingleViewHolder(holder, position);
                break;
        }
    }

    // 组数据ViewHolder
    private void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupHolder) holder).getTitleView().setText(titles.get(position));

        ((GroupHolder) holder).getRecyclerView().setLayoutManager(new LinearLayoutManager(activity));
        // Created once and reused on every later bind, so the same group adapter instance moves
        // between holders.
        if (groupAdapter == null)
            groupAdapter = new GroupGridAdapter(activity);
        ((GroupHolder) holder).getReminderView().setVisibility(View.GONE);
        // Both rows share one layout, so a holder last bound as the device row comes with these
        // two hidden.
        ((GroupHolder) holder).getArrowView().setVisibility(View.VISIBLE);
        ((GroupHolder) holder).getAddView().setVisibility(View.VISIBLE);

        if (this.mDividerDecoration == null) {
            int itemHeight = (int) AlarmUtils.dpToPx(5.0);
            mDividerDecoration = new DividerDecoration(activity, itemHeight, Color.TRANSPARENT, false);
            ((GroupHolder) holder).getRecyclerView().addItemDecoration(mDividerDecoration);
        }

        // The group count view is captured here, and updateHeaderCount writes to it, so that
        // method needs this row bound at least once.
        groupCountText = ((GroupHolder) holder).getCountView();
        updateHeaderCount();
        ((GroupHolder) holder).getRecyclerView().setAdapter(groupAdapter);
        // Groups are reloaded on every bind of row 0, including binds triggered by
        // refreshAdapters.
        if (groupAdapter != null)
            groupAdapter.loadGroups();

        // When the group adapter reports a removal, only the header count is refreshed.
        groupAdapter.setRemoveListener(() -> onGroupsChanged());
        ((GroupHolder) holder).getAddView().setOnClickListener(v -> onAddGroupClick(holder, v));

        ((GroupHolder) holder).getArrowView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list starts expanded with the flag clear. The arrow turns to 180 and expands
                // the list while the flag is set, then the flag is flipped afterwards. The visible
                // state is therefore the opposite of isExpanded after each click.
                if (((GroupHolder) holder).isExpanded()) {
                    v.setRotation(180);
                    if (groupAdapter != null)
                        groupAdapter.setEditMode(true);
                } else {
                    v.setRotation(0);
                    if (groupAdapter != null)
                        groupAdapter.setEditMode(false);
                }
                ((GroupHolder) holder).setExpanded(!((GroupHolder) holder).isExpanded());
            }
        });
    }

    /**
     * After a group is added, a holder whose flag is set gets a simulated arrow click, which flips
     * it back and expands the collapsed list, so the new group shows.
     */
    private void onAddGroupClick(RecyclerView.ViewHolder holder, View v) {
        createNewGroup();
        // Called after createNewGroup has queued its main-thread update, so the simulated arrow
        // click runs before the new group is inserted into the nested adapter.
        if (((GroupHolder) holder).isExpanded())
            ((GroupHolder) holder).getArrowView().performClick();
    }

    private void onGroupsChanged() {

        updateHeaderCount();
    }

    // 单独设备ViewHolder
    private void onBindSingleViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupHolder) holder).getTitleView().setText(titles.get(position));
       ((GroupHolder) holder).getArrowView().setVisibility(View.GONE);
       ((GroupHolder) holder).getAddView().setVisibility(View.GONE);
       ((GroupHolder) holder).getReminderView().setVisibility(View.VISIBLE);
        // singleCountText is only assigned here, so setDevices and updateDevice need row
        // 1 to have been bound first, together with singleAdapter.
        singleCountText = ((GroupHolder) holder).getCountView();
        // With no devices stored yet, the count view keeps whatever text and visibility it already
        // had.
        if (devices != null) {
            ((GroupHolder) holder).getCountView().setText("— " + devices.size());
            ((GroupHolder) holder).getCountView().setVisibility(devices.size() == 0 ? View.GONE : View.VISIBLE);
        }

        // 设置网格布局管理器，每行显示3个项目
       ((GroupHolder) holder).getRecyclerView().setLayoutManager(new GridLayoutManager(activity, 3));
       ((GroupHolder) holder).getRecyclerView().getItemAnimator().setAddDuration(0);
       ((GroupHolder) holder).getRecyclerView().getItemAnimator().setChangeDuration(0);
       ((GroupHolder) holder).getRecyclerView().getItemAnimator().setMoveDuration(0);
       ((GroupHolder) holder).getRecyclerView().getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) ((GroupHolder) holder).getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        // Kept across binds, so devices already given to it stay when the row rebinds; its item
        // animator is set to zero durations just above, so device changes redraw without
        // animation.
        if (singleAdapter == null)
            singleAdapter = new DeviceDetailsAdapter(activity);
       ((GroupHolder) holder).getRecyclerView().setAdapter(singleAdapter);
    }

    /**
     * Null input or a missing singleAdapter leaves the stored devices unchanged. The count view
     * is hidden when there are no devices.
     */
    public void setDevices(SparseArray<MeshDeviceInfo> devices) {
        if (singleAdapter != null) {
            if (devices != null) {
                this.devices = devices;
                singleAdapter.setDevices(devices);
                singleCountText.setText("— " + this.devices.size());
                singleCountText.setVisibility(this.devices.size() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }
    
    /**
     * A device is added to the map only when state is 1 (added). Other values are passed to the
     * adapter without touching the map, so entries are never removed here. Entries are keyed by
     * meshAddress, so a repeat replaces the earlier one.
     */
    public void updateDevice(MeshDeviceInfo deviceInfo, int state) {
        // The map is created even before the device row has bound, but nothing is added to it
        // until singleAdapter exists.
        if (devices == null) devices = new SparseArray<>();
        if (singleAdapter != null) {
            if (deviceInfo != null) {
                // Example: two updates with state 1 for meshAddress 5 leave a single entry, so the
                // header shows "— 1".
                if (state == 1) devices.put(deviceInfo.meshAddress, deviceInfo);
                singleAdapter.applyChange(deviceInfo, state);
                singleCountText.setText("— " + devices.size());
                singleCountText.setVisibility(devices.size() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing until row 0 has been bound once. Otherwise it rebinds both rows and also
     * reloads the groups directly.
     */
    public void refreshAdapters() {
        if (groupAdapter != null) {
            notifyDataSetChanged();
            groupAdapter.loadGroups();
        }
    }

    public final void updateHeaderCount() {
        if (AppState.groups != null) {
            // Example: three entries in AppState.groups show "— 3"; zero entries hide the view.
            groupCountText.setText("— " + AppState.groups.size());
            groupCountText.setVisibility(AppState.groups.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when AlarmUtils.isEmpty reports the titles empty, otherwise one row per title.
        return AlarmUtils.isEmpty(titles) ? 0 : titles.size();
    }

    /**
     * Picks the first free address in 32785..32984, the first one missing from AppState.groups.
     * The name suffix is address minus 32784, so the first group gets 1 and the last gets 200.
     */
    public final void createNewGroup() {
        // 尝试查找可用的组地址和名称
        newGroupName = "";
        // Both fields are reset first, so if every address in the range is taken the check below
        // fails instead of reusing the previous call's values.
        newGroupAddress = 0;
        // 32768 + 17 is 32785, and the bound is exclusive. Example: with 32785 and 32786 taken,
        // the loop stops at 32787 and the name ends in 3.
        for (int address = 32768 + 17; address < 32985; address++) {
            if (AppState.groups.get(address) == null) {
                newGroupAddress = address;
                newGroupName = activity.getString(R.string.single_group) + (newGroupAddress - 32784);
                break;
            }
        }

        // 如果找到可用的组地址和名称
        if (!TextUtils.isEmpty(newGroupName) && newGroupAddress != 0) {
            // 创建新的GroupInfo对象
            final GroupInfo groupInfo = new GroupInfo();
            groupInfo.meshAddress = newGroupAddress;
            groupInfo.name = newGroupName;
            groupInfo.status = 0;
            groupInfo.members = new SparseArray<>();
            groupInfo.keyGroups = new ArrayList<>();

            // 将新的组信息插入数据库
            AppState.getGroupDao().setTableName(AppState.getInstance().getMesh().groupTable);
            // The DAO is pointed at the current mesh's group table before the insert, and the
            // address is stored as a decimal string.
            AppState.getGroupDao().insert(groupInfo.name, Integer.toString(groupInfo.meshAddress), "", "", "", "0", "", "");
            // The group goes into AppState.groups right away, not in the posted runnable, so a
            // second call picks the next address.
            AppState.groups.put(groupInfo.meshAddress, groupInfo);

            // 在主线程中更新UI
            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (groupAdapter != null)
                        groupAdapter.notifyGroupChanged(groupInfo, -1, 1);
                    updateHeaderCount(); // 更新组数量
                }
            });
        } else {
            // 如果未找到可用的组地址和名称，则弹出提示信息
            AlarmUtils.showToast("sorry, your groups number too much!!!");
        }
    }

    /**
     * Holds the views of one inflated row. isExpanded belongs to the holder, starts false and
     * changes only through the arrow click listener.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;     // 标题
        public RecyclerView recyclerView;
        public ImageView arrowView;
        public View addView;
        public boolean isExpanded = false;
        public TextView countView;
        public TextView reminderView;

        public GroupHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.specific_data_recyclerView);
            arrowView = itemView.findViewById(R.id.iv_more_room);
            addView = itemView.findViewById(R.id.main_item_add_group);
            titleView = itemView.findViewById(R.id.tv_main_item_title);
            countView = itemView.findViewById(R.id.tv_current_num);
            reminderView = itemView.findViewById(R.id.item_reminder_text);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public TextView getReminderView() {
            return reminderView;
        }

        public TextView getCountView() {
            return countView;
        }

        public View getAddView() {
            return addView;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        /**
         * Returns the value just stored.
         */
        public boolean setExpanded(boolean expanded) {
            isExpanded = expanded;
            return isExpanded;
        }

        public ImageView getArrowView() {
            return arrowView;
        }
    }
}
