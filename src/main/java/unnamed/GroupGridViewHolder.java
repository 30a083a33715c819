package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;

/**
 * One row of the group grid: the row itself, its name and icon, and the operation panel that a tap
 * opens (enter, on, off, edit, delete).
 */
public class GroupGridViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public View operationLayout;
    public View contentLayout;
    public ImageView iconImage;
    public TextView nameText;
    public View editButton;
    public View deleteButton;
    public View onButton;
    public View offButton;

    /**
     * Each view is looked up once per holder, so binding does not search the tree again.
     */
    public GroupGridViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.llayout_item);
        operationLayout = itemView.findViewById(R.id.group_more_content);
        contentLayout = itemView.findViewById(R.id.group_ctrl);
        iconImage = itemView.findViewById(R.id.group_icon);
        nameText = itemView.findViewById(R.id.group_name);
        editButton = itemView.findViewById(R.id.group_manage);
        deleteButton = itemView.findViewById(R.id.group_delete);
        onButton = itemView.findViewById(R.id.group_switch_on);
        offButton = itemView.findViewById(R.id.group_switch_off);
    }
}
