/*
 * Feeds a RecyclerView grid of light-group tiles in which adapter position 0 is always a fixed
 * all-devices tile and position n shows groups.get(n - 1). loadGroups copies the non-null entries
 * of the shared ExGroupListAdapter.groups store into the local list. updateGroup and deleteGroup
 * keep both lists and the view in step as groups change. Tapping a tile's item area toggles
 * selectedPosition, which shows the operation layout on that one tile. The content area and a long
 * press open ContentActivity with the tile's mesh address. Most actions first check that
 * TelinkLightService is logged in and show an offline toast otherwise.
 */
package com.braralor.meshlamp.ui.experience;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.AlarmUtils;
import unnamed.CommandSender;
import unnamed.GroupGridViewHolder;
import unnamed.GroupInfo;
import unnamed.ExGroupListAdapter;

/**
 * 分组的网格列表适配器
 */

public class ExGroupGridAdapter extends RecyclerView.Adapter {

    /**
     * Serves as the context for inflating tiles and looking up strings, and as the starter of
     * ContentActivity, so it must be set before any binding; the constructor sets it.
     */
    public Activity activity;

    /**
     * 是否显示分组
     */
    public boolean showGroups = true;

    /**
     * 群组列表
     */
    public List<GroupInfo> groups = new ArrayList<>();

    /**
     * 当前选中的position
     */
    public int selectedPosition = -1;

    /**
     * Called at the end of deleteGroup, after both lists have dropped the group; while it is null,
     * nothing is notified.
     */
    public GroupRemoveListener removeListener;

    public interface GroupRemoveListener {
        void remove();
    }

    public ExGroupGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * group更新
     *
     * @param group 数据
     * @param index 下标
     * @param mode  1:添加         3:删除         其余:通知刷新
     */
    public void updateGroup(GroupInfo group, int index, int mode) {
        // Only mode 5 reads the index argument. Modes 1 and 2 derive the adapter position from the
        // group's place in the list plus one for the fixed tile. Modes other than 1 to 5 change
        // nothing.
        if (groups != null) {
            switch (mode) {
                case 1:
                    groups.add(group);
                    // Example: with two groups, the new one lands at list index 2, so adapter
                    // position 3 is inserted.
                    this.notifyItemInserted(groups.indexOf(group) + 1);
                    break;
                case 2:
                    // Shifted by +1 like an added group, because of the fixed tile at row 0.
                    this.notifyItemChanged(groups.indexOf(group) + 1);
                    break;
                case 3:
                    // List.remove matches by equals, so the caller passes the GroupInfo taken from
                    // the shared store, which is the object loadGroups added. A full refresh
                    // follows because each later tile moves up one position.
                    groups.remove(group);
                    this.notifyDataSetChanged();
                    break;
                case 4:
                    this.notifyDataSetChanged();
                    break;
                case 5:
                    // Here index is taken as an adapter position as given, with no offset for the
                    // fixed tile.
                    this.notifyItemChanged(index);
                    break;

            }
        }
    }

    /**
     * 加载群组
     */
    public synchronized void loadGroups() {
        // If the shared store is null, the current list and view are kept unchanged.
        if (ExGroupListAdapter.groups == null) {
            return;
        }

        // The list is rebuilt from scratch, so groups added earlier through updateGroup but absent
        // from the store disappear. The order follows the store's ascending address keys.
        groups.clear();
        for (int i = 0; i < ExGroupListAdapter.groups.size(); i++) {
            GroupInfo group = ExGroupListAdapter.groups.valueAt(i);
            if (group != null) {
                groups.add(group);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置是否显示分组
     *
     * @param showGroups 显示标记
     */
    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
        // A full refresh is needed because the item count switches between 1 and groups.size() +
        // 1.
        notifyDataSetChanged();
    }

    public void setRemoveListener(GroupRemoveListener listener) {
        this.removeListener = listener;
    }

    @Override
    public int getItemCount() {
        // The fixed tile is always counted, so the count is never below 1. For example, three
        // groups with showGroups true give 4; with showGroups false only the tile shows, however
        // many groups exist.
        if (showGroups) {
            if (AlarmUtils.isEmpty(groups)) {
                return 1;
            } else {
                return groups.size() + 1;
            }
        } else {
            return 1;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.view_group_details_item, parent, false);
        return new GroupGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        //绑定
        GroupGridViewHolder holder = (GroupGridViewHolder) viewHolder;
        // Only the tile whose position equals selectedPosition shows its operation layout; -1
        // matches no tile.
        if (selectedPosition == position) {
            holder.operationLayout.setVisibility(View.VISIBLE);
        } else {
            holder.operationLayout.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == selectedPosition) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                // The whole grid is rebound so the previously selected tile hides its layout too;
                // tapping the selected tile again clears the selection.
                notifyDataSetChanged();
            }
        });
        // Position 0 is the fixed all-devices tile and has no edit or delete buttons. Its content
        // tap, long press and both power buttons all use mesh address 0xFFFF, and each returns
        // early with the offline toast when not logged in.
        if (position == 0) {
            holder.iconImage.setImageResource(R.drawable.icon_all_light);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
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
            holder.nameText.setText(activity.getString(R.string.all_device));
            holder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    //全开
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
                    //全关
                    CommandSender.setOnOff(0xFFFF, false);
                }
            });
        } else {
            // Tiles after the first map to the list with an offset of one, so position 1 shows
            // groups.get(0).
            final GroupInfo group = groups.get(position - 1);
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return false;
                    }
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", group.meshAddress);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", false);
                    activity.startActivity(intent);
                    return true;
                }
            });
            // The icon is loaded from the asset named after group.icon with .png appended.
            holder.iconImage.setImageBitmap(BitmapLoader.loadAsset(activity, group.icon + ".png"));
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmUtils.showToast(activity.getString(R.string.login_remind));
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the selection before deletion keeps it from landing on the tile
                    // that moves into this position once the list shrinks.
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                    }
                    deleteGroup(group.meshAddress);
                }
            });
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", group.meshAddress);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", false);
                    activity.startActivity(intent);
                }
            });
            holder.nameText.setText(group.name);
            holder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Does nothing if the address is not in ExGroupListAdapter.groups. The adapter list is updated
     * before the store entry is deleted, and the listener fires last.
     */
    public final void deleteGroup(int groupAddress) {
        // Looking the group up in the shared store yields the instance that updateGroup's removal
        // needs.
        GroupInfo group = ExGroupListAdapter.groups.get(groupAddress);
        if (group == null) return;
        CommandSender.deleteGroup(groupAddress);
        updateGroup(group, -1, 3);
        ExGroupListAdapter.groups.delete(groupAddress);
        if (removeListener != null) {
            removeListener.remove();
        }

    }
}
