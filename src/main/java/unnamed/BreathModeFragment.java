/*
 * Shows a three-column grid of breath modes and sends a light command to one mesh address when a
 * mode's icon is tapped. onCreateView reads the target address from the host activity's intent,
 * then attaches a BreathAdapter that binds each cell from the two parallel resource arrays. A tap
 * goes through sendBreathMode, which builds a two-byte payload, keeps it in lastCommand and hands
 * it to CommandSender with OPCODE_LIGHT.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;

public class BreathModeFragment extends BaseFragment {
    /**
     * Set in onCreateView; it holds the int default of zero until then.
     */
    public int meshAddress;
    /**
     * Holds the payload most recently sent from this fragment and is replaced on every tap; it is
     * null before the first one.
     */
    public byte[] lastCommand;
    /**
     * Parallel to modeIconResIds, so entry i of each array labels and illustrates the same mode.
     * Both hold ten entries, and they must stay the same length because the adapter sizes the list
     * from this array but indexes both.
     */
    public static final int[] modeNameResIds = {
            R.string.breath_rainbow,
            R.string.breath_heartbeat,
            R.string.breath_heartbeat_gs,
            R.string.breath_heartbeat_bs,
            R.string.breath_alarm,
            R.string.breath_flash,
            R.string.breath_flash_ls,
            R.string.breath_green_feel,
            R.string.breath_sunset,
            R.string.breath_white_breath
    };

    public static final int[] modeIconResIds = {
            R.drawable.breath_rainbow,
            R.drawable.breath_heartbeat,
            R.drawable.breath_heartbeat_gs,
            R.drawable.breath_heartbeat_bs,
            R.drawable.breath_alarm,
            R.drawable.breath_twinkle,
            R.drawable.breath_twinkle_ls,
            R.drawable.breath_green_feel,
            R.drawable.breath_sunset,
            R.drawable.breath_white_breath
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The address comes from the activity's intent, so every instance in the same activity
        // targets the same address; 65535 is used when the extra is absent.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        View rootView = inflater.inflate(R.layout.fragment_breath, container, false);

        RecyclerView mRecyclerIcon = rootView.findViewById(R.id.show_breath_mode);
        mRecyclerIcon.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Separates the cells with 1 dp lines drawn in the status bar colour.
        mRecyclerIcon.addItemDecoration(new DividerDecoration(getActivity(), (int) AlarmUtils.dpToPx(1D), getActivity().getResources().getColor(R.color.status_bar)));
        BreathAdapter adapter = new BreathAdapter();
        mRecyclerIcon.setAdapter(adapter);
        return rootView;
    }

    public class BreathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return modeNameResIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            BreathViewHolder holder = ((BreathViewHolder) viewHolder);
            holder.breathText.setText(modeNameResIds[position]);
            holder.breathImage.setImageResource(modeIconResIds[position]);
            // The click lambda keeps the position given at bind time, which names the mode because
            // the grid shows the arrays in order.
            holder.breathImage.setOnClickListener((view) -> sendBreathMode(position, view));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout attributes on the item's root view are not
            // applied against the RecyclerView.
            View itemView = View.inflate(getActivity(), R.layout.breath_item_view, null);
            return new BreathViewHolder(itemView);
        }

        private void sendBreathMode(int position, View v) {
            AlarmUtils.animateClick(v);
            // Mode numbers are sent one-based. Tapping the first cell (position 0) sends 0x0A,
            // 0x01, and the tenth cell sends 0x0A, 0x0A.
            lastCommand = new byte[]{0x0A, (byte) ((position + 1) & 0xFF)};
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, lastCommand);
        }
    }

    public class BreathViewHolder extends RecyclerView.ViewHolder {
        public ImageView breathImage;
        public TextView breathText;

        public BreathViewHolder(View itemView) {
            super(itemView);
            breathImage = itemView.findViewById(R.id.breath_img);
            breathText = itemView.findViewById(R.id.breath_text);
        }
    }
}
