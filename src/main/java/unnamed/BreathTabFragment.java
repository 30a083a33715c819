package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.MoreActivity;

/**
 * Second tab of the control screen: the lamp's modes. Row i opens MoreActivity page i (breath,
 * camera colour, music, shake, teach baby colour, pinch bomb, day/night, timers) for the lamp or
 * group of the screen.
 */
public class BreathTabFragment extends BaseFragment {
    /**
     * Order matters: the row index is sent as page_type, so moving an entry changes which
     * MoreActivity page a row opens.
     */
    public final int[] pageNames = {R.string.breath_mode, R.string.camera_color, R.string.music,
            R.string.shake_dance, R.string.teach_baby_color, R.string.pinch_bomb, R.string.day_night_rhythm,
            R.string.timers};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breath_tab, container, false);
        ListView list = view.findViewById(R.id.more_function_list);
        String[] names = new String[pageNames.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(pageNames[i]);
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_more_function, R.id.tv_breath_name, names));
        list.setOnItemClickListener((parent, row, position, id) -> {
            Intent intent = new Intent(getActivity(), MoreActivity.class);
            intent.putExtra("page_type", position);
            // Forwards the host screen's address unchanged, or 0xFFFF when it got none, so the
            // page controls the same target.
            intent.putExtra("mCurrMeshAddress", getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF));
            startActivity(intent);
        });
        return view;
    }
}
