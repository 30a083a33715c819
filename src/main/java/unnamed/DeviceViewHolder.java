/*
 * Caches the icon, name and click-area views of one device row, so an adapter can rebind the row
 * without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.views.CustomClickImageView;

public class DeviceViewHolder extends RecyclerView.ViewHolder {

	public LinearLayout clickArea;

	public CustomClickImageView iconView;
	public TextView nameView;

	/**
	 * Each lookup returns null when the row layout lacks that id, so the inflated layout must
	 * supply all three.
	 */
	public DeviceViewHolder(View itemView) {
		super(itemView);
		iconView = itemView.findViewById(R.id.iv_device_icon);
		nameView = itemView.findViewById(R.id.tv_device_name);
		clickArea = itemView.findViewById(R.id.llayout_click_area);
	}
}
