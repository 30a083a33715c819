package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.experience.ExMainActivity;
import com.telink.bluetooth.powersilicon.R;

/**
 * The main screen's page: one list with a group row and a device row. The experience screen gets
 * its sample adapter (ExGroupListAdapter), the main screen the network's (GroupListAdapter). The
 * last device array is kept, because the screen hands it over before the rows are bound.
 */
public class DeviceListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GroupListAdapter listAdapter;
    private ExGroupListAdapter exListAdapter;
    private SparseArray<MeshDeviceInfo> devices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        recyclerView = view.findViewById(R.id.device_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only one of the two adapters is ever created, so the null checks in the methods below
        // pick whichever one this screen uses.
        if (getActivity() instanceof ExMainActivity) {
            exListAdapter = new ExGroupListAdapter(AppState.getInstance().getTabTitles(), getActivity());
            recyclerView.setAdapter(exListAdapter);
        } else {
            listAdapter = new GroupListAdapter(AppState.getInstance().getTabTitles(), getActivity());
            recyclerView.setAdapter(listAdapter);
        }
        // The device row's adapter exists only once that row is bound; the kept array is handed
        // to it then.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Position 1 is the device row and position 0 the group row. This runs again each
                // time the row re-attaches, and hands the kept array over again.
                if (recyclerView.getChildAdapterPosition(child) == 1) {
                    showDevices();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        return view;
    }

    private void showDevices() {
        // There is nothing to hand over until updateDevices has run.
        if (devices == null) return;
        if (listAdapter != null) listAdapter.setDevices(devices);
        if (exListAdapter != null) exListAdapter.setDeviceMap(devices);
    }

    public void reloadDevices() {
        if (listAdapter != null) listAdapter.refreshAdapters();
        if (exListAdapter != null) exListAdapter.refreshAdapter();
    }

    public void updateDevices(SparseArray<MeshDeviceInfo> devices) {
        // The array is kept even when the view is not built yet; the attach listener hands it over
        // once the device row is bound.
        this.devices = devices;
        showDevices();
    }

    /**
     * mode: 1 added, 2 changed, 3 removed.
     */
    public void updateDevice(MeshDeviceInfo device, int mode) {
        // Only the main screen's adapter takes single-device changes; on the experience screen
        // this does nothing.
        if (listAdapter != null) listAdapter.updateDevice(device, mode);
    }

    public void scrollToTop() {
        // Does nothing before onCreateView has built the list.
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    }
}
