/*
 * Backs a grid of lamp groups whose first cell always stands for the whole mesh (address 0xFFFF)
 * and whose later cells each show one entry of the groups list, shifted down by one. loadGroups
 * fills that list from AppState.groups, and notifyGroupChanged and removeGroup keep the list and
 * the grid in step as groups come and go. Cells share selectedPosition: tapping a cell opens its
 * operation panel and closes any other, because every tap rebinds all cells. On and off buttons,
 * and long presses, first check that TelinkLightService is logged in. Deleting a group posts
 * member removals and the delete command to Scheduler, then drops the group locally at once.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmUtils;
import unnamed.AppState;
import unnamed.BitmapLoader;
import unnamed.CommandSender;
import unnamed.GroupGridViewHolder;
import unnamed.GroupInfo;
import unnamed.Scheduler;

public class GroupGridAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * Adapter position of the one cell whose operation panel is open; -1 means none is open.
     */
    public int selectedPosition = -1;
    public List<GroupInfo> groups = new ArrayList<>();
    /**
     * When false, getItemCount reports only the all-devices cell and hides every group.
     */
    public boolean editMode = true;
    public GroupRemoveListener removeListener;


    public GroupGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * state: 1 = added, 2 = changed, 3 = removed, 4 = refresh all, 5 = item at position changed
     */
    public void notifyGroupChanged(GroupInfo groupInfo, int position, int state) {
        // A null list ignores every state.
        if (this.groups == null) return;
        switch (state) {
            case 1:
                this.groups.add(groupInfo);
                // position 0 is the "all devices" item
                this.notifyItemInserted(this.groups.indexOf(groupInfo) + 1);
                break;
            case 2:
                // If groupInfo is not in the list, indexOf gives -1, so the announced position is
                // 0, the all-devices cell.
                this.notifyItemChanged(this.groups.indexOf(groupInfo) + 1);
                break;
            case 3:
                // Removal matches by equals, and the full refresh redraws every cell whose
                // position moved up by one.
                this.groups.remove(groupInfo);
                this.notifyDataSetChanged();
                break;
            case 4:
                this.notifyDataSetChanged();
                break;
            case 5:
                // Here position is an adapter position and is used as given, without the one-cell
                // shift.
                this.notifyItemChanged(position);
                break;
        }
    }

    /**
     * Rebuilds the list from AppState.groups in map order and skips null values. If the map is
     * null, the current list is left as it is.
     */
    public synchronized void loadGroups() {
        if (AppState.groups == null)
            return;
        this.groups.clear();
        for (int i = 0; i < AppState.groups.size(); i++) {
            final GroupInfo info = AppState.groups.valueAt(i);
            if (info != null) {
                this.groups.add(info);
            }
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
        // Every cell is redrawn because the item count itself depends on this flag.
        notifyDataSetChanged();
    }

    public void setRemoveListener(GroupRemoveListener onGroupRemoveListener) {
        this.removeListener = onGroupRemoveListener;
    }

    /**
     * An address not found in AppState.groups does nothing. For a known group, the delete command
     * goes out first, then the row is dropped from the list, then the map entry and the stored
     * record are removed, and the listener is told last.
     */
    public final void removeGroup(int meshAddress) {
        final GroupInfo groupInfo = AppState.groups.get(meshAddress);
        if (groupInfo != null) {
            // State 3 drops the entry from the list and redraws the grid, so the row is gone
            // before the map and the store change.
            notifyGroupChanged(groupInfo, -1, 3);
            AppState.groups.delete(meshAddress);
            // The stored record is keyed by the mesh address written as a decimal string.
            AppState.getGroupDao().delete(Integer.toString(meshAddress));
            if (removeListener != null) {
                removeListener.remove();
            }

        }
    }

    @Override
    public int getItemCount() {
        if (!this.editMode) return 1;
        // One extra cell for the all-devices entry; for example three groups give four cells, and
        // an empty or missing list gives just one.
        return AlarmUtils.isEmpty(this.groups) ? 1 : this.groups.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(this.activity).inflate(R.layout.view_group_details_item, parent, false);
        return new GroupGridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        GroupGridViewHolder holder = (GroupGridViewHolder) viewHolder;
        // Each cell reads the shared selection on bind, so only the selected cell shows its
        // operation panel.
        if (this.selectedPosition == position) {
            holder.operationLayout.setVisibility(View.VISIBLE);
        } else {
            holder.operationLayout.setVisibility(View.GONE);
        }
        // The listener keeps the position from this bind, which stays right because each tap
        // redraws all cells. Example: with cell 2 open, tapping cell 2 sets -1 and closes it;
        // tapping cell 3 sets 3 and the redraw closes cell 2.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == selectedPosition) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        if (position == 0) {
            // 0xFFFF addresses every device in the mesh
            holder.iconImage.setImageResource(R.drawable.icon_all_light);
            // The whole-mesh cell cannot be edited or deleted.
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.nameText.setText(this.activity.getString(R.string.all_device));
            // A plain tap opens the control page with no login check, unlike the long press below.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", 0xFFFF);
                    intent.putExtra("name", activity.getString(R.string.all_device));
                    intent.putExtra("page_type", false);
                    activity.startActivity(intent);
                }
            });
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        // Returning false leaves the long press unconsumed when offline.
                        return false;
                    }
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", 0xFFFF);
                    intent.putExtra("name", activity.getString(R.string.all_device));
                    intent.putExtra("page_type", false);
                    activity.startActivity(intent);
                    return true;
                }
            });
            holder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    CommandSender.setOnOff(0xFFFF, true);

                }
            });

            holder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    CommandSender.setOnOff(0xFFFF, false);
                }
            });

        } else {
            // Adapter positions start one past the list, so cell 1 shows list entry 0.
            GroupInfo groupInfo = this.groups.get(position - 1);
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return false;
                    }
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
                    intent.putExtra("name", groupInfo.name);
                    intent.putExtra("page_type", false);
                    activity.startActivity(intent);
                    return true;
                }
            });
            // The icon comes from the app assets, named by the group's icon value plus the .png
            // suffix.
            holder.iconImage.setImageBitmap(BitmapLoader.loadAsset(this.activity, groupInfo.icon + ".png"));
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The manager page receives only the address, not the name.
                    Intent intent = new Intent(activity, GroupManagerActivity.class);
                    intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
                    activity.startActivity(intent);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The runnable keeps its own reference to groupInfo, so it still has the
                    // member ids after removeGroup below has dropped the group from
                    // AppState.groups and from the list.
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                    }
                    // remove every member from the group in the background, pausing between commands
                    Scheduler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty member list skips straight to the delete command.
                            if (groupInfo.keyGroups != null && groupInfo.keyGroups.size() > 0) {
                                for (int id : groupInfo.keyGroups) {
                                    CommandSender.removeFromGroup(groupInfo.meshAddress, id);
                                    try {
                                        // A 300 ms pause follows each member; four members add
                                        // about 1.2 s before the delete command is sent.
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        // An interrupt is only logged, and the loop carries on
                                        // with the next member.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // the group's lamps leave it only after the removals above reached them
                            CommandSender.deleteGroup(groupInfo.meshAddress);
                        }
                    });
                    // This runs on the click's thread right after posting, so the list, map and
                    // store change without waiting for the posted commands.
                    removeGroup(groupInfo.meshAddress);
                }
            });
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same control page as a long press, but without the login check.
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
                    intent.putExtra("name", groupInfo.name);
                    intent.putExtra("page_type", false);
                    activity.startActivity(intent);
                }
            });
            holder.nameText.setText(groupInfo.name);

            holder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    // Turning on or off targets the group's mesh address, so one command serves
                    // every member.
                    CommandSender.setOnOff(groupInfo.meshAddress, true);
                }
            });

            holder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    CommandSender.setOnOff(groupInfo.meshAddress, false);
                }
            });
        }


    }

    /**
     * Told after removeGroup has updated the list, the map and the store; it carries no details of
     * the removed group.
     */
    public interface GroupRemoveListener {
        void remove();
    }
}
